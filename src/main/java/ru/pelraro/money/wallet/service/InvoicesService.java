/*
 * Keeps a local copy of invoices and passes invoice operations on to the API facade. update
 * fetches the invoice list and, inside one transaction, deletes the stored invoices and inserts
 * one row for each fetched entry, negating the amount of incoming ones. The finders query the same
 * table through the DAO from DBHelper. On SQLException, some of them return null and others an
 * empty list. performOperation goes straight to the facade and does not touch the database.
 */
package ru.pelraro.money.wallet.service;

import android.util.Log;

import com.google.inject.Inject;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import roboguice.inject.ContextSingleton;

import ru.pelraro.money.wallet.dao.DBHelper;
import ru.pelraro.money.wallet.domain.user.Invoice;
import ru.pelraro.money.wallet.network.IDMRApiFacade;
import ru.pelraro.money.wallet.network.common.DMRApiOperationResponse;
import ru.pelraro.money.wallet.network.invoices.history.DMRApiInvoicesListResponse;
import ru.pelraro.money.wallet.network.invoices.operation.DMRApiInvoiceOperationRequest;
import ru.pelraro.money.wallet.network.invoices.operation.InvoiceOperationType;
import ru.pelraro.money.wallet.utils.Utils;

@ContextSingleton
public class InvoicesService implements IInvoicesService {

	private static final String TAG = Utils.logTag(InvoicesService.class);
	
	@Inject
	private DBHelper helper;
	
	@Inject
	private IDMRApiFacade facade;
	
	@Override
	public Invoice findInvoiceById(String invoiceId) {
		Invoice existingInvoice;
		try {
			existingInvoice = helper.getInvoiceDao().queryForId(invoiceId);
		} catch (SQLException e) {
			Log.e(TAG, "An error handled while finding an invoice item:", e);
			existingInvoice = null;
		}
		return existingInvoice;
	}
	
	@Override
	public List<Invoice> findInvoiceByStatus(String status) {
		List<Invoice> entries = null;
		try {
			entries = helper.getInvoiceDao().queryForEq("status", status);
		} catch (SQLException e) {
			Log.e(TAG, "An error handled while finding an invoice item:", e);
		}
		return entries;
	}
	
	@Override
	public List<Invoice> findInvoiceExceptStatus(String status) {
		List<Invoice> entries = null;
		try {
			entries = helper.getInvoiceDao().queryBuilder().where().not().eq("status", status).query();
		} catch (SQLException e) {
			Log.e(TAG, "An error handled while finding an invoice item:", e);
		}
		return entries;
	}
	
	@Override
    public List<Invoice> findAllInvoices() {
        List<Invoice> items;
        try {
            items = helper.getInvoiceDao().queryBuilder().orderBy("date", false).query();
        } catch (SQLException e) {
            Log.e(TAG, "An error handled while finding invoices:", e);
            items = new ArrayList<Invoice>();
        }
        return items;
    }

    /**
     * Returns only invoices that are both incoming and still have status NEW, with no ordering
     * applied.
     */
    public List<Invoice> findIncomingInvoices() {
        List<Invoice> entries;
        try {
            QueryBuilder<Invoice, String> invoiceQueryBuilder = helper.getInvoiceDao()
                    .queryBuilder();
            entries = invoiceQueryBuilder.where().
                    eq("incoming", true).and().eq("status", "NEW").
                    query();
        } catch (SQLException e) {
            Log.e(TAG, "An error handled while finding an invoice item:", e);
            entries = new ArrayList<Invoice>();
        }
        return entries;
    }

	@Override
	public void update() {
		try {
			TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
				public Void call() throws Exception {
					doUpdate();
					return null;
				}
			});
		} catch (SQLException e) {
			Log.e(TAG, "An error was caught while updating a catalog:", e);
		}
	}

	private void doUpdate() throws SQLException {
		final DMRApiInvoicesListResponse invoicesList = facade.getInvoicesList();
		// A null response or result keeps the stored invoices.
		if (invoicesList == null || invoicesList.getResult() == null) {
			return;
		}
		// Cleared inside the transaction, so a failed refill rolls the clear back too.
		helper.clearInvoicesDatabase();
		final Dao<Invoice,String> invoiceDao = helper.getInvoiceDao();
		for (ru.pelraro.money.wallet.network.invoices.history.Invoice invoice : invoicesList.getResult()) {
			Invoice newInvoice = new Invoice();
			newInvoice.setId(invoice.getId());
			// An amount that cannot be parsed becomes zero. For example, "15.50" on an incoming
			// invoice is negated below and stored as -15.50.
			BigDecimal amount = Utils.safeParseBigDecimal(invoice.getAmount(), BigDecimal.ZERO);
			// incoming invoices are stored with a negative amount
			if (Utils.safeParseBoolean(invoice.getIncoming())) {
				amount = amount.negate();
			}
			newInvoice.setAmount(amount);
			newInvoice.setDate(Utils.safeParseUnixTimestamp(invoice.getTimestamp()));
			newInvoice.setIncoming(Utils.safeParseBoolean(invoice.getIncoming()));
			newInvoice.setMessage(Utils.decodeBase64String(invoice.getMessage()));
			newInvoice.setReason(Utils.decodeBase64String(invoice.getReason()));
			newInvoice.setStatus(invoice.getStatus());
			// Any exception from create propagates out of call, so the transaction rolls back and
			// the invoices stored before the clear remain.
			invoiceDao.create(newInvoice);
		}
	}

	@Override
	public DMRApiOperationResponse performOperation(String invoiceId,
			InvoiceOperationType operationType) {
		// Returns the facade response unchanged. The stored invoice rows are not modified here, so
		// a new status shows up locally only after update runs again.
		return facade.operateInvoice(new DMRApiInvoiceOperationRequest(invoiceId, operationType));
	}

}
