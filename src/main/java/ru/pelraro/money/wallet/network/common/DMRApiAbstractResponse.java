package ru.pelraro.money.wallet.network.common;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The API answer envelope; on success error_code is absent or empty. Serializable, since a
 * payment's result screen keeps it in its arguments.
 */
public abstract class DMRApiAbstractResponse<T> implements Serializable {

    @SerializedName("error_code")
    private String errorCode;

    @SerializedName("error_message")
    private String errorMessage;

    /**
     * Whatever T is must be Serializable too, or keeping the response in screen arguments fails.
     */
    private T result;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getResult() {
        return result;
    }
}
