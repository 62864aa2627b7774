/*
 * Connects the navigation screen to the voice-recognition service and keeps shared flags saying
 * whether voice control is ready. init finds the folder holding the voice data libraries. It then
 * either binds HciService and wires the voice button, or initialises the speech SDK directly and
 * reports through OnVRReady. The service connection runs initHci, which calls enableVr on success
 * and disableVr on failure. Those two methods flip the static flags and start wake-up or unbind
 * and stop the service. Static helpers build the launch intent, test recognised text, and mute or
 * restore media playback around recording.
 */
package com.tortafen.vr;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.utility.CustomHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;
import com.tortafen.vr.ui.HciVoiceIntroActivity;
import com.tortafen.vr.ui.HciVoiceMainActivity;
import com.velvalia.sys.HciCloudSysHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings({"unused", "TryFinallyCanBeTryWithResources", "ResultOfMethodCallIgnored"})
public class VrHelper {

    private final static String ACTION_RECOGNIZE_CMD_VOLUME = "com.globalconstant.BROADCAST_SEND_VOLUME";
    public static final String HCI_SERVICE_NAME = "com.tortafen.vr.HciService";

    private final String TAG = getClass().getSimpleName();
    private Activity mActivity;
    private HciService mHciService;
    private Button mVrButton;

    // Static, so shared by every instance. bVrInitSuccess becomes true only in enableVr and false
    // only in disableVr. bNeedStartVr is a one-shot request that enableVr clears and acts on.
    public static boolean bVrInitSuccess = false, bNeedStartVr = false;
    public static boolean isUsingWakeup = false; // 是否喚醒
    // Static and overwritten by each init call. It stays null when neither library folder holds
    // both a .dat.so and a .conf.so file.
    private static String mPathOfVrLibData;

    public void init(Activity activity, Button vrBtn) {
        mActivity = activity;
        mVrButton = vrBtn;

        // VrUtility calls the callback before returning, so the path, the button listeners and the
        // service binding are all set up within this call.
        VrUtility.executeGetAvailablePath(activity, new VrUtility.DataSoPathCallback() {
            @Override
            public void onFinish(String availablePath) {
                mPathOfVrLibData = availablePath;
                setVrButtonListener();
                startHciService();
            }
        });
    }

    // This path never binds HciService; it initialises the SDK itself and reports only through
    // listening.
    public void init(final Activity activity, final OnVRReady listening){
        mActivity = activity;
        VrUtility.executeGetAvailablePath(activity, new VrUtility.DataSoPathCallback() {
            @Override
            public void onFinish(String availablePath) {
                mPathOfVrLibData = availablePath;
                VrHelper.this.initVRSDK(activity, listening);
            }
        });
    }

