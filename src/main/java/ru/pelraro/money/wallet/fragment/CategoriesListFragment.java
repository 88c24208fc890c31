/*
 * Builds the home tab: a list header holds a banner gallery and an invoice counter, and the
 * catalog categories are listed below it. When the view is created, the list and header are set up
 * and any scroll and gallery positions saved in onPause are applied once. The categories are then
 * loaded in the background. onResume loads them again when the parent TabbedActivity reports an
 * updated catalog. Every successful category load refreshes the incoming-invoice count, which the
 * account info's update button can also start. Tapping a category or a banner opens its providers,
 * a web page, or another tab.
 */
package ru.pelraro.money.wallet.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.List;

import roboguice.inject.InjectView;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.activities.AbstractAsyncActivity;
import ru.pelraro.money.wallet.activities.TabbedActivity;
import ru.pelraro.money.wallet.activities.adapters.ImageAdapter;
import ru.pelraro.money.wallet.domain.catalog.CatalogItem;
import ru.pelraro.money.wallet.fragment.adapter.CategoryArrayAdapter;
import ru.pelraro.money.wallet.mixin.AccountInfo;
import ru.pelraro.money.wallet.utils.Task;
import ru.pelraro.money.wallet.utils.Utils;
import ru.pelraro.money.wallet.widgets.PointsGallery;

public class CategoriesListFragment extends AbstractTabContentFragment {

    public static final String TAG = Utils.logTag(CategoriesListFragment.class);

    /**
     * These header views are looked up in initListViewHeader, so they are only set after
     * onViewCreated has run.
     */
    private LinearLayout categoriesHeader;
    private View invoicesHeader;
    private View invoicesProgress;
    private TextView invoicesText;
    private TextView invoicesCountText;

    private PointsGallery gallery;

    @InjectView(R.id.list_view_content)
    private ListView listView;

    @Override
    protected ListView getListView() {
        return listView;
    }

