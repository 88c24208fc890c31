/*
 * An ORMLite row for the local account. It holds the login name, the encrypted password and
 * session key, the remember flag, the account number, and the last known balance, its limit and
 * when it was read. balanceDate can be written but not read through this class.
 */
package ru.pelraro.money.wallet.domain.user;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The single local user (id 1): the remembered login, the encrypted session key and the last balance.
 */
@DatabaseTable(tableName = "users")
public class User {
    /**
     * Generated by the database; there is no accessor.
     */
    @DatabaseField(columnName = "id", generatedId = true) private Integer id;
    @DatabaseField(columnName = "name") private String name;
    /** Stored encrypted. */
    @DatabaseField(columnName = "password") private String password;
    /**
     * A primitive non-null column that stays false unless set.
     */
    @DatabaseField(columnName = "remember", canBeNull = false) private boolean remember;
    /** The session key, stored encrypted. */
    @DatabaseField(columnName = "key") private String key;
    @DatabaseField(columnName = "account") private String account;
    @DatabaseField(columnName = "balance", dataType = DataType.BIG_DECIMAL) private BigDecimal balance;
    /**
     * Stored as BIG_DECIMAL, like balance, so exact decimals survive a save and reload.
     */
    @DatabaseField(columnName = "balance_limit", dataType = DataType.BIG_DECIMAL) private BigDecimal balancelimit;
    /**
     * No getter; the date is written with the balance but not read back here.
     */
    @DatabaseField(columnName = "balance_date") private Date balanceDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Takes the value as it is already stored; nothing in this class encrypts or decrypts it.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isRemember() {
        return remember;
    }

    public void setRemember(boolean remember) {
        this.remember = remember;
    }

    public String getKey() {
        return key;
    }

    /**
     * As with the password, any encryption happens outside this class.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public BigDecimal getBalancelimit() {
        return balancelimit;
    }

    public void setBalancelimit(BigDecimal balancelimit) {
        this.balancelimit = balancelimit;
    }

    public void setBalanceDate(Date balanceDate) {
        this.balanceDate = balanceDate;
    }
}
