/*
 * Reacts only to the screen-off broadcast, by starting the credential-clearing service; other
 * actions are ignored.
 */
package ru.pelraro.money.wallet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts CleanCredentialsService when the screen goes off.
 */
public class LockScreenEventReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant means a null action simply fails the test.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            context.startService(new Intent(context, CleanCredentialsService.class));
        }
    }
}
