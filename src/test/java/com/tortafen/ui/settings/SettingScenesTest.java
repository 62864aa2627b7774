package com.tortafen.ui.settings;

import static com.tortafen.receiver.TestDevice.click;
import static com.tortafen.receiver.TestDevice.scene;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.receiver.TestDevice;
import com.tortafen.standin.AppServerStandIn;
import com.tortafen.ui.SceneManager;
import com.tortafen.widget.CompositeButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The settings scenes, from the map's navi menu: each opens, and what is changed in one is kept over a restart. */
@RunWith(RobolectricTestRunner.class)
public class SettingScenesTest {

    /** The trial button starts the minute trial in a static, which the next test's start must not inherit. */
    @After
    public void endMinuteTrial() {
        com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
    }

    @Test
    public void everySettingSceneOpensAndBackKeyReturns() throws Exception {
        NaviKing app = TestDevice.startPastTrial();
        openSettings(app);
        GridView grid = (GridView) scene(R.layout.setting_main).findViewById(R.id.gridview);
        int[] opened = { R.layout.gps_internet_setting, R.layout.external_gps_setting, R.layout.around_dst_setting,
                R.layout.car_navi_setting, R.layout.navi_map_setting, R.layout.operation_help_switch,
                R.layout.version_update_check, R.layout.factory_setting_confirm, R.layout.info_fb_login };
        assertEquals(opened.length, grid.getAdapter().getCount());
        for (int i = 0; i < opened.length; i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            ShadowLooper.idleMainLooper();
            assertEquals(opened[i], SceneManager.getCurrentViewLayoutResId());
            key(app, KeyEvent.KEYCODE_BACK);
            assertEquals(R.layout.setting_main, SceneManager.getCurrentViewLayoutResId());
        }
        opens(app, R.layout.setting_main, R.id.btn_about, R.layout.system_info, R.layout.setting_main);

        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        int[][] carNavi = { { R.id.carnavi_btn_tmc, R.layout.navi_map_tmc }, { R.id.carnavi_btn_method, R.layout.routing_method_setting },
                { R.id.carnavi_btn_map_display, R.layout.navi_map_display }, { R.id.carnavi_btn_map_remind, R.layout.navi_map_remind },
                { R.id.carnavi_btn_voice, R.layout.routing_voice_display }, { R.id.btn_volume_setting, R.layout.volume_settting } };
        for (int[] button : carNavi) {
            opens(app, R.layout.car_navi_setting, button[0], button[1], R.layout.car_navi_setting);
        }
        // the quick-button scene is for the voice add-on, which this unpaid build lacks
        assertFalse(scene(R.layout.car_navi_setting).findViewById(R.id.carnavi_btn_quickbtn).isShown());

        key(app, KeyEvent.KEYCODE_BACK);
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
        opens(app, R.layout.navi_map_setting, R.id.setting_btn_poi, R.layout.navi_poi_select, R.layout.navi_map_setting);
        opens(app, R.layout.navi_map_setting, R.id.setting_btn_color, R.layout.map_color_setting, R.layout.navi_map_setting);
        click(R.layout.navi_map_setting, R.id.setting_btn_color);
        opens(app, R.layout.map_color_setting, R.id.color_btn_colorday, R.layout.map_color_day, R.layout.map_color_setting);

        // the update check asks the server, which knows no newer version
        AppServerStandIn server = AppServerStandIn.start();
        try {
            key(app, KeyEvent.KEYCODE_BACK);
            key(app, KeyEvent.KEYCODE_BACK);
            assertEquals(R.layout.setting_main, SceneManager.getCurrentViewLayoutResId());
            grid.performItemClick(grid.getAdapter().getView(6, null, grid), 6, 6);
            click(R.layout.version_update_check, R.id.update_btn_check);
            com.tortafen.navi.RouteGuidanceTest.waitFor(R.layout.version_update_no);
        } finally {
            server.stop();
        }
    }

