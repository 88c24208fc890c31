package ru.pelraro.money.wallet.service;

import ru.pelraro.money.wallet.network.balance.DMRApiBalanceResponse;

/**
 * Service that refreshes the user's balance.
 */
public interface IBalanceService {

	/**
	 * Updates balance data.
	 */
	void updateBalance();
	/**
	 * Updates balance immediately.
	 * @return balance response
	 */
	DMRApiBalanceResponse updateBalanceImmediately();
	
}
