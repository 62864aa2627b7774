/*
 * Shows spoken-search results handed over in an Intent as a list, reads the current row aloud and
 * lets the user pick, skip or confirm a row by voice or by tapping. getIntent and getFavIntent
 * pack a result list and a type code, and getBundle rebuilds mListItems from the bundle according
 * to that type and fills the ListView. Playback ends in onPlayerFinish, which restarts the
 * recorder or re-announces the row, and recognition ends in onRecogFinish, whose command moves
 * mListIndex or calls naviToLocation. naviToLocation loads the selected row into the inherited
 * target fields through updateNaviInfo, checks it, then plays the ready-to-go prompt, guarded by
 * bExecuteNaviAction so it succeeds once per resume.
 */
package com.tortafen.vr.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tortafen.R;
import com.tortafen.db.AllHistoryDBAdapter;
import com.tortafen.db.helper.AllHistoryHelper;
import com.tortafen.model.FavItemN3;
import com.tortafen.model.KwPosition;
import com.tortafen.model.ListItem;
import com.tortafen.model.TargetPoint;
import com.tortafen.n5.VRUtils;
import com.tortafen.n5.adapter.VoiceListAdapter;
import com.tortafen.navi.SearchEngine;
import com.tortafen.navi.TargetManager;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.LocationSearchManager;
import com.tortafen.utility.NavikingTracking;
import com.tortafen.vr.AsrLocalAnalyzer;
import com.tortafen.vr.IAsrLocalAnalyzerCallback;
import com.tortafen.vr.NdbResultConverter;
import com.tortafen.vr.VoiceWaveHelper;
import com.velvalia.asr.AsrResult;

import java.util.ArrayList;

import kr.co.citus.engine.struct.NDB_RESULT;

public class HciVoiceListActivity extends HciVoiceBaseActivity {

    private static final String TAG = "HciVoiceListActivity";
    private static final String BUNDLE_VR_LIST_DATA = "bundle_vr_list_data";
    private static final String BUNDLE_VR_ASRRESULT = "bundle_vr_asr_result";
    /**
     * Key for the favourites list, used instead of BUNDLE_VR_LIST_DATA when the type is 2023;
     * getFavIntent sets it and adds no ASR result.
     */
    private static final String BUNDLE_VR_FAV_LIST_DATA = "bundle_vr_fav_list_data";
    private static final String BUNDLE_RESULT_TYPE = "bundle_result_type";

    ListView mListView;

    /**
     * updateNaviInfo indexes this list, or mFavArrayList for type 2023, with the same mListIndex
     * that selects the highlighted row in mListItems.
     */
    ArrayList<NDB_RESULT> mNDBResultItems;
    ArrayList<FavItemN3> mFavArrayList;
    ArrayList<ListItem> mListItems;
    /**
     * Position of the row being offered; it goes back to 0 on an out-of-range pick, on the joke
     * command and on wrap-around after the last row.
     */
    int mListIndex = 0;
    /**
     * Type code from the bundle: 2023 selects the favourites list, any other value makes
     * updateNaviInfo use the NDB_RESULT list.
     */
    int mType;

    AsrResult mAsrResult;
    /**
     * Set once a row reaches naviToLocation's checks; onDestroy reports the ASR result as
     * unmatched while it is still false.
     */
    boolean isFindResult = false;

    AllHistoryHelper<AllHistoryDBAdapter> mHistoryHelper;

    String mDisplayHintTargetAddr = "";
    String mDisplayHintTargetName = "";

    /**
     * Blocks naviToLocation after a row was accepted; onResume clears it.
     */
    boolean bExecuteNaviAction = false;

    /**
     * Builds the launch Intent for search results; the AsrResult travels along so onDestroy can
     * report it if no row is chosen.
     */
    public static Intent getIntent(Context ctx, ArrayList<NDB_RESULT> voiceListData, AsrResult asrResult, int type) {
        Intent intent = new Intent();
        intent.setClass(ctx, HciVoiceListActivity.class);
        intent.putExtra(BUNDLE_VR_ASRRESULT, asrResult);
        intent.putParcelableArrayListExtra(BUNDLE_VR_LIST_DATA, voiceListData);
        intent.putExtra(BUNDLE_RESULT_TYPE, type);
        return intent;
    }

    private void initHistoryHelper() {
        mHistoryHelper = new AllHistoryHelper<AllHistoryDBAdapter>(this, new AllHistoryDBAdapter(this));
    }

