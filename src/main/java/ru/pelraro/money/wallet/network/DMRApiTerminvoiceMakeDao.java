/*
 * Creates a terminal invoice through the authenticated base DAO and expects the shared operation
 * response. It posts gate, login, buyer email and IP, sum and description, plus optional extra
 * data.
 */
package ru.pelraro.money.wallet.network;

import org.springframework.http.HttpHeaders;
import org.springframework.util.MultiValueMap;

import roboguice.inject.ContextSingleton;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.network.common.DMRApiOperationResponse;
import ru.pelraro.money.wallet.network.terminvoice.make.DMRApiTerminvoiceMakeRequest;
import ru.pelraro.money.wallet.utils.Utils;

@ContextSingleton
public class DMRApiTerminvoiceMakeDao extends DMRApiAbstractAuthenticatedDao<DMRApiTerminvoiceMakeRequest, DMRApiOperationResponse> {

    @Override
    protected Class<DMRApiOperationResponse> getResponseClass() {
        return DMRApiOperationResponse.class;
    }

    @Override
    protected void fillFormDataAndHeaders(DMRApiTerminvoiceMakeRequest request, MultiValueMap<String, Object> formData, HttpHeaders headers) {
        super.fillFormDataAndHeaders(request, formData, headers);
        // These six fields are added even when a value is null; only extra is conditional.
        formData.add("termgate", request.getTermgate());
        formData.add("termlogin", request.getTermlogin());
        formData.add("buyer_email", request.getBuyerEmail());
        formData.add("buyer_ip", request.getBuyerIp());
        formData.add("sum", request.getSum());
        formData.add("description", request.getDescription());

        String extra = request.getExtra();
        // Extra is sent only when Utils.isNullOrEmpty is false for it, so an empty string leaves
        // the field out of the form entirely.
        if (! Utils.isNullOrEmpty(extra)) {
            formData.add("extra", extra);
        }
    }

    @Override
    protected int getApiEntryPoint(final DMRApiTerminvoiceMakeRequest request) {
        return R.string.api_terminvoice_make;
    }
}
