package ru.pelraro.money.wallet.domain.user;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A detail row of a payment; DBHelper deletes these through payment_id.
 */
@DatabaseTable(tableName = "payment_items")
public class PaymentItem {
    @DatabaseField(columnName = "id", generatedId = true) private Integer id;
    /**
     * Only the payment's id is stored and loaded.
     */
    @DatabaseField(columnName = "payment_id", foreign = true) private Payment payment;
}
