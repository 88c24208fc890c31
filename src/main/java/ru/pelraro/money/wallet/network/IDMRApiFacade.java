/*
 * Declares one method for each server API call. A method takes a request object when its call
 * needs input and returns that call's response type. Calls without input, such as balance, cards,
 * categories, templates, fees and invoices, take no arguments. Four calls share
 * DMRApiOperationResponse, and two share DMRApiCatalogItemResponse.
 */
package ru.pelraro.money.wallet.network;

import ru.pelraro.money.wallet.network.balance.DMRApiBalanceResponse;
import ru.pelraro.money.wallet.network.cards.DMRApiCardsListResponse;
import ru.pelraro.money.wallet.network.categories.item.DMRApiCatalogItemRequest;
import ru.pelraro.money.wallet.network.categories.item.DMRApiCatalogItemResponse;
import ru.pelraro.money.wallet.network.categories.list.DMRApiCatalogListResponse;
import ru.pelraro.money.wallet.network.common.DMRApiOperationResponse;
import ru.pelraro.money.wallet.network.diary.DMRApiTemplatesResponse;
import ru.pelraro.money.wallet.network.fees.DMRApiFeesResponse;
import ru.pelraro.money.wallet.network.history.list.DMRApiHistoryListRequest;
import ru.pelraro.money.wallet.network.history.list.DMRApiHistoryListResponse;
import ru.pelraro.money.wallet.network.invoices.history.DMRApiInvoicesListResponse;
import ru.pelraro.money.wallet.network.invoices.operation.DMRApiInvoiceOperationRequest;
import ru.pelraro.money.wallet.network.login.DMRApiLoginRequest;
import ru.pelraro.money.wallet.network.login.DMRApiLoginResponse;
import ru.pelraro.money.wallet.network.password.DMRApiChangePasswordRequest;
import ru.pelraro.money.wallet.network.password.DMRApiChangePasswordResponse;
import ru.pelraro.money.wallet.network.payment.make.DMRApiPaymentMakeRequest;
import ru.pelraro.money.wallet.network.payment.store.DMRApiPaymentStoreRequest;
import ru.pelraro.money.wallet.network.stores.filter.DMRApiStoresFilterRequest;
import ru.pelraro.money.wallet.network.terminvoice.make.DMRApiTerminvoiceMakeRequest;

/**
 * API multiplexer interface
 */
public interface IDMRApiFacade{
    /**
     * Takes DMRApiLoginRequest, the type the login DAO posts as email, mainpwd and paypwd fields.
     */
    DMRApiLoginResponse login(DMRApiLoginRequest request);
    DMRApiChangePasswordResponse changePassword(DMRApiChangePasswordRequest request);
    DMRApiCardsListResponse getCardsList();
    DMRApiBalanceResponse getBalance();
    DMRApiCatalogListResponse getCategoriesList();
    DMRApiCatalogItemResponse getCategoryProvidersList(DMRApiCatalogItemRequest request);
    /**
     * Returns DMRApiTemplatesResponse, the type the templates DAO reads.
     */
    DMRApiTemplatesResponse getDiariesList();
    DMRApiHistoryListResponse getHistoryList(DMRApiHistoryListRequest request);
    DMRApiFeesResponse getFeesList();
    DMRApiOperationResponse terminvoiceMake(DMRApiTerminvoiceMakeRequest request);
    DMRApiOperationResponse payToStore(DMRApiPaymentStoreRequest request);
    /**
     * Takes the request type whose items the stores filter DAO encodes, and returns the same
     * catalog item type as getCategoryProvidersList.
     */
    DMRApiCatalogItemResponse getStoresFilterList(DMRApiStoresFilterRequest request);
    /**
     * Takes the request whose type the invoice operation DAO uses to pick between paying and
     * declining.
     */
    DMRApiOperationResponse operateInvoice(DMRApiInvoiceOperationRequest request);
    DMRApiInvoicesListResponse getInvoicesList();
    /**
     * Takes DMRApiPaymentMakeRequest, the type DMRApiPaymentMakeDao posts with the currency fixed
     * as RUR.
     */
    DMRApiOperationResponse payToUser(DMRApiPaymentMakeRequest request);

}
