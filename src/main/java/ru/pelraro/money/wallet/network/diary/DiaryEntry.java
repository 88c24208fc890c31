/*
 * Holds one template's store, category and list of diary Field values. Nothing here decodes or
 * checks them, so callers decode before showing them.
 */
package ru.pelraro.money.wallet.network.diary;

import java.util.List;

/**
 * A payment template; the name is Base64.
 */
public class DiaryEntry {

    private String name;

    private String store;

    private String category;

    private List<Field> fields;

    public String getName() {
        return name;
    }

    public String getStore() {
        return store;
    }

    public String getCategory() {
        return category;
    }

    public List<Field> getFields() {
        return fields;
    }
}
