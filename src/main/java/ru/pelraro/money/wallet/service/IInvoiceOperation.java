/*
 * Declares accepting and rejecting an invoice, each identified by its id string.
 */
package ru.pelraro.money.wallet.service;

public interface IInvoiceOperation {
	
	void reject(String invoiceId);
	void accept(String invoiceId);

}
