/*
 * Binds the response envelope to a list of HistoryEntry operations.
 */
package ru.pelraro.money.wallet.network.history.list;

import java.util.List;

import ru.pelraro.money.wallet.network.common.DMRApiAbstractResponse;

public class DMRApiHistoryListResponse extends DMRApiAbstractResponse<List<HistoryEntry>> {
}
