package com.tortafen.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.tortafen.R;
import com.tortafen.account.model.UserInfo;
import com.tortafen.account.utility.KingwayAccountSdk;
import com.tortafen.account.utility.SettingsManager;
import com.tortafen.account.web.WebAgent;
import com.tortafen.standin.AppServerStandIn;
import com.tortafen.utility.MemberHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Test
    public void adsClauseScreenOpensFromTheLoginTipAndStoresTheChoice() {
        // A bare Activity stands in as the caller so the intents it starts can be read back from
        // its shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        installAccountSystem(caller);
        // This is the utility SettingsManager, not the account one imported above; it is
        // initialised on the caller before the tip is shown.
        com.tortafen.utility.SettingsManager.init(caller);

        MemberHelper.showLoginMemberTipWithCheckBoxA5i3DPlus(caller, 0, false);
        // Clicking the latest dialog's positive button and then idling runs any start the click
        // posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(AdsClauseActivity.class.getName(), started.getComponent().getClassName());

        // The clause screen is built from the very intent the caller started, so it gets the same
        // extras.
        AdsClauseActivity clause = Robolectric.buildActivity(AdsClauseActivity.class, started).setup().get();
        clause.findViewById(R.id.button_agree).performClick();

        assertTrue(clause.isFinishing());
        // The choice is read back through the caller, not through the finishing clause screen.
        assertTrue(KingwayAccountSdk.isAgreeAdsClause(caller));
    }

    @Test
    public void loginReachesTheServerAndStoresTheAccount() throws Exception {
        AppServerStandIn server = AppServerStandIn.start();
        post(server.getUrl() + "/api/CreatePhoneAccount",
                "{\"input_code\":\"\",\"input_datas\":[{\"phonenum\":\"0912345678\",\"password\":\"YWJjMTIzNDU=\"}]}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        installAccountSystem(caller);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                LoginActivity.getIntent(caller, "0912345678")).setup().get();
        ((EditText) login.findViewById(R.id.edittext_password)).setText("abc12345");
        login.findViewById(R.id.button_login).performClick();
        // Polls up to 50 times 100 ms apart, about 5 seconds at most: real sleeps let work off the
        // main thread progress, and each idle runs what it posted back; the loop ends early once
        // the screen finishes.
        for (int i = 0; i < 50 && !login.isFinishing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        // Success is judged by what was stored, so the loop running out does not fail the case by
        // itself.
        assertEquals("0912345678", KingwayAccountSdk.getUserInfo(login).getAccount());
        assertNotNull(KingwayAccountSdk.getPassParse(login).getPassCode());
        assertTrue(KingwayAccountSdk.getPassParse(login).getPassCode().length() > 0);
        // After a login the app goes on to the registration pages.
        assertEquals(RegistrationUserInfoActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        server.stop();
    }

    @Test
    public void agreeOnTheRegistrationFinishedScreenGoesToTheLauncher() throws Exception {
        AppServerStandIn server = AppServerStandIn.start();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        installAccountSystem(caller);
        // No account is posted to the server here; the user info only feeds the edit-car-info
        // intent.
        UserInfo userInfo = phoneAccount();
        userInfo.setUserName("Tester");
        RegistrationUserInfoActivity carInfo = Robolectric.buildActivity(RegistrationUserInfoActivity.class,
                RegistrationUserInfoActivity.getIntentInEditCarInfoMode(caller, userInfo)).setup().get();
        // Idled once so the page has settled before the finish button is checked as shown.
        ShadowLooper.idleMainLooper();
        View finish = carInfo.findViewById(R.id.button_finish);
        assertTrue(finish.isShown());
        finish.performClick();
        for (int i = 0; i < 50 && !carInfo.isFinishing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Intent started = shadowOf(carInfo).getNextStartedActivity();
        assertEquals(RegistrationFinishedActivity.class.getName(), started.getComponent().getClassName());

        RegistrationFinishedActivity finished = Robolectric.buildActivity(RegistrationFinishedActivity.class, started)
                .setup().get();
        finished.findViewById(R.id.button_agree).performClick();

        Intent launcher = shadowOf(finished).getNextStartedActivity();
        assertNotNull(launcher);
        assertEquals(Intent.ACTION_MAIN, launcher.getAction());
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
        // The agree button opens the home screen under this exact component, with the main action
        // and home category checked above.
        assertEquals("com.android.launcher2.Launcher", launcher.getComponent().getClassName());
        server.stop();
    }

    @Test
    public void registrationPagesRecreatedByTheSystemStillCreateTheAccount() throws Exception {
        AppServerStandIn server = AppServerStandIn.start();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        installAccountSystem(caller);
        // setup() returns the controller, so recreate can save state, destroy and rebuild the
        // activity as the system does.
        ActivityController<RegistrationUserInfoActivity> controller = Robolectric.buildActivity(
                RegistrationUserInfoActivity.class, RegistrationUserInfoActivity.getIntent(caller, "0912345678")).setup();
        // Recreated before the first page is used, so the fragments searched are the restored
        // ones.
        View password = page(controller.recreate().get(), KeyinPasswordFragment.class);
        ((EditText) password.findViewById(R.id.edittext_password)).setText("abc12345");
        ((EditText) password.findViewById(R.id.edittext_confirm_password)).setText("abc12345");
        password.findViewById(R.id.btn_next).performClick();
        ShadowLooper.idleMainLooper();
        // Recreated again between pages; this same instance then serves the last two pages.
        RegistrationUserInfoActivity pages = controller.recreate().get();
        View userInfo = page(pages, KeyinUserInfoFragment.class);
        ((EditText) userInfo.findViewById(R.id.edittext_username)).setText("Tester");
        userInfo.findViewById(R.id.btn_next).performClick();
        ShadowLooper.idleMainLooper();
        page(pages, KeyinCarInfoFragment.class).findViewById(R.id.button_finish).performClick();
        for (int i = 0; i < 50 && !pages.isFinishing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(RegistrationFinishedActivity.class.getName(),
                shadowOf(pages).getNextStartedActivity().getComponent().getClassName());
        assertEquals("YWJjMTIzNDU=", KingwayAccountSdk.getUserInfo(pages).getPassword());
        server.stop();
    }

    /** The view of the registration page the fragment of the class shows. */
    private static View page(RegistrationUserInfoActivity pages, Class<?> fragmentClass) {
        // Returns the view of the first fragment that is an instance of the class; getView is null
        // while that fragment has no view.
        for (Fragment fragment : pages.getSupportFragmentManager().getFragments())
            if (fragmentClass.isInstance(fragment))
                return fragment.getView();
        // The error names the missing class, so a failure shows which page was absent.
        throw new AssertionError(fragmentClass.getSimpleName());
    }

    @Test
    public void passCodeIsAskedAgainAfterTheServerRefusedIt() throws Exception {
        AppServerStandIn server = AppServerStandIn.start();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        installAccountSystem(caller);
        UserInfo userInfo = phoneAccount();
        KingwayAccountSdk.setUserInfo(caller, userInfo);

        // the server does not know the account yet and refuses the pass code
        assertEquals("", WebAgent.PassCode.getPassCode(caller));
        post(server.getUrl() + "/api/CreatePhoneAccount",
                "{\"input_code\":\"\",\"input_datas\":[{\"phonenum\":\"0912345678\",\"password\":\"YWJjMTIzNDU=\"}]}");

        // Once the account exists, the same call asks the server again and gets a non-empty code
        // instead of keeping the empty result.
        assertFalse(WebAgent.PassCode.getPassCode(caller).isEmpty());
        server.stop();
    }

    @Test
    public void loginScreenOpensFromTheMainThreadWithTheNotLoggedInHint() {
        // No account system is installed and no user is stored in this case.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        KingwayAccountSdk.IntentToLoginActivity(caller);
        ShadowLooper.idleMainLooper();

        // The hint is matched by its exact text; the login request then opens
        // StartRegistrationActivity.
        assertEquals("發生錯誤，尚未登入會員", ShadowToast.getTextOfLatestToast());
        assertEquals(StartRegistrationActivity.class.getName(),
                shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
    }

    /** The phone account that the stand-in server registers in these cases. */
    private static UserInfo phoneAccount() {
        UserInfo userInfo = new UserInfo();
        userInfo.setAccount("0912345678");
        userInfo.setPassword("YWJjMTIzNDU=");
        return userInfo;
    }

    /** The account system the app shares its user id with (the launcher) holds the account settings. */
    static void installAccountSystem(Context context) {
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = SettingsManager.ACCOUNT_SYSTEM_PACKAGENAME;
        launcher.applicationInfo = new ApplicationInfo();
        launcher.applicationInfo.packageName = launcher.packageName;
        // getDir creates the folder if needed, giving the account system's data directory a real,
        // writable path inside this app.
        launcher.applicationInfo.dataDir = context.getDir("account_system", Context.MODE_PRIVATE).getPath();
        // Installs into the shadow package manager, so lookups by the account system's package
        // name succeed.
        shadowOf(context.getPackageManager()).installPackage(launcher);
    }

    static void post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput turns the default GET into a POST.
        connection.setDoOutput(true);
        // The stream is closed before getResponseCode, so the whole body is sent first.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // getResponseCode waits for the reply; any status but 200 fails the case.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
