package ru.pelraro.money.wallet.service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import ru.pelraro.money.wallet.Stand;
import ru.pelraro.money.wallet.dao.DBHelper;
import ru.pelraro.money.wallet.domain.user.Invoice;
import ru.pelraro.money.wallet.domain.user.Payment;
import ru.pelraro.money.wallet.error.PaymentErrorBuilder;
import ru.pelraro.money.wallet.network.IDMRApiFacade;
import ru.pelraro.money.wallet.network.common.DMRApiOperationResponse;
import ru.pelraro.money.wallet.network.history.list.DMRApiHistoryListRequest;
import ru.pelraro.money.wallet.network.history.list.HistoryMode;
import ru.pelraro.money.wallet.network.login.DMRApiLoginRequest;
import ru.pelraro.money.wallet.network.payment.make.DMRApiPaymentMakeRequest;
import ru.pelraro.money.wallet.network.payment.store.DMRApiPaymentStoreRequest;
import ru.pelraro.money.wallet.network.terminvoice.make.DMRApiTerminvoiceMakeRequest;
import ru.pelraro.money.wallet.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Payments as the payment screens send them (through the facade), and what the services then show. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Test
    public void storePaymentTakesSumAndFeeAndShowsInHistory() throws Exception {
        Stand.login();
        final IFeesService fees = Stand.get(IFeesService.class);
        fees.updateFees();
        Stand.waitFor(() -> Stand.get(DBHelper.class).getFeeDao().countOf() > 0);
        Stand.catalog();
        // as PaymentConfirmationDialog shows it
        String type = Stand.get(ICatalogService.class).findProviderByAlias("mts").getDefaultPaymentType();
        BigDecimal fee = fees.calculate(type, new BigDecimal("300"));
        assertEquals(0, new BigDecimal("3").compareTo(fee));

        DMRApiOperationResponse r = pay("mts", "300.00", "account", "9161234567");
        assertFalse(Utils.isNullOrEmpty(r.getResult()));
        Stand.get(IBalanceService.class).updateBalance();
        expectBalance(new BigDecimal("5000").subtract(new BigDecimal("300")).subtract(fee));

        IHistoryService history = Stand.get(IHistoryService.class);
        history.update(new DMRApiHistoryListRequest(HistoryMode.ALL));
        Payment p = history.findPaymentById(r.getResult());
        assertEquals(0, new BigDecimal("300").compareTo(p.getAmount()));
        assertFalse(p.getIncome());
        assertEquals("МТС mts 9161234567 исх. Оплата услуг, комиссия 3.00",
                p.getName() + " " + p.getProvider() + " " + p.getSignature() + " " + p.getInfo());
    }

    @Test
    public void refusedStorePaymentsAnswerTheirCodes() throws Exception {
        Stand.login();
        assertEquals("Сумма больше максимальной", errorText(pay("mts", "20000.00", "account", "9161234567")));
        assertEquals("Недостаточно средств", errorText(pay("mosenergo", "6000.00", "account", "12345678", "period", "0525")));
        assertEquals("Данные платежа не подходят получателю", errorText(pay("mts", "100.00", "account", "12")));
        assertEquals("Оплата только на сайте получателя", errorText(pay("skynet", "100.00", "account", "1")));
        assertEquals(0, new BigDecimal("5000").compareTo(
                new BigDecimal(Stand.get(IBalanceService.class).updateBalanceImmediately().getResult().getBalance())));
    }

    @Test
    public void transferMovesMoneyToTheRecipient() throws Exception {
        ILoginService login = Stand.login();
        DMRApiOperationResponse r = Stand.get(IDMRApiFacade.class).payToUser(
                new DMRApiPaymentMakeRequest("bob@example.com", "200.00", Utils.encodeWithBase64("Кино")));
        assertFalse(Utils.isNullOrEmpty(r.getResult()));
        Stand.get(IBalanceService.class).updateBalance();
        expectBalance(new BigDecimal("4800"));
        IHistoryService history = Stand.get(IHistoryService.class);
        history.update(new DMRApiHistoryListRequest(HistoryMode.OUTCOME));
        Payment p = history.findPaymentById(r.getResult());
        assertEquals("bob@example.com Кино", p.getPayee() + " " + p.getSignature());

        login.doLogin(new DMRApiLoginRequest("bob@example.com", "bob123", "2222", false), false);
        assertEquals(0, new BigDecimal("1700").compareTo(login.getUser().getBalance()));
    }

    /** ReplenishRuruFragment's request: a new outgoing invoice to be paid at a terminal. */
    @Test
    public void terminalInvoiceIsRecorded() throws Exception {
        ILoginService login = Stand.login();
        Stand.catalog();
        String name = Stand.get(ICatalogService.class).findProviderByAlias("ruru").getName();
        DMRApiOperationResponse r = Stand.get(IDMRApiFacade.class).terminvoiceMake(new DMRApiTerminvoiceMakeRequest(
                "blnruru", "9161234567", login.getUser().getName(), Utils.getLocalIpAddress(), "150",
                Utils.encodeWithBase64(name), Utils.encodeWithBase64("{\"prefix\": \"916\", \"number\": \"1234567\"}")));
        assertFalse(Utils.isNullOrEmpty(r.getResult()));
        IInvoicesService invoices = Stand.get(IInvoicesService.class);
        invoices.update();
        Invoice invoice = invoices.findInvoiceById(r.getResult());
        assertEquals("NEW RURU blnruru / 9161234567", invoice.getStatus() + " " + invoice.getReason() + " " + invoice.getMessage());
        assertEquals(0, new BigDecimal("150").compareTo(invoice.getAmount()));
        assertFalse(invoice.isIncoming());
    }

    /** Store data as PaymentFragment.preparePaymentData builds it. */
    private static DMRApiOperationResponse pay(String store, String sum, String... fields) {
        StringBuilder data = new StringBuilder("{");
        for (int i = 0; i < fields.length; i += 2) {
            data.append(i > 0 ? "," : "").append(String.format("\n\t\"%s\": \"%s\"", fields[i], Utils.encodeWithBase64(fields[i + 1])));
        }
        return Stand.get(IDMRApiFacade.class).payToStore(
                new DMRApiPaymentStoreRequest(store, sum, Utils.encodeWithBase64(data.append("\n}").toString())));
    }

    private static String errorText(DMRApiOperationResponse r) {
        assertTrue(Utils.isNullOrEmpty(r.getResult()));
        return Stand.app().getString(new PaymentErrorBuilder().getMsgResId("payToStore", r.getErrorCode()));
    }

    private static void expectBalance(final BigDecimal balance) throws Exception {
        Stand.waitFor(() -> balance.compareTo(Stand.get(ILoginService.class).getUser().getBalance()) == 0);
    }
}
