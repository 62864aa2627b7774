/*
 * Runs the main voice-command screen: on each resume it makes sure both handlers exist, then
 * either sets up the speech SDK and the CNPRecog recognizer in a background task behind a loading
 * dialog or, when mVrSdk already exists, goes straight to the spoken prompt. After a prompt,
 * onPlayTtsDone decides the next step from mFollow. CNPHandler turns recognizer messages into
 * start, amplitude and end events. onRecognitionOk reads up to 20 NBest results and maps their
 * kind to a command or list type. It then hands navigate-home, navigate-office and close commands
 * to their own play methods, and runs every other result on a worker thread. mFollow and mCmdType
 * carry a saved command from recognition to onPlayTtsDone.
 */
package com.tortafen.n5.ui.vr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.prilaren.utility.CNPRecog;
import com.tortafen.R;
import com.tortafen.n5.VRUtils;
import com.tortafen.n5.VoiceCommandExecutor;
import com.tortafen.n5.VoiceWaveFile;
import com.tortafen.n5.VrData;
import com.tortafen.n5.VrDataDirectory;
import com.tortafen.n5.exception.AddressNotCompletion;
import com.tortafen.n5.exception.PoiNotFoundException;
import com.tortafen.n5.vr.CnpRecogResult;
import com.tortafen.n5.vr.VRHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.Utility;
import com.velvalia.asr.HciCloudAsrApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.concurrent.Executors;

public class UiVoiceMain extends BaseVoiceControlActivity {
    public static final String TAG = "UIVoiceMain";

    private static final boolean DEBUG = DebugHelper.checkOpen();

    /**
     * Created on the first recognizer setup and kept for the activity's life; it builds the
     * command text and new-word ids passed to CNPRecog.Init.
     */
    private VrData mVrData;

    /**
     * Receives CNPRecog callbacks; it is passed to SetParam both during setup and on every later
     * initCnpRecog call.
     */
    public CNPHandler mCnpHandler;

