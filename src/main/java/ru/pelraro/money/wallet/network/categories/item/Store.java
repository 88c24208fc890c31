/*
 * Holds one catalog payee as text fields, together with its payment types and form fields. Gson
 * maps the snake_case keys through @SerializedName. The getters return values and lists as
 * received, so callers convert the amounts and flags themselves.
 */
package ru.pelraro.money.wallet.network.categories.item;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A payee of the catalog with its payment form.
 */
public class Store {

    private String id;

    private String name;

    private String logo;

    /**
     * The amount limits are strings, not numbers. Nothing here parses them, and a missing key
     * stays null.
     */
    @SerializedName("min_amount")
    private String minAmount;

    @SerializedName("max_amount")
    private String maxAmount;

    private String period;

    /**
     * "1"/"true" when the store takes payment on its own page, external_url.
     */
    private String external;

    @SerializedName("external_url")
    private String externalUrl;

    /**
     * Gson leaves a list null when its key is absent, so callers must check before iterating.
     */
    @SerializedName("payment_types")
    private List<PaymentType> paymentTypes;

    private List<Field> fields;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getMinAmount() {
        return minAmount;
    }

    public String getMaxAmount() {
        return maxAmount;
    }

    public String getPeriod() {
        return period;
    }

    public String getExternal() {
        return external;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public List<PaymentType> getPaymentTypes() {
        return paymentTypes;
    }

    public List<Field> getFields() {
        return fields;
    }
}
