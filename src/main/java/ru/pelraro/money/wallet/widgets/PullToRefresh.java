/*
 * Lets the user drag the list down from its top to ask for a refresh. onTouchEvent turns the drag
 * into a pull height, and setPull stores it in `pull` and adds it to the top padding. dispatchDraw
 * paints the text header into that gap. A release past the threshold enters the refreshing state
 * and calls the listener. The header then stays open until the caller calls onRefreshComplete, and
 * in the meantime touches go straight to the list.
 */
package ru.pelraro.money.wallet.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import ru.pelraro.money.wallet.R;

/**
 * ListView with a pull header: pulling down at the top past a threshold and releasing calls the
 * listener. The header is drawn in the list's top padding, so it is no item of the adapter.
 */
public class PullToRefresh extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private TextView header;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    /**
     * This is the padding from the layout, captured once. setPull always adds to it, so successive
     * pulls never accumulate padding.
     */
    private int basePaddingTop;
    private int threshold;
    private int touchSlop;
    /**
     * The current header height in px, where 0 means hidden. setPull, onTouchEvent and
     * dispatchDraw all share it.
     */
    private int pull;
    /**
     * The y where the pull is measured from; a negative value means no start point has been
     * recorded yet.
     */
    private float startY = -1;

    public PullToRefresh(Context context) {
        super(context);
        init();
    }

    public PullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullToRefresh(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        header = new TextView(getContext());
        header.setGravity(Gravity.CENTER);
        basePaddingTop = getPaddingTop();
        // 60 dp in pixels, for example 90 px at density 1.5.
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /**
     * Holds the header open at exactly threshold height with the refreshing label; callers may
     * also use it to show a refresh that started elsewhere.
     */
    public void setRefreshing() {
        refreshing = true;
        setPull(threshold, R.string.pull_to_refresh_refreshing_label);
    }

    public void onRefreshComplete() {
        refreshing = false;
        setPull(0, R.string.pull_to_refresh_pull_label);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Dropping the listener means no onRefresh callback reaches it after this.
     */
    public void onDestroy() {
        onRefreshListener = null;
    }

    private void setPull(int height, int textId) {
        pull = height;
        header.setText(textId);
        setPadding(getPaddingLeft(), basePaddingTop + height, getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    /**
     * True when item 0 is first and its top has not scrolled above the padding. An empty list
     * counts as being at the top.
     */
    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing)
            return super.onTouchEvent(ev);
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A touch that starts away from the top records no start point, so it cannot start a
            // pull yet.
            startY = isAtTop() ? ev.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            // A drag that began mid-list can still start a pull from the point where it reaches
            // the top.
            if (startY < 0 && isAtTop())
                startY = ev.getY();
            if (startY >= 0) {
                // Half of the drag beyond the slop. For example, a start at 10, a move to 400 and
                // a slop of 16 give (400 - 10 - 16) / 2 = 187 px.
                int distance = (int) (ev.getY() - startY - touchSlop) / 2;
                // Once a pull is open, every move stays a pull even when distance turns negative,
                // so dragging back up shrinks the header to 0 instead of scrolling.
                if (distance > 0 || pull > 0) {
                    if (pull == 0) {
                        // the pull is no tap nor scroll: the list forgets the touch
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    distance = Math.max(distance, 0);
                    setPull(distance, distance > threshold ? R.string.pull_to_refresh_release_label
                            : R.string.pull_to_refresh_pull_label);
                    // Consuming the move keeps the list from scrolling while the header grows.
                    return true;
                }
                if (ev.getY() < startY)
                    startY = -1; // scrolling up: start again once back at the top
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            startY = -1;
            if (pull > 0) {
                // Only an UP past the threshold refreshes. A CANCEL, or a release at or below the
                // threshold, collapses the header.
                if (pull > threshold && ev.getAction() == MotionEvent.ACTION_UP) {
                    setRefreshing();
                    if (onRefreshListener != null)
                        onRefreshListener.onRefresh();
                } else {
                    setPull(0, R.string.pull_to_refresh_pull_label);
                }
            }
            break;
        }
        // The list also sees DOWN, UP and CANCEL, so its own tap and scroll handling ends
        // properly.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pull > 0) {
            // The header is not added to any view hierarchy, so it is measured and laid out by
            // hand on each draw to the current pull height.
            header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(pull, MeasureSpec.EXACTLY));
            header.layout(0, 0, getWidth(), pull);
            canvas.save();
            // Shifting by the base padding puts the header in the added gap, below the padding the
            // layout already had.
            canvas.translate(0, basePaddingTop);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
