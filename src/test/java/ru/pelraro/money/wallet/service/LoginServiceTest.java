package ru.pelraro.money.wallet.service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import ru.pelraro.money.wallet.Stand;
import ru.pelraro.money.wallet.domain.user.User;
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
    public void loginStoresTheUserAndWrongPasswordAnswersE0003() throws Exception {
        ILoginService login = Stand.login();
        assertTrue(login.isLoggedIn());
        User user = login.getUser();
        assertEquals("alice@example.com", user.getName());
        assertEquals("4100 1111 2222 3333", user.getAccount());
        assertEquals(0, new BigDecimal("5000").compareTo(user.getBalance()));
        assertEquals(0, new BigDecimal("15000").compareTo(user.getBalancelimit()));
        assertFalse(user.isRemember());

        login.logout();
        assertFalse(login.isLoggedIn());
        assertEquals("", login.getUser().getName());
        try {
            login.doLogin(new DMRApiLoginRequest("alice@example.com", "wrong", "1111", false), false);
            fail();
        } catch (DMRApiError e) {
            assertEquals("Неверный e-mail или пароль", Stand.app().getString(e.getErrorDetailsResId()));
        }
        assertFalse(login.isLoggedIn());
    }

    /** Remember keeps the password encrypted with the payment password; relogin sends it decrypted. */
    @Test
    public void rememberedUserReloginsWithSavedPassword() throws Exception {
        ILoginService login = Stand.login();
        login.doLogin(new DMRApiLoginRequest("alice@example.com", "alice123", "1111", true), false);
        String key = login.getKey();
        login.forgetUser();
        assertFalse(login.isLoggedIn());
        User user = login.getUser();
        assertTrue(user.isRemember());
        assertNotEquals("alice123", user.getPassword());

        login.doLogin(new DMRApiLoginRequest(user.getName(), user.getPassword(), "1111", true), true);
        assertTrue(login.isLoggedIn());
        assertNotEquals(key, login.getKey());
        assertEquals(0, new BigDecimal("5000").compareTo(login.getUser().getBalance()));
    }

    @Test
    public void paymentPasswordChangeReplacesTheKey() throws Exception {
        ILoginService login = Stand.login();
        login.changePin("1234");
        String key = login.getKey();
        try {
            login.changePaymentPassword(new DMRApiChangePasswordRequest("9999", "4321"));
            fail();
        } catch (DMRApiError e) {
            assertEquals("Неверный старый пароль", Stand.app().getString(e.getErrorDetailsResId()));
        }
        assertEquals(key, login.getKey());

        assertNotNull(login.changePaymentPassword(new DMRApiChangePasswordRequest("1111", "4321")));
        String newKey = login.getKey();
        assertNotEquals(key, newKey);
        assertNotNull(Stand.get(IBalanceService.class).updateBalanceImmediately().getResult());
        // the stored key (encrypted with the PIN) is the new one
        Stand.get(KeyHolder.class).setKey(null);
        assertTrue(login.checkEncryptedKey("1234"));
        assertEquals(newKey, login.getKey());
        login.logout();
        login.doLogin(new DMRApiLoginRequest("alice@example.com", "alice123", "4321", false), false);
        assertTrue(login.isLoggedIn());
    }
}
