/*
 * Provides the common base for the app's screens. During creation it applies the device-edition
 * theme, sets the subclass layout, picks the full-screen mode, sets up the action bar, reads
 * shared intent extras and then hands the extras to the subclass. Those extras (simulation action
 * and flag, entry type, calling class) sit in instance fields that putDefaultExtraToIntent copies
 * into every intent started through this activity, so the values pass from screen to screen. It
 * also covers volume keys, options menu items, back handling for callers that entered through AIDL
 * or from a launcher, and analytics event helpers. Static state lives in LauncherRequiredTarget
 * and in the shared mContext.
 */
package com.tortafen.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tortafen.CloseActivity;
import com.tortafen.FunctionManager;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.LauncherRequiredTarget;
import com.tortafen.model.QueryAroundStack;
import com.tortafen.model.bundle.CommonBundle;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.SearchEngine;
import com.tortafen.service.EngineSoundHelper;
import com.tortafen.ui.info.UIInfoFav;
import com.tortafen.ui.info.UIInfoFavHelp;
import com.tortafen.utility.BaseGoogleAnalytics;
import com.tortafen.utility.CallingUtiliy;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.MyLocationManager;
import com.tortafen.utility.NotificationHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;
import com.tortafen.utility.auther.SoftMobileHelper;

import java.util.ArrayList;

