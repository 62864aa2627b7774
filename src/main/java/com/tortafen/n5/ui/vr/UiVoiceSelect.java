/*
 * Voice-driven screen that puts a chosen target point into the current route as the new
 * destination, an extended destination or a midpoint, by speech or by three buttons. onResume sets
 * up the voice SDK once, registers a command grammar that depends on the route status and speaks a
 * prompt. With DEST_ONLY all three choices exist; with FULL only replacement is offered and the
 * extend and insert buttons are hidden. onRecognitionEnd stores each recognized command in
 * mCmdType and often speaks a confirmation first. onPlayTtsDone then runs executeAction, which
 * clicks the matching button for route commands, so voice and touch share one path.
 */
package com.tortafen.n5.ui.vr;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.tortafen.R;
import com.tortafen.model.TargetPoint;
import com.tortafen.n5.VRUtils;
import com.tortafen.n5.VoiceWaveFile;
import com.tortafen.navi.TargetManager;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.Utility;

import java.util.ArrayList;

public class UiVoiceSelect extends BaseVoiceControlActivity {
    private Button mBtnExtend, mBtnReplace, mBtnInsert;
    /**
     * Target point from the bundle; each of the three buttons hands this point to the target
     * manager.
     */
    TargetPoint mTargetPoint;

    // region Override Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vr_select;
    }

    @Override
    public void onResume() {
        super.onResume();

        initSdk();
    }

    @Override
    public void initSdk() {
        // Returns at once when an SDK already exists, so repeated onResume calls do not rebuild it
        // or replay the prompt.
        if (mVrSdk != null)
            return;

        setActiveGroup(BaseVoiceActivity.SwitchGroup.SW_GROUP_VR_PLAYING);
        mVrHandler = new BaseVoiceActivity.VrSDKHandler();
        initVrSdk(mVrHandler);

        // The recognizer and the TTS are created in that order; if either returns nonzero, no
        // grammar is set and no prompt is spoken.
        if (mVrSdk.createRecognizer() != 0) {
            Log.v("VRUtils", "Create recognizer fail.");
        } else if (mVrSdk.createPlay() != 0) {
            Log.v("VRUtils", "Create TTS fail.");
        } else {
            // Any status other than DEST_ONLY or FULL registers no commands and speaks nothing.
            TargetManager targetManager = getTargetManagerByGuideMode();
            TargetManager.TargetStatus targetStatus = targetManager.getStatus();
            switch (targetStatus) {
                case DEST_ONLY:
                    setCommand_destOnly();
                    speakInsertOrReplaceDest();
                    break;
                case FULL:
                    setCommand_full();
                    speakReplaceGoal();
                    // only replacing is offered when the route is already full
                    mBtnExtend.setVisibility(View.GONE);
                    mBtnInsert.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getPlayingStringRes() {
        return R.string.vr_dest_setting;
    }

    @Override
    public int getRecordingStringRes() {
        return R.string.vr_dest_setting;
    }

    @Override
    public void onRecognitionEnd(Message msg) {
        // Results that arrive while the activity counts as paused are dropped.
        if (isActivityInPauseStatus("onRecognitionEnd"))
            return;

        try {

            // getNBest fills outCmdID, and slot 1 carries the command type; if that slot stays
            // null, unboxing throws the NullPointerException caught below, which shows the
            // no-result hint.
            Integer[] outCmdID = new Integer[3];
            ArrayList<String> nBestArrays = mVrSdk.getNBest(msg.arg1, 1, outCmdID);
            // Resetting mFollow to FOLLOW_INIT makes the next onPlayTtsDone run the stored command
            // instead of restarting recognition.
            mFollow = VRUtils.FOLLOW_INIT;
            if (nBestArrays == null) {
                showTimeOutHint();
            } else {
                int cmdType = outCmdID[1];
                showRecognizerResultToastIfDebugOn(cmdType, nBestArrays);
                mCmdType = cmdType;

                // Close and the route commands speak first and act once the speech ends; any other
                // command acts at once. For example, NAVI_EXTEND plays the extend prompt, then
                // onPlayTtsDone calls executeAction, which clicks the extend button.
                switch (mCmdType) {
                    case VRUtils.VR_CMD_TYPE_CLOSE:
                        playCloseSentence();
                        break;
                    case VRUtils.VR_CMD_TYPE_CONFIRM:
                    case VRUtils.VR_CMD_TYPE_NAVI_REPLACE:
                    case VRUtils.VR_CMD_TYPE_NAVI_MIDPOINT:
                    case VRUtils.VR_CMD_TYPE_NAVI_EXTEND:
                    case VRUtils.VR_CMD_TYPE_NAVI_REPLACE_ONLY:
                        if (mCmdType == VRUtils.VR_CMD_TYPE_NAVI_MIDPOINT) {
                            playInsert();
                        } else if (mCmdType == VRUtils.VR_CMD_TYPE_NAVI_EXTEND) {
                            playExtend();
                        } else if (mCmdType == VRUtils.VR_CMD_TYPE_NAVI_REPLACE ||
                                mCmdType == VRUtils.VR_CMD_TYPE_NAVI_REPLACE_ONLY ||
                                mCmdType == VRUtils.VR_CMD_TYPE_CONFIRM) {
                            // CONFIRM is treated as a replace.
                            playReplace();
                        }
                        break;
                    default:
                        executeAction(cmdType);
                        break;
                }
            }
        } catch (NullPointerException npe) {
            showNoResultHint();
            npe.printStackTrace();
        }
    }

    @Override
    public void onPlayTtsDone(Message msg) {
        switch (mFollow) {
            case VRUtils.FOLLOW_INIT:
                // A joke command finishes the screen once its speech ends; an mCmdType of -1 means
                // no command is pending.
                if (mCmdType == VRUtils.VR_CMD_TYPE_JOKE) {
                    mCmdType = -1;
                    finish();
                } else if (mCmdType != -1)
                    executeAction(mCmdType);
                break;
            case VRUtils.FOLLOW_START_VSR_RECOG:
            case VRUtils.FOLLOW_START_CNAVIPRO_RECOG:
                if (mVrSdk != null) {
                    // For the recognition follow-ups, listening restarts when the prompt ends.
                    mVrSdk.startRecog(2);
                }
                break;
            default:
                break;
        }
    }

    // endregion Override Methods

    // region Private Methods

    void speakInsertOrReplaceDest() {
        // Both destination prompts reuse the same text and differ only in the wave file.
        String speakeWord = getString(R.string.vr_speak_replace_dest);
        String waveFile = VoiceWaveFile.WAVES_10_INSERT_GOAL[0];

        play(true, speakeWord, waveFile);
    }

    void speakReplaceGoal() {
        String speakeWord = getString(R.string.vr_speak_replace_dest);
        String waveFile = VoiceWaveFile.WAVES_11_REPLACE_GOAL[0];
        play(true, speakeWord, waveFile);
    }

    void playReplace() {
        // Speaks the first phrase of the replace list with a wave picked at random from its set;
        // the extend and insert prompts below work the same way.
        String speakWord = VRUtils.vrNaviReplace[0];
        String waveFilePath = VoiceWaveFile.getRandomWavePath(this,
                VoiceWaveFile.WAVES_22_REPEAT_REPLACE);
        play(false, speakWord, waveFilePath);
    }

    void playExtend() {
        String speakWord = VRUtils.vrNaviExtend[0];
        String waveFilePath = VoiceWaveFile.getRandomWavePath(this,
                VoiceWaveFile.WAVES_21_REPEAT_EXTEND);
        play(false, speakWord, waveFilePath);
    }

    void playInsert() {
        String speakWord = VRUtils.vrNaviMidPoint[0];
        String waveFilePath = VoiceWaveFile.getRandomWavePath(this,
                VoiceWaveFile.WAVES_23_REPEAT_INSERT);
        play(false, speakWord, waveFilePath);
    }

    void showRecognizerResultToastIfDebugOn(int cmdType, ArrayList<String> nBestArrays) {
        // Example: the result "abcdefghijkl" with type 7 toasts "Recognizer
        // Result:abcdefghijtype=7", since only the first ten characters are kept.
        if (DebugHelper.checkOpen() ||
                DebugHelper.showVrResultToast(this)) {
            String firstResult = nBestArrays.get(0);
            String firstOfNBest = firstResult.substring(0, Math.min(10, firstResult.length()));
            String toastMsg = "Recognizer Result:" + firstOfNBest + "type=" + cmdType;
            Utility.showToast(this, toastMsg);
        }
    }


    /**
     * Grammar for a route that has only a destination: all three placement choices plus home,
     * re-input, close, joke and back-to-navigation.
     */
    private void setCommand_destOnly() {
        addToCommand(mVrSdk, VRUtils.vrHome, VRUtils.VR_CMD_TYPE_HOME);
        addToCommand(mVrSdk, VRUtils.vrReInput, VRUtils.VR_CMD_TYPE_REINPUT);
        addToCommand(mVrSdk, VRUtils.vrClose, VRUtils.VR_CMD_TYPE_CLOSE);
        addToCommand(mVrSdk, VRUtils.vrJoke, VRUtils.VR_CMD_TYPE_JOKE);
        addToCommand(mVrSdk, VRUtils.vrNaviExtend, VRUtils.VR_CMD_TYPE_NAVI_EXTEND);
        addToCommand(mVrSdk, VRUtils.vrNaviMidPoint, VRUtils.VR_CMD_TYPE_NAVI_MIDPOINT);
        addToCommand(mVrSdk, VRUtils.vrNaviReplace, VRUtils.VR_CMD_TYPE_NAVI_REPLACE);
        addToCommand(mVrSdk, VRUtils.vrBackToNavi, VRUtils.VR_CMD_TYPE_BACK2NAVI);
    }

    /**
     * Grammar for a full route: the extend and midpoint commands are left out, and replacement
     * uses its own phrase list.
     */
    private void setCommand_full() {
        addToCommand(mVrSdk, VRUtils.vrHome, VRUtils.VR_CMD_TYPE_HOME);
        addToCommand(mVrSdk, VRUtils.vrReInput, VRUtils.VR_CMD_TYPE_REINPUT);
        addToCommand(mVrSdk, VRUtils.vrClose, VRUtils.VR_CMD_TYPE_CLOSE);
        addToCommand(mVrSdk, VRUtils.vrJoke, VRUtils.VR_CMD_TYPE_JOKE);
        addToCommand(mVrSdk, VRUtils.vrNaviReplaceOnly, VRUtils.VR_CMD_TYPE_NAVI_REPLACE_ONLY);
        addToCommand(mVrSdk, VRUtils.vrBackToNavi, VRUtils.VR_CMD_TYPE_BACK2NAVI);
    }

    private void executeAction(int cmdType) {
        // Cleared first so onPlayTtsDone does not run the same command again; only the joke case
        // sets it back.
        mCmdType = -1;
        // Do "action" depends on command id.
        switch (cmdType) {
            case VRUtils.VR_CMD_TYPE_REINPUT:
            case VRUtils.VR_CMD_TYPE_CANCEL:
                backToVoiceMainActivity(this);
                break;
            case VRUtils.VR_CMD_TYPE_HOME:
                backToUiHome();
                break;
            case VRUtils.VR_CMD_TYPE_CONFIRM:
            case VRUtils.VR_CMD_TYPE_NAVI_REPLACE:
            case VRUtils.VR_CMD_TYPE_NAVI_REPLACE_ONLY:
                mBtnReplace.performClick();
                break;
            case VRUtils.VR_CMD_TYPE_NAVI_EXTEND:
                mBtnExtend.performClick();
                break;
            case VRUtils.VR_CMD_TYPE_NAVI_MIDPOINT:
                mBtnInsert.performClick();
                break;
            case VRUtils.VR_CMD_TYPE_CLOSE:
                backToEntryPage();
                break;
            case VRUtils.VR_CMD_TYPE_BACK2NAVI:
                backToNavi();
                break;
            case VRUtils.VR_CMD_TYPE_NAVI2HOME:
                prepareToHomePoi();
                break;
            case VRUtils.VR_CMD_TYPE_NAVI2OFFICE:
                prepareToOfficePoi();
                break;
            case VRUtils.VR_CMD_TYPE_JOKE:
                // Set again so the next onPlayTtsDone finishes the screen.
                mCmdType = VRUtils.VR_CMD_TYPE_JOKE;
                break;
            default:
                break;
        }
    }

    @Override
    public void setListener() {
        // Each button highlights itself, hands the target point to a different TargetManager
        // setter (extendDestination, setDestPosition or setMid1Position), sets bActivityInPause
        // and calls naviTo; executeAction reaches these same handlers through performClick.
        mBtnExtend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnExtend.setTextColor(getResources().getColor(R.color.text_highlight));
                TargetManager targetManager = getTargetManagerByGuideMode();
                targetManager.extendDestination(
                        getTargetPoint());
                bActivityInPause = true;
                naviTo();
            }
        });

        mBtnReplace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnReplace.setTextColor(getResources().getColor(R.color.text_highlight));
                TargetManager targetManager = getTargetManagerByGuideMode();
                targetManager.setDestPosition(
                        getTargetPoint());
                bActivityInPause = true;
                naviTo();
            }
        });

        mBtnInsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnInsert.setTextColor(getResources().getColor(R.color.text_highlight));
                TargetManager targetManager = getTargetManagerByGuideMode();
                targetManager.setMid1Position(
                        getTargetPoint());
                bActivityInPause = true;
                naviTo();
            }
        });
    }

    @Override
    public TargetPoint getTargetPoint() {
        return mTargetPoint;
    }

    @Override
    public void getBundle(Bundle bundle) {
        if (bundle != null) {
            VRUtils.EntryPage.setId(bundle.getInt("BUNDLE_VOICE_ENTRY_PAGE"));
            mTargetPoint = (TargetPoint) bundle.get("bundle_target_point");
        }
    }

    @Override
    public void findViews() {
        super.findViews();
        mBtnExtend = (Button) findViewById(R.id.btn_extend);
        mBtnReplace = (Button) findViewById(R.id.btn_replace);
        mBtnInsert = (Button) findViewById(R.id.btn_insert);
    }

    // endregion

    // region Public Method

    public static Intent getIntent(Activity activity, TargetPoint targetPoint) {

        // The keys match those getBundle reads, and the current entry page id is passed along so
        // the next screen keeps it.
        Intent intent = new Intent(activity, UiVoiceSelect.class);
        intent.putExtra("bundle_target_point", targetPoint);
        intent.putExtra("BUNDLE_VOICE_ENTRY_PAGE", VRUtils.EntryPage.getId());

        return intent;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // The layout is inflated again, so views must be found anew and listeners reattached; the
        // earlier GONE settings belonged to the old views, so the FULL hiding is repeated before
        // the switch group is restored.
        setContentView(R.layout.vr_select);
        findViews();
        setListener();
        if (getTargetManagerByGuideMode().getStatus() == TargetManager.TargetStatus.FULL) {
            mBtnExtend.setVisibility(View.GONE);
            mBtnInsert.setVisibility(View.GONE);
        }
        setActiveGroup(mCurrentSwitchGroup);
    }

    // endregion Public Method

}
