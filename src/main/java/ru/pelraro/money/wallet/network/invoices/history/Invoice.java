package ru.pelraro.money.wallet.network.invoices.history;

/**
 * An invoice; message and reason are Base64, the timestamp is in seconds, the status is NEW, PAID
 * or REJECTED.
 */
public class Invoice {

    private String id;

    private String amount;

    /**
     * Flag text; read it with Utils.safeParseBoolean.
     */
    private String incoming;

    private String timestamp;

    private String message;

    private String reason;

    /**
     * Read it through StatusConverter; text other than NEW, PAID or REJECTED shows as the unknown
     * status.
     */
    private String status;

    public String getId() {
        return id;
    }

    public String getAmount() {
        return amount;
    }

    public String getIncoming() {
        return incoming;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getMessage() {
        return message;
    }

    public String getReason() {
        return reason;
    }

    public String getStatus() {
        return status;
    }
}
