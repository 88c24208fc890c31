/*
 * A list adapter that lets ArrayAdapter inflate or reuse the row, then overwrites its text view
 * with the entry's key and puts the entry's value as a left compound drawable.
 */
package ru.pelraro.money.wallet.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Rows of (title, icon drawable id): the title in the text view, the icon on its left.
 */
public class ReplenishArrayAdapter extends ArrayAdapter<Map.Entry<String, Integer>> {

    /**
     * Kept here because ArrayAdapter's own copy is private, and getView needs it to find the text
     * view again.
     */
    private int textViewResourceId;

    public ReplenishArrayAdapter(Context context, int resource, int textViewResourceId, List<Map.Entry<String, Integer>> objects) {
        super(context, resource, textViewResourceId, objects);
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base call fills the text view with item.toString(), which for an entry reads
        // "key=value"; the lines below replace that.
        View view = super.getView(position, convertView, parent);
        Map.Entry<String, Integer> item = getItem(position);
        TextView text = (TextView) view.findViewById(textViewResourceId);
        text.setText(item.getKey());
        // The drawable id goes in the left slot and 0 clears the top, right and bottom slots; an
        // entry value of 0 shows no icon.
        text.setCompoundDrawablesWithIntrinsicBounds(item.getValue(), 0, 0, 0);
        return view;
    }
}
