/*
 * Fetches one catalog category: it posts the key plus the request's identifier as "category" to
 * api_category_item and decodes the reply as DMRApiCatalogItemResponse. ContextSingleton gives one
 * instance per Context.
 */
package ru.pelraro.money.wallet.network;

import org.springframework.http.HttpHeaders;
import org.springframework.util.MultiValueMap;

import roboguice.inject.ContextSingleton;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.network.categories.item.DMRApiCatalogItemRequest;
import ru.pelraro.money.wallet.network.categories.item.DMRApiCatalogItemResponse;

@ContextSingleton
public class DMRApiCatalogItemDao extends DMRApiAbstractAuthenticatedDao<DMRApiCatalogItemRequest, DMRApiCatalogItemResponse> {
    @Override
    protected Class<DMRApiCatalogItemResponse> getResponseClass() {
        return DMRApiCatalogItemResponse.class;
    }

    @Override
    protected void fillFormDataAndHeaders(DMRApiCatalogItemRequest request, MultiValueMap<String, Object> formData, HttpHeaders headers) {
        super.fillFormDataAndHeaders(request, formData, headers);

        // The request must be non-null; otherwise this line throws inside doRequest's try, which
        // logs the exception and returns null.
        formData.add("category", request.getIdentifier());
    }

    @Override
    protected int getApiEntryPoint(DMRApiCatalogItemRequest request) {
        return R.string.api_category_item;
    }
}
