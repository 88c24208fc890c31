package ru.pelraro.money.wallet.network.history.list;

/**
 * Формат запроса истории платежей.
 * <p/>
 * Get данные по истории платежей.
 */
public class DMRApiHistoryListRequest
{
    private HistoryMode mode;


    /**
     * Конструктор.
     *
     * @param mode режим выборки
     */
    public DMRApiHistoryListRequest(final HistoryMode mode)
    {
        // The mode is stored as given; a null mode is not rejected here.
        this.mode = mode;
    }


    /**
     * Возвращает режим выборки.
     *
     * @return режим выборки
     */
    public HistoryMode getMode()
    {
        // Callers send the mode's string form, from HistoryMode.getMode(), rather than the enum
        // name.
        return mode;
    }
}