    private boolean isInitialized = false;
    /**
     * The scroll offset and gallery position saved in onPause; zero means there is nothing to
     * restore.
     */
    private int lastScrollY = 0;
    private int lastGalleryPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_categories_list, container, false);
    }

    @Override
    public boolean onPostCreate() {
        setAccountInfoVisible();
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onViewCreated already loads the categories; this reload covers resuming with an existing
        // view after the catalog tab has downloaded new data.
        if (((TabbedActivity) getActivity().getParent()).isCatalogUpdated()) {
            new LoadingCategoriesTask().execute();
        }
    }

    @Override
    public void onViewCreated(View createdView, Bundle savedInstanceState) {
        super.onViewCreated(createdView, savedInstanceState);

        // The header is added here, before LoadingCategoriesTask sets an adapter, because older
        // Android versions required addHeaderView to be called before setAdapter.
        initListView();
        initListViewHeader();
        isInitialized = true;

        // Each restored value is reset to zero, so a later view creation without a pause in
        // between does not apply it again. A saved value of zero is the default and is skipped.
        if (lastScrollY != 0) {
            listView.scrollTo(0, lastScrollY);
            lastScrollY = 0;
        }
        if (lastGalleryPosition != 0) {
            gallery.setSelection(lastGalleryPosition);
            lastGalleryPosition = 0;
        }

        new LoadingCategoriesTask().execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The state is saved before the view may be destroyed, so a recreated view can return to
        // the same banner and scroll offset.
        lastGalleryPosition = gallery.getSelectedItemPosition();
        lastScrollY = listView.getScrollY();
    }

    private void initListView() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the providers of the tapped category, selected by its catalog id.
                CatalogItem catalogItem = (CatalogItem) parent.getItemAtPosition(position);

                Log.i(TAG,
                        String.format("An item [%s] was selected: ", catalogItem.getName()));
                ProvidersListFragment fragment = ProvidersListFragment.newInstance(catalogItem
                        .getId());

                fragmentSwitcher.switchFragment(getActivity(), fragment);
            }
        });
    }

    private void initListViewHeader() {
        categoriesHeader = (LinearLayout) getActivity().getLayoutInflater().inflate(
                R.layout.list_categories_header, listView, false);
        // With a header added, item positions are offset by one; getItemAtPosition accounts for
        // that, so the click handler gets the right item. The header itself is not selectable: it
        // has no item for the handler.
        listView.addHeaderView(categoriesHeader, null, false);

        ((AbstractAsyncActivity) getActivity()).getAccountInfo().setOnUpdateClickListener(
                new AccountInfo.OnUpdateClickListener() {

                    // The account info's update button re-runs the invoice count without reloading
                    // the categories.
                    @Override
                    public void onUpdateClick() {
                        new UpdateInvoicesCountTask().execute();
                    }

                });

        gallery = (PointsGallery) categoriesHeader.findViewById(R.id.categoriesGallery);
        // The gallery fills the header's width, and its height wraps the banner images.
        gallery.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // There are five banners, so the switch below handles positions 0 to 3 explicitly and
        // sends position 4 to the default branch.
        gallery.setAdapter(new ImageAdapter(new int[] { R.drawable.ban_2, R.drawable.ban_3,
                R.drawable.ban_4, R.drawable.ban_6, R.drawable.ban_7 }));
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The map tab opens only if the maps class can be loaded; any exception from
                // Class.forName leaves the flag false.
                boolean isMapsLibExist = false;
                try {
                    Class<?> clazz = Class.forName("com.google.android.maps.MapActivity");
                    isMapsLibExist = clazz != null;
                } catch (Exception e) {
                }

                switch (position) {
                case 0:
                    // Заполнить QIWI-кошелек
                	((TabbedActivity)getActivity().getParent()).isQiwiMapVisible = false;
                	((TabbedActivity)getActivity().getParent()).getTabHost().setCurrentTab(1);
                	
                    // The replenish page opens in the activity of tab 1, which was made current
                    // just above, not in this fragment's activity. Without a login key the tab
                    // still switches, but no page opens.
                    final String key = loginService.getKey();
                    if (!Utils.isNullOrEmpty(key)) {
                        String postData = "key=" + URLEncoder.encode(key);
                        AbstractTabContentFragment webFragment = WebFragment.newInstance(getString(R.string.api_replenish_url), postData);
                        fragmentSwitcher.switchFragment((AbstractAsyncActivity) ((TabbedActivity)getActivity().getParent()).getCurrentActivity(), webFragment);
                    }
                    break;

                case 1:
                    // Оплатить пластиковой картой
                	((TabbedActivity)getActivity().getParent()).getTabHost().setCurrentTab(3);

                    // As in case 0, the page goes to the activity that is now current in the tab
                    // host, here tab 3.
                    final String paykey = loginService.getKey();
                    if (!Utils.isNullOrEmpty(paykey)) {
                        String postData = "key=" + URLEncoder.encode(paykey);
                        WebFragment paycardFragment = WebFragment.newInstance(getString(R.string.api_paycard_url), postData);
                        fragmentSwitcher.switchFragment((AbstractAsyncActivity) ((TabbedActivity)getActivity().getParent()).getCurrentActivity(), paycardFragment);
                    }
                	break;

                case 2:
                	// Without the maps library this banner does nothing.
                	if (isMapsLibExist) {
                		((TabbedActivity)getActivity().getParent()).getTabHost().setCurrentTab(6);
                	}
                	break;

                case 3:
                	// Looks up the category by its alias and opens its providers in this tab, the
                	// same way a tap on a list item does.
                	CatalogItem internet = catalogService.findCatalogItemByAlias("internet");
                    Log.i(TAG, String.format("An item [%s] was selected: ", internet.getName()));
                    ProvidersListFragment provFragment = ProvidersListFragment.newInstance(internet.getId());
                    fragmentSwitcher.switchFragment(getActivity(), provFragment);
                    break;

                default:
                	// Position 4, and any higher position, opens the providers of the category
                	// whose alias is phone.
                	CatalogItem mobile = catalogService.findCatalogItemByAlias("phone");
                    Log.i(TAG, String.format("An item [%s] was selected: ", mobile.getName()));
                    ProvidersListFragment prFragment = ProvidersListFragment.newInstance(mobile.getId());
                    fragmentSwitcher.switchFragment(getActivity(), prFragment);
                    break;
                }
            }
        });

        invoicesCountText = (TextView) categoriesHeader
                .findViewById(R.id.item_invoices_header_count);
        invoicesText = (TextView) categoriesHeader.findViewById(R.id.item_invoices_header);
        invoicesProgress = categoriesHeader.findViewById(R.id.invoicesProgress);

        invoicesHeader = categoriesHeader.findViewById(R.id.invoicesHeader);
        invoicesHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the invoice counter in the header opens the invoices screen.
                InvoicesFragment fragment = InvoicesFragment.newInstance(true);
                fragmentSwitcher.switchFragment(getActivity(), fragment);
            }
        });
    }



    /**
     * Reads the categories from the catalog service off the main thread. Unlike
     * UpdateInvoicesCountTask, it makes no online check.
     */
    private class LoadingCategoriesTask extends Task<Void, Void, List<CatalogItem>> {

        @Override
        protected List<CatalogItem> doInBackground(Void... params) {
            return catalogService.findAllCatalogItems();
        }

        @Override
        protected void onPostExecute(List<CatalogItem> catalogItems) {
            // Guards against the fragment being detached before the load finishes. A null list
            // leaves the old adapter in place and skips the invoice count.
            if (getActivity() != null && catalogItems != null) {
                CategoryArrayAdapter categoryArrayAdapter = new CategoryArrayAdapter(
                        getActivity(), R.layout.list_item_category, R.id.item_title,
                        catalogItems);
                listView.setAdapter(categoryArrayAdapter);
                restoreListViewState();

                // Starting the count here means it runs after every category load, including the
                // reloads from onResume.
                new UpdateInvoicesCountTask().execute();
            }
        }
    }

    private class UpdateInvoicesCountTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            // When offline the task cancels, so onPostExecute never runs and the progress
            // indicator and count stay as they were.
            if (!Utils.isOnline(getActivity())) {
                informer.showToast(R.string.offline_error);
                cancel(true);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Updates the invoices through the service, then returns the number of incoming ones.
            invoicesService.update();
            return invoicesService.findIncomingInvoices().size();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Replaces the progress indicator with the number. A result of 3 shows "3" and reveals
            // the header; a result of 0 hides the header.
            invoicesCountText.setText(result.toString());
            invoicesProgress.setVisibility(View.GONE);
            invoicesCountText.setVisibility(View.VISIBLE);

            if (result > 0) {
                invoicesHeader.setVisibility(View.VISIBLE);

                // Scales the height from 0 to full size over 100 ms while the width stays fixed.
                // With the default pivot at the top-left corner, the header unfolds downward.
                ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
                animation.setDuration(100);
                invoicesHeader.startAnimation(animation);
            } else {
                invoicesHeader.setVisibility(View.GONE);
            }
        };
    }
}
