/*
 * Checks a full catalog refresh: the category list, each category's stores, the custom stores,
 * their form fields and the catalog properties. The bundled rows are cleared first, so every
 * assertion sees only what the refresh wrote. Progress is caught through an IProgress whose
 * maximum and value the helper returns as a pair of ints, so the test can check that each reported
 * step was completed.
 */
package ru.pelraro.money.wallet.service;


import android.os.AsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.money.wallet.Stand;
import ru.pelraro.money.wallet.dao.DBHelper;
import ru.pelraro.money.wallet.domain.catalog.CatalogItem;
import ru.pelraro.money.wallet.domain.catalog.Property;
import ru.pelraro.money.wallet.domain.catalog.Provider;
import ru.pelraro.money.wallet.domain.catalog.ProviderFormItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CatalogServiceTest {

    @Test
    public void updateStoresCategoriesStoresFormItemsCustomStoreAndProperties() throws Exception {
        Stand.login();
        ICatalogService catalog = Stand.get(ICatalogService.class);
        Stand.get(DBHelper.class).clearCatalogDatabase(); // not the bundled rows
        int[] progress = catalog();
        // categories list + 4 categories + custom stores
        assertEquals(6, progress[0]);
        // The value equals the maximum, so every step the service announced was also reported as
        // done.
        assertEquals(6, progress[1]);

        List<String> aliases = new ArrayList<>();
        for (CatalogItem item : catalog.findAllCatalogItems()) {
            aliases.add(item.getAlias());
        }
        // The order is checked as well as the contents, so a change in how findAllCatalogItems
        // orders its rows fails here.
        assertEquals("[phone, internet, tv, comm]", aliases.toString());
        CatalogItem phone = catalog.findCatalogItemByAlias("phone");
        assertEquals("Мобильная связь", phone.getName());
        List<Provider> phoneStores = catalog.findAllProvidersForCategory(phone.getId());
        assertEquals("mts", phoneStores.get(0).getAlias());
        assertEquals("beeline", phoneStores.get(1).getAlias());
        assertEquals(2, phoneStores.size());

        Provider mts = catalog.findProviderByAlias("mts");
        assertEquals("МТС", mts.getName());
        assertEquals("mts.png", mts.getLogo());
        // The amounts are compared with compareTo, so 10 and 10.00 both pass.
        assertEquals(0, BigDecimal.TEN.compareTo(mts.getMinAmount()));
        assertEquals(0, new BigDecimal("15000").compareTo(mts.getMaxAmount()));
        assertEquals("mobile", mts.getDefaultPaymentType());
        assertNull(mts.getExternalUrl());
        ProviderFormItem field = mts.getFormItems().iterator().next();
        // Name, label, hint and validator are joined with spaces, so one assertion checks all four
        // fields of the first form item.
        assertEquals("account Номер телефона 10 цифр ^\\d{10}$",
                field.getName() + " " + field.getLabel() + " " + field.getHint() + " " + field.getValidator());
        assertEquals(2, catalog.findProviderByAlias("tricolor").getFormItems().size());
        // A store that takes payment on its own page keeps an external URL instead of a null.
        assertTrue(catalog.findProviderByAlias("skynet").getExternalUrl().endsWith("/web/paycard"));
        // The lower-case fragment still finds the store whose name is in capitals, so the search
        // ignores case.
        assertEquals("МТС", catalog.findSimilarProviders("мт").get(0).getName());

        Provider ruru = catalog.findProviderByAlias("ruru");
        // A custom store belongs to no category, yet it still gets a payment type and a form field
        // of its own.
        assertNull(ruru.getCatalogItem());
        assertEquals("ruru", ruru.getDefaultPaymentType());
        assertEquals(1, ruru.getFormItems().size());

        List<Property> properties = catalog.findProperties();
        // Properties are read by position: index 0 holds the category count, index 1 the catalog
        // date and index 2 another count.
        assertEquals("ru.pelraro.money.catalog.categories", properties.get(0).getName());
        assertEquals("4", properties.get(0).getValue());
        assertEquals("ru.pelraro.money.catalog.date", properties.get(1).getName());
        // custom stores are not counted
        assertEquals("6", properties.get(2).getValue());
    }

    /** The catalog update as Settings > Catalog's task runs it; answers the progress maximum and value. */
    private static int[] catalog() {
        // Index 0 holds the maximum and index 1 the current value.
        final int[] progress = new int[2];
        // The AsyncTask does nothing and is never executed by the test; update receives it only as
        // an object.
        Stand.get(ICatalogService.class).update(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        }, new IProgress() {
            public void setMax(int max) {
                progress[0] = max;
            }

            public void setProgress(int value) {
                progress[1] = value;
            }

            // Increments add to the value, so a mix of setProgress and incrementProgressBy calls
            // still gives the right total.
            public void incrementProgressBy(int delta) {
                progress[1] += delta;
            }
        });
        return progress;
    }
}
