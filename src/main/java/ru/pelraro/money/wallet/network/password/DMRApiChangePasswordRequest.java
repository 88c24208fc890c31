/*
 * Carries the old and new payment passwords, set once in the constructor and never changed.
 * Nothing checks that they differ or are non-null.
 */
package ru.pelraro.money.wallet.network.password;

/**
 * Changes the payment password.
 */
public class DMRApiChangePasswordRequest {

    private String oldPassword;

    private String newPassword;

    public DMRApiChangePasswordRequest(final String oldPassword, final String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }
}
