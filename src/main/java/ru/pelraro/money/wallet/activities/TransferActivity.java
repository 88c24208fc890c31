/*
 * Hosts the transfer options screen: after the base activity's setup, it hands a new
 * TransferOptionsFragment to the inherited fragmentSwitcher, passing false.
 */
package ru.pelraro.money.wallet.activities;

import android.os.Bundle;

import ru.pelraro.money.wallet.fragment.TransferOptionsFragment;

public class TransferActivity extends AbstractAsyncActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TransferOptionsFragment fragment = new TransferOptionsFragment();
        fragmentSwitcher.switchFragment(this, fragment, false);
    }
}
