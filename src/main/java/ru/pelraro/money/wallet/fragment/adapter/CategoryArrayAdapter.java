/*
 * Binds catalog categories into single-text rows, showing each name with a left icon looked up by
 * the category alias. A row is inflated once, its text view cached in a ViewHolder tag, and reused
 * on later getView calls with its name and icon set again.
 */
package ru.pelraro.money.wallet.fragment.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.pelraro.money.wallet.domain.catalog.CatalogItem;
import ru.pelraro.money.wallet.utils.Utils;

public class CategoryArrayAdapter extends ArrayAdapter<CatalogItem> {

    public static final String TAG = Utils.logTag(CategoryArrayAdapter.class);

    private int textViewResourceId;
    private int resource;

    public CategoryArrayAdapter(Context context, int resource, int textViewResourceId, List<CatalogItem> objects) {
        // Here the layout and text id also go to the base class, though getView still inflates
        // from the stored fields.
        super(context, resource, textViewResourceId, objects);
        Log.d(TAG, "Items in catalog: " + objects.size());
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(textViewResourceId);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        CatalogItem item = getItem(position);

        holder.text.setText(item.getName());
        // Builds the drawable name from the alias, so alias "food" looks for cat_food;
        // getIdentifier returns 0 when no such drawable exists in the app package.
        int catResId = getContext().getResources().getIdentifier("cat_" + item.getAlias(), "drawable", getContext().getPackageName());
        // only set the icon when a drawable for this category exists; else a recycled row's icon
        // is cleared
        if (catResId != 0) {
            holder.text.setCompoundDrawablesWithIntrinsicBounds(catResId, 0, 0, 0);
        } else {
            holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        return convertView;

    }

    private class ViewHolder {
        TextView text;
    }

}
