/*
 * Serves the payment catalog (categories stored as CatalogItem, their providers with provider form
 * items, and summary Property rows) from the local ORMLite database, and rebuilds that catalog
 * from the remote API. Every finder catches its own errors. It logs a SQLException, hands a
 * corrupt-database exception to the crash reporter without rethrowing, and then returns an empty
 * list or null. update() first downloads the category list, one provider response per category and
 * the batched custom provider responses, all outside any transaction, checking the task for
 * cancellation between steps. Only after that does it call the helper's clearCatalogDatabase and
 * refill the tables inside a single transaction. Each form item passes through ICorrectionService
 * before it is saved.
 */
package ru.pelraro.money.wallet.service;

import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.os.AsyncTask;
import android.util.Log;

import com.google.inject.Inject;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import net.hockeyapp.android.ExceptionHandler;

import roboguice.inject.ContextSingleton;

import ru.pelraro.money.wallet.dao.DBHelper;
import ru.pelraro.money.wallet.domain.catalog.CatalogItem;
import ru.pelraro.money.wallet.domain.catalog.Property;
import ru.pelraro.money.wallet.domain.catalog.Provider;
import ru.pelraro.money.wallet.domain.catalog.ProviderFormItem;
import ru.pelraro.money.wallet.network.IDMRApiFacade;
import ru.pelraro.money.wallet.network.categories.item.DMRApiCatalogItemRequest;
import ru.pelraro.money.wallet.network.categories.item.DMRApiCatalogItemResponse;
import ru.pelraro.money.wallet.network.categories.item.Field;
import ru.pelraro.money.wallet.network.categories.item.PaymentType;
import ru.pelraro.money.wallet.network.categories.item.Store;
import ru.pelraro.money.wallet.network.categories.list.Category;
import ru.pelraro.money.wallet.network.categories.list.DMRApiCatalogListResponse;
import ru.pelraro.money.wallet.network.stores.filter.DMRApiStoresFilterRequest;
import ru.pelraro.money.wallet.utils.Utils;

/**
 * RoboGuice keeps one instance per Android Context. The three collaborators below are filled by
 * field injection, so they stay null if the class is built with new.
 */
@ContextSingleton
public class CatalogService implements ICatalogService {

    private static final String TAG = Utils.logTag(CatalogService.class);
    @Inject
    private IDMRApiFacade facade;
    @Inject
    private DBHelper helper;
    /**
     * Applied to every form item in createProviderFormItems just before it is inserted.
     */
    @Inject
    private ICorrectionService correctionService;

    @Override
    public List<Property> findProperties() {
        try {
            // Sorted ascending by the name column. On either caught exception control falls
            // through to the empty list at the end, so callers cannot tell a failure from an empty
            // table.
            return helper.getPropertyDao().queryBuilder().orderBy("name", true).query();
        } catch (SQLException e) {
            Log.e(TAG, "An error handled while finding catalog properties", e);
        } catch (SQLiteDatabaseCorruptException e) {
            // A corrupt database is wrapped and saved through the crash reporter's
            // ExceptionHandler instead of being rethrown. Every finder below repeats this pattern.
            ExceptionHandler.saveException(new RuntimeException(Utils.generateNonCrashMessage(""), e), null);
        }
        return new ArrayList<>();
    }

