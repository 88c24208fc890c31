/*
 * Reads and writes two boolean flags in the app's private shared preferences file, named after the
 * package. A flag that was never written reads as false.
 */
package ru.pelraro.money.wallet.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags in shared preferences telling whether the history and the invoices were fetched from the
 * server since the last login screen.
 */
public final class Preferences {

    private static final String HISTORY_UPDATED = "historyUpdated";

    private static final String INVOICES_UPDATED = "invoicesUpdated";

    private Preferences() {
    }

    public static boolean isHistoryUpdated(Context context) {
        return get(context).getBoolean(HISTORY_UPDATED, false);
    }

    /**
     * commit() writes to disk on the calling thread before returning, so the flag is stored once
     * this method ends.
     */
    public static void setHistoryUpdated(Context context, boolean updated) {
        get(context).edit().putBoolean(HISTORY_UPDATED, updated).commit();
    }

    public static boolean isInvoicesUpdated(Context context) {
        return get(context).getBoolean(INVOICES_UPDATED, false);
    }

    /**
     * Uses the same synchronous commit as setHistoryUpdated, on the separate invoicesUpdated key.
     */
    public static void setInvoicesUpdated(Context context, boolean updated) {
        get(context).edit().putBoolean(INVOICES_UPDATED, updated).commit();
    }

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
