/*
 * Tests how the login service handles keys. A change of payment password must replace both the
 * session key and the stored key that is encrypted with the PIN. Logout must still end the session
 * after the user row has been deleted.
 */
package ru.pelraro.money.wallet.service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.money.wallet.Stand;
import ru.pelraro.money.wallet.dao.DBHelper;
import ru.pelraro.money.wallet.error.DMRApiError;
import ru.pelraro.money.wallet.network.login.DMRApiLoginRequest;
import ru.pelraro.money.wallet.network.password.DMRApiChangePasswordRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {

    @Test
    public void paymentPasswordChangeReplacesTheKey() throws Exception {
        ILoginService login = Stand.login();
        login.changePin("1234");
        String key = login.getKey();
        try {
            login.changePaymentPassword(new DMRApiChangePasswordRequest("9999", "4321"));
            // Reaching this line means a wrong old password was accepted.
            fail();
        } catch (DMRApiError e) {
            assertEquals("Неверный старый пароль", Stand.app().getString(e.getErrorDetailsResId()));
        }
        // A rejected change leaves the session key as it was.
        assertEquals(key, login.getKey());

        assertNotNull(login.changePaymentPassword(new DMRApiChangePasswordRequest("1111", "4321")));
        String newKey = login.getKey();
        assertNotEquals(key, newKey);
        // The balance call succeeds with the new key, so the server accepts that key.
        assertNotNull(Stand.get(IBalanceService.class).updateBalanceImmediately().getResult());
        // the stored key (encrypted with the PIN) is the new one
        Stand.get(KeyHolder.class).setKey(null);
        // With the in-memory key cleared, the PIN check must decrypt the stored copy and put the
        // new key back.
        assertTrue(login.checkEncryptedKey("1234"));
        assertEquals(newKey, login.getKey());
        login.logout();
        // Logging in again needs the new payment password 4321, because the change above replaced
        // 1111.
        login.doLogin(new DMRApiLoginRequest("alice@example.com", "alice123", "4321", false), false);
        assertTrue(login.isLoggedIn());
    }

    /** With the user row gone, no key counts as PIN-secured and logout still ends the session. */
    @Test
    public void logoutWithNoUserRowEndsTheSession() throws Exception {
        ILoginService login = Stand.login();
        Stand.get(DBHelper.class).getUserDao().deleteById(1);
        assertFalse(login.isPinSecured());
        login.logout();
        assertFalse(login.isLoggedIn());
    }
}