public abstract class BaseActivity extends FragmentActivity
                                 implements OnTouchListener
                                 , CommonBundle
                                 , BaseLifeCycleImpl
{

    /**
     * Entry-type codes travel under the "EntryType" extra; isInSelectedMode treats codes 1 to 4 as
     * selected and isFromTrip matches 5.
     */
    public static final int ENTRY_TYPE_DEFAULT = 0;
    public static final int ENTRY_TYPE_GO_HOME = 1;
    public static final int ENTRY_TYPE_SETTING_HOME = 2;
    public static final int ENTRY_TYPE_GO_COMPANY = 3;
    public static final int ENTRY_TYPE_SETTING_COMPANY = 4;
    public static final int ENTRY_TYPE_TRIP = 5;

	protected static String TAG = "BaseActivity";
	protected static final boolean DEBUG = DebugHelper.checkOpen();
    private static final int NULL_INFLATE = -1;

    /**
     * Static and shared by all instances; only setContext writes it and getContext reads it.
     */
    private static Context mContext;
	protected MyActionBar mActionBar;
	protected Menu mMenu;
    // BaseGoogleAnalytics
    public String GA_PAGEVIEW = null;
    public String GA_EVENT_CATEGORY = "";
    /**
     * Menu event code that onCreateOptionsMenu passes to OptionMenuHelper; set through
     * setActionMenuMode.
     */
    int mActionMenuEvent = 0;

    boolean bOverrideFindViews = false;

    /**
     * entry type include home or office
     * {@link #ENTRY_TYPE_GO_HOME} or {@link #ENTRY_TYPE_SETTING_COMPANY}
     */
    boolean bAppendEntryTypeOfHomeOrOffice = true;
    protected boolean bAppendCallingClass = true; // 是否自動帶上呼喚本 Activity 的 calling Activity name
    protected int mEntryType = ENTRY_TYPE_DEFAULT;

    /** 內部模擬導航的模式 */
    protected int mSimulateNaviAction = 0;
    /** 外部呼叫進入模擬導航模式 */
    protected boolean isIntoSimulate = false;
    /** 記錄是否為 Aidl 方式進入本 APP */
    protected boolean bFromAidl = false;
    /**
     * Copied from the static launcher flag when the instance is built, so a later change to that
     * flag does not reach this activity.
     */
    private boolean isFromLauncher = LauncherRequiredTarget.IS_OPEN_FROM_LAUNCHER;
    protected Class<? extends Activity> mCallingActivity;

    /**
     * Abstract Methods , need to implement
     */
    protected abstract void getBundle(Bundle data);
    public abstract int getLayoutId();

    /*
     * Life Circle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters. The window feature must be requested before setContentView, and
        // the theme must be set before inflation so the layout picks up its styles.
        super.onCreate(savedInstanceState);

		setRequestWindowProgressFeatureIfTrue();

        // getLayoutId is called twice, so it must return the same value each time;
        // needBackToNaviMenu calls it again later.
        setThemeByVersion(getLayoutId());
        setContentView(getLayoutId());

        findViews();

        hideSystemBar(this);
        setNotificationSoundType();
		initFavoriteHelper();

		presetActionBar();
		// Only on the 3D Plus edition is mActionBar created, and the receiver register/unregister
		// pair in onResume/onPause depends on that.
		if (DeviceHelper.isA5i3DPlus(this)) { // if this is a5i3dplus, using self custom action bar
        	initActionBar();
        } else {
        	setActionBar(this);
        }

        // 用來判斷是否從外部 APP 進入
        getDefaultBundle(getIntent().getExtras());
        getBundle(getIntent().getExtras());

        setListener();

        // Whatever GA_PAGEVIEW holds at this point is sent, so a subclass must set it in
        // findViews, getBundle or setListener for it to replace the class name.
        BaseGoogleAnalytics.startEasyTrackerThenSendPageView(this, getPageViewName());

        DebugHelper.startStrictMode();

		// Sets sensor landscape after the rest of setup. hideSystemBar above still read the
		// orientation the activity had when it was created.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

	/**
	 * Requests the indeterminate progress window feature when the subclass asks for it.
	 */
	private void setRequestWindowProgressFeatureIfTrue() {
		// Subclasses override getIsSetProgressFeature to return true; the default false skips the
		// request.
		if(getIsSetProgressFeature()) {
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		}
	}

	protected boolean getIsSetProgressFeature() {
		return false;
	}

    protected void setThemeByVersion(int layoutId) {
        // If the edition is neither 2D nor 3D, no setTheme call runs and the manifest theme stays
        // in effect.
        if(DeviceHelper.Edition.isA5i2D(this))
        {
            setTheme(R.style.AppTheme2D);
        }
        else if (DeviceHelper.Edition.isA5i3D(this))
        {
            if (DeviceHelper.isA5i3DPlus(this)) setTheme(R.style.AppTheme3DPlus);
            else setTheme(R.style.AppTheme3D);
        }
    }

    /**
     * When called, it runs init only if the navigation engine UI reports a successful start;
     * otherwise the activity finishes without setup.
     */
    protected void onCreateFollow(Bundle savedInstanceState) {
        if (checkEngineCrash()) {
            init();
        } else {
            finish();
        }
    }

    public boolean checkEngineCrash() {
        return NaviEngine.isCitusUIInitOK();
    }

    /**
     * Repeats most of onCreate's setup but does not set the content view and always uses the
     * platform action bar. Unlike onCreate, it also adds this activity to the launcher list.
     */
    protected void init() {

        hideSystemBar(this);
        setNotificationSoundType();
        initFavoriteHelper();

        presetActionBar();
		setActionBar(this);

        // 用來判斷是否從外部 APP 進入
        getDefaultBundle(getIntent().getExtras());
        getBundle(getIntent().getExtras());

        setListener();

        BaseGoogleAnalytics.startEasyTrackerThenSendPageView(this, getPageViewName());

        DebugHelper.startStrictMode();

        stackActivityToListIfFromLauncher();
    }

    public void initFavoriteHelper() {
    }

    private void getDefaultBundle(Bundle data) {
        // A null extras bundle leaves every field at its default (0, false, ENTRY_TYPE_DEFAULT,
        // null calling class).
        if (data != null) {
            // These keys must match the ones written in putDefaultExtraToIntent exactly, or the
            // values stop passing between screens.
            mSimulateNaviAction = data.getInt("naviActoin", 0);
            isIntoSimulate = data.getBoolean("IsSimulateMode", false);
            mEntryType = data.getInt("EntryType", ENTRY_TYPE_DEFAULT);
            mCallingActivity = CallingUtiliy.getCallingClass(data);

            DebugHelper.debugLog(TAG, "EntryType:" + mEntryType);
        }
    }

    public static void setBackgroundDrawableNull(Activity a) {
        Window window = a.getWindow();
        window.setBackgroundDrawable(null);
    }

    public void setNotificationSoundType() {
        // Points the hardware volume keys at the stream the engine currently uses for voice.
        setVolumeControlStream(EngineSoundHelper.SoundApi.getCurrentVoiceChannel());
    }

    protected void initSearchEngine() {
        SearchEngine.initManual();
    }

    /**
     * Full screen applies only to landscape screens other than the home screen (NaviKing, which
     * shows UIHome). The opposing flag is
     * cleared first so the two never stay set together.
     */
    public static void hideSystemBar(Activity a) {

        // Example: NaviKing in landscape falls into the else branch and keeps the status bar,
        // while any other activity in landscape goes full screen.
        boolean isNotHomeScreen = !(a instanceof NaviKing);
        boolean isLand = isLandOrientation(a);

        if (isNotHomeScreen && isLand) {
            // Clearing the opposing flag first means a window never holds FULLSCREEN and
            // FORCE_NOT_FULLSCREEN together.
            a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /******************
     * Action Bar
     *******************/

    void presetActionBar() {
        // Hides the spinner at start; that is only visible when the progress feature was
        // requested.
        setProgressBarIndeterminateVisibility(false);
    }

    protected static void setActionBar(Activity a) {
		try {
			ActionBar ac = a.getActionBar();
			if(ac != null) {
                ac.setDisplayHomeAsUpEnabled(false);
                ac.setHomeButtonEnabled(true);
                // setDisplayOptions replaces every display option with these three. The setters
                // after it then turn on title, logo and home explicitly.
                int opt = ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME;
                ac.setIcon(R.drawable.head_icon_back);
                ac.setDisplayOptions(opt);
                ac.setDisplayShowTitleEnabled(true);
                ac.setDisplayUseLogoEnabled(true);
                ac.setDisplayShowHomeEnabled(true);
			}
		} catch(java.lang.NoSuchMethodError e) {
			// On platforms where an action bar method is missing, the error is printed and the
			// rest of the setup is skipped.
			e.printStackTrace();
		}
    }

    /**
     * User A5i 3D plus action bar
     */
    private void initActionBar()
    {
        mActionBar = new MyActionBar(this);
        mActionBar.init();
    }

    void inflateIntoMainLayout(int id)
    {
        // Skips the -1 marker and the main layout itself, so the main layout is never inflated
        // into its own content frame.
        if (id != NULL_INFLATE && id != R.layout.activity_main)
        {
            ViewGroup content = (ViewGroup) findViewById(R.id.content_frame);

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            inflater.inflate(id, content);
            // onTouch returns false, so touches on the frame still reach the normal view handling.
            content.setOnTouchListener(this);
        }
    }

    /**
     * listener, etc
     */

    @Override
    public void findViews() {

    }

    /**
     * for AutoPlus Action bar event
     * @param event
     */
    protected void setActionMenuMode(int event)
    {
        mActionMenuEvent = event;
    }

    /*
     * Method
     */

    @Override
    protected void onStop() {
        // Analytics is told before super.onStop so the stop is recorded while the activity is
        // still valid.
        BaseGoogleAnalytics.onStopActivity(this);
        super.onStop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public static void hideActionBar(Activity a) {
		try {
			if(a.getActionBar() != null) {
				a.getActionBar().hide();
			}
		} catch (java.lang.NoSuchMethodError e) {
			e.printStackTrace();
		}
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only at creation, so the shortcut notification is cleared each
        // time the screen returns.
        clearNotification();
        // Calling-class forwarding is switched back on here, so stopAppendCallingActivity only
        // holds until the next resume.
        resumeAppendCallingActivity();

        executeCustomVersionAction();

        // need unregister, if want to use time counter
        registerActionBarReceiver();
    }

    /**
     * For custom version not using default
     */
    private void executeCustomVersionAction() {

        final int SOFT_MOBILE = 1014;
        // Matches the app version against 1014, which the code names SOFT_MOBILE. On any other
        // version this method does nothing.
        boolean isSoftMobile = DeviceHelper.checkAppVersionMatch(this, SOFT_MOBILE);

        if(isSoftMobile)
        {
            if (SoftMobileHelper.needMoveToMapView()) {
                int code = SoftMobileHelper.checkSoftMobileAppLicense(this);
                boolean isValid = SoftMobileHelper.isCheckResultCodeSuccess(code);

                // The redirect to the map view with clear-top runs only when the helper asks for
                // it and the license check code counts as success.
                if (isValid) {
                    SoftMobileHelper.startActivityToMapViewThenClearTop(this);
                }
            }
        }
    }

    void clearNotification() {
        NotificationHelper.clearShortcut(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // volume control
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // The volume keys change the navigation voice through Utility. Returning true stops
            // the default volume handling from also running.
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            Utility.setNaviVoice(getBaseContext(), audio, keyCode);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Unregisters in onPause to match the register in onResume, so the time receiver is
        // registered only while the activity is in the foreground.
        super.onPause();
		unRegisterActionBarReceiver();
    }

	private void registerActionBarReceiver() {
		if (mActionBar != null) {
			// Refreshes the shown time at once. ACTION_TIME_TICK arrives only on minute
			// boundaries, so without this the bar could be up to a minute stale.
			mActionBar.updateDateAndTime();
			registerReceiver(mActionBar.timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		}
	}

	private void unRegisterActionBarReceiver() {
        try {
            if (mActionBar != null)
                unregisterReceiver(mActionBar.timeReceiver);
        } catch (IllegalArgumentException e) {
            if (e.getMessage()
                    .contains("Receiver not registered"))
            {
                throw e;
            }
            throw e;
        }
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	protected void hideActionBarHome() {
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onBackPressed() {

        // Both the static AIDL flag and this instance's bFromAidl must be true; otherwise normal
        // back handling applies.
        if (LauncherRequiredTarget.IS_COME_FROM_AIDL && bFromAidl)
            backToCallerActivity();
        else
            super.onBackPressed();
    }

    public void backToCallerActivity() {

        // Cleared first, so later screens no longer treat themselves as entered through AIDL, even
        // when no return target is known.
        LauncherRequiredTarget.IS_COME_FROM_AIDL = false;

        // The caller is relaunched only when both the package and the activity name are usable
        // strings. The names are then nulled so a later back cannot launch them again.
        if (Utility.isStringValiable(LauncherRequiredTarget.BACK_PACKAGE_NAME) && Utility
                .isStringValiable(LauncherRequiredTarget.BACK_ACTIVITY_NAME)) {
            Intent intentBackActivity = new Intent();
            intentBackActivity
                    .setComponent(new ComponentName(
                                                           LauncherRequiredTarget.BACK_PACKAGE_NAME,
                                                           LauncherRequiredTarget.BACK_ACTIVITY_NAME));
            // Starts the caller in a new task, because the target component is named by package
            // and may belong to another app.
            intentBackActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentBackActivity);
            LauncherRequiredTarget.BACK_PACKAGE_NAME = null;
            LauncherRequiredTarget.BACK_ACTIVITY_NAME = null;
        }

        // Finishes whether or not a caller was launched.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:

                // When the AIDL condition holds, backToCallerActivity finishes the activity, and
                // the finish below also runs since isFinishCurrentActivity returns true here.
                if (LauncherRequiredTarget.IS_COME_FROM_AIDL && bFromAidl)
                    backToCallerActivity();

                if (isFinishCurrentActivity())
                    finish();
                break;

            // back to navi view
            case R.id.action_back_to_navi:
                // Resets the forwarded fields before startActivity. putDefaultExtraToIntent then
                // sends naviActoin 0, IsSimulateMode false and the default entry type to NaviKing.
                clearIntentBundle();
                Intent it = new Intent(this, NaviKing.class);
                // CLEAR_TOP reuses the running NaviKing, which shows the navigation, and finishes
                // the activities above it.
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);

                // Finishes every activity recorded for a launcher entry, then empties the list so
                // it does not keep references to finished activities.
                if (isFromLauncher) {
                    for (Activity a : LauncherRequiredTarget.activities) {
                        a.finish();
                    }
                    LauncherRequiredTarget.cleanActivityList();
                }
                break;

                // exit app
            case R.id.action_exit:

                // close now
                 startActivity(CloseActivity.getCloseIntentOnlyFinishApp(this));

                // then go to the home screen
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                break;
        }

        return true;
    }

    /** The home screen is a scene of NaviKing, never one of these activities. */
    boolean isFinishCurrentActivity() {
        // Subclasses can return false so the home button does not close the screen.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the first menu received. Later calls still fill the new menu passed in, but mMenu
        // keeps its first reference.
        mMenu = mMenu == null ? menu : mMenu;
        OptionMenuHelper.setMenuOptionsByMenuEvent(menu, mActionMenuEvent);

        if (needBackToNaviMenu()) {
            // The 3D Plus edition uses its own menu only when entered from a launcher or through
            // AIDL; every other case inflates the main menu.
            if (isFromLauncher || bFromAidl) {
				if(DeviceHelper.isA5i3DPlus(this)) {
					getMenuInflater().inflate(R.menu.autoking, menu);
				} else {
					getMenuInflater().inflate(R.menu.main, menu);
				}
            } else {
                getMenuInflater().inflate(R.menu.main, menu);
            }
        }

        return true;
    }

    private boolean needBackToNaviMenu() {
        int layoutId = getLayoutId();
        // Returns false for the navi menu and scratch card layouts, so those screens get no
        // back-to-navi menu.
        return (layoutId != R.layout.navi_menu_a5i)
                && (layoutId != R.layout.ui_scratch_card_trial_times_up)
                && (layoutId != R.layout.ui_scratch_card_main)
                && (layoutId != R.layout.ui_scratch_card_input)
                && (layoutId != R.layout.ui_scratch_card_intro)
                && (layoutId != R.layout.ui_scratch_card_renew);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    /*
     * For Google Analytics
     */

    /**
     * Sends an event whose category and action come from string resources.
     * 
     * @param categoryEventName
     * @param actionEventName
     * @param label
     *        Nullable
     * @param value
     *        Nullable
     */
    public void gaClickEvent(int categoryEventName, int actionEventName, String label, Long value) {
        // Category and action are resource IDs turned into strings here; label and value go
        // through unchanged.
        BaseGoogleAnalytics.gaCreateEvent(this, getString(categoryEventName), getString(actionEventName), label, value);
    }

    public void gaClickEvent(int categoryEventName, int actionEventName, String label) {
        gaClickEvent(getString(categoryEventName), getString(actionEventName), label);
    }

    public void gaClickEvent(String event, int actionEventName, String label) {
        BaseGoogleAnalytics.gaCreateEvent(this, event, getString(actionEventName), label);
    }

    public void gaClickEvent(String event, String action, String label) {
        BaseGoogleAnalytics.gaCreateEvent(this, event, action, label);
    }

    public void gaClickEvent(String event, int actionEventName, int result) {
        // Only results other than 1 are sent. For example, result 0 sends the event and result 1
        // sends nothing.
        if (result != 1) {
            BaseGoogleAnalytics.gaCreateEvent(this, event, getString(actionEventName), null);
        }
    }

    public void gaClickEvent(int categoryEventName, int actionEventName) {
        BaseGoogleAnalytics.gaCreateEvent(this, getString(categoryEventName), getString(actionEventName), null);
    }

    public void gaClickEvent(String event, int actionEventName) {
        BaseGoogleAnalytics.gaCreateEvent(this, event, getString(actionEventName), null);
    }

    public void gaClickEvent(String event, String actionEventName) {
        BaseGoogleAnalytics.gaCreateEvent(this, event, actionEventName, null);
    }

    /**
     * For CategoryEventName & setPageViewName
     * 
     * @param name
     */
    public void setGACategoryName(int name) {
        // Only fills GA_EVENT_CATEGORY, which getPageViewName logs; it does not change the page
        // view name.
        GA_EVENT_CATEGORY = getString(name);
    }

    /**
     * @return GA_PAGEVIEW if set, otherwise the canonical class name
     */
    public String getPageViewName() {

        String className = "";

        // Falls back to the canonical class name when no page view name was set. This can be null
        // for anonymous or local classes.
        if (GA_PAGEVIEW == null) {
            Log.i("GA", "CanonicalName: " + getClass().getCanonicalName() + ", EventCategory: " + GA_EVENT_CATEGORY);
            className = getClass().getCanonicalName();
        } else {
            Log.i("GA", "PageView: " + GA_PAGEVIEW + ", EventCategory: " + GA_EVENT_CATEGORY);
            className = GA_PAGEVIEW;
        }

        return className;
    }


    /**
     * 第一次登入 Favorite , 顯示 Help
     * 
     */
	public Class<? extends BaseActivity> checkShowFirstUseFav(Class<? extends BaseActivity> target) {
		// Swaps the UIInfoFav target for its help screen while the first-use setting is still 0;
		// every other target is returned unchanged.
		return (target == UIInfoFav.class && SettingsManager.getFirstUseFav(this) == 0) ? UIInfoFavHelp.class : target;
    }

    /**
     * <br>
     * common method for quick usage
     */

    public void onBackBtnClick(View v) {
        finish();
    }

    public void setFocusThenShowKeyboardDelay(final EditText editTextView) {

        // The Handler is tied to the looper of the calling thread, so calling from the UI thread
        // runs the focus request on it 500 ms later, after layout.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editTextView.requestFocus();
                Utility.showSystemSoftKeyboardByForced(BaseActivity.this);
            }
        }, 500);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every startActivity call on this activity gets the shared extras, including calls made
        // inside this class, such as the one in backToCallerActivity.
        putDefaultExtraToIntent(intent);
        super.startActivity(intent);
    }

    /**
     *
     * @param intent
     * @param requestCode
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        putDefaultExtraToIntent(intent);
        super.startActivityForResult(intent, requestCode);
    }

    public void startActivityForResultWithDefaultParams(Intent intent, int requestCode)
    {
        // The extras are put here and again inside the overridden startActivityForResult this
        // calls.
        putDefaultExtraToIntent(intent);
        startActivityForResult(intent, requestCode);
    }

    private void putDefaultExtraToIntent(Intent intent) {
        // A null intent is passed on unchanged to the framework call.
        if (intent != null) {

            /**
             * 內部模擬路線
             */
            intent.putExtra("naviActoin", mSimulateNaviAction);

            /**
             * 外部模擬路線
             */
            intent.putExtra("IsSimulateMode", isIntoSimulate);

            /**
             * 取得從 Info 資訊進入
             */
            if (bAppendEntryTypeOfHomeOrOffice)
                intent.putExtra("EntryType", mEntryType);

            // Writes the calling class only while bAppendCallingClass is true. getDefaultBundle on
            // the receiving screen reads it back into mCallingActivity.
            if (bAppendCallingClass)
                CallingUtiliy.putCallingClassName(this, intent);
        }
    }

    protected boolean isPortrait()
    {
        // Compares against 1, the value of Configuration.ORIENTATION_PORTRAIT.
        return 1 == getResources().getConfiguration().orientation;
    }

    public static boolean isLandOrientation(Activity a)
    {
        return a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected void clearIntentBundle() {

        mSimulateNaviAction = 0;
        isIntoSimulate = false;
        mEntryType = ENTRY_TYPE_DEFAULT;

        /** 重置 QueryAroundStack 計數器 */
        QueryAroundStack.resetCount();
    }

    protected boolean isSimulateMode() {
        // Needs both the external simulation flag and a nonzero internal action. For example,
        // isIntoSimulate true with action 0 gives false.
        return isIntoSimulate && mSimulateNaviAction != 0;
    }

    public static void hideNavigationBar(Activity a) {

        // Does nothing unless the feature flag is on. When it is on, all other system UI
        // visibility flags are replaced by hide-navigation alone.
        if (FunctionManager.IS_AUTO_HIDE_NAVIGATION_BAR) {
            int uiOption;
            View decorView = a.getWindow().getDecorView();

            uiOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            decorView.setSystemUiVisibility(uiOption);
        }
    }

    /**
     * @param TAG
     * @param msg
     */
    public static void debugLog(String TAG, String msg) {
        DebugHelper.debugLog(TAG, msg);
    }

    /**
     *
     * Get location manager device get location
     *
     * @return
     */
    public static MyLocationManager getLocationManager() {
        return MyLocationManager.getLocationManager();
    }

	private void stackActivityToListIfFromLauncher() {
		if(isFromLauncher) {
			// Records this activity so the back-to-navi menu item can finish it later; only init
			// calls this, so onCreate alone does not record it.
			LauncherRequiredTarget.addActivityToList(this);
		}
	}

    public void stopAppendCallingActivity() {
        bAppendCallingClass = false;
    }

    public void resumeAppendCallingActivity() {
        bAppendCallingClass = true;
    }

    /*
        Helper
     */

    public static boolean notNull(Object obj)
    {
        return obj != null;
    }

    protected boolean isLengthNotZero(String str)
    {
        return str != null && str.length() > 0;
    }

    protected boolean notNullNotEmpty(ArrayList<? extends Object> ary)
    {
        return notNull(ary) && ary.size() > 0;
    }

    /**
     * Returns true for the go and setting home or company codes 1 to 4, and false for default 0,
     * trip 5 and any other value.
     */
    public boolean isInSelectedMode() {

        switch (mEntryType) {
            case ENTRY_TYPE_GO_HOME:
            case ENTRY_TYPE_SETTING_HOME:
            case ENTRY_TYPE_GO_COMPANY:
            case ENTRY_TYPE_SETTING_COMPANY:
                return true;

            default:
                return false;
        }
    }

    public boolean isFromTrip()
    {
        return mEntryType == ENTRY_TYPE_TRIP;
    }

    /**
     * Some some reason in UILocation and come from Trip, should't potent EntryType due to "Go home" and "Go office" are in Trip.<br>
     * So we should turnoff it to restore "Go home" and "Go office" of data.
     */
    public void setPutEntryTypeToIntent() {
        bAppendEntryTypeOfHomeOrOffice = true;
    }

    public void setNotPutEntryTypeToIntent() {
        // While false, putDefaultExtraToIntent leaves out "EntryType", so the next screen reads
        // ENTRY_TYPE_DEFAULT.
        bAppendEntryTypeOfHomeOrOffice = false;
    }

    /**
     *
     * 快速填入 Activity
     *
     * @param target
     */
    protected void startActivityByClass(Class<? extends Activity> target) {
        // Goes through the overridden startActivity, so the shared extras are added.
        Intent it = new Intent(this, target);
        startActivity(it);
    }

    public void showInputMethodOnCreate(EditText et) {

        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext()
                                                                             .getSystemService(INPUT_METHOD_SERVICE);
        // Toggles the input method on first, then asks for it on the given field, forcing it open
        // even when no explicit user action started it.
        inputMethodManager
                .toggleSoftInput(
                                        InputMethodManager.SHOW_FORCED,
                                        InputMethodManager.HIDE_IMPLICIT_ONLY);

        inputMethodManager.showSoftInput(et, InputMethodManager.SHOW_FORCED);
    }
    
    public void hideInputMethodOnPause(EditText et) {
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        // Hides the input method using the field's window token; the field must still be attached
        // to a window for the token to be valid.
        inputMethodManager
                .hideSoftInputFromWindow(et.getApplicationWindowToken(), 0);
    }

    public void startTargetActivity(Context ctx, Class targetActivity, String layoutId) {
        // Starts through ctx, so the shared extras are added only when ctx is a BaseActivity; any
        // other context starts the intent without them.
        Intent it = new Intent(ctx, targetActivity);
        // Clear-top reuses a running instance of the target and finishes the activities above it.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtra("layout_id", layoutId);
        ctx.startActivity(it);
    }

    public void startTargetActivity(Context ctx, Class targetActivity) {
        Intent it = new Intent(ctx, targetActivity);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(it);
    }

    public static void setContext(Context context) {
        mContext = context;
    }
    public static Context getContext() {
        return mContext;
    }

}
