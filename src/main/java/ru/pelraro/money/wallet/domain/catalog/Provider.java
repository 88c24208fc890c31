/*
 * An ORMLite-mapped payment recipient. It holds an alias, a name, a logo, amount limits, a period,
 * an external link and a default payment type, and it links to its catalog category.
 * ProviderFormItem rows point back through provider_id, and that is how formItems is filled when a
 * provider is read. The class is Serializable so a provider can be passed between screens with its
 * form attached.
 */
package ru.pelraro.money.wallet.domain.catalog;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;

@DatabaseTable(tableName = "providers")
public class Provider implements Serializable {
    /**
     * Generated by the database; with no setter, it stays null until the row is created.
     */
    @DatabaseField(columnName = "id", generatedId = true) private Integer id;
    @DatabaseField(columnName = "alias") private String alias;
    @DatabaseField(columnName = "name") private String name;
    /** Lower-cased name for case-insensitive search. */
    @DatabaseField(columnName = "name_low") private String nameLow;
    @DatabaseField(columnName = "logo") private String logo;
    /**
     * Stored as BIG_DECIMAL so limits keep exact decimal digits; either limit may be null, since
     * neither column forbids it.
     */
    @DatabaseField(columnName = "min_amount", dataType = DataType.BIG_DECIMAL) private BigDecimal minAmount;
    @DatabaseField(columnName = "max_amount", dataType = DataType.BIG_DECIMAL) private BigDecimal maxAmount;
    @DatabaseField(columnName = "period") private String period;
    @DatabaseField(columnName = "external_url") private String externalUrl;
    @DatabaseField(columnName = "default_payment_type") private String defaultPaymentType;
    /** Null for custom providers; only the id is loaded. */
    @DatabaseField(columnName = "catalog_id", foreign = true) private CatalogItem catalogItem;
    /** Eager, so a provider carried in a Bundle keeps its form. */
    @ForeignCollectionField(eager = true) private ForeignCollection<ProviderFormItem> formItems;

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

    /**
     * nameLow is not derived from setName, and it has no getter; callers set both, e.g. "Shop"
     * together with "shop", or searches on name_low miss the provider.
     */
    public void setNameLow(String nameLow) {
        this.nameLow = nameLow;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public BigDecimal getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(BigDecimal minAmount) {
        this.minAmount = minAmount;
    }

    public BigDecimal getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(BigDecimal maxAmount) {
        this.maxAmount = maxAmount;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }

    public String getDefaultPaymentType() {
        return defaultPaymentType;
    }

    public void setDefaultPaymentType(String defaultPaymentType) {
        this.defaultPaymentType = defaultPaymentType;
    }

    public CatalogItem getCatalogItem() {
        return catalogItem;
    }

    public void setCatalogItem(CatalogItem catalogItem) {
        this.catalogItem = catalogItem;
    }

    /**
     * Null on a Provider built in code until ORMLite loads it or setFormItems is called.
     */
    public ForeignCollection<ProviderFormItem> getFormItems() {
        return formItems;
    }

    /**
     * Accepts only an ORMLite ForeignCollection, not a plain list.
     */
    public void setFormItems(ForeignCollection<ProviderFormItem> formItems) {
        this.formItems = formItems;
    }
}