    /**
     * Favourites variant: it carries no AsrResult, so getParcelableExtra yields null for
     * mAsrResult and onDestroy never uploads a report for this list.
     */
    public static Intent getFavIntent(Context ctx, ArrayList<FavItemN3> voiceFavListData, int type) {
        Intent intent = new Intent();
        intent.setClass(ctx, HciVoiceListActivity.class);
        intent.putParcelableArrayListExtra(BUNDLE_VR_FAV_LIST_DATA, voiceFavListData);
        intent.putExtra(BUNDLE_RESULT_TYPE, type);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.vr_list;
    }

    @Override
    public int getPlayingStringRes() {
        return R.string.vr_recong_result;
    }

    /**
     * Chooses the prompt by position: a single row or the last row offers re-input, any earlier
     * row offers moving on. With 3 rows and mListIndex 2, bIsLast is true and vr_go_or_reinput is
     * used.
     */
    @Override
    public int getRecordingStringRes() {

        boolean bSingleLit = mListItems.size() == 1;
        boolean bIsLast = mListItems.size() - 1 == mListIndex;

        if (bSingleLit || bIsLast) {
            return R.string.vr_go_or_reinput;
        } else {
            return R.string.vr_go_or_next;
        }
    }

    @Override
    public void getBundle(Bundle savedInstanceState) {
        super.getBundle(savedInstanceState);
        if (savedInstanceState != null) {

            // The type and list come from savedInstanceState, while the ASR result is read from
            // the launching Intent.
            mType = savedInstanceState.getInt(BUNDLE_RESULT_TYPE);
            mAsrResult = getIntent().getParcelableExtra(BUNDLE_VR_ASRRESULT);

            // The result type decides how the list items are built
            switch (mType) {
                // Types 2020 to 2022 share the NDB_RESULT list and differ only in which converter
                // builds the rows. A type outside 2020 to 2023 leaves mListItems null, so
                // updateViews and executeStartUp return early.
                case 2020:
                    mNDBResultItems = savedInstanceState.getParcelableArrayList(BUNDLE_VR_LIST_DATA);
                    mListItems = NdbResultConverter.getListItemOfPoi(mNDBResultItems);
                    break;
                case 2021:
                    mNDBResultItems = savedInstanceState.getParcelableArrayList(BUNDLE_VR_LIST_DATA);
                    mListItems = NdbResultConverter.getListItemOfAddress(R.drawable.icon_search_address, mNDBResultItems);
                    break;
                case 2022:
                    mNDBResultItems = savedInstanceState.getParcelableArrayList(BUNDLE_VR_LIST_DATA);
                    mListItems = NdbResultConverter.getListItemOf3DCrossRoad(mNDBResultItems);
                    break;
                case 2023:
                    mFavArrayList = savedInstanceState.getParcelableArrayList(BUNDLE_VR_FAV_LIST_DATA);
                    mListItems = NdbResultConverter.getListItemOfFavorite(this, mFavArrayList);
                    break;

            }
            // Runs only when a bundle was given; with a null bundle no list is built here.
            updateViews();
        }
    }

