package com.tortafen.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.standin.AppServerStandIn;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The register reminder the unregistered start ends on (this build's version name makes it a scratch-card edition: 10-character serials, sent with Next). */
@RunWith(RobolectricTestRunner.class)
public class UIRegisterRemindTest {
    private AppServerStandIn server;
    private NaviKing activity;
    private UIRegisterRemind remind;

    @Before
    public void startUnregistered() throws Exception {
        server = AppServerStandIn.start();
        com.tortafen.receiver.TestDevice.freshMapData();
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        activity = Robolectric.buildActivity(NaviKing.class, launch).setup().get();
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(R.layout.register_remind, SceneManager.getCurrentViewLayoutResId());
        remind = (UIRegisterRemind) SceneManager.getController(R.layout.register_remind);
        // register, then past the web guide to the serial input
        remind.getView().findViewById(R.id.register_remind_btn_register).performClick();
        remind.getView().findViewById(R.id.register_remind_btn_next).performClick();
    }

    /** The next test's start is a new process: the screen's page (a static) begins at the reminder again. */
    @After
    public void stopServer() throws Exception {
        server.stop();
        java.lang.reflect.Field page = UIRegisterRemind.class.getDeclaredField("mActiveGroup");
        page.setAccessible(true);
        java.lang.reflect.Field remindPage = UIRegisterRemind.class.getDeclaredField("GROUP_REGISTRATION_REMIND");
        remindPage.setAccessible(true);
        page.setInt(null, remindPage.getInt(null));
    }

    /** Types the serial on the screen's keyboard, then Next; returns the message the screen shows. */
    private UIMessage sendSerial(String serial) throws InterruptedException {
        if (serial != null) {
            remind.getView().findViewById(R.id.register_btn_authorize).performClick();
            UIKeyboardInput keyboard = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
            ((EditText) keyboard.getView().findViewById(R.id.keyboard_edittext)).setText(serial);
            keyboard.getView().findViewById(R.id.info_btn_confirm).performClick();
        }
        remind.getView().findViewById(R.id.register_remind_btn_next).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // past the connecting message, to the answer
        for (int i = 0; i < 100 && !(dialog instanceof UIMessage && !((UIMessage) dialog).getMessageBody().getText().toString()
                .equals(activity.getString(R.string.web_connecting_title))); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(dialog instanceof UIMessage);
        return (UIMessage) dialog;
    }

    /** A made-up serial goes to the licence server, which refuses it; the screen shows the code's refusal and the app stays unregistered. */
    @Test
    public void madeUpSerialIsRefusedWithTheScreensOwnMessage() throws Exception {
        UIMessage message = sendSerial("abcde12345");
        assertEquals(activity.getString(R.string.register_fail), message.getMessageBody().getText().toString());
        assertEquals(activity.getString(R.string.register_fail_des), message.getMessageBodyText().getText().toString());
        assertTrue(activity.getSharedPreferences("RegistrationData", 0).getString("strVerifyNumber", "").isEmpty());
    }

    /** Registering without the connection (indirect): a serial whose check digits don't fit is refused on the device. */
    @Test
    public void indirectSerialFailingItsCheckSumIsRefused() throws Exception {
        android.widget.RadioButton direct = (android.widget.RadioButton) remind.getView().findViewById(R.id.radio_direct);
        direct.setChecked(false);
        ((android.widget.RadioButton) remind.getView().findViewById(R.id.radio_indirect)).setChecked(true);
        UIMessage message = sendSerial("abcde12345");
        assertEquals(activity.getString(R.string.register_authorize_fail), message.getMessageBody().getText().toString());
        assertTrue(activity.getSharedPreferences("RegistrationData", 0).getString("strVerifyNumber", "").isEmpty());
    }

    /** Next without a serial is refused before anything is sent. */
    @Test
    public void missingSerialIsRefusedAsInvalid() throws Exception {
        UIMessage message = sendSerial(null);
        assertEquals(activity.getString(R.string.register_fail_InvalidSN), message.getMessageBodyText().getText().toString());
    }
}
