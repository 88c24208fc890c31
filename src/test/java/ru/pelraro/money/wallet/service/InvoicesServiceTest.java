package ru.pelraro.money.wallet.service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import ru.pelraro.money.wallet.Stand;
import ru.pelraro.money.wallet.domain.user.Invoice;
import ru.pelraro.money.wallet.error.InvoiceErrorBuilder;
import ru.pelraro.money.wallet.network.common.DMRApiOperationResponse;
import ru.pelraro.money.wallet.network.invoices.operation.InvoiceOperationType;
import ru.pelraro.money.wallet.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InvoicesServiceTest {

    @Test
    public void updateListsInvoicesAndAcceptPaysTheIssuer() throws Exception {
        IInvoicesService invoices = update();
        assertEquals(3, invoices.findAllInvoices().size());
        Invoice invoice = invoices.findIncomingInvoices().get(0);
        assertEquals(1, invoices.findIncomingInvoices().size());
        assertEquals("8001 Обед в пятницу Верни, пожалуйста, за обед",
                invoice.getId() + " " + invoice.getReason() + " " + invoice.getMessage());
        assertEquals(0, new BigDecimal("-250").compareTo(invoice.getAmount()));
        assertEquals(0, new BigDecimal("80").compareTo(invoices.findInvoiceById("8003").getAmount()));
        assertEquals(2, invoices.findInvoiceExceptStatus("NEW").size());

        assertFalse(Utils.isNullOrEmpty(invoices.performOperation("8001", InvoiceOperationType.ACCEPT).getResult()));
        invoices.update();
        assertEquals("PAID", invoices.findInvoiceById("8001").getStatus());
        assertTrue(invoices.findIncomingInvoices().isEmpty());
        assertEquals("4750.00", Stand.get(IBalanceService.class).updateBalanceImmediately().getResult().getBalance());
    }

    @Test
    public void rejectDeclinesAndTheInvoiceCanNoLongerBePaid() throws Exception {
        IInvoicesService invoices = update();
        assertFalse(Utils.isNullOrEmpty(invoices.performOperation("8001", InvoiceOperationType.REJECT).getResult()));
        invoices.update();
        assertEquals("REJECTED", invoices.findInvoiceById("8001").getStatus());
        DMRApiOperationResponse r = invoices.performOperation("8001", InvoiceOperationType.ACCEPT);
        assertEquals("Счёт не найден", Stand.app().getString(new InvoiceErrorBuilder().getMsgResId("accept", r.getErrorCode())));
        assertEquals("5000.00", Stand.get(IBalanceService.class).updateBalanceImmediately().getResult().getBalance());
    }

    private static IInvoicesService update() throws Exception {
        Stand.login();
        IInvoicesService invoices = Stand.get(IInvoicesService.class);
        invoices.update();
        return invoices;
    }
}
