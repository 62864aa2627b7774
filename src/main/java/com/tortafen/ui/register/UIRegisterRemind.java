/*
 * Drives the registration screen: it shows the hardware ID as text and as a barcode, collects a
 * serial and a verify number through the shared keyboard screen, checks them locally or through
 * web service calls, and stores the resulting credentials in the RegistrationData preferences. The
 * static mActiveGroup picks which set of views setActiveGroup shows, and the button listeners move
 * between groups, so a group chosen before the screen appears (by guideToRegister or
 * extendDeadLine) is applied again by onEnter. Each web step hands three runnables to the shared
 * UIInternetConnecting controller: Exec makes the call and fills mbWsResult, mResult, mErrorCode,
 * mIsGetVerifyNum and strVerifyNumber, then postExec reads those fields to pick a dialog, and
 * cancel hides the connecting screen. Static helpers compare the stored authorization deadline
 * with the installed map version and can block use with an extend-or-close dialog.
 */
package com.tortafen.ui.register;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.HashKey;
import com.tortafen.jni.RouteNtvEngine;
import com.tortafen.navi.LocationEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.ui.settings.UIGPSInternetSetting;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.AuthManager;
import com.tortafen.n5.utility.CarHashCode;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import java.io.File;
import java.io.FileWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the init, onEnter and onKeyPressed hooks of UIControl; the view and activity fields used
 * throughout are inherited from that base.
 */
public class UIRegisterRemind extends UIControl {

    private TextView tvHeaderTitle;
    private RelativeLayout remindBodyPage, valnevelWebGuidePage;
    private TextView msgText;
    private CompositeButton btnNext,btnReg, btnTrial, btnTrialRT, btnClose;
    private LinearLayout bodyRegPage;
    private CompositeButton btnConfirm, btnCancel;
    private RadioButton radioDirect;

    private TextView tvIMEIPrompt, tvIMEINumber;
    private ImageView imgIMEIBarCode, imgIMEIBarCodeBg;
    private TextView tvAuthPrompt;
    private CompositeButton btnAuthNumber;
    private TextView tvVerifyPrompt;
    private CompositeButton btnVerifyNumber;

    private TextView tvAlertHint;

    /**
     * Only setValuesOld clears this; in builds that are not scratch-card builds, setActiveGroup
     * reads it on the reminder page to show either the trial button (true) or the close button
     * (false).
     */
    private boolean isValid = true;
    /**
     * Filled once in init from AuthManager.GetHardwareId, with null turned into an empty string,
     * so later length checks and substrings never see null.
     */
    private String strHardwareID = "";
    /**
     * The serial as entered, upper-cased for scratch-card builds: 8 chars for the parity check, 10
     * with check chars at both ends in the vendor branches of listenerBtnConfirm, or 10 with a
     * checksum tail for validateValneVelAuthSerial.
     */
    private String strAuthSerial = "";
    /**
     * Holds the number typed by the user or returned by a server; after a passed check in
     * confirmWebRegistration or onBtnReg_Trywin3DX it is replaced by the key from
     * HashKey.GetAuthKey.
     */
    private String strVerifyNumber = "";
    /**
     * The key stored as strAuthNumber: six chars taken from the 8-char serial in
     * listenerBtnConfirm, or the whole active code in confirmWebRegistration and
     * onBtnReg_Trywin3DX, whose first four digits are read as yyMM for the deadline check.
     */
    private String strAuthDateKey = "";
    /**
     * Set only when setValues finds no stored initialTrialTime, so only on the first entry to the
     * screen; the trial listener and nothing else then routes to the GPS and internet settings
     * page instead of home.
     */
    private boolean isInitialUse = false;
    /**
     * Written by each web Exec runnable and by confirmWebRegistration; postExec and the close and
     * cancel listeners read true as a finished registration and go on to navigating.
     */
    private boolean mIsGetVerifyNum = false;
    /**
     * Return value of GeoBotWSClient.syncStart, where 1 is treated as a completed call;
     * onBtnReg_Trywin3DX also writes 2 when the device ID or MAC cannot be built, and any other
     * value leads to the connection-failed message.
     */
    private int mbWsResult;
    /**
     * Set before showErrorMsg runs; server codes arrive unchanged or shifted by -1000, and local
     * checks use -1000 for a bad hardware ID and -1002 for an empty serial.
     */
    private int mErrorCode;
    private String mResult;

    /**
     * Counts failed scratch-card registrations and is reset only by a successful call in
     * registerScratch10Code, so once the lockout ends a single further failure (count 4, still at
     * least 3) starts a new lockout.
     */
    private int mRegisterFailCount = 0;
    /**
     * Minute count since the epoch of the failure that reached the limit; at 0 the current minute
     * count is far more than ten above it, so no lockout applies.
     */
    private long mLastFailRegMinute = 0;

    /**
     * Passed as the version argument to CarHashCode.checkCarNaviActiveCode in
     * confirmWebRegistration, where onBtnReg_Trywin3DX passes "10" or "11" instead.
     */
    private final String NAVIKING_LOCK_VER = "2";

    /**
     * Group IDs read by setActiveGroup: the reminder page, the serial and verify input page, the
     * web guide page, and extend variants of the guide and input pages; they are only compared in
     * switch statements.
     */
    private static final int GROUP_REGISTRATION_REMIND = 1;
    private static final int GROUP_REGISTRATION_INPUT = 2;
    private static final int GROUP_VALNEVEL_WEB_GUIDE = 11;
    private static final int GROUP_VALNEVEL_WEB_GUIDE_EXTEND = 12;
    private static final int GROUP_REGISTRATION_INPUT_EXTEND = 13;

    /**
     * Static, so the chosen group outlives this controller instance and onEnter shows it again;
     * every call to setActiveGroup passes this field, which keeps the field and the visible page
     * in step.
     */
    private static int mActiveGroup = GROUP_REGISTRATION_REMIND;

    /**
     * Written by setValues and setValuesOld; in setValues the elapsed time is the gap between two
     * clock reads, so 30 days minus a few milliseconds rounds up to 30.
     */
    private static int remainingDays;
    private static final String DEFAULT_DATE = "2010/06/01 00:00:00";

    /**
     * Built only by setValuesOld; onEnter puts it on msgText and replaces that text later in the
     * same call.
     */
    private static String strRegMsg = "";
    /**
     * ARGB colors for set and unset barcode modules in encodeAsBitmap.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    /**
     * Moves forward from the current group: from an input group it starts registration, by web
     * service when the direct radio is checked (command 197 for a first registration, 196 for an
     * extension) or by the offline active-code check otherwise; from a guide group it opens the
     * matching input group.
     */
    private OnClickListener listenerBtnNext = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NaviKingService.beepValneVelHome();
            switch (mActiveGroup) {
                case GROUP_REGISTRATION_INPUT:
                    if (radioDirect.isChecked())
                        registerScratch10Code(197);
                    else
                        confirmWebRegistration();
                    break;
                case GROUP_VALNEVEL_WEB_GUIDE:
                    mActiveGroup = GROUP_REGISTRATION_INPUT;
                    setActiveGroup(mActiveGroup);
                    break;
                case GROUP_VALNEVEL_WEB_GUIDE_EXTEND:
                    mActiveGroup = GROUP_REGISTRATION_INPUT_EXTEND;
                    strAuthSerial = "";
                    // Clears any earlier serial so the direct route's empty-serial check in
                    // registerScratch10Code needs a fresh entry; the indirect route reloads the
                    // stored serial below instead.
                    btnAuthNumber.setLabelString(activity.getString(R.string.str_btn_Insert));
                    setActiveGroup(mActiveGroup);
                    break;
                case GROUP_REGISTRATION_INPUT_EXTEND:
                    if (radioDirect.isChecked()) {
                        registerScratch10Code(196);
                    }
                    else {
                        // The indirect extension page hides the serial field, so the serial saved
                        // by confirmWebRegistration is reloaded before the active code is checked
                        // against it.
                        SharedPreferences registrationPref = activity.getSharedPreferences(
                                "RegistrationData", Context.MODE_PRIVATE);
                        strAuthSerial = registrationPref.getString("strAuthSerial", "");
                        confirmWebRegistration();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The Trywin 3DX combination registers at once from device identifiers; other builds open the
     * web guide first when they are scratch-card builds, or go straight to the input page.
     */
    private OnClickListener listenerBtnReg = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NaviKingService.beepValneVelHome();
            if(DeviceHelper.IsTrywinVersion(activity) &&
                    DeviceHelper.IsTrywin3DX_Device(activity)) {
                onBtnReg_Trywin3DX();
            }
            else {
                if(DeviceHelper.IsScratchCard10_VersionSet(activity))
                    mActiveGroup = GROUP_VALNEVEL_WEB_GUIDE;
                else
                    mActiveGroup = GROUP_REGISTRATION_INPUT;
                setActiveGroup(mActiveGroup);
            }
        }
    };

