package ru.pelraro.money.wallet.network.categories.list;

/**
 * A catalog category; the id is its alias (phone, internet, ...).
 */
public class Category {

    private String id;

    private String name;

    /**
     * The alias is text, not a number, and goes back to the server as sent.
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
