package ru.pelraro.money.wallet.network.payment.store;

import java.io.Serializable;

/**
 * Формат запроса оплаты товара в магазине.
 * <p/>
 * Проведение оплаты товара в мобильном приложении, параметры:
 * <ul>
 * <li>store : код магазина операции</li>
 * <li>amount : сумма операции</li>
 * <li>data : дополнительные параметры операции</li>
 * </ul>
 */
public class DMRApiPaymentStoreRequest implements Serializable
{
    private String store;

    private String amount;

    /**
     * data is one opaque string, and this class never splits or reads it.
     */
    private String data;

    /**
     * Конструктор.
     *
     * @param store  код магазина операции
     * @param amount сумма операции
     * @param data   дополнительные параметры операции
     */
    public DMRApiPaymentStoreRequest(final String store, final String amount, final String data)
    {
        // All three values are stored as given; none of them is parsed or checked in this class.
        this.store = store;
        this.amount = amount;
        this.data = data;
    }


    /**
     * Возвращает код магазина операции.
     *
     * @return код магазина операции
     */
    public String getStore()
    {
        return store;
    }


    /**
     * Возвращает сумму операции.
     *
     * @return сумма операции
     */
    public String getAmount()
    {
        return amount;
    }


    /**
     * Возвращает дополнительные параметры операции.
     *
     * @return дополнительные параметры операции
     */
    public String getData()
    {
        return data;
    }
}
