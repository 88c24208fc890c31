/*
 * Binds the response envelope to a list of CardInfo, one per card.
 */
package ru.pelraro.money.wallet.network.cards;

import java.util.List;

import ru.pelraro.money.wallet.network.common.DMRApiAbstractResponse;

public class DMRApiCardsListResponse extends DMRApiAbstractResponse<List<CardInfo>> {
}
