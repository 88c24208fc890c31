/*
 * Shows the settings menu as a three-row list of title and icon pairs, reusing the replenish
 * adapter and item layout. onViewCreated builds the rows, restores the saved list position through
 * the base class and installs a click handler. The handler turns the row position into a card,
 * payment-password or catalog fragment and hands it to fragmentSwitcher.
 */
package ru.pelraro.money.wallet.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Map;

import roboguice.inject.InjectView;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.fragment.adapter.ReplenishArrayAdapter;
import ru.pelraro.money.wallet.utils.Utils;

public class SettingsFragment extends AbstractTabContentFragment {
    public static final String TAG = Utils.logTag(SettingsFragment.class);

    @InjectView(R.id.view_settings_fragment_list)
    private ListView listView;

    @Override
    protected ListView getListView() {
        return listView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstance) {
        // Because attachToRoot is false, the inflated layout is returned without being attached.
        return inflater.inflate(R.layout.layout_fragment_settings, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ArrayList<Map.Entry<String, Integer>> items = new ArrayList<Map.Entry<String, Integer>>();
        items.add(Maps.immutableEntry(getString(R.string.cards_title), R.drawable.replenish_card));
        items.add(Maps.immutableEntry(getString(R.string.password_change_title_2),  R.drawable.cat_mail));
        items.add(Maps.immutableEntry(getString(R.string.catalog_title),  R.drawable.cat_infoserv));

        ReplenishArrayAdapter adapter = new ReplenishArrayAdapter(getActivity(), R.layout.list_item_category, R.id.item_title, items);
        listView.setAdapter(adapter);
        restoreListViewState();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Fragment fragment = null;
                // Positions follow the order in which the rows are added above: 0 is cards, 1 is
                // payment password and 2 is catalog, so reordering the rows needs the same change
                // here. Any other position leaves fragment null, and that null is still passed to
                // switchFragment.
                switch (position) {
                    case 0:
                        fragment = CardFragment.newInstance();
                        break;
                    case 1:
                        fragment = PaymentPasswordFragment.newInstance();
                        break;
                    case 2:
                        fragment= CatalogListFragment.newInstance();
						break;
                }

                fragmentSwitcher.switchFragment(getActivity(), fragment);
            }
        });
    }
}
