package ru.pelraro.money.wallet.service;

import java.math.BigDecimal;

/**
 * Service for stored fees and fee calculation for a provider alias.
 */
public interface IFeesService {
	
	/**
	 * Recalculates fees and saves them in DB.
	 */
	void updateFees();
	
	/**
	 * Returns calculated fee amount.
	 * @param alias
	 * @param amount
	 * @return
	 */
	BigDecimal calculate(String alias, BigDecimal amount);

}
