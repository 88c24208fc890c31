/*
 * Hosts the app's screens in a TabHost: five visible tabs plus two hidden ones that other screens
 * switch to by index, templates at 5 and the map at 6 (the menu when the map library is missing).
 * It opens on the payment tab, and when started with a search_id extra it jumps straight to the
 * payment form for that provider. Child activities report back through the public isQiwiMapVisible
 * flag, the one-shot catalog-updated flag and three static flags set by SearchableActivity, which
 * onResume turns into a result code before finishing.
 */
package ru.pelraro.money.wallet.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

import roboguice.RoboGuice;
import roboguice.activity.RoboTabActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import ru.pelraro.money.wallet.LockScreenEventReciever;
import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.domain.catalog.CatalogItem;
import ru.pelraro.money.wallet.domain.catalog.Provider;
import ru.pelraro.money.wallet.fragment.PaymentFragment;
import ru.pelraro.money.wallet.utils.Utils;

@ContentView(R.layout.view_tabbar)
public class TabbedActivity extends RoboTabActivity {
    public static final String TAG = Utils.logTag(TabbedActivity.class);
    /**
     * One-shot flag: set by setCatalogUpdated and cleared by the first isCatalogUpdated read.
     */
    private boolean isCatalogUpdated;
    private boolean startedFromSearch;
    private BroadcastReceiver receiver;

    public boolean isStartedFromSearch() {
        return startedFromSearch;
    }

    /**
     * Set by QiwiMapActivity while it is shown; while true, selecting the second tab is redirected
     * to the map tab at index 6.
     */
    public boolean isQiwiMapVisible;
    @InjectView(R.id.templates_list_button) private ImageButton imageButton;

    /**
     * Static so that a SearchableActivity can set them for the TabbedActivity beneath it; onResume
     * consumes each one.
     */
    public static boolean searchReturned = false;
    public static boolean searchReturnedWithLogout = false;
    public static boolean searchReturnedWithWeakLogout = false;

    /**
     * With text null the tab gets the inflated icon-and-title view, otherwise a plain text
     * indicator where title and image go unused; the order of addTab calls fixes each tab's index.
     */
    private void addTab(Class activity, int title, int image, String tag, String text) {
        TabHost tabHost = getTabHost();
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);

        if (text == null) {
            View tabLayout = LayoutInflater.from(this).inflate(R.layout.view_tab_layout, null);
            ((TextView) tabLayout.findViewById(R.id.tab_text)).setText(title);
            ((ImageView) tabLayout.findViewById(R.id.tab_icon)).setImageResource(image);
            tabSpec.setIndicator(tabLayout);
        } else {
            tabSpec.setIndicator(text);
        }

