package ru.pelraro.money.wallet.widgets;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView whose text size shrinks until the text fits its width.
 */
public class ResizedTextView extends TextView {

    /**
     * The layout's text size in px. Resizing shrinks from whatever size is current, so setText2
     * restores this first.
     */
    private final float baseTextSize;

    public ResizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseTextSize = getTextSize();
    }

    /** Sets the text at the layout's text size, so resize starts again from it. */
    public void setText2(CharSequence text) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
        setText(text);
    }

    /**
     * Shrinks the size 1 px at a time until the text fits on one line; it never grows it. It stops
     * at 1 px even if the text is still too wide.
     */
    public static void resize(TextView view) {
        int width = view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
        if (width <= 0)
            return; // not laid out yet: onSizeChanged resizes later
        String text = view.getText().toString();
        // Measuring works on a copy, so the view's own paint keeps its size until the end.
        TextPaint paint = new TextPaint(view.getPaint());
        float size = view.getTextSize();
        while (size > 1 && paint.measureText(text) > width) {
            size -= 1;
            paint.setTextSize(size);
        }
        if (size != view.getTextSize())
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a change of width matters. The resize is posted so that it runs after the current
        // layout pass.
        if (w != oldw)
            post(new Runnable() {
                public void run() {
                    resize(ResizedTextView.this);
                }
            });
    }
}