    @Override
    public Provider findProviderByAlias(String alias) {
        try {
            // The query does not require a unique alias. If several rows match, the first one
            // returned wins. No match or an error yields null.
            List<Provider> list = helper.getProviderDao().queryBuilder().where().eq("alias", alias)
                    .query();
            if (list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            Log.e(TAG, "An error handled while finding a provider", e);
        } catch (SQLiteDatabaseCorruptException e) {
            ExceptionHandler.saveException(new RuntimeException(Utils.generateNonCrashMessage(""), e), null);
        }
        return null;
    }

    @Override
    public Provider findProviderById(Integer providerId) {
        try {
            // queryForId gives null when no row has this id, so a null result means either a
            // missing row or a caught error.
            return helper.getProviderDao().queryForId(providerId);
        } catch (SQLException e) {
            Log.e(TAG, "An error handled while finding a provider", e);
        } catch (SQLiteDatabaseCorruptException e) {
            ExceptionHandler.saveException(new RuntimeException(Utils.generateNonCrashMessage(""), e), null);
        }
        return null;
    }

    @Override
    public List<Provider> findAllProvidersForCategory(Integer catalogItemId) {
        try {
            // Filters on the catalog_id column, ordered by id. Rows saved by updateCustomProviders
            // have no catalog item, so a lookup by a real catalog id does not return them.
            return helper.getProviderDao().queryBuilder().orderBy("id", true).where()
                    .eq("catalog_id", catalogItemId).query();
        } catch (SQLException e) {
            Log.e(TAG, "An error handled while finding providers:", e);
        } catch (SQLiteDatabaseCorruptException e) {
            ExceptionHandler.saveException(new RuntimeException(Utils.generateNonCrashMessage(""), e), null);
        }
        return new ArrayList<>();
    }

    @Override
    public List<Provider> findSimilarProviders(String name) {
        try {
            // Case-insensitive substring search: the input is lowercased and wrapped in %
            // wildcards, then matched against name_low, which createProvider fills with the
            // lowercased name. For example "Tel" becomes "%tel%". A null name throws
            // NullPointerException, which neither catch handles.
            return helper.getProviderDao().queryBuilder().orderBy("id", true).where()
                    .like("name_low", "%" + name.toLowerCase() + "%").query();
        } catch (SQLException e) {
            Log.e(TAG, "An error handled while finding providers:", e);
        } catch (SQLiteDatabaseCorruptException e) {
            ExceptionHandler.saveException(new RuntimeException(Utils.generateNonCrashMessage(""), e), null);
        }
        return new ArrayList<>();
    }

    @Override
    public CatalogItem findCatalogItemById(Integer catalogItemId) {
        try {
            return helper.getCatalogItemDao().queryForId(catalogItemId);
        } catch (SQLException e) {
            Log.e(TAG, "An error handled while finding a catalog item", e);
        } catch (SQLiteDatabaseCorruptException e) {
            ExceptionHandler.saveException(new RuntimeException(Utils.generateNonCrashMessage(""), e), null);
        }
        return null;
    }

    @Override
    public CatalogItem findCatalogItemByAlias(String categoryId) {
        try {
            // The parameter holds an alias despite its name. The first matching row is returned,
            // or null when the list is empty.
            List<CatalogItem> items = helper.getCatalogItemDao().queryBuilder().where().eq("alias", categoryId).query();
            return items.isEmpty() ? null : items.get(0);
        } catch (SQLException e) {
            Log.e(TAG, "An error handled while finding a catalog item", e);
        } catch (SQLiteDatabaseCorruptException e) {
            ExceptionHandler.saveException(new RuntimeException(Utils.generateNonCrashMessage(""), e), null);
        }
        return null;
    }

    public List<CatalogItem> findSimilarCatalogItemByAlias(String categoryId) {
        // Starts as null, so a caught exception makes this method return null rather than an empty
        // list.
        List<CatalogItem> catalog = null;
        try {
            // The argument goes to LIKE unchanged, so the caller must supply any % or _ wildcards.
            // Without them this is an exact match, which SQLite's LIKE treats case-insensitively
            // for ASCII.
            catalog = helper.getCatalogItemDao().queryBuilder().where().like("alias", categoryId).query();
        } catch (SQLException e) {
            Log.e(TAG, "An error handled while finding a catalog item", e);
        } catch (SQLiteDatabaseCorruptException e) {
            ExceptionHandler.saveException(new RuntimeException(Utils.generateNonCrashMessage(""), e), null);
        }
        return catalog;
    }

    @Override
    public List<CatalogItem> findAllCatalogItems() {
        try {
            return helper.getCatalogItemDao().queryBuilder().orderBy("id", true).query();
        } catch (SQLException e) {
            Log.e(TAG, "An error handled while finding all catalog items:", e);
        } catch (SQLiteDatabaseCorruptException e) {
            ExceptionHandler.saveException(new RuntimeException(Utils.generateNonCrashMessage(""), e), null);
        }
        return new ArrayList<>();
    }


    /**
     * Method for updating service categories, providers and it`s data
     *
     * @param task     updating task
     * @param progress object that will store a current updating progress
     * @throws IllegalArgumentException if responses from the server are not correct
     */
    @Override
    public void update(final AsyncTask task, IProgress progress) throws IllegalArgumentException {
        // All network calls happen before the transaction. A thrown exception or a cancellation
        // during download therefore leaves the stored catalog untouched.
        DMRApiCatalogListResponse categoriesResponse = this.facade.getCategoriesList();
        // If the task was cancelled while the list was downloading, the method returns silently
        // without touching progress or the database.
        if (!task.isCancelled()) {
            // A missing response or result is signalled by throwing, so the caller must handle
            // IllegalArgumentException.
            if (categoriesResponse == null || categoriesResponse.getResult() == null) {
                throw new IllegalArgumentException("respnose is null");
            }

            Log.d(TAG, "Updating categories...");
            final List<Category> categories = categoriesResponse.getResult().getCategories();
            // An empty category list ends the update without clearing the stored catalog. Progress
            // is set to 1 of 1 so the bar shows complete.
            if (categories == null || categories.size() == 0) {
                Log.d(TAG, "Categories list is empty. Skipping...");
                /*progress bar visual accommodation*/
                progress.setMax(1);
                progress.setProgress(1);
                return;
            }
            /*progress bar visual accommodation. +1 for the categories list + 1 for custom providers*/
            progress.setMax(categories.size() + 1 + 1);
            progress.incrementProgressBy(1);
            // Responses are kept in category order so that the transaction can pair
            // responses.get(i) with categories.get(i).
            final ArrayList<DMRApiCatalogItemResponse> responses = new ArrayList<DMRApiCatalogItemResponse>();
            for (Category category : categories) {

                DMRApiCatalogItemResponse response = this.facade
                        .getCategoryProvidersList(new DMRApiCatalogItemRequest(category.getId()));
                // A null response for any category aborts the whole update, and nothing has been
                // written yet.
                if (response == null) {
                    throw new IllegalArgumentException("respnose is null");
                }

                responses.add(response);
                // Cancellation is checked after each category download. Returning here discards
                // the responses gathered so far.
                if (!task.isCancelled()) {
                    progress.incrementProgressBy(1);
                } else {
                    return;
                }
            }

            // All custom provider batches are fetched before cancellation is checked again on the
            // next lines.
            final ArrayList<DMRApiCatalogItemResponse> dmrApiCatalogItemResponses = getCustomsProvidersResponses();

            progress.incrementProgressBy(1);
            if (task.isCancelled()) {
                return;
            }

            try {
                // callInTransaction commits when call() returns normally and rolls back when it
                // throws, so clearing and refilling the catalog succeed or fail together.
                TransactionManager.callInTransaction(this.helper.getConnectionSource(),
                        new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {

                                helper.clearCatalogDatabase();
                                int providersCount = 0;
                                // Each category's CatalogItem is inserted before its providers so
                                // they can reference it. providersCount sums only the providers
                                // that belong to categories.
                                for (int i = 0; i < categories.size(); i++) {
                                    Category category = categories.get(i);
                                    DMRApiCatalogItemResponse response = responses.get(i);
                                    CatalogItem catalogItem = createCatalogItem(category);
                                    providersCount += updateProvidersForCategory(catalogItem,
                                            response);
                                }

                                // The count returned for custom providers is discarded, so the
                                // stored providers total leaves them out.
                                updateCustomProviders(dmrApiCatalogItemResponses);

                                // All three properties share this timestamp, while the value of
                                // the date property is formatted from a second new Date() taken a
                                // moment later.
                                Date updateDate = new Date();
                                createParameter("ru.pelraro.money.catalog.providers",
                                        Integer.valueOf(providersCount).toString(), updateDate);
                                createParameter("ru.pelraro.money.catalog.categories",
                                        Integer.valueOf(categories.size()).toString(), updateDate);
                                createParameter("ru.pelraro.money.catalog.date", Utils
                                                .getDateFormat().format(new Date()),
                                        updateDate);

                                return null;
                            }
                        });
            } catch (SQLException e) {
                // The SQL failure is only logged. The transaction has rolled back, but update()
                // returns normally, so the caller cannot see that the refresh failed.
                Log.e(TAG, "An error was caught while updating a catalog:", e);
            } catch (SQLiteDatabaseCorruptException e) {
                ExceptionHandler.saveException(new RuntimeException(Utils.generateNonCrashMessage(""), e), null);
            }
        }
    }

