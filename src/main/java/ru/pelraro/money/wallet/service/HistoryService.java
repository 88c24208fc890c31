/*
 * Keeps a local copy of the payment history: update asks the API facade for the incoming and the
 * outgoing lists, merges them, and in one database transaction replaces the stored payments with
 * the merged entries. The find methods read the stored payments through the DAO from the injected
 * DBHelper. Each of them logs an SQLException and returns null or an empty list instead of
 * throwing. Until update has stored something, the finders return only what was already in the
 * table.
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
import ru.pelraro.money.wallet.domain.user.Payment;
import ru.pelraro.money.wallet.network.IDMRApiFacade;
import ru.pelraro.money.wallet.network.history.list.DMRApiHistoryListRequest;
import ru.pelraro.money.wallet.network.history.list.DMRApiHistoryListResponse;
import ru.pelraro.money.wallet.network.history.list.HistoryEntry;
import ru.pelraro.money.wallet.network.history.list.HistoryMode;
import ru.pelraro.money.wallet.utils.Utils;

@ContextSingleton
public class HistoryService implements IHistoryService {
	
	private static final String TAG = Utils.logTag(HistoryService.class);
	
	@Inject
	private IDMRApiFacade facade;
	
	@Inject
	private DBHelper helper;

	@Override
	public Payment findPaymentById(String id) {
		Payment payment;
		try {
			payment = helper.getPaymentDao().queryForId(id);
		} catch (SQLException e) {
			Log.e(TAG, "An error handled while finding a history item:", e);
			payment = null;
		}
		return payment;
	}

    /**
     * Results are ordered by date, newest first. ALL applies no filter, and any other mode filters
     * on the income column.
     */
    public List<Payment> findAllPaymentByMode(HistoryMode mode) {
        List<Payment> items;
        try {
            final QueryBuilder<Payment, String> paymentQueryBuilder = helper.getPaymentDao()
                    .queryBuilder().orderBy("date", false);
            if (mode == HistoryMode.ALL) {
                items = paymentQueryBuilder.query();
            } else {
                // The comparison is true only for INCOME, so OUTCOME (or any other mode) selects
                // rows with income = false.
                items = paymentQueryBuilder.where().eq("income", (mode == HistoryMode.INCOME)).
                        query();
            }
        } catch (SQLException e) {
            Log.e(TAG, "An error handled while finding history items:", e);
            items = new ArrayList<Payment> ();
        }
        return items;
    }

    @Override
	public List<Payment> findAllPayments() {
		List<Payment> events;
		try {
			events = helper.getPaymentDao().queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, "An error handled while finding history items:", e);
			events = new ArrayList<Payment>();
		}
		return events;
	}

	@Override
	public void update(final DMRApiHistoryListRequest request) {
		final DMRApiHistoryListResponse responseIncoming = facade
				.getHistoryList(new DMRApiHistoryListRequest(HistoryMode.INCOME));

		final DMRApiHistoryListResponse responseOutcoming = facade
				.getHistoryList(new DMRApiHistoryListRequest(HistoryMode.OUTCOME));

        final List<HistoryEntry> historyEntries = new ArrayList<HistoryEntry>();
        if (responseIncoming != null && responseIncoming.getResult() != null) {
            historyEntries.addAll(responseIncoming.getResult());
        }
        if (responseOutcoming != null && responseOutcoming.getResult() != null) {
            historyEntries.addAll(responseOutcoming.getResult());
        }
        // Returning here leaves the old rows in place when neither direction gave entries, because
        // the clear only happens inside the transaction below.
        if (historyEntries.size() == 0) {
            return;
        }

		try {
			// The clear and every insert run in one transaction, so an exception from any step
			// rolls back the clear as well. The SQLException is only logged, and the caller gets
			// no signal.
			TransactionManager.callInTransaction(helper.getConnectionSource(), 
					new Callable<Void>() {
						public Void call() throws Exception {
							// clears previous data of both directions, as both lists are stored again
							helper.clearHistoryDatabase(HistoryMode.ALL);
							// inserts new data
							final Dao<Payment, String> paymentDao = helper.getPaymentDao();
							
							for (HistoryEntry entryItem : historyEntries) {
								Payment entry = new Payment();
								entry.setId(entryItem.getId());
								entry.setInitialized(false);
								// An amount that fails to parse is stored as zero instead of
								// aborting the whole refresh.
								entry.setAmount(Utils.safeParseBigDecimal(entryItem.getAmount(),
										BigDecimal.ZERO));
								entry.setIncome(Utils.safeParseBoolean(entryItem.getIncoming()));
								entry.setDate(Utils.safeParseUnixTimestamp(entryItem.getTimestamp()));
								entry.setName(Utils.decodeBase64String(entryItem.getReason()));
                                entry.setInfo(Utils.decodeBase64String(entryItem.getPaymentType()));
								entry.setProvider("");
								entry.setStatus(entryItem.getStatus());
                                entry.setInitialized(true);
                                entry.setPayer(entryItem.getPayer());
                                entry.setPayee(entryItem.getPayee());
                                entry.setStatus(entryItem.getStatus());
                                // A null or empty store is saved as an empty provider string, so
                                // the column never holds null from this path.
                                entry.setProvider(Utils.isNullOrEmpty(entryItem.getStore()) ? "" : entryItem.getStore());
                                // The signature is taken from details, or from the issuer id when
                                // details is null or empty, before it is decoded.
                                String signatureSource = entryItem.getDetails();
                                if (Utils.isNullOrEmpty(signatureSource)) {
                                    signatureSource = entryItem.getIssuerId();
                                }
                                entry.setSignature(Utils.safeDecodeBase64String(signatureSource));
                                // createIfNotExists skips an id that is already stored. Incoming
                                // entries are added to the list first, so if the same id appears
                                // in both lists, the incoming version is kept.
                                paymentDao.createIfNotExists(entry);
							}
							
							return null;
						}
		});
		} catch (SQLException e) {
			Log.e(TAG, "An error was caught while updating a catalog:", e);
		}
	
	}
	

}
