package ru.pelraro.money.wallet.service;

import android.util.Log;

import com.google.inject.Inject;
import com.j256.ormlite.dao.Dao;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;

import roboguice.inject.ContextSingleton;

import ru.pelraro.money.wallet.dao.DBHelper;
import ru.pelraro.money.wallet.domain.user.User;
import ru.pelraro.money.wallet.error.DMRApiError;
import ru.pelraro.money.wallet.error.LoginErrorBuilder;
import ru.pelraro.money.wallet.network.IDMRApiFacade;
import ru.pelraro.money.wallet.network.balance.AccountInfo;
import ru.pelraro.money.wallet.network.balance.DMRApiBalanceResponse;
import ru.pelraro.money.wallet.network.login.DMRApiLoginRequest;
import ru.pelraro.money.wallet.network.login.DMRApiLoginResponse;
import ru.pelraro.money.wallet.network.password.DMRApiChangePasswordRequest;
import ru.pelraro.money.wallet.network.password.DMRApiChangePasswordResponse;
import ru.pelraro.money.wallet.utils.CryptoHelper;
import ru.pelraro.money.wallet.utils.Utils;

/**
 * Service to simplify login/logout operations.
 *
 */
@ContextSingleton
public class LoginService extends BalanceService implements ILoginService {

    /**
     * Decrypted key text must start with this prefix; checkEncryptedKey uses it to tell whether
     * the current PIN decrypts the stored key, and loadEncryptedKey strips exactly this many
     * characters.
     */
    public static final String SIGNATURE = "120a340b450c670d";

    private static final String TAG = Utils.logTag(LoginService.class);

    @Inject
    private DBHelper helper;

    @Inject
    private IDMRApiFacade facade;

    @Inject
    private KeyHolder keyHolder;

    /**
     * Method provides the current user API key
     * @return the user API key
     */
    @Override
    public String getKey() {
        return keyHolder.getKey();
    }

    /**
     * Method returns a user from the database.
     * @return the user
     */
    @Override
    public User getUser() {
        // Returns null when the row is missing or the DAO throws; callers must check for null.
        User user = null;
        try {
            final Dao<User, Integer> dao = helper.getUserDao();
            // The user record always lives under id 1; every method here reads and updates that
            // single row.
            user = dao.queryForId(1);
        } catch (Exception e) {
            Log.d(TAG, "An exception was caught when retrieving a key", e);
        }
        return user;
    }

    /**
     * Method allows to set event handler which will be called
     * when a user is backed up.
     * @param listener the listener to be notified
     */
    @Override
    public void setOnUserBackedUpListener(DBHelper.OnUserBackedUpListener listener) {
        DBHelper.setOnUserBackedUpListener(listener);
    }

    /**
     * Method logouts a user
     */
    @Override
    public void logout() {
        try {
            final Dao<User, Integer> dao = helper.getUserDao();
            // If row 1 is missing, user is null and the NullPointerException is caught and logged;
            // the in-memory key is still cleared below.
            final User user = dao.queryForId(1);
            user.setKey("");
            clearUserData(user);
            dao.update(user);
        } catch (Exception e) {
            Log.d(TAG, "An exception was caught when logging out a user", e);
        } finally {
            keyHolder.setKey(null);
        }
    }

    /**
     * Method forgets a user
     */
    @Override
    public void forgetUser() {
        try {
            final Dao<User, Integer> dao = helper.getUserDao();
            final User user = dao.queryForId(1);
            user.setKey("");
            // Unlike logout, the name, password and remember flag are kept; only account and
            // balance fields are reset.
            forgetUserData(user);
            dao.update(user);
        } catch (Exception e) {
            Log.d(TAG, "An exception was caught when logging out a user", e);
        } finally {
            keyHolder.setKey(null);
        }
    }

    /**
     * If a key value of the key holder is not empty the current API key is not set.
     * Try to load a key from the stored user record.
     */
    @Override
    public void loadKey() {
        User user = getUser();
        // Only reloads when no key is held in memory, so a key already set by login or PIN change
        // is never overwritten here.
        if (Utils.isNullOrEmpty(keyHolder.getKey())) {
            boolean hasKey = (user != null) && !Utils.isNullOrEmpty(user.getKey());
            // With a wrong PIN the decrypted text lacks the signature, giving an empty key, which
            // isLoggedIn treats as logged out and the next loadKey tries again.
            keyHolder.setKey(hasKey ? loadEncryptedKey(user) : null);
            // A user row without a stored key means no remembered session, so leftover account and
            // balance data is wiped.
            if (!hasKey && user != null) {
                clearUserData(user);
                try {
                    helper.getUserDao().update(user);
                } catch (SQLException e) {
                    // Do nothing.
                }
            }
        }
    }

    /**
     * Checks whether a user is logged in.
     * @return true if a user is logged in
     */
    @Override
    public boolean isLoggedIn() {
        return !Utils.isNullOrEmpty(getKey());
    }

