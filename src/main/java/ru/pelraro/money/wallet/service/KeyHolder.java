package ru.pelraro.money.wallet.service;

import com.google.inject.Singleton;

/**
 * Application-wide holder of the session key and the PIN.
 */
@Singleton
public class KeyHolder {

    /**
     * Volatile, so a value set on one thread is seen by the next read on any other thread.
     */
    private volatile String key;

    private volatile String pin;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
