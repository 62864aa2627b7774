/*
 * Refits the text size on every layout of a single-line view. It starts from the size a caller
 * last set and steps down one pixel at a time until the measured text fits the inner width or a
 * third of the start size is reached.
 */
package com.tortafen.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

/** A TextView that shrinks its text, down to a third of the size set, until one line of it fits the width. */
public class AutofitTextView extends TextView {

    private final boolean multiLine;
    private float baseSize;
    private float fittedSize = -1;

    public AutofitTextView(Context context, boolean multiLine) {
        super(context);
        this.multiLine = multiLine;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (multiLine) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return;
        }
        String text = getText().toString();
        Paint paint = new Paint(getPaint());
        float current = getTextSize();
        // A size other than the one fitted last means a caller set a new size, which becomes the
        // start for every later fit; e.g. base 30 fitted to 25 keeps 30 as the start on the next
        // layout.
        if (current != fittedSize) {
            baseSize = current;
        }
        float size = baseSize;
        float minSize = size / 3;
        paint.setTextSize(size);
        while (size > minSize && paint.measureText(text) > width) {
            size--;
            paint.setTextSize(size);
        }
        fittedSize = size;
        if (size != current) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
