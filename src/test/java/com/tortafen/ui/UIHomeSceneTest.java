package com.tortafen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Past the register reminder by the app's own trial button, the declaration and the first-start
 * guide, the home scene is entered; on this build, a head unit, it hands over to the map with its bars
 * hidden, whose D-pad centre key opens the navi menu scene.
 */
@RunWith(RobolectricTestRunner.class)
public class UIHomeSceneTest {

	/** The trial button starts the minute trial in a static; the next test's start is a new process, without it. */
	@After
	public void endMinuteTrial() {
		com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
	}

	@Test
	public void homeLeadsToMapWhoseCentreKeyOpensNaviMenu() {
		com.tortafen.receiver.TestDevice.freshMapData();
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		NaviKing activity = Robolectric.buildActivity(NaviKing.class, launch).setup().get();
		for (int i = 0; i < 3; i++) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(R.layout.register_remind, SceneManager.getCurrentViewLayoutResId());

		activity.findViewById(R.id.register_remind_btn_trial_rt).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(R.layout.declare_info, SceneManager.getCurrentViewLayoutResId());
		SceneManager.getController(R.layout.declare_info).getView().findViewById(R.id.btn_agree).performClick();
		ShadowLooper.idleMainLooper();
		// the first start shows the three-step traffic guide before home
		assertEquals(R.layout.info_tmc_guide_helper, SceneManager.getCurrentViewLayoutResId());
		View next = SceneManager.getController(R.layout.info_tmc_guide_helper).getView().findViewById(R.id.btn_next_step);
		for (int i = 0; i < 3; i++) next.performClick();
		ShadowLooper.idleMainLooper();

		// this build (version name x.581: a JHY device) enters home and goes on to the map at once
		assertTrue(SceneManager.getController(R.layout.home) instanceof UIHome);
		assertEquals(R.layout.navi_main_dialog, SceneManager.getCurrentViewLayoutResId());
		UIControl map = SceneManager.getController(R.layout.navi_main_dialog);
		assertEquals(View.VISIBLE, map.getView().getVisibility());

		assertFalse(map.getView().findViewById(R.id.btn_LSK).isShown());

		activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_CENTER));
		activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_DPAD_CENTER));
		ShadowLooper.idleMainLooper();

		assertEquals(R.layout.navi_menu, SceneManager.getCurrentViewLayoutResId());
		assertEquals(R.layout.navi_main_dialog, SceneManager.getPreviousViewId());
		assertEquals(View.GONE, map.getView().getVisibility());
		assertEquals(View.VISIBLE, SceneManager.getController(R.layout.navi_menu).getView().getVisibility());
	}
}
