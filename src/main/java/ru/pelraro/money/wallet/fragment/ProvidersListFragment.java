/*
 * Lists the providers of one catalog category and opens either an external link or a payment form
 * for the chosen provider. newInstance stores the category id, onCreate resolves it to parentItem,
 * and onViewCreated wires clicks and starts LoadProvidersTask. That task queries the providers in
 * the background, then sets the adapter and restores the list state if the fragment is still
 * attached. A provider with an external URL opens through an ACTION_VIEW intent. Otherwise the
 * provider and category go to PaymentFragment with template id 0.
 */
package ru.pelraro.money.wallet.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.inject.Inject;

import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.domain.catalog.CatalogItem;
import ru.pelraro.money.wallet.domain.catalog.Provider;
import ru.pelraro.money.wallet.fragment.adapter.ProviderArrayAdapter;
import ru.pelraro.money.wallet.service.ICatalogService;
import ru.pelraro.money.wallet.utils.Task;
import ru.pelraro.money.wallet.utils.Utils;

@ContentView(R.layout.layout_fragment_providers_list)
public class ProvidersListFragment extends AbstractTabContentFragment {
	public static final String TAG = Utils.logTag(CategoriesListFragment.class);
	@Inject
	private ICatalogService catalogService;
	@InjectView(R.id.list_view_content)
	private ListView listView;
	private CatalogItem parentItem;

	public static ProvidersListFragment newInstance(int parentCatalogId) {
		ProvidersListFragment fragment = new ProvidersListFragment();

		Bundle b = new Bundle();
		b.putInt("category_id", parentCatalogId);
		fragment.setArguments(b);

		return fragment;
	}
	
	@Override
	protected ListView getListView() {
		return this.listView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getInt returns 0 when "category_id" is absent, and that 0 is then passed to the lookup.
		this.parentItem = catalogService.findCatalogItemById(getArguments().getInt("category_id"));
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a container no view is returned, so onViewCreated does not run and the list is
		// neither wired nor loaded.
		if(container != null)
			return inflater.inflate(R.layout.layout_fragment_providers_list, null);
		return null;
	}

	@Override
	public void onViewCreated(View createdView, Bundle savedInstanceState) {
        super.onViewCreated(createdView, savedInstanceState);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				Provider currentItem = (Provider)parent.getItemAtPosition(position);
				Log.i(TAG, String.format("An item [%s] was selected: ", currentItem.getName()));

				// A non-empty external URL takes precedence and is handed to whatever activity
				// handles ACTION_VIEW for that URI.
				if(!Utils.isNullOrEmpty(currentItem.getExternalUrl())){
					// Если есть экстернал урл
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(currentItem.getExternalUrl()));
					ProvidersListFragment.this.startActivity(i);
				} else {
					// Template id 0 is still stored in the arguments, so PaymentFragment.onCreate
					// looks up template 0.
					PaymentFragment fragment = PaymentFragment.newInstance(currentItem, ProvidersListFragment.this.parentItem, 0);
					fragmentSwitcher.switchFragment(getActivity(), fragment);
				}
			}
		});
		
		// Starts loading after the click listener is set. The adapter is attached only later, in
		// onPostExecute.
		new LoadProvidersTask().execute();
	}
	
	@SuppressWarnings("unchecked")
	private class LoadProvidersTask extends Task<Void, Void, List<Provider>> {
		public List<Provider> doInBackground(Void... params) {
			System.out.println("LoadProvidersTask doInBackground");
			// Reads parentItem's id on the background thread, so the category must have been found
			// in onCreate.
			return catalogService.findAllProvidersForCategory(ProvidersListFragment.this.parentItem.getId());
		}

		public void onPostExecute(List<Provider> result) {
			System.out.println("LoadProvidersTask onPostExecute");
			// Skips the update if the query returned null or the fragment was detached before
			// loading finished. The list state is restored only after the adapter is set.
			if(result != null && ProvidersListFragment.this.parentItem != null && ProvidersListFragment.this.getActivity() != null) {
				ProviderArrayAdapter adapter = new ProviderArrayAdapter(getActivity(), R.layout.list_item_category2, R.id.item_title, result, ProvidersListFragment.this.parentItem);
				ProvidersListFragment.this.listView.setAdapter(adapter);
				ProvidersListFragment.this.restoreListViewState();
			}
		}
	}

}
