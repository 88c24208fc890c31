/*
 * Fetches the category list with an authenticated POST of the key and dmr_format only to
 * api_categories_list, decoded as DMRApiCatalogListResponse; there is one instance per Context.
 */
package ru.pelraro.money.wallet.network;

import roboguice.inject.ContextSingleton;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.network.categories.list.DMRApiCatalogListResponse;

@ContextSingleton
public class DMRApiCatalogListDao extends DMRApiAbstractAuthenticatedDao<Void, DMRApiCatalogListResponse> {
    @Override
    protected Class<DMRApiCatalogListResponse> getResponseClass() {
        return DMRApiCatalogListResponse.class;
    }

    @Override
    protected int getApiEntryPoint(Void request) {
        return R.string.api_categories_list;
    }
}
