/*
 * Sends a payment to another user through the authenticated base DAO. It posts recipient, amount,
 * currency and description as form fields and expects the shared operation response.
 */
package ru.pelraro.money.wallet.network;

import org.springframework.http.HttpHeaders;
import org.springframework.util.MultiValueMap;

import roboguice.inject.ContextSingleton;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.network.common.DMRApiOperationResponse;
import ru.pelraro.money.wallet.network.payment.make.DMRApiPaymentMakeRequest;

@ContextSingleton
public class DMRApiPaymentMakeDao extends DMRApiAbstractAuthenticatedDao<DMRApiPaymentMakeRequest, DMRApiOperationResponse> {

    @Override
    protected boolean specifyFormat() {
        return false;
    }

    @Override
    protected Class<DMRApiOperationResponse> getResponseClass() {
        return DMRApiOperationResponse.class;
    }

    @Override
    protected void fillFormDataAndHeaders(DMRApiPaymentMakeRequest request, MultiValueMap<String, Object> formData, HttpHeaders headers) {
        // The base fields go in first, so the fields added below come after them in the form.
        super.fillFormDataAndHeaders(request, formData, headers);
        formData.add("rcpt", request.getPayee());
        formData.add("sum", request.getAmount());
        // Whatever the request holds, currency is always sent as the fixed code RUR.
        formData.add("currency", "RUR");
        formData.add("description", request.getDescription());
    }

    @Override
    protected int getApiEntryPoint(final DMRApiPaymentMakeRequest request) {
        return R.string.api_payment_make;
    }
}
