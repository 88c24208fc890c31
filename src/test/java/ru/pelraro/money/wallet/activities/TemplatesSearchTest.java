/*
 * Drives the templates list and the provider search through real views, using native graphics on a
 * 480x800dp screen. The templates test opens the list from the tab bar and waits for three rows.
 * It taps the first row and then the third, and checks that each lands on its own tab with the
 * form filled from the template. The search test runs one query with no match and expects the
 * default text. It then runs a padded query that yields two providers, taps the second, and
 * replays the started intent into a new TabbedActivity to check the payment form it opens.
 * Drive.picture captures the screen at each stage.
 */
package ru.pelraro.money.wallet.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.Stand;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.money.wallet.activities.Drive.text;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class TemplatesSearchTest {

    @Test
    public void templatesOpenTheirFormsPrefilled() throws Exception {
        TabbedActivity tabs = Stand.tabs();
        tabs.findViewById(R.id.templates_list_button).performClick();
        FragmentActivity list = (FragmentActivity) tabs.getCurrentActivity();
        ListView templates = Drive.shown(list, "TemplatesListFragment").findViewById(R.id.templates_listview);
        // The adapter is set after loading, so it is checked for null before its count.
        Stand.waitFor(() -> templates.getAdapter() != null && templates.getCount() == 3);
        Drive.picture(tabs.getWindow().getDecorView(), "templates");
        Drive.tap(templates, 0);
        assertEquals("third-tab", tabs.getTabHost().getCurrentTabTag());
        View form = Drive.shown((FragmentActivity) tabs.getCurrentActivity(), "PaymentFragment");
        assertEquals("МТС", text(form, R.id.viewFormHeaderProvider));
        assertEquals("9161234567", Drive.field(form, 1).getText().toString());

        // The same button reopens the list, and the ListView found earlier is tapped again, so
        // that view must still be the one on screen.
        tabs.findViewById(R.id.templates_list_button).performClick();
        Drive.tap(templates, 2);
        assertEquals("fourth-tab", tabs.getTabHost().getCurrentTabTag());
        form = Drive.shown((FragmentActivity) tabs.getCurrentActivity(), "TransferToWalletFragment");
        Drive.picture(tabs.getWindow().getDecorView(), "template-transfer");
        assertEquals("bob@example.com", Drive.field(form, 1).getText().toString());
        assertEquals("Бобу на обед", Drive.field(form, 2).getText().toString());
    }

    /**
     * Builds the search screen from an ACTION_SEARCH intent with the query under
     * SearchManager.QUERY, the form in which the platform delivers a search.
     */
    private SearchableActivity search(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        return Robolectric.buildActivity(SearchableActivity.class, intent).setup().get();
    }

    @Test
    public void searchListsProvidersAndOpensTheForm() throws Exception {
        Stand.login();
        SearchableActivity none = search("xyz");
        // With no match the list stays empty and the default text becomes visible.
        Stand.waitFor(() -> none.findViewById(R.id.search_default_text).getVisibility() == View.VISIBLE);
        // The query carries spaces on both sides, and two rows are expected for it.
        SearchableActivity search = search(" КО ");
        ListView found = search.findViewById(R.id.search_listview);
        Stand.waitFor(() -> found.getAdapter() != null && found.getCount() == 2);
        Drive.picture(search.getWindow().getDecorView(), "search");
        assertEquals("Ростелеком", ((android.widget.TextView) found.getChildAt(0)).getText().toString());
        Drive.tap(found, 1);
        // Tapping a result starts TabbedActivity instead of opening a form here, so the recorded
        // intent is built into a fresh TabbedActivity.
        Intent next = shadowOf(search).getNextStartedActivity();
        TabbedActivity tabs = Robolectric.buildActivity(TabbedActivity.class, next).setup().get();
        assertEquals("third-tab", tabs.getTabHost().getCurrentTabTag());
        View form = Drive.shown((FragmentActivity) tabs.getCurrentActivity(), "PaymentFragment");
        Drive.picture(tabs.getWindow().getDecorView(), "search-form");
        assertEquals("Триколор ТВ", text(form, R.id.viewFormHeaderProvider));
    }
}