    /**
     * Method for creating parameter object for application and saving it
     *
     * @param parameterName  parameter name
     * @param parameterValue parameter value
     * @param updateDate     date when parameter was updated
     * @throws SQLException
     */
    private void createParameter(String parameterName, String parameterValue, Date updateDate)
            throws SQLException {
        // create always inserts a new row; nothing here replaces an existing property with the
        // same name.
        Dao<Property, String> propertyDao = this.helper.getPropertyDao();
        Property property = new Property();
        property.setName(parameterName);
        property.setValue(parameterValue);
        property.setDate(updateDate);
        Log.d(TAG, property.toString());
        propertyDao.create(property);
    }

    /**
     * Method for updating providers for current category
     *
     * @param catalogItem catalog item for which we create providers
     * @param response    response with providers for current category
     * @return number of created providers for currrent category
     * @throws java.sql.SQLException
     */
    private int updateProvidersForCategory(CatalogItem catalogItem,
                                           DMRApiCatalogItemResponse response) throws SQLException {
        Log.d(TAG, String.format("Updating providers for the category: [%s][%s]",
                catalogItem.getId(),
                catalogItem.getAlias()));
        // A response without a result adds zero providers instead of failing.
        if (response == null || response.getResult() == null) {
            return 0;
        }

        List<Store> stores = response.getResult().getStores();
        if (stores == null || stores.size() == 0) {
            Log.d(TAG, "The category has no stores. Skipping...");
            return 0;
        }

        // Each store becomes one provider linked to this catalog item. The returned size is what
        // update() adds to providersCount.
        for (Store store : stores) {
            createProvider(catalogItem, store);
        }
        return stores.size();
    }

