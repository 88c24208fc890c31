/*
 * Supplies error descriptions for the invoice "accept" and "reject" API methods by filling the
 * inherited errMap with one code table per method.
 */
package ru.pelraro.money.wallet.error;

import java.util.HashMap;

import ru.pelraro.money.wallet.R;

public class InvoiceErrorBuilder extends ErrorBuilder {
    public InvoiceErrorBuilder() {
        super();
        // The base lookup reads errMap directly, so it must be built here before getError is
        // called.
        errMap = new HashMap<String, HashMap<String, Integer>>();
        HashMap<String, Integer> accept = new HashMap<String, Integer>();
        accept.put("E0001", R.string.err_api_invoice_accept_e0001);
        accept.put("E0002", R.string.err_api_invoice_accept_e0002);
        accept.put("E0005", R.string.err_api_invoice_accept_e0005);
        accept.put("E0006", R.string.err_api_invoice_accept_e0006);
        accept.put("E1000", R.string.err_api_invoice_accept_e1000);
        accept.put("E1003", R.string.err_api_invoice_accept_e1003);
        accept.put("E1009", R.string.err_api_invoice_accept_e1009);

        // The reject table has no E1000 or E1003, so those codes on a reject call resolve to
        // err_api_unknown.
        HashMap<String, Integer> reject = new HashMap<String, Integer>();
        reject.put("E0001", R.string.err_api_invoice_decline_e0001);
        reject.put("E0002", R.string.err_api_invoice_decline_e0002);
        reject.put("E0005", R.string.err_api_invoice_decline_e0005);
        reject.put("E0006", R.string.err_api_invoice_decline_e0006);
        reject.put("E1009", R.string.err_api_invoice_decline_e1009);

        // Keys must equal the method name passed to getError.
        errMap.put("accept", accept);
        errMap.put("reject", reject);
    }

}
