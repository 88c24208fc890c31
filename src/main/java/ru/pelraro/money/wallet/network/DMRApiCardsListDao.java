/*
 * Fetches the card list with an authenticated POST carrying only the key and dmr_format to
 * api_card_list, decoded as DMRApiCardsListResponse; there is one instance per Context.
 */
package ru.pelraro.money.wallet.network;

import roboguice.inject.ContextSingleton;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.network.cards.DMRApiCardsListResponse;

@ContextSingleton
public class DMRApiCardsListDao extends DMRApiAbstractAuthenticatedDao<Void, DMRApiCardsListResponse> {
    @Override
    protected Class<DMRApiCardsListResponse> getResponseClass() {
        return DMRApiCardsListResponse.class;
    }

    @Override
    protected int getApiEntryPoint(Void request) {
        return R.string.api_card_list;
    }
}
