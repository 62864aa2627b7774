package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.utility.SettingsManager;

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
        System.setProperty("naviking.data", new File("target/test-classes/naviking-data").getAbsolutePath());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NaviKing activity = Robolectric.buildActivity(NaviKing.class, launch).setup().get();
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    /** From the home scene the options open the settings menu; the around distance picked there is what the app reads after a restart. */
    @Test
    public void pickedDistanceIsKeptOverARestart() {
        NaviKing first = start();
        // Unregistered, the start ends on the register reminder; no registration can pass (the licence key's stand-in
        // refuses every key), so the test shows the home scene itself.
        SceneManager.setUIView(R.layout.home);
        first.findViewById(R.id.home_btn_options).performClick();
        assertEquals(R.layout.setting_main, SceneManager.getCurrentViewLayoutResId());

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
