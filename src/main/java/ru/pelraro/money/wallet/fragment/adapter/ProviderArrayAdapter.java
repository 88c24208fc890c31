/*
 * Lists the providers of one catalog category, each row showing the provider name with a left
 * icon. The constructor resolves one fallback icon from the parent category, and getView prefers a
 * provider-specific drawable, using that fallback when none exists. Rows are inflated once and
 * reused through a ViewHolder tag.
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
import ru.pelraro.money.wallet.domain.catalog.Provider;
import ru.pelraro.money.wallet.utils.Utils;

public class ProviderArrayAdapter extends ArrayAdapter<Provider> {

    public static final String TAG = Utils.logTag(ProviderArrayAdapter.class);

    private int resource;
    private int textViewResourceId;
    private int catResId;

    public ProviderArrayAdapter(Context context,
                                int resource,
                                int textViewResourceId,
                                List<Provider> objects,
                                CatalogItem parent) {
        super(context, resource, textViewResourceId, objects);
        Log.d(TAG, "Providers in category: " + objects.size());
        // Resolved once per adapter rather than per row: alias "food" looks for cat_food_selected,
        // then cat_default_selected is tried, and catResId stays 0 if both are missing.
        catResId = getContext().getResources().getIdentifier("cat_" + parent.getAlias() + "_selected", "drawable", getContext().getPackageName());
        if (catResId == 0) {
            catResId = getContext().getResources().getIdentifier("cat_default_selected", "drawable", getContext().getPackageName());
        }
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
        Provider item = getItem(position);

        holder.text.setText(item.getName());
        // Looked up per row as provider_ plus the alias, where 0 means no such drawable; when both
        // this and catResId are 0, the row shows no icon.
        int providerResId = getContext().getResources().getIdentifier("provider_" + item.getAlias(), "drawable", getContext().getPackageName());
        // fall back to the category icon when the provider has none
        holder.text.setCompoundDrawablesWithIntrinsicBounds(providerResId != 0 ? providerResId : catResId, 0, 0, 0);

        return convertView;
    }

    private class ViewHolder {
        TextView text;
    }

}
