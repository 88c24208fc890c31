/*
 * Shows each Provider as a single TextView row holding its name, inflating a row only when no
 * recycled view is offered.
 */
package ru.pelraro.money.wallet.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.domain.catalog.Provider;

public class ProviderListAdapter extends ArrayAdapter<Provider> {
    public ProviderListAdapter(Context context, List<Provider> providerItemList) {
        super(context, 0, providerItemList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView listItem;
        if (convertView == null) {
            listItem = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.list_item_provider, parent, false);
            // Compound drawables are cleared only on newly inflated rows; recycled rows keep their
            // existing state.
            listItem.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            // The cast holds only because this layout's root is a TextView, as the cast above also
            // requires.
            listItem = (TextView) convertView;
        }
        Provider provItem = getItem(position);
        listItem.setText(provItem.getName());
        return listItem;
    }

}
