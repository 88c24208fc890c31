package ru.pelraro.money.wallet.dao;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import ru.pelraro.money.wallet.Stand;
import ru.pelraro.money.wallet.domain.user.Payment;
import ru.pelraro.money.wallet.network.history.list.HistoryMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /** A first start copies the bundled database: every entity's table works and user row 1 is there. */
    @Test
    public void firstStartGivesWorkingDatabase() throws Exception {
        assertFalse(DBHelper.databaseExists(Stand.app()));
        DBHelper helper = new DBHelper(Stand.app());
        assertTrue(DBHelper.databaseExists(Stand.app()));
        assertNotNull(helper.getUserDao().queryForId(1));
        for (Dao<?, ?> dao : new Dao<?, ?>[]{helper.getPropertyDao(), helper.getCatalogItemDao(),
                helper.getProviderDao(), helper.getProviderFormItemDao(), helper.getFeeDao(),
                helper.getBankCardDao(), helper.getInvoiceDao(), helper.getPaymentDao(), helper.getPaymentItemDao(),
                helper.getPaymentLogEntryDao(), helper.getPaymentTemplateDao(), helper.getPaymentTemplateItemDao()}) {
            assertEquals(0, dao.queryForAll().size());
        }
        helper.clearCatalogDatabase();
        helper.clearUserDatabase();
        helper.close();
    }

    /** Clearing one history page deletes only its payments and their items. */
    @Test
    public void clearHistoryKeepsTheOtherDirection() throws Exception {
        DBHelper helper = new DBHelper(Stand.app());
        Dao<Payment, String> payments = helper.getPaymentDao();
        payments.create(Stand.payment("in1", true));
        payments.create(Stand.payment("out1", false));
        helper.getPaymentItemDao().executeRaw("INSERT INTO payment_items (payment_id) VALUES (?)", "in1");
        helper.getPaymentItemDao().executeRaw("INSERT INTO payment_items (payment_id) VALUES (?)", "out1");

        helper.clearHistoryDatabase(HistoryMode.INCOME);

        assertEquals("out1", payments.queryForAll().get(0).getId());
        assertEquals(1, payments.countOf());
        assertEquals(1, helper.getPaymentItemDao().countOf());
        helper.clearHistoryDatabase(HistoryMode.ALL);
        assertEquals(0, payments.countOf() + helper.getPaymentItemDao().countOf());
        helper.close();
    }
}
