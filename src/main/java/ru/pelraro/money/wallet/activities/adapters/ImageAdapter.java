/*
 * Backs a Gallery with one ImageView per drawable id. A recycled view is reused when it is an
 * ImageView. The item is the id itself and the item id is the position.
 */
package ru.pelraro.money.wallet.activities.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * The banner gallery's adapter: one image per drawable id.
 */
public class ImageAdapter extends BaseAdapter {

    /**
     * The array is kept as passed, not copied, so later changes by the caller show up on the next
     * getView.
     */
    private final int[] drawableIds;

    public ImageAdapter(int[] drawableIds) {
        this.drawableIds = drawableIds;
    }

    @Override
    public int getCount() {
        return drawableIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Boxes the resource id into an Integer.
        return drawableIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view of any other type is discarded and a fresh ImageView is created.
        ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
        // Layout params are reset on every call, so reused and new views are laid out alike: full
        // width, height from content.
        image.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.WRAP_CONTENT));
        // With adjustViewBounds, the height follows the drawable's aspect ratio.
        image.setAdjustViewBounds(true);
        image.setImageResource(drawableIds[position]);
        return image;
    }
}
