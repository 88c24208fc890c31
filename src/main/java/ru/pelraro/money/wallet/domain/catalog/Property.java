/*
 * An ORMLite row holding a name/value pair keyed by its name and stamped with a date.
 */
package ru.pelraro.money.wallet.domain.catalog;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "properties")
public class Property {
    /**
     * Because the name is the primary key, the table holds at most one row per name, and saving an
     * existing name replaces its value.
     */
    @DatabaseField(columnName = "name", id = true) private String name;
    @DatabaseField(columnName = "value") private String value;
    /**
     * Write-only in this class; there is no getter.
     */
    @DatabaseField(columnName = "date") private Date date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
