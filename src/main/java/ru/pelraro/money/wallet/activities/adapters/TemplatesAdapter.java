/*
 * Renders payment templates as two-line rows: the template name on top, and below it the provider
 * or, when that is null or empty, the category. Every row gets a background, white text, and
 * padding and minimum height scaled to screen density.
 */
package ru.pelraro.money.wallet.activities.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TwoLineListItem;

import java.util.List;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.domain.user.PaymentTemplate;
import ru.pelraro.money.wallet.utils.Utils;

public class TemplatesAdapter extends ArrayAdapter<PaymentTemplate> {
    public TemplatesAdapter(Context context, int textViewResourceId, List<PaymentTemplate> paymentTemplates) {
        super(context, textViewResourceId, paymentTemplates);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PaymentTemplate template = getItem(position);
        TwoLineListItem rowView;
        if (convertView == null) {
            rowView = (TwoLineListItem) LayoutInflater.from(getContext()).inflate(
                    android.R.layout.simple_list_item_2, parent, false);
        } else {
            rowView = (TwoLineListItem) convertView;
        }

        // Styling is reapplied on every call, so recycled rows look the same as newly inflated
        // ones.
        rowView.setBackgroundResource(R.drawable.category_item_bkg);

        rowView.getText1().setText(template.getName());
        rowView.getText1().setTextColor(Color.WHITE);

        // A non-empty provider always wins; for example, an empty provider with category set shows
        // the category.
        rowView.getText2().setText(Utils.isNullOrEmpty(template.getProvider()) ? template.getCategory() : template.getProvider());
        rowView.getText2().setTextColor(Color.WHITE);

        // Scale relative to the 160 dpi baseline: at 240 dpi it is 1.5, so 15 becomes 22 px
        // padding and 60 becomes 90 px height, the int casts truncating.
        double scale = rowView.getResources().getDisplayMetrics().densityDpi / 160.0;

        rowView.setPadding((int) (15 * scale), (int) (5 * scale), (int) (15 * scale), (int) (5 * scale));
        rowView.setMinimumHeight((int) (60 * scale));
        rowView.setGravity(Gravity.CENTER_VERTICAL);

        return rowView;
    }
}
