/*
 * Checks that a position saved from the navi menu during guidance shows up in the favourites list.
 * Helpers from RouteGuidanceTest and GuidanceMapTest give the app a GPS fix, plan a route to a
 * searched place and set the car on the map. The test then walks the scenes in this order: navi
 * menu, keyboard input, the done dialog, and back to the map. From there it opens search and then
 * favourites. The favourites rows are read again after each main-looper idle until the saved name
 * appears or the tries run out.
 */
package com.tortafen.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The navi menu's "save current position" during guidance, and the favourites list that shows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SavePositionTest {
	/**
	 * Resets the static trial flag after each test, so a value set during one test does not carry
	 * into the next test in the same JVM.
	 */
	@After
	public void endMinuteTrial() {
		com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
	}

	@Test
	public void savedCurrentPositionShowsInFavourites() throws Exception {
		RouteGuidanceTest.startWithGpsAt(RouteGuidanceTest.START_LON, RouteGuidanceTest.START_LAT);
		RouteGuidanceTest.goToSearchedPlace();
		// Moves the car 0.002 degrees of longitude east of the start before the menu opens. The
		// name asserted below is the road at this point.
		GuidanceMapTest.panelAt(RouteGuidanceTest.START_LON + 0.002, RouteGuidanceTest.START_LAT);

		// the map's menu key opens the navi menu; its "save current position" takes the car's road as the name
		GuidanceMapTest.press(KeyEvent.KEYCODE_MENU);
		assertEquals(R.layout.navi_menu, SceneManager.getCurrentViewLayoutResId());
		GridView menu = (GridView) com.tortafen.receiver.TestDevice.scene(R.layout.navi_menu).findViewById(R.id.gridview);
		// Position 2 of the navi menu grid is taken as the save entry, and the scene must then
		// switch to keyboard_input.
		menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
		assertEquals(R.layout.keyboard_input, SceneManager.getCurrentViewLayoutResId());
		View keyboard = com.tortafen.receiver.TestDevice.scene(R.layout.keyboard_input);
		// The field is already filled in, so confirming without typing saves the place under the
		// road name 東向道路.
		assertEquals("東向道路", ((EditText) keyboard.findViewById(R.id.keyboard_edittext)).getText().toString());
		keyboard.findViewById(R.id.info_btn_confirm).performClick();
		// Idling the main looper lets the confirm work run and the result dialog show before
		// ShadowDialog reads it.
		ShadowLooper.idleMainLooper();
		UIMessage done = (UIMessage) ShadowDialog.getLatestDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.info_add_favo_done), done.getMessageBody().getText().toString());
		// The done dialog's negative button closes it. The looper is idled again so the map is
		// back before the next menu opens.
		done.getNegativeBtn().performClick();
		ShadowLooper.idleMainLooper();

		// back on the map: the navi menu's search, favourites
		com.tortafen.receiver.TestDevice.openFromNaviMenu("查    詢");
		GridView info = (GridView) com.tortafen.receiver.TestDevice.scene(R.layout.info_main).findViewById(R.id.gridview);
		// Item 4 of the info_main grid opens the favourites list, and waitFor holds the test until
		// that layout is current.
		info.performItemClick(info.getAdapter().getView(4, null, info), 4, 4);
		RouteGuidanceTest.waitFor(R.layout.info_fav_list);
		List<String> rows = new ArrayList<String>();
		// Polls up to 50 times at 100 ms (about 5 s). Each pass rebuilds rows from every adapter
		// item, because the list may fill after the scene first shows.
		for (int i = 0; i < 50 && !rows.contains("東向道路"); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			ListView list = RouteGuidanceTest.list(com.tortafen.receiver.TestDevice.scene(R.layout.info_fav_list).findViewById(R.id.info_fav_list));
			rows.clear();
			for (int r = 0; r < list.getAdapter().getCount(); r++) rows.addAll(RouteGuidanceTest.texts(list.getAdapter().getView(r, null, list)));
		}
		// The rows are passed as the failure message, so a miss shows what the list held.
		assertTrue(rows.toString(), rows.contains("東向道路"));
	}
}
