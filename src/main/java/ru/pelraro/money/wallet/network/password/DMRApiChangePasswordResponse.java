/*
 * Its Result has the same shape as the login Result, a lone key string read through getKey(), but
 * it is a separate nested class.
 */
package ru.pelraro.money.wallet.network.password;

import ru.pelraro.money.wallet.network.common.DMRApiAbstractResponse;

/**
 * The result carries the new session key.
 */
public class DMRApiChangePasswordResponse extends DMRApiAbstractResponse<DMRApiChangePasswordResponse.Result> {

    public static class Result {

        private String key;

        public String getKey() {
            return key;
        }
    }
}
