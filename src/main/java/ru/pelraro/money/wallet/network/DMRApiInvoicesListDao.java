/*
 * Fetches the invoice list through the authenticated base DAO. The call needs no request data, so
 * the request type is Void and the entry point resource is fixed.
 */
package ru.pelraro.money.wallet.network;

import roboguice.inject.ContextSingleton;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.network.invoices.history.DMRApiInvoicesListResponse;

@ContextSingleton
public class DMRApiInvoicesListDao extends DMRApiAbstractAuthenticatedDao<Void, DMRApiInvoicesListResponse> {

    @Override
    protected Class<DMRApiInvoicesListResponse> getResponseClass() {
        return DMRApiInvoicesListResponse.class;
    }

    @Override
    protected int getApiEntryPoint(final Void request) {
        return R.string.api_invoices_list;
    }
}
