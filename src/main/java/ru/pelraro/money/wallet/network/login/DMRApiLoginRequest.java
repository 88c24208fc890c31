/*
 * Carries the login credentials and the remember choice, all set in the constructor. Only the
 * password can change afterwards, through setPassword.
 */
package ru.pelraro.money.wallet.network.login;

public class DMRApiLoginRequest {

    private String email;

    private String password;

    private String paymentPassword;

    /**
     * Whether the user asked to remember the login.
     */
    private boolean save;

    public DMRApiLoginRequest(final String email, final String password, final String paymentPassword, final boolean save) {
        this.email = email;
        this.password = password;
        this.paymentPassword = paymentPassword;
        this.save = save;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The only mutator: it replaces the password on an existing request and leaves the email,
     * payment password and save flag untouched.
     */
    public void setPassword(final String password) {
        this.password = password;
    }

    public String getPaymentPassword() {
        return paymentPassword;
    }

    public boolean isSave() {
        return save;
    }
}