        Intent intent = new Intent(this, activity);
        tabSpec.setContent(intent);
        tabHost.addTab(tabSpec);
    }

    private void addTab(Class activity, int title, int image, String tag) {
        addTab(activity, title, image, tag, null);
    }

    private void addTab(Class activity, String tag, String indicator) {
        addTab(activity, 0, 0, tag, indicator);
    }


    public boolean isCatalogUpdated() {
        // Returns the stored value and resets it, so after one setCatalogUpdated two calls give
        // true, then false.
        boolean lastValue = isCatalogUpdated;
        isCatalogUpdated = false;
        return lastValue;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isMapsLibExist = false;
        // The map tab needs the optional maps library; if the class cannot be loaded the Throwable
        // is swallowed and the flag stays false.
        try {
            Class maps_activity = Class.forName("com.google.android.maps.MapActivity");
            if (maps_activity != null) {
                isMapsLibExist = true;
            } else {
                isMapsLibExist = false;
            }
        } catch (Throwable ignored) {
        }
        addTab(HistoryActivity.class, R.string.tab_history, R.drawable.tab_item_history, "first-tab");
        addTab(ReplenishActivity.class, R.string.tab_replenish, R.drawable.tab_item_replenish, "second-tab");
        addTab(PaymentActivity.class, R.string.tab_pay, R.drawable.tab_item_pay, "third-tab");
        addTab(TransferActivity.class, R.string.tab_transfer, R.drawable.tab_item_transfer, "fourth-tab");
        addTab(MenuActivity.class, R.string.tab_menu, R.drawable.tab_item_menu, "fifth-tab");
        addTab(TemplatesListActivity.class, "sixth-tab", "Third tab");
        // Without the maps library, index 6 holds a second MenuActivity, so every tab keeps the
        // same index.
        addTab(isMapsLibExist ? QiwiMapActivity.class : MenuActivity.class, "seventh-tab", "Third tab");
        // Templates and map tabs stay hidden and are opened programmatically
        getTabWidget().getChildTabViewAt(5).setVisibility(View.GONE);
        getTabWidget().getChildTabViewAt(6).setVisibility(View.GONE);
        getTabHost().setCurrentTabByTag("third-tab");

        imageButton.setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The templates button opens hidden tab 5.
                getTabHost().setCurrentTab(5);
            }
        });

        handleIntent(getIntent());

        if(isMapsLibExist) {
            // The redirect listener is installed only when index 6 really holds QiwiMapActivity.
            getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    if (tabId.equalsIgnoreCase("second-tab") && isQiwiMapVisible) {
                        getTabHost().setCurrentTab(6);
                    }
                }
            });
        }

        // Screen on and off broadcasts go to LockScreenEventReciever for this activity's lifetime;
        // onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        receiver = new LockScreenEventReciever();
        registerReceiver(receiver, filter);
    }

    private boolean handleIntent(Intent intent) {
        // A value of -1 means no provider was passed; otherwise the payment tab (index 2) is
        // selected first so that getCurrentActivity returns its activity.
        int provider_id = intent.getIntExtra("search_id", -1);
        if (provider_id != -1) {
            if (intent.getBooleanExtra("started_from_search", false)) {
                startedFromSearch = true;
            }
            getTabHost().setCurrentTab(2);
            AbstractAsyncActivity activity = (AbstractAsyncActivity) getCurrentActivity();
            if (activity != null) {
                // If the tab's activity has not been injected yet, its members are injected
                // without views so that catalogService can be used here.
                if (activity.catalogService == null) {
                    RoboGuice.getInjector(activity).injectMembersWithoutViews(activity);
                }
                if (activity.catalogService != null) {
                    Provider provider = activity.catalogService.findProviderById(provider_id);
                    CatalogItem catalogItem = activity.catalogService.findCatalogItemById(provider.getCatalogItem()
                            .getId());
                    PaymentFragment paymentFragment = PaymentFragment
                            .newInstance(provider, catalogItem, 0);
                    activity.fragmentSwitcher.switchFragment(activity, paymentFragment, false);
                    return true;
                }
            }
        }
        return false;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_search:
                // The search item starts the standard search request.
                onSearchRequested();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkForCrashes();
        // Each flag is reset before finishing so it acts only once, and the result code tells the
        // activity that started this one why it closed; if several flags were set, the last
        // setResult wins.
        if(searchReturned) {
            searchReturned = false;
            setResult(R.integer.quit_exit_code);
            finish();
        }
        if(searchReturnedWithLogout) {
            searchReturnedWithLogout = false;
            setResult(R.integer.logout_exit_code);
            finish();
        }
        if(searchReturnedWithWeakLogout) {
            searchReturnedWithWeakLogout = false;
            setResult(R.integer.weak_logout_exit_code);
            finish();
        }
    }

    private void checkForCrashes() {
        // Checks for crash reports on every resume.
        CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID", new CrashManagerListener() {
            @Override
            public boolean onCrashesFound() {
                return true;
            }
        });
    }

    public void setCatalogUpdated() {
        isCatalogUpdated = true;
    }
}
