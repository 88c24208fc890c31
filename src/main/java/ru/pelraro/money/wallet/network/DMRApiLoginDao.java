/*
 * Performs login through the plain base DAO, not the authenticated one that the other DAOs here
 * extend. It posts the credentials as form fields to a fixed entry point and reads the reply as a
 * login response.
 */
package ru.pelraro.money.wallet.network;

import org.springframework.http.HttpHeaders;
import org.springframework.util.MultiValueMap;

import roboguice.inject.ContextSingleton;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.network.login.DMRApiLoginRequest;
import ru.pelraro.money.wallet.network.login.DMRApiLoginResponse;

@ContextSingleton
public class DMRApiLoginDao extends DMRApiAbstractDao<DMRApiLoginRequest, DMRApiLoginResponse> {

    @Override
    protected Class<DMRApiLoginResponse> getResponseClass() {
        return DMRApiLoginResponse.class;
    }

    @Override
    protected void fillFormDataAndHeaders(DMRApiLoginRequest request, MultiValueMap<String, Object> formData, HttpHeaders headers){
        // The base implementation is not called, so this method adds only these three fields and
        // leaves the headers untouched.
        formData.add("email", request.getEmail());
        formData.add("mainpwd", request.getPassword());
        formData.add("paypwd", request.getPaymentPassword());
    }

    @Override
    protected int getApiEntryPoint(DMRApiLoginRequest request) {
        return R.string.api_login;
    }
}
