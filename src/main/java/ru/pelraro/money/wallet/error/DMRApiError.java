/*
 * Checked exception carrying an API error code, the server's error message and a string resource
 * id that describes the error to the user.
 */
package ru.pelraro.money.wallet.error;

import android.content.Context;

public class DMRApiError extends Exception {
    protected String errorCode;
    protected String errorMessage;
    protected Integer errorDetailsResId;

    public DMRApiError(String errorCode, String errorMessage, Integer errorDetailsResId) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetailsResId = errorDetailsResId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Integer getErrorDetailsResId() {
        return errorDetailsResId;
    }

    /**
     * Resolves the description through the given context; the id is unboxed to int, so a null id
     * throws.
     */
    public String getMessage(Context context) {
        return context.getString(getErrorDetailsResId());
    }

}
