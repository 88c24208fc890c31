/*
 * Shows payment history rows with an in/out icon, a trimmed description, the payee or a status
 * label, a signed amount and a date. Each row is inflated once with a ViewHolder of five views,
 * and every field is rebound on each getView call so reused rows carry nothing over. A rejected
 * status changes three things together: the label in place of the name, a struck-through amount
 * and a declined background. updateItems swaps the whole list.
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
import ru.pelraro.money.wallet.domain.user.Payment;
import ru.pelraro.money.wallet.utils.Constants;
import ru.pelraro.money.wallet.utils.StatusConverter;
import ru.pelraro.money.wallet.utils.Utils;

public class HistoryArrayAdapter extends ArrayAdapter<Payment> {

    public static final String TAG = Utils.logTag(CategoryArrayAdapter.class);

    private int layout;

    public HistoryArrayAdapter(Context context,
                               int layout,
                               List<Payment> objects) {
        // The row layout must contain views with the ids item_type, info, provider_name, amount
        // and date, since getView looks them up by those fixed ids.
        super(context, layout, objects);
        Log.d(TAG, "History items: " + objects.size());
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.type = (ImageView) convertView.findViewById(R.id.item_type);
            holder.info = (TextView) convertView.findViewById(R.id.info);
            holder.providerName = (TextView) convertView.findViewById(R.id.provider_name);
            holder.amount = (TextView) convertView.findViewById(R.id.amount);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        Payment item = getItem(position);

        String info = item.getInfo();
        // Drops the direction marker and the space after it when the text starts with one.
        if (info.startsWith("исх.")) {
            info = info.substring(4).trim();
        }
        // Runs after the first check, so a text holding both prefixes in that order loses both;
        // this nine-character prefix is cut the same way.
        if (info.startsWith("Получение")) {
            info = info.substring(9).trim();
        }
        holder.info.setText(info);

        String resName = "history_item_" + (item.getIncome() ? "in" : "out");
        int resType = getContext().getResources().getIdentifier(resName, "drawable", getContext().getPackageName());
        holder.type.setImageResource(resType);

        // The sign comes from getIncome, not from the amount, so an income of 150 shows as "+"
        // followed by the formatter's text for 150.
        String amount = String.format("%s%s",
                item.getIncome() ? "+" : "-",
                Constants.createMoneyTextFormatter().format(item.getAmount())
        );
        holder.amount.setText(amount);

        String date = Constants.createDateFormatter().format(item.getDate());
        holder.date.setText(date);

        holder.providerName.setText(StatusConverter.isRejected(item.getStatus())
                ? StatusConverter.convert(getContext(), item.getStatus())
                : item.getName());

        if (StatusConverter.isRejected(item.getStatus())) {
            holder.amount.setPaintFlags(holder.amount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // Replaces all paint flags instead of clearing only strike-through, so a reused row
            // that showed a rejected amount is drawn plain again.
            holder.amount.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
        }

        if (StatusConverter.isRejected(item.getStatus())) {
            convertView.setBackgroundResource(R.drawable.invoice_declined_bkg);
        } else {
            convertView.setBackgroundResource(R.drawable.history_item_bkg);
        }

        return convertView;
    }

    /**
     * Clears and refills the adapter's own list from objects, then notifyDataSetChanged makes the
     * list redraw; an empty list leaves the adapter empty.
     */
    public void updateItems(List<Payment> objects) {
        clear();
        for (Payment payment : objects) {
            add(payment);
        }
        notifyDataSetChanged();
    }

    private class ViewHolder {
        ImageView type;
        TextView info;
        TextView providerName;
        TextView amount;
        TextView date;
    }

}