    private ArrayList<DMRApiCatalogItemResponse> getCustomsProvidersResponses() {
        // The store ids come from splitting a fixed literal on spaces, and each element becomes
        // one id in a filter request.
        ArrayList<String> customProviders = new ArrayList<String>(
                Arrays.asList("ruru".split(" ")));
        ArrayList<DMRApiCatalogItemResponse> dmrApiCatalogItemResponses = new ArrayList<DMRApiCatalogItemResponse>();

        Log.d(TAG, String.format("Updating custom providers. Total: %d", customProviders.size()));

        int i = 0;
        // Ids are requested in batches of 20, with steps = ceil(n / 20). For example 45 ids give 3
        // steps, with sublists [0,20), [20,40) and [40,45).
        int steps = (int) Math.ceil(customProviders.size() / 20f);
        while (i < steps) {
            Log.d(TAG, String.format("Step: %d", i));
            // to is clamped to the list size so the last, shorter batch does not run past the end.
            int to = Math.min(20 * (i) + 20, customProviders.size());
            List<String> subCustomProviders = customProviders.subList(20 * i, to);

            DMRApiCatalogItemResponse customProvidersResponse = this.facade
                    .getStoresFilterList(new DMRApiStoresFilterRequest(subCustomProviders));
            // A null batch response throws before the transaction starts, ending update() with the
            // catalog unchanged.
            if (customProvidersResponse == null) {
                throw new IllegalArgumentException("respnose is null");
            }

            dmrApiCatalogItemResponses.add(customProvidersResponse);
            i++;
        }
        return dmrApiCatalogItemResponses;
    }

    private int updateCustomProviders(ArrayList<DMRApiCatalogItemResponse> dmrApiCatalogItemResponses)
            throws SQLException {
        int cnt = 0;
        for (DMRApiCatalogItemResponse customProvidersResponse : dmrApiCatalogItemResponses) {
            // A batch without a result is skipped, but an empty store list in any batch breaks the
            // loop, so later batches are not stored.
            if (customProvidersResponse == null || customProvidersResponse.getResult() == null) {
                continue;
            }
            List<Store> customProviders = customProvidersResponse.getResult().getStores();
            if (customProviders == null || customProviders.size() == 0) {
                Log.d(TAG, "There are no custom providers. Skipping...");
                break;
            }
            Log.d(TAG, String.format("Stores: %d", customProviders.size()));
            for (Store store : customProviders) {
                // Custom providers are saved with a null catalog item, so they belong to no
                // category.
                createProvider(null, store);
            }
            cnt += customProviders.size();
        }
        return cnt;
    }

