package ru.pelraro.money.wallet.widgets;

import android.content.Context;

/**
 * A quick action made of a drawable and a title resource.
 */
public class QuickActionShaded extends QuickAction {

    /**
     * Passes both resource ids to QuickAction and adds no behaviour of its own.
     */
    public QuickActionShaded(Context context, int drawableId, int titleId) {
        super(context, drawableId, titleId);
    }
}
