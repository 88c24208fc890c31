/*
 * Implements IDMRApiFacade by forwarding each method straight to the doRequest of one injected
 * DAO, with one DAO per endpoint and no added logic. Methods without input, such as cards,
 * balance, categories, templates, fees and the invoices list, pass null as the request. Because
 * the class is a @ContextSingleton, one instance and its DAOs are shared within a RoboGuice
 * context.
 */
package ru.pelraro.money.wallet.network;

import com.google.inject.Inject;

import roboguice.inject.ContextSingleton;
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
 * Hands each API call to its DAO; every call returns null when the request fails.
 */
@ContextSingleton
public class DMRApiFacade implements IDMRApiFacade {

    /**
     * The DAOs are field-injected by RoboGuice after construction, so a facade made with new would
     * hold only nulls; it has to come from the injector.
     */
    @Inject
    private DMRApiLoginDao loginDao;
    @Inject
    private DMRApiChangePasswordDao changePasswordDao;
    @Inject
    private DMRApiCardsListDao cardsListDao;
    @Inject
    private DMRApiBalanceDao balanceDao;
    @Inject
    private DMRApiCatalogListDao catalogListDao;
    @Inject
    private DMRApiCatalogItemDao catalogItemDao;
    @Inject
    private DMRApiTemplatesDao templatesDao;
    @Inject
    private DMRApiHistoryListDao historyListDao;
    @Inject
    private DMRApiFeesDao feesDao;
    @Inject
    private DMRApiTerminvoiceMakeDao terminvoiceMakeDao;
    @Inject
    private DMRApiPaymentStoreDao paymentStoreDao;
    @Inject
    private DMRApiStoresFilterDao storesFilterDao;
    @Inject
    private DMRApiInvoiceOperationDao invoiceOperationDao;
    @Inject
    private DMRApiInvoicesListDao invoicesListDao;
    @Inject
    private DMRApiPaymentMakeDao paymentMakeDao;

    @Override
    public DMRApiLoginResponse login(DMRApiLoginRequest request) {
        // The response is passed through unchanged; there is no retry or caching at this level.
        return loginDao.doRequest(request);
    }

    @Override
    public DMRApiChangePasswordResponse changePassword(DMRApiChangePasswordRequest request) {
        // The request object reaches the DAO as given.
        return changePasswordDao.doRequest(request);
    }

    @Override
    public DMRApiCardsListResponse getCardsList() {
        // The DAO receives null as its request, since the call carries no parameters.
        return cardsListDao.doRequest(null);
    }

    @Override
    public DMRApiBalanceResponse getBalance() {
        return balanceDao.doRequest(null);
    }

    @Override
    public DMRApiCatalogListResponse getCategoriesList() {
        // Also sends null; the request takes no paging or filter.
        return catalogListDao.doRequest(null);
    }

    @Override
    public DMRApiCatalogItemResponse getCategoryProvidersList(DMRApiCatalogItemRequest request) {
        // Category providers and the stores filter both yield DMRApiCatalogItemResponse, so
        // results from either can be handled by the same code.
        return catalogItemDao.doRequest(request);
    }

    @Override
    public DMRApiTemplatesResponse getDiariesList() {
        // Named getDiariesList but backed by templatesDao; it returns DMRApiTemplatesResponse.
        return templatesDao.doRequest(null);
    }

    @Override
    public DMRApiHistoryListResponse getHistoryList(DMRApiHistoryListRequest request) {
        // The only list call here that takes a request, which carries the history query's
        // parameters.
        return historyListDao.doRequest(request);
    }

    @Override
    public DMRApiFeesResponse getFeesList() {
        return feesDao.doRequest(null);
    }

    @Override
    public DMRApiOperationResponse terminvoiceMake(DMRApiTerminvoiceMakeRequest request) {
        // terminvoiceMake, payToStore, operateInvoice and payToUser all return the shared
        // DMRApiOperationResponse type.
        return terminvoiceMakeDao.doRequest(request);
    }

    @Override
    public DMRApiOperationResponse payToStore(DMRApiPaymentStoreRequest request) {
        // Payment to a store goes through paymentStoreDao, while payToUser below uses
        // paymentMakeDao.
        return paymentStoreDao.doRequest(request);
    }

    @Override
    public DMRApiCatalogItemResponse getStoresFilterList(DMRApiStoresFilterRequest request) {
        // Served by the stores-filter DAO even though the response type is the catalog item one.
        return storesFilterDao.doRequest(request);
    }

    @Override
    public DMRApiOperationResponse operateInvoice(DMRApiInvoiceOperationRequest request) {
        // One call serves whichever operation the request describes.
        return invoiceOperationDao.doRequest(request);
    }

    @Override
    public DMRApiInvoicesListResponse getInvoicesList() {
        // Takes no request, so the invoice list cannot be paged or filtered, unlike
        // getHistoryList.
        return invoicesListDao.doRequest(null);
    }

    @Override
    public DMRApiOperationResponse payToUser(DMRApiPaymentMakeRequest request) {
        // Payment to another user goes through the payment-make DAO.
        return paymentMakeDao.doRequest(request);
    }
}
