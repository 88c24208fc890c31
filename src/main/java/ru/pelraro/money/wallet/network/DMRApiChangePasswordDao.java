/*
 * Changes the payment password by posting the key, needkey=1 and the old and new passwords to
 * api_change_payment_password, and decodes the reply as DMRApiChangePasswordResponse.
 * ContextSingleton gives one instance per Context.
 */
package ru.pelraro.money.wallet.network;

import org.springframework.http.HttpHeaders;
import org.springframework.util.MultiValueMap;

import roboguice.inject.ContextSingleton;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.network.password.DMRApiChangePasswordRequest;
import ru.pelraro.money.wallet.network.password.DMRApiChangePasswordResponse;

@ContextSingleton
public class DMRApiChangePasswordDao extends DMRApiAbstractAuthenticatedDao<DMRApiChangePasswordRequest, DMRApiChangePasswordResponse> {
    @Override
    protected Class<DMRApiChangePasswordResponse> getResponseClass() {
        return DMRApiChangePasswordResponse.class;
    }

    @Override
    protected void fillFormDataAndHeaders(DMRApiChangePasswordRequest request, MultiValueMap<String, Object> formData, HttpHeaders headers) {
        super.fillFormDataAndHeaders(request, formData, headers);
        formData.add("needkey", "1");
        // The password values do not reach the log, because doRequest logs only the form's field
        // names.
        formData.add("old_pass", request.getOldPassword());
        formData.add("new_pass", request.getNewPassword());
    }

    @Override
    protected int getApiEntryPoint(DMRApiChangePasswordRequest request) {
        return R.string.api_change_payment_password;
    }
}
