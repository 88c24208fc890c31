/*
 * Binds bank cards into rows that show the card number, a status text and a verify marker that
 * appears only for cards needing activation. getView inflates a row once, caches its three text
 * views in a ViewHolder tag, and rebinds every field when the row is reused. isEnabled reads the
 * same needsActivation flag as the marker, so only marked rows take clicks.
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

import ru.pelraro.money.wallet.domain.user.BankCard;
import ru.pelraro.money.wallet.utils.CardStatusConverter;
import ru.pelraro.money.wallet.utils.Utils;

public class CardArrayAdapter extends ArrayAdapter<BankCard> {

    public static final String TAG = Utils.logTag(ProviderArrayAdapter.class);

    private int resource;
    private int textViewResourceId;
    private int statusViewResourceId;
    private int verifyResourceId;

    public CardArrayAdapter(Context context,
                            int resource,
                            int textViewResourceId,
                            int statusViewResourceId,
                            int verifyResourceId,
                            List<BankCard> objects) {
        // Passes 0 as the base layout because getView inflates rows itself from the resource field
        // kept below.
        super(context, 0, objects);
        Log.d(TAG, "Bank cards: " + objects.size());
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        this.statusViewResourceId = statusViewResourceId;
        this.verifyResourceId = verifyResourceId;
    }

    @Override
    public boolean isEnabled(int position) {
        // getItem reads the backing list at this position, and only a card that needs activation
        // is reported as enabled.
        BankCard card = getItem(position);
        return card.needsActivation();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A null convertView means no row is free for reuse: attachToRoot is false so the list
            // adds the row itself, and the looked-up views go into the tag so reused rows skip
            // findViewById.
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(textViewResourceId);
            holder.status = (TextView) convertView.findViewById(statusViewResourceId);
            holder.verify = (TextView) convertView.findViewById(verifyResourceId);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        BankCard card = getItem(position);
        holder.text.setText(card.getNumber());
        holder.status.setText(CardStatusConverter.convert(getContext(), card));
        // The verify marker is shown or hidden for each card, so a recycled row does not keep the
        // visibility its earlier card left.
        if (card.needsActivation()) {
            holder.verify.setVisibility(View.VISIBLE);
        } else {
            holder.verify.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView text;
        TextView status;
        TextView verify;
    }

}
