/*
 * Drives a voice-recognition screen that other activities extend. A recognizer SDK posts messages
 * to VrSDKHandler, which moves the screen between a playing and a recording state, animates the
 * microphone views and calls the subclass hooks onRecognitionStart, onRecognitionEnd and
 * onPlayTtsDone. Prompts are built by play, which queues a synthesized sentence and a wave clip on
 * mBaseVoiceSdk before starting playback. Results are routed to hint screens, to the entry page or
 * to navigation toward the saved home or office point, and mHomeOrOffice overrides the target used
 * when routing starts. Messages and UI work are skipped while bActivityInPause is set between
 * onPause and onResume.
 */
package com.tortafen.n5.ui.vr;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaren.debug.Debug;
import com.tortafen.R;
import com.tortafen.jni.WavNtvEngine;
import com.tortafen.model.KwPosition;
import com.tortafen.model.TargetPoint;
import com.tortafen.n5.BluetoothHeadsetHelper;
import com.tortafen.n5.VRUtils;
import com.tortafen.n5.VoiceWaveFile;
import com.tortafen.n5.VrDataDirectory;
import com.tortafen.n5.vr.VRHelper;
import com.tortafen.navi.BaseRoutingPlanTask;
import com.tortafen.navi.RoutingPlanCode;
import com.tortafen.navi.TargetManager;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.service.EngineSoundHelper;
import com.tortafen.ui.SwitchActiveGroupInterface;
import com.tortafen.ui.info.BaseNaviActivity;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.ui.navi.UINaviMenu;
import com.tortafen.ui.settings.HomeOrOffice;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.SettingsManager;
import com.velvalia.asr.BaseVoiceSdk;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseVoiceActivity extends BaseNaviActivity implements SwitchActiveGroupInterface {


    static final String CNP_EIN_FILENAME = "POIAddr_Android.ein";
    public static final String LOG_CREATE_TTS_RECOG_FAIL = "Create recognizer fail.";
    public static final String LOG_CREATE_TTS_FAIL = "Create TTS fail.";


    /**
     * Receives recognizer events on the thread whose Looper it was created on; the log text in
     * each case names the event it handles. Any code not listed falls through to the default
     * Handler behaviour.
     */
    final class VrSDKHandler extends Handler {
        final String TAG = "VrSDKHandler";

        @Override
        public void handleMessage(Message msg) {
            // While the activity is paused every message is dropped, so no view updates or hint
            // screens start behind a paused activity.
            if (stopIfActionCancle()) {
                return;
            }

            switch (msg.what) {
                case 33:
                    Log.d(TAG, "MSG_RECOGNITION_START");
                    startAmplitude();
                    onRecognitionStart();
                    break;
                case 34:
                    Log.d(TAG, "MSG_RECOGNITION_END");
                    stopRecognizeAnimation();
                    stopAmplitude();
                    // The recording state ends before onRecognitionEnd runs, so the subclass sees
                    // the playing state already set.
                    setActiveGroup(SwitchGroup.SW_GROUP_VR_PLAYING);
                    onRecognitionEnd(msg);
                    break;
                case 3:
                    Log.d(TAG, "MSG_RECOGNITION_TIMEOUT");
                    showTimeOutHint();
                    break;
                case -2000:
                    Log.d(TAG, "MSG_RECORDER_INITIALIZE_FAIL");
                    showNoResultHint();
                    break;
                case 7:
                    Log.d(TAG, "MSG_RECOGNITION_CONNECT_TIMEOUT");
                    stopAmplitude();
                    showConnectTimeOutHint();
                    break;
                case 35:
                    // arg1 and arg2 are ints but land in float parameters, so the ratio in
                    // showAmplitude is a float division rather than an integer one that would
                    // usually give 0.
                    showAmplitude(msg.arg1, msg.arg2);
                    break;
                case 36:
                    stopAmplitude();
                    // Once recording ends, the amplitude ring is hidden and the spinner takes its
                    // place until recognition ends.
                    startRecognizeAnimation();

                    break;
                case 2:
                case 18:
                    onPlayTtsDone(msg);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    ;

    /**
     * Called for both playback-finished codes handled in VrSDKHandler, so a subclass can tell them
     * apart by msg.what.
     */
    public abstract void onPlayTtsDone(Message msg);

    /**
     * Default hook switches the icon and title to the recording state; an override that skips
     * super keeps the playing look.
     */
    public void onRecognitionStart() {
        setActiveGroup(SwitchGroup.SW_GROUP_VR_RECORDING);
    }

    ;

    public abstract void onRecognitionEnd(Message msg);


    /**
     * argument bndle to be send
     */
    public static final String BUNDLE_TTS_TYPE = "BUNDLE_TTS_TYPE";
    public static final String BUNDLE_NAME = "BUNDLE_NAME";
    public static final String BUNDLE_ADDRESS = "BUNDLE_ADDRESS";
    public static final String BUNDLE_VOICE_ENTRY_PAGE = "BUNDLE_VOICE_ENTRY_PAGE";

    public static final String BUNDLE_ADD_RECOGZINE_FAIL_COUNT = "BUNDLE_ADD_RECOGZINE_FAIL_COUNT";

    /**
     * Set only through setHasRunOnce; no code here reads it.
     */
    protected boolean mIsRunOnce = false;
    public int mCmdType;
    /**
     * Holds a follow-up code chosen by play from bStartRec; the two values come from the
     * recognizer protocol and are read by code that uses this class.
     */
    protected int mFollow = 0;
    protected int mCNPRecogType = 0;


    public static String TAG = "BaseVoiceActivity";
    public static String TAG_BUTTON = "ButtonPress";

    public abstract int getPlayingStringRes();

    public abstract int getRecordingStringRes();

    public abstract void initSdk();

    /**
     * Stores an ordinal of SwitchGroup, or whatever raw int reaches setActiveGroup(int).
     */
    public int mCurrentSwitchGroup;

    /**
     * Order matters: setActiveGroup compares raw ints with these ordinals, so reordering the
     * constants changes which state an int selects.
     */
    enum SwitchGroup {
        SW_GROUP_VR_PLAYING,
        SW_GROUP_VR_RECORDING,
        SW_GROUP_VR_RECORDE_DONE
    }


    protected ImageView mImageViewRotate;
    protected ImageView mImageViewAmplitude;
    protected ImageView mImageVoiceStatusIcon;
    protected TextView mTextHintTitle;
    protected TextView mTextHintBlueTooth;
    protected TextView mTextHintMessage;
    Button mBtnVoiceCommand;


    public VrSDKHandler mVrHandler;

    public BaseVoiceSdk mBaseVoiceSdk;


    /**
     * Resets scale to 1 so a ring enlarged by the last showAmplitude call does not carry over into
     * a new recording.
     */
    protected void startAmplitude() {
        mImageViewAmplitude.setVisibility(View.VISIBLE);
        mImageViewAmplitude.setScaleX(1);
        mImageViewAmplitude.setScaleY(1);
    }

    protected void stopAmplitude() {
        mImageViewAmplitude.setVisibility(View.INVISIBLE);
    }

    protected void startRecognizeAnimation() {
        mImageViewRotate.setVisibility(View.VISIBLE);

        // Pivots at half the view's own width and height, so the image spins around its centre,
        // one full turn every 3000 ms, repeating until stopRecognizeAnimation clears it.
        mAnimation = new RotateAnimation(
                0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        );
        mAnimation.setDuration(3000);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setFillAfter(true);
        mImageViewRotate.setAnimation(mAnimation);
        mAnimation.startNow();
    }

    /**
     * Holds only the latest animation; each startRecognizeAnimation call replaces it.
     */
    private Animation mAnimation;

    protected void stopRecognizeAnimation() {
        mImageViewRotate.clearAnimation();
        mImageViewRotate.setVisibility(View.INVISIBLE);
    }

    /**
     * Grows the ring in proportion to loudness; sqrt 50 with max 100 gives scale 0.5, so the image
     * is drawn at 1.5 times its size, and at max it doubles.
     */
    protected void showAmplitude(float sqartAmplitude, float maxAmplitdue) {
        float scale = sqartAmplitude / maxAmplitdue;
        mImageViewAmplitude.setScaleX(1 + scale);
        mImageViewAmplitude.setScaleY(1 + scale);
    }

    /**
     * Returns the mean square of the samples, truncated to int; for {3, -4} the sum is 9 + 16 =
     * 25, divided by 2 gives 12.5, returned as 12. An empty buffer returns 0 because the division
     * is skipped.
     */
    public static int getAmplitude(short[] buffer) {
        int amplitude = 0;
        double allAmplitude = 0;
        int length = buffer.length;
        for (int i = 0; i < length; i++) {
            // Each product is computed in int; the largest, (-32768)^2 = 1073741824, still fits.
            allAmplitude += (buffer[i] * buffer[i]);
        }
        if (buffer.length > 0) {
            amplitude = (int) (allAmplitude / (float) buffer.length);
        }

        return amplitude;
    }

    /**
     * Turns the mean square from getAmplitude into an RMS level, truncating; 12 becomes 3.
     */
    public static int getSqrtAmplitude(double amplitdue) {
        return (int) Math.sqrt(amplitdue);
    }

    /**
     * Makes the hardware volume keys adjust whichever stream the engine currently uses for voice.
     */
    protected void initVr() {
        int vc = EngineSoundHelper.SoundApi.getCurrentVoiceChannel();
        setVolumeControlStream(vc);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugHelper.debugLog(TAG, "onCreate()");
    }


    @Override
    protected void onPause() {
        super.onPause();
        DebugHelper.debugLog(TAG, "onPause()");
        // Read by isActivityInPauseStatus, which gates both handler messages and other UI actions
        // until onResume clears it.
        bActivityInPause = true;
    }


    /**
     * Clears the global recognizing flag, then returns to the page chosen by
     * getBackPreviousTarget; CLEAR_TOP drops activities above that page if it is already in the
     * task, and finish closes this one as well.
     */
    public void backToEntryPage() {
        VRHelper.setVoiceRecognizing(false);

        Intent intent;
        Class forward = getBackPreviousTarget();
        intent = new Intent(this, forward);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        finish();
    }


    /**
     * Entry page id 2 leads back to UINaviMenu; every other id, 3 included, leads to
     * MapViewActivity.
     */
    public static Class getBackPreviousTarget() {
        Class result;
        switch (VRUtils.EntryPage.getId()) {
            case 2:
                result = UINaviMenu.class;
                break;
            case 3:
                result = MapViewActivity.class;
                break;
            default:
                result = MapViewActivity.class;
                break;
        }
        return result;
    }

    public void setHasRunOnce() {
        mIsRunOnce = true;
    }

    public boolean isHomePoiExist() {
        HomeOrOffice homeOrOfficeInfo = SettingsManager.getHomeInfo(this);
        // Only whether the stored record reports itself empty decides this; no coordinates are
        // checked.
        return !homeOrOfficeInfo.isEmpty();
    }

    public boolean isOfficePoiExist() {
        HomeOrOffice homeOrOfficeInfo = SettingsManager.getOfficeInfo(this);
        return !homeOrOfficeInfo.isEmpty();
    }

    /**
     * Unlike backToNavi and backToEntryPage, this neither clears the recognizing flag nor
     * finishes, and setFlags replaces any flags rather than adding to them.
     */
    public void backToUiHome() {
        Intent intent = new Intent(BaseVoiceActivity.this, MapViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected void showNoResultHint() {
        showHint(0, false);
    }

    protected void showRoutingFailHint(RoutingPlanCode routingPlanCode) {
        // The title and text come from the routing code, so this hint shows the routing failure's
        // own wording.
        showHint(21, false, routingPlanCode.getErrorTitle(this), routingPlanCode.getErrorText(this));
    }

    protected void showNoMoreItemHint() {
        showHint(6, false);
    }

    protected void showAddressInvaildHint(String name, String address) {
        showHint(3, false, name, address);
    }

    protected void showTimeOutHint() {
        // The true flag is passed to the hint screen together with the type; only the two time-out
        // hints set it.
        showHint(1, true);
    }

    protected void showTimeOutLeaveHint() {
        showHint(2, true);
    }

    protected void showConnectTimeOutHint() {
        // Goes straight to Ui3DVoiceTimeOut instead of a hint type, on every device.
        startActivityConnectError();
    }

    public void showTargetExistHint() {
        showHint(5, false);
    }

    public void showRoutingFailedHint() {
        showHint(4, false);
    }

    public void showHelpHint() {
        showHint(7, false);
    }

    public void showHomeNotSet() {
        showHint(8, false);
    }

    public void showOfficeNotSet() {
        showHint(11, false);
    }

    public void showAddrNotComplex() {
        showHint(9, false);
    }

    public void showCloseMe() {
        showHint(20, false);
    }

    private void showHint(int TTS_HINT_TYPE, boolean bAddCount) {
        showHint(TTS_HINT_TYPE, bAddCount, "", "");
    }

    /**
     * Builds and starts the hint screen on the UI thread, so it can be called from handler
     * callbacks or from background work. The device check picks UIVoiceHint or UI3DVoiceHint, and
     * both get the same type, name, address and count flag; no-animation keeps the swap without a
     * transition.
     */
    private void showHint(final int TTS_HINT_TYPE, final boolean bAddCount, final String name, final String addr) {
        DebugHelper.debugLog(TAG, "showHint(),type=" + TTS_HINT_TYPE + ",count=" + VRUtils.Counter.getCount());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DebugHelper.debugLog(TAG, "showHint(),press=" + bActivityInPause);
                Intent intent;
                if (DeviceHelper.N5.isNaviKingN5(BaseVoiceActivity.this)) {
                    intent = UIVoiceHint.getIntent(BaseVoiceActivity.this, TTS_HINT_TYPE, name, addr, bAddCount);
                } else {
                    intent = UI3DVoiceHint.getIntent(BaseVoiceActivity.this, TTS_HINT_TYPE, name, addr, bAddCount);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });

    }

    /**
     * Appends each action to both lists in the same order, so the lists stay index-aligned;
     * duplicates are added again.
     */
    protected void addToCommand(String[] strActions, ArrayList<String> arryAction
            , ArrayList<String> arryCmd) {
        for (String str : strActions) {
            arryCmd.add(str);
            arryAction.add(str);
        }
    }

    /**
     * Registers every phrase with the SDK under one command type id, not as a name string and with
     * a fixed command kind; a null SDK makes it do nothing.
     */
    protected void addToCommand(BaseVoiceSdk baseVoiceSdk, String[] strActions, int commandTypeID) {
        if (baseVoiceSdk != null) {
            boolean bIsNameString = false;
            int CMD_TYPE = 1;
            for (String strCmd : strActions) {
                baseVoiceSdk.addCommand(strCmd, bIsNameString, commandTypeID, CMD_TYPE);
            }
        }
    }

    /**
     * Short forms default to checking the wave/TTS switch and to no beep.
     */
    void play(boolean bStartRec, String ttsSentence, String waveFile) {
        boolean bCheckTtsReplace = true;
        boolean bBeep = false;
        play(bStartRec, ttsSentence, waveFile, bCheckTtsReplace, bBeep);
    }

    void play(boolean bStartRec, String ttsSentence, String waveFile, boolean bCheckTtsReplace) {
        boolean bBeep = false;
        play(bStartRec, ttsSentence, waveFile, bCheckTtsReplace, bBeep);
    }

    /**
     * Queues up to two buffers, the synthesized sentence then the wave clip, and starts them as
     * one playback. With bCheckTtsReplace the global switch picks exactly one source: enabled
     * keeps the wave and drops the sentence, disabled keeps the sentence and drops the wave.
     * Without the check both may play. Nothing is played or recorded when mBaseVoiceSdk is null.
     */
    public void play(boolean bStartRec, String ttsSentence, String waveFile, boolean bCheckTtsReplace, boolean bBeep) {
        DebugHelper.debugLog("VRUtils", "play(" + ttsSentence + "," + waveFile);

        if (bCheckTtsReplace) {
            if (VRUtils.bWaveTTSEnabled) {
                ttsSentence = "";
            }
            if (!VRUtils.bWaveTTSEnabled) {
                waveFile = "";
            }
        }
        if (mBaseVoiceSdk != null) {

            if (bStartRec) {
                mFollow = 304;
            } else {
                mFollow = 301;
            }
            // Clears anything still queued from an earlier prompt, so the new buffers do not play
            // after old ones.
            mBaseVoiceSdk.ClearPlay();
            if (ttsSentence != null && !ttsSentence.isEmpty()) {
                short[] shortData =
                        EngineApi.SND_GetTTSBuffer(VRUtils.replaceNumberOfSentenceInTtt(ttsSentence));
                if (shortData != null) {
                    mBaseVoiceSdk.AddWaveBufferToPlay(shortData);
                }
            }
            short[] shortData =
                    BaseVoiceActivity.getShortDataFromWaveFilePath(this, waveFile);
            if (shortData != null) {
                mBaseVoiceSdk.AddWaveBufferToPlay(shortData);
            }
            mBaseVoiceSdk.StartPlay(bBeep);

        }
    }


    public void playCloseVr() {
        String speakWord = getString(R.string.vr_btn_msg_close2);
        String waveFilePath =
                VoiceWaveFile.getRandomWavePath(this, VoiceWaveFile.WAVES_25_LEAVE);
        play(false, speakWord, waveFilePath);
    }

    /**
     * No sentence is given, so with the replace check on it plays the sorry clip only when wave
     * prompts are enabled, and otherwise nothing.
     */
    void playSorrySentence() {
        String speakWord = "";
        String waveFilePath =
                VoiceWaveFile.getRandomWavePath(this, VoiceWaveFile.WAVES_14_SORRY);
        play(false, speakWord, waveFilePath);
    }

    public void playCloseSentence() {
        String speakWord = getString(R.string.vr_btn_msg_close2);
        String waveFilePath =
                VoiceWaveFile.getRandomWavePath(this, VoiceWaveFile.WAVES_25_LEAVE);
        play(false, speakWord, waveFilePath);
    }

    void playNaviToHome() {
        String speakWord = getString(R.string.vr_navigation_to_home);
        String waveFilePath =
                VoiceWaveFile.getRandomWavePath(this, VoiceWaveFile.WAVES_24_NAVI_TO_HOME);
        play(false, speakWord, waveFilePath);
    }

    void playNaviToOffice() {
        String speakWord = getString(R.string.vr_navigation_to_office);
        String waveFilePath = VoiceWaveFile.getRandomWavePath(this, VoiceWaveFile.WAVES_24_NAVI_TO_OFFICE);
        play(false, speakWord, waveFilePath);
    }


    /**
     * Opens a native wave engine on the app's wave bin, looks the clip up by name without its
     * extension and returns the samples, or null when the handle is 0, the bin file is absent or
     * the lookup fails. The engine is destroyed on every path, so no handle is held between calls.
     */
    public static short[] getShortDataFromWaveFilePath(Context context, String waveFilePath) {
        short[] shortData = null;

        String strWaveBin = VrDataDirectory.getWaveBinDir(context);
        File waveBinFile = new File(strWaveBin);
        int hWAV = WavNtvEngine.NewWAVEngine(waveBinFile.getAbsolutePath());
        // Only read when the engine handle is valid and the wave bin exists
        if (hWAV != 0 && waveBinFile.exists()) {
            // Drops everything from the first dot, so "hello.wav" is looked up as "hello".
            String fileNameOnly = waveFilePath.split("\\.")[0];
            shortData = WavNtvEngine.GetWAVResult1(hWAV, fileNameOnly.toCharArray());
            if (shortData != null) {
                // Silence the first samples of the clip
                for (int i = 0; i < 50; i++) {
                    shortData[i] = 0;
                }
            }
        }
        WavNtvEngine.DestroyWAVEngine(hWAV);
        return shortData;

    }

    /**
     * Only logs the message code; it does not change state or forward the message.
     */
    void logCnpHanderMessage(Message msg) {
        switch (msg.what) {
            case 33:
                Log.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_START");
                break;
            case 34:
                Log.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_END");
                break;
            case 3:
                Log.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_TIMEOUT");
                break;
            case 7:
                Log.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_CONNECT_TIMEOUT");
                break;
            case 35:
                Debug.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECORD_START");
                break;
            case 36:
                Debug.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECORD_END");
                break;
            case 5:
                Debug.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_FAIL");
                break;
            case 2:
                Log.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_ABORT");
                break;
            case 4:
                Log.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_OPEN_WAVE_FAIL");
                break;
            case 1:
                Log.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECOGNITION_OK");
                break;
            case 6:
                Debug.d(TAG, "UIVoiceMain,CNPMessage.MSG_RECORD_FAIL");
            default:
                break;

        }
    }

    /**
     * True while paused; callers use it to drop work that would touch views or start screens.
     */
    public boolean stopIfActionCancle() {
        return isActivityInPauseStatus("stopIfActionCancle");
    }


    @Override
    public void findViews() {
        super.findViews();

        mImageViewRotate = (ImageView) findViewById(R.id.imageViewRotate);
        mImageViewAmplitude = (ImageView) findViewById(R.id.imageViewAmplitude);
        mImageVoiceStatusIcon = (ImageView) findViewById(R.id.imageVoiceStatus);
        mTextHintTitle = (TextView) findViewById(R.id.textHintTitle);
        mTextHintBlueTooth = (TextView) findViewById(R.id.text_bluetooth_tip);
        mTextHintMessage = (TextView) findViewById(R.id.textHintMessage);

        // Runs after the lookups, since it needs the Bluetooth tip view already found.
        hideBuletoothHint();
    }

    private void hideBuletoothHint() {
        // Hide the Bluetooth tip when no Bluetooth headset is available.
        boolean isBluetoothSupported = BluetoothHeadsetHelper.hasBluetoothHeadset(this);
        boolean isBluetootDeviceNotAvailable = !isBluetoothSupported;
        // The null check covers layouts without the Bluetooth tip view.
        if (isBluetootDeviceNotAvailable && mTextHintBlueTooth != null) {
            mTextHintBlueTooth.setVisibility(View.GONE);
        }
    }


    public void setActiveGroup(SwitchGroup switchGroup) {
        setActiveGroup(switchGroup.ordinal());
    }

    @Override
    public void setActiveGroup(int GROUP_STATE) {
        mCurrentSwitchGroup = GROUP_STATE;
        try {
            if (GROUP_STATE == SwitchGroup.SW_GROUP_VR_PLAYING.ordinal()) {
                mImageVoiceStatusIcon.setImageResource(R.drawable.mic_off);
                mTextHintTitle.setText(getPlayingStringRes());
            } else if (GROUP_STATE == SwitchGroup.SW_GROUP_VR_RECORDING.ordinal()) {
                mImageVoiceStatusIcon.setImageResource(R.drawable.mic_on);
                mTextHintTitle.setText(getRecordingStringRes());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Static so any activity can start the voice main screen for the current entry page; it does
     * not finish the caller.
     */
    protected static void backToVoiceMainActivity(Activity appActivity) {
        Intent intent;
        if (DeviceHelper.N5.isNaviKingN5(appActivity)) {
            intent = UiVoiceMain.getIntentWithCurrentPage(
                    appActivity, VRUtils.EntryPage.getId());
        } else {
            intent = Ui3DVoiceMain.getIntentWithCurrentPage(
                    appActivity, VRUtils.EntryPage.getId());
        }
        appActivity.startActivity(intent);
    }

    /**
     * Resets the selected search result, coordinates and name, and drops mHomeOrOffice, so
     * getTargetPoint falls back to the parent's choice until a new home or office is set.
     */
    protected void clearNaviInfo() {
        mDbResult = null;
        mDbMixResult = null;
        mWGS84Position = new KwPosition(0.0, 0.0);
        mWgs84TargetName = "";
        mHomeOrOffice = null;
    }

    /**
     * When set, it takes precedence in getTargetPoint over whatever the parent would return.
     */
    private HomeOrOffice mHomeOrOffice;

    /**
     * A home that is not set gives its own hint; one already used as destination or first via
     * point gives the already-exists hint instead of planning the same route again.
     */
    void prepareToHomePoi() {
        if (isHomePoiExist()) {
            mHomeOrOffice = SettingsManager.getHomeInfo(this);
            TargetPoint targetPoint = new TargetPoint(
                    mHomeOrOffice.citusX, mHomeOrOffice.citusY, mHomeOrOffice.roadId, mHomeOrOffice.name);
            // The match is checked against the target built here; naviToHomePoi then reads the
            // settings again itself.
            if (isGoalAlreadyExist(targetPoint)) {
                showTargetExistHint();
            } else {
                naviToHomePoi();
            }
        } else {
            showHomeNotSet();
        }
    }

    void prepareToOfficePoi() {
        if (isOfficePoiExist()) {
            mHomeOrOffice = SettingsManager.getOfficeInfo(this);
            TargetPoint targetPoint = new TargetPoint(
                    mHomeOrOffice.citusX, mHomeOrOffice.citusY, mHomeOrOffice.roadId, mHomeOrOffice.name);
            if (isGoalAlreadyExist(targetPoint)) {
                showTargetExistHint();
            } else {
                naviToOfficePoi();
            }
        } else {
            showOfficeNotSet();
        }
    }

    /**
     * Compares the candidate with the destination and the first via point of the target manager
     * for the current guide mode; a match on either counts.
     */
    protected boolean isGoalAlreadyExist(TargetPoint targetPoint) {
        TargetPoint alreadyDestPoint = getTargetManagerByGuideMode().getDestPosition();
        TargetPoint alreadyMidPoint = getTargetManagerByGuideMode().getMid1Position();

        return TargetManager.isEqualTargetPoints(alreadyDestPoint, targetPoint)
                || TargetManager.isEqualTargetPoints(alreadyMidPoint, targetPoint);
    }

    protected void naviToHomePoi() {
        // clearNaviInfo nulls mHomeOrOffice, so it must run before the field is set again; the
        // reverse order would route with no home point.
        clearNaviInfo();
        mHomeOrOffice = SettingsManager.getHomeInfo(this);
        onGotoBtnClick();
    }

    protected void naviToOfficePoi() {
        clearNaviInfo();
        mHomeOrOffice = SettingsManager.getOfficeInfo(this);
        onGotoBtnClick();
    }

    /**
     * Builds a fresh point from the saved record when one is set; otherwise the parent's target is
     * returned as is.
     */
    @Override
    protected TargetPoint getTargetPoint() {
        TargetPoint targetPoint = super.getTargetPoint();
        if (mHomeOrOffice != null) {
            targetPoint = new TargetPoint(
                    mHomeOrOffice.citusX, mHomeOrOffice.citusY, mHomeOrOffice.roadId, mHomeOrOffice.name);
        }
        return targetPoint;
    }

    protected void backToNavi() {
        VRHelper.setVoiceRecognizing(false);
        Intent mapIntent = new Intent(BaseVoiceActivity.this, MapViewActivity.class);
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mapIntent);
    }

    /**
     * The extra tells the help screen which caller opened it; the key and value are read by that
     * screen.
     */
    protected void startActivityHelp() {
        Intent helpIntent = new Intent(BaseVoiceActivity.this, UIVoiceHelp.class)
                .putExtra("comefromwherekey", 1);
        helpIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(helpIntent);
    }

    protected void startActivityConnectError() {
        Intent intent = new Intent(BaseVoiceActivity.this, Ui3DVoiceTimeOut.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }


    /**
     * Lets the shared failure handler clear the target manager without a dialog and without
     * stopping routing, then shows the voice hint for this code instead. Returning true tells the
     * caller the failure has been handled here.
     */
    @Override
    public boolean isOverrideRoutePlanResultFail(RoutingPlanCode routingPlanCode) {
        DialogInterface.OnClickListener onDismissClick = null;
        boolean bShowDialog = false;
        boolean bClearTargetManager = true;
        boolean bStopRouting = false;

        BaseRoutingPlanTask.executeRoutePlanFailCase(this, routingPlanCode, bClearTargetManager, bStopRouting, onDismissClick, bShowDialog);
        showRoutingFailHint(routingPlanCode);

        return true;
    }

    /**
     * We check this for UI operation (because Activity maybe in spinning animation).
     *
     * @return true if Activity is paused. Otherwise, false.
     */
    boolean isActivityInPauseStatus(String message) {
        boolean bResult = false;
        if (bActivityInPause) {
            bResult = true;
            DebugHelper.debugLog(TAG_BUTTON, "hasAnyButtonPressed(),won't execute function =" + message);
        }
        return bResult;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Cleared after super.onResume, so messages arriving during resume are accepted again.
        bActivityInPause = false;
    }

    boolean bActivityInPause;


    /**
     * Clears the global recognizing flag once the parent has started navigation.
     */
    @Override
    protected void naviTo() {
        super.naviTo();
        VRHelper.setVoiceRecognizing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugHelper.debugLog(TAG, "onDestroy()");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent's result is ignored; this always returns true, so the menu event is treated
        // as handled for every item. The listed item also resets the hint counter after starting
        // the entry page.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case 134217728:
                backToEntryPage();
                VRUtils.Counter.resetCount();
                break;
            default:
                break;
        }
        return true;
    }



}
