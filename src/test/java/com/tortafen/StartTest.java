package com.tortafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.tortafen.ui.SceneManager;
import com.tortafen.ui.register.UIRegisterRemind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The launcher runs its start-up; unregistered, the licence branch queues the register reminder after the splash. */
    @Test
    public void unregisteredStartEndsOnRegisterReminder() {
        // Map data is set up before the activity is built, since its start-up runs inside setup().
        com.tortafen.receiver.TestDevice.freshMapData();
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(NaviKing.class.getName(), launch.getComponent().getClassName());
        NaviKing activity = Robolectric.buildActivity(NaviKing.class, launch).setup().get();
        assertTrue(activity.findViewById(R.id.splashscreen).isShown());
        // Three one-second idles advance the clock far enough for the work queued after the splash
        // to run.
        for (int i = 0; i < 3; i++) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(R.layout.register_remind, SceneManager.getCurrentViewLayoutResId());
        assertTrue(SceneManager.getController(R.layout.register_remind) instanceof UIRegisterRemind);
        TextView title = (TextView) activity.findViewById(R.id.register_header_title);
        assertTrue(title.isShown());
        assertEquals(activity.getString(R.string.register_authorize), title.getText().toString());
        // findViewById returns null, so the splash view was removed from the hierarchy and not
        // merely hidden.
        assertEquals(null, activity.findViewById(R.id.splashscreen));
    }
}
