package ru.pelraro.money.wallet.network.terminvoice.make;

import java.io.Serializable;

/**
 * Формат запроса создания инвойса для оплаты через терминал.
 * <p/>
 * Создание инвойса для оплаты через терминал, параметры:
 * <ul>
 * <li>termlogin : логин терминала оператора</li>
 * <li>termgate : код оператора</li>
 * <li>extra : дополнительные данные</li>
 * <li>buyerIp : ip покупателя</li>
 * <li>buyerEmail : email покупателя</li>
 * <li>sum : сумма для оплаты</li>
 * <li>description : описание перевода</li>
 * </ul>
 */
public class DMRApiTerminvoiceMakeRequest implements Serializable
{
    private String termgate;

    private String termlogin;

    private String buyerEmail;

    private String buyerIp;

    private String sum;

    private String description;

    private String extra;


    /**
     * Конструктор.
     *
     * @param termgate   код оператора
     * @param termlogin  логин терминала оператора
     * @param buyerEmail email плательщика
     * @param buyerIp    ip адрес плательщика
     * @param sum        сумма перевода
     * @param description описание перевода
     */
    public DMRApiTerminvoiceMakeRequest(final String termgate,
                                        final String termlogin,
                                        final String buyerEmail,
                                        final String buyerIp,
                                        final String sum,
                                        final String description)
    {
        // This overload leaves extra as null, so a request built with it carries no extra data.
        this(termgate, termlogin, buyerEmail, buyerIp, sum, description, null);
    }


    /**
     * Конструктор.
     *
     * @param termgate   код оператора
     * @param termlogin  логин терминала оператора
     * @param buyerEmail email плательщика
     * @param buyerIp    ip адрес плательщика
     * @param sum        сумма перевода
     * @param description описание перевода
     * @param extra дополнительное описание перевода
     */
    public DMRApiTerminvoiceMakeRequest(final String termgate,
                                        final String termlogin,
                                        final String buyerEmail,
                                        final String buyerIp,
                                        final String sum,
                                        final String description,
                                        final String extra)
    {
        // The constructor order is termgate, then termlogin, while the class comment lists
        // termlogin first; arguments are matched by position.
        this.termgate = termgate;
        this.termlogin = termlogin;
        this.buyerEmail = buyerEmail;
        this.buyerIp = buyerIp;
        // The sum is kept as a string and is not validated here.
        this.sum = sum;
        this.description = description;
        this.extra = extra;
    }


    /**
     * Возвращает email плательщика.
     *
     * @return email
     */
    public String getBuyerEmail()
    {
        // The email and the ip of the buyer are stored unchecked, exactly as the caller supplied
        // them.
        return buyerEmail;
    }


    /**
     * Возвращает ip адрес плательщика.
     *
     * @return ip адрес плательщика
     */
    public String getBuyerIp()
    {
        return buyerIp;
    }


    /**
     * Возвращает описание операции.
     *
     * @return описание операции
     */
    public String getDescription()
    {
        return description;
    }


    /**
     * Возвращает дополнительное описание операции.
     *
     * @return описание операции
     */
    public String getExtra()
    {
        return extra;
    }


    /**
     * Возвращает сумму перевода.
     *
     * @return сумма перевода
     */
    public String getSum()
    {
        return sum;
    }


    /**
     * Возвращает код оператора.
     *
     * @return код оператора
     */
    public String getTermgate()
    {
        return termgate;
    }


    /**
     * Возвращает логин терминала оператора.
     *
     * @return логин терминала
     */
    public String getTermlogin()
    {
        return termlogin;
    }
}
