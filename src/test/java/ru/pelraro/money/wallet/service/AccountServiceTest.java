/*
 * Tests the card list and the fee table that the services fetch from the server after a login
 * through Stand. Each test logs in, asks a service to refresh from the server and then reads back
 * what was stored. The fee test empties the fee table before the refresh, so only rows that came
 * from the server are counted.
 */
package ru.pelraro.money.wallet.service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.pelraro.money.wallet.Stand;
import ru.pelraro.money.wallet.dao.DBHelper;
import ru.pelraro.money.wallet.domain.catalog.FeeInfo;
import ru.pelraro.money.wallet.domain.user.BankCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {

    /** Accounts and phones among the server's cards are not bank cards. */
    @Test
    public void cardsListKeepsBankCardsWithTheirFlags() throws Exception {
        Stand.login();
        ICardsService cards = Stand.get(ICardsService.class);
        cards.updateCardsList();
        List<BankCard> list = cards.findAllCards();
        // Only two bank cards pass the filter: the first keeps its masked number and cid 1, is
        // verified and is not new, while the second is new and not yet verified.
        assertEquals(2, list.size());
        assertEquals("4276 **** **** 1234", list.get(0).getNumber());
        assertEquals(1, (int) list.get(0).getCid());
        assertTrue(list.get(0).isVerified());
        assertFalse(list.get(0).isNew());
        assertTrue(list.get(1).isNew());
        assertFalse(list.get(1).isVerified());
    }

    /** An empty maximum on the server means no cap. */
    @Test
    public void feesUpdateStoresTheServerTable() throws Exception {
        Stand.login();
        Stand.get(DBHelper.class).getFeeDao().deleteBuilder().delete(); // not the bundled rows
        Stand.get(IFeesService.class).updateFees();
        // The test waits for the row count to reach five instead of reading straight after
        // updateFees, which may return before the rows are stored.
        Stand.waitFor(() -> Stand.get(DBHelper.class).getFeeDao().countOf() == 5);
        FeeInfo tv = Stand.get(DBHelper.class).getFeeDao().queryForId("tv");
        // compareTo is used instead of equals, so the check does not fail on a difference in scale
        // alone.
        assertEquals(0, FeeInfo.MAX_FEE_VALUE.compareTo(tv.getExtFeeMax()));
    }
}
