/*
 * Inflates the map dialog layout in a bare activity and works its btn_RSK CompositeButton with
 * synthetic touches. It checks the label read from the layout, that the set click listener is kept
 * and called, that setDisabled(true) stops clicks, and that setEnabled(true) clears the disabled
 * state.
 */
package com.tortafen.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tortafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The map page's soft key: its label from the layout, its own click listener, the disabled state. */
@RunWith(RobolectricTestRunner.class)
public class CompositeButtonTest {

	/**
	 * Sends a down and then an up at the same point, 50 ms apart, and then idles the main looper
	 * so a click posted on the up runs before the test counts it.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void disabledKeyIgnoresTapsUntilEnabledAgain() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.navi_map_dialog);
		CompositeButton rsk = (CompositeButton) activity.findViewById(R.id.btn_RSK);
		assertEquals(activity.getString(R.string.close), rsk.getLabelString().toString());

		// A one-element array lets the anonymous listener change the count.
		final int[] clicks = { 0 };
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicks[0]++;
			}
		};
		rsk.setOnClickListener(listener);
		assertSame(listener, rsk.getOnClickListener());
		tap(rsk);
		assertEquals(1, clicks[0]);

		rsk.setDisabled(true);
		tap(rsk);
		assertEquals(1, clicks[0]);

		rsk.setEnabled(true);
		assertFalse(rsk.isDisabled());
		tap(rsk);
		assertEquals(2, clicks[0]);
	}
}
