/*
 * Sends a payment to a store through the authenticated base DAO, posting the store, amount and
 * store data as form fields. It expects the shared operation response and differs from the user
 * payment DAO only in its fields and entry point.
 */
package ru.pelraro.money.wallet.network;

import org.springframework.http.HttpHeaders;
import org.springframework.util.MultiValueMap;

import roboguice.inject.ContextSingleton;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.network.common.DMRApiOperationResponse;
import ru.pelraro.money.wallet.network.payment.store.DMRApiPaymentStoreRequest;

@ContextSingleton
public class DMRApiPaymentStoreDao extends DMRApiAbstractAuthenticatedDao<DMRApiPaymentStoreRequest, DMRApiOperationResponse> {

    @Override
    protected boolean specifyFormat() {
        return false;
    }

    @Override
    protected Class<DMRApiOperationResponse> getResponseClass() {
        return DMRApiOperationResponse.class;
    }

    @Override
    protected void fillFormDataAndHeaders(DMRApiPaymentStoreRequest request, MultiValueMap<String, Object> formData, HttpHeaders headers) {
        // The base fields are filled before the store, sum and store_data fields are added.
        super.fillFormDataAndHeaders(request, formData, headers);
        formData.add("store", request.getStore());
        formData.add("sum", request.getAmount());
        formData.add("store_data", request.getData());
    }

    @Override
    protected int getApiEntryPoint(final DMRApiPaymentStoreRequest request) {
        return R.string.api_payment_store;
    }
}
