/*
 * Runs the first voice screen: it plays a where-to-go prompt, then routes each recognition result
 * either to local command handling or, for results outside the local grammar, to cloud analysis
 * that opens HciVoiceListActivity with the places found. Codes from finished playback drive the
 * next step, such as restarting the recorder, preparing a home or office route, running an action
 * or closing. A favourites search also opens the list screen with type 2023. On destroy it
 * restarts wake-up listening when bound and releases the recorder, wake-up listener and cloud
 * system helper.
 */
package com.tortafen.vr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tortafen.R;
import com.tortafen.model.FavItemN3;
import com.tortafen.n5.VRUtils;
import com.tortafen.utility.DebugHelper;
import com.tortafen.vr.ActionManager;
import com.tortafen.vr.AsrCloudAnalyzer;
import com.tortafen.vr.AsrLocalAnalyzer;
import com.tortafen.vr.HciAsrManager;
import com.velvalia.sys.HciCloudSysHelper;
import com.tortafen.vr.IAsrCloudAnalyzerCallback;
import com.tortafen.vr.IAsrLocalAnalyzerCallback;
import com.tortafen.vr.VoiceWaveHelper;
import com.tortafen.vr.VrHelper;
import com.tortafen.vr.hci.HciWakeUp;
import com.velvalia.asr.AsrResult;

import java.util.ArrayList;

import kr.co.citus.engine.struct.NDB_RESULT;

public class HciVoiceMainActivity extends HciVoiceBaseActivity {

    private final String TAG = "HciVoiceMainActivity";

    Button mQuestionBtn;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugHelper.debugLog(TAG, "onCreate");

