package com.tortafen.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.TextSelector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** A speed camera ahead on the route, drawn by the guidance panel once the speed-camera picture is set on in the app's settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SpeedCameraTest {
	@After
	public void endMinuteTrial() {
		com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
	}

	@Test
	public void cameraAheadShownWithSpeedCameraPicture() throws Exception {
		RouteGuidanceTest.startWithGpsAt(RouteGuidanceTest.START_LON, RouteGuidanceTest.START_LAT);
		RouteGuidanceTest.goToSearchedPlace();
		// the D-pad centre key on the map opens the navi menu: settings, car navigation, map reminders
		com.tortafen.receiver.TestDevice.openFromNaviMenu("設    定");
		assertEquals(R.layout.setting_main, SceneManager.getCurrentViewLayoutResId());
		GridView settings = (GridView) com.tortafen.receiver.TestDevice.scene(R.layout.setting_main).findViewById(R.id.gridview);
		settings.performItemClick(null, 3, 3);
		com.tortafen.receiver.TestDevice.click(R.layout.car_navi_setting, R.id.carnavi_btn_map_remind);
		assertEquals(R.layout.navi_map_remind, SceneManager.getCurrentViewLayoutResId());

		// the speed-camera picture: the selector's entry that stores 1, the value the guidance panel draws the camera with
		TextSelector speedPicture = (TextSelector) com.tortafen.receiver.TestDevice.scene(R.layout.navi_map_remind).findViewById(R.id.car_selector_speed);
		speedPicture.getChildAt(0).performClick();
		assertEquals(1, SettingsManager.getSpeedPic());
		com.tortafen.receiver.TestDevice.click(R.layout.navi_map_remind, R.id.btn_home);
		RouteGuidanceTest.waitFor(R.layout.navi_main_dialog);

		// the camera of cameras.txt at 121.53 on the start's latitude: its speed limit and distance, 400 m ahead of the car
		List<String> panel = GuidanceMapTest.panelAt(121.526055, RouteGuidanceTest.START_LAT);
		assertTrue(panel.toString(), panel.contains("50"));
		assertTrue(panel.toString(), panel.contains("397m"));
	}
}
