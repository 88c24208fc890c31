/*
 * Declares the catalog operations: an update that takes an AsyncTask and reports through
 * IProgress, plus lookups of catalog items and providers by id, alias or category, of providers by
 * a query string, and of all properties.
 */
package ru.pelraro.money.wallet.service;

import android.os.AsyncTask;

import java.util.List;

import ru.pelraro.money.wallet.domain.catalog.CatalogItem;
import ru.pelraro.money.wallet.domain.catalog.Property;
import ru.pelraro.money.wallet.domain.catalog.Provider;

public interface ICatalogService {
	
	void update(AsyncTask task, IProgress progress) 
			throws IllegalArgumentException;
	
	List<CatalogItem> findAllCatalogItems();

	List<Provider> findSimilarProviders(String query);
	
	List<Property> findProperties();

	CatalogItem findCatalogItemById(Integer categoryId);

	Provider findProviderById(Integer providerId);
	
	List<Provider> findAllProvidersForCategory(Integer categoryId);

	CatalogItem findCatalogItemByAlias(String alias);

	Provider findProviderByAlias(String alias);
	
}
