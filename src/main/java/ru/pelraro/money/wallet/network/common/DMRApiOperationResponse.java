package ru.pelraro.money.wallet.network.common;

/**
 * The result is the new transaction's id, non-empty on success.
 */
public class DMRApiOperationResponse extends DMRApiAbstractResponse<String> {
}
