/*
 * Acts as a clickable mask. Showing it raises it above its siblings, and because it has a click
 * listener it takes the taps meant for views beneath it, passing each one to an optional
 * MaskClickListener.
 */
package com.tortafen.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public final class SafetyMaskView extends LinearLayout {
    public SafetyMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClick(context);
    }

    private final void setupClick(Context context) {
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SafetyMaskView.notifyClick(SafetyMaskView.this, v);
            }
        });
    }

    /**
     * Reads the listener at click time, so setOnClicking may be called before or after the mask is
     * shown; with no listener the click is dropped.
     */
    private static final void notifyClick(SafetyMaskView maskView, View view) {
        MaskClickListener click = maskView.clickListener;
        if (click != null) {
            click.onMaskClick();
        }
    }

    private MaskClickListener clickListener;

    public interface MaskClickListener {
        public void onMaskClick();
    }

    public final void setMaskVisible(boolean s) {
        if (s) {
            this.setVisibility(View.VISIBLE);
            // Moves the mask to the top of its parent's child order, so it draws and receives
            // touches first.
            this.bringToFront();
        } else {
            this.setVisibility(View.GONE);
        }
    }

    public final void setOnClicking(MaskClickListener click) {
        this.clickListener = click;
    }
}
