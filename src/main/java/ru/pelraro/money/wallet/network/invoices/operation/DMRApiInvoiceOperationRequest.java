/*
 * Carries an invoice id and an operation type, both set in the constructor and with no setters
 * afterwards. Neither value is checked, so null passes through.
 */
package ru.pelraro.money.wallet.network.invoices.operation;

/**
 * Pays or declines the invoice with the given number.
 */
public class DMRApiInvoiceOperationRequest {

    private String id;

    private InvoiceOperationType type;

    public DMRApiInvoiceOperationRequest(final String id, final InvoiceOperationType type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public InvoiceOperationType getType() {
        return type;
    }
}
