/*
 * Lists catalog properties and lets the user download the catalog again on demand. The list is
 * rebuilt from the catalog service each time the fragment resumes. The refresh button starts a
 * background update that reports its progress into a cancelable progress dialog through an
 * IProgress callback. A successful update marks the catalog as updated on the parent
 * TabbedActivity and rebuilds the list; a caught IllegalArgumentException shows an error toast
 * instead. Only the most recently started update task is kept, and that task is cancelled when the
 * fragment is destroyed.
 */
package ru.pelraro.money.wallet.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.google.inject.Inject;

import java.util.List;

import roboguice.inject.InjectView;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.activities.TabbedActivity;
import ru.pelraro.money.wallet.activities.adapters.CatalogInfoListAdapter;
import ru.pelraro.money.wallet.domain.catalog.Property;
import ru.pelraro.money.wallet.service.ICatalogService;
import ru.pelraro.money.wallet.service.IProgress;
import ru.pelraro.money.wallet.utils.Utils;

public class CatalogListFragment extends AbstractTabContentFragment {

    public static final String TAG = Utils.logTag(CatalogListFragment.class);

    @InjectView(R.id.list_view_content)
    private ListView listView;
    @InjectView(R.id.catalogButtonRefresh)
    private Button buttonRefresh;

    @Inject
    private ICatalogService catalogService;
    private UpdateCatalogTask updateCatalogTask;

    @Override
    protected ListView getListView() {
        return listView;
    }

    public static CatalogListFragment newInstance() {
        CatalogListFragment catalogListFragment = new CatalogListFragment();
        return catalogListFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);

        buttonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click creates a new task and overwrites the reference, so onDestroy cancels
                // only the latest one; tasks started earlier keep running.
                updateCatalogTask = new UpdateCatalogTask();
                updateCatalogTask.execute();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstance) {
        return inflater.inflate(R.layout.layout_fragment_catalog, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up catalog data that was written while the fragment was
        // paused.
        reloadListViewData();
    }

    protected void reloadListViewData() {
        List<Property> catalogInfo = catalogService.findProperties();
        // Binding is skipped when the fragment is detached or the service returns null.
        // restoreListViewState runs only after a new adapter is set, so the saved state applies to
        // the fresh rows.
        if (getActivity() != null && catalogInfo != null) {
            CatalogInfoListAdapter catalogInfoAdapter = new CatalogInfoListAdapter(getActivity(),
                    catalogInfo);
            listView.setAdapter(catalogInfoAdapter);
            restoreListViewState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateCatalogTask != null) {
            updateCatalogTask.cancel(true);
        }
    }

    private class UpdateCatalogTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            if (!Utils.isOnline(getActivity())) {
                informer.showToast(R.string.offline_error);
                cancel(true);
            } else {
                informer.showProgressDialog();
                // A cancelable dialog lets the user abort: its cancel listener cancels the task,
                // which stops onPostExecute from running, so neither the success path nor the
                // error path runs.
                informer.getProgressDialog().setCancelable(true);
                informer.getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
                // The bar starts at zero; the service supplies the maximum later through setMax.
                informer.getProgressDialog().setProgress(0);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The task itself is passed to the service together with the progress callbacks.
                // Each callback forwards directly to the shared progress dialog.
                catalogService.update(this, new IProgress() {

                    @Override
                    public void setMax(int max) {
                        informer.getProgressDialog().setMax(max);
                    }

                    @Override
                    public void setProgress(int value) {
                        informer.getProgressDialog().setProgress(value);
                    }

                    @Override
                    public void incrementProgressBy(int diff) {
                        informer.getProgressDialog().incrementProgressBy(diff);
                    }
                });
                return true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            informer.dismissProgressDialog();
            // The parent activity's updated flag is what CategoriesListFragment checks in onResume
            // to decide whether to reload its categories.
            if (result) {
                ((TabbedActivity)getActivity().getParent()).setCatalogUpdated();
                reloadListViewData();
            } else {
                informer.showToast(R.string.update_error);
            }
        }
    }
}
