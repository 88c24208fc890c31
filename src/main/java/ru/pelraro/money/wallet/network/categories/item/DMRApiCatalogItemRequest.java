package ru.pelraro.money.wallet.network.categories.item;

import java.io.Serializable;

/**
 * Формат запроса информации о платеже из каталога.
 * <p/>
 * Get информация о платеже, параметры:
 * <ul>
 * <li>identifier : идентификатор платежа</li>
 * </ul>
 */
public class DMRApiCatalogItemRequest implements Serializable
{
    /**
     * Идентификатор платежа.
     */
    private String identifier;


    /**
     * Конструктор.
     *
     * @param identifier идентификатор платежа
     */
    public DMRApiCatalogItemRequest(final String identifier)
    {
        // The identifier is stored as given, with no null or empty check, so the request carries
        // whatever the caller passes.
        this.identifier = identifier;
    }


    /**
     * Возвращает идентификатор платежа.
     *
     * @return идентификатор платежа
     */
    public String getIdentifier()
    {
        return identifier;
    }
}
