/*
 * Turns off a ViewPager's own touch handling while still passing touches to its pages.
 */
package com.tortafen.account.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager whose pages change only from code, never by swiping. */
public class NonSwipeableViewPager extends ViewPager {

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepts, so buttons inside the pages still get their touches.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Ignores drags that reach the pager itself.
        return false;
    }
}
