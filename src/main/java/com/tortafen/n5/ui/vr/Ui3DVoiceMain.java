/*
 * Drives the main voice-command screen: on each resume it sets up the cloud speech SDK off the UI
 * thread, plays a spoken or beep prompt, and then reacts to recognizer events delivered to
 * AsrHandler. A successful recognition flows from onRecognitionEnd to onRecognitionOk, which
 * either runs a fixed command such as home, office, help or close, or routes the parsed result by
 * its action and mode to searchAddress, searchPOI or searchCrossRoad. Those all end in
 * searchMethods, which runs the matching VoiceCommandExecutor query and, when it does not throw,
 * stores the results in VRHelper and opens UI3DVoiceList. The inherited fields mFollow and
 * mCmdType carry state from recognition through prompt playback to onPlayTtsDone.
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

import com.tortafen.R;
import com.tortafen.n5.VRUtils;
import com.tortafen.n5.VoiceCommandExecutor;
import com.tortafen.n5.VoiceWaveFile;
import com.tortafen.n5.exception.AddressNotCompletion;
import com.tortafen.n5.exception.PoiNotFoundException;
import com.tortafen.n5.vr.VRHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.NavikingTracking;
import com.tortafen.utility.Utility;
import com.velvalia.asr.AsrResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executors;

public class Ui3DVoiceMain extends BaseVoiceControl3DActivity {

    /**
     * Passed as the city or town id whenever the recognizer gave none; searchPOI replaces it only
     * when a non-empty id is present.
     */
    private static final String DEFAULT_CITY_OR_TOWNID = "-1";

    public static final String TAG = "UI3DVoiceMain";

    /**
     * Handed to createAsrRecognizer in the background setup, so every recognizer event reaches
     * AsrHandler; it is built in onCreate, before onResume can start that setup.
     */
    public Handler mUIHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Marks voice recognition as active; the Up/home option in onOptionsItemSelected clears
        // this flag again.
        VRHelper.setVoiceRecognizing(true);
        setHasRunOnce();

        mUIHandler = new AsrHandler();

    }

    @Override
    public int getLayoutId() {

        return R.layout.vr_main;
    }

    @Override
    public void onResume() {

        super.onResume();

        mHciCloudAsrSdk = null; // reset so that the SDK gets initialized again

        initSdk();
        // With the SDK field just cleared, this takes the background-setup branch instead of
        // playing the prompt at once.
        executeToRecognitionTask();

    }

    /**
     * Builds the recognizer and player on a worker thread when no SDK instance exists, then plays
     * the prompt; if an instance already exists it plays the prompt straight away.
     */
    void executeToRecognitionTask() {


        if (mHciCloudAsrSdk == null) {
            // Each call runs on a newly created cached thread pool rather than on AsyncTask's
            // default serial executor.
            new AsyncTask<Object, Object, Integer>() {

                private ProgressDialog mRecogProgress;

                final int SUCCESS = 0;
                final int FAILED = 1;

                // Runs only from onPreExecute, so the cancellable progress dialog is created on
                // the UI thread.
                Runnable mShowProgress = new Runnable(){
                    public void run() {
                        ProgressDialog dialog = ProgressDialog.show(Ui3DVoiceMain.this, null, getString(R.string.loading), true, true, mProgressCancel);
                        mRecogProgress = dialog;
                    }
                };

                Runnable mDismissProgress = new Runnable(){
                    public void run() {
                        if (mRecogProgress!= null) {
                            mRecogProgress.dismiss();
                            mRecogProgress = null;
                        }
                    }
                };

                // Cancelling the dialog sets mFollow to 301, the value onPlayTtsDone treats as
                // "run the stored command in mCmdType".
                DialogInterface.OnCancelListener mProgressCancel = new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        mFollow = 301;
                    }
                };

                @Override
                protected void onPreExecute() {

                    super.onPreExecute();
                    DebugHelper.debugLog("VRUtils", "onPreExecute()");
                    // The executor state is reset and the UI switched to the playing group before
                    // any setup work starts.
                    VoiceCommandExecutor.reset();
                    setActiveGroup(BaseVoiceActivity.SwitchGroup.SW_GROUP_VR_PLAYING);
                    mShowProgress.run();

                }

                @Override
                protected Integer doInBackground(Object... params) {

                    DebugHelper.debugLog("VRUtils", "doInBackground()");
                    // The SDK must be initialised here before the createAsrRecognizer call below
                    // dereferences mHciCloudAsrSdk.
                    initHiCloudSdk(mVrHandler);
                    VRUtils.init(getResources());

                    int resultCode = SUCCESS;

                    // The player is created only if the recognizer was created; a non-zero code
                    // from either call makes the task return FAILED.
                    if (mHciCloudAsrSdk.createAsrRecognizer(mUIHandler, "asr.cloud.dialog") != 0) {
                        Log.v(TAG, "create recognizer fail!");
                        resultCode = FAILED;
                    } else if (mHciCloudAsrSdk.createPlay() != 0) {
                        DebugHelper.debugLog(TAG, "create TTS fail!");
                        resultCode = FAILED;
                    }

                    return resultCode;
                }

                @Override
                protected void onPostExecute(Integer resultCode) {
                    super.onPostExecute(resultCode);

                    // The dialog is dismissed on both outcomes; on FAILED nothing else happens, so
                    // no prompt plays and no recognition starts.
                    mDismissProgress.run();

                    if (resultCode == SUCCESS) {
                        playWhereToGoThenRecogn();
                    }
                    DebugHelper.debugLog("VRUtils", "onPostExecute(),leave");
                }


            }.executeOnExecutor(Executors.newCachedThreadPool());

        } else {
            playWhereToGoThenRecogn();
        }
    }

    /**
     * Picks beep mode when checkReplaceBeepSoundType returns 1, chooses the prompt wave and
     * sentence, then plays them.
     */
    void playWhereToGoThenRecogn(){

        boolean bReplaceToBeepSound;
        int bReplaceToBeepSoundType = VRUtils.checkReplaceBeepSoundType(this);

        if (bReplaceToBeepSoundType == 1) {
            bReplaceToBeepSound = true;
        } else {
            bReplaceToBeepSound = false;
        }
        final String waveFilePath = getWhereToGoFilePath(bReplaceToBeepSound);
        final String speakSentence = getWhereToGoSentence(bReplaceToBeepSound);
        // Both getters above read mIsRunOnce before it is cleared here; any later prompt in this
        // activity therefore uses the enter-again wave and the re-input sentence.
        mIsRunOnce = false;
        DebugHelper.debugLog("UI3DVoiceMain", "playWhereToGoThenRecogn");
        play(true, speakSentence, waveFilePath, true, bReplaceToBeepSound);
    }

    /**
     * In beep mode the result is always a beep wave; otherwise the enter-again group is used when
     * mIsRunOnce is false or the global flag is set, and the flag is cleared so it applies to one
     * prompt only.
     */
    String getWhereToGoFilePath(boolean bReplaceToBeepSound){

        String waveFilePath;

        if (!bReplaceToBeepSound) {

            if (!mIsRunOnce || VRUtils.bPlayWaveEnterAgain) {
                waveFilePath = VoiceWaveFile.getRandomWavePath(this, VoiceWaveFile.WAVES_02_ENTER_AGAIN);
                VRUtils.bPlayWaveEnterAgain = false;
            } else {
                waveFilePath = getWavePathIfHasTarget();
            }

        } else {
            waveFilePath = VoiceWaveFile.getRandomWavePath(this, VoiceWaveFile.WAVES_26_BEEP_START_TO_SPEAK);
        }

        return waveFilePath;
    }

    /**
     * Returns an empty sentence in beep mode, so only the beep wave is played.
     */
    String getWhereToGoSentence(boolean bReplaceToBeepSound){
        if(!bReplaceToBeepSound){
            if (!mIsRunOnce) {
                return getString(R.string.vr_please_reinput);
            } else {
                return getString(R.string.vr_speak_command);
            }
        } else {
            return "";
        }
    }

    String getWavePathIfHasTarget(){

        String waveFilePath;
        boolean bNoTarget = false;
        if(bNoTarget){
            waveFilePath = VoiceWaveFile.getRandomWavePath(this, VoiceWaveFile.WAVES_02_WHERE_TO_GO);
        } else {
            waveFilePath = VoiceWaveFile.getRandomWavePath(this, VoiceWaveFile.WAVES_02_WHERE_TO_GO_A);
        }

        return waveFilePath;
    }

    /**
     * Only reacts when the action has not been cancelled; arg1 values other than 1, 2, 3, 5 and 7
     * are ignored.
     */
    @Override
    public void onRecognitionEnd(Message msg) {
        if(!stopIfActionCancle()){

            switch (msg.arg1) {
                case 1:    //识别完成
                    DebugHelper.debugLog(TAG, "CNPMessage.MSG_RECOGNITION_OK");
                    AsrResult mAsrResult = (AsrResult) msg.obj;
                    // The first candidate is shown before onRecognitionOk routes the same message.
                    showRecognizerResultToastIfDebugOn(mAsrResult.getResult());
                    onRecognitionOk(msg);
                    break;
                case 2:    //识别停止
                    DebugHelper.debugLog(TAG, "CNPMessage.MSG_RECOGNITION_ABORT");
                    break;
                case 3:    //识别超时，用户长时间没有反应
                    DebugHelper.debugLog(TAG, "CNPMessage.MSG_RECOGNITION_TIMEOUT");
                    showTimeOutHint();
                    break;
                case 5:    //没有识别到语音
                    DebugHelper.debugLog(TAG, "CNPMessage.MSG_RECOGNITION_FAIL");
                    showNoResultHint();
                    break;
                case 7:    //连接云识别超时
                    DebugHelper.debugLog(TAG, "CNPMessage.MSG_RECOGNITION_CONNECT_TIMEOUT");
                    stopAmplitude();
                    showConnectTimeOutHint();
                    break;
            }
        }
    }

    /**
     * Shows only the first candidate, mResult[0], and only when debug mode or the result-toast
     * setting is on.
     */
    void showRecognizerResultToastIfDebugOn(String[] mResult){
        if (DebugHelper.checkOpen() || DebugHelper.showVrResultToast(this)) {
            String toastMsg = "Recognizer Result:" + mResult[0];
            Utility.showLongToast(this, toastMsg);
        }
    }


    /**
     * For recognized commands, home, office, close and cancel first play their own prompt, with
     * the type kept in mCmdType for onPlayTtsDone; every other command and every non-command
     * result goes straight to executeAction.
     */
    private void onRecognitionOk(Message msg) {
        DebugHelper.debugLog(TAG, "onRecognitionOk...");

        if(!stopIfActionCancle()){
            AsrResult mAsrResult = (AsrResult) msg.obj;

            String[] mResult = mAsrResult.getResult();
            DebugHelper.debugLog(TAG, "onRecognition Result:" + mResult);
            DebugHelper.debugLog(TAG, "onRecognition RawResult:" + mAsrResult.getRawData());

            if (mAsrResult.isCommand()) {
                mCmdType = VRUtils.checkMultiCommandMode(1, mAsrResult.getMode());

                switch (mCmdType) {
                    case VRUtils.VR_CMD_TYPE_NAVI2HOME:    // navigate home
                        playNaviToHome();
                        break;

                    case VRUtils.VR_CMD_TYPE_NAVI2OFFICE:    // navigate to office
                        playNaviToOffice();
                        break;

                    case VRUtils.VR_CMD_TYPE_CLOSE:    // close
                    case VRUtils.VR_CMD_TYPE_CANCEL:
                        playCloseVr();
                        break;

                    default:
                        executeAction(mAsrResult);
                        break;
                }
            } else {
                executeAction(mAsrResult);
            }
        }

    }

    /**
     * Recomputes the command type from the result's mode with the same checkMultiCommandMode call
     * as onRecognitionOk, so the two always agree on the type.
     */
    private void executeAction(AsrResult mAsrResult) {

        if(!stopIfActionCancle()){
            DebugHelper.debugLog(TAG, "executeAction");

            if (mAsrResult.isCommand()) {
                int cmdType = VRUtils.checkMultiCommandMode(1, mAsrResult.getMode());
                executeActionCommands(cmdType);

            } else {
                executeActionByListType(mAsrResult);
            }

        }
    }

    /**
     * Maps a command type to its screen action; any type not listed falls to showTimeOutHint.
     */
    private void executeActionCommands(int returnCmdType) {

        if(!stopIfActionCancle()){

            switch (returnCmdType) {
                case VRUtils.VR_CMD_TYPE_NAVI2HOME:
                    DebugHelper.debugLog(TAG, "VR_CMD_TYPE_NAVI2HOME");
                    prepareToHomePoi();
                    break;

                case VRUtils.VR_CMD_TYPE_NAVI2OFFICE:
                    DebugHelper.debugLog(TAG, "VR_CMD_TYPE_NAVI2OFFICE");
                    prepareToOfficePoi();
                    break;

                case VRUtils.VR_CMD_TYPE_BACK2NAVI:
                    DebugHelper.debugLog(TAG, "VR_CMD_TYPE_BACK2NAVI");
                    backToNavi();
                    break;

                case VRUtils.VR_CMD_TYPE_HELP:
                    DebugHelper.debugLog(TAG, "VR_CMD_TYPE_HELP");
                    startActivityHelp();
                    break;

                case VRUtils.VR_CMD_TYPE_HOME:
                    DebugHelper.debugLog(TAG, "VR_CMD_TYPE_HOME");
                    backToUiHome();
                    break;

                case VRUtils.VR_CMD_TYPE_CLOSE:
                case VRUtils.VR_CMD_TYPE_CANCEL:
                    DebugHelper.debugLog(TAG, "VR_CMD_TYPE_CLOSE");

                    //播放进入语音那一页
                    backToEntryPage();

                    break;
                default:
                    showTimeOutHint();
                    break;
            }

        }
    }

    /**
     * Does nothing when getResult() is null; otherwise routes by action: "map" to address search,
     * "route" by mode, "poi list" to POI search, and anything else to a plain result search after
     * reporting the result as unanalysed.
     */
    private void executeActionByListType(AsrResult mAsrResult) {

        if(!stopIfActionCancle()){
            if (mAsrResult.getResult() != null){

                if (mAsrResult.getPOI() != null){
                    // A POI name containing "Seven Eleven" bypasses all action routing and
                    // searches the fixed POI id list with the POI/brand flag set, returning early.
                    if (mAsrResult.getPOI().matches("(.*)Seven Eleven(.*)")) {
                        searchMethods(2, getResultList("B010106"), mAsrResult.getResult(), DEFAULT_CITY_OR_TOWNID, true, false);
                        DebugHelper.debugLog("HciCloudAsrSdk", "Action:Special Case, Search Method:POIID, Search By:POIID");
                        return;//return by special case
                    }
                }

                if (mAsrResult.getAction() != null && mAsrResult.getAction().equals("map")) {

                    searchAddress(mAsrResult);

                } else if (mAsrResult.getAction() != null && mAsrResult.getAction().equals("route")) {
                    // A route without a mode cannot be classified, so it is reported and searched
                    // with the raw recognizer candidates; the empty analysis string makes
                    // searchMethods fall back to them.
                    if (mAsrResult.getMode() == null) {
                        NavikingTracking.ServerAgent.uploadInvaildVRResult(this,mAsrResult.getResult(),"","AnalysisNoResult");
                        searchMethodsByResult(2,"",mAsrResult.getResult());
                        DebugHelper.debugLog("HciCloudAsrSdk", "Action:route, Search Method:LocalFilterResult, Search By:Result");
                    } else if (mAsrResult.getMode().equals("navi intersection")) {
                        searchCrossRoad(mAsrResult);
                    } else {
                        // The three address-like modes go to address search; any other non-null
                        // mode is treated as a POI query.
                        if (mAsrResult.getMode().equals("navi address") || mAsrResult.getMode().equals("navi") || mAsrResult.getMode().equals("search add")) {
                            searchAddress(mAsrResult);
                        } else {
                            searchPOI(mAsrResult);
                        }
                    }
                } else if (mAsrResult.getAction() != null && mAsrResult.getAction().equals("poi list")) {

                    searchPOI(mAsrResult);

                }
                else {
                    NavikingTracking.ServerAgent.uploadInvaildVRResult(this,mAsrResult.getResult(),"","AnalysisNoResult");
                    searchMethodsByResult(2,"",mAsrResult.getResult());
                    DebugHelper.debugLog("HciCloudAsrSdk", "Action:no, Search Method:LocalFilterResult, Search By:Result");
                }
            }

        }
    }

    /**
     * Chooses the first available key in this order: surroundings id, "locate" mode, country,
     * place, destination, and finally the raw result alone.
     */
    public void searchAddress(AsrResult mAsrResult){
        if (mAsrResult.getSurroundingsId() != null) {
            // A surroundings id may hold several ids separated by colons; getResultList splits
            // them and the surroundings flag selects executeSurrounding.
            searchMethods(2, getResultList(mAsrResult.getSurroundingsId()), mAsrResult.getResult(), DEFAULT_CITY_OR_TOWNID, false, true);
            DebugHelper.debugLog("HciCloudAsrSdk", "Action:Address, Search Method:Surroundings, Search By:SurroundingsID");

        } else if (mAsrResult.getMode() != null && mAsrResult.getMode().equals("locate")) {
            NavikingTracking.ServerAgent.uploadInvaildVRResult(this,mAsrResult.getResult(),"","AnalysisNoResult");
            searchMethodsByResult(2,"",mAsrResult.getResult());
            DebugHelper.debugLog("HciCloudAsrSdk", "Action:Address, Search Method:Result, Search By:Result");

        } else if (mAsrResult.getCountry() != null) {
            // Without a village, the country is combined with the street suffix after it or the
            // town before it; for example country "B" and town "A" give "AB".
            if(mAsrResult.getVillage() == null){

                String result = mAsrResult.getCountry();

                if (mAsrResult.getStreetSuffix() != null) {
                    result = result + mAsrResult.getStreetSuffix();
                    searchMethodsByResult(1, result, mAsrResult.getResult());
                    DebugHelper.debugLog("HciCloudAsrSdk", "Action:map, Search Method:Address(Country), Search By:Country+Village+StreetSuffix");
                } else if (mAsrResult.getTown() != null) {
                    result = mAsrResult.getTown() + result;
                    searchMethodsByResult(1, result, mAsrResult.getResult());
                    DebugHelper.debugLog("HciCloudAsrSdk", "Action:map, Search Method:Address(Country), Search By:Town+Country");
                } else {
                    searchMethodsByResult(1, result, mAsrResult.getResult());
                    DebugHelper.debugLog("HciCloudAsrSdk", "Action:map, Search Method:Address(Country), Search By:Country");
                }
            } else {

                // When a village is present, the place name wins over the country.
                if (mAsrResult.getPlace() != null) {
                    searchMethodsByResult(1, mAsrResult.getPlace(), mAsrResult.getResult());
                    DebugHelper.debugLog("HciCloudAsrSdk", "Action:map, Search Method:Address(Country), Search By:Place");
                } else {
                    searchMethodsByResult(1, mAsrResult.getCountry(), mAsrResult.getResult());
                    DebugHelper.debugLog("HciCloudAsrSdk", "Action:map, Search Method:Address(Country), Search By:Country");
                }

            }
        } else if (mAsrResult.getPlace() != null) {
            searchMethodsByResult(1, mAsrResult.getPlace(), mAsrResult.getResult());
            DebugHelper.debugLog("HciCloudAsrSdk", "Action:map, Search Method:Address, Search By:Place");

        } else if (mAsrResult.getToWhere() != null) {
            searchMethodsByResult(1, mAsrResult.getToWhere(), mAsrResult.getResult());
            DebugHelper.debugLog("HciCloudAsrSdk", "Action:map, Search Method:Address, Search By:Place");

        }else {
            searchMethodsByResult(1, "", mAsrResult.getResult());
            DebugHelper.debugLog("HciCloudAsrSdk", "Action:map, Search Method:Address, Search By:Result");
        }
    }

    /**
     * A non-empty town id overrides a non-empty city id, so city "12" with town "34" searches with
     * "34"; only the POI-id path passes this id on, and the other paths use the default "-1"
     * through searchMethodsByResult.
     */
    public void searchPOI(AsrResult mAsrResult){
        String mCityOrTownid = DEFAULT_CITY_OR_TOWNID;
        if (mAsrResult.getCityId() != null && !mAsrResult.getCityId().equals(""))
        {
            mCityOrTownid = mAsrResult.getCityId();
        }
        if (mAsrResult.getTownId() != null && !mAsrResult.getTownId().equals(""))
        {
            mCityOrTownid = mAsrResult.getTownId();
        }

        if (mAsrResult.getPOIId() != null) {
            searchMethods(2, getResultList(mAsrResult.getPOIId()), mAsrResult.getResult(), mCityOrTownid, true, false);
            DebugHelper.debugLog("HciCloudAsrSdk", "Action:poi list, Search Method:POI, Search By:POIID");

        } else if (mAsrResult.getPOI() != null) {
            searchMethodsByResult(2, mAsrResult.getPOI(), mAsrResult.getResult());
            DebugHelper.debugLog("HciCloudAsrSdk", "Action:poi list, Search Method:POI, Search By:POI");

        } else if (mAsrResult.getToWhere() != null) {
            searchMethodsByResult(2, mAsrResult.getToWhere(), mAsrResult.getResult());
            DebugHelper.debugLog("HciCloudAsrSdk", "Action:poi list, Search Method:POI, Search By:To");

        } else {
            searchMethodsByResult(2, "", mAsrResult.getResult());
            DebugHelper.debugLog("HciCloudAsrSdk", "Action:poi list, Search Method:POI, Search By:Result");
        }
    }

    /**
     * Without a destination this falls back to a POI search over the raw candidates; otherwise the
     * destination goes to the cross-road search, type 7.
     */
    public void searchCrossRoad(AsrResult mAsrResult){
        if (mAsrResult.getToWhere() == null) {
            searchMethodsByResult(2, "", mAsrResult.getResult());
            return;
        }
        searchMethodsByResult(7, mAsrResult.getToWhere(), mAsrResult.getResult());
        DebugHelper.debugLog("HciCloudAsrSdk", "Action:route, Search Method:CrossRoad, Search By:ToWhere");

    }

    /**
     * Splits on colons when the string contains one, otherwise wraps it whole: "a:b" gives
     * {"a","b"} and "" gives {""}.
     */
    public String[] getResultList(String mResult){
        String ResultList[];
        if (mResult.matches("(.*):(.*)")) {
            ResultList = mResult.split(":");
        }else{
            ResultList = new String[]{mResult};
        }
        return ResultList;
    }

    /**
     * Always searches with the default city or town id and with both the POI/brand and
     * surroundings flags off.
     */
    public void searchMethodsByResult(int cmdType,String mResult,String[] mResultArray){
        String mCityOrTownid = DEFAULT_CITY_OR_TOWNID;
        boolean isPOIorBrdSearch = false;
        boolean isSurroundingsSearch = false;

        searchMethods(cmdType, getResultList(mResult), mResultArray, mCityOrTownid, isPOIorBrdSearch, isSurroundingsSearch);
    }

    /**
     * cmdType 1 and 6 run the address query, 2 the POI query and 7 the cross-road query; any other
     * value runs no query but still opens the result list.
     */
    public void searchMethods(int cmdType, String[] mVrAnaylizeResults, final String[] mVrResult, String mCityOrTownid, boolean isPOIorBrdSearch, boolean isSurroundingsSearch) {

        boolean bBreakFunc = false;

        final ArrayList<String> NBest = new ArrayList<String>();
        // An empty first analysis entry means nothing was parsed, so the candidate list is filled
        // with the raw recognizer results instead.
        if(mVrAnaylizeResults[0].equals("")){
            Collections.addAll(NBest, mVrResult);
        }else{
            Collections.addAll(NBest, mVrAnaylizeResults);
        }

        switch (cmdType) {

            case 1:    // address
            case 6:
                try {
                    // Address and cross-road queries get the split analysis strings, not the
                    // candidate list.
                    VoiceCommandExecutor.executeAddress(mVrAnaylizeResults);
                } catch (AddressNotCompletion e) {
                    bBreakFunc = true;
                    showAddrNotComplex();
                    e.printStackTrace();
                }
                break;
            case 2:    // POI
                try {
                    if (isSurroundingsSearch) {
                        VoiceCommandExecutor.executeSurrounding(this, NBest);
                    } else if (isPOIorBrdSearch) {
                        VoiceCommandExecutor.executePoi(this, NBest, mCityOrTownid);
                    } else {
                        VoiceCommandExecutor.executePoi(this, NBest);
                    }
                } catch (PoiNotFoundException e) {
                    showNoResultHint();
                    bBreakFunc = true;
                    e.printStackTrace();
                }
                break;
            case 7:    // cross road
                try {
                    DebugHelper.debugLog("HciCloudAsrSdk", mVrAnaylizeResults[0]);
                    VoiceCommandExecutor.execute3DCrossRoads(this, mVrAnaylizeResults);
                } catch (AddressNotCompletion e) {
                    bBreakFunc = true;
                    showAddrNotComplex();
                    e.printStackTrace();
                }
                break;

        }
        // On a thrown query the failure is reported and the list is not opened; otherwise the
        // results are stored in VRHelper's static fields before UI3DVoiceList starts, which
        // receives only the command type.
        if(bBreakFunc){
            NavikingTracking.ServerAgent.uploadInvaildVRResult(this, mVrResult, mVrAnaylizeResults[0], "EngineNotFind");
        } else {
            final int MAIN_CMD_TYPE = cmdType;
            // Posted to the UI thread so the activity is started from there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    VRHelper.mAsrRecogResult = mVrResult;
                    VRHelper.mAsrAnalysisResult = mVrAnaylizeResults[0];
                    Intent intent = UI3DVoiceList.getIntent(Ui3DVoiceMain.this, MAIN_CMD_TYPE);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Ignores every message once the action is cancelled; messages 5 and 6 set mFollow to 301, and
     * any other unknown what goes to Handler's default handling.
     */
    public class AsrHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            DebugHelper.debugLog(TAG, "CNPHandler:handleMessage,what:" + msg.what);
            if(!stopIfActionCancle()){

                logCnpHanderMessage(msg);
                switch (msg.what) {
                    case 33:    //开始录音
                        startAmplitude();
                        onRecognitionStart();
                        break;
                    case 34:    //结束录音
                        stopAmplitude();
                        stopRecognizeAnimation();
                        // The recording-end message carries the outcome in arg1, which
                        // onRecognitionEnd switches on.
                        onRecognitionEnd(msg);
                        break;
                    case 36:    //录音开始
                        stopAmplitude();
                        startRecognizeAnimation();
                        break;
                    case 35:    //能量
                        showAmplitude(msg.arg1, msg.arg2);
                        break;

                    case 5:
                        mFollow = 301;
                        break;
                    case 6:
                        mFollow = 301;
                        break;

                    default:
                        super.handleMessage(msg);
                }
            }

        }
    }

    @Override
    public void setListener() {

        ((Button) findViewById(R.id.btnQuestion)).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                startActivityHelp();
            }
        });
    }


    /**
     * Reads the entry-page id written by getIntentWithCurrentPage or showOptionDialogForDestOnly
     * and stores it in VRUtils.EntryPage.
     */
    @Override
    public void getBundle(Bundle bundle) {
        if(bundle != null){
            VRUtils.EntryPage.setId(bundle.getInt("BUNDLE_VOICE_ENTRY_PAGE"));
        }
    }

    /**
     * Acts after prompt playback by mFollow: 304 starts a new recognition, 301 runs the stored
     * command when mCmdType is not -1, and 302, 303 or any other value does nothing.
     */
    @Override
    public void onPlayTtsDone(Message msg) {

        if(!stopIfActionCancle()){
            if(mFollow == 303){
                //nothing
            }else if(mFollow == 302){ //nothing

            }else if(mFollow == 304){
                mHciCloudAsrSdk.startRecog("1000", "1000");
            }else if(mFollow == 301) {
                if(mCmdType != -1){
                    executeActionCommands(mCmdType);
                }
            }

        }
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
     * Creates the SDK handler only once and reuses it across resumes; the handler is what
     * doInBackground passes to initHiCloudSdk.
     */
    @Override
    public void initSdk() {

        if (mVrHandler == null) {
            mVrHandler = new BaseVoiceActivity.VrSDKHandler();
        }
    }

    /**
     * CLEAR_TOP lets an existing instance of this screen be reused, and the entry page rides along
     * under the key getBundle reads.
     */
    public static Intent getIntentWithCurrentPage(Activity activity, int entryPage) {

        Intent intent = new Intent(activity, Ui3DVoiceMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("BUNDLE_VOICE_ENTRY_PAGE", entryPage);

        return intent;
    }


    /**
     * A new layout means new views, so views and listeners are looked up again and the current
     * switch group is reapplied to them.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setContentView(R.layout.vr_main);
        findViews();
        setListener();
        setActiveGroup(mCurrentSwitchGroup);

    }

    /**
     * Returns true for every item after the superclass call; only Up/home also clears the
     * recognizing flag and resets VRUtils.Counter.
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
     * Forwards the stored entry-page id so the selection screen can pass it on in the same extra
     * key.
     */
    @Override
    protected void showOptionDialogForDestOnly() {

        Intent intent = UiVoiceSelect.getIntent(this, getTargetPoint());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("BUNDLE_VOICE_ENTRY_PAGE", VRUtils.EntryPage.getId());
        startActivity(intent);
    }

}
