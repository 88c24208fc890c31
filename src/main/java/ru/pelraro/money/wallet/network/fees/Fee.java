package ru.pelraro.money.wallet.network.fees;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Комиссия платежа.
 */
public class Fee implements Serializable
{
    /**
     * Внутренний тип платежа.
     */
    @SerializedName("payment_type")
    private String paymentType;

    /**
     * Размер комиссии.
     */
    @SerializedName("fee")
    private String fee;

    /**
     * Минимальный размер комиссии.
     */
    @SerializedName("fee_min")
    private String feeMin;

    /**
     * Максимальный размер комиссии.
     */
    @SerializedName("fee_max")
    private String feeMax;

    /**
     * Размер дополнительной комиссии партнера.
     */
    @SerializedName("fee_add")
    private String extFee;

    /**
     * Минимальный размер дополнительной комиссии партнера.
     */
    @SerializedName("fee_min_add")
    private String extFeeMin;

    /**
     * Максимальный размер дополнительной комиссии партнера.
     */
    @SerializedName("fee_max_add")
    private String extFeeMax;


    /**
     * Возвращает внутренний тип платежа.
     *
     * @return внутренний тип платежа
     */
    public String getPaymentType()
    {
        // Every amount here is kept as the raw string from the JSON response, and nothing in this
        // class parses or checks it as a number.
        return paymentType;
    }


    /**
     * Устанавливает внутренний тип платежа.
     *
     * @param paymentType внутренний тип платежа
     */
    public void setPaymentType(final String paymentType)
    {
        // The setters let a Fee be filled in by hand as well as by Gson, which fills the fields
        // directly from their @SerializedName keys.
        this.paymentType = paymentType;
    }


    /**
     * Возвращает размер комиссии.
     *
     * @return размер комиссии
     */
    public String getFee()
    {
        return fee;
    }


    /**
     * Устанавливает размер комиссии.
     *
     * @param fee размер комиссии
     */
    public void setFee(final String fee)
    {
        this.fee = fee;
    }


    /**
     * Возвращает минимальный размер комиссии.
     *
     * @return минимальный размер комиссии
     */
    public String getFeeMin()
    {
        return feeMin;
    }


    /**
     * Устанавливает минимальный размер комиссии.
     *
     * @param feeMin минимальный размер комиссии
     */
    public void setFeeMin(final String feeMin)
    {
        this.feeMin = feeMin;
    }


    /**
     * Возвращает максимальный размер комиссии.
     *
     * @return максимальный размер комиссии
     */
    public String getFeeMax()
    {
        return feeMax;
    }


    /**
     * Устанавливает максимальный размер комиссии.
     *
     * @param feeMax максимальный размер комиссии
     */
    public void setFeeMax(final String feeMax)
    {
        this.feeMax = feeMax;
    }


    /**
     * Возвращает размер дополнительной комиссии партнера.
     *
     * @return размер дополнительной комиссии партнера
     */
    public String getExtFee()
    {
        // The ext* fields are read from keys ending in "_add", not from their own names, so
        // renaming a field keeps the mapping but changing a key breaks it.
        return extFee;
    }


    /**
     * Устанавливает размер дополнительной комиссии партнера.
     *
     * @param extFee размер дополнительной комиссии партнера
     */
    public void setExtFee(final String extFee)
    {
        this.extFee = extFee;
    }


    /**
     * Возвращает минимальный размер дополнительной комиссии партнера.
     *
     * @return минимальный размер дополнительной комиссии партнера
     */
    public String getExtFeeMin()
    {
        return extFeeMin;
    }


    /**
     * Устанавливает минимальный размер дополнительной комиссии партнера.
     *
     * @param extFeeMin минимальный размер дополнительной комиссии партнера
     */
    public void setExtFeeMin(final String extFeeMin)
    {
        this.extFeeMin = extFeeMin;
    }


    /**
     * Возвращает максимальный размер дополнительной комиссии партнера.
     *
     * @return максимальный размер дополнительной комиссии партнера
     */
    public String getExtFeeMax()
    {
        return extFeeMax;
    }


    /**
     * Устанавливает максимальный размер дополнительной комиссии партнера.
     *
     * @param extFeeMax максимальный размер дополнительной комиссии партнера
     */
    public void setExtFeeMax(final String extFeeMax)
    {
        this.extFeeMax = extFeeMax;
    }


    @Override
    public String toString()
    {
        // The output lists all seven fields, in declaration order, and every value, null included,
        // is wrapped in single quotes.
        final StringBuilder sb = new StringBuilder();
        sb.append("Fee");
        // A null field prints as 'null' inside the quotes, so a missing value and the literal text
        // "null" look the same in the log.
        sb.append("{paymentType='").append(paymentType).append('\'');
        sb.append(", fee='").append(fee).append('\'');
        sb.append(", feeMin='").append(feeMin).append('\'');
        sb.append(", feeMax='").append(feeMax).append('\'');
        sb.append(", extFee='").append(extFee).append('\'');
        sb.append(", extFeeMin='").append(extFeeMin).append('\'');
        sb.append(", extFeeMax='").append(extFeeMax).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
