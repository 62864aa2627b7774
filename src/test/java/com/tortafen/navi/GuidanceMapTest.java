package com.tortafen.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.SceneManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The map scene during guidance on a landscape head unit: the guidance panel. The app starts its location engine once per process, so each guidance job has its own class. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GuidanceMapTest {
	@After
	public void endMinuteTrial() {
		com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
	}

	@Test
	public void panelDrawsNextTurnAndRemainingDistanceAsCarMoves() throws Exception {
		RouteGuidanceTest.startWithGpsAt(RouteGuidanceTest.START_LON, RouteGuidanceTest.START_LAT);
		RouteGuidanceTest.goToSearchedPlace();
		// the car's road, the next road (south) and the distance to its turn, in km, which shrinks as the car goes east
		List<String> before = panelAt(RouteGuidanceTest.START_LON + 0.002, RouteGuidanceTest.START_LAT);
		List<String> after = panelAt(RouteGuidanceTest.START_LON + 0.012, RouteGuidanceTest.START_LAT);
		for (List<String> panel : java.util.Arrays.asList(before, after)) {
			assertEquals("東向道路", panel.get(0));
			assertTrue(panel.toString(), panel.contains("南向道路"));
			assertTrue(panel.toString(), panel.contains(RuntimeEnvironment.getApplication().getString(R.string.navi_arrive_time)));
		}
		assertEquals("4.8", before.get(before.indexOf("km") - 1));
		assertEquals("3.8", after.get(after.indexOf("km") - 1));

		// the screen during guidance shows the panel over the engine's map frame
		Bitmap shot = screenshot("target/guidance.png");
		int panel = 0;
		for (int x = 0; x < shot.getWidth(); x++)
			for (int y = 0; y < shot.getHeight(); y++)
				if (shot.getPixel(x, y) != MAP) panel++;
		assertTrue(panel + " pixels off the map", panel > shot.getWidth() * 20);
		assertEquals(MAP, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));

		// a tap on the panel's drawn menu button opens the navi menu
		android.graphics.Point button = NaviKing.naviManager.g_pCarNaviPaint.GetOptionBtnAnchorPoint();
		View map = NaviKing.getNaviView();
		for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP })
			map.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, button.x + 10, button.y + 10, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(R.layout.navi_menu, SceneManager.getCurrentViewLayoutResId());
	}

	@Test
	public void laneWidgetKeepsTheRoadNamePanelWidthOfItsLayout() {
		android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
		View map = android.view.LayoutInflater.from(activity).inflate(R.layout.map_activity, null);
		View panel = map.findViewById(R.id.multi_lane_widget).findViewById(R.id.road_name_panel_layout);
		assertEquals(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, panel.getLayoutParams().width);
	}

	/** The colour of the engine stand-in's map frame (RGB565 0xEF5D). */
	private static final int MAP = android.graphics.Color.rgb(0xEF, 0xEB, 0xEF);

	/** A press and release of the device's key. */
	static void press(int keyCode) {
		NaviKing activity = (NaviKing) NaviKing.getInstance();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		ShadowLooper.idleMainLooper();
	}

	/** The texts that the guidance panel draws once the car has reached the point. */
	static List<String> panelAt(double lon, double lat) throws Exception {
		RouteGuidanceTest.moveTo(lon, lat);
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		final List<String> texts = new ArrayList<String>();
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.RGB_565)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
			@Override
			public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
				texts.add(text.subSequence(start, end).toString());
			}
			@Override
			public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
				texts.add(new String(text, index, count));
			}
			@Override
			public void drawText(String text, int start, int end, float x, float y, Paint paint) {
				texts.add(text.substring(start, end));
			}
		};
		NaviKing.naviManager.g_pCarNaviPaint.DrawInfo(canvas);
		return texts;
	}

	/** The map scene drawn as the screen shows it, saved as a PNG file. */
	static Bitmap screenshot(String file) throws Exception {
		View root = com.tortafen.receiver.TestDevice.scene(R.layout.navi_main_dialog).getRootView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return bitmap;
	}
}