        VrHelper.isNeedMuteMediaStreamVoiceForGeneralVersion(this, true);
    }


    @Override
    public void findViews() {
        super.findViews();

        mQuestionBtn = (Button) findViewById(R.id.btnQuestion);
        mQuestionBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openVrHelpPage();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replays the prompt with false on resume, while onInitSuccess plays it with true.
        if (bBindHciService)
            VoiceWaveHelper.playWhereToGo(this, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // Only when bound, the counter is reset and wake-up restarted before super.onDestroy and
        // release run.
        if (bBindHciService) {
            VRUtils.Counter.resetCount();
            startWakeUp();
        }

        super.onDestroy();

        release();
    }

    /**
     * Stops each engine before releasing it: recorder, then wake-up listener, then the cloud
     * system helper.
     */
    public void release() {

        HciAsrManager.getInstance().stopRecorder();
        HciAsrManager.getInstance().releaseRecorder();
        HciWakeUp.getInstance().stopHciWakeUpListener();
        HciWakeUp.getInstance().releaseHciWakeUpListener();

        HciCloudSysHelper.getInstance().release();
    }

    @Override
    void onInitSuccess() {
        VoiceWaveHelper.playWhereToGo(this, true);
    }

    @Override
    void onPlayerFinish(int playInfo, String result) {
        executePlayerFinishAction(playInfo, result);
    }

    @Override
    void onRecogFinish(String result, boolean bLocalGram) {

        // Local-grammar results are treated as commands; all others go to cloud analysis.
        if (bLocalGram) {
            executeLocalCmdAction(result, bLocalGram);
        } else {
            executeCloudAction(result);
        }
    }

    /**
     * Code 15 hands the result text to ActionManager, 0 reopens the recorder (or closes when the
     * service is gone), 3 closes and 16 returns to the home UI; unlisted codes do nothing.
     */
    private void executePlayerFinishAction(int info, String result) {

        switch (info) {
            case 1:
                prepareToHomePoi();
                break;
            case 2:
                prepareToOfficePoi();
                break;
            case 15:
                executeCommonAction(result);
                break;
            case 0:
                if (mHciService == null) {
                    sendCloseVrBroadcast();
                    break;
                }

                // The second argument is false here, whereas the list screen passes true.
                mHciService.startRecorder(0, false, isUsingGain());
                break;
            case 3:
                sendCloseVrBroadcast();
                break;
            case 16:
                backToUiHome();
                break;
        }
    }

    private void executeCloudAction(String result) {
        // Final so the callback can pass it on, letting the list screen report it as unmatched if
        // no row is chosen there.
        final AsrResult resultObj = new AsrResult(result);
        AsrCloudAnalyzer analyzer = new AsrCloudAnalyzer();
        analyzer.executeCloudAsrAnalysis(this, resultObj, new IAsrCloudAnalyzerCallback() {
            @Override
            public void onAnalysisResults(ArrayList<NDB_RESULT> items, int type) {

                // Logs each found name; the list and its type are then handed to the list screen
                // unchanged.
                for (NDB_RESULT rs : items) {
                    DebugHelper.debugLog(TAG, rs.name1 + rs.name2);
                }

                Intent listIntent = HciVoiceListActivity.getIntent(HciVoiceMainActivity.this, items, resultObj, type);
                startActivity(listIntent);
            }

            @Override
            public void onAnalysisNoResults(String resultString) {
                DebugHelper.debugLog(TAG, resultString);
                showNoResultHint();
            }
        });

    }

    private void executeLocalCmdAction(String result, boolean bLocalGram) {
        AsrLocalAnalyzer analyzer = new AsrLocalAnalyzer();
        analyzer.executeLocalAsrAnalysis(this, result, bLocalGram, new IAsrLocalAnalyzerCallback() {

            @Override
            public void onAnalysisResults(int cmd, String text) {
                executeCmdAction(cmd, text);
            }

            @Override
            public void onAnalysisNoResults() {
                showNoResultHint();
            }
        });
    }

    /**
     * Cases 90 and 91 are plain literals: 90 searches favourites with the recognised text and 91
     * speaks that text as a sentence. Unknown commands give the no-result hint.
     */
    private void executeCmdAction(int cmd, String text) {

        switch (cmd) {
            case VRUtils.VR_CMD_TYPE_NAVI2HOME:
                VoiceWaveHelper.playNaviToHome(this);
                break;
            case VRUtils.VR_CMD_TYPE_HOME:
                // Unlike the list screen, which goes back to the home UI, this screen speaks the
                // text for the HOME command.
                VoiceWaveHelper.playTtsHome(text);
                break;
            case VRUtils.VR_CMD_TYPE_BACK2NAVI:
                backToNavi();
                break;
            case VRUtils.VR_CMD_TYPE_HELP:
                openVrHelpPage();
                break;
            case VRUtils.VR_CMD_TYPE_CLOSE:
                VoiceWaveHelper.playCloseVr(this);
                break;
            case 90:
                executeFavAction(text);
                break;
            case VRUtils.VR_CMD_TYPE_NAVI2OFFICE:
                VoiceWaveHelper.playNaviToOffice(this);
                break;
            case 91:
                VoiceWaveHelper.playTtsSentence(text);
                break;
            default:
                showNoResultHint();
                break;
        }
    }

    private void executeCommonAction(String defaultTarget) {
        ActionManager actionManager = new ActionManager();
        actionManager.executeAction(this, defaultTarget);
    }

    /**
     * No match gives the no-result hint; otherwise the matches open the list screen as type 2023,
     * which it reads as favourites.
     */
    private void executeFavAction(String result) {
        ArrayList<FavItemN3> list = AsrLocalAnalyzer.getSearchFavorite(this, result);
        if (list.isEmpty()) {
            showNoResultHint();
        } else {
            Intent listIntent = HciVoiceListActivity.getFavIntent(this, list, 2023);
            startActivity(listIntent);
        }
    }


    /**
     * Both option dialogs open HciVoiceSelectActivity for the current target without a transition
     * animation.
     */
    @Override
    protected void showOptionDialogForDestOnly() {
        Intent intent = HciVoiceSelectActivity.getIntent(this, getTargetPoint());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    protected void showOptionDialogForFull() {
        Intent intent = HciVoiceSelectActivity.getIntent(this, getTargetPoint());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vr_main;
    }

    @Override
    public int getPlayingStringRes() {
        return R.string.vr_main_title;
    }

    @Override
    public int getRecordingStringRes() {
        return R.string.vr_main_speak_target;
    }

}
