/*
 * Maps one row of the log_entries table through ORMLite, keyed by a provider string and holding a
 * required integer counter.
 */
package ru.pelraro.money.wallet.domain.user;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "log_entries")
public class PaymentLogEntry {
    /**
     * The provider value is stored in the id column as the primary key, so there is one row per
     * provider.
     */
    @DatabaseField(columnName = "id", id = true) private String provider;
    @DatabaseField(columnName = "counter", canBeNull = false) private Integer counter;

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public Integer getCounter() {
        return counter;
    }

    public void setCounter(Integer counter) {
        this.counter = counter;
    }
}
