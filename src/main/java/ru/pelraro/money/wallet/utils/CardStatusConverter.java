/*
 * Maps a BankCard's flags to one string resource, checked in a fixed priority order.
 */
package ru.pelraro.money.wallet.utils;

import android.content.Context;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.domain.user.BankCard;

/**
 * A bank card's flags as UI text; the first matching flag wins.
 */
public final class CardStatusConverter {

    private CardStatusConverter() {
    }

    public static String convert(Context context, BankCard card) {
        // This is the fallback when no flag is set. The order matters: a card that is both blocked
        // and verified shows as blocked, and an error, validation error or processing flag
        // outranks verified.
        int resId = R.string.card_status_unknown;
        if (card.isBlocked()) {
            resId = R.string.card_status_blocked;
        } else if (card.isNew()) {
            resId = R.string.card_status_new;
        } else if (card.isError() || card.isValidationError() || card.isProcess()) {
            resId = R.string.card_status_inactive;
        } else if (card.isVerified()) {
            resId = R.string.card_status_active;
        }
        return context.getString(resId);
    }
}
