package com.tortafen.ui.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.tortafen.R;
import com.tortafen.receiver.TestDevice;
import com.tortafen.ui.SceneManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UIVoiceIntroTest {

    @After
    public void endMinuteTrial() {
        com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
    }

    /**
     * The voice intro opens with its intro animation running. No shown view leads to it on this build: the navi menu's
     * voice item waits on the VR purchase (unpaid here), and this device set hides VR (VRUtils.IsNotShowVR), so the
     * quick-button setting and the purchase item are gone. The scene is shown as VRUtils.CheckVREntrance shows it.
     */
    @Test
    public void introAnimationRuns() {
        TestDevice.startPastTrial();
        SceneManager.setUIView(R.layout.vr_intro);
        assertEquals(R.layout.vr_intro, SceneManager.getCurrentViewLayoutResId());

        ImageView intro = (ImageView) SceneManager.getController(R.layout.vr_intro).getView().findViewById(R.id.img_intro);
        assertTrue(intro.isShown());
        AnimationDrawable animation = (AnimationDrawable) intro.getDrawable();
        assertTrue(animation.isRunning());
        Drawable first = animation.getCurrent();
        ShadowLooper.idleMainLooper(animation.getDuration(0), TimeUnit.MILLISECONDS);
        assertNotSame(first, animation.getCurrent());
    }
}
