/*
 * Holds one row of the ORMLite table "fee_infos": the fee settings for a payment type, keyed by
 * that type's string. There are six non-null BigDecimal columns: a fee with its minimum and
 * maximum, and an "ext" fee with its own minimum and maximum. The class only stores and prints
 * these values and computes nothing. The constant MAX_FEE_VALUE is exposed for callers.
 */
package ru.pelraro.money.wallet.domain.catalog;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

/**
 * ORMLite builds instances through the implicit no-argument constructor and fills the private
 * fields directly, so loading rows needs no setter calls.
 */
@DatabaseTable(tableName = "fee_infos")
public class FeeInfo {
    /**
     * Exactly one billion with scale 0, built from a long so that no floating-point rounding
     * occurs.
     */
    public static final BigDecimal MAX_FEE_VALUE = new BigDecimal(1000000000L);

    /**
     * With id = true the payment type is the primary key and is supplied by the caller, not
     * generated, so two rows with the same type collide.
     */
    @DatabaseField(id = true, columnName = "payment_type")
    private String paymentType;

    /**
     * DataType.BIG_DECIMAL is stored by ORMLite as text, which keeps the exact digits and scale.
     * canBeNull = false makes a write with a null fee fail, and the same holds for the five
     * columns below.
     */
    @DatabaseField(columnName = "fee", canBeNull = false, dataType = DataType.BIG_DECIMAL)
    private BigDecimal fee;

    @DatabaseField(columnName = "fee_min", canBeNull = false, dataType = DataType.BIG_DECIMAL)
    private BigDecimal feeMin;

    @DatabaseField(columnName = "fee_max", canBeNull = false, dataType = DataType.BIG_DECIMAL)
    private BigDecimal feeMax;

    @DatabaseField(columnName = "ext_fee", canBeNull = false, dataType = DataType.BIG_DECIMAL)
    private BigDecimal extFee;

    @DatabaseField(columnName = "ext_fee_min", canBeNull = false, dataType = DataType.BIG_DECIMAL)
    private BigDecimal extFeeMin;

    @DatabaseField(columnName = "ext_fee_max", canBeNull = false, dataType = DataType.BIG_DECIMAL)
    private BigDecimal extFeeMax;

    // getters and setters ========================================================================================================


    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public BigDecimal getFee() {
        return fee;
    }

    public void setFee(BigDecimal fee) {
        this.fee = fee;
    }

    public BigDecimal getFeeMin() {
        return feeMin;
    }

    public void setFeeMin(BigDecimal feeMin) {
        this.feeMin = feeMin;
    }

    public BigDecimal getFeeMax() {
        return feeMax;
    }

    public void setFeeMax(BigDecimal feeMax) {
        this.feeMax = feeMax;
    }

    public BigDecimal getExtFee() {
        return extFee;
    }

    public void setExtFee(BigDecimal extFee) {
        this.extFee = extFee;
    }

    public BigDecimal getExtFeeMin() {
        return extFeeMin;
    }

    public void setExtFeeMin(BigDecimal extFeeMin) {
        this.extFeeMin = extFeeMin;
    }

    public BigDecimal getExtFeeMax() {
        return extFeeMax;
    }

    public void setExtFeeMax(BigDecimal extFeeMax) {
        this.extFeeMax = extFeeMax;
    }

    // toString =====================================================================================================================


    @Override
    public String toString() {
        // Null fields print as "null", so this works on partly filled objects when logging.
        final StringBuilder sb = new StringBuilder();
        sb.append("FeeInfo");
        sb.append("{paymentType='").append(paymentType).append('\'');
        sb.append(", fee=").append(fee);
        sb.append(", feeMin=").append(feeMin);
        sb.append(", feeMax=").append(feeMax);
        sb.append(", extFee=").append(extFee);
        sb.append(", extFeeMin=").append(extFeeMin);
        sb.append(", extFeeMax=").append(extFeeMax);
        sb.append('}');
        return sb.toString();
    }
}
