package ru.pelraro.money.wallet.utils;

import java.io.Serializable;

/**
 * A named form value shown in the payment confirmation.
 */
public class Parameter implements Serializable {
    /**
     * Both fields are final and Strings, so instances stay immutable and serializable.
     */
    private final String name;
    private final String value;

    public Parameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