    /**
     * Method for creating a provider for concrete category
     *
     * @param catalogItem catalog item for which we create provider
     * @param store       complex provider`s data
     * @throws java.sql.SQLException
     */
    private void createProvider(CatalogItem catalogItem, Store store) throws SQLException {
        Log.d(TAG, String.format("Creating a provider: [%s][%s]",
                catalogItem == null ? "null" : catalogItem.getAlias(),
                store.getId()));
        Provider provider = new Provider();
        // The store id becomes the alias that findProviderByAlias searches by.
        provider.setAlias(store.getId());
        provider.setName(store.getName());
        // name_low holds the lowercased name used by findSimilarProviders. A store with a null
        // name throws here, inside the transaction, and aborts the whole catalog refill.
        provider.setNameLow(store.getName().toLowerCase());
        provider.setLogo(store.getLogo());
        provider.setMinAmount(Utils.safeParseBigDecimal(store.getMinAmount()));
        provider.setMaxAmount(Utils.safeParseBigDecimal(store.getMaxAmount()));
        provider.setPeriod(store.getPeriod());
        // externalUrl is copied only when the external flag parses as true; otherwise it stays
        // unset.
        boolean external = Utils.safeParseBoolean(store.getExternal());
        if (external) {
            provider.setExternalUrl(store.getExternalUrl());
        }

        // The order of the next two calls matters. createPaymentTypes also inserts the provider
        // row, and the form items created afterwards reference that saved provider.
        provider.setCatalogItem(catalogItem);

        // Create payment types if present
        createPaymentTypes(provider, store);

        // Create form items for a provider
        createProviderFormItems(provider, store);
    }

    /**
     * Method for adding provider`s form items
     *
     * @param provider provider for which we add form items
     * @param store    complex provider`s data
     * @throws java.sql.SQLException
     */

    private void createProviderFormItems(Provider provider, Store store) throws SQLException {
        Log.d(TAG, String.format("Creating form items for provider: [%s]", provider.getAlias()));
        // Null fields means the provider has no form items. The provider row already exists at
        // this point.
        if (store.getFields() == null) {
            Log.d(TAG, "The provider has no form items. Skipping...");
            return;
        }
        Dao<ProviderFormItem, Integer> formItemsDao = this.helper.getProviderFormItemDao();
        for (Field field : store.getFields()) {
            ProviderFormItem item = new ProviderFormItem();
            item.setLabel(field.getLabel());
            item.setHint(field.getHint());
            item.setName(field.getName());
            item.setValidator(field.getValidator());
            item.setProvider(provider);
            // The correction service may rewrite the validator and hint, so stored values can
            // differ from what the server sent.
            correctionService.fix(provider, item);
            formItemsDao.create(item);
        }
    }

    /**
     * Method for defining provider`s main type of payment and saving the provider
     *
     * @param provider provider whose default payment type is defined
     * @param store    complex provider`s data
     * @throws java.sql.SQLException
     */
    private void createPaymentTypes(Provider provider, Store store) throws SQLException {
        Log.d(TAG, String.format("Creating payment types for provider: [%s]", provider.getAlias()));
        // Payment types are optional; the provider is saved below in either case.
        if (store.getPaymentTypes() == null) {
            Log.d(TAG, "Payment types are empty. Skipping...");
        } else {
            for (PaymentType paymentType : store.getPaymentTypes()) {
                // Only a type named default, in any letter case, is used. If several match, the
                // last one wins. A type with a null name throws NullPointerException.
                if (paymentType.getName().equalsIgnoreCase("default")) {
                    provider.setDefaultPaymentType(paymentType.getValue());
                    Log.d(TAG, String.format("Default payment type for provider: [%s] is [%s]",
                            provider.getAlias(), paymentType
                                    .getValue()
                    ));
                }

            }
        }

        Log.d(TAG, String.format("Creating a provider entry: [%s]", provider.toString()));
        Dao<Provider, Integer> providerDao = this.helper.getProviderDao();
        // The insert happens after the default payment type is set, so that value is saved with
        // the row.
        providerDao.create(provider);
    }

    /**
     * Method for creating a catalog item. Each item corresponds to a category
     *
     * @param category category from which data will be taken
     * @throws java.sql.SQLException
     */
    private CatalogItem createCatalogItem(Category category) throws SQLException {
        Log.d(TAG, "Processing a category with name: " + category.getId());
        Dao<CatalogItem, Integer> categoryDao = this.helper.getCatalogItemDao();
        CatalogItem catalogItem = new CatalogItem();
        catalogItem.setAlias(category.getId());
        catalogItem.setName(category.getName());
        // After create, this same instance is passed to the providers of the category as their
        // catalog item.
        categoryDao.create(catalogItem);
        return catalogItem;
    }
}
