package ru.pelraro.money.wallet.network.diary;

/**
 * A template field; the value is Base64.
 */
public class Field {

    private String label;

    /**
     * Base64; decode it before display, as with the entry's name.
     */
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
