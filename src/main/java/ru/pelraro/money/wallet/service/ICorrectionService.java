package ru.pelraro.money.wallet.service;

import ru.pelraro.money.wallet.domain.catalog.Provider;
import ru.pelraro.money.wallet.domain.catalog.ProviderFormItem;

/**
 * Applies a corrected provider after a form item error.
 */
public interface ICorrectionService {
	
	/**
	 * Fixes the errors and updated items.
	 * @param fixedProvider
	 * @param errorItem
	 */
	void fix(Provider fixedProvider, ProviderFormItem errorItem);

}
