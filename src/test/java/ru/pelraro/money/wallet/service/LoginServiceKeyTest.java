package ru.pelraro.money.wallet.service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.money.wallet.Stand;
import ru.pelraro.money.wallet.network.password.DMRApiChangePasswordRequest;
import ru.pelraro.money.wallet.utils.CryptoHelper;

import static org.junit.Assert.assertEquals;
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

    /** A wrong PIN whose decryption still passes the cipher's padding holds no key: the right PIN then restores the stored one. */
    @Test
    public void rightPinAfterAWrongOneRestoresTheKey() throws Exception {
        ILoginService login = Stand.login();
        login.changePin("1234");
        login.changePaymentPassword(new DMRApiChangePasswordRequest("1111", "4321"));
        String key = login.getKey();
        String stored = login.getUser().getKey();
        int pin = 0;
        // Finds a wrong four-digit PIN (e.g. 7 formats as "0007") whose decryption gives more than
        // SIGNATURE's length; 1234 is skipped as the right PIN.
        while (pin == 1234 || new CryptoHelper(String.format("%04d<CRYPTO_SALT>", pin)).decrypt(stored).length()
                <= LoginService.SIGNATURE.length()) {
            pin++;
        }
        // Clears the key in memory so checkEncryptedKey has to decrypt the stored one.
        Stand.get(KeyHolder.class).setKey(null);
        assertFalse(login.checkEncryptedKey(String.format("%04d", pin)));
        assertTrue(login.checkEncryptedKey("1234"));
        // The wrong PIN must not have replaced the key.
        assertEquals(key, login.getKey());
    }
}
