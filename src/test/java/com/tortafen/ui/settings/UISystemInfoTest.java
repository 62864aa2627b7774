/*
 * Starts the app past its trial, opens settings from the navi menu, presses the about button and
 * checks the lines of the system-info text. The scene switches are driven through SceneManager,
 * and the main looper is idled so posted work runs before each check. An @After step clears the
 * static minute-trial flag so later tests do not inherit it.
 */
package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.receiver.TestDevice;
import com.tortafen.ui.SceneManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UISystemInfoTest {

    @After
    public void endMinuteTrial() {
        // The flag is a static, so it would otherwise outlive this test.
        com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
    }

    /** Settings' about button shows the app's, the map data's and the bus data's versions. */
    @Test
    public void systemInfoShowsTheVersions() {
        NaviKing activity = TestDevice.startPastTrial();
        TestDevice.openFromNaviMenu("設    定");
        assertEquals(R.layout.setting_main, SceneManager.getCurrentViewLayoutResId());
        SceneManager.getController(R.layout.setting_main).getView().findViewById(R.id.btn_about).performClick();
        // The about click's scene change is posted, so the looper must run before the layout is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(R.layout.system_info, SceneManager.getCurrentViewLayoutResId());

        TextView info = (TextView) SceneManager.getController(R.layout.system_info).getView().findViewById(R.id.system_info_provider);
        assertTrue(info.isShown());
        // Each line is compared whole, so a label and its value must sit on one line.
        List<String> lines = Arrays.asList(info.getText().toString().split("\n"));
        // Only the first line is pinned by position, and only by prefix, so text after the
        // software version does not fail it; the list is the failure message.
        assertTrue(lines.toString(), lines.get(0).startsWith(activity.getString(R.string.system_info_sw_ver) + "2.581.0.154"));
        assertTrue(lines.toString(), lines.contains(activity.getString(R.string.system_info_map_ver) + "20190901"));
        assertTrue(lines.toString(), lines.contains(activity.getString(R.string.system_info_bus_ver) + "2.19.10.1"));
    }
}
