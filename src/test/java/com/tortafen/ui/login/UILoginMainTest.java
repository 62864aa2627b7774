package com.tortafen.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.json.RegisterNaviKingInfo;
import com.tortafen.standin.AppServerStandIn;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.web.WebAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The phone login screen against the app servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UILoginMainTest {
    /**
     * Passes CheckInputRule's phone rule (10 digits starting 09); the same number registers in
     * setUp and logs in.
     */
    static final String PHONE = "0912345678";

    AppServerStandIn mServer;
    Context mContext;

    @Before
    public void setUp() throws Exception {
        mServer = AppServerStandIn.start();
        com.tortafen.receiver.TestDevice.freshMapData();
        mContext = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(NaviKing.class, mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName())).setup();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // the account, as the register screen creates it (password Base64-encoded)
        assertTrue(WebAgent.Register.createPhoneAccount(mContext, new RegisterNaviKingInfo("",
                RegisterNaviKingInfo.CREATE_PHONE_ACCOUNT, new String[] { "2", "Tester", PHONE,
                        Base64.encodeToString("secret".getBytes(), Base64.DEFAULT), "1990/01/01", "M", "t@example.com", "device-1" })).isSuccess());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Returns the text of the latest toast, or null if none appears within 100 rounds of 50 ms
     * (about 5 seconds).
     */
    private String login(String password) throws InterruptedException {
        UILoginMain login = Robolectric.buildActivity(UILoginMain.class, UILoginMain.createIntent(mContext, 1, 2)).setup().get();
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(PHONE);
        ((EditText) login.findViewById(R.id.edit_pw)).setText(password);
        // Every Button that shares the password field's parent is clicked, in child order, so the
        // submit button needs no id here.
        ViewGroup form = (ViewGroup) login.findViewById(R.id.edit_pw).getParent();
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof Button) form.getChildAt(i).performClick();
        }
        // the screen's own tasks, one at a time, up to the message it shows
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            // Runs one task at a time and stops once a toast exists, so no task queued after the
            // message runs before the check.
            while (ShadowToast.getTextOfLatestToast() == null && !ShadowLooper.getShadowMainLooper().isIdle())
                ShadowLooper.getShadowMainLooper().runOneTask();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registeredAccountLogsIn() throws Exception {
        // A successful login must leave this setting non-empty and different from its value here.
        String before = SettingsManager.Member.getGetPass(mContext);
        assertEquals(mContext.getString(R.string.phone_logined), login("secret"));
        assertFalse(SettingsManager.Member.getGetPass(mContext).isEmpty());
        assertFalse(SettingsManager.Member.getGetPass(mContext).equals(before));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        String before = SettingsManager.Member.getGetPass(mContext);
        // "wrong1" still meets the 6-character minimum, so the refusal comes from the account
        // check, not from the input rule.
        String shown = login("wrong1");
        // A null result (no message within the wait) fails too, as does the success message.
        assertTrue(shown != null && !shown.equals(mContext.getString(R.string.phone_logined)));
        // A refused login must leave the stored pass unchanged.
        assertEquals(before, SettingsManager.Member.getGetPass(mContext));
    }

    @Test
    public void registrationOnTheFacebookFormOpensTheAccountScreen() throws Exception {
        // The test requires DebugHelper.checkOpen() to return false before the form is built.
        assertFalse(DebugHelper.checkOpen());
        UILoginRegisterNewAccountbyFB form = Robolectric.buildActivity(UILoginRegisterNewAccountbyFB.class,
                new Intent(mContext, UILoginRegisterNewAccountbyFB.class)).setup().get();
        // Calls the form's account creation directly with "1"; the loop then polls for up to about
        // 5 seconds for the activity it starts.
        form.startCreatePhoneAccount("1");
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = shadowOf(form).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(UILoginFBAccountInfo.class.getName(), next.getComponent().getClassName());
    }
}
