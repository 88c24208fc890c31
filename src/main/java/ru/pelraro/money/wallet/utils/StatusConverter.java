/*
 * Turns a status string into a UI string resource. isNew and isRejected are exposed as exact,
 * case-sensitive tests.
 */
package ru.pelraro.money.wallet.utils;

import android.content.Context;

import ru.pelraro.money.wallet.R;

/**
 * Payment and invoice statuses (NEW, PAID, REJECTED) as UI text.
 */
public final class StatusConverter {

    private StatusConverter() {
    }

    public static String convert(Context context, String status) {
        // This is the fallback for null, lower-case or any other value, because each test is an
        // exact equals on the literal; "paid", for example, shows as unknown.
        int resId = R.string.status_unknown;
        if (isNew(status)) {
            resId = R.string.status_new;
        } else if ("PAID".equals(status)) {
            resId = R.string.status_paid;
        } else if (isRejected(status)) {
            resId = R.string.status_rejected;
        }
        return context.getString(resId);
    }

    public static boolean isNew(String status) {
        return "NEW".equals(status);
    }

    public static boolean isRejected(String status) {
        return "REJECTED".equals(status);
    }
}
