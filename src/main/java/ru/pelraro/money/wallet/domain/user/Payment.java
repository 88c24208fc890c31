/*
 * An ORMLite row for a payment history entry. It holds the amount, direction, date, name, info,
 * store alias, status, parties and signature. It is Serializable so an entry can be handed to
 * another screen. getDetails returns the same field as getSignature, so both always agree.
 */
package ru.pelraro.money.wallet.domain.user;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * One history entry; its id is the server's.
 */
@DatabaseTable(tableName = "payments")
public class Payment implements Serializable {
    /**
     * The id is not generated: it must be set before the row is created, and a second save with
     * the same id hits the same row.
     */
    @DatabaseField(columnName = "id", id = true) private String id;
    /**
     * Write-only in this class; nothing here reads it back.
     */
    @DatabaseField(columnName = "initialized", canBeNull = false) private boolean initialized;
    /**
     * BIG_DECIMAL keeps amounts as exact decimals.
     */
    @DatabaseField(columnName = "amount", dataType = DataType.BIG_DECIMAL) private BigDecimal amount;
    /**
     * A primitive non-null column that defaults to false when never set.
     */
    @DatabaseField(columnName = "income", canBeNull = false) private boolean income;
    @DatabaseField(columnName = "date") private Date date;
    @DatabaseField(columnName = "name") private String name;
    @DatabaseField(columnName = "info") private String info;
    /** Store alias, or "" when the entry names none. */
    @DatabaseField(columnName = "provider") private String provider;
    @DatabaseField(columnName = "status") private String status;
    /**
     * Only a setter exists: payer is stored but never read back here, unlike payee.
     */
    @DatabaseField(columnName = "payer") private String payer;
    @DatabaseField(columnName = "payee") private String payee;
    @DatabaseField(columnName = "signature") private String signature;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * The getter is named getIncome, not isIncome, although the field is a primitive boolean.
     */
    public boolean getIncome() {
        return income;
    }

    public void setIncome(boolean income) {
        this.income = income;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPayer(String payer) {
        this.payer = payer;
    }

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /** The signature is the decoded details text of the entry. */
    public String getDetails() {
        return signature;
    }
}
