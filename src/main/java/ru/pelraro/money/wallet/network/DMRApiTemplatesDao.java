/*
 * Fetches the template list through the authenticated base DAO with no request data, so the
 * request type is Void and the entry point is fixed. Unlike its siblings in this document, it
 * carries no @ContextSingleton annotation.
 */
package ru.pelraro.money.wallet.network;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.network.diary.DMRApiTemplatesResponse;

public class DMRApiTemplatesDao extends DMRApiAbstractAuthenticatedDao<Void, DMRApiTemplatesResponse> {

    @Override
    protected Class<DMRApiTemplatesResponse> getResponseClass() {
        return DMRApiTemplatesResponse.class;
    }

    @Override
    protected int getApiEntryPoint(Void request) {
        return R.string.api_templates_list;
    }
}
