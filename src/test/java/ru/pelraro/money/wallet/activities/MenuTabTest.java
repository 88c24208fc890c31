/*
 * Drives the fifth, Menu, tab of the tab activity. Settings rows lead to the card list, the
 * payment password form and the catalog, the second menu row to help, the third to exit. Helpers
 * click list rows, flush pending fragment transactions before reading the shown fragment, flatten
 * visible texts into strings, and post forms to the test server as the card pages would. Card
 * pages are checked through the HostWebView shadow's url and post data, and the exit test starts
 * tabs from a login activity for a result and checks that login comes back logged out.
 */
package ru.pelraro.money.wallet.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.host.HostWebView;
import ru.pelraro.money.wallet.Stand;
import ru.pelraro.money.wallet.fragment.CardFragment;
import ru.pelraro.money.wallet.fragment.SettingsFragment;
import ru.pelraro.money.wallet.fragment.WebFragment;
import ru.pelraro.money.wallet.service.ILoginService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTabTest {


    /**
     * Set by menu(), which every test calls first.
     */
    private TabbedActivity tabs;
    private MenuActivity m;

    private void menu() throws Exception {
        tabs = Stand.tabs();
        tabs.getTabHost().setCurrentTabByTag("fifth-tab");
        m = (MenuActivity) tabs.getCurrentActivity();
    }

    private Fragment shown() {
        // Flushed first so a fragment committed by the last click is already in the wrapper
        // container.
        m.getSupportFragmentManager().executePendingTransactions();
        return m.getSupportFragmentManager().findFragmentById(R.id.wrapper_for_fragment);
    }

    private void click(int listId, int pos) {
        ListView list = (ListView) m.findViewById(listId);
        // A freshly built row is passed as the clicked view; shown() then flushes the transaction
        // the click committed.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        shown();
    }

    /** The visible texts of a view, rows of a list split by "|". */
    private static String text(View v) {
        // A view that is not visible gives "", and so do all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof ListView) {
            ListView l = (ListView) v;
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < l.getAdapter().getCount(); i++) {
                // Rows are built with a null convertView and joined by "|", with no separator
                // before the first.
                s.append(i > 0 ? "|" : "").append(text(l.getAdapter().getView(i, null, l)));
            }
            return s.toString();
        }
        if (v instanceof ViewGroup) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = text(((ViewGroup) v).getChildAt(i));
                // Non-empty child texts are joined by one space; an empty child adds nothing, so
                // children "4276 **** **** 1234", "", "Активна" give "4276 **** **** 1234
                // Активна".
                s.append(s.length() > 0 && !t.isEmpty() ? " " : "").append(t);
            }
            return s.toString();
        }
        // Leaves that are not TextViews give "".
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    private String cards() throws Exception {
        // The adapter check comes before text, which calls getAdapter on the list.
        Stand.waitFor(() -> shown() instanceof CardFragment && ((ListView) m.findViewById(R.id.list_view_content)).getAdapter() != null);
        return text(m.findViewById(R.id.list_view_content));
    }


    private HostWebView web() {
        assertTrue(shown() instanceof WebFragment);
        // Fails unless a WebFragment is shown; the shadow records what the page was posted.
        return Shadow.extract(m.findViewById(R.id.webview));
    }

    /** Posts a form as the page would; answers the page, or where a redirect points. */
    private static String post(String url, String data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so a 302 returns its Location header; any other code reads
        // the body.
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.getOutputStream().write(data.getBytes("UTF-8"));
        return c.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP ? c.getHeaderField("Location") : new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void cardsFromServerActivateAndAdd() throws Exception {
        menu();
        click(R.id.menuList, 0);
        click(R.id.view_settings_fragment_list, 0);
        assertEquals("4276 **** **** 1234 Активна|5469 **** **** 5678 Новая Требует подтверждения", cards());
        ListView list = m.findViewById(R.id.list_view_content); // a row scrolled off is reused for another card
        // Row 1's view is passed as convertView for row 0, so every field, status included, must
        // be overwritten.
        assertEquals("4276 **** **** 1234 Активна", text(list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list)));
        click(R.id.list_view_content, 0);
        assertTrue(shown() instanceof CardFragment);

        // Encoded as the page's post data is, so it can be compared with page.data and searched
        // for in the log.
        String key = "key=" + URLEncoder.encode(Stand.get(ILoginService.class).getKey(), "UTF-8");
        click(R.id.list_view_content, 1);
        HostWebView page = web();
        assertEquals(m.getString(R.string.api_chk_card_url), page.url);
        // The second card's check page gets the key and cid=2 as its post data.
        assertEquals(key + "&cid=2", page.data);
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) { // the session key stays out of the log
            assertFalse(log.msg, log.msg.contains(key));
        }
        assertTrue(post(page.url, page.data).contains("5469 **** **** 5678"));
        // Posting to the /ok path of the check page makes the second card active, as the reloaded
        // list shows after back.
        post(page.url + "/ok", page.data);
        m.onBackPressed();
        assertEquals("4276 **** **** 1234 Активна|5469 **** **** 5678 Активна", cards());

        m.findViewById(R.id.cardsButtonNew).performClick();
        page = web();
        assertEquals(m.getString(R.string.api_new_card_url), page.url);
        assertEquals(key, page.data);
        String ret = post(page.url + "/add", page.data + "&number=4000000000000002");
        // The reply from the add form is handed to onPageFinished as the loaded URL; the fragment
        // then returns to the card list, which gains the new card masked as 4000 **** **** 0002.
        shadowOf(m.<WebView>findViewById(R.id.webview)).getWebViewClient().onPageFinished(m.findViewById(R.id.webview), ret);
        Stand.waitFor(() -> shown() instanceof CardFragment);
        assertEquals("4276 **** **** 1234 Активна|5469 **** **** 5678 Активна|4000 **** **** 0002 Новая Требует подтверждения", cards());
    }

    private void change(String old, String pass, String again) {
        ((EditText) m.findViewById(R.id.passwordEditOldPassword)).setText(old);
        ((EditText) m.findViewById(R.id.passwordEditNewPassword)).setText(pass);
        ((EditText) m.findViewById(R.id.passwordEditRetypeNewPassword)).setText(again);
        m.findViewById(R.id.passwordButtonEnter).performClick();
    }

    @Test
    public void paymentPasswordChange() throws Exception {
        menu();
        click(R.id.menuList, 0);
        click(R.id.view_settings_fragment_list, 1);
        change("", "", "");
        // All three empty fields are reported in one toast, one line each.
        assertEquals("- Введите старый пароль!!!\n- Введите новый пароль!!!\n- Повторите новый пароль!!!", Stand.toast());
        change("1111", "2222", "3333");
        assertEquals("- Пароли не совпадают!!!", Stand.toast());
        change("9999", "2222", "2222");
        // A wrong old password is refused only by the server, so the wait is for the third toast
        // after the two validation ones; the success toast is the fourth.
        Stand.waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("Неверный старый пароль", Stand.toast());
        ILoginService login = Stand.get(ILoginService.class);
        String key = login.getKey();
        change("1111", "2222", "2222");
        Stand.waitFor(() -> ShadowToast.shownToastCount() == 4);
        assertEquals("Пароль изменён", Stand.toast());
        // A successful change replaces the session key, keeps the user logged in and stays on
        // settings.
        assertNotEquals(key, login.getKey());
        assertTrue(login.isLoggedIn());
        assertTrue(shown() instanceof SettingsFragment);
    }

    @Test
    public void versionHelpCatalogAndExit() throws Exception {
        menu();
        assertEquals("Версия " + m.getPackageManager().getPackageInfo(m.getPackageName(), 0).versionName, text(m.findViewById(R.id.versionText)));
        click(R.id.menuList, 1);
        // Help loads its URL directly, so the shadow records no posted url.
        assertEquals(m.getString(R.string.api_help_url), shadowOf(m.<WebView>findViewById(R.id.webview)).getLastLoadedUrl());
        assertNull(web().url);
        m.onBackPressed();
        click(R.id.menuList, 0);
        click(R.id.view_settings_fragment_list, 2);
        String shipped = text(m.findViewById(R.id.list_view_content)); // the bundled catalog's date
        m.findViewById(R.id.catalogButtonRefresh).performClick();
        Stand.waitFor(() -> !shipped.equals(text(m.findViewById(R.id.list_view_content))));
        // After the refresh the catalog reports 4 categories and 6 recipients with a new date.
        assertTrue(text(m.findViewById(R.id.list_view_content)).matches("Категорий 4\\|Дата каталога .+\\|Получателей 6"));
        m.onBackPressed();
        m.onBackPressed();

        // The login activity starts tabs for a result with request code 0, then pauses as it would
        // behind them.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        Intent tabsIntent = new Intent(c.get(), TabbedActivity.class);
        c.get().startActivityForResult(tabsIntent, 0);
        c.pause();
        click(R.id.menuList, 2);
        // The exit row finishes tabs; its result code is handed back to login before it resumes,
        // which must then show a logged-out user and an empty email.
        assertTrue(tabs.isFinishing());
        shadowOf(c.get()).receiveResult(tabsIntent, shadowOf((Activity) tabs).getResultCode(), null);
        c.resume();
        assertFalse(Stand.get(ILoginService.class).isLoggedIn());
        assertFalse(c.get().isFinishing());
        assertEquals("", text(c.get().findViewById(R.id.login_email_edit)));
    }
}
