/*
 * Adds the login service's key as form field "key" to the request of every subclass; subclasses
 * that add their own fields call super first so the key stays in.
 */
package ru.pelraro.money.wallet.network;

import com.google.inject.Inject;

import org.springframework.http.HttpHeaders;
import org.springframework.util.MultiValueMap;

import ru.pelraro.money.wallet.service.ILoginService;

public abstract class DMRApiAbstractAuthenticatedDao<RequestType, ResultType> extends DMRApiAbstractDao<RequestType, ResultType> {

    /**
     * Filled in by Guice injection, so instances must come from the injector for getApiKey to
     * work.
     */
    @Inject
    private ILoginService loginService;

    @Override
    protected void fillFormDataAndHeaders(RequestType request, MultiValueMap<String, Object> formData, HttpHeaders headers) {
        formData.set("key", getApiKey());
    }

    private String getApiKey() {
        return loginService.getKey();
    }

}
