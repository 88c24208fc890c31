/*
 * Supplies error descriptions for the payToStore API method, the only method mapped in this
 * builder's errMap.
 */
package ru.pelraro.money.wallet.error;

import java.util.HashMap;

import ru.pelraro.money.wallet.R;

public class PaymentErrorBuilder extends ErrorBuilder {
    public PaymentErrorBuilder() {
        super();
        errMap = new HashMap<String, HashMap<String, Integer>>();
        // Codes absent here, such as E0004 or E0005, resolve to err_api_unknown through the base
        // lookup.
        HashMap<String, Integer> payToStore = new HashMap<String, Integer>();
        payToStore.put("E0001", R.string.err_api_payment_store_e0001);
        payToStore.put("E0002", R.string.err_api_payment_store_e0002);
        payToStore.put("E0003", R.string.err_api_payment_store_e0003);
        payToStore.put("E0006", R.string.err_api_payment_store_e0006);
        payToStore.put("E1000", R.string.err_api_payment_store_e1000);
        payToStore.put("E1001", R.string.err_api_payment_store_e1001);
        payToStore.put("E1002", R.string.err_api_payment_store_e1002);
        payToStore.put("E1003", R.string.err_api_payment_store_e1003);
        payToStore.put("E1006", R.string.err_api_payment_store_e1006);
        payToStore.put("E1007", R.string.err_api_payment_store_e1007);
        payToStore.put("E1008", R.string.err_api_payment_store_e1008);
        payToStore.put("E1009", R.string.err_api_payment_store_e1009);

        // Any method name other than payToStore also yields err_api_unknown, and an empty code
        // yields err_api_empty_response whatever the method.
        errMap.put("payToStore", payToStore);
    }
}
