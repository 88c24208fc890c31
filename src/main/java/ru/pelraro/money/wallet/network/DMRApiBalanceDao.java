/*
 * Fetches the account balance by posting the key plus currency=RUR to the api_account_balance
 * entry point and decoding the reply as DMRApiBalanceResponse. It takes no request data (Void),
 * and ContextSingleton gives one instance per Context.
 */
package ru.pelraro.money.wallet.network;

import org.springframework.http.HttpHeaders;
import org.springframework.util.MultiValueMap;

import roboguice.inject.ContextSingleton;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.network.balance.DMRApiBalanceResponse;

@ContextSingleton
public class DMRApiBalanceDao extends DMRApiAbstractAuthenticatedDao<Void,DMRApiBalanceResponse> {
    @Override
    protected Class<DMRApiBalanceResponse> getResponseClass() {
        return DMRApiBalanceResponse.class;
    }

    @Override
    protected void fillFormDataAndHeaders(Void request, MultiValueMap<String, Object> formData, HttpHeaders headers) {
        super.fillFormDataAndHeaders(request, formData, headers);

        // The currency is fixed and added after the key set by super.
        formData.add("currency", "RUR");
    }

    @Override
    protected int getApiEntryPoint(Void request) {
        return R.string.api_account_balance;
    }
}