    private void initVRSDK(final Activity activity, final OnVRReady listening) {
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            int initHciRet = HciCloudSysHelper.getInstance().init(activity);
            // The system init counts as usable only on 0 or 101; any other code emits false and
            // skips the ASR init.
            if (initHciRet != 0 && initHciRet != 101) {
                emitter.onNext(false);
                return;
            }
            int ret = HciAsrManager.getInstance().init(activity, false);
            // Only 2000 and 2005 from the ASR init count as ready; every other return value emits
            // false.
            if (ret == 2005 || ret == 2000) {
                if (emitter != null) {
                    emitter.onNext(true);
                }
            } else {
                emitter.onNext(false);
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean data) {
                        if (null != listening) {
                            listening.onReady(data);
                        }
                        // The player is created after the listener is told, whether the result was
                        // true or false.
                        HciVrPlayer.getInstance().createPlayer(activity);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        if (null != listening) {
                            listening.onReady(true);
                        }
                    }
                });
    }


    public void initVRButton(Button vrBtn) {
        mVrButton = vrBtn;
        setVrButtonListener();
    }

    public void unBindHciService() {
        // Releases the service before unbinding. An unset activity gives a NullPointerException,
        // and a connection that is not bound gives an IllegalArgumentException; both are caught
        // and printed.
        if (mHciService != null)
            mHciService.release();
        try {
            mActivity.unbindService(mConnection);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public static String getPathOfVrLibData() {
        return mPathOfVrLibData;
    }


    private void startHciService() {
        Intent HciService = new Intent(mActivity, HciService.class);
        // BIND_AUTO_CREATE starts the service if needed, and the binder then arrives in
        // mConnection.onServiceConnected.
        mActivity.bindService(HciService, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void initHci() {
        // Does nothing until the service is connected.
        if (mHciService != null) {
            mHciService.initHci(new HciService.IHciInitCallback() {

                @Override
                public void onSuccess() {
                    enableVr();
                }

                @Override
                public void onFail() {
                    disableVr();
                }
            });
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // Only a local HciBinder exposes the service object. Any other binder disables voice
            // control and shows a long toast asking the user to restart.
            if (service instanceof HciService.HciBinder) {
                DebugHelper.debugLog(TAG, "HciService onServiceConnected");
                mHciService = ((HciService.HciBinder) service).getService();
                initHci();
            } else {
                // Posted to the UI thread because the toast must be shown there.
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        disableVr();
                        Toast.makeText(mActivity, "聲控發生錯誤，請重新啟動導航王！", Toast.LENGTH_LONG).show();
                    }
                });
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Losing the service runs the full teardown, which also resets both static flags.
            disableVr();
        }
    };


    private void setVrButtonListener() {
        if (mVrButton == null) return;

        mVrButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returns false when voice control is off, which leaves the long press unconsumed
                // so the normal click can still run.
                if (VrHelper.bVrInitSuccess) {
                    Toast.makeText(mActivity, "關閉聲控", Toast.LENGTH_SHORT).show();
                    disableVr();
                    return true;
                }
                return false;
            }
        });

        mVrButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doVr();
            }
        });
    }

    // When ready, it opens the voice screen only if the network works and otherwise shows a
    // network toast. When not ready, it binds the service again, which leads back through initHci
    // to enableVr or disableVr.
    public void doVr() {
        if (bVrInitSuccess) {
            if (Utility.isNetworkWorking(mActivity.getBaseContext())) {

                Intent VrIntent = VrHelper.getVrEntrance(mActivity);
                mActivity.startActivity(VrIntent);

            } else {
                UtilityApi.showToast(mActivity.getBaseContext(), R.string.please_check_network);
            }
        } else {
            startHciService();
        }
    }


    private void enableVr() {
        // Reached only from initHci's success callback, after mHciService was set in
        // onServiceConnected.
        mHciService.startWakeUp();
        bVrInitSuccess = true;
        setVrIcon();
        // Handles a pending start request once: the flag is cleared before the voice screen is
        // launched.
        if (bNeedStartVr) {
            bNeedStartVr = false;
            if (Utility.isNetworkWorking(mActivity)) {
                Intent VrIntent = VrHelper.getVrEntrance(mActivity);
                mActivity.startActivity(VrIntent);
            } else {
                UtilityApi.showToast(mActivity, R.string.please_check_network);
            }
        }
    }


    private void disableVr() {
        // Flags are reset first, so the state reads as disabled even if the release or unbind
        // calls below fail.
        bNeedStartVr = false;
        bVrInitSuccess = false;
        setVrIcon();
        try {
            // Catches the NullPointerException thrown when the service was never connected.
            mHciService.release();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {
            // If unbinding throws IllegalArgumentException because nothing is bound, stopService
            // below is skipped.
            mActivity.unbindService(mConnection);

            Intent wakeupService = new Intent(mActivity, HciService.class);
            mActivity.stopService(wakeupService);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void setVrIcon() {
    }


    public static Intent getVrEntrance(Context context) {
        // A true result opens the intro screen with no history; a false result stops wake-up and
        // opens the main voice screen.
        boolean isNewVersion = SettingsManager.hasShowVRIntro(context);

        Intent intent = new Intent();

        if (isNewVersion) {
            // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setClass(context, HciVoiceIntroActivity.class);
        } else {
            HciService.stopWakeUp();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, HciVoiceMainActivity.class);
        }

        return intent;
    }

    public static boolean isExistEnglish(String str) {
        // Checks only ASCII letters a–z and A–Z and stops at the first one; an empty string
        // returns false.
        char c[] = str.toCharArray();
        boolean isExistEnglish = false;
        for (int i = 0; i < c.length; i++) {
            if ((c[i] >= 'a' && c[i] <= 'z') || (c[i] >= 'A' && c[i] <= 'Z')) {
                isExistEnglish = true;
                break;
            }
        }
        return isExistEnglish;
    }

    public static boolean isExistSpecialText(String str) {
        // The whole string must contain no character in U+4E00–U+9FA5. For example, "abc1" gives
        // true and "a中" gives false; an empty string fails the "+" and gives false.
        String reg = "[^\u4e00-\u9fa5]+"; //整串都不是漢字，才回傳true
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(str);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isNumeric(String str) {
        // Returns true as soon as any character is a digit, so "ab1" gives true; an empty string
        // gives false.
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static void muteMediaStreamVoice(Context context) {
        switchAndroidMusicStatus(context, true);
        Intent intent = new Intent(ACTION_RECOGNIZE_CMD_VOLUME);
        // The receiver is told 1 for mute and 2 for unmute through the "mute" extra.
        intent.putExtra("mute", 1);
        context.sendBroadcast(intent);
    }

    public static void dismuteMediaStreamVoice(Context context) {
        switchAndroidMusicStatus(context, false);
        Intent intent = new Intent(ACTION_RECOGNIZE_CMD_VOLUME);
        intent.putExtra("mute", 2);
        context.sendBroadcast(intent);
    }

    public static void isNeedMuteMediaStreamVoiceForGeneralVersion(Context context, boolean is_recording) {
        // The engine flag is always updated; the start and end broadcasts go out only on ALPINE
        // devices.
        EngineApi.setVoiceRecognizing(is_recording);
        if (DeviceHelper.IsALPINEVersion(context)) {
            if (is_recording) {
                CustomHelper.ALPINE.sendEventBroadcast(context, "com.tortafen.action.BROADCAST_NAVIKING_VR_START");
            } else {
                CustomHelper.ALPINE.sendEventBroadcast(context, "com.tortafen.action.BROADCAST_NAVIKING_VR_END");
            }
        }
    }

    private static void switchAndroidMusicStatus(Context cxt, boolean is_recording) {
        // Only ACTION_DOWN events are built, for pause when recording starts and play when it
        // ends.
        final KeyEvent event1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
        final KeyEvent event2 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
        AudioManager am = (AudioManager) cxt.getSystemService(Context.AUDIO_SERVICE);
        if (is_recording) {
            // dispatchMediaKeyEvent exists from API 19, so older devices skip the key event.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                am.dispatchMediaKeyEvent(event1);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                am.dispatchMediaKeyEvent(event2);
        }

    }

    // Receives false when either init step fails, and true when both succeed.
    public interface OnVRReady{
        void onReady(boolean isReady);
    }
}