    /**
     * Shared by btnTrial and btnTrialRT. Scratch-card builds first arm the ten-minute trial timer,
     * then every build continues alike: with safe-use 1 it goes to the settings page on first use
     * or home otherwise, else to the declaration page, which is told whether this is the first
     * use.
     */
    private OnClickListener listenerBtnTrial = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NaviKingService.beepValneVelHome();
            if(DeviceHelper.IsScratchCard10_VersionSet(activity)) {
                startMinuteTrial();
            }
            // A getSafeUse() value of 1 is read as the never-show-again choice for the declaration
            // page.
            boolean isNeverShowAgain = (SettingsManager.getSafeUse() == 1);
            if (isNeverShowAgain) {
                if (isInitialUse) {
                    ((UIGPSInternetSetting) SceneManager.getController(R.layout.gps_internet_setting))
                            .setActiveGroupId(R.id.internet_header_footer_next);
                    SceneManager.setUIView(R.layout.gps_internet_setting);
                }
                else {
                    NaviKing.showUIHome();
                }
            }
            else {
                UIDeclareInfo ctrl = (UIDeclareInfo) SceneManager.getController(R.layout.declare_info);
                ctrl.isShowedAfterRegistration(isInitialUse);
                SceneManager.setUIView(R.layout.declare_info);
            }
        }
    };

    /**
     * In the extend input group a finished registration goes on to navigating and an unfinished
     * one returns to the previous screen; in every other group close quits through
     * closeSystemGPSAndProcess.
     */
    private OnClickListener listenerBtnClose = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NaviKingService.beepValneVelHome();
            if (GROUP_REGISTRATION_INPUT_EXTEND == mActiveGroup) {
                if (mIsGetVerifyNum) {
                    startNavigating();
                }
                else {
                    // When the previous view is this screen itself, system_info is shown instead
                    // so the button really leaves the screen.
                    int prevID = SceneManager.getPreviousViewId();
                    if (R.layout.register_remind == prevID)
                        SceneManager.setUIView(R.layout.system_info);
                    else
                        SceneManager.setUIView(prevID);
                }
            }
            else if (activity != null) {
                ((NaviKing) activity).closeSystemGPSAndProcess();
            }
        }
    };

    /**
     * Checks an 8-char serial locally, then makes a web call with command 75 that trades it for a
     * 6-char verify number; checkVerifyNumber then authenticates and stores the credentials.
     */
    private OnClickListener listenerBtnConfirm = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NaviKingService.beepValneVelHome();
            // szSerial is what the parity check sees; in vendor builds it becomes the 8 middle
            // chars only when both check chars match, and otherwise stays at 10 chars or is
            // emptied, so the parity check fails.
            String szSerial = strAuthSerial;
            if (DeviceHelper.IsPigBearVersion(activity)
                    || DeviceHelper.IsDCBPVersion(activity)
                    || DeviceHelper.IsBolyminVersion(activity)
                    || DeviceHelper.IsSTBVersion(activity)
                    || DeviceHelper.IsTeamPowerVersion(activity)
                    || DeviceHelper.IsJoinLinkVersion(activity)) {
                // 10-char serial: check chars at both ends wrap the 8-char serial
                if (strAuthSerial.length() == 10) {
                    // Chars 1 to 8 are the serial itself; chars 0 and 9 must match the first two
                    // chars derived from its salted MD5-then-base64 hash.
                    String szMiddle = strAuthSerial.substring(1, 9);
                    String base64;
                    // Each vendor build hashes with its own salt prefix, so a serial made for one
                    // vendor build does not pass on another.
                    if (DeviceHelper.IsPigBearVersion(activity))
                        base64 = CarHashCode.encodeToMD5ThenBase64("SALT_A" + szMiddle);
                    else if (DeviceHelper.IsDCBPVersion(activity))
                        base64 = CarHashCode.encodeToMD5ThenBase64("SALT_B" + szMiddle);
                    else if (DeviceHelper.IsBolyminVersion(activity))
                        base64 = CarHashCode.encodeToMD5ThenBase64("SALT_C" + szMiddle);
                    else if (DeviceHelper.IsSTBVersion(activity))
                        base64 = CarHashCode.encodeToMD5ThenBase64("SALT_D" + szMiddle);
                    else if (DeviceHelper.IsTeamPowerVersion(activity))
                        base64 = CarHashCode.encodeToMD5ThenBase64("SALT_E" + szMiddle);
                    else if (DeviceHelper.IsJoinLinkVersion(activity))
                        base64 = CarHashCode.encodeToMD5ThenBase64("SALT_F" + szMiddle);
                    else
                        base64 = CarHashCode.encodeToMD5ThenBase64("SALT_G" + szMiddle);

                    // 28-char lookup alphabet; each of the first two base64 chars selects an entry
                    // by its char code modulo 28, so a char with code 65 selects index 9.
                    char[] KeyChar_Table = {'2', '3', '4', '5', '6', '7', '8', '9', 'b', 'c', 'd', 'f', 'g', 'h', 'j',
                            'k', 'm', 'n', 'p', 'q', 'r', 's', 't', 'v', 'w', 'x', 'y', 'z'};
                    String szMD5 = "";
                    for (int i = 0; i < 2; i++) {
                        szMD5 = szMD5 + KeyChar_Table[base64.charAt(i) % 28];
                    }
                    // Both check chars must match; on a mismatch szSerial keeps all 10 chars,
                    // which the 8-char length test below rejects.
                    if (szMD5.charAt(0) == strAuthSerial.charAt(0)
                            && szMD5.charAt(1) == strAuthSerial.charAt(9)) {
                        szSerial = szMiddle;
                    }
                }
                else {
                    // A vendor serial of any other length is rejected by emptying it.
                    szSerial = "";
                }
            }

            // each half of the 8-char serial ends with a parity letter
            boolean parityCheck = false;
            if (szSerial.length() == 8) {
                char[] charArray = szSerial.toCharArray();
                // Chars 3 and 7 are parity letters: the sum of the three char codes before each,
                // modulo 26, offset from 'a'. For "abc" the sum 97+98+99 = 294 gives 294 % 26 = 8,
                // so char 3 must be 'i'; for "def" 303 % 26 = 17 needs 'r', so "abcidefr" passes.
                int preHalf = (charArray[0] + charArray[1] + charArray[2]) % 26 + 'a';
                int postHalf = (charArray[4] + charArray[5] + charArray[6]) % 26 + 'a';
                if (preHalf == charArray[3] && postHalf == charArray[7]) {
                    parityCheck = true;
                    // The date key drops both parity letters, keeping chars 0-2 and 4-6;
                    // "abcidefr" gives "abcdef".
                    strAuthDateKey = szSerial.substring(0, 3) + szSerial.substring(4, 7);
                }
            }

            // Failure dialog of type 3, as used for each failure message here, with the home
            // button hidden so the user stays on this screen.
            if (!parityCheck) {
                UIMessage dialog = new UIMessage(activity, 3);
                dialog.setMessageBody(activity.getString(R.string.register_fail));
                dialog.setMessageBodyText(activity.getString(R.string.register_fail_des));
                dialog.getMessageBodyText().setGravity(Gravity.CENTER_HORIZONTAL);
                dialog.setMessageTitle(activity.getString(R.string.app_name));
                dialog.getHomeBtn().setVisibility(View.GONE);
                dialog.show();
            }
            else {
                // Same three-runnable pattern as registerScratch10Code and onBtnReg_Trywin3DX:
                // Exec fills the shared fields, postExec reads them, cancel hides the connecting
                // screen.
                final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager
                        .getController(R.layout.weblocation_internet_connecting);
                Runnable Exec = new Runnable() {
                    @Override
                    public void run() {
                        GeoBotWSClient client = new GeoBotWSClient();
                        WebServiceCommand cmd = new WebServiceCommand(75);
                        // Builds without check chars send the serial as typed; vendor builds send
                        // only its 8 middle chars, which the check above has already matched.
                        if (!DeviceHelper.IsPigBearVersion(activity)
                                && !DeviceHelper.IsDCBPVersion(activity)
                                && !DeviceHelper.IsBolyminVersion(activity)
                                && !DeviceHelper.IsSTBVersion(activity)
                                && !DeviceHelper.IsTeamPowerVersion(activity)
                                && !DeviceHelper.IsJoinLinkVersion(activity))
                            cmd.setSerialNum(strAuthSerial);
                        else
                            cmd.setSerialNum(strAuthSerial.substring(1, 9));
                        cmd.setHardwareKey(strHardwareID);
                        client.setCommand(cmd);

                        // A return of 1 is treated as a completed call; the body then decides
                        // between a verify number and an error code.
                        mbWsResult = client.syncStart();
                        if (mbWsResult == 1) {
                            mResult = cmd.getRespString();
                            if (mResult != null && mResult.length() > 0) {
                                // A body of exactly 6 chars is the verify number; any other
                                // non-empty body is parsed as a numeric error code for
                                // showErrorMsg.
                                if (mResult.length() == 6) {
                                    mIsGetVerifyNum = true;
                                    strVerifyNumber = mResult;
                                }
                                else {
                                    mIsGetVerifyNum = false;
                                    mErrorCode = Integer.parseInt(mResult);
                                }
                            }
                        }
                    }
                };

                Runnable postExec = new Runnable() {
                    @Override
                    public void run() {
                        // Reads only the fields Exec filled; after either dialog this screen is
                        // shown again.
                        if (mbWsResult == 1) {
                            if (mIsGetVerifyNum)
                                checkVerifyNumber();
                            else
                                showErrorMsg();
                            SceneManager.setUIView(R.layout.register_remind);
                        } else {// poor connection
                            // Any result other than 1 is handed to UIInternetConnecting as a
                            // connection failure.
                            webConn.showConnFailedMsg();
                        }
                    }
                };
                Runnable cancel = new Runnable() {
                    @Override
                    public void run() {
                        webConn.hide();
                    }
                };

                webConn.setRunnables(Exec, postExec, cancel);
                webConn.start(false);
            }
        }
    };

    /**
     * Steps back one group: input to the web guide (scratch-card builds) or to the reminder page,
     * guide to reminder, extend input to the extend guide or the reminder page; unknown groups
     * reset to the reminder page.
     */
    private OnClickListener listenerBtnCancel = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NaviKingService.beepValneVelHome();
            switch (mActiveGroup) {
                case GROUP_REGISTRATION_INPUT:
                    if (DeviceHelper.IsScratchCard10_VersionSet(activity))
                        mActiveGroup = GROUP_VALNEVEL_WEB_GUIDE;
                    else
                        mActiveGroup = GROUP_REGISTRATION_REMIND;
                    setActiveGroup(mActiveGroup);
                    break;
                case GROUP_VALNEVEL_WEB_GUIDE:
                    mActiveGroup = GROUP_REGISTRATION_REMIND;
                    setActiveGroup(mActiveGroup);
                    break;
                // With a finished registration this goes on to navigating. When the map deadline
                // has passed, setActiveGroup has relabelled this button as close, and it quits the
                // app; with a valid deadline it returns to the previous screen as listenerBtnClose
                // does.
                case GROUP_VALNEVEL_WEB_GUIDE_EXTEND:
                    if (mIsGetVerifyNum) {
                        startNavigating();
                    }
                    else if (!checkCurrentMapDeadlineAvailable()) {
                        NaviKing naviking = (NaviKing) NaviKing.getInstance();
                        if (naviking != null)
                            naviking.closeSystemGPSAndProcess(true);
                    }
                    else {
                        int prevID = SceneManager.getPreviousViewId();
                        if (R.layout.register_remind == prevID)
                            SceneManager.setUIView(R.layout.system_info);
                        else
                            SceneManager.setUIView(prevID);
                    }
                    break;
                case GROUP_REGISTRATION_INPUT_EXTEND:
                    if (DeviceHelper.IsScratchCard10_VersionSet(activity))
                        mActiveGroup = GROUP_VALNEVEL_WEB_GUIDE_EXTEND;
                    else
                        mActiveGroup = GROUP_REGISTRATION_REMIND;
                    setActiveGroup(mActiveGroup);
                    break;
                default:
                    mActiveGroup = GROUP_REGISTRATION_REMIND;
                    setActiveGroup(mActiveGroup);
                    break;
            }
        }
    };

    /**
     * Sets up the shared keyboard screen for the serial and switches to it; the callback stores
     * the text when input is done.
     */
    private OnClickListener listenerAuthInput = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NaviKingService.beepValneVelHome();
            UIKeyboardInput ctrl = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
            ctrl.disableHomeKey(true);
            // The first-registration page starts from the current serial, while the extend page
            // always starts empty.
            if (GROUP_REGISTRATION_INPUT == mActiveGroup) {
                ctrl.setTitleString(activity.getString(R.string.register_step_authorize_hint_valnevel));
                ctrl.setText(strAuthSerial);
            }
            else if (GROUP_REGISTRATION_INPUT_EXTEND == mActiveGroup) {
                ctrl.setTitleString(activity.getString(R.string.register_step_authorize_hint_extend));
                ctrl.setText("");
            }
            ctrl.setInputType(1);
            // Scratch-card builds get condition (10, 10) and others (8, 0); the checks later
            // expect 10-char serials for scratch-card builds and 8-char ones otherwise.
            if (DeviceHelper.IsScratchCard10_VersionSet(activity))
                ctrl.setInputCondition(10, 10);
            else
                ctrl.setInputCondition(8, 0);
            ctrl.setSupportedInputs(4);
            ctrl.setActiveInputType(4);
            ctrl.setSaveKeyboardInputMode(false);
            ctrl.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
                @Override
                public void OnInputDone(CharSequence str) {
                    strAuthSerial = str.toString();
                    if (strAuthSerial == null) {
                        strAuthSerial = "";
                    }
                    else {
                        // Only the stored serial is upper-cased; the button label shows the text
                        // as typed.
                        if (DeviceHelper.IsScratchCard10_VersionSet(activity))
                            strAuthSerial = strAuthSerial.toUpperCase(Locale.US);
                        btnAuthNumber.setLabelString(str);
                    }
                }
            });
            SceneManager.setUIView(R.layout.keyboard_input);
        }
    };

    /**
     * Same keyboard setup for the verify number, starting from the current value; here the
     * upper-cased value is also what the label shows.
     */
    private OnClickListener listenerVerifyInput = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NaviKingService.beepValneVelHome();
            UIKeyboardInput ctrl = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
            ctrl.disableHomeKey(true);
            ctrl.setTitleString(activity.getString(R.string.register_step_verify_hint_valnevel));
            ctrl.setText(strVerifyNumber);
            ctrl.setInputType(1);
            ctrl.setInputCondition(6, 32);
            ctrl.setSupportedInputs(4);
            ctrl.setSaveKeyboardInputMode(false);
            ctrl.setActiveInputType(4);
            ctrl.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
                @Override
                public void OnInputDone(CharSequence str) {
                    strVerifyNumber = str.toString();
                    if (strVerifyNumber == null) {
                        strVerifyNumber = "";
                    }
                    else {
                        if (DeviceHelper.IsScratchCard10_VersionSet(activity))
                            strVerifyNumber = strVerifyNumber.toUpperCase(Locale.US);
                        btnVerifyNumber.setLabelString(strVerifyNumber);
                    }
                }
            });
            SceneManager.setUIView(R.layout.keyboard_input);
        }
    };

    /**
     * Binds each view once, applies per-build labels and wires the listeners; the same trial
     * listener serves both trial buttons.
     */
    @Override
    protected void init() {
        tvHeaderTitle = (TextView) view
                .findViewById(R.id.register_header_title);
        remindBodyPage = (RelativeLayout) view
                .findViewById(R.id.register_remind_body_page);
        valnevelWebGuidePage=(RelativeLayout) view
                .findViewById(R.id.valnevel_web_guide_page);
        msgText = (TextView) view.findViewById(R.id.register_remind_body_text);
        btnNext = (CompositeButton) view
                .findViewById(R.id.register_remind_btn_next);
        btnReg = (CompositeButton) view
                .findViewById(R.id.register_remind_btn_register);
        // The Trywin 3DX label is set first and a scratch-card build overrides it, so the later
        // check wins when both apply.
        if(DeviceHelper.IsTrywinVersion(activity) &&
                DeviceHelper.IsTrywin3DX_Device(activity))
        {
            btnReg.setLabelString(activity.getString(R.string.register_provision));
        }
        if(DeviceHelper.IsScratchCard10_VersionSet(activity)) {
            btnReg.setLabelString(activity.getString(R.string.register_authorize));
        }
        btnTrial = (CompositeButton) view
                .findViewById(R.id.register_remind_btn_trial);
        btnTrialRT = (CompositeButton) view
                .findViewById(R.id.register_remind_btn_trial_rt);
        btnClose = (CompositeButton) view
                .findViewById(R.id.register_remind_btn_close);
        bodyRegPage = (LinearLayout) view
                .findViewById(R.id.register_remind_body_reg_page);
        btnConfirm = (CompositeButton) view
                .findViewById(R.id.register_remind_btn_confirm);
        btnCancel = (CompositeButton) view
                .findViewById(R.id.register_remind_btn_cancel);
        radioDirect = (RadioButton) view.findViewById(R.id.radio_direct);

        tvIMEIPrompt = (TextView) view.findViewById(R.id.step_label_number_prompt);
        tvIMEINumber = (TextView) view.findViewById(R.id.step_label_number);
        imgIMEIBarCode = (ImageView) view.findViewById(R.id.imageView_number_bar_code);
        imgIMEIBarCodeBg = (ImageView) view.findViewById(R.id.imageView_number_bar_code_bg);
        tvAuthPrompt = (TextView) view.findViewById(R.id.register_authorize_prompt);
        btnAuthNumber = (CompositeButton) view.findViewById(R.id.register_btn_authorize);
        tvVerifyPrompt = (TextView) view.findViewById(R.id.register_verify_prompt);
        btnVerifyNumber = (CompositeButton) view.findViewById(R.id.register_btn_verify);

        tvAlertHint = (TextView) view.findViewById(R.id.register_alert_hint);

        btnNext.setOnClickListener(listenerBtnNext);
        btnReg.setOnClickListener(listenerBtnReg);
        btnTrial.setOnClickListener(listenerBtnTrial);
        btnTrialRT.setOnClickListener(listenerBtnTrial);
        btnClose.setOnClickListener(listenerBtnClose);
        btnConfirm.setOnClickListener(listenerBtnConfirm);
        btnCancel.setOnClickListener(listenerBtnCancel);
        btnAuthNumber.setOnClickListener(listenerAuthInput);
        btnVerifyNumber.setOnClickListener(listenerVerifyInput);

        // Scratch-card builds use the web-guide wording and orange highlights and keep the verify
        // field; other builds hide the verify prompt and button here, and setActiveGroup only
        // shows them inside its scratch-card branch, so they stay hidden.
        if (DeviceHelper.IsScratchCard10_VersionSet(activity)) {
            tvHeaderTitle.setText(R.string.register_authorize);
            tvIMEIPrompt.setText(R.string.register_step_register_valnevel);
            tvIMEINumber.setTextColor(activity.getResources().getColor(R.color.nOrange));
            tvAuthPrompt.setText(R.string.register_step_authorize_valnevel);
            btnAuthNumber.setLabelColorNormal(activity.getResources().getColor(R.color.nOrange));
            tvVerifyPrompt.setText(R.string.register_step_verify_valnevel);
            tvAlertHint.setVisibility(View.GONE);

            ConnectivityManager connMgr = (ConnectivityManager) NaviKing.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network the indirect radio is preselected, so Next runs the offline
            // active-code check in confirmWebRegistration instead of a web call.
            boolean hasInternet = (connMgr.getActiveNetworkInfo() != null);
            if (false == hasInternet)
            {
                RadioButton radioIndirect = (RadioButton) view.findViewById(R.id.radio_indirect);
                radioIndirect.setChecked(true);
                radioDirect.setChecked(false);
            }
        }
        else {
            tvVerifyPrompt.setVisibility(View.GONE);
            btnVerifyNumber.setVisibility(View.GONE);
        }

        // Read once per controller; onEnter shows this value and each registration check sends or
        // hashes it.
        strHardwareID = AuthManager.GetHardwareId(activity.getApplicationContext());
        if (strHardwareID == null)
            strHardwareID = "";
    }

    @Override
    protected void loadSubViews() {

    }

    @Override
    protected void unloadSubViews() {

    }

    /**
     * Refreshes trial data, shows the hardware ID as text and as a 600x300 Code 128 barcode,
     * restores the button labels from the stored fields, applies the static group, and picks the
     * reminder text for the build.
     */
    @Override
    protected void onEnter() {
        setValues();

        tvIMEINumber.setText(strHardwareID);
        // A thrown encoding error is only printed and leaves the image unchanged; a null bitmap
        // returned by encodeAsBitmap is set as it is.
        try {
            Bitmap bitmap = encodeAsBitmap(strHardwareID, BarcodeFormat.CODE_128, 600, 300);
            imgIMEIBarCode.setImageBitmap(bitmap);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (strAuthSerial.length() == 0)
            btnAuthNumber.setLabelString(activity.getString(R.string.str_btn_Insert));
        else
            btnAuthNumber.setLabelString(strAuthSerial);

        if (strVerifyNumber.length() == 0)
            btnVerifyNumber.setLabelString(activity.getString(R.string.str_btn_Insert));
        else
            btnVerifyNumber.setLabelString(strVerifyNumber);

        // strRegMsg goes in first, but the text is replaced below; setActiveGroup may also set the
        // trial-end text, which the scratch-card branch below sets again.
        msgText.setText(strRegMsg);
        setActiveGroup(mActiveGroup);

        String strMarketName;
        // The market name fills the placeholder in register_first_1; the build checks after it
        // replace the whole message, the Trywin 3DX check taking precedence, then scratch-card,
        // then the Wi-Fi OBU check.
        if (true == AuthManager.isNormalVersion(activity)) {
            strMarketName = "Google Play";
        } else {
            strMarketName = "Hami Apps";
        }
        msgText.setText(activity.getString(R.string.register_first_1, strMarketName));
        if(DeviceHelper.IsTrywinVersion(activity) &&
                DeviceHelper.IsTrywin3DX_Device(activity) ) {
            msgText.setText(activity.getString(R.string.register_trywin));
        }
        else if(DeviceHelper.IsScratchCard10_VersionSet(activity)) {
            // m_isMinuteTrialEnd is set by startMinuteTrial when its ten minutes pass and the
            // stored credentials do not authenticate.
            if(DeviceHelper.m_isMinuteTrialEnd)
                msgText.setText(activity.getString(R.string.register_valnevel_trial_end));
            else if(DeviceHelper.IsValneVelRawGPSVersion(activity))
                msgText.setText(activity.getString(R.string.register_valnevel));
            else
                msgText.setText(activity.getString(R.string.register_scratch_card));
        }
        else if(DeviceHelper.IsWifi_OBU_PND_VersionSet(activity)) {
            msgText.setText(activity.getString(R.string.register_a3i));
        }

        // In debug auto-input mode the serial comes from a file read by AuthManager instead of the
        // keyboard; a null result leaves the serial as it was.
        if(DebugHelper.checkAutoInput()) {
            String registerNumber = AuthManager.GetNaviKingRegisterNumberFromFile();
            if (registerNumber != null) {
                btnAuthNumber.setLabelString(registerNumber);
                strAuthSerial = registerNumber;
            }
        }
    }

    @Override
    protected void onExit() {

    }

    /**
     * Reads the installed map version from the data path and checks it against the stored
     * deadline.
     */
    public static boolean checkCurrentMapDeadlineAvailable() {
        String mapVersion = RouteNtvEngine.GetMapVersion(
                DataDirectoryHelper.GetNaviKingDataPath());
        return checkMapDeadlineAvailable(mapVersion);
    }
    /**
     * Turns the leading yyMM of a serial into the yyyyMMdd string of that month's last day: set
     * day 1, add a month, step back one day. Month digits 02 in a leap year give day 29, and month
     * 12 rolls into January and back to the 31st. Null input, input shorter than 10 chars or
     * non-numeric digits return "0", which callers read as no deadline.
     */
    public static String getTimeFormatFromSnTimeForamt(String snTimeFormat)
    {
        String retDate = "0";
        if (null != snTimeFormat && snTimeFormat.length() >= 10) {
            try {
                int iYear = Integer.parseInt(snTimeFormat.substring(0, 2));
                iYear += 2000;
                int iMonth = Integer.parseInt(snTimeFormat.substring(2, 4));
                Calendar clndDate = Calendar.getInstance();
                clndDate.set(iYear, iMonth - 1, 1);
                clndDate.add(Calendar.MONTH, 1);
                clndDate.add(Calendar.DAY_OF_MONTH, -1);

                retDate = String.format(Locale.US, "%04d%02d%02d",
                        clndDate.get(Calendar.YEAR),
                        clndDate.get(Calendar.MONTH) + 1,
                        clndDate.get(Calendar.DAY_OF_MONTH));
            } catch (Exception ex) {

            }
        }
        return retDate;
    }

    /**
     * Null or non-numeric input prints the stack trace and returns 0, so a failed parse compares
     * as the lowest value.
     */
    public static long covertStringToLong(String str)
    {
        long deadLineTime = 0;
        try
        {
            deadLineTime = Long.parseLong(str);
        }catch (Exception e)
        {
            deadLineTime = 0;
            e.printStackTrace();
        }
        return deadLineTime;
    }

    /**
     * The listed vendor builds and the time-limited demo release have no map deadline. Otherwise
     * the stored strAuthNumber supplies it: the deadline as a yyyyMMdd number must be at least the
     * map version parsed as a number. A 6-char key from the parity path is too short, gives "0"
     * and always passes, and an unparsable map version becomes 0, so any deadline passes.
     */
    public static boolean checkMapDeadlineAvailable(String mapVersion) {
        Context context = NaviKing.getInstance();
        if (DeviceHelper.IsTrywinVersion(context)
                || DeviceHelper.IsAutonetSTDVersion(context)
                || DeviceHelper.IsNECVOXVersion(context)
                || DeviceHelper.IsJHYTSVersion(context)
                || DeviceHelper.IsJPVersion(context)
                || DeviceHelper.IsJHYVersion(context)
                || DeviceHelper.IsFreewayVersion(context)
                || DeviceHelper.IsTimeLimitedDemo_Release()) {
            return true;
        }

        String strAuthNumber =NaviKing.getInstance()
            .getSharedPreferences("RegistrationData", Context.MODE_PRIVATE)
            .getString("strAuthNumber", "");

        // no deadline in the auth number: no limitation
        String yymmddTimeFormat = getTimeFormatFromSnTimeForamt(strAuthNumber);
        if(yymmddTimeFormat.equals("0"))
        {
            return true;
        }
        else
        {
            long lDeadline = covertStringToLong(yymmddTimeFormat);
            long lMapVersion = covertStringToLong(mapVersion);
            return (lDeadline >= lMapVersion);
        }
    }

    /**
     * Offers Extend or Close; Extend switches this screen's controller to the extend guide before
     * showing it, and the caller supplies what Close does.
     */
    public static void showMapVersionUnavailable(final OnClickListener listenerClose) {
        final Activity activity = NaviKing.getInstance();
        String szTitle = activity.getString(R.string.register_authorize);
        final UIMessage dialog = new UIMessage(activity, 0);
        dialog.setMessageTitle(szTitle);
        dialog.getHomeBtn().setVisibility(View.GONE);
        dialog.getMessageBody().setVisibility(View.GONE);
        dialog.setMessageBodyText(activity.getString(R.string.register_over_deadline));

        CompositeButton pbtn = dialog.getPositiveBtn();
        pbtn.setLabelString(activity.getString(R.string.register_extend));
        pbtn.setIconNormal(R.drawable.button_next_off);
        pbtn.setIconHighlite(R.drawable.button_next_on);
        dialog.setPositiveButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NaviKingService.beepValneVelHome();
                // setActiveGroup runs before setUIView, and onEnter then applies the same group
                // again from the static field.
                UIRegisterRemind registerRemind =(UIRegisterRemind)
                        SceneManager.getController(R.layout.register_remind);
                registerRemind.extendDeadLine();

                SceneManager.setUIView(R.layout.register_remind);
                dialog.dismiss();
            }
        });

        dialog.getNegativeBtn().setLabelString(activity.getString(R.string.close));
        dialog.setNegativeButtonListener(listenerClose);
        dialog.show();
    }

    /**
     * Shows the over-deadline dialog only when the check fails; Close quits through
     * closeSystemGPSAndProcess(true).
     */
    public static void blockMapDeadline() {
        if (!checkCurrentMapDeadlineAvailable()) {
            showMapVersionUnavailable(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NaviKingService.beepValneVelHome();
                    NaviKing naviking = (NaviKing) NaviKing.getInstance();
                    if (naviking != null)
                        naviking.closeSystemGPSAndProcess(true);
                }
            });
        }
    }

    /**
     * Used to check IMEI/hardware key validity.<br/>
     * <div>One kind of invalid hardware key is string "00000000000000".<br/></div>
     * <div>Another kind of invalid hardware key is "null".<br/></div>
     * <div>Another kind of invalid hardware key is length equals 0<br/></div>
     * @param str
     *      IMEI/hardware key.
     * @return
     *      true: str is a valid IMEI/hardware key
     */
    private boolean checkIsValidHardwareID(String str) {
        return (str != null && str.length() > 0 &&
                !str.equals("null") && !str.equals("00000000000000"));
    }

    /**
     * Web registration of a scratch-card serial with command 196 (extension) or 197 (first
     * registration). The lockout, the serial and the hardware ID are checked before any call, and
     * a passed call continues into confirmWebRegistration with the returned active code as the
     * verify number.
     */
    private void registerScratch10Code(final int iWebService) {
        // blocked for 10 minutes after 3 failed attempts
        if (System.currentTimeMillis() / 1000 / 60 - mLastFailRegMinute < 10) {
            // The check above counts whole minutes: after a third failure at minute m, attempts up
            // to m+9 are blocked and allowed again from m+10, with this dialog only returning to
            // the screen.
            final UIMessage dialog = new UIMessage(activity, 3);
            dialog.setMessageBody(activity.getString(R.string.register_blocked));
            dialog.setMessageBodyText(activity.getString(R.string.register_blocked_3fail));
            dialog.getMessageBodyText().setGravity(Gravity.CENTER_HORIZONTAL);
            dialog.setMessageTitle(activity.getString(R.string.app_name));
            dialog.getHomeBtn().setVisibility(View.GONE);
            dialog.setNegativeButtonListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NaviKingService.beepValneVelHome();
                    SceneManager.setUIView(R.layout.register_remind);
                    dialog.dismiss();
                }
            });
            dialog.show();
            return;
        }

        // An empty serial and a bad hardware ID are rejected locally with the codes showErrorMsg
        // maps to their messages.
        if (strAuthSerial.length() == 0) {
            mErrorCode = -1002;
            showErrorMsg();
            return;
        }
        if (!checkIsValidHardwareID(strHardwareID)) {
            mErrorCode = -1000;
            showErrorMsg();
            return;
        }

        // szSerial keeps the typed serial for the request and for restoring after a failure; for
        // an extension strAuthSerial then takes the stored serial, which confirmWebRegistration
        // checks on success.
        final String szSerial = strAuthSerial;
        // when extending, use the serial stored at registration
        if(iWebService == 196)
        {
            SharedPreferences registrationPref = activity.getSharedPreferences("RegistrationData", Context.MODE_PRIVATE);
            strAuthSerial = registrationPref.getString("strAuthSerial", "");
        }

        final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager
                .getController(R.layout.weblocation_internet_connecting);
        Runnable Exec = new Runnable() {
            @Override
            public void run() {

                GeoBotWSClient client = new GeoBotWSClient();
                WebServiceCommand cmd = new WebServiceCommand(iWebService);
                cmd.setSerialNum(szSerial);
                cmd.setHardwareKey(strHardwareID);
                client.setCommand(cmd);

                // Cleared before the call so a failed or unparsable reply never counts as success.
                mIsGetVerifyNum = false;
                mbWsResult = client.syncStart();
                if (mbWsResult == 1) {
                    // result
                    mResult = cmd.getRespString();
                    if (mResult != null && mResult.length() > 0) {
                        // Replies longer than 6 chars are JSON: output_code 1 is success and any
                        // other code is shifted by -1000, so -1 becomes -1001 (existing hardware
                        // key); the ActiveCode of the first output_data entry becomes the verify
                        // number.
                        if(mResult.length() > 6)
                        {
                            try {
                                JSONObject jSonResponse = new JSONObject(mResult);
                                int iCode = jSonResponse.getInt("output_code");
                                if (iCode == 1) {
                                    mErrorCode = 0;
                                    mIsGetVerifyNum = true;
                                } else {
                                    mErrorCode = iCode - 1000;
                                    mIsGetVerifyNum = false;
                                }
                                JSONArray jSonData = jSonResponse.getJSONArray("output_data");
                                if(jSonData.length() > 0){
                                    strVerifyNumber = jSonData.getJSONObject(0).getString("ActiveCode");
                                }
                            } catch (JSONException jSonE) {
                                // A malformed or incomplete reply is only printed; fields already
                                // set before the missing key stay set.
                                jSonE.printStackTrace();
                            }
                        }
                        else {
                            try {
                                // Short replies are plain error codes; a non-numeric one leaves
                                // mErrorCode at its previous value.
                                mErrorCode = Integer.parseInt(mResult);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        };

        Runnable postExec = new Runnable() {
            @Override
            public void run() {
                if (mbWsResult == 1) {
                    // Success resets the failure counter and lockout before the offline
                    // active-code check.
                    if (mIsGetVerifyNum) {// OK
                        mRegisterFailCount = 0;
                        mLastFailRegMinute = 0;
                        confirmWebRegistration();
                    } else {// failed= input right hardwarewkey, but
                        // wrong ActiveCode.
                        showErrorMsg();
                        // The typed serial is put back, undoing the stored-serial swap made for an
                        // extension, and once the count reaches 3 the current minute starts the
                        // ten-minute lockout.
                        strAuthSerial = szSerial;
                        mRegisterFailCount ++;
                        if (mRegisterFailCount >= 3)
                            mLastFailRegMinute = System.currentTimeMillis() / 1000 / 60;
                    }
                    SceneManager.setUIView(R.layout.register_remind);
                } else {// poor connection
                    webConn.showConnFailedMsg();
                }
            }
        };
        Runnable cancel = new Runnable() {
            @Override
            public void run() {
                webConn.hide();
            }
        };

        webConn.setRunnables(Exec, postExec, cancel);
        webConn.start(false);
    }

    /**
     * Registers without user input: builds a 48-char hardware key from the telephony device ID and
     * the Wi-Fi MAC, sends it with command 198, and checks the returned active code locally before
     * authenticating and storing it.
     */
    private void onBtnReg_Trywin3DX() // listenerBtnReg
    {
        final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager
                .getController(R.layout.weblocation_internet_connecting);
        Runnable Exec = new Runnable() {
            @Override
            public void run() {
                TelephonyManager telMgr = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
                String szDeviceID = telMgr.getDeviceId();
                if(null == szDeviceID)
                    szDeviceID = "";
                // The device ID is padded with '0' to 28 chars; a longer ID stays longer and fails
                // the length test below.
                while(szDeviceID.length() < 28){
                    szDeviceID = szDeviceID + "0";
                }


                WifiManager wifiMgr = (WifiManager)activity.getApplicationContext().getSystemService(
                        Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                String szMacAddress = wifiInfo.getMacAddress();

                SharedPreferences registrationPref = activity.getSharedPreferences("RegistrationData", Context.MODE_PRIVATE);
                // The MAC is cached in preferences whenever Wi-Fi reports one, and the cached copy
                // is used when Wi-Fi reports none.
                if(null == szMacAddress)
                    szMacAddress = registrationPref.getString("strWifiMac", null);
                else
                    registrationPref.edit().putString("strWifiMac", szMacAddress).commit();
                if(null == szMacAddress)
                    szMacAddress = "";
                else {
                    // With colons removed, a 17-char colon form leaves 12 hex digits; shorter
                    // values are padded with '0'.
                    szMacAddress = szMacAddress.replaceAll(":", "");
                    while(szMacAddress.length() < 12){
                        szMacAddress = szMacAddress + "0";
                    }
                }

                // Only a 28-char device ID with a 12-char MAC goes to the server; an empty MAC or
                // values that are too long fall through to result 2.
                if(szDeviceID.length() == 28 && szMacAddress.length() == 12){

                    // Prefix, MAC and device ID make 4+12+28 = 44 chars before the checksum; the
                    // loop pads any shortfall up to 48.
                    String strHashKey = CarHashCode.addCheckSum("TRYW" + szMacAddress + szDeviceID, false);
                    String SN_HW = "TRYW" + szMacAddress + szDeviceID + strHashKey;
                    // pad the hardware key to 48 chars
                    while (SN_HW.length() < 48)
                    {
                        SN_HW = SN_HW + "0";
                    }
                    Log.d("VendorT", "get VendorT SN_HW");

                    GeoBotWSClient client = new GeoBotWSClient();
                    WebServiceCommand cmd = new WebServiceCommand(198);
                    cmd.setTrywin3DX_HWKey(SN_HW);

                    client.setCommand(cmd);
                    mbWsResult = client.syncStart();
                    if (mbWsResult == 1) {
                        // result
                        mResult = cmd.getRespString();
                        mIsGetVerifyNum = false;

                        try {
                            JSONObject jSonResponse = new JSONObject(mResult);
                            // Each key must be present: a missing one throws JSONException, which
                            // leaves mIsGetVerifyNum false so postExec shows the provision
                            // failure.
                            boolean bSuccess = jSonResponse.getBoolean("Flag_Sucess");
                            String strServerSN = jSonResponse.getString("str_SN_CarNavi");
                            String strActive = jSonResponse.getString("str_Active");
                            String resultMsg = jSonResponse.getString("Register_Service_Android_TrywinCarResult");
                            if(true){
                                if(null == resultMsg || resultMsg.length() == 0)
                                    ;
                                else
                                    Log.i("VendorT", "Register_Service_Android_TrywinCarResult:"  + resultMsg);

                            }
                            boolean bCheckActive = false;
                            // A successful reply needs a 10-char active code, checked against the
                            // server serial, the MAC without its first two chars, the code's first
                            // four chars, and software version "10", or "11" for the Pro device.
                            if(bSuccess && strActive.length() == 10){
                                if(null != strActive && null != strServerSN ){
                                    String short_SoftVer = "10";
                                    if(DeviceHelper.IsTrywin3DXPro_Device(activity))
                                        short_SoftVer = "11";
                                    bCheckActive = CarHashCode.checkCarNaviActiveCode(
                                            strServerSN,
                                            szMacAddress.substring(2, szMacAddress.length()),
                                            strActive.substring(0, 4),
                                            short_SoftVer,
                                            strActive);
                                }
                                if(true == bCheckActive){
                                    mIsGetVerifyNum = true;
                                    // Stored as in confirmWebRegistration: the active code is the
                                    // date key and GetAuthKey of hardware ID and code is the
                                    // verify number; preferences are written only when
                                    // authentication passes.
                                    strVerifyNumber = HashKey.GetAuthKey(strHardwareID, strActive);
                                    strAuthDateKey = strActive;

                                    boolean isSuccess = AuthManager.doAuthentication(
                                            strHardwareID, strAuthDateKey,
                                            strVerifyNumber, true);
                                    if (isSuccess) {
                                        SharedPreferences pref = activity.getSharedPreferences(
                                                "RegistrationData", Context.MODE_PRIVATE);
                                        pref.edit()
                                                .putString("strAuthNumber", strAuthDateKey)
                                                .putString("strVerifyNumber", strVerifyNumber)
                                                .commit();
                                    }
                                }
                                else{
                                    mIsGetVerifyNum = false;
                                    Log.i("VendorT", "CheckCarNaviActiveCode false");
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                else{
                    if(NaviKing.DEBUG)
                        Log.i("VendorT", "can not get VendorT SN,  DeviceID: " + szDeviceID
                                + ", MAC_ADDRESS: " + szMacAddress);
                    // 2 marks identifiers that could not be built, which postExec reports as a
                    // provision failure, not as a connection problem.
                    mbWsResult = 2;
                }
            }
        };

        Runnable postExec = new Runnable() {
            @Override
            public void run() {
                // Success marks the Trywin 3DX as registered and leads to navigating; a failed
                // code check and missing identifiers both show the same provision-failure dialog,
                // which returns to this screen.
                if (mbWsResult == 1) {
                    if (mIsGetVerifyNum) {// OK
                        SettingsManager.setTrywin3DX_Registered(true);
                        final UIMessage dialog = new UIMessage(activity, 4);
                        dialog.setMessageBody(activity.getString(R.string.register_ok));
                        dialog.setMessageBodyText(activity.getString(R.string.register_ok_des));
                        dialog.getMessageBodyText().setGravity(Gravity.CENTER_HORIZONTAL);
                        dialog.setNegativeButtonListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NaviKingService.beepValneVelHome();
                                dialog.dismiss();
                                startNavigating();
                            }
                        });
                        dialog.setMessageTitle(activity.getString(R.string.app_name));
                        dialog.getHomeBtn().setVisibility(View.GONE);
                        dialog.show();
                    } else {// failed= input right hardwarewkey, but wrong ActiveCode.
                        Log.d("UIRegisterRemind", "mIsGetVerifyNum == false");
                        final UIMessage dialog = new UIMessage(activity, 3);
                        dialog.setMessageBody(activity.getString(R.string.register_provision_fail));
                        dialog.setMessageBodyText(activity.getString(R.string.register_provision_fail_body));
                        dialog.getMessageBodyText().setGravity(Gravity.CENTER_HORIZONTAL);
                        dialog.setMessageTitle(activity.getString(R.string.app_name));
                        dialog.getHomeBtn().setVisibility(View.GONE);

                        dialog.setNegativeButtonListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NaviKingService.beepValneVelHome();
                                SceneManager.setUIView(R.layout.register_remind);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } else if(mbWsResult == 2){
                    Log.d("UIRegisterRemind", "mbWsResult == CHECK_SN_EMPTY");
                    final UIMessage dialog = new UIMessage(activity, 3);
                    dialog.setMessageBody(activity.getString(R.string.register_provision_fail));
                    dialog.setMessageBodyText(activity.getString(R.string.register_provision_fail_body));
                    dialog.getMessageBodyText().setGravity(Gravity.CENTER_HORIZONTAL);
                    dialog.setMessageTitle(activity.getString(R.string.app_name));
                    dialog.getHomeBtn().setVisibility(View.GONE);

                    dialog.setNegativeButtonListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NaviKingService.beepValneVelHome();
                            SceneManager.setUIView(R.layout.register_remind);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {// poor connection
                    webConn.showConnFailedMsg();
                }
            }
        };

        Runnable cancel = new Runnable() {
            @Override
            public void run() {
                webConn.hide();
            }
        };

        webConn.setRunnables(Exec, postExec, cancel);
        webConn.start(false);
    }

    /**
     * Sets the minute-trial flag and, ten minutes (10*60*1000 ms) later, authenticates again with
     * the stored credentials; on failure the trial is marked ended and this screen is shown, where
     * setActiveGroup hides the trial button and shows the trial-end text. The Handler belongs to
     * the looper of the calling thread, here the one handling the click.
     */
    private void startMinuteTrial() {
        DeviceHelper.m_isMinuteTrial = true;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences registrationPref = activity.getSharedPreferences(
                        "RegistrationData", Context.MODE_PRIVATE);
                String strIMEI = AuthManager.GetHardwareId(activity);
                String strAuthNumber = registrationPref.getString("strAuthNumber", "");
                String strVerifyNumber = registrationPref.getString("strVerifyNumber", "");
                // Uses the static doAuthentication, so empty stored values give a verify number
                // shorter than 6 chars and fail.
                boolean isAuthPass = doAuthentication(strIMEI, strAuthNumber, strVerifyNumber);
                if(isAuthPass) {
                    DeviceHelper.m_isMinuteTrial = false;
                    DeviceHelper.m_isMinuteTrialEnd = false;
                }
                else {
                    DeviceHelper.m_isMinuteTrial = false;
                    DeviceHelper.m_isMinuteTrialEnd = true;
                    SceneManager.setUIView(R.layout.register_remind);
                }
            }
        }, 10*60*1000);
    }

    /**
     * Shows one page and its button set for the group; a value that matches no case falls through
     * the default label into the reminder page.
     */
    private void setActiveGroup(int active) {
        switch (active) {
            default:
            case GROUP_REGISTRATION_REMIND:
                remindBodyPage.setVisibility(View.VISIBLE);
                msgText.setVisibility(View.VISIBLE);
                btnReg.setVisibility(View.VISIBLE);
                // Scratch-card builds offer the right-hand trial button until the minute trial has
                // ended, plus close; other builds choose trial or close from isValid.
                if(DeviceHelper.IsScratchCard10_VersionSet(activity)) {
                    btnTrial.setVisibility(View.GONE);
                    if(DeviceHelper.m_isMinuteTrialEnd) {
                        btnTrialRT.setVisibility(View.GONE);
                        msgText.setText(activity.getString(R.string.register_valnevel_trial_end));
                    }
                    else {
                        btnTrialRT.setVisibility(View.VISIBLE);
                    }
                    btnClose.setVisibility(View.VISIBLE);
                }
                else {
                    btnTrialRT.setVisibility(View.GONE);
                    if (isValid) {
                        btnTrial.setVisibility(View.VISIBLE);
                        btnClose.setVisibility(View.GONE);
                    } else {
                        btnTrial.setVisibility(View.GONE);
                        btnClose.setVisibility(View.VISIBLE);
                    }
                }
                valnevelWebGuidePage.setVisibility(View.GONE);
                bodyRegPage.setVisibility(View.GONE);
                btnConfirm.setVisibility(View.GONE);
                btnNext.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);
                // Trywin 3DX overrides the choice above with no trial and a visible close button.
                if(DeviceHelper.IsTrywinVersion(activity) &&
                        DeviceHelper.IsTrywin3DX_Device(activity))
                {
                    btnTrial.setVisibility(View.GONE);
                    btnClose.setVisibility(View.VISIBLE);
                }
                break;
            case GROUP_VALNEVEL_WEB_GUIDE:
                remindBodyPage.setVisibility(View.GONE);
                bodyRegPage.setVisibility(View.GONE);
                msgText.setVisibility(View.GONE);
                btnReg.setVisibility(View.GONE);
                btnTrial.setVisibility(View.GONE);
                btnTrialRT.setVisibility(View.GONE);
                btnConfirm.setVisibility(View.GONE);
                btnClose.setVisibility(View.GONE);


                valnevelWebGuidePage.setVisibility(View.VISIBLE);
                btnNext.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.VISIBLE);
                break;
            case GROUP_VALNEVEL_WEB_GUIDE_EXTEND:
                tvHeaderTitle.setText(R.string.register_extend_valnevel);
                // When the map deadline has passed, cancel is relabelled as close, matching
                // listenerBtnCancel, which quits in that case.
                if(!checkCurrentMapDeadlineAvailable())
                {
                    btnCancel.setLabelString(activity.getString(R.string.close));
                    btnCancel.setIconNormal(R.drawable.button_cancel_off);
                    btnCancel.setIconHighlite(R.drawable.button_cancel_off);
                }
                remindBodyPage.setVisibility(View.GONE);
                bodyRegPage.setVisibility(View.GONE);
                msgText.setVisibility(View.GONE);
                btnReg.setVisibility(View.GONE);
                btnTrial.setVisibility(View.GONE);
                btnTrialRT.setVisibility(View.GONE);
                btnConfirm.setVisibility(View.GONE);
                btnClose.setVisibility(View.GONE);

                valnevelWebGuidePage.setVisibility(View.VISIBLE);
                btnNext.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.VISIBLE);
                break;
            case GROUP_REGISTRATION_INPUT:
            case GROUP_REGISTRATION_INPUT_EXTEND:
                if(GROUP_REGISTRATION_INPUT_EXTEND==active) {
                    // The extend input page relabels cancel as back in the same case; cancel there
                    // returns to the extend guide or the reminder page.
                    if(!checkCurrentMapDeadlineAvailable())
                    {
                        btnCancel.setLabelString(activity.getString(R.string.back));
                        btnCancel.setIconNormal(R.drawable.button_back_off);
                        btnCancel.setIconHighlite(R.drawable.button_back_off);
                    }
                }
                remindBodyPage.setVisibility(View.GONE);
                msgText.setVisibility(View.GONE);
                btnReg.setVisibility(View.GONE);
                btnTrial.setVisibility(View.GONE);
                btnTrialRT.setVisibility(View.GONE);
                btnNext.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);

                valnevelWebGuidePage.setVisibility(View.GONE);
                bodyRegPage.setVisibility(View.VISIBLE);
                btnConfirm.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.VISIBLE);
                // Scratch-card builds swap Confirm and Close for Next and Cancel; the radio then
                // picks the serial field (direct web registration) or the verify field (offline
                // active-code check).
                if(DeviceHelper.IsScratchCard10_VersionSet(activity)) {
                    btnConfirm.setVisibility(View.GONE);

                    btnNext.setVisibility(View.VISIBLE);
                    btnCancel.setVisibility(View.VISIBLE);
                    btnClose.setVisibility(View.GONE);

                    if(radioDirect.isChecked()) {
                        tvIMEIPrompt.setText(R.string.register_step_register);

                        tvAuthPrompt.setVisibility(View.VISIBLE);
                        btnAuthNumber.setVisibility(View.VISIBLE);

                        tvVerifyPrompt.setVisibility(View.GONE);
                        btnVerifyNumber.setVisibility(View.GONE);

                        if(GROUP_REGISTRATION_INPUT_EXTEND==active)
                            tvAuthPrompt.setText(R.string.register_step_authorize_extend);
                        else
                            tvAuthPrompt.setText(R.string.register_step_authorize_valnevel);
                    }
                    else {
                        tvIMEIPrompt.setText(R.string.register_step_register_valnevel);

                        tvVerifyPrompt.setVisibility(View.VISIBLE);
                        btnVerifyNumber.setVisibility(View.VISIBLE);

                        // The indirect extension asks only for the verify number; listenerBtnNext
                        // supplies the serial from preferences.
                        if(GROUP_REGISTRATION_INPUT_EXTEND==active) {
                            tvAuthPrompt.setVisibility(View.GONE);
                            btnAuthNumber.setVisibility(View.GONE);

                            tvVerifyPrompt.setText(R.string.register_step_verify_extend_valnevel);
                            if (strVerifyNumber.length() == 0)
                                btnVerifyNumber.setLabelString(activity.getString(R.string.str_btn_Insert));
                            else
                                btnVerifyNumber.setLabelString(strVerifyNumber);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Records the first-use time and app version once; the presence of initialTrialTime is what
     * marks later entries as not initial.
     */
    public void setValues() {
        SharedPreferences registrationPref = activity.getSharedPreferences(
                "RegistrationData", Context.MODE_PRIVATE);
        String newVersionName = NaviKing.getAppVersionName(activity);

        long initialTrialTime = (new Date().getTime());
        long elapsedTrialPeriod = (new Date().getTime()) - initialTrialTime;
        long remainingTrialPeriod = (1000L * 60 * 60 * 24 * 30)
                - elapsedTrialPeriod;
        remainingDays = (int) Math.ceil(remainingTrialPeriod
                / (1000.0 * 60 * 60 * 24));

        if (!registrationPref.contains("initialTrialTime")) {
            registrationPref.edit()
                    .putLong("initialTrialTime", initialTrialTime)
                    .putString("versionName", newVersionName).commit();
            isInitialUse = true;
        }
    }

    /**
     * Builds the trial or expiry reminder in strRegMsg and returns isValid; expiry is persisted as
     * isExpired, so later calls take the expired branch whatever the time, and the trial button is
     * swapped for close.
     */
    public boolean setValuesOld() {
        SharedPreferences registrationPref = activity.getSharedPreferences(
                "RegistrationData", Context.MODE_PRIVATE);
        String newVersionName = NaviKing.getAppVersionName(activity);

        long initialTrialTime = 0;
        long elapsedTrialPeriod = (new Date().getTime()) - initialTrialTime;
        long remainingTrialPeriod = (1000L * 60 * 60 * 24 * 30)
                - elapsedTrialPeriod;
        remainingDays = (int) Math.ceil(remainingTrialPeriod
                / (1000.0 * 60 * 60 * 24));

        boolean useTrial = (elapsedTrialPeriod < (1000L * 60 * 60 * 24 * 30) && remainingTrialPeriod <= (1000L * 60 * 60 * 24 * 30));

        if (!registrationPref.contains("initialTrialTime")) {
            registrationPref.edit()
                    .putLong("initialTrialTime", initialTrialTime)
                    .putString("versionName", newVersionName).commit();
            isInitialUse = true;
        }

        String strMsg;
        boolean isExpired = registrationPref.getBoolean("isExpired", false);
        if (!isExpired && useTrial) {
            isValid = true;
            if (isInitialUse) {
                if (true == AuthManager.isNormalVersion(activity)) {

                }
                // Message parts are joined around the day counts: the first-use text with 30
                // twice, or the reminder with remainingDays twice.
                strMsg = activity.getString(R.string.register_first_1) + "30"
                        + activity.getString(R.string.register_first_2) + "30"
                        + activity.getString(R.string.register_first_3);
            } else
                strMsg = activity.getString(R.string.register_remind_1)
                        + remainingDays
                        + activity.getString(R.string.register_remind_2)
                        + remainingDays
                        + activity.getString(R.string.register_remind_3);
        } else {
            isValid = false;
            registrationPref.edit().putBoolean("isExpired", true).commit();

            strMsg = activity.getString(R.string.register_expire_1) + "30"
                    + activity.getString(R.string.register_expire_2);

            btnTrial.setVisibility(View.GONE);
            btnClose.setVisibility(View.VISIBLE);
        }

        strRegMsg = strMsg;
        return isValid;
    }

    /**
     * Offline check: the verify number must have at least 6 chars and equal HashKey.GetAuthKey of
     * the hardware ID and auth number; an empty verify number fails at the length test.
     */
    public static boolean doAuthentication(String strIMEI, String strAuthNumber,
                                            String strVerifyNumber) {
        boolean isSuccess = false;

        String result = HashKey.GetAuthKey(strIMEI, strAuthNumber);
        if (strVerifyNumber.length() >= 6 && result.equals(strVerifyNumber))
            isSuccess = true;

        return isSuccess;
    }

    private static boolean canExchange() {
        Calendar ca = Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
        Date current = ca.getTime();

        String somedate = DEFAULT_DATE;
        boolean isAfter = false;
        try {
            Date someDay = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                    .parse(somedate);
            isAfter = current.after(someDay);
        } catch (ParseException e) {
        }

        return isAfter;

    }

    /**
     * Finishes the 8-char serial path: authenticates through AuthManager, stores the hardware ID,
     * date key, verify number and web-service credentials, and offers a success dialog that leads
     * to navigating.
     */
    private void checkVerifyNumber() {
        boolean isSuccess = AuthManager.doAuthentication(strHardwareID,
                strAuthDateKey, strVerifyNumber, true);
        final UIMessage dialog;
        if (isSuccess) {
            SharedPreferences registrationPref = activity.getSharedPreferences(
                    "RegistrationData", Context.MODE_PRIVATE);
            registrationPref
                    .edit()
                    .putString("strIMEI", strHardwareID)
                    .putString("strAuthNumber", strAuthDateKey)
                    .putString("strVerifyNumber", strVerifyNumber)
                    .commit();

            // A second edit after the first commit removes only strIMEI; the other keys stay
            // stored.
            if(DeviceHelper.IsTrywinVersion(activity) &&
                    DeviceHelper.IsTrywin3DX_Device(activity))
            {
                //for car-navi devices, allow changing device.
                registrationPref
                        .edit()
                        .remove("strIMEI")
                        .commit();
            }
            // Scratch-card builds derive web-service credentials from HashKey.GetActiveCode and
            // also set NaviKingIsRegistered; other builds reuse the date key and the verify
            // number.
            if(DeviceHelper.IsScratchCard10_VersionSet(activity))
            {
                String strAuthNumber = HashKey.GetActiveCode();
                String strVerifyNumber = HashKey.GetAuthKey(
                        strHardwareID, strAuthNumber);
                registrationPref
                        .edit()
                        .putBoolean("NaviKingIsRegistered", true)
                        .putString("wsUserName", strHardwareID)
                        .putString("wsPassword", strVerifyNumber)
                        .putString("wsAuthKey", strAuthNumber)
                        .commit();
            }
            else {
                registrationPref
                        .edit()
                        .putString("wsUserName", strHardwareID)
                        .putString("wsPassword", strVerifyNumber)
                        .putString("wsAuthKey", strAuthDateKey).commit();
            }
            dialog = new UIMessage(activity, 4);
            dialog.setMessageBody(activity.getString(R.string.register_ok));
            dialog.setMessageBodyText(activity.getString(R.string.register_ok_des));
            dialog.getMessageBodyText().setGravity(Gravity.CENTER_HORIZONTAL);

            final UIMessage message = dialog;
            dialog.setNegativeButtonListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NaviKingService.beepValneVelHome();
                    message.dismiss();
                    startNavigating();
                }

            });
        } else {
            dialog = new UIMessage(activity, 3);
            dialog.setMessageBody(activity.getString(R.string.register_fail));
            dialog.setMessageBodyText(activity.getString(R.string.register_fail_des));
            dialog.getMessageBodyText().setGravity(Gravity.CENTER_HORIZONTAL);
        }

        // Title and hidden home button are shared by both outcomes, so they are set after the
        // branch.
        dialog.setMessageTitle(activity.getString(R.string.app_name));
        dialog.getHomeBtn().setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * Maps mErrorCode to a message; unlisted codes and the codes 0 and 4 keep the general failure
     * text. Negative codes come from local checks or from server codes shifted by -1000 in
     * registerScratch10Code.
     */
    private void showErrorMsg() {
        String ErrMsg = activity.getString(R.string.register_fail_des);

        switch (mErrorCode) {
            case 4:
                ErrMsg = activity.getString(R.string.register_fail_des);
                break;
            case -1002:
                ErrMsg = activity.getString(R.string.register_fail_InvalidSN);
                break;
            case 5:
                ErrMsg = activity.getString(R.string.register_fail_UsedSN);
                break;
            case -1001:
                ErrMsg = activity.getString(R.string.register_fail_ExistedHardwareKey);
                break;
            case 1:
                ErrMsg = activity.getString(R.string.register_fail_hardware);
                break;
            case -1000:
                ErrMsg = activity.getString(R.string.register_fail_InvalidHardwareKey);
                break;
            case -1004:
                ErrMsg = activity.getString(R.string.register_fail_UsedSN);
                break;
            case -1005:
                ErrMsg = activity.getString(R.string.register_fail_ArgumentException);
                break;
            case -1003:
                ErrMsg = activity.getString(R.string.register_fail_GeneralException);
                break;
            case 2:
                ErrMsg = activity.getString(R.string.web_service_checkheader_UnknownError);
                break;
            case 3:
                ErrMsg = activity.getString(R.string.web_service_checkheader_NonHeader);
                break;
            case 0:
                ErrMsg = activity.getString(R.string.register_fail_des);
                break;
            default:
                break;
        }

        final UIMessage dialog = new UIMessage(activity, 3);
        dialog.setMessageBody(activity.getString(R.string.register_fail));
        dialog.setMessageBodyText(ErrMsg);
        dialog.getMessageBodyText().setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.setMessageTitle(activity.getString(R.string.app_name));
        dialog.getHomeBtn().setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * Checks an active code offline against the serial and hardware ID; on a pass it converts it
     * into the stored credentials, writes register.txt and compares its yyMM prefix with the
     * current month. The outcomes are registered and in date, registered but past the date with an
     * extend offer, or rejected.
     */
    private void confirmWebRegistration() {
        if (!checkIsValidHardwareID(strHardwareID)) {
            mErrorCode = -1000;
            showErrorMsg();
        } else {
            SharedPreferences registrationPref = activity.getSharedPreferences(
                    "RegistrationData", Context.MODE_PRIVATE);

            // The serial must carry its own checksum, and the active code needs more than 4 chars,
            // since its first four are passed as a separate argument.
            boolean isValidAuthSerial = validateValneVelAuthSerial(strAuthSerial);
            boolean isInLimitedDate = false;
            if (isValidAuthSerial && strVerifyNumber.length() > 4) {
                // The last four chars of the hardware ID are dropped and NAVIKING_LOCK_VER is the
                // version argument.
                mIsGetVerifyNum = CarHashCode.checkCarNaviActiveCode(
                        strAuthSerial,
                        strHardwareID.substring(0, strHardwareID.length()-4),
                        strVerifyNumber.substring(0, 4),
                        NAVIKING_LOCK_VER,
                        strVerifyNumber);
            }
            else {
                mIsGetVerifyNum = false;
            }

            if (mIsGetVerifyNum) {// OK
                // Order matters: the raw active code becomes the date key before strVerifyNumber
                // is replaced by the derived auth key.
                strAuthDateKey = strVerifyNumber;
                strVerifyNumber = HashKey.GetAuthKey(strHardwareID,
                        strVerifyNumber);

                boolean isSuccess = false;
                // Normal-version registration uses the static doAuthentication; other builds go
                // through AuthManager.
                if (true == AuthManager.CheckNormalVersionRegister(activity)) {
                    isSuccess = doAuthentication(strHardwareID, strAuthDateKey,
                            strVerifyNumber);
                } else {
                    isSuccess = AuthManager.doAuthentication(strHardwareID,
                            strAuthDateKey, strVerifyNumber, true);
                }
                if (isSuccess) {
                    registrationPref
                            .edit()
                            .putString("strIMEI", strHardwareID)
                            .putString("strAuthSerial", strAuthSerial)
                            .putString("strAuthNumber", strAuthDateKey)
                            .putString("strVerifyNumber", strVerifyNumber)
                            .commit();

                    // Any old register.txt is deleted first, so append mode writes a fresh
                    // two-line file: serial, then date key. Write errors are printed and do not
                    // stop registration.
                    String fileName = DataDirectoryHelper.GetNaviKingUserDataPath() + "register.txt";
                    FileWriter out;
                    try {
                        File file = new File(fileName);
                        if (file.exists()) {
                            file.delete();
                        }
                        out = new FileWriter(fileName, true);
                        out.write(strAuthSerial + "\r\n");
                        out.write(strAuthDateKey + "\r\n");
                        out.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    if(DeviceHelper.m_isMinuteTrialEnd)
                    {
                        DeviceHelper.m_isMinuteTrialEnd = false;
                    }
                }
                //check deadline.
                try {
                    // Whole-month comparison of yyMM integers; the time of the last location fix,
                    // when there is one, replaces the device clock. A date key without four
                    // leading digits throws here and leaves isInLimitedDate false.
                    Date now = new Date();
                    SimpleDateFormat sfDateYM = new SimpleDateFormat("yyMM", Locale.getDefault());
                    int iNowYM = Integer.parseInt(sfDateYM.format(now));
                    Location lastLoc = LocationEngine.getLastLoc();
                    if (null != lastLoc)
                        iNowYM = Integer.parseInt(sfDateYM.format(lastLoc.getTime()));
                    if (Integer.parseInt(strAuthDateKey.substring(0, 4)) >= iNowYM)
                        isInLimitedDate = true;
                } catch (Exception ex) {

                }
            } else {
                Log.i("VendorE", "CheckCarNaviActiveCode false");
            }

            String szTitle = activity.getString(R.string.register_authorize);
            if (GROUP_REGISTRATION_INPUT_EXTEND == mActiveGroup) {
                szTitle = activity.getString(R.string.register_extend_valnevel);
            }
            // After success the extend page returns to system_info, while a first registration
            // goes on to navigating.
            if (mIsGetVerifyNum && isInLimitedDate) {// OK
                SettingsManager.setTrywin3DX_Registered(true);
                final UIMessage dialog;
                dialog = new UIMessage(activity, 5);

                dialog.setMessageTitle(szTitle);
                dialog.getHomeBtn().setVisibility(View.GONE);
                dialog.getMessageBody().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                if (GROUP_REGISTRATION_INPUT_EXTEND == mActiveGroup) {
                    dialog.setMessageBody(activity.getString(R.string.register_extend_ok_valnevel));
                    dialog.setMessageBodyText(activity.getString(R.string.register_extend_ok_des_valnevel));
                    CompositeButton nbtn = dialog.getNegativeBtn();
                    nbtn.setLabelString(activity.getString(R.string.go_back));
                }
                else {
                    dialog.setMessageBody(activity.getString(R.string.register_ok_valnevel));
                    dialog.setMessageBodyText(activity.getString(R.string.register_ok_des_valnevel));
                    CompositeButton nbtn = dialog.getNegativeBtn();
                    nbtn.setLabelString(activity.getString(R.string.all_done));
                }
                dialog.setNegativeButtonListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NaviKingService.beepValneVelHome();
                        if(GROUP_REGISTRATION_INPUT_EXTEND==mActiveGroup) {
                            dialog.dismiss();
                            SceneManager.setUIView(R.layout.system_info);
                        } else {
                            dialog.dismiss();
                            startNavigating();
                        }
                    }
                });

                dialog.show();
            } else if (mIsGetVerifyNum && !isInLimitedDate) {
                Log.d("UIRegisterRemind", "isInLimitedDate == false");
                final UIMessage dialog = new UIMessage(activity, 0);
                dialog.setMessageTitle(szTitle);
                dialog.getHomeBtn().setVisibility(View.GONE);
                dialog.getMessageBody().setVisibility(View.GONE);
                dialog.setMessageBodyText(activity.getString(R.string.register_over_deadline));

                CompositeButton pbtn = dialog.getPositiveBtn();
                pbtn.setLabelString(activity.getString(R.string.register_extend));
                pbtn.setIconNormal(R.drawable.button_next_off);
                pbtn.setIconHighlite(R.drawable.button_next_on);
                dialog.setPositiveButtonListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Enter verify again if deadline is out.
                        NaviKingService.beepValneVelHome();
                        strVerifyNumber = "";
                        extendDeadLine();
                        dialog.dismiss();
                    }
                });

                dialog.getNegativeBtn().setLabelString(activity.getString(R.string.close));
                dialog.setNegativeButtonListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NaviKingService.beepValneVelHome();
                        dialog.dismiss();
                        startNavigating();
                    }
                });

                dialog.show();
            } else {// failed
                Log.d("UIRegisterRemind", "mIsGetVerifyNum == false");
                final UIMessage dialog = new UIMessage(activity, 0);
                dialog.setMessageTitle(szTitle);
                dialog.getHomeBtn().setVisibility(View.GONE);
                // The failure text names the part that failed, the serial checksum or the active
                // code; Reinput only dismisses the dialog and Quit closes the app.
                if (!isValidAuthSerial) {
                    dialog.setMessageBody(activity.getString(R.string.register_authorize_fail));
                } else {
                    dialog.setMessageBody(activity.getString(R.string.register_verify_fail));
                }
                dialog.setMessageBodyText("");

                CompositeButton pbtn = dialog.getPositiveBtn();
                pbtn.setLabelString(activity.getString(R.string.vr_reinput));
                pbtn.setIconNormal(R.drawable.button_back_off);
                pbtn.setIconHighlite(R.drawable.button_back_on);
                dialog.setPositiveButtonListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NaviKingService.beepValneVelHome();
                        dialog.dismiss();
                    }
                });

                dialog.getNegativeBtn().setLabelString(activity.getString(R.string.quit));
                dialog.setNegativeButtonListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NaviKingService.beepValneVelHome();
                        if (activity != null)
                            ((NaviKing) activity).closeSystemGPSAndProcess();
                    }
                });

                dialog.show();
            }
        }
    }

    /**
     * Lets other screens open this one on the web guide page; onEnter applies the static group
     * again.
     */
    public void guideToRegister(){
        mActiveGroup = GROUP_VALNEVEL_WEB_GUIDE;
        setActiveGroup(mActiveGroup);
    }

    /**
     * Opens the extend guide page; showMapVersionUnavailable calls this before switching to the
     * screen.
     */
    public void extendDeadLine() {
        mActiveGroup = GROUP_VALNEVEL_WEB_GUIDE_EXTEND;
        setActiveGroup(mActiveGroup);
    }

    /**
     * Goes home when safe-use is 1, otherwise to the declaration page, passing true to
     * isShowedAfterRegistration when getNaviTMC() returns -1.
     */
    private void startNavigating() {
        if (SettingsManager.getSafeUse() == 1) {
            SceneManager.setUIView(R.layout.home);
        } else {
            UIDeclareInfo ctrl = (UIDeclareInfo) SceneManager.getController(R.layout.declare_info);
            ctrl.isShowedAfterRegistration((SettingsManager.getNaviTMC() != -1)?false:true);
            SceneManager.setUIView(R.layout.declare_info);
        }
    }

    // a valid serial is 6 chars followed by their 4-char checksum
    private boolean validateValneVelAuthSerial(String strAuth) {
        // Any length other than 10 fails at once; the 4-char tail must equal
        // CarHashCode.addCheckSum of the first six chars exactly, case included.
        if(strAuth.length() != 10)
            return false;
        String pAuth = CarHashCode.addCheckSum(strAuth.substring(0, 6), false);
        String pCheckSum = strAuth.substring(6);

        if(pAuth.equals(pCheckSum))
            return true;
        else
            return false;
    }

    /**
     * Back triggers whichever of cancel or close is visible and enabled, cancel first, so it
     * follows the same group steps as a tap; Back is consumed even when neither button applies,
     * and other keys go to UIControl.
     */
    @Override
    public boolean onKeyPressed(final int keyCode, KeyEvent event) {
        Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = "
                + keyCode);
        boolean z;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (btnCancel.isShown() && !btnCancel.isDisabled()) {
                OnClickListener ClickListener = btnCancel.getOnClickListener();
                if (ClickListener != null) {
                    ClickListener.onClick(btnCancel);
                }
            } else if (btnClose.isShown() && !btnClose.isDisabled()) {
                OnClickListener ClickListener = btnClose.getOnClickListener();
                if (ClickListener != null) {
                    ClickListener.onClick(btnClose);
                }
            }

            z = true;
        }
        else {
            z = super.onKeyPressed(keyCode, event);
        }
        
        return z;
    }

    /**
     * Renders contents as a ZXing barcode bitmap, one pixel per matrix module. Returns null below
     * API level 10, for null contents, for a format the writer rejects with
     * IllegalArgumentException, and for other encoding errors after printing them.
     */
    @android.annotation.SuppressLint("NewApi")
    Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws com.google.zxing.WriterException {
        if(Build.VERSION.SDK_INT < 10)
            return null;
        String contentsToEncode = contents;
        if (contentsToEncode == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        // A character set hint is added only for text with chars above 0xFF; other text is encoded
        // with the writer's default.
        String encoding = guessAppropriateEncoding(contentsToEncode);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        com.google.zxing.MultiFormatWriter writer = new com.google.zxing.MultiFormatWriter();
        com.google.zxing.common.BitMatrix result;
        try {
            result = writer.encode(contentsToEncode, format, img_width, img_height, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        // Row-major fill: pixel (x, y) sits at y*width + x, black where the matrix bit is set.
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Returns "UTF-8" at the first char above 0xFF, otherwise null so no hint is set.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }
}
