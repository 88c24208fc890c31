/*
 * Covers the transfer and top-up screens reached through the tab host. open() switches to a tab,
 * taps a row in the first list of the named fragment and returns the fragment that opens. posted()
 * reads the URL and post body recorded by the HostWebView shadow, and pay() submits a form through
 * Drive.pay and returns its result text. The first test checks that both card pages post the login
 * key, then sends a wallet transfer that fails on an unknown recipient and succeeds once
 * corrected, and waits for the new balance. The second test rejects a short phone number, then
 * pays a top-up and checks the invoice it left on the API facade.
 */
package ru.pelraro.money.wallet.activities;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.net.URLEncoder;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.host.HostWebView;
import ru.pelraro.money.wallet.Stand;
import ru.pelraro.money.wallet.network.IDMRApiFacade;
import ru.pelraro.money.wallet.network.invoices.history.Invoice;
import ru.pelraro.money.wallet.service.ILoginService;
import ru.pelraro.money.wallet.utils.Utils;

import static org.junit.Assert.assertEquals;
import static ru.pelraro.money.wallet.activities.Drive.text;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class TransferTopUpTest {


    /**
     * Each test assigns this through Stand.tabs() before calling any helper, since every helper
     * reads it.
     */
    private TabbedActivity tabs;

    /** The tab's first list, a tap on its row, and the fragment that opens. */
    private View open(String tab, String list, int row, String fragment) throws Exception {
        tabs.getTabHost().setCurrentTabByTag(tab);
        FragmentActivity a = (FragmentActivity) tabs.getCurrentActivity();
        // The fragment's root must be a ViewGroup whose first child is the ListView, and the row
        // is chosen by position.
        Drive.tap((ListView) ((ViewGroup) Drive.shown(a, list)).getChildAt(0), row);
        return Drive.shown(a, fragment);
    }

    /** The page this web screen posted to, with the post data. */
    private String posted(View web) {
        HostWebView shadow = Shadow.extract(web.findViewById(R.id.webview));
        // The '?' join makes URL and body read as one string, matching the expected value built as
        // page URL plus "?key=" plus the encoded key.
        return shadow.url + "?" + shadow.data;
    }

    private String pay(View form) throws Exception {
        return Drive.pay((FragmentActivity) tabs.getCurrentActivity(), form);
    }

    @Test
    public void cardPagesAndWalletTransfer() throws Exception {
        tabs = Stand.tabs();
        // The key is URL-encoded because it is sent as a form value in the posted body.
        String key = "?key=" + URLEncoder.encode(Stand.get(ILoginService.class).getKey());
        View web = open("fourth-tab", "TransferOptionsFragment", 0, "WebFragment");
        assertEquals(Stand.app().getString(R.string.api_paycard_url) + key, posted(web));
        // Back leaves the web page before the next tab is opened.
        tabs.getCurrentActivity().onBackPressed();
        web = open("second-tab", "ReplenishListFragment", 0, "WebFragment");
        assertEquals(Stand.app().getString(R.string.api_replenish_url) + key, posted(web));

        View form = open("fourth-tab", "TransferOptionsFragment", 1, "TransferToWalletFragment");
        Drive.fill(form, "nobody@example.com", "Кино", "100");
        assertEquals("Получатель не найден", pay(form));
        // The result button returns to the form, which still holds the earlier input, so only
        // field 1, the recipient, is rewritten.
        tabs.getCurrentActivity().findViewById(R.id.view_payment_result_button).performClick();
        form = Drive.shown((FragmentActivity) tabs.getCurrentActivity(), "TransferToWalletFragment"); // filled still
        Drive.field(form, 1).setText("bob@example.com");
        Drive.picture(tabs.getWindow().getDecorView(), "transfer");
        assertEquals("Платёж принят", pay(form));
        tabs.getTabHost().setCurrentTabByTag("third-tab");
        View bar = tabs.getCurrentActivity().findViewById(R.id.view_balance_bar);
        // After the transfer of 100 the bar shows 4 900,00, with a space between thousands and a
        // comma before decimals. The bar reloads after the payment, hence the wait.
        Stand.waitFor(() -> "4 900,00".equals(text(bar, R.id.accountBalance)));
    }

    @Test
    public void phoneTopUpMakesTerminalInvoice() throws Exception {
        tabs = Stand.tabs();
        View form = open("second-tab", "ReplenishListFragment", 2, "ReplenishRuruFragment");
        // Nine digits, one fewer than the ten used next, so the button gives the
        // invalid-parameters toast instead of a payment.
        Drive.fill(form, "916123456", "150");
        form.findViewById(R.id.performPaymentButton).performClick();
        assertEquals(Stand.app().getString(R.string.error_invalid_parameters), Stand.toast());
        Drive.field(form, 1).setText("9161234567");
        Drive.picture(tabs.getWindow().getDecorView(), "topup");
        assertEquals("Платёж принят", pay(form));
        tabs.getCurrentActivity().findViewById(R.id.view_payment_result_button).performClick();
        open("second-tab", "ReplenishListFragment", 2, "ReplenishRuruFragment"); // the list alone, then the form
        // The wrapper holds exactly one child, so the form replaces the list rather than stacking
        // on it.
        assertEquals(1, ((ViewGroup) tabs.getCurrentActivity().findViewById(R.id.wrapper_for_fragment)).getChildCount());
        // Index 3 is where this test expects the new invoice. Its message is Base64-decoded before
        // the comparison.
        Invoice invoice = Stand.get(IDMRApiFacade.class).getInvoicesList().getResult().get(3);
        assertEquals("150.00 NEW blnruru / 9161234567",
                invoice.getAmount() + " " + invoice.getStatus() + " " + Utils.decodeBase64String(invoice.getMessage()));
    }
}
