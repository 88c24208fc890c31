package ru.pelraro.money.wallet.service;

import ru.pelraro.money.wallet.dao.DBHelper;
import ru.pelraro.money.wallet.domain.user.User;
import ru.pelraro.money.wallet.error.DMRApiError;
import ru.pelraro.money.wallet.network.login.DMRApiLoginRequest;
import ru.pelraro.money.wallet.network.password.DMRApiChangePasswordRequest;
import ru.pelraro.money.wallet.network.password.DMRApiChangePasswordResponse;

/**
 * Provides a generic interface in a various login/logout operations. 
 */
public interface ILoginService {
	
	/**
	 * Is the user logged in.
	 * @return
	 */
	boolean isLoggedIn();
	
	/**
	 * Performs a login operation itself.
	 * @throws DMRApiError
	 */
	void doLogin(DMRApiLoginRequest loginRequest, boolean isRelogin) throws DMRApiError;

	/**
	 * Does a user restore logout.
	 */
	void logout();
	
	/**
	 * Performs a password change.
	 * @throws DMRApiError
	 */
	DMRApiChangePasswordResponse changePaymentPassword(DMRApiChangePasswordRequest request) throws DMRApiError;
	
	/**
	 * Should set a flag 'force-refresh' to all (login, user, fees, etc) services in the application.
	 */
	void forgetUser();

    /**
     * Check the key.
     * @param passwd
     * @return <code>true</code> if pin is correct, otherwise <code>false</code>.
     */
    boolean checkEncryptedKey(String passwd);

    /**
	 * Returns a current logged in user.
	 * @return
	 */
	User getUser();

    /**
     * Returns the encryption key 
     */
    String getKey();
	
	/**
	 * Updates the current user.
	 * @param updatedUser
	 */
	void updateUser(User updatedUser);
	
	/**
	 * Registers a listener that DBHelper notifies once the user has been backed up.
	 */
	void setOnUserBackedUpListener(DBHelper.OnUserBackedUpListener onUserBackedUpListener);

    /**
     * Whether user set up the temporary password or not
     * @return <code>true</code> if user has set up the password, otherwise <code>false</code>
     */
    boolean isPinSecured();

    /**
     * Generates the solt and stores password in secure way.
     * @param pin
     */
    void changePin(String pin);

    /**
     * Loads the encryption key later returned by getKey.
     */
    void loadKey();

    /**
     * Checks the stored encrypted key without a supplied password.
     */
    boolean checkEncryptedKey();
}
