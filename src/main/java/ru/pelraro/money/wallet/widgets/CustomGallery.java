/*
 * Rebuilds a row of dot images inside a separate LinearLayout, one dot per adapter item, with the
 * dot at the selected position showing the selected image over the common dot background. Both
 * setDotsLayout and setAdapter rebuild the row, so the dots are in place whichever of the two is
 * called first.
 */
package ru.pelraro.money.wallet.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;

import ru.pelraro.money.wallet.R;

/**
 * Gallery that keeps one dot per item in the dots row; PointsGallery marks the selected one.
 */
public class CustomGallery extends Gallery {

    private LinearLayout dotsLayout;

    public CustomGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotsLayout(LinearLayout dotsLayout) {
        this.dotsLayout = dotsLayout;
        updateDots();
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter);
        updateDots();
    }

    /**
     * With no dots layout yet this does nothing, and setDotsLayout rebuilds later. Old dots are
     * removed first, so repeated calls never pile up.
     */
    private void updateDots() {
        if (dotsLayout == null)
            return;
        dotsLayout.removeAllViews();
        // A null adapter gives zero dots, leaving the row empty.
        int count = getAdapter() != null ? getAdapter().getCount() : 0;
        // This is 3 dp in pixels, so at density 2.0 each dot gets 6 px on its left and right.
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setBackgroundResource(R.drawable.gallery_dot);
            // With no selection the position is INVALID_POSITION (-1), so no dot gets the selected
            // image.
            if (i == getSelectedItemPosition())
                dot.setImageResource(R.drawable.gallery_dot_selected);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            dotsLayout.addView(dot, params);
        }
    }
}