    /**
     * Send a login data to the API and update a current user in the database.
     * @param request request with a login data
     * @param isRelogin true if we should reuse a database password for relogin request
     * @throws DMRApiError in case of API request error
     */
    @Override
    public void doLogin(DMRApiLoginRequest request, boolean isRelogin) throws DMRApiError {
        try {
            // Send login API request.
            DMRApiLoginResponse response;
            if (!isRelogin) {
                response = facade.login(request);
            } else {
                // On relogin the request carries the stored cipher text, which is decrypted with
                // the payment password before sending.
                String password = decryptPassword(request.getPassword(), request.getPaymentPassword());
                request.setPassword(password);
                response = facade.login(request);
            }
            if (response != null) {
                // In case of success update a current user in the database.
                if (Utils.isNullOrEmpty(response.getErrorCode()) && response.getResult() != null) {
                    String key = response.getResult().getKey();
                    // Set a new API key.
                    keyHolder.setKey(key);
                    Dao<User, Integer> dao = helper.getUserDao();
                    User user = dao.queryForId(1);
                    // The row is read after the key is set; if it is missing, the
                    // NullPointerException is caught below, which drops the key again.
                    clearUserData(user);
                    // Update all user-specific data.
                    user.setName(request.getEmail());
                    user.setRemember(request.isSave());
                    // The password is stored encrypted with the payment password, the same pair
                    // decryptPassword needs on relogin.
                    String password = encryptPassword(request.getPassword(), request.getPaymentPassword());
                    user.setPassword(password);
                    dao.update(user);
                    // Remove user-specific data from the database.
                    helper.clearUserDatabase();
                    // Update wallet balance.
                    DMRApiBalanceResponse balanceResponse = facade.getBalance();
                    if (balanceResponse != null && balanceResponse.getResult() != null) {
                        AccountInfo info = balanceResponse.getResult();
                        if (info.getAccount() != null && info.getBalance() != null) {
                            // Convert account value.
                            user.setAccount(convertAccount(info.getAccount()));
                            // Unparseable or missing limit and balance values fall back to zero
                            // instead of failing the login.
                            user.setBalancelimit(Utils.safeParseBigDecimal(info.getBalanceLimit(), BigDecimal.ZERO));
                            user.setBalance(Utils.safeParseBigDecimal(info.getBalance(), BigDecimal.ZERO));
                            user.setBalanceDate(new Date());
                            Log.d(TAG, user.toString());
                            // Update user
                            dao.update(user);
                        }
                    }
                } else {
                    // The error builder's texts are keyed by this method's name.
                    throw new LoginErrorBuilder().getError(response, "doLogin");
                }
            }
        } catch (DMRApiError e) {
            // API errors are rethrown; every other exception is logged and the key dropped, so
            // isLoggedIn tells the caller the login failed.
            throw e;
        } catch (Exception e) {
            Log.d(TAG, "An exception was caught while logging in:", e);
            keyHolder.setKey(null);
        }
    }

    /**
     * Updates a user in the database.
     * @param user the updated user
     */
    @Override
    public void updateUser(User user) {
        try {
            Dao<User, Integer> dao = helper.getUserDao();
            dao.update(user);
        } catch (Exception e) {
            Log.d(TAG, "An exception was caught while restoring user in:", e);
        }
    }

    /**
     * Changes a payment password.
     * @param request a login data
     * @throws DMRApiError in case of API request error
     */
    @Override
    public DMRApiChangePasswordResponse changePaymentPassword(DMRApiChangePasswordRequest request) throws DMRApiError {
        DMRApiChangePasswordResponse response = null;
        // The error builder's texts are keyed by this method's name.
        final String method = "changePaymentPassword";
        try {
            response = facade.changePassword(request);
            if (response != null) {
                if (Utils.isNullOrEmpty(response.getErrorCode()) && response.getResult() != null) {
                    Dao<User, Integer> dao = helper.getUserDao();
                    User user = dao.queryForId(1);
                    user.setPassword("");
                    String key = response.getResult().getKey();
                    // A non-empty stored key means the key is remembered, so only then is the new
                    // key re-encrypted into the row.
                    if (!Utils.isNullOrEmpty(user.getKey())) {
                        // If user has the remember flag save a new key.
                        if (!Utils.isNullOrEmpty(key)) {
                            saveEncryptedKey(user, key);
                        } else {
                            // Set an empty key for remember flag but an empty key.
                            user.setKey("");
                        }
                    }
                    // The in-memory key is replaced even when empty, which logs the session out if
                    // the response carried no key.
                    keyHolder.setKey(key);
                    dao.update(user);
                } else {
                    throw new LoginErrorBuilder().getError(response, method);
                }
            }
        } catch (DMRApiError e) {
            throw e;
        } catch (Exception e) {
            Log.d(TAG, "An exception was caught while logging in:", e);
            // Non-API failures return null, so callers cannot tell a swallowed error from a
            // missing response.
            return null;
        }
        return response;
    }

