/*
 * Asks the server for stores that match a list of items. The items are sent as a Base64-encoded
 * JSON array in a single form field, and the reply is read as a catalog item response, the same
 * type getCategoryProvidersList returns.
 */
package ru.pelraro.money.wallet.network;

import java.util.List;

import org.springframework.http.HttpHeaders;
import org.springframework.util.MultiValueMap;

import roboguice.inject.ContextSingleton;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.network.categories.item.DMRApiCatalogItemResponse;
import ru.pelraro.money.wallet.network.stores.filter.DMRApiStoresFilterRequest;
import ru.pelraro.money.wallet.utils.Utils;

@ContextSingleton
public class DMRApiStoresFilterDao extends DMRApiAbstractAuthenticatedDao<DMRApiStoresFilterRequest, DMRApiCatalogItemResponse> {

    @Override
    protected Class<DMRApiCatalogItemResponse> getResponseClass() {
        return DMRApiCatalogItemResponse.class;
    }

    @Override
    protected void fillFormDataAndHeaders(DMRApiStoresFilterRequest request, MultiValueMap<String, Object> formData, HttpHeaders headers) {
        super.fillFormDataAndHeaders(request, formData, headers);
        // The base fields are filled first, and the encoded array then goes in as the one items
        // field.
        formData.add("items", encodeItems(request.getItems()));
    }

    @Override
    protected int getApiEntryPoint(DMRApiStoresFilterRequest request) {
        return R.string.api_stores_filter;
    }

    // Builds a JSON string array from the items and encodes it with Base64
    protected String encodeItems(List<String> items) {
        StringBuilder sb = new StringBuilder("[");
        // A null list or a null item throws NullPointerException here, before any request is made.
        for (String item : items) {
            // Backslashes and quotes inside an item are escaped, so it stays one JSON string.
            sb.append("\"").append(item.replace("\\", "\\\\").replace("\"", "\\\"")).append("\",");
        }
        sb.append("]");
        // Each item leaves a trailing comma, so replacing ,] with ] drops the last one. For items
        // a and b this turns ["a","b",] into ["a","b"], while an empty list gives [] unchanged.
        String json = sb.toString().replaceAll(",]", "]");


        // The Base64 form of the JSON text is what goes into the form field.
        return Utils.encodeWithBase64(json);
    }
}
