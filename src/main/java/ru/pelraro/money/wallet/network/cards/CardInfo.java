package ru.pelraro.money.wallet.network.cards;

import com.google.gson.annotations.SerializedName;

/**
 * A card of the list; the flags are "1"/"true" texts.
 */
public class CardInfo {

    /**
     * Boxed, so a card sent without cid stays null instead of becoming 0.
     */
    private Integer cid;

    private String number;

    /**
     * These flags stay as text; Utils.safeParseBoolean reads only "1" or "true" as set, and null
     * as unset.
     */
    private String blocked;

    private String error;

    @SerializedName("validation_error")
    private String validationError;

    @SerializedName("new")
    private String newCard;

    private String process;

    private String verified;

    /**
     * Set for a wallet account rather than a card.
     */
    private String account;

    /**
     * Set for a phone rather than a card.
     */
    private String phone;

    public Integer getCid() {
        return cid;
    }

    public String getNumber() {
        return number;
    }

    public String getBlocked() {
        return blocked;
    }

    public String getError() {
        return error;
    }

    public String getValidationError() {
        return validationError;
    }

    public String getNewCard() {
        return newCard;
    }

    public String getProcess() {
        return process;
    }

    public String getVerified() {
        return verified;
    }

    public String getAccount() {
        return account;
    }

    public String getPhone() {
        return phone;
    }
}
