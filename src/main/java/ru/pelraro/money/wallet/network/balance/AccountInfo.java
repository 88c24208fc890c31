/*
 * Holds the wallet account and its two amounts as text. Gson maps the JSON key balance_limit onto
 * balanceLimit, and the getters return the strings unparsed.
 */
package ru.pelraro.money.wallet.network.balance;

import com.google.gson.annotations.SerializedName;

/**
 * Wallet number and amounts as the server sends them.
 */
public class AccountInfo {

    private String account;

    private String balance;

    @SerializedName("balance_limit")
    private String balanceLimit;

    public String getAccount() {
        return account;
    }

    public String getBalance() {
        return balance;
    }

    public String getBalanceLimit() {
        return balanceLimit;
    }
}