    @Override
    protected void naviTo() {
        super.naviTo();
    }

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

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHistoryHelper();
    }

    protected void onResume() {
        super.onResume();
        // Cleared so a row can be accepted again after coming back, for example from
        // HciVoiceSelectActivity.
        bExecuteNaviAction = false;

        // Replays the current row only when the service is already bound; onInitSuccess also calls
        // executeStartUp.
        if (bBindHciService)
            executeStartUp();
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    public void findViews() {
        super.findViews();

        mListView = (ListView) findViewById(R.id.listView);
    }

    /**
     * Binds mListItems to a new VoiceListAdapter; a tap sets mListIndex and goes through the same
     * naviToLocation path as a spoken confirm.
     */
    private void updateViews() {
        VoiceListAdapter adp = new VoiceListAdapter(this, -1);

        if (mListItems == null) return;

        adp.setListItems(mListItems);
        mListView.setAdapter(adp);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListIndex = position;
                naviToLocation();
            }
        });
    }

    @Override
    void onInitSuccess() {
        executeStartUp();
    }

    /**
     * Speaks the current row's top-left text, picking the "last" prompt for a single or final row
     * to match getRecordingStringRes. Returns without speaking when the list is missing or empty
     * or the index is past its end.
     */
    private void executeStartUp() {
        if (mListItems == null || mListItems.isEmpty()) return;

        if (mListIndex >= mListItems.size()) return;

        boolean bSingleLit = mListItems.size() == 1;
        boolean bIsLast = mListItems.size() - 1 == mListIndex;

        try {

            if (bSingleLit || bIsLast) {

                VoiceWaveHelper.playRepeatWhereToGoLast(this, mListItems.get(mListIndex).getTextLeftTop());
            } else {

                VoiceWaveHelper.playRepeatWhereToGo(this, mListItems.get(mListIndex).getTextLeftTop());
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the refresh through runOnUiThread, so callers such as onPlayerFinish and
     * executeCmdAction need not be on the UI thread; the adapter gets the row index to highlight.
     */
    private void updateList() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                VoiceListAdapter adp = (VoiceListAdapter) mListView.getAdapter();
                adp.notifyDataSetChanged(mListIndex);
            }
        });
    }

    /**
     * Code 3 closes voice recognition, 4 and 5 reopen the recorder (or close when the service is
     * gone), 7 calls onGotoBtnClick, and 8 re-announces the current row and refreshes the
     * highlight; other codes do nothing.
     */
    @Override
    void onPlayerFinish(int playInfo, String ttsResult) {
        switch (playInfo) {
            case 3:
                sendCloseVrBroadcast();
                break;
            case 4:
            case 5:
                if (mHciService == null) {
                    sendCloseVrBroadcast();
                    break;
                }

                // The second argument is true here, whereas the main screen passes false for the
                // same call.
                mHciService.startRecorder(0, true, isUsingGain());
                break;
            case 7:
                onGotoBtnClick();
                break;
            case 8:
                executeStartUp();
                updateList();
                break;
            default:
                break;
        }
    }

    @Override
    void onRecogFinish(String result, boolean bLocalGram) {

        DebugHelper.debugLog(TAG, "onRecogFinish");
        executeLocalCmdAction(result, bLocalGram);
    }

    /**
     * Only local analysis runs on this screen; every result is mapped to a list command by
     * executeCmdAction.
     */
    private void executeLocalCmdAction(String result, boolean bLocalGram) {
        AsrLocalAnalyzer analyzer = new AsrLocalAnalyzer();
        analyzer.executeLocalAsrAnalysis(this, result, bLocalGram, new IAsrLocalAnalyzerCallback() {

            @Override
            public void onAnalysisResults(int cmd, String text) {
                executeCmdAction(cmd);
            }

            @Override
            public void onAnalysisNoResults() {

                showNoResultHint();
            }
        });
    }

    private void executeCmdAction(int cmd) {
        switch (cmd) {
            case VRUtils.VR_CMD_TYPE_NAVI2OFFICE:
                VoiceWaveHelper.playNaviToOffice(this);
                break;
            // Picks the first, second or third row. The size is not checked here; an out-of-range
            // index raises an IndexOutOfBoundsException that naviToLocation catches: it answers
            // with the no-result hint and selects the first row again.
            case VRUtils.VR_CMD_TYPE_LIST1:
                mListIndex = 0;
                naviToLocation();
                break;
            case VRUtils.VR_CMD_TYPE_LIST2:
                mListIndex = 1;
                naviToLocation();
                break;
            case VRUtils.VR_CMD_TYPE_LIST3:
                mListIndex = 2;
                naviToLocation();
                break;
            case VRUtils.VR_CMD_TYPE_NAVI2HOME:
                VoiceWaveHelper.playNaviToHome(this);
                break;
            case VRUtils.VR_CMD_TYPE_REINPUT:
                finish();
                break;
            // DENY and GONEXT both just advance to the next row.
            case VRUtils.VR_CMD_TYPE_DENY:
            case VRUtils.VR_CMD_TYPE_GONEXT:
                // Move to the next item, wrapping around after the last one
                if ((mListItems.size() - 1) == mListIndex) {
                    mListIndex = 0;
                } else {
                    ++mListIndex;
                }
                // With 3 rows, index 2 wraps to 0 and index 0 becomes 1; the highlight is
                // refreshed before the new row is read aloud.
                updateList();
                executeStartUp();
                break;
            case VRUtils.VR_CMD_TYPE_CONFIRM:
                naviToLocation();
                break;
            case VRUtils.VR_CMD_TYPE_BACK2NAVI:
                backToNavi();
                break;
            case VRUtils.VR_CMD_TYPE_CLOSE:
                VoiceWaveHelper.playCloseVr(this);
                break;
            case VRUtils.VR_CMD_TYPE_JOKE:
                mListIndex = 0;
                VoiceWaveHelper.playSorrySentence(this);
                break;
            case VRUtils.VR_CMD_TYPE_HOME:
                backToUiHome();
                break;
            case VRUtils.VR_CMD_TYPE_HELP:
                openVrHelpPage();
                break;

            // Unknown commands get the timeout hint, not the no-result hint used when analysis
            // finds nothing.
            default:
                showTimeOutHint();
                break;
        }
    }

    /**
     * Stops recording and playback, loads the row into the target fields, rejects it when it has
     * no usable location or already is the destination or first waypoint, and otherwise locks
     * further selection and announces it.
     */
    private void naviToLocation() {

        if (bExecuteNaviAction) return;

        if (mHciService != null) {

            mHciService.onStopRecorder();
            mHciService.onStopPlayer();
        }

        // Marked before the checks, so even a rejected row stops onDestroy from reporting the ASR
        // result.
        isFindResult = true;
        // updateNaviInfo sets mDbResult only on some branches, so the checks below depend on the
        // state that clearNaviInfo leaves.
        clearNaviInfo();

        try {
            updateNaviInfo();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            // A spoken row past the end of the list moves the selection back to the first row.
            mListIndex = 0;
            updateList();
            showNoResultHint();
            return;
        }

        // Reached when the row has no database record and its WGS84 position fails validation.
        if (checkAddressInvaild()) {

            showAddressInvaildHint(mDisplayHintTargetName, mDisplayHintTargetAddr);
            return;
        }

        if (checkGoalAlreadyExist(getTargetPoint())) {

            showTargetExistHint();
            return;
        }

        // Set only on success, so a rejected row leaves later commands free to try another one.
        bExecuteNaviAction = true;
        updateList();
        VoiceWaveHelper.playReadyToGo(this, mListItems.get(mListIndex).getTextLeftTop());
    }

    /**
     * A favourite is first resolved through its stored code: a record becomes mDbResult with info
     * type 0, otherwise its saved lat/lon and name are used with info type 1. Search rows use
     * their record directly with type 0. Both branches add the choice to history before any
     * validity check, and an index past the source list throws, which naviToLocation handles.
     */
    protected void updateNaviInfo() throws IndexOutOfBoundsException {

        if (mType == 2023) {

            FavItemN3 item = mFavArrayList.get(mListIndex);

            mHistoryHelper.addToHistoryWithType(item, item.basicOption);

            ArrayList<NDB_RESULT> list = SearchEngine.getNdbResultByUbcode(item.bufferString);
            mDisplayHintTargetName = item.poiName;

            if (list != null && list.size() > 0 && list.get(0) != null) {
                mDisplayInfoType = 0;
                mDbResult = list.get(0);
                mDbMixResult = SearchEngine.getMixByNDBResult(mDbResult);
                mDisplayHintTargetAddr = mDbMixResult.address;
            } else {
                mDisplayInfoType = 1;
                mWGS84Position = new KwPosition(item.lat, item.lon);
                mWgs84TargetName = item.poiName;
                mDisplayHintTargetAddr = item.location;
            }
        } else {

            mDbResult = mNDBResultItems.get(mListIndex);
            mDbMixResult = SearchEngine.getMixByNDBResult(mDbResult);

            mDisplayHintTargetName = mDbMixResult.name;
            mDisplayHintTargetAddr = mDbMixResult.address;

            mDisplayInfoType = 0;

            mHistoryHelper.addToHistoryWithType(mDbResult, 4);
        }
    }

    protected boolean checkAddressInvaild() {
        // A database record alone is enough to pass; the position only decides when mDbResult is
        // null.
        boolean bInvaild = !LocationSearchManager.isValidWGS84(mWGS84Position.getLat(), mWGS84Position.getLon());
        return mDbResult == null && bInvaild;
    }

    /**
     * Compares the candidate with the destination and the first waypoint of the manager for the
     * current guide mode.
     */
    protected boolean checkGoalAlreadyExist(TargetPoint tgtPoint) {
        TargetPoint destPoint = getTargetManagerByGuideMode().getDestPosition();
        TargetPoint midPoint = getTargetManagerByGuideMode().getMid1Position();
        return TargetManager.isEqualTargetPoints(destPoint, tgtPoint)
                || TargetManager.isEqualTargetPoints(midPoint, tgtPoint);
    }

    @Override
    public void showTargetExistHint() {
        // Closes the list after the hint, so choosing an existing destination ends this screen.
        super.showTargetExistHint();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Reports the recognition as unmatched when the screen closes before any row reached
        // naviToLocation's checks.
        if (!isFindResult && mAsrResult != null) {
            NavikingTracking.ServerAgent.uploadInvaildVRResult(this, mAsrResult.getResult(), mAsrResult.getAnswer(), "ResultNotMatch");
        }
    }
}