    /**
     * Encrypts a current access key and saves it user record. Note, no user password.
     * @param user current user
     * @param key access key
     */
    private void saveEncryptedKey(User user, String key) {
        CryptoHelper helper = getHelper();
        // The signature is prepended so a later decrypt with the current PIN can be checked by
        // prefix.
        String cipherText = helper.encrypt(SIGNATURE + key);
        user.setKey(cipherText);
    }

    /**
     * Changes a wallet PIN.
     * @param newPin new pin
     */
    @Override
    public void changePin(String newPin) {
        User user = getUser();
        if (user != null) {
            // Only one active changePin is allowed.
            synchronized (keyHolder) {
                // Decrypt access key.
                String key = loadEncryptedKey(user);
                // Set new PIN and save a key encrypted with the new PIN.
                keyHolder.setPin(newPin);
                // The key is encrypted after setPin because getHelper reads the PIN from the key
                // holder at call time.
                saveEncryptedKey(user, key);
                try {
                    helper.getUserDao().update(user);
                } catch (SQLException e) {
                    Log.w(TAG, "An error was handled while changing a user key", e);
                }
                // keyHolder still holds the key, so loadKey leaves it unchanged and only clears
                // data if the stored key is empty.
                loadKey();
            }
        }
    }

    /**
     * Checks whether the current API key is secured by PIN.
     * @return true if the key is secured
     */
    @Override
    public boolean isPinSecured() {
        // Not secured if there's no user row or no encrypted key.
        User user = getUser();
        return user != null && !Utils.isNullOrEmpty(user.getKey()) && (!checkEncryptedKey() || !Utils.isNullOrEmpty(keyHolder.getPin()));
        // Not secured if there's a key and no PIN.
    }

    /**
     * Checks encryption of the current access key with a given pin.
     * @param pin some pin
     * @return true if the stored access key is encrypted with the given pin
     */
    @Override
    public boolean checkEncryptedKey(String pin) {
        // Setting the PIN and reading with it must not interleave with changePin, which locks the
        // same object.
        synchronized (keyHolder) {
            keyHolder.setPin(pin);
            loadKey();
            return checkEncryptedKey();
        }
    }

    /**
     * Checks encryption of the current access key with the current pin.
     * @return true if the stored access key is encrypted with the current pin
     */
    @Override
    public boolean checkEncryptedKey() {
        User user = getUser();
        boolean checked = false;
        if (user != null) {
            CryptoHelper helper = getHelper();
            // Try to decrypt the access key with current pin.
            String plainText = helper.decrypt(user.getKey());
            checked = plainText.startsWith(SIGNATURE);
        }
        return checked;
    }

    /**
     * Decrypt the access key.
     * @param user current user
     * @return access key (empty string if the decrypted text does not start with the signature)
     */
    private String loadEncryptedKey(User user) {
        CryptoHelper helper = getHelper();
        String plainText = helper.decrypt(user.getKey());
        // Key is encrypted with the given pin if the decrypted text starts with the signature.
        String result = plainText.startsWith(SIGNATURE) ?
                plainText.substring(SIGNATURE.length()) : "";
        return result;
    }

    /**
     * Decrypts the user's password.
     * @param cipherText cipher text
     * @param pin payment password
     * @return user's password
     */
    private String decryptPassword(String cipherText, String pin) {
        CryptoHelper helper = getPasswordHelper(pin);
        String plainText = helper.decrypt(cipherText);
        return plainText;
    }

    /**
     * Encrypts the user's password.
     * @param plainText user's password
     * @param pin payment password
     * @return cipher text
     */
    private String encryptPassword(String plainText, String pin) {
        CryptoHelper helper = getPasswordHelper(pin);
        String cipherText = helper.encrypt(plainText);
        return cipherText;
    }

    /**
     * Method returns a helper for API key crypto transformation with the pin from the pin holder.
     * @return the crypto helper for API key encryption operations
     */
    private CryptoHelper getHelper() {
        // The API key cipher uses the PIN plus a fixed suffix, so the same PIN always gives the
        // same cipher key.
        return new CryptoHelper(keyHolder.getPin() + "<CRYPTO_SALT>");
    }

    /**
     * Method returns a helper for user password crypto transformation with the payment password.
     * @return the crypto helper for user password encryption operations
     */
    private CryptoHelper getPasswordHelper(String pin) {
        // The user password cipher uses the payment password as is, independent of the PIN in the
        // key holder.
        return new CryptoHelper(pin);
    }

    /**
     * Clears user-specific data of a user record.
     * @param user the user to be cleared
     */
    private void clearUserData(User user) {
        // The user-specific fields of the single user row are reset; the stored key is left to the
        // caller.
        user.setAccount("");
        user.setBalance(BigDecimal.ZERO);
        user.setBalancelimit(BigDecimal.ZERO);
        user.setBalanceDate(null);
        user.setName("");
        user.setPassword("");
        user.setRemember(false);
    }

    /**
     * Clears user-specific data but save a username.
     * @param user the user to be cleared
     */
    private void forgetUserData(User user) {
        user.setAccount("");
        user.setBalance(BigDecimal.ZERO);
        user.setBalancelimit(BigDecimal.ZERO);
        user.setBalanceDate(null);
    }
}
