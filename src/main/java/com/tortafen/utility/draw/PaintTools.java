package com.tortafen.utility.draw;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;

/** Text and bitmap measures for the speed-camera and alert views. */
public class PaintTools {

    /** Height of the text's bounds drawn with this paint. */
    public static int getTextHeight(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    /** Height of the drawable as shown on this screen's density. */
    public static int getScaleBitmapHeight(Context context, int resId) {
        return context.getResources().getDrawable(resId).getIntrinsicHeight();
    }

    public static int getScaleBitmapWidth(Context context, int resId) {
        return context.getResources().getDrawable(resId).getIntrinsicWidth();
    }

    /** The largest text size, down to minSize, at which the text fits in maxWidth. */
    public static int getAutoTextSize(String text, int maxWidth, int minSize) {
        Paint paint = new Paint();
        int size = Math.max(maxWidth, minSize);
        paint.setTextSize(size);
        while (size > minSize && paint.measureText(text) > maxWidth) {
            size--;
            paint.setTextSize(size);
        }
        return size;
    }
}
