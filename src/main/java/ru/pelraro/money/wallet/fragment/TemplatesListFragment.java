/*
 * Lists saved payment templates in a pull-to-refresh list and opens the matching payment form when
 * one is tapped. Loading has two stages: updateDiaries asks templatesService to update the
 * entries, and its completion callback starts LoadTemplatesTask. That task reads all entries off
 * the main thread and installs a new TemplatesAdapter. Both stages check connectivity first and
 * end the refresh indicator on every path. A tap on an "email" template opens the wallet-transfer
 * form in tab 3; any other template is resolved to its provider and catalog item and opens a
 * payment form in tab 2.
 */
package ru.pelraro.money.wallet.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.inject.Inject;

import java.util.List;

import net.hockeyapp.android.ExceptionHandler;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.activities.AbstractAsyncActivity;
import ru.pelraro.money.wallet.activities.TabbedActivity;
import ru.pelraro.money.wallet.activities.adapters.TemplatesAdapter;
import ru.pelraro.money.wallet.domain.catalog.CatalogItem;
import ru.pelraro.money.wallet.domain.catalog.Provider;
import ru.pelraro.money.wallet.domain.user.PaymentTemplate;
import ru.pelraro.money.wallet.service.ITemplatesService;
import ru.pelraro.money.wallet.utils.Utils;
import ru.pelraro.money.wallet.widgets.PullToRefresh;

@ContentView(R.layout.view_payment_templates)
public class TemplatesListFragment extends AbstractTabContentFragment {
    public static final String TAG = Utils.logTag(TemplatesListFragment.class);

    @InjectView(R.id.templates_listview)
    private PullToRefresh listView;

    @Inject
    private ITemplatesService templatesService;


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstance) {
        return layoutInflater.inflate(R.layout.view_payment_templates, null);
    }

    @Override
    public boolean onPostCreate() {
        // Makes the account info area visible, then returns false to the caller.
        setAccountInfoVisible();
        return false;
    }

    @Override
    public void onViewCreated(View createdView, Bundle savedInstance) {
        super.onViewCreated(createdView, savedInstance);

        
        // Pulling the list runs the same two-stage reload as the initial load at the end of this
        // method.
        listView.setOnRefreshListener(new PullToRefresh.OnRefreshListener() {

            public void onRefresh() {
            	updateDiaries();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The adapter is read from the view on each tap, since LoadTemplatesTask replaces
                // it on every successful load.
                TemplatesAdapter adapter = (TemplatesAdapter) adapterView.getAdapter();
                if (adapter.getItem(position).getCategory().equals("email")) {
                    Integer template_id = adapter.getItem(position).getId();
                    ((TabbedActivity) getActivity().getParent()).getTabHost().setCurrentTab(3);
                    TransferToWalletFragment transferToWalletFragment = TransferToWalletFragment.newInstance(template_id);

                    fragmentSwitcher.switchFragment((AbstractAsyncActivity) ((TabbedActivity)
                            getActivity().getParent()).getCurrentActivity(),
                                                    transferToWalletFragment, true, true);
                } else {
                    String provider_alias = adapter.getItem(position).getProvider();

                    Integer template_id = adapter.getItem(position).getId();
                    // An id of -1 is treated as missing: the user gets a toast and a non-crash
                    // report carrying the provider alias is saved through HockeyApp's
                    // ExceptionHandler.
                    if (template_id == -1) {
                        informer.showToast(R.string.template_id_not_found);
                        ExceptionHandler.saveException(new RuntimeException(Utils.generateNonCrashMessage(provider_alias)), null);
                        return;
                    }
                    Provider provider = catalogService.findProviderByAlias(provider_alias);
                    // An alias unknown to the catalog is handled the same way, with a different
                    // toast.
                    if (provider == null) {
                        informer.showToast(R.string.shop_not_found);
                        ExceptionHandler.saveException(new RuntimeException(Utils.generateNonCrashMessage(provider_alias)), null);
                        return;
                    }
                    // The catalog item is fetched by id from catalogService rather than taken
                    // straight from the provider.
                    CatalogItem catalogItem = catalogService.findCatalogItemById(provider.getCatalogItem().getId());
                    ((TabbedActivity) getActivity().getParent()).getTabHost().setCurrentTab(2);
                    PaymentFragment paymentFragment = PaymentFragment.newInstance(provider, catalogItem, template_id);

                    fragmentSwitcher.switchFragment((AbstractAsyncActivity) ((TabbedActivity)
                            getActivity().getParent()).getCurrentActivity(),
                                                    paymentFragment, true, true);
                }
            }
        });
        updateDiaries();
    }

    private void updateDiaries() {
        if (!Utils.isOnline(getActivity())) {
            informer.showToast(R.string.offline_error);
            listView.onRefreshComplete();
        } else {
            listView.setRefreshing();
            // The refresh indicator is stopped in the callback before loading starts, and
            // LoadTemplatesTask turns it on again in onPreExecute.
            templatesService.updateDiaries(new Runnable() {
                public void run() {
                	listView.onRefreshComplete();
                    new LoadTemplatesTask().execute();
                }
            });
        }
		
	}

	private class LoadTemplatesTask extends AsyncTask<Void, Void, List<PaymentTemplate>> {

        @Override
        protected void onPreExecute() {

            // Connectivity is checked again because it can change between the update and the load;
            // cancel(true) keeps onPostExecute from running.
            if (!Utils.isOnline(getActivity())) {
                informer.showToast(R.string.offline_error);
                listView.onRefreshComplete();
                cancel(true);
            } else {
                listView.setRefreshing();
            }
        }

        @Override
        protected List<PaymentTemplate> doInBackground(Void... params) {
            List<PaymentTemplate> paymentTemplateList = templatesService.findAllDiaryEntries();

			return paymentTemplateList;
        }

        @Override
        protected void onPostExecute(List<PaymentTemplate> templates) {
            listView.onRefreshComplete();
            // The fragment may have been detached by the time loading ends, and a null list leaves
            // the current adapter in place.
            if (getActivity() != null && templates != null) {
                listView.setAdapter(new TemplatesAdapter(getActivity(), 0, templates));
            }
		}

        private String getTemplatesText(List<PaymentTemplate> templates) {
            String text = "";
            for (PaymentTemplate p : templates) {
                text += p.toString();
            }
            return text;
        }
    }

}
