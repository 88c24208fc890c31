/*
 * Replenish tab: on creation it shows a ReplenishListFragment through the inherited fragment
 * switcher, and on each resume it rebinds its tab button.
 */
package ru.pelraro.money.wallet.activities;

import android.os.Bundle;
import android.view.View;

import ru.pelraro.money.wallet.fragment.ReplenishListFragment;

public class ReplenishActivity extends AbstractAsyncActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReplenishListFragment replenishListFragment = new ReplenishListFragment();

        fragmentSwitcher.switchFragment(this, replenishListFragment, false);
	}
    
    
    @Override
    public void onResume() {
    	super.onResume();
        // The index is captured at resume time, while this tab is current; tapping the button
        // again while on this tab calls goHome, otherwise it switches to the captured index.
        final int tabNumber = ((TabbedActivity)getParent()).getTabHost().getCurrentTab();
        ((TabbedActivity) getParent()).getTabWidget().getChildTabViewAt(tabNumber).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if(((TabbedActivity)getParent()).getTabHost().getCurrentTab() == tabNumber) {
                            goHome();
                        } else {
                            ((TabbedActivity)getParent()).getTabHost().setCurrentTab(tabNumber);
                        }
                    }
                });
    }

}
