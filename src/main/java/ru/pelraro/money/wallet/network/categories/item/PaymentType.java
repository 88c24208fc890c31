package ru.pelraro.money.wallet.network.categories.item;

/**
 * A store's payment type; the one named "default" gives the fee's payment type.
 */
public class PaymentType {

    private String name;

    /**
     * Text as sent, or null when the server omits it.
     */
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
