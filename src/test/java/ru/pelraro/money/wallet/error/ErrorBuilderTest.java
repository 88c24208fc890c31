/*
 * Checks that each error builder maps a method name and an error code to a message string
 * resource. A code the method does not list, or a method that no builder lists, falls back to
 * err_api_unknown, and an empty code maps to err_api_empty_response.
 */
package ru.pelraro.money.wallet.error;

import org.junit.Test;

import ru.pelraro.money.wallet.R;

import static org.junit.Assert.assertEquals;

public class ErrorBuilderTest {

    @Test
    public void codesMapPerMethodWithFallbacks() {
        LoginErrorBuilder login = new LoginErrorBuilder();
        assertEquals(R.string.err_api_login_e0003, (int) login.getMsgResId("doLogin", "E0003"));
        assertEquals(R.string.err_api_pay_pass_e0004, (int) login.getMsgResId("changePaymentPassword", "E0004"));
        // a code the method does not list, and a method nothing lists
        assertEquals(R.string.err_api_unknown, (int) login.getMsgResId("doLogin", "E0004"));
        assertEquals(R.string.err_api_unknown, (int) new PaymentErrorBuilder().getMsgResId("payUser", "E1003"));
        // An empty code gives the empty-response message, whatever the method.
        assertEquals(R.string.err_api_empty_response, (int) new InvoiceErrorBuilder().getMsgResId("accept", ""));
        assertEquals(R.string.err_api_invoice_decline_e0006, (int) new InvoiceErrorBuilder().getMsgResId("reject", "E0006"));
    }
}
