package ru.pelraro.money.wallet.service;

import java.util.List;

import ru.pelraro.money.wallet.domain.user.Payment;
import ru.pelraro.money.wallet.network.history.list.DMRApiHistoryListRequest;
import ru.pelraro.money.wallet.network.history.list.HistoryMode;

/**
 * Provides a generic interface to manipulate
 * application history and communicate with
 * synchronization facade.
 */
public interface IHistoryService {
	
	/**
	 * Updates history list.
	 * */
	void update(final DMRApiHistoryListRequest request);
	
	/**
	 * Returns history item by it's unique 
	 * identifier.
	 * @param id
	 * @return history item if exists, <code>null </code> otherwise
	 * */
	Payment findPaymentById(String id);
	
	/**
	 * Returns existing payments filtered by the given mode.
	 * @return
	 */
	List<Payment> findAllPaymentByMode(HistoryMode mode);

    /**
     * Returns all existing payments.
     * @return
     */
    List<Payment> findAllPayments();

}
