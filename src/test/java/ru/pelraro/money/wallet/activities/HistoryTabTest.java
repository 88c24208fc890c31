package ru.pelraro.money.wallet.activities;

import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.pelraro.money.wallet.R;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.money.wallet.Stand;
import ru.pelraro.money.wallet.domain.user.Payment;
import ru.pelraro.money.wallet.fragment.adapter.HistoryArrayAdapter;
import ru.pelraro.money.wallet.network.IDMRApiFacade;
import ru.pelraro.money.wallet.network.payment.make.DMRApiPaymentMakeRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.money.wallet.activities.Drive.text;

/**
 * Native graphics and a fixed 480x800 dp screen let the pictures render real pixels at a stable
 * size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class HistoryTabTest {

    /**
     * The activity that page() and recreate() work on; the tests reassign it as the shown activity
     * changes.
     */
    private HistoryActivity history;

    /** The list of a history page, after a tap on its segment. */
    private ListView page(int position, int count) throws Exception {
        // Each segment of the history tab bar is a group whose first child takes the click.
        ViewGroup segment = (ViewGroup) ((ViewGroup) history.findViewById(R.id.tab_bar_history)).getChildAt(position);
        segment.getChildAt(0).performClick();
        // Pages are looked up by the tag FragmentPagerAdapter gives them: android:switcher:<pager
        // id>:<position>.
        ListView list = Drive.shown(history, "android:switcher:" + R.id.tab_history_content + ":" + position)
                .findViewById(R.id.list_view_content);
        // The wait covers an adapter being set, exactly count entries and at least one laid-out
        // row, so callers can read getChildAt right away.
        Stand.waitFor(() -> list.getAdapter() != null && list.getCount() == count && list.getChildCount() > 0);
        return list;
    }

    /** The history screen as the OS makes it anew (a rotation): from its saved state, under the same tab host. */
    private HistoryActivity recreate() {
        Bundle state = new Bundle();
        // The state is saved the way the OS saves it before destroying the activity.
        new Instrumentation().callActivityOnSaveInstanceState(history, state);
        ActivityController<HistoryActivity> c = Robolectric.buildActivity(HistoryActivity.class, history.getIntent());
        // The new activity gets the same parent as the old one, so it runs embedded in the same
        // tab host.
        shadowOf(c.get()).setParent(history.getParent());
        // These are the lifecycle steps of a recreated activity, in order, with the saved state
        // passed to both create and postCreate.
        return c.create(state).start().postCreate(state).resume().visible().get();
    }

    @Test
    public void pagesRefreshAndEntryActions() throws Exception {
        TabbedActivity tabs = Stand.tabs();
        tabs.getTabHost().setCurrentTabByTag("first-tab");
        history = (HistoryActivity) tabs.getCurrentActivity();
        assertEquals("+500,00", text(page(1, 1).getChildAt(0), R.id.amount));
        HistoryActivity shown = history;
        history = recreate(); // a rotation: each page keeps its mode
        assertEquals("+500,00", text(page(1, 1).getChildAt(0), R.id.amount));
        // The remaining steps go back to the activity the tab host actually shows.
        history = shown;
        assertEquals("-300,00", text(page(2, 2).getChildAt(1), R.id.amount));
        // Page 3 holds two invoices, and the first has the rejected status.
        ListView invoices = page(3, 2);
        assertEquals("Отклонён", text(invoices.getChildAt(0), R.id.provider_name));
        Drive.tap(invoices, 0);
        View invoice = Drive.shown(history, "info");
        // The reject action is hidden for an invoice that is already rejected.
        assertEquals(View.GONE, invoice.findViewById(R.id.invoice_operation_reject).getVisibility());
        invoice.findViewById(R.id.invoice_info_button_close).performClick();
        // Page 0 lists all three seeded entries.
        ListView all = page(0, 3);
        Drive.picture(tabs.getWindow().getDecorView(), "history");
        assertEquals("Перевод для bob@example.com", text(all.getChildAt(0), R.id.provider_name));
        assertEquals("МТС", text(all.getChildAt(1), R.id.provider_name));
        assertEquals("Оплата услуг, комиссия 3.00", text(all.getChildAt(1), R.id.info));

        // a transfer to a user cannot be repaid, a store payment can
        Drive.tap(all, 0);
        // The transfer's bar has three actions; the store payment's bar additionally offers repay.
        assertEquals(3, Drive.actions().getChildCount());
        Drive.tap(all, 1);
        Drive.action(R.string.info);
        View info = Drive.shown(history, "info");
        Drive.picture(info, "payment-info");
        assertEquals("9002", text(info, R.id.paymentInfoTransaction));
        assertEquals("9161234567", text(info, R.id.paymentInfoDetails));
        Drive.tap(all, 1);
        // Copying posts a toast, and the clipboard then holds the payment summary.
        Drive.action(R.string.pastebuffer);
        Drive.waitToast("Скопировано в буфер обмена");
        String summary = ((ClipboardManager) history.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        // The summary is the failure message, so a mismatch shows the whole text.
        assertTrue(summary, summary.contains("Платёж: МТС\n") && summary.contains("Транзакция: 9002\n"));
        Drive.tap(all, 1);
        Drive.action(R.string.mail);
        // The mail action starts a chooser, and the send intent sits in its EXTRA_INTENT.
        Intent send = shadowOf(Stand.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("support@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Платёж 9002", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body is the same summary that was copied.
        assertEquals(summary, send.getStringExtra(Intent.EXTRA_TEXT));

        // a pull fetches what the server has now
        Stand.get(IDMRApiFacade.class).payToUser(new DMRApiPaymentMakeRequest("bob@example.com", "10.00", "MTA="));
        // A drag from y 10 to y 400 gives a pull of (390 - touch slop) / 2 px, which has to clear
        // the 60 dp threshold for the release to refresh.
        Drive.pull(all);
        // Four entries: the three seeded ones plus the transfer just made through the API.
        Stand.waitFor(() -> all.getCount() == 4);

        // The store payment was row 1; it is now row 2, because the list has four entries and the
        // new transfer sits above it.
        Drive.tap(all, 2);
        Drive.action(R.string.repay);
        // Repay switches the tab host to the payment tab, where PaymentFragment is prefilled from
        // the entry.
        assertEquals("third-tab", tabs.getTabHost().getCurrentTabTag());
        View fragment = Drive.shown((PaymentActivity) tabs.getCurrentActivity(), "PaymentFragment");
        Drive.picture(tabs.getWindow().getDecorView(), "repay");
        // Row 1 holds the account and row 2 the amount.
        assertEquals("9161234567", Drive.field(fragment, 1).getText().toString());
        assertEquals("300.00", Drive.field(fragment, 2).getText().toString());
    }

    /** A failure's "Закрыть" goes back to the filled form; a repay opens its form over a result left on screen; a template's over both. */
    @Test
    public void formsOverAPaymentResult() throws Exception {
        TabbedActivity tabs = Stand.tabs();
        tabs.findViewById(R.id.templates_list_button).performClick();
        Drive.tap(Drive.shown((FragmentActivity) tabs.getCurrentActivity(), "TemplatesListFragment")
                .findViewById(R.id.templates_listview), 0);
        PaymentActivity pay = (PaymentActivity) tabs.getCurrentActivity();
        View form = Drive.shown(pay, "PaymentFragment");
        // An amount larger than the account balance makes the payment fail.
        Drive.field(form, 2).setText("6000");
        assertEquals("Недостаточно средств", Drive.pay(pay, form));
        // This button on the failure result returns to the form with its values intact.
        pay.findViewById(R.id.view_payment_result_button).performClick();
        form = Drive.shown(pay, "PaymentFragment");
        assertEquals("9161234567 6000", Drive.field(form, 1).getText() + " " + Drive.field(form, 2).getText());
        Drive.field(form, 2).setText("100");
        // After the amount is lowered to 100, the payment is accepted and the result stays on
        // screen.
        assertEquals("Платёж принят", Drive.pay(pay, form));

        tabs.getTabHost().setCurrentTabByTag("first-tab");
        history = (HistoryActivity) tabs.getCurrentActivity();
        // Page 0 now has four entries: the three seeded ones plus the payment just made. Row 2 is
        // the store payment of 300.00.
        Drive.tap(page(0, 4), 2);
        Drive.action(R.string.repay);
        // The repay form opens in the same PaymentActivity, over the result left on screen.
        form = Drive.shown(pay, "PaymentFragment");
        assertEquals("300.00", Drive.field(form, 2).getText().toString());

        // a template's form replaces the forms opened before it: Back goes to the categories
        tabs.findViewById(R.id.templates_list_button).performClick();
        Drive.tap(Drive.shown((FragmentActivity) tabs.getCurrentActivity(), "TemplatesListFragment")
                .findViewById(R.id.templates_listview), 1);
        Drive.shown(pay, "PaymentFragment");
        // Back from a template's form skips the forms opened before it.
        pay.onBackPressed();
        Drive.shown(pay, "CategoriesListFragment");
    }

    /** An entry's payment type loses only a marker of direction that leads it. */
    @Test
    public void entryTypeLosesOnlyALeadingMarker() {
        List<Payment> entries = new ArrayList<>();
        // The three entries differ only in their info text, which the adapter shows as the type.
        for (String type : new String[] {"Получение", "Возврат, исх. 12", "исх. Перевод"}) {
            Payment entry = new Payment();
            entry.setInfo(type);
            entry.setAmount(BigDecimal.TEN);
            entry.setDate(new Date());
            entry.setStatus("PAID");
            entries.add(entry);
        }
        // Each getView call with a null convertView inflates a fresh row.
        HistoryArrayAdapter adapter = new HistoryArrayAdapter(Stand.app(), R.layout.list_item_history, entries);
        ListView list = new ListView(Stand.app());
        // The first type ends up empty. The second is kept whole because its marker does not lead.
        // The third loses only its leading marker.
        assertEquals("|Возврат, исх. 12|Перевод", text(adapter.getView(0, null, list), R.id.info) + "|"
                + text(adapter.getView(1, null, list), R.id.info) + "|" + text(adapter.getView(2, null, list), R.id.info));
    }
}
