/*
 * Plans a route to a searched place from the GPS fix, then picks the same place and presses go
 * again. It checks the outcome: a UIMessage dialog with the duplicate-destination text, the
 * destination count still at one, and the map scene still current.
 */
package com.tortafen.navi;

import static com.tortafen.receiver.TestDevice.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A place searched and gone to from the GPS fix, then given as the destination again. */
@RunWith(RobolectricTestRunner.class)
public class RouteTargetsTest {

	@After
	public void endMinuteTrial() {
		// The minute trial flag is static and would otherwise carry into later tests in the same
		// process.
		com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
	}

	@Test
	public void sameDestinationTwiceIsRefused() throws Exception {
		RouteGuidanceTest.startWithGpsAt(RouteGuidanceTest.START_LON, RouteGuidanceTest.START_LAT);
		// Row 1 of the keyword results becomes the single destination.
		RouteToolsTest.goToSearchedPlace("星巴克", 1);
		assertEquals(1, NaviKing.targetManager.GetDestCount());

		// The same keyword and row lead back to the place already set as the destination.
		RouteToolsTest.showSearchedPlace("星巴克", 1);
		click(R.layout.info_poi_info, R.id.btn_goto);
		// Idling lets the dialog that the go click posts actually show before it is read.
		ShadowLooper.idleMainLooper();

		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown instanceof UIMessage && shown.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.navi_duplicate_dest),
				((UIMessage) shown).getMessageBody().getText().toString());
		// The refused pick leaves the count where it was.
		assertEquals(1, NaviKing.targetManager.GetDestCount());
		assertEquals(R.layout.navi_main_dialog, SceneManager.getCurrentViewLayoutResId());
	}
}
