/*
 * An ORMLite-mapped saved payment template with a generated id, name, description, alias, store
 * alias and category. Its field values are PaymentTemplateItem rows linked through template_id.
 * Unlike Payment and Provider, it is not Serializable.
 */
package ru.pelraro.money.wallet.domain.user;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "templates")
public class PaymentTemplate {
    /**
     * Generated on create; there is no setter.
     */
    @DatabaseField(columnName = "id", generatedId = true) private Integer id;
    @DatabaseField(columnName = "name") private String name;
    @DatabaseField(columnName = "description") private String description;
    /**
     * Write-only in this class.
     */
    @DatabaseField(columnName = "alias") private String alias;
    /** Store alias, or "" for a template of a category only. */
    @DatabaseField(columnName = "provider") private String provider;
    @DatabaseField(columnName = "category") private String category;
    /**
     * Eager, so the items are loaded whenever the template is read. There is no setter; an item
     * joins this collection by having its template set before it is created.
     */
    @ForeignCollectionField(eager = true) private ForeignCollection<PaymentTemplateItem> items;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public ForeignCollection<PaymentTemplateItem> getItems() {
        return items;
    }
}
