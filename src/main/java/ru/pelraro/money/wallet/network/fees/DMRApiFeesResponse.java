/*
 * Binds the response envelope to a list of Fee entries.
 */
package ru.pelraro.money.wallet.network.fees;

import java.util.List;

import ru.pelraro.money.wallet.network.common.DMRApiAbstractResponse;

public class DMRApiFeesResponse extends DMRApiAbstractResponse<List<Fee>> {
}
