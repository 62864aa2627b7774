package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIHome;
import com.tortafen.utility.SettingsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UIAroundDstSettingTest {

    private static NaviKing start() {
        com.tortafen.receiver.TestDevice.freshMapData();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NaviKing activity = Robolectric.buildActivity(NaviKing.class, launch).setup().get();
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    /** The trial button starts the minute trial in a static; the next test's start is a new process, without it. */
    @After
    public void endMinuteTrial() {
        com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
    }

    /** From the home scene the options open the settings menu; the around distance picked there is what the app reads after a restart. */
    @Test
    public void pickedDistanceIsKeptOverARestart() {
        NaviKing first = start();
        // unregistered, the start ends on the register reminder: in by the app's own trial, its disclaimer and guide
        assertEquals(R.layout.register_remind, SceneManager.getCurrentViewLayoutResId());
        first.findViewById(R.id.register_remind_btn_trial_rt).performClick();
        ShadowLooper.idleMainLooper();
        SceneManager.getController(R.layout.declare_info).getView().findViewById(R.id.btn_agree).performClick();
        ShadowLooper.idleMainLooper();
        View next = SceneManager.getController(R.layout.info_tmc_guide_helper).getView().findViewById(R.id.btn_next_step);
        for (int i = 0; i < 3; i++) next.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(SceneManager.getController(R.layout.home) instanceof UIHome);
        // this build (x.581, a JHY device) goes on from home to the map, whose navi menu opens the settings
        SettingScenesTest.openSettings(first);

        GridView grid = (GridView) SceneManager.getController(R.layout.setting_main).getView().findViewById(R.id.gridview);
        grid.performItemClick(null, 2, 2);
        assertEquals(R.layout.around_dst_setting, SceneManager.getCurrentViewLayoutResId());
        UIAroundDstSetting setting = (UIAroundDstSetting) SceneManager.getController(R.layout.around_dst_setting);
        setting.getView().findViewById(R.id.around_btn_3km).performClick();
        assertEquals(R.layout.setting_main, SceneManager.getCurrentViewLayoutResId());
        first.finish();

        start();
        assertEquals(3000, SettingsManager.getAroundDst());
    }
}
