package ru.pelraro.money.wallet.service;

import java.util.List;

import ru.pelraro.money.wallet.domain.user.Invoice;
import ru.pelraro.money.wallet.network.common.DMRApiOperationResponse;
import ru.pelraro.money.wallet.network.invoices.operation.InvoiceOperationType;

/**
 * Service for invoices: refreshing them from the server, local lookups by id or status, and accept
 * or reject operations sent to the server.
 */
public interface IInvoicesService {
	
	/**
	 * Tries to update invoices.
	 */
	void update();

	/**
	 * Returns an invoice by its unique identifier
	 * @param invoiceId
	 * @return
	 */
	Invoice findInvoiceById (String invoiceId);

	/**
	 * Returns list of invoices with specified status.
	 * @return
	 */
	List<Invoice> findInvoiceByStatus(String status);

	/**
	 * Returns list of invoices without specified status.
	 * @return
	 */
	List<Invoice> findInvoiceExceptStatus(String status);

	/**
	 * Returns all invoices.
	 * @return
	 */
	List<Invoice> findAllInvoices();

    /**
     * Returns all incoming needed to response invoices.
     * @return incoming needed to response invoices
     */
    List<Invoice> findIncomingInvoices();

	/**
	 * Performs an <code>Invoice</code> operation.
	 * @param invoiceId
	 * @param operationType
	 */
	DMRApiOperationResponse performOperation(String invoiceId,
			InvoiceOperationType operationType);
}