    public HciCloudAsrApi mHciCloundAsrActivity = null;
    /**
     * Command id taken from the latest NBest, or -1 when the top result is not a command;
     * getTypeIdByKindResult resets and sets it, and onRecognitionOk copies it into mCmdType.
     */
    int mActionCmdType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every time onCreate ,force re-init prilaren record/recognizer
        mVrSdk = null;
        // Marks recognition as active; the action-bar home item clears it again in
        // onOptionsItemSelected.
        VRHelper.setVoiceRecognizing(true);
        setHasRunOnce();
    }

    @Override
    public int getLayoutId() {
        return R.layout.vr_main;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Must run before the task below, whose background step passes mVrHandler and mCnpHandler
        // to the SDKs; later resumes keep the handlers that already exist.
        initSdk();

        executeToRecognitionTask();
    }

    /**
     * With no SDK yet, it runs the whole setup off the UI thread and plays the prompt only if
     * every step succeeds; otherwise it plays the prompt at once. Each call that needs setup
     * builds a new cached thread pool to run the task.
     */
    void executeToRecognitionTask() {
        if (mVrSdk == null) {
            new AsyncTask<Object, Object, Integer>() {
                final int SUCCESS = 0;
                final int FAILED = 1;
                private ProgressDialog mRecogProgress;

                Runnable mShowProgress = new Runnable() {
                    public void run() {
                        mRecogProgress = ProgressDialog.show(UiVoiceMain.this, null,
                                getString(R.string.loading), true, true, mProgressCancel);
                    }
                };

                Runnable mDismissProgress = new Runnable() {
                    public void run() {
                        if (mRecogProgress != null) {
                            mRecogProgress.dismiss();
                            mRecogProgress = null;
                        }
                    }
                };

                DialogInterface.OnCancelListener mProgressCancel = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the loading dialog sets mFollow to 301, the same value
                        // CNPHandler sets for messages 5 and 6, which onPlayTtsDone treats as run
                        // the saved mCmdType.
                        mFollow = 301;
                    }
                };

                @Override
                protected void onPreExecute() {
                    DebugHelper.debugLog("VRUtils", "onPreExecute()");
                    super.onPreExecute();

                    // Resets VoiceCommandExecutor before the recognizer is rebuilt.
                    VoiceCommandExecutor.reset();

                    setActiveGroup(SwitchGroup.SW_GROUP_VR_PLAYING);

                    // The Runnable is run directly rather than posted, because onPreExecute is
                    // already on the UI thread.
                    mShowProgress.run();
                }

                @Override
                protected Integer doInBackground(Object... params) {
                    DebugHelper.debugLog("VRUtils", "doInBackground()");
                    // Each step below returns 0 on success; the first non-zero code marks the task
                    // FAILED and skips the rest, so createPlay runs only after both CNPRecog setup
                    // and createRecognizer succeed.
                    Integer resultCode = SUCCESS;

                    // PRILAREN init
                    initVrSdk(mVrHandler);

                    // CNPRecog init
                    int bCnpSuccess = initCnpRecog();
                    Log.d("VRUtils", "init VrSdk done!");

                    if (bCnpSuccess != 0) { // return 0:Success, other :fail
                        resultCode = FAILED;
                        Log.d(TAG, "init CnpRecongSdk failed!");
                    } else {
                        Log.d(TAG, "init CnpRecongSdk done!");

                        // CREATE Recognizer
                        bCnpSuccess = mVrSdk.createRecognizer();

                        if (bCnpSuccess != 0) {
                            Log.v(TAG, "create recognizer fail!");
                            resultCode = FAILED;
                        } else {
                            // createPlay
                            bCnpSuccess = mVrSdk.createPlay();

                            if (bCnpSuccess != 0) {
                                DebugHelper.debugLog(TAG, "create TTS fail!");
                                resultCode = FAILED;
                            }
                        }
                    }

                    return resultCode;
                }

                // CNPRecog is built and loaded only when mCnpRecog is null; an existing instance
                // is reused and just bound again to mCnpHandler with the same 10000 value. Returns
                // 0 or FAILED (1), matching the 0-is-success check in doInBackground.
                private int initCnpRecog() {
                    if (mCnpRecog == null) {
                        // init Cybron libs (C lib)
                        boolean initCnpReocong = setCNPReocongArgument(mCnpHandler);
                        if (!initCnpReocong) // Not inited or library
                            return FAILED;
                    }
                    mCnpRecog.SetParam(mCnpHandler, 10000);
                    return 0;
                }

                @Override
                protected void onPostExecute(Integer resultCode) {
                    super.onPostExecute(resultCode);

                    // The dialog is dismissed on both outcomes; on FAILED the method only logs, so
                    // no prompt is played and recognition never starts.
                    mDismissProgress.run();

                    if (resultCode == FAILED) {
                        DebugHelper.debugLog(TAG, "onPostExecute,resultCode == FAILED");
                    } else {
                        playWhereToGoThenRecogn();

                        DebugHelper.debugLog("VRUtils", "onPostExecute(),leave");
                    }
                }
            }.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            playWhereToGoThenRecogn();
        }
    }

    void playWhereToGoThenRecogn() {
        // A return of 1 swaps the spoken prompt for a beep; any other value keeps the voice
        // prompt.
        final int bReplaceToBeepSoundType = VRUtils.checkReplaceBeepSoundType(this);
        final boolean bReplaceToBeepSound = bReplaceToBeepSoundType == 1;
        String waveFilePath = getWhereToGoFilePath(bReplaceToBeepSound);

        String speakSentence = getWhereToGoSentence(bReplaceToBeepSound);
        // Both the wave path and the sentence above were chosen from the old mIsRunOnce; clearing
        // it here makes the next call pick vr_please_reinput and an enter-again wave unless the
        // flag is set again.
        mIsRunOnce = false;

        // 旨在此處(頁面進來主要指令選單處撥放命令,指定這個動作要撥放完後接到錄音
        play(true, speakSentence, waveFilePath, true, bReplaceToBeepSound);
    }

    /**
     * Example: with mIsRunOnce true and VRUtils.bPlayWaveEnterAgain false, the where-to-go wave is
     * used; otherwise a random enter-again wave is picked and the flag is cleared, so that wave
     * plays once per setting of the flag.
     */
    String getWhereToGoFilePath(boolean bReplaceToBeepSound) {
        String waveFilePath;
        if (!bReplaceToBeepSound) {
            // 已經播放過yei聲,播放"問題在哪"
            if (mIsRunOnce && !VRUtils.bPlayWaveEnterAgain) {
                waveFilePath = getWavePathIfHasTarget();
            } else { // 以下兩種狀況會播放"請說出指令":1.第一次進到語音主頁,2.按右上角的再說一次時
                waveFilePath = VoiceWaveFile.getRandomWavePath(this,
                        VoiceWaveFile.WAVES_02_ENTER_AGAIN);

                // Play "speak command" only one time.
                VRUtils.bPlayWaveEnterAgain = false;
            }
        } else { // sound效果,嗶
            waveFilePath = VoiceWaveFile.getRandomWavePath(this,
                    VoiceWaveFile.WAVES_26_BEEP_START_TO_SPEAK);
        }
        return waveFilePath;
    }

    String getWhereToGoSentence(boolean bReplaceToBeepSound) {
        String speakSentence;
        if (!bReplaceToBeepSound) {
            // mIsRunOnce true gives vr_speak_command and false gives vr_please_reinput; in beep
            // mode the sentence is empty.
            if (!mIsRunOnce) {
                speakSentence = getString(R.string.vr_please_reinput);
            } else {
                speakSentence = getString(R.string.vr_speak_command);
            }
        } else { // bReplaceToBeepSound is true
            speakSentence = "";
        }
        return speakSentence;
    }

    String getWavePathIfHasTarget() {
        // bNoTarget is a local fixed at false, so this returns a path from WAVES_02_WHERE_TO_GO_A.
        boolean bNoTarget = false;
        String waveFilePath;
        // Play Click navi/question sound if No Target.
        if (bNoTarget) {
            waveFilePath = VoiceWaveFile.getRandomWavePath(this,
                    VoiceWaveFile.WAVES_02_WHERE_TO_GO);
        } else {
            // 請問要去哪裡?
            waveFilePath = VoiceWaveFile.getRandomWavePath(this,
                    VoiceWaveFile.WAVES_02_WHERE_TO_GO_A);
        }
        return waveFilePath;
    }

    /**
     * Builds the command text from VrData, creates CNPRecog, sets its library and data folders and
     * loads it with the command text and new-word ids. Returns false on a non-zero Init result, a
     * non-zero errorCode[0] or a NullPointerException. On success it applies the 5000/2000
     * timeouts.
     */
    private boolean setCNPReocongArgument(Handler cnpHandler) {
        if (mVrData == null)
            mVrData = new VrData();

        VRUtils.init(getResources());

        mVrData.addCloseCmd();
        mVrData.addHomeCmd();
        mVrData.addNaviToHomeCmd();
        mVrData.addNaviToOfficeCmd();
        mVrData.addHelpCmd();
        mVrData.addBackToNaviCmd();
        mVrData.addFavoriteCmd(this);
        mVrData.addHistoryCmd();
        mVrData.addContactCmd(this);

        // The new-word count and id array are read after execute() and go to Init alongside its
        // text.
        String prilarenCmdResults = mVrData.execute();
        int nNumNewWord = mVrData.getResultNumberNewWord();
        int[] pnNewWordID = mVrData.getResultNewWordNumberId();

        // One-element out-parameter: Init can write an error code into errorCode[0], which is
        // checked together with its return value.
        int[] errorCode = new int[1];
        try {
            mCnpRecog = new CNPRecog(getApplicationContext());
            mCnpRecog.SetCnpPath(VrDataDirectory.getVRLibInnerDir(this),
                    VrDataDirectory.getVRDestFolderPath(this));
            mCnpRecog.SetParam(cnpHandler, 10000);
            int initResult = mCnpRecog.Init("POIAddr_Android.ein", prilarenCmdResults, pnNewWordID,
                    nNumNewWord, errorCode);

            if (errorCode[0] != 0 || initResult != 0) {
                if (DebugHelper.checkOpen())
                    mVrData.writeDebugFile(prilarenCmdResults);

                return false;
            }
            mCnpRecog.SetTimeout(5000, 2000);

        } catch (NullPointerException npe) {
            npe.printStackTrace();
            return false;
        }
        Log.d(TAG, "Init CNPRecog success!");
        return true;
    }

    @Override
    public void setListener() {
        ((Button) findViewById(R.id.btnQuestion)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityHelp();
            }
        });
    }

    @Override
    public void getBundle(Bundle bundle) {
        // The entry page id travels under BUNDLE_VOICE_ENTRY_PAGE, as put by
        // getIntentWithCurrentPage; a null bundle leaves VRUtils.EntryPage unchanged.
        if (bundle != null)
            VRUtils.EntryPage.setId(bundle.getInt("BUNDLE_VOICE_ENTRY_PAGE"));
    }

    /**
     * Chooses the step after a prompt ends from mFollow: 303 returns, 304 starts listening after a
     * delay, 302 does nothing, 301 runs the saved command, and any other value does nothing.
     */
    @Override
    public void onPlayTtsDone(Message msg) {
        // 按下取消結束
        if (stopIfActionCancle())
            return;

        // 按下直接開始說話(setGroup)
        if (mFollow == 303) {
            return;
        }

        if (mFollow == 304) {
            RecognitionStartWithDelay();

        } else if (mFollow == 302) {
            // Dummy tips, do nothing after tts is done.
        } else if (mFollow == 301) {
            // mCmdType -1 means no saved command, so nothing runs; otherwise it goes through
            // executeAction as type 0 with one empty NBest string, e.g. VR_CMD_TYPE_NAVI2HOME ends
            // in prepareToHomePoi.
            if (mCmdType != -1)
                executeAction(0, mCmdType, new String[] {
                    ""
                });
        }
    }

    /**
     * Waits 500 ms after the prompt ends, then starts CNPRecog in type 0 with arguments 150 and
     * false; the no-argument Handler binds to the looper of the calling thread.
     */
    private void RecognitionStartWithDelay() {
        // Direct to recognition start if TTS ended.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCNPRecogType = 0;
                mCnpRecog.Start(mCNPRecogType, 150, false);
            }
        }, 500);
    }

    /**
     * Each matched command type calls its own action; a type with no case does nothing.
     */
    private void executeActionCommands(int returnCmdType) {
        if (stopIfActionCancle())
            return;

        // 是命令
        switch (returnCmdType) {
            case VRUtils.VR_CMD_TYPE_HOME:
                DebugHelper.debugLog(TAG, "VR_CMD_TYPE_HOME");
                backToUiHome();
                break;

            case VRUtils.VR_CMD_TYPE_CLOSE:
                DebugHelper.debugLog(TAG, "VR_CMD_TYPE_CLOSE");
                backToEntryPage();
                break;

            case VRUtils.VR_CMD_TYPE_NAVI2HOME:
                DebugHelper.debugLog(TAG, "VR_CMD_TYPE_NAVI2HOME");
                prepareToHomePoi();
                break;

            case VRUtils.VR_CMD_TYPE_NAVI2OFFICE:
                DebugHelper.debugLog(TAG, "VR_CMD_TYPE_NAVI2OFFICE");
                prepareToOfficePoi();
                break;

            case VRUtils.VR_CMD_TYPE_HELP:
                DebugHelper.debugLog(TAG, "VR_CMD_TYPE_HELP");
                startActivityHelp();
                break;

            case VRUtils.VR_CMD_TYPE_BACK2NAVI:
                DebugHelper.debugLog(TAG, "VR_CMD_TYPE_BACK2NAVI");
                backToNavi();
                break;
        }

    }

    /**
     * returnType 0 means the result is a command and returnCmdType picks it; any other value,
     * including -1, is handled as a list type using the NBest strings.
     */
    private void executeAction(int returnType, int returnCmdType, String[] NBEST) {
        if (stopIfActionCancle())
            return;

        DebugHelper.debugLog(TAG, "executeAction(),returnType=" + returnType + ",returnCmdType="
                + returnCmdType);

        if (returnType == 0) {
            executeActionCommands(returnCmdType);
        } else { // 是列表

            // Execute Address
            executeActionByListType(returnType, NBEST);
        }
    }

    /**
     * Runs the executor for the list type, then opens UIVoiceList for that type unless the
     * executor threw. A type with no case, such as -1, runs nothing but still opens the list.
     */
    private void executeActionByListType(int cmdType, String[] NBEST) {
        if (stopIfActionCancle())
            return;

        final int MAIN_CMD_TYPE = cmdType;
        // executePoi takes a list, while the other executors take the array.
        ArrayList<String> NBest = new ArrayList<String>();
        Collections.addAll(NBest, NBEST);

        boolean bBreakFunc = false;

        // Run command and get result
        switch (cmdType) {
            case 1: // address
            case 6: // address by city/county
                try {
                    VoiceCommandExecutor.executeAddress(NBEST);
                } catch (AddressNotCompletion e) {
                    // An incomplete address shows a hint and sets the flag, so the list screen is
                    // not opened.
                    bBreakFunc = true;
                    showAddrNotComplex();

                    e.printStackTrace();
                }

                break;
            case 2: // POI
                try {
                    VoiceCommandExecutor.executePoi(this, NBest);
                } catch (PoiNotFoundException e) {
                    e.printStackTrace();
                    showNoResultHint();
                    bBreakFunc = true;
                }

                break;
            case 3: // favorite
                VoiceCommandExecutor.executeFavorite(this, NBEST);
                break;
            case 4: // contacts
                VoiceCommandExecutor.executeContacts(this, NBEST);
                break;
            case 5: // history
                VoiceCommandExecutor.executeHistory(NBEST);
                break;
            case 7: // crossroads
                try {
                    VoiceCommandExecutor.executeCrossRoads(this, NBEST);
                } catch (AddressNotCompletion e) {
                    bBreakFunc = true;
                    showAddrNotComplex();

                    e.printStackTrace();
                }

                break;
        }

        if (!bBreakFunc) {
            // This can run on the VRProcessResult thread, so the activity start is posted to the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Go to UIVoiceList
                    final Intent intent = UIVoiceList.getIntent(UiVoiceMain.this, MAIN_CMD_TYPE);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            });

        }
    }

    @Override
    public void onRecognitionEnd(Message msg) {

        if (stopIfActionCancle())
            return;

        // arg1 carries the outcome from the stop-recording message: 1 reads the results, 2 does
        // nothing, 3 and 5 show hints, and other values are ignored.
        switch (msg.arg1) {
            case 1: {
                DebugHelper.debugLog(TAG, "CNPMessage.MSG_RECOGNITION_OK");
                onRecognitionOk(msg);
                break;
            }

            case 2: {
                DebugHelper.debugLog(TAG, "CNPMessage.MSG_RECOGNITION_ABORT");
                break;
            }
            case 3: { // No Speech/timeout
                DebugHelper.debugLog(TAG, "CNPMessage.MSG_RECOGNITION_TIMEOUT");
                showTimeOutHint();
                break;
            }
            case 5: { // SDK recognition failed
                DebugHelper.debugLog(TAG, "CNPMessage.MSG_RECOGNITION_FAIL");
                showNoResultHint();
                break;
            }
        }
    }

    private void onRecognitionOk(Message msg) {

        DebugHelper.debugLog(TAG, "onRecognitionOk...");

        if (stopIfActionCancle())
            return;

        // Recognition ok,get NBest
        int[] nANBest = new int[] {
                20
        };
        // nANBest is in/out: 20 is the capacity passed in, matching these arrays, and afterwards
        // it is read as the count found. Results are used only when the return value is positive
        // and that count is non-zero.
        Integer[] outCmdNBestKind = new Integer[20];
        Integer[] outNBestKind = new Integer[20];
        LinkedHashMap<Integer, CNPRecog.ResData> linke = new LinkedHashMap<Integer, CNPRecog.ResData>();

        final int nGetNBestResult = mCnpRecog.GetNBest(nANBest, linke, outCmdNBestKind, outNBestKind);

        // no NBest ,error handling
        if (nGetNBestResult > 0 && nANBest[0] != 0) {
            // 取得NBest字串
            final String[] resultOfNBests = CnpRecogResult.getVoiceNBestResult(linke, outCmdNBestKind);

            // Cybron calback , to show all type of "NBest" response
            final int NEXT_LIST_TYPE = getTypeIdByKindResult(outNBestKind, outCmdNBestKind);

            if (resultOfNBests != null && resultOfNBests.length > 0)
                showRecognizerResultToastIfDebugOn(resultOfNBests);

            // getTypeIdByKindResult above sets mActionCmdType, so this copy must come after it;
            // mCmdType keeps the command for onPlayTtsDone when mFollow is 301.
            mCmdType = mActionCmdType;

            // Every result not matched below, including non-commands where mActionCmdType is -1,
            // runs executeAction on a worker thread.
            switch (mActionCmdType) {
                case VRUtils.VR_CMD_TYPE_NAVI2HOME: // navi to home
                    playNaviToHome();
                    break;
                case VRUtils.VR_CMD_TYPE_NAVI2OFFICE: // navi to office
                    playNaviToOffice();
                    break;
                case VRUtils.VR_CMD_TYPE_CLOSE: // close
                    playCloseVr();
                    break;
                default:
                    runExecuteActionCmdInThread(NEXT_LIST_TYPE, mActionCmdType, resultOfNBests);
                    break;
            }

        } else {
            showNoResultHint();
        }
    }

    void showRecognizerResultToastIfDebugOn(final String[] resultOfNBests) {
        // Shows only the top NBest string, and only when debugging is on or the VR result toast
        // setting is enabled.
        if (DebugHelper.checkOpen() || DebugHelper.showVrResultToast(this)) {
            String toastMsg = "Recognizer Result:" + resultOfNBests[0];
            Utility.showToast(UiVoiceMain.this, toastMsg);
        }
    }

    /**
     * Starts a new thread named VRProcessResult for each result; UI work inside must go through
     * runOnUiThread, as executeActionByListType does.
     */
    void runExecuteActionCmdInThread(final int NEXT_LIST_TYPE, final int VR_CMD_TYPE,
            final String[] resultOfNBests) {

        Thread threadExecAction = new Thread(new Runnable() {
            public void run() {
                executeAction(NEXT_LIST_TYPE, VR_CMD_TYPE, resultOfNBests);
            }
        }, "VRProcessResult");
        threadExecAction.start();
    }

    /**
     * Example: kind 0 with command 4 sets mActionCmdType to 4 and returns 4. Kind 0 with command 1
     * sets it to 1 and returns 0. Kind 2 returns 1 with mActionCmdType left at -1. Kind 1 or 3
     * returns 2, 4 returns 6, 5 returns 7. Any other kind, or a null first kind, returns -1.
     */
    int getTypeIdByKindResult(Integer[] outNBestKind, Integer[] outCmdNBestKind) {
        // Clear previous recognized cmd type.
        mActionCmdType = -1;
        int resultCmdType;

        // Get NBest Type from outNBestKind
        int NBEST_TYPE_ID;
        if (outNBestKind[0] != null)
            NBEST_TYPE_ID = Integer.parseInt(outNBestKind[0].toString());
        else
            NBEST_TYPE_ID = -1;

        switch (NBEST_TYPE_ID) {
            case 0: // Command active
                if (outCmdNBestKind[0].toString() != null)
                    mActionCmdType = outCmdNBestKind[0];
                else
                    mActionCmdType = -1;

                // Favorite/Contact/History commands continue as list types
                if (mActionCmdType == 3
                        || mActionCmdType == 4
                        || mActionCmdType == 5)
                    resultCmdType = mActionCmdType;
                else
                    resultCmdType = 0;
                break;
            case 1:
            case 3:
                resultCmdType = 2;
                break;
            case 2:
                resultCmdType = 1;
                break;
            case 4:
                resultCmdType = 6;
                break;
            case 5:
                resultCmdType = 7;
                break;
            default:
                resultCmdType = -1;
                break;
        }
        return resultCmdType;
    }

    public static Intent getIntentWithCurrentPage(Activity activity, int entryPage) {
        Intent intent = new Intent(activity, UiVoiceMain.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // FLAG_ACTIVITY_CLEAR_TOP:
        // if the activity being launched is already running in the
        // current task, then instead of launching a new instance of
        // that activity, all of the other activities on top of it will
        // be closed and this Intent will be delivered to the (now on
        // top) old activity as a new Intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // getBundle reads this extra back into VRUtils.EntryPage.
        intent.putExtra("BUNDLE_VOICE_ENTRY_PAGE", entryPage);

        return intent;
    }

    /**
     * Re-inflates vr_main and binds views and listeners again, then reapplies mCurrentSwitchGroup
     * so the new views show the same group as before.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setContentView(R.layout.vr_main);
        findViews();
        setListener();

        setActiveGroup(mCurrentSwitchGroup);
    }

    @Override
    public int getPlayingStringRes() {
        return R.string.vr_main_title;
    }

    @Override
    public int getRecordingStringRes() {
        return R.string.vr_main_speak_target;
    }

    /**
     * Runs on the UI thread, since initSdk creates it from onResume.
     */
    public final class CNPHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            DebugHelper.debugLog(TAG, "CNPHandler:handleMessage,what:" + msg.what);
            // Messages arriving after a cancel, or while no CNPRecog exists, are dropped.
            if (stopIfActionCancle() || mCnpRecog == null)
                return;

            logCnpHanderMessage(msg);

            switch (msg.what) {
                case 33: // Start recording
                    startAmplitude();
                    onRecognitionStart();
                    break;

                // The stop message is forwarded whole, since onRecognitionEnd reads its arg1 as
                // the outcome.
                case 34: { // Stop recording
                    stopAmplitude();
                    onRecognitionEnd(msg);
                    break;
                }

                case 35: { // Volume
                    showAmplitude(msg.arg1, msg.arg2);
                    break;
                }
                // Messages 5 and 6 only set mFollow to 301, so the next onPlayTtsDone runs the
                // saved mCmdType.
                case 5:
                {
                    mFollow = 301;
                    break;
                }
                case 6:
                    mFollow = 301;
                    break;
                default: {
                    super.handleMessage(msg);
                    break;
                }
            }
        }
    }

    /**
     * Returns true for every item after the base class has handled it; the home item also ends the
     * recognizing state and resets VRUtils.Counter.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case android.R.id.home:
                VRHelper.setVoiceRecognizing(false);
                VRUtils.Counter.resetCount();
                break;
        }

        return true;
    }

    /**
     * Passes the current entry page id on, so UiVoiceSelect receives the same
     * BUNDLE_VOICE_ENTRY_PAGE value.
     */
    @Override
    protected void showOptionDialogForDestOnly() {
        Intent intent = UiVoiceSelect.getIntent(this, getTargetPoint());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("BUNDLE_VOICE_ENTRY_PAGE", VRUtils.EntryPage.getId());
        startActivity(intent);
    }

    /**
     * Handlers are created once and kept across resumes, so initCnpRecog binds the same CNPHandler
     * each time.
     */
    @Override
    public void initSdk() {
        if (mVrHandler == null) {
            mVrHandler = new VrSDKHandler();
        }

        if (mCnpHandler == null) {
            mCnpHandler = new CNPHandler();
        }
    }
}
