/*
 * Holds one history operation with every value as a string, none parsed here. Gson maps the
 * payment_type and issuer_id keys through @SerializedName.
 */
package ru.pelraro.money.wallet.network.history.list;

import com.google.gson.annotations.SerializedName;

/**
 * A history operation; reason, payment_type and details are Base64, the timestamp is in seconds.
 */
public class HistoryEntry {

    private String id;

    /**
     * Amounts stay text. Utils.safeParseBigDecimal turns one into a number and gives null for a
     * missing or malformed value.
     */
    private String amount;

    private String incoming;

    /**
     * Utils.safeParseUnixTimestamp turns these seconds into a Date; for example, "12.5" becomes
     * 12500 ms after the epoch.
     */
    private String timestamp;

    private String reason;

    @SerializedName("payment_type")
    private String paymentType;

    private String status;

    private String payer;

    private String payee;

    private String store;

    private String details;

    @SerializedName("issuer_id")
    private String issuerId;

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

    public String getReason() {
        return reason;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getStatus() {
        return status;
    }

    public String getPayer() {
        return payer;
    }

    public String getPayee() {
        return payee;
    }

    public String getStore() {
        return store;
    }

    public String getDetails() {
        return details;
    }

    public String getIssuerId() {
        return issuerId;
    }
}
