/*
 * Binds the response envelope to an AccountInfo result, so getResult() returns it.
 */
package ru.pelraro.money.wallet.network.balance;

import ru.pelraro.money.wallet.network.common.DMRApiAbstractResponse;

public class DMRApiBalanceResponse extends DMRApiAbstractResponse<AccountInfo> {
}
