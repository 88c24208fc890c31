/*
 * Renders catalog Property items as label/value rows that cannot be clicked. Recycled row views
 * are reused through a holder stored in the view tag. Each of three known property names is mapped
 * to a string resource for the label, and the property's own value fills the second field.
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
import ru.pelraro.money.wallet.domain.catalog.Property;

public class CatalogInfoListAdapter extends ArrayAdapter<Property> {
    public CatalogInfoListAdapter(Context context, List<Property> objects) {
        super(context, 0, objects);
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports itself disabled, so the list treats no item as selectable or
        // clickable.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated, its two TextViews are found once and cached in a holder set as
        // the tag; a recycled row reads that holder back instead of searching again.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_catalog, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.listRowCatalogLabel);
            holder.value = (TextView) convertView.findViewById(R.id.listRowCatalogValue);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Property item = getItem(position);
        // Stays 0 when the name matches none of the three keys below.
        int resId = 0;

        // Matching is exact and case-sensitive, and getName() must not be null or equals throws.
        if (item.getName().equals("ru.pelraro.money.catalog.date")) {
            resId = R.string.catalog_date;
        } else if (item.getName().equals("ru.pelraro.money.catalog.categories")) {
            resId = R.string.catalog_categories;
        } else if (item.getName().equals("ru.pelraro.money.catalog.providers")) {
            resId = R.string.catalog_providers;
        }

        holder.label.setText(resId);
        holder.value.setText(item.getValue());
        return convertView;
    }

    private class ViewHolder {
        TextView label;
        TextView value;
    }
}
