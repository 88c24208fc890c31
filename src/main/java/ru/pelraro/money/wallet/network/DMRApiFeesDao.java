/*
 * Fetches the fee list with an authenticated POST of the key and dmr_format only to api_fee_list,
 * decoded as DMRApiFeesResponse; having no scope annotation, it is not a per-Context singleton.
 */
package ru.pelraro.money.wallet.network;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.network.fees.DMRApiFeesResponse;

public class DMRApiFeesDao extends DMRApiAbstractAuthenticatedDao<Void, DMRApiFeesResponse>{
    @Override
    protected Class<DMRApiFeesResponse> getResponseClass() {
        return DMRApiFeesResponse.class;
    }

    @Override
    protected int getApiEntryPoint(Void request) {
        return R.string.api_fee_list;
    }
}
