/*
 * Tests the history refresh against the server. The first test checks what is stored on a fresh
 * login and how the three modes filter it. The second writes stale local rows first and checks
 * that a refresh asked for incoming entries also rewrites the outgoing ones.
 */
package ru.pelraro.money.wallet.service;

import android.text.format.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.money.wallet.Stand;
import ru.pelraro.money.wallet.dao.DBHelper;
import ru.pelraro.money.wallet.domain.user.Payment;
import ru.pelraro.money.wallet.network.history.list.DMRApiHistoryListRequest;
import ru.pelraro.money.wallet.network.history.list.HistoryMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HistoryServiceTest {

    @Test
    public void updateStoresEntriesAndModesFilterThem() throws Exception {
        Stand.login();
        IHistoryService history = Stand.get(IHistoryService.class);
        history.update(new DMRApiHistoryListRequest(HistoryMode.ALL));
        // The entries come back with the highest id first, and INCOME keeps only 9001, the one
        // incoming entry.
        assertEquals("[9003, 9002, 9001]", ids(history.findAllPaymentByMode(HistoryMode.ALL)));
        assertEquals("[9001]", ids(history.findAllPaymentByMode(HistoryMode.INCOME)));
        assertEquals("[9003, 9002]", ids(history.findAllPaymentByMode(HistoryMode.OUTCOME)));
        Payment p = history.findPaymentById("9001");
        assertTrue(p.getIncome());
        assertEquals(0, new BigDecimal("500").compareTo(p.getAmount()));
        // The fields are joined with bars, so a single assertion shows which one of them differs.
        assertEquals("Перевод от bob@example.com|Получение Перевод|PAID|alice@example.com|Долг",
                p.getName() + "|" + p.getInfo() + "|" + p.getStatus() + "|" + p.getPayee() + "|" + p.getSignature());
        // The entry's date is six whole days before now; integer division drops the part of a day,
        // so the time the test takes does not change the count.
        long days = (System.currentTimeMillis() - p.getDate().getTime()) / DateUtils.DAY_IN_MILLIS;
        assertEquals(6, days);
    }

    /** An update of one mode stores both directions again: the other's removed entries go, its statuses refresh. */
    @Test
    public void updateOfOneModeRefreshesBothDirections() throws Exception {
        Stand.login();
        DBHelper helper = Stand.get(DBHelper.class);
        // old-out is an outgoing entry the server does not know, so a refresh that rewrites the
        // outgoing entries must remove it.
        helper.getPaymentDao().create(payment("old-out", false));
        // 9002 is on the server as PAID, and the local copy is written as NEW so the test can see
        // it overwritten.
        Payment stale = payment("9002", false);
        stale.setStatus("NEW");
        helper.getPaymentDao().create(stale);
        IHistoryService history = Stand.get(IHistoryService.class);
        history.update(new DMRApiHistoryListRequest(HistoryMode.INCOME));
        assertNull(history.findPaymentById("old-out"));
        assertEquals("PAID", history.findPaymentById("9002").getStatus());
        // Three entries remain: old-out is gone and 9002 is not stored twice.
        assertEquals(3, history.findAllPayments().size());
    }

    private static String ids(List<Payment> payments) {
        List<String> ids = new ArrayList<>();
        for (Payment p : payments) {
            ids.add(p.getId());
        }
        return ids.toString();
    }

    /** A stored history entry of one direction. */
    private static Payment payment(String id, boolean income) {
        Payment payment = new Payment();
        payment.setId(id);
        payment.setIncome(income);
        payment.setAmount(BigDecimal.TEN);
        payment.setDate(new Date());
        return payment;
    }
}
