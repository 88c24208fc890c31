package ru.pelraro.money.wallet.utils;

import android.graphics.Color;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared colours and formatters (formatters are not thread-safe, so each call makes a new one).
 */
public final class Constants {

    public static final int NORMAL_LABEL_COLOR = Color.DKGRAY;

    public static final int ERROR_LABEL_COLOR = Color.RED;

    private Constants() {
    }

    /** The sum sent to the server: "1234.50". */
    public static DecimalFormat createMoneyFormatter() {
        // Locale.US keeps a point as the decimal separator on any device locale, so 1234.5 becomes
        // "1234.50".
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    }

    /** UI amount without sign ("1 234,50"); callers put the sign in front. */
    public static DecimalFormat createMoneyTextFormatter() {
        DecimalFormat format = createUiFormatter();
        // The empty negative prefix drops the minus, so -5 formats as "5,00".
        format.setNegativePrefix("");
        return format;
    }

    /** UI amount with the currency: "1 234,50 руб." ("-1 234,50 руб." when negative). */
    public static DecimalFormat createMoneyFullTextFormatter() {
        DecimalFormat format = createUiFormatter();
        format.setPositiveSuffix(" руб.");
        format.setNegativeSuffix(" руб.");
        return format;
    }

    public static SimpleDateFormat createDateFormatter() {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    }

    public static SimpleDateFormat historyDateFormatter() {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
    }

    private static DecimalFormat createUiFormatter() {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
        // US symbols with comma and space swapped in, so 1234.5 gives "1 234,50" on every locale.
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator(' ');
        return new DecimalFormat("#,##0.00", symbols);
    }
}
