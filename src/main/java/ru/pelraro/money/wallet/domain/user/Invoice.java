/*
 * An ORMLite row for an invoice keyed by a string id that is supplied rather than generated. It
 * holds the amount, date, direction flag, message, reason and status, and it is Serializable for
 * passing between screens.
 */
package ru.pelraro.money.wallet.domain.user;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

@DatabaseTable(tableName = "invoices")
public class Invoice implements Serializable {
    /**
     * The id is not generated: it must be set before the row is created, and saving the same id
     * again targets the same row.
     */
    @DatabaseField(columnName = "id", id = true) private String id;
    /** Negative for incoming invoices. */
    @DatabaseField(columnName = "amount", dataType = DataType.BIG_DECIMAL) private BigDecimal amount;
    @DatabaseField(columnName = "date") private Date date;
    /**
     * A primitive column with canBeNull false, so it defaults to false when never set. Nothing
     * here ties this flag to the sign of amount; callers keep the two consistent.
     */
    @DatabaseField(columnName = "incoming", canBeNull = false) private boolean incoming;
    @DatabaseField(columnName = "message") private String message;
    @DatabaseField(columnName = "reason") private String reason;
    /**
     * Free-form status text; no values are checked in this class.
     */
    @DatabaseField(columnName = "status") private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
