package ru.pelraro.money.wallet.network.categories.item;

import java.util.List;

import ru.pelraro.money.wallet.network.common.DMRApiAbstractResponse;

/**
 * The stores of a category, or of a store filter.
 */
public class DMRApiCatalogItemResponse extends DMRApiAbstractResponse<DMRApiCatalogItemResponse.Result> {

    public static class Result {

        /**
         * Null when the answer has no stores key, so check it before iterating.
         */
        private List<Store> stores;

        public List<Store> getStores() {
            return stores;
        }
    }
}
