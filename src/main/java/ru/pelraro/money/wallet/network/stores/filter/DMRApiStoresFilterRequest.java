package ru.pelraro.money.wallet.network.stores.filter;

import java.io.Serializable;
import java.util.List;

/**
 * Формат запроса фильтрации мобильных магазинов.
 * <p/>
 * Фильтрация списка мобильных магазинов, параметры:
 * <ul>
 * <li>items : идентификаторы мобильных магазинов для получения</li>
 * </ul>
 */
public class DMRApiStoresFilterRequest implements Serializable
{
    /**
     * Идентификаторы мобильных магазинов для получения
     */
    private List<String> items;


    /**
     * Конструктор.
     *
     * @param items идентификаторы мобильных магазинов
     */
    public DMRApiStoresFilterRequest(final List<String> items)
    {
        // The list reference is stored, not copied, so changes the caller makes later show up in
        // this request.
        this.items = items;
    }


    /**
     * Возвращает идентификаторы мобильных магазинов для получения.
     *
     * @return идентификаторы мобильных магазинов
     */
    public List<String> getItems()
    {
        // The same list instance is returned, so callers can change the request's contents through
        // it.
        return items;
    }
}
