/*
 * Wraps a gallery and a row of page dots inflated from one layout, with adapter, selection and
 * click methods that forward to the gallery. Each forwarder checks customGallery for null, and
 * getSelectedItemPosition returns -1 in that case. The gallery is handed the dots layout, and a
 * selection listener installed during initialization redraws the dots so that only the dot at the
 * selected position shows the selected drawable.
 */
package ru.pelraro.money.wallet.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;

import ru.pelraro.money.wallet.R;

public class PointsGallery extends LinearLayout {
	private CustomGallery customGallery;
	private LinearLayout dotsLayout;

	public PointsGallery(Context context) {
		super(context);
		Initialize(context);
	}

	public PointsGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		Initialize(context);
	}

	public void setOnItemClickListener(
			AdapterView.OnItemClickListener onItemClickListener) {
		if (customGallery != null)
			customGallery.setOnItemClickListener(onItemClickListener);
	}

	public void setAdapter(SpinnerAdapter adapter) {
		if (customGallery != null)
			customGallery.setAdapter(adapter);
	}

	public int getSelectedItemPosition() {
		return customGallery != null ? customGallery.getSelectedItemPosition()
				: -1;
	}

	public void setSelection(int position) {
		if (customGallery != null)
			customGallery.setSelection(position);
	}

	private void Initialize(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is false, so the inflated layout joins this view only through the addView
		// call at the end.
		View layout = inflater.inflate(R.layout.view_gallery, this, false);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Density is already the scale factor, so the bottom padding is 12 dp.
		float density = metrics.density;
		// At a density of 1.5 this gives 18 px; the int cast drops any fraction.
		setPadding(0, 0, 0, (int) (12 * density));
		customGallery = ((CustomGallery) layout.findViewById(R.id.gallery));
		dotsLayout = (LinearLayout) layout
				.findViewById(R.id.gallery_pager_dots);
		customGallery.setDotsLayout(dotsLayout);
		customGallery.setAnimationCacheEnabled(false);
		customGallery.setSpacing(0);
		customGallery.setDrawingCacheEnabled(false);
		customGallery.setHorizontalFadingEdgeEnabled(false);
		// Full alpha and zero spacing keep unselected items undimmed and directly adjacent.
		customGallery.setUnselectedAlpha(1.0f);
		customGallery.setBackgroundResource(R.color.transparent);
		customGallery.setDrawingCacheBackgroundColor(getResources().getColor(R.color.transparent));
		AdapterView.OnItemSelectedListener selectListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view,
					int position, long id) {
				// Every dot is cleared with resource 0 and only the match is redrawn; with four
				// dots and position 2, dots 0, 1 and 3 are blank and dot 2 shows the selected
				// drawable, while a position beyond the dots leaves all of them blank.
				for (int i = 0; i < dotsLayout.getChildCount(); i++) {
					((ImageView) dotsLayout.getChildAt(i))
							.setImageResource(0);
					if (i == position) {
						((ImageView) dotsLayout.getChildAt(i))
								.setImageResource(R.drawable.gallery_dot_selected);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter) {
			}
		};
		customGallery.setOnItemSelectedListener(selectListener);
		addView(layout);
	}
}
