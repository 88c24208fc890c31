/*
 * Shows invoice rows with an icon chosen from the incoming flag, the status text as the title, the
 * reason, a signed amount and a date. Like the history rows, each row is inflated once, its five
 * views cached in a ViewHolder tag, and every field rebound on each getView call. A rejected
 * status strikes through the amount and switches the row to the declined background.
 */
package ru.pelraro.money.wallet.fragment.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.domain.user.Invoice;
import ru.pelraro.money.wallet.utils.Constants;
import ru.pelraro.money.wallet.utils.StatusConverter;
import ru.pelraro.money.wallet.utils.Utils;

public class InvoiceArrayAdapter extends ArrayAdapter<Invoice> {

    public static final String TAG = Utils.logTag(InvoiceArrayAdapter.class);

    private int layout;

    public InvoiceArrayAdapter(Context context,
                               int layout,
                               List<Invoice> objects) {
        super(context, layout, objects);
        Log.d(TAG, "Invoice items: " + objects.size());
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.type = (ImageView) convertView.findViewById(R.id.item_type);
            holder.providerName = (TextView) convertView.findViewById(R.id.provider_name);
            holder.info = (TextView) convertView.findViewById(R.id.info);
            holder.amount = (TextView) convertView.findViewById(R.id.amount);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        Invoice item = getItem(position);

        String resName = "history_item_" + (item.isIncoming() ? "out" : "in");
        int resType = getContext().getResources().getIdentifier(resName, "drawable", getContext().getPackageName());
        holder.type.setImageResource(resType);

        // The title line carries the converted status for every invoice, not a payer name.
        holder.providerName.setText(StatusConverter.convert(getContext(), item.getStatus()));
        holder.info.setText(item.getReason());

        // Only invoices that are not incoming get a "+" prefix; incoming ones show the bare
        // formatted amount.
        String amount = String.format("%s%s",
                item.isIncoming() ? "" : "+",
                Constants.createMoneyTextFormatter().format(item.getAmount())
        );

        holder.amount.setText(amount);

        if (StatusConverter.isRejected(item.getStatus())) {
            holder.amount.setPaintFlags(holder.amount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // Setting ANTI_ALIAS_FLAG alone drops any strike-through a recycled row kept from a
            // rejected invoice.
            holder.amount.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
        }

        holder.date.setText(Constants.createDateFormatter().format(item.getDate()));

        // The background is set on both branches so a reused row never keeps the declined
        // background.
        if (StatusConverter.isRejected(item.getStatus())) {
            convertView.setBackgroundResource(R.drawable.invoice_declined_bkg);
        } else {
            convertView.setBackgroundResource(R.drawable.history_item_bkg);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView type;
        TextView providerName;
        TextView info;
        TextView amount;
        TextView date;
    }

}
