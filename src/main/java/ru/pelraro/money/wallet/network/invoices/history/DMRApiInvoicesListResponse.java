/*
 * Binds the response envelope to a list of Invoice entries.
 */
package ru.pelraro.money.wallet.network.invoices.history;

import java.util.List;

import ru.pelraro.money.wallet.network.common.DMRApiAbstractResponse;

public class DMRApiInvoicesListResponse extends DMRApiAbstractResponse<List<Invoice>> {
}
