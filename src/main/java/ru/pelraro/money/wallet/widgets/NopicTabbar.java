/*
 * A horizontal tab bar whose tabs are inflated segments, each holding a title TextView as its
 * first child. addSegment appends segments, and a click on a title is matched back to its segment
 * index by SegmentClickedListener, which calls setCurrentSegment. That method delegates to
 * setCurrentTab to clear every segment's selection and typeface, select the chosen one and record
 * it in checkedSegment, and then notifies the listener. When the bar itself gains focus, focus is
 * passed on to the recorded segment.
 */
package ru.pelraro.money.wallet.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import ru.pelraro.money.wallet.R;

public class NopicTabbar extends LinearLayout implements View.OnFocusChangeListener {
	int tabsCount = 0;
	/**
	 * Held weakly, so addSegment silently does nothing once the context has been collected.
	 */
	private WeakReference<Context> context;
	/**
	 * Starts at 0 and is changed only by setCurrentTab; onFocusChange reads it to decide which
	 * segment receives focus.
	 */
	private int checkedSegment;
	private OnTabSelectedListener onTabSelectedListener;

	public NopicTabbar(Context context) {
		this(context, null);
	}

	public NopicTabbar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NopicTabbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundResource(R.color.grey_background);
		setPadding(15,0,15,0);
		this.context = new WeakReference<Context>(context);
	}

	public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
		this.onTabSelectedListener = onTabSelectedListener;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// The bar itself gained focus, so focus moves to the checked segment; getChildAt
			// returns null for an index outside the children, hence the null check.
			if (v == this) {
				View segment = getChildSegmentAt(checkedSegment);
				if (segment != null) {
					segment.requestFocus();
				}
			} else {
				final int segmentCounts = getSegmentCount();
				for (int i = 0; i < segmentCounts; i++) {
					if (getChildSegmentAt(i) == v) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Will add a segment to the segmented control with a specified title
	 *
	 * @param title segment title
	 */
	public void addSegment(String title) {
		if (context.get() != null) {
			// Inflated with attachToRoot false so it gets this layout's params but is attached
			// only by the addView call below.
			LinearLayout segment = (LinearLayout) LayoutInflater.from(this.context.get()).inflate(R.layout.view_tab_layout2, this, false);
			TextView textView = ((TextView) segment.getChildAt(0));
			textView.setText(title);
			textView.setClickable(true);
			segment.setFocusable(true);
			segment.setSelected(false);
			View divider = new View(getContext());
			divider.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));
			divider.setBackgroundResource(R.drawable.vertical_divider);

			// Only a segment added while the bar is empty starts selected; for example, the third
			// call sees a count of 2 and leaves its segment unselected.
			segment.setSelected(getSegmentCount() == 0);

			segment.setOnFocusChangeListener(this);
			// The click listener sits on the title TextView rather than the segment, which is why
			// SegmentClickedListener compares against each segment's first child.
			textView.setOnClickListener(new SegmentClickedListener());
			addView(segment);
		}
	}


	private int getSegmentCount() {
		return getChildCount();
	}

	private View getChildSegmentAt(int index) {
		return getChildAt(index);
	}


	/**
	 * setCurrentTab throws for a bad index before the listener is reached, so the listener only
	 * hears about indexes that were applied.
	 */
	public void setCurrentSegment(int index) {
		setCurrentTab(index);
		if (onTabSelectedListener != null)
			onTabSelectedListener.onTabSelected(index);
	}

	/**
	 * Marks the segment at the given index as selected without notifying the listener.
	 *
	 * @param index segment index
	 */
	public void setCurrentTab(int index) {
		// Valid indexes run from 0 to count minus 1; with no segments added, every index throws.
		if (index < 0 || index >= getSegmentCount()) {
			throw new IndexOutOfBoundsException();
		}
		for (int i = 0; i < getSegmentCount(); i++) {
			getChildSegmentAt(i).setSelected(false);
			((TextView)((LinearLayout) getChildSegmentAt(i)).getChildAt(0)).setTypeface(Typeface.DEFAULT);
		}
		getChildSegmentAt(index).setSelected(true);
		checkedSegment = index;
	}

	private class SegmentClickedListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			for (int i = 0; i < getChildCount(); i++) {
				// Clicking the second title matches i = 1 and selects segment 1; the loop keeps
				// scanning after a match.
				if (((ViewGroup)getChildAt(i)).getChildAt(0) == v) setCurrentSegment(i);
			}
		}

	}

	public static interface OnTabSelectedListener {
		public void onTabSelected(int position);
	}
}
