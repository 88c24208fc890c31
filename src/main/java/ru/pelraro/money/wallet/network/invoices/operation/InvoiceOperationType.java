package ru.pelraro.money.wallet.network.invoices.operation;

/**
 * Тип операции.
 */
public enum InvoiceOperationType
{
    /**
     * Одобрить операцию.
     */
    ACCEPT,

    /**
     * Отклонить операцию.
     */
    REJECT;
}
