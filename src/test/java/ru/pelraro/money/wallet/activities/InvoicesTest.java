package ru.pelraro.money.wallet.activities;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.Stand;
import ru.pelraro.money.wallet.server.WalletServer;
import ru.pelraro.money.wallet.service.IInvoicesService;

import static org.junit.Assert.assertEquals;
import static ru.pelraro.money.wallet.activities.Drive.text;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class InvoicesTest {

    private TabbedActivity tabs;
    private FragmentActivity pay;

    /** The Pay tab's header counts alice's one new invoice; a tap on it lists that invoice. */
    private ListView openInvoices() throws Exception {
        // Each call builds a new tab host, so the tabs and pay fields always refer to the latest
        // test's activities.
        tabs = Stand.tabs();
        pay = (FragmentActivity) tabs.getCurrentActivity();
        View count = pay.findViewById(R.id.item_invoices_header_count);
        // The assert below reads the count only after it shows, so it checks the loaded count
        // rather than the header's initial text.
        Stand.waitFor(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("1", text(pay.findViewById(R.id.invoicesHeader), R.id.item_invoices_header_count));
        pay.findViewById(R.id.invoicesHeader).performClick();
        ListView list = Drive.shown(pay, "InvoicesFragment").findViewById(R.id.list_view_content);
        // Waits for exactly one row, because the tests tap position 0 and expect alice's single
        // new invoice there.
        Stand.waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
        return list;
    }

    @Test
    public void acceptFromInfoDialog() throws Exception {
        ListView list = openInvoices();
        Drive.picture(tabs.getWindow().getDecorView(), "invoices");
        Drive.tap(list, 0);
        Drive.action(R.string.info);
        View dialog = Drive.shown(pay, "info");
        Drive.picture(dialog, "invoice-info");
        assertEquals("8001", text(dialog, R.id.invoice_info_id));
        assertEquals("Обед в пятницу", text(dialog, R.id.invoice_info_reason));
        assertEquals("Верни, пожалуйста, за обед", text(dialog, R.id.invoice_info_message));
        dialog.findViewById(R.id.invoice_operation_accept).performClick();
        // The toast comes first; the balance bar may update later, so the balance is waited for
        // rather than asserted.
        Drive.waitToast("Счёт 8001 оплачен");
        View bar = pay.findViewById(R.id.view_balance_bar);
        Stand.waitFor(() -> "4 750,00".equals(text(bar, R.id.accountBalance)));
        // no new invoice is left: the list closes and the header goes
        Stand.waitFor(() -> pay.findViewById(R.id.invoicesHeader) != null
                && pay.findViewById(R.id.invoicesHeader).getVisibility() == View.GONE);
    }

    /** A refresh the server answers with no result (the key is unknown to a fresh server) keeps the stored invoices. */
    @Test
    public void refreshWithNoResultKeepsInvoices() throws Exception {
        Stand.login();
        IInvoicesService invoices = Stand.get(IInvoicesService.class);
        invoices.update();
        // The first update fills the store, so the second has three invoices it could wrongly
        // drop.
        assertEquals(3, invoices.findAllInvoices().size());
        Stand.freshServer();
        // This is the call under test: a reply with no result must leave the count at 3, not 0.
        invoices.update();
        assertEquals(3, invoices.findAllInvoices().size());
    }

    /** The user leaves the list while the reject runs: it goes through, and the Pay tab shows no new invoice. */
    @Test
    public void rejectFromActionBar() throws Exception {
        ListView list = openInvoices();
        Drive.tap(list, 0);
        // The reject, the back press and a second of main-looper time all run while this lock is
        // held, so the list is gone before the lock is released.
        synchronized (System.getProperties().get(WalletServer.class.getName())) { // the server answers once the list has gone
            Drive.action(R.string.reject);
            pay.onBackPressed();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // After the back press the Pay tab shows the categories list again, and its header must be
        // hidden.
        View header = Drive.shown(pay, "CategoriesListFragment").findViewById(R.id.invoicesHeader);
        Stand.waitFor(() -> header.getVisibility() == View.GONE);
    }
}
