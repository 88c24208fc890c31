/*
 * An ORMLite row holding one name/value pair of a saved template, linked to its owner through
 * template_id.
 */
package ru.pelraro.money.wallet.domain.user;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "template_items")
public class PaymentTemplateItem {
    @DatabaseField(columnName = "id", generatedId = true) private Integer id;
    /**
     * Only a setter exists; setting it before create is what places the item in the owner's items
     * collection.
     */
    @DatabaseField(columnName = "template_id", foreign = true) private PaymentTemplate template;
    @DatabaseField(columnName = "name") private String name;
    @DatabaseField(columnName = "value") private String value;

    public void setTemplate(PaymentTemplate template) {
        this.template = template;
    }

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
}
