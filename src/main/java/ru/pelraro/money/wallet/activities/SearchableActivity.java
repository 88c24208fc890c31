/*
 * Handles a search intent by trimming spaces from the query, lowercasing it and looking up similar
 * providers in the catalog service on a background task, then lists them or shows a default text
 * when none match. Picking a provider opens a new TabbedActivity for that provider's id and waits
 * for its result. Logout, weak-logout and quit codes coming back set static flags on
 * TabbedActivity and finish this screen, so the tabbed screen beneath it acts on them in its
 * onResume.
 */
package ru.pelraro.money.wallet.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.inject.Inject;

import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.activities.adapters.ProviderListAdapter;
import ru.pelraro.money.wallet.domain.catalog.Provider;
import ru.pelraro.money.wallet.mixin.Informer;
import ru.pelraro.money.wallet.service.ICatalogService;

@ContentView(R.layout.layout_activity_search)
public class SearchableActivity extends AbstractAsyncActivity {
    @Inject protected ICatalogService catalogService;
    @Inject protected Informer informer;
    @InjectView(R.id.search_listview) ListView listView;
    @InjectView(R.id.search_progress_bar) ProgressBar progressBar;
    @InjectView(R.id.search_default_text) TextView textView;
    
    private List<Provider> providerItemList;
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these three exit codes are handled; any other result, such as a plain back press,
        // leaves the search results open.
        switch(resultCode) {
            case R.integer.logout_exit_code: TabbedActivity.searchReturnedWithLogout = true;
                finish();
                break;
            case R.integer.weak_logout_exit_code: TabbedActivity.searchReturnedWithWeakLogout = true;
                finish();
                break;
            case R.integer.quit_exit_code: TabbedActivity.searchReturned = true;
                finish();
                break;
        }
    }

    /** Called when the activity is first created. */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // Only plain spaces are stripped, one character per pass, and other whitespace stays;
            // a query of only spaces ends up empty and is still searched.
            while(query.startsWith(" ")) {
                query = query.substring(1);
            }
            while(query.endsWith(" ")) {
                query = query.substring(0, query.length() - 1);
            }
            new SearchLoadingTask().execute(query);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                final Provider provider = (Provider) parent.getItemAtPosition(position);
                Intent intent = new Intent(getApplicationContext(), TabbedActivity.class);
                // search_id is what TabbedActivity.handleIntent uses to open the payment form for
                // this provider, and started_from_search marks that it came from here.
                intent.putExtra("started_from_search", true);
                intent.putExtra("search_id", provider.getId());
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // A further search key press is swallowed while this screen is up.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) return true;
        return super.onKeyUp(keyCode, keyEvent);
    }
    
    private class SearchLoadingTask extends AsyncTask<String, Void, List<Provider>> {

		@Override
		protected void onPreExecute() {
			// Only the progress bar is visible while the lookup runs.
			listView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
		}
		
		@Override
		protected List<Provider> doInBackground(String... params) {
    		// Without a query the task yields null, which onPostExecute treats like no matches.
    		if (params != null && params.length > 0)
    			return catalogService.findSimilarProviders(params[0].toLowerCase());
    		return null;
		}
		
        @Override
        protected void onPostExecute(List<Provider> providers) {
			progressBar.setVisibility(View.GONE);
        	// A null or empty result shows the default text instead of the list.
        	if (providers != null && providers.size() != 0) {
        		listView.setVisibility(View.VISIBLE);
        		listView.setDivider(getResources().getDrawable(R.drawable.category_list_divider));
    			ProviderListAdapter catalogListAdapter = new ProviderListAdapter(getApplicationContext(), providers);
    			listView.setAdapter(catalogListAdapter);
        	} else {
        		textView.setVisibility(View.VISIBLE);
        	}
		}
    }
}
