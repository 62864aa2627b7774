package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.tortafen.ui.info.InfoMenuJobsTest.addFavourite;
import static com.tortafen.receiver.TestDevice.click;
import static com.tortafen.ui.info.InfoScreens.openFromMap;
import static com.tortafen.ui.info.InfoScreens.rows;
import static com.tortafen.receiver.TestDevice.scene;

import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.TestDevice;
import com.tortafen.standin.AppServerStandIn;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.SettingsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Favourites backup and recovery and the trip entry's sign-in, through the Facebook login scene and its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FacebookBackupTest {

    private AppServerStandIn server;

    @Before
    public void settings() throws Exception {
        server = AppServerStandIn.start();
        System.setProperty("naviking.facebook.user", "1001,王小明,ming@example.com");
    }

    /** The trial button starts the minute trial in a static; the next test's start is a new process, without it. */
    @After
    public void endMinuteTrial() {
        com.tortafen.utility.DeviceHelper.m_isMinuteTrial = false;
        System.clearProperty("naviking.facebook.user");
        server.stop();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Waits (at most 10 s) for the message dialog whose body begins with the text, then presses its button (confirm or cancel). */
    private static void answerDialog(int body, int button) throws InterruptedException {
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof UIMessage && ShadowDialog.getLatestDialog().isShowing()
                && ((UIMessage) ShadowDialog.getLatestDialog()).getMessageBody().getText().toString().startsWith(string(body))); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        String shown = ((UIMessage) ShadowDialog.getLatestDialog()).getMessageBody().getText().toString();
        assertTrue(shown, shown.startsWith(string(body)));
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The favourites list's manage scene. */
    private static void manage() throws InterruptedException {
        // the manage button shows with the list, once the list's worker has read the favourites
        for (int i = 0; i < 50 && !scene(R.layout.info_fav_list).findViewById(R.id.btn_fav_manager).isShown(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        click(R.layout.info_fav_list, R.id.btn_fav_manager);
        assertEquals(R.layout.info_fav_manager, SceneManager.getCurrentViewLayoutResId());
    }

    /** The favourites manager's backup: with no Facebook id stored, the login scene first, signed in by its button;
     *  the success message leads back to the favourites list. */
    private static void backUpSigningIn() throws InterruptedException {
        click(R.layout.info_fav_manager, R.id.btn_fav_backup);
        assertEquals(R.layout.info_fb_login, SceneManager.getCurrentViewLayoutResId());
        click(R.layout.info_fb_login, R.id.btn_facebook_login);
        answerDialog(R.string.info_fav_backup_fav_success, R.id.msg_dialog_btn_cancel);
    }

    /** Recovery from the empty favourites scene: its confirmation, then the list the server gave. */
    private static List<String> recover() throws InterruptedException {
        assertTrue(scene(R.layout.info_fav_empty).isShown());
        click(R.layout.info_fav_empty, R.id.btn_fav_recovery);
        answerDialog(R.string.info_fav_recovery_fav_confirm_time, R.id.msg_dialog_btn_confirm);
        answerDialog(R.string.info_fav_recovery_fav_success, R.id.msg_dialog_btn_cancel);
        assertEquals(R.layout.info_fav_list, SceneManager.getCurrentViewLayoutResId());
        return rows(R.layout.info_fav_list, R.id.info_fav_list);
    }

    private static void deleteAll() {
        click(R.layout.info_fav_manager, R.id.btn_fav_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Two favourites backed up through the login scene, deleted with delete-all, come back by recovery. */
    @Test
    public void backupThroughLoginThenRecoveryAfterDeleteAll() throws Exception {
        TestDevice.startPastTrial();
        addFavourite("台北101");
        addFavourite("台北車站");
        openFromMap(4);
        manage();
        backUpSigningIn();
        assertEquals("1001", SettingsManager.GetFBLogInId(RuntimeEnvironment.getApplication()));

        manage();
        deleteAll();
        List<String> recovered = recover();
        assertTrue(recovered.toString(), recovered.contains("台北101") && recovered.contains("台北車站"));
    }

    /** Signed in by a first backup, a second one goes without the login scene and sends the list as it is now. */
    @Test
    public void secondBackupSendsChangedListWithoutLogin() throws Exception {
        TestDevice.startPastTrial();
        addFavourite("台北101");
        openFromMap(4);
        manage();
        backUpSigningIn();
        manage();
        deleteAll();
        click(R.layout.info_fav_empty, R.id.btn_home);
        addFavourite("台北車站");

        openFromMap(4);
        manage();
        click(R.layout.info_fav_manager, R.id.btn_fav_backup);
        assertEquals(R.layout.info_fav_manager, SceneManager.getCurrentViewLayoutResId());
        answerDialog(R.string.info_fav_backup_fav_success, R.id.msg_dialog_btn_cancel);
        manage();
        deleteAll();
        List<String> recovered = recover();
        assertTrue(recovered.toString(), recovered.contains("台北車站") && !recovered.contains("台北101"));
    }

    /** Settings' trip entry, from the map's navi menu (the D-pad centre key). */
    private static void openTripEntry() {
        TestDevice.openFromNaviMenu("設    定");
        TestDevice.clickMenu(R.layout.setting_main, string(R.string.setting_trip_name));
        assertEquals(R.layout.info_fb_login, SceneManager.getCurrentViewLayoutResId());
    }

    /** Settings' trip entry signs in through the login scene and shows the member signed in. */
    @Test
    public void tripEntrySignsInAndShowsTheMember() throws Exception {
        TestDevice.startPastTrial();
        openTripEntry();
        click(R.layout.info_fb_login, R.id.btn_facebook_login);
        com.tortafen.navi.RouteGuidanceTest.waitFor(R.layout.trip_setting_confirm);
        assertEquals("王小明", ((TextView) scene(R.layout.trip_setting_confirm).findViewById(R.id.trip_setting_username)).getText().toString());
        assertEquals("ming@example.com", ((TextView) scene(R.layout.trip_setting_confirm).findViewById(R.id.trip_setting_useremail)).getText().toString());
    }

    /** With no user set the sign-in is refused: the login scene stays, its button there for another try, and nothing is stored. */
    @Test
    public void refusedSignInKeepsLoginScene() throws Exception {
        System.clearProperty("naviking.facebook.user");
        TestDevice.startPastTrial();
        openTripEntry();
        click(R.layout.info_fb_login, R.id.btn_facebook_login);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(R.layout.info_fb_login, SceneManager.getCurrentViewLayoutResId());
        assertTrue(scene(R.layout.info_fb_login).findViewById(R.id.btn_facebook_login).isShown());
        String stored = SettingsManager.GetFBLogInId(RuntimeEnvironment.getApplication());
        assertFalse(stored, stored != null && stored.length() > 0);
    }
}
