/*
 * Binds the response envelope to a Result that wraps the list of categories. The list is null when
 * the result lacks it.
 */
package ru.pelraro.money.wallet.network.categories.list;

import java.util.List;

import ru.pelraro.money.wallet.network.common.DMRApiAbstractResponse;

public class DMRApiCatalogListResponse extends DMRApiAbstractResponse<DMRApiCatalogListResponse.Result> {

    public static class Result {

        private List<Category> categories;

        public List<Category> getCategories() {
            return categories;
        }
    }
}
