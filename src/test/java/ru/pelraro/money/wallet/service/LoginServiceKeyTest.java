package ru.pelraro.money.wallet.service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.money.wallet.Stand;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginServiceKeyTest {

    /** The stored key is encrypted with the PIN: only the same PIN decrypts it, a wrong one never throws. */
    @Test
    public void storedKeyOpensOnlyWithItsPin() {
        Stand.reset();
        ILoginService login = Stand.get(ILoginService.class);
        login.changePin("1234");
        assertTrue(login.checkEncryptedKey("1234"));
        assertFalse(login.checkEncryptedKey("9999"));
        assertTrue(login.isPinSecured());
    }
}
