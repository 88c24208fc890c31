/*
 * Hosts the payment templates list: after the base activity's setup, it hands a new
 * TemplatesListFragment to the inherited fragmentSwitcher, passing false.
 */
package ru.pelraro.money.wallet.activities;

import android.os.Bundle;

import ru.pelraro.money.wallet.fragment.TemplatesListFragment;

public class TemplatesListActivity extends AbstractAsyncActivity {
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        TemplatesListFragment fragment = new TemplatesListFragment();
        fragmentSwitcher.switchFragment(this, fragment, false);
    }
}
