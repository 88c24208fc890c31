/*
 * Binds the response envelope to a Result holding the session key. The key is null when the result
 * lacks it.
 */
package ru.pelraro.money.wallet.network.login;

import ru.pelraro.money.wallet.network.common.DMRApiAbstractResponse;

public class DMRApiLoginResponse extends DMRApiAbstractResponse<DMRApiLoginResponse.Result> {

    public static class Result {

        private String key;

        public String getKey() {
            return key;
        }
    }
}
