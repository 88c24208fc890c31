/*
 * An ORMLite-mapped catalog category with a database-generated id, an alias and a display name. It
 * is Serializable so it can travel with a Provider, which references it.
 */
package ru.pelraro.money.wallet.domain.catalog;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "catalog_items")
public class CatalogItem implements Serializable {
    /**
     * Stays null until the row is created; with no setter, only ORMLite fills it.
     */
    @DatabaseField(columnName = "id", generatedId = true) private Integer id;
    @DatabaseField(columnName = "alias") private String alias;
    @DatabaseField(columnName = "name") private String name;

    public Integer getId() {
        return id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
