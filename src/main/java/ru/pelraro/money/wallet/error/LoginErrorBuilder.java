/*
 * Supplies error descriptions for the doLogin and changePaymentPassword API methods by filling the
 * inherited errMap with one code-to-resource table per method.
 */
package ru.pelraro.money.wallet.error;

import java.util.HashMap;

import ru.pelraro.money.wallet.R;

public class LoginErrorBuilder extends ErrorBuilder {
    public LoginErrorBuilder() {
        super();
        errMap = new HashMap<String, HashMap<String, Integer>>();
        // doLogin maps E0001, E0003, E0005, E0006, E1003 and E1009, so a doLogin response with
        // E0002 falls back to err_api_unknown.
        HashMap<String, Integer> doLogin = new HashMap<String, Integer>();
        doLogin.put("E0001", R.string.err_api_login_e0001);
        doLogin.put("E0003", R.string.err_api_login_e0003);
        doLogin.put("E0005", R.string.err_api_login_e0005);
        doLogin.put("E0006", R.string.err_api_login_e0006);
        doLogin.put("E1003", R.string.err_api_login_e1003);
        doLogin.put("E1009", R.string.err_api_login_e1009);

        // E0004 appears only in this table, so it is described only for password changes.
        HashMap<String, Integer> changePaymentPassword = new HashMap<String, Integer>();
        changePaymentPassword.put("E0001", R.string.err_api_pay_pass_e0001);
        changePaymentPassword.put("E0002", R.string.err_api_pay_pass_e0002);
        changePaymentPassword.put("E0004", R.string.err_api_pay_pass_e0004);
        changePaymentPassword.put("E0005", R.string.err_api_pay_pass_e0005);
        changePaymentPassword.put("E0006", R.string.err_api_pay_pass_e0006);
        changePaymentPassword.put("E1003", R.string.err_api_pay_pass_e1003);
        changePaymentPassword.put("E1009", R.string.err_api_pay_pass_e1009);

        // Keys must match the method string given to getError exactly, including case.
        errMap.put("doLogin", doLogin);
        errMap.put("changePaymentPassword", changePaymentPassword);
    }
}
