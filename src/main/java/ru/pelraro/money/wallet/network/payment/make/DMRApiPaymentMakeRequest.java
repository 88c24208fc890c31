package ru.pelraro.money.wallet.network.payment.make;

import java.io.Serializable;

/**
 * Формат запроса проведения платежа.
 * <p/>
 * Проведение платежа, параметры:
 * <ul>
 * <li>payee : идентификатор счета куда идет платеж</li>
 * <li>amount : сумма платежа</li>
 * <li>description : описание платежа</li>
 * </ul>
 */
public class DMRApiPaymentMakeRequest implements Serializable
{
    private String payee;

    private String amount;

    private String description;


    /**
     * Конструктор.
     *
     * @param payee       идентификатор счета куда идет платеж
     * @param amount      сумма платежа
     * @param description описание платежа
     */
    public DMRApiPaymentMakeRequest(final String payee, final String amount, final String description)
    {
        // Payee, amount and description are stored as given, with no validation or trimming.
        this.payee = payee;
        // The amount stays a string, so its format, such as the decimal separator, is passed on
        // exactly as the caller built it.
        this.amount = amount;
        this.description = description;
    }


    /**
     * Возвращает идентификатор счета куда идет платеж.
     *
     * @return идентификатор счета куда идет платеж
     */
    public String getPayee()
    {
        return payee;
    }


    /**
     * Возвращает сумму платежа.
     *
     * @return сумма платежа
     */
    public String getAmount()
    {
        return amount;
    }


    /**
     * Возвращает описание платежа.
     *
     * @return описание платежа
     */
    public String getDescription()
    {
        return description;
    }
}
