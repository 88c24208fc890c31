/*
 * Turns a failed API response into a DMRApiError, taking the code and message from the response
 * and the description's resource id from errMap, which each subclass fills in its constructor.
 */
package ru.pelraro.money.wallet.error;

import android.util.Log;

import java.util.HashMap;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.network.common.DMRApiAbstractResponse;
import ru.pelraro.money.wallet.utils.Utils;

public abstract class ErrorBuilder {
    private static final String TAG = Utils.logTag(ErrorBuilder.class);

    protected HashMap<String, HashMap<String, Integer>> errMap;

    public DMRApiError getError(DMRApiAbstractResponse response, String method) {
        Log.d(TAG, String.format("Building error @ %s for %s [%s]", this.getClass().getSimpleName(),
                method, response));
        return new DMRApiError(response.getErrorCode(), response.getErrorMessage(), getMsgResId(method, response.getErrorCode()));
    }

    /**
     * errMap is read by method name, then by error code. A null or empty code gives
     * err_api_empty_response, a mapped method and code give the mapped id, and anything else gives
     * err_api_unknown, e.g. method "doLogin" with code "E9999".
     */
    public Integer getMsgResId(String method, String errorCode) {
        return Utils.isNullOrEmpty(errorCode) ? R.string.err_api_empty_response :
            errMap.containsKey(method) && errMap.get(method).containsKey(errorCode) ?
            errMap.get(method).get(errorCode) :
            R.string.err_api_unknown;
    }

}
