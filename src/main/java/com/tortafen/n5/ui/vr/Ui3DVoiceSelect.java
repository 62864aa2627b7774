/*
 * A voice-driven screen that decides how a given target point joins the current route: extend past
 * the destination, replace it, or insert it as a midpoint. On each resume it rebuilds the speech
 * recognizer and player, speaks a prompt chosen by the route's status and picks the command
 * grammar for that status. A recognized command is stored in mCmdType, and for route commands a
 * confirmation sentence is played first. When playback is done, onPlayTtsDone runs executeAction,
 * which clicks the matching button so that voice and touch share one path.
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
import com.velvalia.asr.AsrHelper;
import com.velvalia.asr.AsrResult;

public class Ui3DVoiceSelect extends BaseVoiceControl3DActivity {

    /**
     * Grammar passed to startRecog when playback ends in a recognition follow state; set in
     * initSdk only for DEST_ONLY and FULL, otherwise left as it was.
     */
    String mCommands;

    private Button mBtnExtend;
    private Button mBtnReplace;
    private Button mBtnInsert;

    /**
     * Point being placed on the route; filled by getBundle from the intent extras and read by
     * every button handler through getTargetPoint.
     */
    TargetPoint mTargetPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public int getLayoutId() {
        return R.layout.vr_select;
    }

    public void onResume() {
        super.onResume();
        // Clearing the reference lets initSdk pass its null guard, so a fresh recognizer and
        // player are created on every resume.
        mHciCloudAsrSdk = null;
        initSdk();
    }

    @Override
    public void initSdk() {
        if (mHciCloudAsrSdk != null) return;
        mVrHandler = new VrSDKHandler();
        setActiveGroup(SwitchGroup.SW_GROUP_VR_PLAYING);
        // The next line dereferences mHciCloudAsrSdk, so this call must leave it set.
        initHiCloudSdk(mVrHandler);
        // A non-zero result from either create call stops setup here, so no prompt is spoken and
        // mCommands is not set.
        if (0 != mHciCloudAsrSdk.createAsrRecognizer("asr.local.grammar.chinese.v4")) {
            Log.v("VRUtils", "Create recognizer fail.");
        } else if (0 != mHciCloudAsrSdk.createPlay()) {
            Log.v("VRUtils", "Create TTS fail.");
        } else {
            TargetManager targetManager = getTargetManagerByGuideMode();
            TargetManager.TargetStatus targetStatus = targetManager.getStatus();
            // Any status other than these two leaves the screen silent with no grammar chosen.
            switch (targetStatus) {
                case DEST_ONLY:
                    speakInsertOrReplaceDest();
                    mCommands = getCommands_destOnly();
                    break;

                // With FULL status the grammar offers only replace-only, and the extend and insert
                // buttons are hidden so touch matches voice.
                case FULL:
                    speakReplaceGoal();
                    mCommands = getCommands_full();
                    mBtnExtend.setVisibility(View.GONE);
                    mBtnInsert.setVisibility(View.GONE);
                    break;
            }
        }

    }

    @Override
    public void onRecognitionEnd(final Message msg) {
        // Results that arrive after the screen is marked paused are dropped.
        if (isActivityInPauseStatus("onRecognitionEnd")) return;

        try {
            AsrResult mAsrResult = (AsrResult) msg.obj;
            showRecognizerResultToastIfDebugOn(mAsrResult.getResult());

            // Resetting the follow state makes the end of the confirmation sentence take the
            // FOLLOW_INIT branch of onPlayTtsDone, which runs the stored mCmdType.
            mFollow = VRUtils.FOLLOW_INIT;

            if (!mAsrResult.isCommand()) {
                showTimeOutHint();
            } else {
                int cmdType = VRUtils.checkMultiCommandMode(VRUtils.CommandFrom3DVoiceSelect, mAsrResult.getMode());
                // Kept for onPlayTtsDone, which executes it once the spoken confirmation finishes.
                mCmdType = cmdType;

                switch (cmdType) {
                    // extend, replace and insert commands are confirmed by voice first
                    case VRUtils.VR_CMD_TYPE_CONFIRM:
                    case VRUtils.VR_CMD_TYPE_NAVI_REPLACE:
                    case VRUtils.VR_CMD_TYPE_NAVI_MIDPOINT:
                    case VRUtils.VR_CMD_TYPE_NAVI_EXTEND:
                    case VRUtils.VR_CMD_TYPE_NAVI_REPLACE_ONLY:
                        // CONFIRM is grouped with replace: a confirm answer plays the replace
                        // sentence and later clicks mBtnReplace.
                        if (cmdType == VRUtils.VR_CMD_TYPE_NAVI_MIDPOINT) {
                            playInsert();
                        } else if (cmdType == VRUtils.VR_CMD_TYPE_NAVI_EXTEND) {
                            playExtend();
                        } else if (cmdType == VRUtils.VR_CMD_TYPE_NAVI_REPLACE || cmdType == VRUtils.VR_CMD_TYPE_NAVI_REPLACE_ONLY || cmdType == VRUtils.VR_CMD_TYPE_CONFIRM) {
                            playReplace();
                        }
                        break;

                    // mCmdType already holds CLOSE, so after the closing sentence onPlayTtsDone
                    // calls executeAction with it and returns to the entry page.
                    case VRUtils.VR_CMD_TYPE_CLOSE:
                        playCloseSentence();
                        break;

                    default:
                        // Runs at once; executeAction resets mCmdType to -1, so a later playback
                        // end does nothing for these commands, except JOKE, which sets it back.
                        executeAction(cmdType);
                        break;
                }
            }
        } catch (NullPointerException npe) {
            showNoResultHint();
            npe.printStackTrace();
        }

    }


    /**
     * Prompts use the first wave of a fixed set with true as the first play argument, while the
     * confirmation sentences below pass false.
     */
    void speakInsertOrReplaceDest() {
        String speakeWord = getString(R.string.vr_speak_replace_dest);
        String waveFile = VoiceWaveFile.WAVES_10_INSERT_GOAL[0];
        play(true, speakeWord, waveFile);
    }

    void speakReplaceGoal() {
        String speakeWord = getString(R.string.vr_speak_replace_dest);
        String waveFile = VoiceWaveFile.WAVES_11_REPLACE_GOAL[0];
        play(true, speakeWord, waveFile);
    }

    /**
     * Text is always the first entry of the phrase array, while the wave is picked at random from
     * its set, so the spoken voice can vary between runs.
     */
    void playExtend() {
        String speakWord = VRUtils.vrNaviExtend[0];
        String waveFilePath = VoiceWaveFile.getRandomWavePath(this, VoiceWaveFile.WAVES_21_REPEAT_EXTEND);
        play(false, speakWord, waveFilePath);
    }

    void playReplace() {
        String speakWord = VRUtils.vrNaviReplace[0];
        String waveFilePath = VoiceWaveFile.getRandomWavePath(this, VoiceWaveFile.WAVES_22_REPEAT_REPLACE);
        play(false, speakWord, waveFilePath);
    }

    void playInsert() {
        String speakWord = VRUtils.vrNaviMidPoint[0];
        String waveFilePath = VoiceWaveFile.getRandomWavePath(this, VoiceWaveFile.WAVES_23_REPEAT_INSERT);
        play(false, speakWord, waveFilePath);
    }

    /**
     * Only the first recognized string is shown, and only when either debug switch is on.
     */
    void showRecognizerResultToastIfDebugOn(final String[] mResult) {
        if (DebugHelper.checkOpen() || DebugHelper.showVrResultToast(this)) {
            String toastMsg = "Recognizer Result:" + mResult[0];
            Utility.showLongToast(this, toastMsg);
        }
    }

    /**
     * In FOLLOW_INIT a pending JOKE closes the screen, -1 means nothing is pending, and any other
     * type is executed; the two recognition states restart listening with mCommands.
     */
    public void onPlayTtsDone(Message msg) {
        switch (mFollow) {
            case VRUtils.FOLLOW_INIT:
                if (mCmdType == VRUtils.VR_CMD_TYPE_JOKE) {
                    mCmdType = -1;
                    finish();
                } else if (mCmdType != -1) executeAction(mCmdType);
                break;

            case VRUtils.FOLLOW_START_VSR_RECOG:
            case VRUtils.FOLLOW_START_CNAVIPRO_RECOG:
                mHciCloudAsrSdk.startRecog(mCommands);
                break;
        }
    }

    /**
     * Grammar for DEST_ONLY, a concatenation that includes all three route commands, extend,
     * midpoint and replace.
     */
    private String getCommands_destOnly() {
        StringBuilder strCmd = new StringBuilder(AsrHelper.addHomeCmd())
                .append(AsrHelper.addReinputCmd())
                .append(AsrHelper.addCloseCmd())
                .append(AsrHelper.addJokeCmd())
                .append(AsrHelper.addNaviExtendCmd())
                .append(AsrHelper.addNaviNaviMidPointCmd())
                .append(AsrHelper.addNaviReplaceCmd())
                .append(AsrHelper.addBackToNaviCmd());
        return strCmd.toString();
    }

    /**
     * Grammar for FULL swaps the three route commands for replace-only, matching the buttons
     * hidden in initSdk.
     */
    private String getCommands_full() {
        StringBuilder strCmd = new StringBuilder(AsrHelper.addHomeCmd())
                .append(AsrHelper.addReinputCmd())
                .append(AsrHelper.addCloseCmd())
                .append(AsrHelper.addJokeCmd())
                .append(AsrHelper.addNaviReplaceOnlyCmd())
                .append(AsrHelper.addBackToNaviCmd());
        return strCmd.toString();
    }

    private void executeAction(int cmdType) {
        // Cleared first so a command runs once and a later onPlayTtsDone does not repeat it; only
        // the JOKE branch sets it again.
        mCmdType = -1;

        switch (cmdType) {
            case VRUtils.VR_CMD_TYPE_CLOSE:
                backToEntryPage();
                break;

            case VRUtils.VR_CMD_TYPE_HOME:
                backToUiHome();
                break;

            case VRUtils.VR_CMD_TYPE_NAVI2HOME:
                prepareToHomePoi();
                break;

            case VRUtils.VR_CMD_TYPE_NAVI2OFFICE:
                prepareToOfficePoi();
                break;

            case VRUtils.VR_CMD_TYPE_HELP:
                Log.v(TAG, "VR_CMD_TYPE_HELP");
                startActivityHelp();
                break;

            case VRUtils.VR_CMD_TYPE_REINPUT:
            case VRUtils.VR_CMD_TYPE_CANCEL:
                backToVoiceMainActivity(this);
                break;

            case VRUtils.VR_CMD_TYPE_JOKE:
                mCmdType = VRUtils.VR_CMD_TYPE_JOKE;
                break;

            case VRUtils.VR_CMD_TYPE_BACK2NAVI:
                backToNavi();
                break;

            case VRUtils.VR_CMD_TYPE_NAVI_EXTEND:
                // performClick sends voice commands through the same listeners as a touch.
                mBtnExtend.performClick();
                break;

            case VRUtils.VR_CMD_TYPE_CONFIRM:
            case VRUtils.VR_CMD_TYPE_NAVI_REPLACE:
            case VRUtils.VR_CMD_TYPE_NAVI_REPLACE_ONLY:
                mBtnReplace.performClick();
                break;

            case VRUtils.VR_CMD_TYPE_NAVI_MIDPOINT:
                mBtnInsert.performClick();
                break;

            // Any type not handled here, including -1, shows the timeout hint.
            default:
                showTimeOutHint();
                break;
        }
    }

    @Override
    public void setListener() {
        // Each handler highlights its button, writes the target point into the target manager
        // (extend the destination, replace it, or set the first midpoint), sets bActivityInPause,
        // then calls naviTo.
        mBtnExtend.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                mBtnExtend.setTextColor(getResources().getColor(R.color.text_highlight));
                TargetManager targetManager = getTargetManagerByGuideMode();
                targetManager.extendDestination(getTargetPoint());
                bActivityInPause = true;
                naviTo();
            }
        });

        mBtnReplace.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                mBtnReplace.setTextColor(getResources().getColor(R.color.text_highlight));

                TargetManager targetManager = getTargetManagerByGuideMode();
                targetManager.setDestPosition(getTargetPoint());
                bActivityInPause = true;
                naviTo();
            }
        });

        mBtnInsert.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                mBtnInsert.setTextColor(getResources().getColor(R.color.text_highlight));

                TargetManager targetManager = getTargetManagerByGuideMode();
                targetManager.setMid1Position(getTargetPoint());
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
    public void getBundle(final Bundle bundle) {
        // A null bundle leaves mTargetPoint null and the entry page unchanged; the keys must match
        // those written by getIntent.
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

    /**
     * Builds the intent read back by getBundle, carrying the target point and the current entry
     * page id under the same keys.
     */
    public static Intent getIntent(final Activity activity, final TargetPoint targetPoint) {
        Intent intent = new Intent(activity, Ui3DVoiceSelect.class);
        intent.putExtra("bundle_target_point", targetPoint);
        intent.putExtra("BUNDLE_VOICE_ENTRY_PAGE", VRUtils.EntryPage.getId());
        return intent;
    }

    /**
     * The layout is inflated again, so views are looked up and listeners attached anew, and the
     * FULL hiding is reapplied because the new buttons do not carry it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.vr_select);
        findViews();
        setListener();
        if (getTargetManagerByGuideMode().getStatus() == TargetManager.TargetStatus.FULL) {
            mBtnExtend.setVisibility(View.GONE);
            mBtnInsert.setVisibility(View.GONE);
        }
        setActiveGroup(mCurrentSwitchGroup);
    }

    /**
     * Playing and recording states show the same caption.
     */
    @Override
    public int getPlayingStringRes() {
        return R.string.vr_dest_setting;
    }

    @Override
    public int getRecordingStringRes() {
        return R.string.vr_dest_setting;
    }
}
