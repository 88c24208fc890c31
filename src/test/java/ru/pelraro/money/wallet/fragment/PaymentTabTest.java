/*
 * Exercises the Pay tab through its views. start() opens the tab host on the third tab. choose()
 * waits for a row with the given text and clicks it through its ListView, and field() finds the
 * edit box beside a label. fill() can pick a category and provider first, then fills the phone and
 * amount fields and presses pay. dialog() returns the newest dialog, and banner() clicks a gallery
 * item and returns the activity current afterwards. The tests cover a full payment with
 * validation, commission and a refused second payment; the balance queue; a phone number picked
 * from contacts; and the screens the banners open. tabs and pay are shared by the helpers and set
 * by each test.
 */
package ru.pelraro.money.wallet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.j256.ormlite.dao.Dao;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.host.HostWebView;
import ru.pelraro.money.wallet.Stand;
import ru.pelraro.money.wallet.activities.AbstractAsyncActivity;
import ru.pelraro.money.wallet.activities.QiwiMapActivity;
import ru.pelraro.money.wallet.activities.TabbedActivity;
import ru.pelraro.money.wallet.dao.DBHelper;
import ru.pelraro.money.wallet.domain.catalog.CatalogItem;
import ru.pelraro.money.wallet.domain.catalog.ProviderFormItem;
import ru.pelraro.money.wallet.domain.user.User;
import ru.pelraro.money.wallet.service.ICatalogService;
import ru.pelraro.money.wallet.service.ILoginService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentTabTest {


    private TabbedActivity tabs;
    private AbstractAsyncActivity pay;

    /**
     * Idling lets the tab switch create or resume its child activity before that child is
     * returned.
     */
    private Activity tab(String tag) {
        tabs.getTabHost().setCurrentTabByTag(tag);
        ShadowLooper.idleMainLooper();
        return tabs.getCurrentActivity();
    }

    /**
     * findViewsWithText matches views whose text contains the given text, ignoring case. This
     * returns the first such view, or null if there is none.
     */
    private static View view(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    private View view(String text) {
        return view(pay.getWindow().getDecorView(), text);
    }

    private static void choose(Activity a, int list, String text) throws Exception {
        Stand.waitFor(() -> view(a.getWindow().getDecorView(), text) != null);
        View item = view(a.getWindow().getDecorView(), text);
        ListView view = a.findViewById(list);
        // The click passes the row view's own position, which is the position the list's item
        // listener receives.
        view.performItemClick(item, view.getPositionForView(item), 0);
        ShadowLooper.idleMainLooper();
    }

    private EditText field(String label) {
        // A label and its edit box share a parent row, so the edit box is found from the label's
        // parent.
        return ((View) view(label).getParent()).findViewById(R.id.formItemEdit);
    }

    /** Logs in on a fresh install (its bundled catalog) and opens the Pay tab. */
    private void start() throws Exception {
        tabs = Stand.tabs();
        pay = (AbstractAsyncActivity) tab("third-tab");
    }

    /** Chooses the provider (unless the form is open), fills the form and presses the pay button. */
    private void fill(String category, String provider, String account, String amount) throws Exception {
        // A null category means the form is already open, so only the fields are filled.
        if (category != null) {
            choose(pay, R.id.list_view_content, category);
            choose(pay, R.id.list_view_content, provider);
        }
        field("Номер телефона").setText(account);
        field(pay.getString(R.string.amount_label)).setText(amount);
        pay.findViewById(R.id.performPaymentButton).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View dialog() {
        ShadowLooper.idleMainLooper();
        // Idling first makes a dialog shown by a posted task exist before the latest one is taken.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private Activity banner(int position) {
        tab("third-tab");
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        ShadowLooper.idleMainLooper();
        ((Gallery) pay.findViewById(R.id.gallery)).performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
        // A banner may switch tabs, so the current activity is read after the click.
        return tabs.getCurrentActivity();
    }

    @Test
    public void paysAProviderAsUser() throws Exception {
        start();
        ListView categories = pay.findViewById(R.id.list_view_content);
        Stand.waitFor(() -> categories.getCount() == 5); // the header and the seed's four categories, as bundled
        assertEquals("Коммунальные платежи", ((CatalogItem) categories.getItemAtPosition(4)).getName());
        choose(pay, R.id.list_view_content, "Мобильная связь");
        choose(pay, R.id.list_view_content, "МТС");
        pay.findViewById(R.id.providerInfo).performClick();
        View info = dialog();
        // The limits show a space between thousands and a comma before decimals, with min and max
        // on separate lines.
        assertTrue(view(info, "Минимум: 10,00 руб.\nМаксимум: 15 000,00 руб.") != null
                && view(info, "Срок зачисления: Зачисление мгновенно") != null);
        info.findViewById(R.id.provider_info_button_close).performClick();

        // Only six digits, so the phone label turns red instead of a confirmation opening.
        fill(null, null, "916123", "100");
        assertEquals(Color.RED, ((TextView) view("Номер телефона")).getCurrentTextColor());
        // 5 is below the 10,00 minimum, 15000.01 is above the 15 000,00 maximum, and 1.234 has
        // three decimals. None of them may open the confirmation.
        for (String amount : new String[] {"5", "15000.01", "1.234"}) {
            fill(null, null, "9161234567", amount);
            assertNull(pay.getSupportFragmentManager().findFragmentByTag("confirmation"));
        }
        // ShadowToast keeps every toast shown, so both messages can be checked after the loop.
        assertTrue(ShadowToast.showedCustomToast(pay.getString(R.string.error_invalid_parameters), R.id.text));
        assertTrue(ShadowToast.showedCustomToast("Сумма должна быть от 10,00 руб. до 15 000,00 руб.", R.id.text));
        fill(null, null, "9161234567", "100");
        View confirm = dialog();
        ViewGroup table = confirm.findViewById(R.id.payment_confirm_table); // each value under its title
        assertEquals("Номер телефона 9161234567", ((TextView) table.getChildAt(2).findViewById(R.id.paymentConfirmationRow)).getText()
                + " " + ((TextView) table.getChildAt(3).findViewById(R.id.paymentConfirmationRow)).getText());
        assertTrue(view(confirm, "9161234567") != null && view(confirm, "100,00 руб.") != null);
        // A commission of 1,00 on 100,00 is 1 percent.
        assertEquals("1,00 руб.", ((TextView) confirm.findViewById(R.id.payment_confirmation_commission)).getText().toString());
        confirm.findViewById(R.id.payment_confirm_button_pay).performClick();
        Stand.waitFor(() -> view(pay.getString(R.string.payment_success)) != null);
        pay.findViewById(R.id.view_payment_result_button).performClick();
        Stand.waitFor(() -> view("Билайн") != null); // the form closed with its result: the providers list
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        TextView balance = pay.findViewById(R.id.accountBalance);
        Stand.waitFor(() -> balance.getText().toString().equals("4 899,00")); // the fee of 1.00 taken too

        // The form closed after the first payment, so fill picks the category and provider again.
        fill("Мобильная связь", "МТС", "9161234567", "6000");
        confirm = dialog();
        // At the same 1 percent, 6000 gives 60,00, and the total 6 060,00 is the amount plus the
        // commission.
        assertEquals("60,00 руб.", ((TextView) confirm.findViewById(R.id.payment_confirmation_commission)).getText().toString());
        assertEquals("6 060,00 руб.", ((TextView) confirm.findViewById(R.id.payment_confirmation_payment_amount)).getText().toString());
        confirm.findViewById(R.id.payment_confirm_button_pay).performClick();
        // This second payment ends in the E1003 store error message rather than success.
        Stand.waitFor(() -> view(pay.getString(R.string.err_api_payment_store_e1003)) != null);
    }

    /** The balance bar's queued amount, hidden while there is none, shows once there is one. */
    @Test
    public void balanceBarShowsAQueuedAmount() throws Exception {
        // The balance limit is zeroed and saved before the tab host is built, so the tabs load the
        // changed user.
        User user = Stand.login().getUser();
        user.setBalancelimit(BigDecimal.ZERO);
        Stand.get(DBHelper.class).getUserDao().update(user);
        tabs = Robolectric.buildActivity(TabbedActivity.class).setup().get();
        pay = (AbstractAsyncActivity) tab("third-tab");
        View queue = pay.findViewById(R.id.balance_queue);
        assertEquals(View.GONE, queue.getVisibility());
        pay.findViewById(R.id.balance_refresh_button).performClick();
        Stand.waitFor(() -> queue.getVisibility() == View.VISIBLE); // the server's 15 000,00
    }

    @Test
    public void phoneContactFillsNumber() throws Exception {
        start();
        Dao<ProviderFormItem, Integer> items = Stand.get(DBHelper.class).getProviderFormItemDao();
        ProviderFormItem phone = Stand.get(ICatalogService.class).findProviderByAlias("beeline").getFormItems().iterator().next();
        phone.setName("agreed"); // an agreement item, with no view, before the phone field
        items.update(phone);
        phone.setName("account");
        // create stores the same item object again as a further row, this one named account.
        items.create(phone);
        choose(pay, R.id.list_view_content, "Мобильная связь");
        choose(pay, R.id.list_view_content, "Билайн");
        String[] picked = {"8 (916) 765-43-21"};
        // The resolver shadow answers queries on this contact data URI with the cursor below.
        Uri contact = Uri.parse("content://com.android.contacts/data/7");
        // The cursor reports a first row and returns picked[0] for any column, so changing
        // picked[0] changes what the next pick reads.
        shadowOf(pay.getContentResolver()).setCursor(contact, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return picked[0];
            }

            @Override
            public void close() {
            }
        });
        for (String number : new String[] {"9167654321", ""}) { // a contact without a number clears the field
            pay.findViewById(R.id.selectContactButton).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(pay).getNextStartedActivityForResult();
            assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, pick.intent.getType());
            shadowOf(pay).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
            // 8 (916) 765-43-21 becomes 9167654321, without the leading 8 and the punctuation.
            assertEquals(number, field("Номер телефона").getText().toString());
            // The second round reads a value with no digits.
            picked[0] = "Офис";
        }
    }

    @Test
    public void bannersOpenTheirScreens() throws Exception {
        start();
        // Here the key carries no '?', because URL and body are compared as separate parts joined
        // by a space.
        String key = "key=" + URLEncoder.encode(Stand.get(ILoginService.class).getKey());
        HostWebView page = Shadow.extract(banner(0).findViewById(R.id.webview));
        // Banner 0 moves to tab index 1 and banner 1 to tab index 3, and each page posts the login
        // key.
        assertEquals(1, tabs.getTabHost().getCurrentTab());
        assertEquals(pay.getString(R.string.api_replenish_url) + " " + key, page.url + " " + page.data);
        page = Shadow.extract(banner(1).findViewById(R.id.webview));
        assertEquals(3, tabs.getTabHost().getCurrentTab());
        assertEquals(pay.getString(R.string.api_paycard_url) + " " + key, page.url + " " + page.data);
        // Banner 2 opens the map activity rather than a tab screen.
        assertTrue(banner(2) instanceof QiwiMapActivity);
        banner(3);
        choose(pay, R.id.list_view_content, "SkyNet"); // pays on its own page
        // That provider's page is started as an intent whose data ends with /web/paycard.
        assertTrue(shadowOf(pay).getNextStartedActivity().getDataString().endsWith("/web/paycard"));
        banner(4);
        // Banner 4 ends on a providers list.
        Stand.waitFor(() -> view("Билайн") != null);
    }
}
