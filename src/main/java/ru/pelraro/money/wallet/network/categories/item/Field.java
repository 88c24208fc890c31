/*
 * Holds one input of a store's payment form as four strings. The getters return them as set, with
 * no parsing or checks.
 */
package ru.pelraro.money.wallet.network.categories.item;

/**
 * A field of a store's payment form.
 */
public class Field {

    private String name;

    private String label;

    private String hint;

    private String validator;

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getHint() {
        return hint;
    }

    public String getValidator() {
        return validator;
    }
}
