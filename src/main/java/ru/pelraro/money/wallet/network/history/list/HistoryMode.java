package ru.pelraro.money.wallet.network.history.list;

/**
 * Режим в котором можно получить данные.
 */
public enum HistoryMode
{
    /**
     * Параметр для получения все данных.
     */
    ALL("all"),

    /**
     * Параметр для получения только входящих операций.
     */
    INCOME("in"),

    /**
     * Параметр для получения только исходящих операций.
     */
    OUTCOME("out");

    private String mode;


    /**
     * Конструктор.
     *
     * @param mode режим выборки
     */
    HistoryMode(final String mode)
    {
        // The wire value differs from the constant name, for example INCOME maps to "in", so
        // name() must not be sent in place of getMode().
        this.mode = mode;
    }


    /**
     * Возвращает текущий режим.
     *
     * @return режим
     */
    public String getMode()
    {
        return mode;
    }
}
