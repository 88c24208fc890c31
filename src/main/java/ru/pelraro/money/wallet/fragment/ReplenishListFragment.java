/*
 * Builds the top-up menu, a list of replenishment methods whose rows depend on whether the Google
 * Maps library can be loaded at run time. onViewCreated probes for that library, fills the adapter
 * with title and icon pairs, restores the saved list state and installs a click handler. The
 * handler maps the clicked position back to a method using the same flag that decided which rows
 * exist. It then opens a web form, jumps to another tab or pushes the Ruru form through
 * fragmentSwitcher. onResume marks the second tab of the parent tab host as selected.
 */
package ru.pelraro.money.wallet.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabWidget;

import com.google.common.collect.Maps;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.activities.TabbedActivity;
import ru.pelraro.money.wallet.fragment.adapter.ReplenishArrayAdapter;
import ru.pelraro.money.wallet.service.WebCCardResultBehavior;
import ru.pelraro.money.wallet.utils.Utils;

@ContentView(R.layout.layout_fragment_replenish_list)
public class ReplenishListFragment extends AbstractTabContentFragment {
    public static final String TAG = Utils.logTag(ReplenishListFragment.class);

    @InjectView(R.id.list_view_content)
    private ListView listView;

    /**
     * Starts true and is recomputed in each onViewCreated. It decides both whether the Qiwi row is
     * added and how position 1 is handled on click, so the two uses must be changed together.
     */
    boolean isMapsLibExist = true;

    @Override
    protected ListView getListView() {
        return listView;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // With no container nothing is inflated, and null is returned as the view.
        if (container != null) {
            view = inflater.inflate(R.layout.layout_fragment_replenish_list, null);
        }
        return view;
    }

    public void onResume() {
        super.onResume();

        // The hosting activity sits inside a TabbedActivity, so the tab widget is reached through
        // getParent(); tab index 1 is highlighted whenever this list resumes.
        TabbedActivity tabbedActivity = ((TabbedActivity) getActivity().getParent());
        TabWidget tabWidget = tabbedActivity.getTabWidget();
        View childTabViewAt = tabWidget.getChildTabViewAt(1);
        childTabViewAt.setSelected(true);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try{
            // Class.forName throws when the class is not on the class path, and the catch turns
            // that into false.
            Class mapActivityClass = Class.forName("com.google.android.maps.MapActivity");
            isMapsLibExist = mapActivityClass!=null;
        }catch(Exception e){
            isMapsLibExist = false;
        }
        ArrayList<Map.Entry<String, Integer>> items = new ArrayList<Map.Entry<String, Integer>>();
        items.add(Maps.immutableEntry(getString(R.string.replenish_card), R.drawable.replenish_card));
        if(isMapsLibExist){
            items.add(Maps.immutableEntry(getString(R.string.replenish_qiwi), R.drawable.replenish_qiwi));
        }
        items.add(Maps.immutableEntry(getString(R.string.replenish_ruru), R.drawable.replenish_ruru));

        ReplenishArrayAdapter adapter = new ReplenishArrayAdapter(getActivity(), R.layout.list_item_category, R.id.item_title, items);

        listView.setAdapter(adapter);

        restoreListViewState();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With maps available the rows are card, Qiwi and Ruru (positions 0, 1 and 2);
                // without it they are card and Ruru (0 and 1). For example, position 1 leads to
                // tab 6 in the first case and to the Ruru form in the second, while the default
                // branch is reached by position 2 only in the first case.
                Map.Entry<String, Integer> currentItem = (Map.Entry) parent.getItemAtPosition(position);
                Log.i(TAG, String.format("An item [%s] was selected: ", currentItem.getKey()));

                AbstractTabContentFragment fragment = null;

                switch (position) {
                    case 0:
                        // The login key is sent as a URL-encoded POST body. With no key the click
                        // returns without switching.
                        String key = loginService.getKey();
                        if (!Utils.isNullOrEmpty(key)) {
                            String postData = "key=" + URLEncoder.encode(key);
                            fragment = WebFragment.newInstance(getString(R.string.api_replenish_url), postData,
                                    new WebCCardResultBehavior(getResources(), fragmentSwitcher, getActivity()));
                            break;
                        }
                        return;
                    case 1:
                        if(isMapsLibExist){
                            ((TabbedActivity) getActivity().getParent()).getTabHost().setCurrentTab(6);
                            return;
                        }else{
                            fragment = ReplenishRuruFragment.newInstance(catalogService);
                        }
                        break;
                    default:
                        fragment = ReplenishRuruFragment.newInstance(catalogService);
                }

                // Branches that return earlier leave the current screen unchanged; every path that
                // gets here has set a fragment.
                fragmentSwitcher.switchFragment(getActivity(), fragment);
            }
        });

    }
}