    /** With the declaration reminder switched off in the help switches, the next start goes past the trial without it. */
    @Test
    public void declarationSwitchedOffIsSkippedAfterRestart() {
        NaviKing first = TestDevice.startPastTrial();
        openSettings(first);
        GridView grid = (GridView) scene(R.layout.setting_main).findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
        assertEquals(R.layout.operation_help_switch, SceneManager.getCurrentViewLayoutResId());
        ViewGroup safeUse = (ViewGroup) scene(R.layout.operation_help_switch).findViewById(R.id.help_selecter_safe);
        safeUse.getChildAt(2).performClick();
        key(first, KeyEvent.KEYCODE_BACK);
        first.finish();

        NaviKing second = TestDevice.startAgain();
        second.findViewById(R.id.register_remind_btn_trial_rt).performClick();
        ShadowLooper.idleMainLooper();
        // the first start went through the declaration (startPastTrial); this one goes on to the map
        assertEquals(R.layout.navi_main_dialog, SceneManager.getCurrentViewLayoutResId());
    }

    /** The internet tip switched off in the help switches still shows off there after a restart. */
    @Test
    public void internetTipSwitchedOffShowsOffAfterRestart() {
        NaviKing first = TestDevice.startPastTrial();
        openHelpSwitches(first);
        ViewGroup internetTip = (ViewGroup) scene(R.layout.operation_help_switch).findViewById(R.id.help_selector_connect);
        internetTip.getChildAt(2).performClick();
        key(first, KeyEvent.KEYCODE_BACK);
        first.finish();
        com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false; // the trial ends with the first process

        openHelpSwitches(TestDevice.startPastTrial());
        String off = first.getResources().getStringArray(R.array.operation_help_switch)[1];
        assertTrue(TestDevice.shows(scene(R.layout.operation_help_switch).findViewById(R.id.help_selector_connect), off));
    }

    /** The day colour picked on its preview map is kept over a restart, and the colour settings name it. */
    @Test
    public void pickedMapColourIsKeptOverRestart() {
        NaviKing first = TestDevice.startPastTrial();
        openMapColours(first);
        click(R.layout.map_color_setting, R.id.color_btn_colorday);
        click(R.layout.map_color_day, R.id.colorday_btn_03);
        assertEquals(R.layout.navi_map_dialog, SceneManager.getCurrentViewLayoutResId());
        click(R.layout.navi_map_dialog, R.id.btn_LSK);
        assertEquals(R.layout.map_color_setting, SceneManager.getCurrentViewLayoutResId());
        first.finish();
        com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false; // the trial ends with the first process

        openMapColours(TestDevice.startPastTrial());
        String[] names = first.getResources().getStringArray(R.array.map_color_settings);
        assertEquals(names[2], ((CompositeButton) scene(R.layout.map_color_setting).findViewById(R.id.color_btn_colorday)).getLabelString());
    }

    private static void openHelpSwitches(NaviKing app) {
        openSettings(app);
        GridView grid = (GridView) scene(R.layout.setting_main).findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
        assertEquals(R.layout.operation_help_switch, SceneManager.getCurrentViewLayoutResId());
    }

    private static void openMapColours(NaviKing app) {
        openSettings(app);
        GridView grid = (GridView) scene(R.layout.setting_main).findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
        click(R.layout.navi_map_setting, R.id.setting_btn_color);
        assertEquals(R.layout.map_color_setting, SceneManager.getCurrentViewLayoutResId());
    }

    /** From the map, the D-pad centre key's navi menu and its settings item. */
    public static void openSettings(NaviKing app) {
        TestDevice.openFromNaviMenu("設    定");
        assertEquals(R.layout.setting_main, SceneManager.getCurrentViewLayoutResId());
    }

    /** Clicks the button on the scene, checks the scene it opens, and that the back key leads to the scene given. */
    private static void opens(NaviKing app, int layout, int button, int opened, int backTo) {
        click(layout, button);
        assertEquals(opened, SceneManager.getCurrentViewLayoutResId());
        key(app, KeyEvent.KEYCODE_BACK);
        assertEquals(backTo, SceneManager.getCurrentViewLayoutResId());
    }

    public static void key(NaviKing app, int keyCode) {
        app.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        ShadowLooper.idleMainLooper();
    }
}
