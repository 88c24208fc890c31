package ru.pelraro.money.wallet;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
