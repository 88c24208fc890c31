/*
 * Shows the transfer menu as two rows, reusing the settings layout, its list id and the replenish
 * adapter. A tap on the first row opens the card-payment web page with the login key posted as
 * form data; a tap on the second opens the wallet-transfer form. Each case calls fragmentSwitcher
 * itself, so no switch happens for any other position.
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import roboguice.inject.InjectView;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.fragment.adapter.ReplenishArrayAdapter;
import ru.pelraro.money.wallet.utils.Utils;

public class TransferOptionsFragment extends AbstractTabContentFragment {
    public static final String TAG = Utils.logTag(TransferOptionsFragment.class);

    @InjectView(R.id.view_settings_fragment_list)
    private ListView listView;

    @Override
    protected ListView getListView() {
        return listView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentGroup, Bundle savedState) {
        return inflater.inflate(R.layout.layout_fragment_settings, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ArrayList<Map.Entry<String, Integer>> items = new ArrayList<Map.Entry<String, Integer>>();
        items.add(Maps.immutableEntry(getString(R.string.transfer_title_cards), R.drawable.replenish_card));
        items.add(Maps.immutableEntry(getString(R.string.transfer_title_wallet),  R.drawable.cat_mail));

        ReplenishArrayAdapter adapter = new ReplenishArrayAdapter(getActivity(), R.layout.list_item_category, R.id.item_title, items);
        listView.setAdapter(adapter);
        restoreListViewState();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Fragment fragment = null;
                switch (position) {
                    case 0:
                        String key = loginService.getKey();
                        // Without a login key the tap does nothing. Otherwise the key is
                        // URL-encoded into a "key=" POST body, and WebFragment is created without
                        // the result behavior that the replenish card row passes.
                        if (!Utils.isNullOrEmpty(key)) {
                            String postData = "key=" + URLEncoder.encode(key);
                            fragment = WebFragment.newInstance(getString(R.string.api_paycard_url), postData);
                            fragmentSwitcher.switchFragment(getActivity(), fragment);
                        }
                        break;
                    case 1:
                        fragment= TransferToWalletFragment.newInstance();
                        fragmentSwitcher.switchFragment(getActivity(), fragment);
						break;
                }
            }
        });
    }
}
