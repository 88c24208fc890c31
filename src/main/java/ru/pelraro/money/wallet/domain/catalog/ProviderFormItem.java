/*
 * An ORMLite row describing one input field of a provider's payment form: its name, label, hint
 * and validator string. It is tied to the owning provider through the provider_id column, which
 * Provider's eager formItems collection reads back.
 */
package ru.pelraro.money.wallet.domain.catalog;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "provider_form_items")
public class ProviderFormItem implements Serializable {
    /**
     * Database-generated, with no accessor, so only ORMLite reads or writes it.
     */
    @DatabaseField(columnName = "id", generatedId = true) private Integer id;
    @DatabaseField(columnName = "name") private String name;
    @DatabaseField(columnName = "label") private String label;
    @DatabaseField(columnName = "hint") private String hint;
    @DatabaseField(columnName = "validator") private String validator;
    /**
     * Write-only here; unless this is set before the row is created, the item appears in no
     * provider's formItems.
     */
    @DatabaseField(columnName = "provider_id", foreign = true) private Provider provider;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getValidator() {
        return validator;
    }

    public void setValidator(String validator) {
        this.validator = validator;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }
}
