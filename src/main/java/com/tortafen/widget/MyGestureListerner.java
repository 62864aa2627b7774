/*
 * Records the kind of the latest touch gesture so other code can poll it through getAction instead
 * of handling callbacks itself. A down or show-press sets a state. A fling is sorted by its
 * horizontal speed into right, left or nothing. Tap, scroll and long press fall through to the
 * default behaviour and leave the state unchanged.
 */
package com.tortafen.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class MyGestureListerner extends GestureDetector.SimpleOnGestureListener {
    public static final int FLING_LEFT = 0;
    public static final int FLING_RIGHT = 1;
    public static final int DO_NOTHING = -1;
    public static final int DOWN = 2;
    public static final int PRESS = 3;
    /**
     * This is static, so all instances share it and it holds whatever gesture any listener saw
     * last. It starts as DO_NOTHING.
     */
    static public int mAction = DO_NOTHING;
    private final int FLING_MINIMUM = 100;
    
    @Override
    public boolean onDown(MotionEvent e) {
        mAction = DOWN;
        // Returning true claims the down event, so GestureDetector keeps delivering the rest of
        // the gesture, including onFling.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        mAction = PRESS;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // velocityX is in pixels per second. For example, 250 gives FLING_RIGHT, -250 gives
        // FLING_LEFT, and -50 falls inside the ±100 band and gives DO_NOTHING.
        if (velocityX > FLING_MINIMUM) {
            mAction = FLING_RIGHT;
        } else if (velocityX < -FLING_MINIMUM) {
            mAction = FLING_LEFT;
        } else {
            mAction = DO_NOTHING;
        }

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
    }

    public int getAction() {
        return mAction;
    }
}
