/*
 * Fetches payment history by posting the key plus the request's mode string as "filter" to
 * api_payment_history_list, and decodes the reply as DMRApiHistoryListResponse. ContextSingleton
 * gives one instance per Context.
 */
package ru.pelraro.money.wallet.network;

import org.springframework.http.HttpHeaders;
import org.springframework.util.MultiValueMap;

import roboguice.inject.ContextSingleton;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.network.history.list.DMRApiHistoryListRequest;
import ru.pelraro.money.wallet.network.history.list.DMRApiHistoryListResponse;

@ContextSingleton
public class DMRApiHistoryListDao extends DMRApiAbstractAuthenticatedDao<DMRApiHistoryListRequest, DMRApiHistoryListResponse> {
    @Override
    protected Class<DMRApiHistoryListResponse> getResponseClass() {
        return DMRApiHistoryListResponse.class;
    }

    @Override
    protected void fillFormDataAndHeaders(DMRApiHistoryListRequest request, MultiValueMap<String, Object> formData, HttpHeaders headers) {
        super.fillFormDataAndHeaders(request, formData, headers);

        // A null request or null mode throws here inside doRequest's try, so the call logs the
        // exception and returns null.
        formData.add("filter", request.getMode().getMode());
    }

    @Override
    protected int getApiEntryPoint(DMRApiHistoryListRequest request) {
        return R.string.api_payment_history_list;
    }
}
