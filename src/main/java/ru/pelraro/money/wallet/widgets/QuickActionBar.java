/*
 * Builds a quick action popup as a vertical stack of an up arrow, a row of actions and a down
 * arrow, and sets it as the content of the QuickActionWidget base. populateQuickActions fills the
 * row with one equal-width text item per action, showing its icon above its title.
 * onClearQuickActions empties the row. Clicking an item reports its index to the widget's listener
 * and closes the popup when dismiss-on-click is set.
 */
package ru.pelraro.money.wallet.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.pelraro.money.wallet.R;

/**
 * Quick action popup showing its actions in one row between the two arrows.
 */
public class QuickActionBar extends QuickActionWidget {

    /**
     * The row of action views. It is the root's second child, which is how Drive.actions finds it.
     */
    private final LinearLayout rack;

    public QuickActionBar(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(arrow(R.id.action_arrow_up, R.drawable.quick_action_arrow_up));
        rack = new LinearLayout(context);
        rack.setBackgroundResource(R.drawable.quick_action_bar_background);
        // full screen width, as the arrow's left margin is measured from the screen's left edge
        rack.setMinimumWidth(getScreenWidth());
        root.addView(rack);
        root.addView(arrow(R.id.action_arrow_down, R.drawable.quick_action_bar_arrow_down));
        setContentView(root);
    }

    private View arrow(int id, int drawableId) {
        ImageView arrow = new ImageView(getContext());
        arrow.setId(id);
        arrow.setImageResource(drawableId);
        return arrow;
    }

    @Override
    protected void populateQuickActions(List<QuickAction> actions) {
        // 8 dp in pixels, for example 16 px at density 2.0, used on all four sides of each item.
        int padding = (int) (8 * getContext().getResources().getDisplayMetrics().density);
        for (int i = 0; i < actions.size(); i++) {
            // The index is copied into a final local because the click listener reports it later
            // as the action's position.
            final int position = i;
            QuickAction action = actions.get(i);
            TextView item = new TextView(getContext());
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setText(action.getTitle());
            item.setTextColor(Color.WHITE);
            item.setCompoundDrawablesWithIntrinsicBounds(null, action.getDrawable(), null, null);
            item.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (getOnQuickActionClickListener() != null)
                        getOnQuickActionClickListener().onQuickActionClicked(QuickActionBar.this, position);
                    if (getDismissOnClick())
                        dismiss();
                }
            });
            // A width of 0 with weight 1 gives every item an equal share of the row; four actions
            // each take a quarter.
            rack.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    @Override
    protected void onClearQuickActions() {
        // Empties the row so that the next populateQuickActions call starts fresh instead of
        // appending.
        rack.removeAllViews();
    }
}
