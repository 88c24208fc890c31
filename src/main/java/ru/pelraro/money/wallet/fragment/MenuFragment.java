/*
 * Shows a fixed menu of settings, help and exit as a list, with the app's version text under it.
 * onCreateView only inflates the layout, and onViewCreated does the rest: it builds the entries,
 * attaches the adapter, restores the list's saved state, wires the click handler and fills in the
 * version. Settings and help replace the content through the inherited fragmentSwitcher. Exit
 * instead sets a result on the parent of the hosting activity and finishes that parent.
 */
package ru.pelraro.money.wallet.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.fragment.adapter.ReplenishArrayAdapter;
import ru.pelraro.money.wallet.utils.Utils;

public class MenuFragment extends AbstractTabContentFragment {
    public static final String TAG = Utils.logTag(MenuFragment.class);

    @InjectView(R.id.menuList)
    protected ListView listView;

    @InjectView(R.id.versionText)
    protected TextView versionText;

    @Override
    protected ListView getListView() {
        return listView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentGroup, Bundle savedState) {
        View result = inflater.inflate(R.layout.layout_fragment_menu, null);
        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each entry pairs a title string with an icon drawable id. The order of the three adds is
        // the position numbering that the click switch below relies on.
        List<Map.Entry<String, Integer>> items = new ArrayList<Map.Entry<String, Integer>>();
        items.add(Maps.immutableEntry(getString(R.string.menu_settings), R.drawable.menu_button_settings));
        items.add(Maps.immutableEntry(getString(R.string.menu_help), R.drawable.menu_button_help));
        items.add(Maps.immutableEntry(getString(R.string.menu_exit), R.drawable.menu_button_exit));

        ReplenishArrayAdapter adapter = new ReplenishArrayAdapter(getActivity(), R.layout.list_item_category, R.id.item_title, items);
        listView.setAdapter(adapter);
        // Called only after the adapter is set, so the restored state applies to a list that
        // already has its rows.
        restoreListViewState();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0, 1 and 2 match the order the entries were added. Reordering the
                // entries without also changing these cases would make each row run another row's
                // action, and any other position does nothing.
                switch (position) {
                    case 0:
                        MenuFragment.this.fragmentSwitcher.switchFragment(MenuFragment.this.getActivity(), new SettingsFragment());
                        break;
                    case 1:
                        MenuFragment.this.fragmentSwitcher.switchFragment(MenuFragment.this.getActivity(), WebFragment.newInstance(MenuFragment.this.getString(R.string.api_help_url)));
                        break;
                    case 2: //Exit
                        // The resource identifier itself, not the integer it names, is passed as
                        // the result code. Whatever receives this result must compare against the
                        // same R.integer.logout_exit_code constant.
                        MenuFragment.this.getActivity().getParent().setResult(R.integer.logout_exit_code);
                        MenuFragment.this.getActivity().getParent().finish();
                        break;
                }
            }
        });
        String version;
        try {
            // Looks up this app's own package with no extra flags. The checked
            // NameNotFoundException is rethrown unchecked rather than handled.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // Formats versionName into the R.string.version template.
            version = getString(R.string.version, pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        versionText.setText(version);
    }


}
