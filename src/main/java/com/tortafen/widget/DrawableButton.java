/*
 * Provides a button that takes optional left, top, right and bottom drawable resource ids from XML
 * attributes and shows each one as a compound drawable. The constructor reads the four ids and
 * passes each non-zero one to its setter. Each sized setter scales the icon to a square whose side
 * comes from an integer resource taken as dp.
 */
package com.tortafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.tortafen.R;

/**
 * The Button widget with customize texts and drawable(s).
 *
 */
public class DrawableButton extends Button {


    public DrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    /**
     * Each setter passes null for the other three sides, so only the last non-zero attribute
     * applied stays visible. The order is left, top, right, then bottom.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {

        // attribute indices: 1 left, 3 top, 2 right, 0 bottom
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingsButtonWidget);
        int left = ta.getResourceId(1, 0);

        if (left != 0)
            setLeftDrawable(left);

        int top = ta.getResourceId(3, 0);

        if (top != 0)
            setTopDrawable(top);

        int right = ta.getResourceId(2, 0);

        if (right != 0)
            setRightDrawable(right);

        int bottom = ta.getResourceId(0, 0);

        if (bottom != 0)
            setBottomDrawable(bottom);

        // The TypedArray is recycled only after all four ids have been read from it.
        ta.recycle();
    }

    public void setBottomDrawable(int resId) {

        int right = 0;
        int top = 0;

        float image_bound = getResources().getInteger(R.integer.image_item_bound);
        // COMPLEX_UNIT_DIP multiplies by the display density: 24 dp at density 2.0 gives 48 px,
        // and the result is truncated by the int casts below.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, image_bound, getResources().getDisplayMetrics());

        Drawable icon = getResources().getDrawable(resId);

        // The icon is given a square from (0,0) to (size,size) regardless of its own proportions,
        // and setCompoundDrawables uses these bounds as they are.
        icon.setBounds(right, top, (int) size, (int) size);

        setCompoundDrawables(null, null, null, icon);
    }

    public void setLeftDrawable(int resId) {

        int right = 0;
        int top = 0;

        float image_bound = getResources().getInteger(R.integer.image_item_bound);
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, image_bound, getResources().getDisplayMetrics());

        Drawable icon = getResources().getDrawable(resId);

        icon.setBounds(right, top, (int) size, (int) size);

        setCompoundDrawables(icon, null, null, null);
    }

    /**
     * Unlike setLeftDrawable, this keeps the drawable's intrinsic width and height instead of the
     * dp-based square.
     */
    public void setLeftRes(int res) {

        Drawable icon = getResources().getDrawable(res);

        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        setCompoundDrawables(icon, null, null, null);
    }

    public void setRightDrawable(int resId) {

        int right = 0;
        int top = 0;

        float image_bound = getResources().getInteger(R.integer.image_item_bound);
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, image_bound, getResources().getDisplayMetrics());

        Drawable icon = getResources().getDrawable(resId);

        icon.setBounds(right, top, (int) size, (int) size);

        setCompoundDrawables(null, null, icon, null);
    }

    public void setTopDrawable(int resId) {
        int right = 0;
        int top = 0;

        float image_bound = getResources().getInteger(R.integer.image_item_bound);
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, image_bound, getResources().getDisplayMetrics());

        Drawable icon = getResources().getDrawable(resId);

        icon.setBounds(right, top, (int) size, (int) size);

        setCompoundDrawables(null, icon, null, null);
    }

    /**
     * This delegates to setTopDrawable, so the icon gets the same dp-sized square.
     */
    public void setTopRes(int res) {

        setTopDrawable(res);
    }
}
