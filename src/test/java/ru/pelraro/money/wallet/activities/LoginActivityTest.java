/*
 * Drives the login screen under Robolectric against the test stand's server. Each test starts from
 * a reset stand and a fresh server, creates a DBHelper, then builds a LoginActivity. Helpers type
 * credentials, then type the payment password into the latest dialog and wait until a new toast
 * shows or a next activity is queued, since an attempt ends in one or the other. The tests cover
 * validation and repeated wrong-password toasts, a remembered login that still works after the
 * in-memory key is cleared, and the browser intents for register and restore.
 */
package ru.pelraro.money.wallet.activities;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.Stand;
import ru.pelraro.money.wallet.dao.DBHelper;
import ru.pelraro.money.wallet.network.IDMRApiFacade;
import ru.pelraro.money.wallet.network.payment.make.DMRApiPaymentMakeRequest;
import ru.pelraro.money.wallet.service.ILoginService;
import ru.pelraro.money.wallet.service.KeyHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;

    @Before
    public void start() throws Exception {
        // Reset and fresh server come before the activity is built, so no login, key or server
        // data from an earlier test reaches it.
        Stand.reset();
        Stand.freshServer();
        // The helper is created for the application before the activity is set up; the instance
        // itself is not kept.
        new DBHelper(Stand.app());
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private EditText edit(int id) {
        return login.findViewById(id);
    }

    /**
     * True when a custom toast with this string resource's text was shown in a view holding
     * R.id.text; package-private and static, so other tests in this package can call it.
     */
    static boolean toasted(int text) {
        return ShadowToast.showedCustomToast(Stand.app().getString(text), R.id.text);
    }

    /** Types the payment password into the dialog shown and waits for a toast or the tab host. */
    private void payPassword(String password) throws Exception {
        // The count is read before the click, so the wait below ends only on a toast raised by
        // this attempt.
        int toasts = ShadowToast.shownToastCount();
        // Precondition: the payment password dialog is the newest dialog, opened by the preceding
        // enter click or by the activity itself.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.passwordEditPaymentPassword)).setText(password);
        dialog.findViewById(R.id.passwordButtonEnter).performClick();
        Stand.waitFor(() -> ShadowToast.shownToastCount() > toasts
                || shadowOf(login).peekNextStartedActivity() != null);
    }

    /**
     * Validation errors come back as toasts that the caller checks; a valid pair opens the payment
     * password dialog instead.
     */
    private void enter(String email, String password) {
        edit(R.id.login_email_edit).setText(email);
        edit(R.id.login_password_edit).setText(password);
        login.findViewById(R.id.enter).performClick();
    }

    @Test
    public void refusesBadInputAndWrongPassword() throws Exception {
        enter("", "alice123");
        assertTrue(toasted(R.string.validation_error_empty_email_password));
        enter("alice@example", "alice123");
        assertTrue(toasted(R.string.validation_error_email));
        // A well-formed address passes validation, so the blank payment password that follows gets
        // its own toast.
        enter("alice@example.com", "alice999");
        payPassword("");
        assertTrue(toasted(R.string.validation_error_empty_payment_password));
        // Toasts are reset each round so toasted sees only that round's; on rounds 1 and 2 the
        // typed password stays, on round 3 the warning shows and the password field is emptied.
        for (int i = 1; i <= 3; i++) {
            ShadowToast.reset();
            login.findViewById(R.id.enter).performClick();
            payPassword("1111");
            assertTrue(toasted(R.string.err_api_login_e0003));
            assertEquals(i == 3, toasted(R.string.login_warning));
            assertEquals(i == 3 ? "" : "alice999", edit(R.id.login_password_edit).getText().toString());
        }
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void logsInToPayTabAndAgainWhenRemembered() throws Exception {
        ((CheckBox) login.findViewById(R.id.remember_login)).setChecked(true);
        enter("alice@example.com", "alice123");
        payPassword("1111");
        Intent next = shadowOf(login).getNextStartedActivity();
        TabbedActivity tabs = Robolectric.buildActivity(TabbedActivity.class, next).setup().get();
        assertTrue(tabs.getCurrentActivity() instanceof PaymentActivity);
        TextView balance = tabs.getCurrentActivity().findViewById(R.id.accountBalance);
        // The balance shows a space between thousands and a comma before kopecks; a 100.00 payment
        // made straight through the API facade must appear after refresh as 4 900,00.
        assertEquals("5 000,00", balance.getText().toString());
        Stand.get(IDMRApiFacade.class).payToUser(new DMRApiPaymentMakeRequest("bob@example.com", "100.00", ""));
        tabs.getCurrentActivity().findViewById(R.id.balance_refresh_button).performClick();
        Stand.waitFor(() -> balance.getText().toString().equals("4 900,00"));

        // the remembered password is kept encrypted under the payment password
        assertNotEquals("alice123", Stand.get(ILoginService.class).getUser().getPassword());
        // With the key cleared, a new LoginActivity must prefill the email and a non-empty
        // password with remember checked.
        Stand.get(KeyHolder.class).setKey(null); // the next start: a new process, the same database
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("alice@example.com", edit(R.id.login_email_edit).getText().toString());
        assertTrue(edit(R.id.login_password_edit).length() > 0
                && ((CheckBox) login.findViewById(R.id.remember_login)).isChecked());
        // No enter click precedes this: with remembered credentials the payment password dialog is
        // expected to be showing already.
        payPassword("1111");
        assertEquals(TabbedActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerAndRestoreOpenBrowser() {
        login.findViewById(R.id.register).performClick();
        // Register and restore each queue a view intent whose data is the matching URI string
        // resource.
        assertEquals(login.getString(R.string.m_register_uri), shadowOf(login).getNextStartedActivity().getDataString());
        login.findViewById(R.id.label_restore).performClick();
        Intent restore = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, restore.getAction());
        assertEquals(login.getString(R.string.m_restore_uri), restore.getDataString());
    }
}
