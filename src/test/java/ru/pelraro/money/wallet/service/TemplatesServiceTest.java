/*
 * Tests the template refresh. The templates are fetched with a completion callback, stored with
 * their fields and then filtered by category. A second refresh that gets an error answer must
 * leave the stored templates as they were.
 */
package ru.pelraro.money.wallet.service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.pelraro.money.wallet.Stand;
import ru.pelraro.money.wallet.domain.user.PaymentTemplate;
import ru.pelraro.money.wallet.domain.user.PaymentTemplateItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TemplatesServiceTest {

    /** Prefix and number become one account field; other fields are kept as they are. */
    @Test
    public void updateStoresTemplatesWithTheirFields() throws Exception {
        Stand.login();
        ITemplatesService templates = Stand.get(ITemplatesService.class);
        // A one-element array lets the lambda callback set a flag that the test then waits on.
        final boolean[] done = new boolean[1];
        templates.updateDiaries(() -> done[0] = true);
        Stand.waitFor(() -> done[0]);
        List<PaymentTemplate> list = templates.findAllDiaryEntries();
        assertEquals(3, list.size());
        // The text helper joins name, description, provider, category and the fields sorted by
        // name; in these templates the name and the description are the same.
        assertEquals("Мой МТС|Мой МТС|mts|phone|{account=9161234567}", text(list.get(0)));
        assertEquals("Интернет дома|Интернет дома|rostelecom|internet|{account=123456789012}", text(list.get(1)));
        // A template with no store shows an empty provider part between two bars.
        assertEquals("Бобу на обед|Бобу на обед||email|{email=bob@example.com}", text(list.get(2)));
        assertEquals(list.get(2).getId(), templates.findDiaryEntriesForCategory("email").get(0).getId());
        assertTrue(templates.findDiaryEntriesForCategory("tv").isEmpty());

        // an answer with an error code (the key is unknown to a fresh server) keeps the stored templates
        Stand.freshServer();
        // The flag is reset so that the second wait does not pass at once on the first refresh's
        // value.
        done[0] = false;
        templates.updateDiaries(() -> done[0] = true);
        Stand.waitFor(() -> done[0]);
        assertEquals(3, templates.findAllDiaryEntries().size());
    }

    private static String text(PaymentTemplate t) {
        Map<String, String> fields = new TreeMap<>();
        for (PaymentTemplateItem item : t.getItems()) {
            fields.put(item.getName(), item.getValue());
        }
        return t.getName() + "|" + t.getDescription() + "|" + t.getProvider() + "|" + t.getCategory() + "|" + fields;
    }
}
