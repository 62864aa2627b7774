/*
 * Shows a spoken-query result list (contacts, favorites, addresses, crossroads or POIs, chosen by
 * the command type passed in the launch bundle) and lets the user pick a row by voice or by touch.
 * On resume the speech SDK is built, the list commands are registered, and the first row's name is
 * read out. Each recognition result either speaks a confirmation and acts once the speech
 * finishes, or acts at once. Navigation resolves the chosen row into a target and saves it to
 * history. Depending on the target it then shows an invalid-address hint, a duplicate-goal hint or
 * starts route guidance.
 */
package com.tortafen.n5.ui.vr;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.db.AllHistoryDBAdapter;
import com.tortafen.db.helper.AllHistoryHelper;
import com.tortafen.jni.VRRoadInfoN5;
import com.tortafen.model.ContactItem;
import com.tortafen.model.FavItemN3;
import com.tortafen.model.KwPosition;
import com.tortafen.model.POIData;
import com.tortafen.n5.VRUtils;
import com.tortafen.n5.VoiceCommandExecutor;
import com.tortafen.n5.VoiceWaveFile;
import com.tortafen.n5.adapter.VoiceListAdapter;
import com.tortafen.navi.SearchEngine;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.LocationSearchManager;
import com.tortafen.utility.Utility;

import java.util.ArrayList;

import kr.co.citus.engine.struct.NDB_RESULT;

public class UIVoiceList extends BaseVoiceControlActivity {


    static String TAG = "UIVoiceList";
    /**
     * Source selector read from the "voice_main_cmd_type" extra: 4 contacts, 3 favorites, 1 or 6
     * addresses, 7 crossroads; any other value, including 2 and the default 0, falls through to
     * POIs in the adapter.
     */
    private int mMainCmdType;
    private ListView mListView;
    /**
     * Row currently offered to the user; reset to 0 on each resume and wrapped back to 0 after the
     * last row.
     */
    private int mCurrentIndex;
    /**
     * Hint texts for the invalid-address message; updateNaviInfo clears both before each selection
     * so an earlier row's text cannot carry over.
     */
    String mDisplayHintTargetAddr = "";
    String mDisplayHintTargetName = "";
    @Override
    public void onRecognitionEnd(Message msg) {

        if (isActivityInPauseStatus("onRecognitionEnd"))
            return;

        // try and catch for VR Sdk null pointer when pausing.
        try {
            // getNBest fills this array, and slot 1 holds the recognized command type.
            Integer[] outCmdID = new Integer[3];
            ArrayList<String> nBestArrays = mVrSdk.getNBest(msg.arg1, 1, outCmdID);
            // 301 tells onPlayTtsDone to run the pending mCmdType once the sentence that follows
            // has been spoken.
            mFollow = 301;
            if (nBestArrays == null) {
                showTimeOutHint();
                return;
            }

            int cmdType = outCmdID[1];
            showRecognizerResultToastIfDebugOn(cmdType, nBestArrays);

            mCmdType = cmdType;
            // Close and the selection commands only speak first, and their action runs from
            // onPlayTtsDone through mCmdType. Every other command acts immediately.
            switch (cmdType) {
                case VRUtils.VR_CMD_TYPE_CLOSE:
                    playCloseSentence();
                    break;
                case VRUtils.VR_CMD_TYPE_CONFIRM:
                case VRUtils.VR_CMD_TYPE_LIST1:
                case VRUtils.VR_CMD_TYPE_LIST2:
                case VRUtils.VR_CMD_TYPE_LIST3:
                    playThenRecognListDataName(cmdType);
                    break;
                default:
                    executeAction(cmdType);
                    break;
            }

        } catch (NullPointerException npe) {
            showNoResultHint();
            npe.printStackTrace();
        }
    }

    /**
     * Debug-only toast showing at most the first 10 characters of the best result; a 14-character
     * result shows its first 10, a 4-character one shows all of it.
     */
    void showRecognizerResultToastIfDebugOn(int cmdType, ArrayList<String> nBestArrays) {
        if (DebugHelper.checkOpen()
                || DebugHelper.showVrResultToast(this)) {
            String firstResult = nBestArrays.get(0);
            String firstOfNBest = firstResult.substring(0, Math.min(10, firstResult.length()));
            String toastMsg = "Recognizer Result:" + firstOfNBest + "type=" + cmdType;
            Utility.showToast(this, toastMsg);
        }
    }

    /**
     * Highlights the row the command refers to and speaks a "go to" sentence with its name.
     * Navigation follows in onPlayTtsDone, because mCmdType still holds this command.
     */
    void playThenRecognListDataName(int cmdType) {
        String waveFilePath = VoiceWaveFile.getRandomWavePath(this,
                VoiceWaveFile.WAVES_04_READY_TO_GO);
        int index = getDataIndexByCommandType(cmdType);
        boolean bNoTarget = true;
        if (!bNoTarget)
            waveFilePath = "";

        ((VoiceListAdapter) mListView.getAdapter()).notifyDataSetChanged(index);

        String speakWord = getString(R.string.vr_goto_poi, getDataNameByIndex(index));

        play(false, speakWord, waveFilePath, false);
    }

    /**
     * Returns an empty string instead of failing when the adapter is missing or the index has no
     * row.
     */
    String getDataNameByIndex(int index) {

        String displayName;
        try {
            displayName = ((VoiceListAdapter) mListView.getAdapter()).getDisplayName(index);
        } catch (Exception e) {
            displayName = "";
            e.printStackTrace();
        }

        return displayName;
    }

    /**
     * Maps LIST1/2/3 to rows 0/1/2 and CONFIRM to the current row. Any other command yields row 0.
     */
    int getDataIndexByCommandType(int cmdType) {
        int index = 0;
        if (cmdType == VRUtils.VR_CMD_TYPE_LIST1) {
            index = 0;
        } else if (cmdType == VRUtils.VR_CMD_TYPE_LIST2) {
            index = 1;
        } else if (cmdType == VRUtils.VR_CMD_TYPE_LIST3) {
            index = 2;
        } else if (cmdType == VRUtils.VR_CMD_TYPE_CONFIRM) {
            index = mCurrentIndex;
        }
        return index;
    }

    @Override
    public void onPlayTtsDone(Message msg) {

        // With mFollow 301 the stored command runs after speech. JOKE has already spoken its
        // sentence, so it only finishes the activity. -1 means executeAction already consumed the
        // command. With 303 or 304, recognition restarts in mode 2.
        switch (mFollow) {
        case 301:
            if (mCmdType == VRUtils.VR_CMD_TYPE_JOKE) {
                mCmdType = -1;
                finish();
            } else if (mCmdType != -1) {
                executeAction(mCmdType);
            }
            break;
        case 303:
        case 304:
            if (mVrSdk != null)
                mVrSdk.startRecog(2);
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clearing mVrSdk makes the first onResume build the SDK. updateList needs mListView and
        // mMainCmdType to be set already.
        super.onCreate(savedInstanceState);
        initHistoryHelper();
        mVrSdk = null;
        updateList();
    }

    AllHistoryHelper<AllHistoryDBAdapter> mHistoryHelper;
    private void initHistoryHelper() {

        mHistoryHelper = new AllHistoryHelper<AllHistoryDBAdapter>(this, new AllHistoryDBAdapter(this));

    }

    @Override
    public int getLayoutId() {
        return R.layout.vr_list;
    }

    @Override
    public String getPageViewName() {
        return getString(R.string.ga_page_view_about_naviking);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The SDK and the startup prompt are set up here, so each resume restarts from row 0 when
        // the SDK is absent.
        initSdk();
    }

    /**
     * Moves to the next row and speaks it. For example, with 3 rows and index 1 it becomes 2,
     * which is the last row, so the last-item prompt is used. From index 2 it becomes 3, which is
     * past the end, so it resets to 0 and shows the no-more-items hint. The highlight follows
     * mCurrentIndex in both cases.
     */
    private void selectNextItemThenPlay() {
        DebugHelper.debugLog(TAG, "selectNextItemThenPlay(),mCurrentIndex=" + mCurrentIndex);
        mCurrentIndex++;
        boolean hasMoreItem = mCurrentIndex < getDataSize();
        boolean isLastItem = mCurrentIndex == getDataSize() - 1;

        if (hasMoreItem) {
            playSelectNextItem(isLastItem);
        } else {
            mCurrentIndex = 0;
            showNoMoreItemHint();
        }
        ((VoiceListAdapter) mListView.getAdapter()).notifyDataSetChanged(mCurrentIndex);
    }

    /**
     * The last row gets a different prompt set from the other rows.
     */
    void playSelectNextItem(boolean isLastItem) {
        try {
            String speakSentence = getDataNameByIndex(mCurrentIndex);
            String waveFile = VoiceWaveFile.getRandomWavePath(this,
                    VoiceWaveFile.WAVES_03_REPEAT_WHERE_TO_GO);
            if (isLastItem)
                waveFile = VoiceWaveFile.getRandomWavePath(this,
                        VoiceWaveFile.WAVES_03_REPEAT_WHERE_TO_GO_LAST);
            play(true, speakSentence, waveFile, false);
        } catch (Exception e) {
            e.toString();
        }
    }

    private void updateList() {
        // Touching a row behaves like a spoken selection of that row.
        AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int index, long id) {
                mCurrentIndex = index;
                naviToLocation();
            }
        };
        mListView.setAdapter(getVoiceListAdapter());
        mListView.setOnItemClickListener(onListItemClick);
    }

    /**
     * Builds a new adapter on each call and fills it from the query results that
     * VoiceCommandExecutor holds for the current source type.
     */
    VoiceListAdapter getVoiceListAdapter() {
        VoiceListAdapter mAdapter = new VoiceListAdapter(this, mMainCmdType);
        if (mMainCmdType == 4) {
            mAdapter.setContactItems(VoiceCommandExecutor.getContactQueryResults());
        } else if (mMainCmdType == 3) {
            mAdapter.setListItems(VoiceCommandExecutor.Converter
                    .getListItemOfFavorite(this));
        } else if (mMainCmdType == 1
                || mMainCmdType == 6) {
            mAdapter.setListItems(VoiceCommandExecutor.Converter
                    .getListItemOfAddress(R.drawable.icon_search_address));
        } else if (mMainCmdType == 7) {
            mAdapter.setListItems(VoiceCommandExecutor.Converter.getListItemOfCrossRoad());
        } else {
            mAdapter.setListItems(VoiceCommandExecutor.Converter.getListItemOfPoi());
        }
        return mAdapter;
    }

    @Override
    public void initSdk() {

        // The index is reset even when the SDK already exists. The SDK, the commands and the
        // startup prompt are built only when mVrSdk is null.
        mCurrentIndex = 0;
        if (mVrSdk == null) {
            mVrHandler = new VrSDKHandler();
            setActiveGroup(SwitchGroup.SW_GROUP_VR_PLAYING);
            initVrSdk(mVrHandler);

            // A nonzero return means failure. A failed recognizer or player is only logged, and no
            // commands are registered and no prompt is played.
            if (mVrSdk.createRecognizer() != 0)
                Log.v("VRUtils", "Create recognizer fail.");
            else if (mVrSdk.createPlay() != 0)
                Log.v("VRUtils", "Create TTS fail.");
            else {
                setCommand();
                playStartup();
            }
        }
    }
    /**
     * Reads the first row's name as the opening prompt.
     */
    void playStartup() {
        String speakSentence = getDataNameByIndex(0);
        String waveFilePath = getStartUpWaveFileName();
        play(true, speakSentence, waveFilePath, false);
    }

    /**
     * Row count of the list adapter. It is 0 when no adapter is set.
     */
    int getDataSize() {
        int count;
        try {
            count = mListView.getAdapter().getCount();
        } catch (Exception e) {
            count = 0;
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Since initSdk sets mCurrentIndex to 0, the last-item prompt is chosen when there is exactly
     * one row. With zero rows both tests are false, so the ordinary prompt is used.
     */
    private String getStartUpWaveFileName() {
        boolean isLastItem = mCurrentIndex + 1 == getDataSize();
        boolean isOnlySingleItem = getDataSize() == 1;
        String waveFilePath;
        if (isOnlySingleItem || isLastItem)
            waveFilePath = VoiceWaveFile.getRandomWavePath(this,
                    VoiceWaveFile.WAVES_03_REPEAT_WHERE_TO_GO_LAST);
        else {
            waveFilePath = VoiceWaveFile.getRandomWavePath(this,
                    VoiceWaveFile.WAVES_03_REPEAT_WHERE_TO_GO);
        }
        return waveFilePath;
    }

    /**
     * Registers the phrases the recognizer may return, each with its command id. The second and
     * third list phrases are added only when the list has at least 2 or 3 rows, so a spoken choice
     * cannot name a row that does not exist.
     */
    private void setCommand() {
        addToCommand(mVrSdk, VRUtils.vrConfirm, 56);
        addToCommand(mVrSdk, VRUtils.vrHome, 51);
        addToCommand(mVrSdk, VRUtils.vrClose, 52);

        addToCommand(mVrSdk, VRUtils.vrList1, 59);
        if (isDataSizeEnough(2))
            addToCommand(mVrSdk, VRUtils.vrList2, 60);
        if (isDataSizeEnough(3))
            addToCommand(mVrSdk, VRUtils.vrList3, 61);

        addToCommand(mVrSdk, VRUtils.vrGoNext, 62);
        addToCommand(mVrSdk, VRUtils.vrDeny, 57);
        addToCommand(mVrSdk, VRUtils.vrReInput, 63);
        addToCommand(mVrSdk, VRUtils.vrJoke, 58);

        addToCommand(mVrSdk, VRUtils.vrBackToNavi, 55);
    }

    /**
     * True when the list has at least the given number of rows.
     */
    boolean isDataSizeEnough(int index) {
        return getDataSize() >= index;
    }

    void executeAction(int cmdType) {

        if (isActivityInPauseStatus("executeAction")) return;

        // Cleared first so that onPlayTtsDone does not repeat this action after a sentence played
        // here. Only JOKE sets it again, which makes the activity finish after the sorry sentence.
        mCmdType = -1;
        switch (cmdType) {
            // Confirm navigates to the current row, and the list commands first move to their
            // fixed row.
            case VRUtils.VR_CMD_TYPE_CONFIRM:
                naviToLocation();
                break;
            // Deny and "next" both step to the following row instead of navigating.
            case VRUtils.VR_CMD_TYPE_DENY:
            case VRUtils.VR_CMD_TYPE_GONEXT:
                selectNextItemThenPlay();
                break;
            case VRUtils.VR_CMD_TYPE_REINPUT:
                finish();
                break;
            case VRUtils.VR_CMD_TYPE_BACK2NAVI:
                backToNavi();
                break;
            case VRUtils.VR_CMD_TYPE_LIST1:
                mCurrentIndex = 0;
                naviToLocation();
                break;
            case VRUtils.VR_CMD_TYPE_LIST2:
                mCurrentIndex = 1;
                naviToLocation();
                break;
            case VRUtils.VR_CMD_TYPE_LIST3:
                mCurrentIndex = 2;
                naviToLocation();
                break;
            case VRUtils.VR_CMD_TYPE_HOME:
                backToUiHome();
                break;
            case VRUtils.VR_CMD_TYPE_CLOSE:
                backToEntryPage();
                break;
            case VRUtils.VR_CMD_TYPE_JOKE:
                mCmdType = VRUtils.VR_CMD_TYPE_JOKE;
                mCurrentIndex = 0;
                playSorrySentence();
                break;
            case VRUtils.VR_CMD_TYPE_NAVI2HOME:
                prepareToHomePoi();
                break;
            case VRUtils.VR_CMD_TYPE_NAVI2OFFICE:
                prepareToOfficePoi();
                break;
            default:
                break;
        }
    }

    private void saveToHistory(POIData poiData) {

        switch (mMainCmdType) {
        case 1:
            break;
        case 7:
            break;
        case 3:
            break;
        case 2:
            break;
        case 4:
            break;
        case 6:
            break;
        default:
            break;
        }
    }

    /**
     * Must run after updateNaviInfo, because it reads the target fields that call sets. Favorites
     * store the saved item itself. Contacts store an item built by getFavData without a coordinate
     * check. Other sources store the database result when there is one, and otherwise an item
     * built from the WGS84 position, which is saved only when that position is valid.
     */
    private void addToHistory() {
        // Favorites are saved as they are only when the result list exists and has an entry at the
        // current index.
        if (mMainCmdType == 3) {
            // Use the favorite data as source data which came from Favorite
            // database.
            if (VoiceCommandExecutor.getFavoriteQueryResults() != null
                    && VoiceCommandExecutor.getFavoriteQueryResults().get(
                    mCurrentIndex) != null) {
                FavItemN3 favData = VoiceCommandExecutor
                        .getFavoriteQueryResults().get(mCurrentIndex);

                boolean isVaildWGS84 = LocationSearchManager.isValidWGS84(
                        favData.lat, favData.lon);
                if (isVaildWGS84)
                    mHistoryHelper.addToHistoryWithType(favData,
                            favData.basicOption);
                else
                    Log.e(TAG, "Add to history fail, name:" + favData.poiName
                            + ", lon: " + favData.lon + ", lat: " + favData.lat);

            }
        } else if (mMainCmdType == 4) {
            FavItemN3 favData = getFavData();
            mHistoryHelper.addToHistoryWithType(favData, favData.basicOption);
        } else if (mDbResult != null) {
            mHistoryHelper.addToHistoryWithType(mDbResult, getFavType());
        } else {
            // Use the outcome data transcoding from search result.
            FavItemN3 favData = getFavData();

            boolean isVaildWGS84 = LocationSearchManager.isValidWGS84(
                    favData.lat, favData.lon);
            if (isVaildWGS84) {
                mHistoryHelper.addToHistoryWithType(favData, favData.basicOption);
            } else
                Log.e(TAG, "Add to history fail, name:" + favData.poiName
                        + ", lon: " + favData.lon + ", lat: " + favData.lat);
        }

    }

    /**
     * History type code per source: 4 gives 5, 1 or 6 gives 9, 7 gives 15 and 2 gives 4. A
     * favorite keeps its own basicOption, and anything else, including a favorite index out of
     * range, gives 13.
     */
    private int getFavType() {
        int favType = 13;
        if (mMainCmdType == 4) {
            favType = 5;
        } else if (mMainCmdType == 3) {
            if (VoiceCommandExecutor.getFavoriteQueryResults() != null
                    && mCurrentIndex < VoiceCommandExecutor
                    .getFavoriteQueryResults().size()) {
                FavItemN3 favData = VoiceCommandExecutor
                        .getFavoriteQueryResults().get(mCurrentIndex);
                favType = favData.basicOption;
            }
        } else if (mMainCmdType == 1
                || mMainCmdType == 6) {
            favType = 9;
        } else if (mMainCmdType == 7) {
            favType = 15;
        } else if (mMainCmdType == 2) {
            favType = 4;
        }
        return favType;
    }

    /**
     * Builds a history item from mWgs84TargetName and mWGS84Position, with empty phone and address
     * by default.
     */
    private FavItemN3 getFavData() {

        FavItemN3 favData = new FavItemN3();
        favData.setName(mWgs84TargetName);
        favData.setPhoneNumber("");
        favData.setAddr("");

        // For a contact, the first phone and first address of the chosen entry are used. The
        // address is geocoded, and when a match exists its map coordinates are projected to WGS84
        // and overwrite mWGS84Position before it is stored.
        if (mMainCmdType == 4) {
            String phone = VoiceCommandExecutor
                    .getContactQueryResults().get(mCurrentIndex).getPhone(0);
            favData.setPhoneNumber(phone);

            String addr = VoiceCommandExecutor
                    .getContactQueryResults().get(mCurrentIndex).getAddress(0);
            NDB_RESULT ndbResult = SearchEngine.getNdbResultByAddress(addr);
            if (ndbResult != null) {
                mWGS84Position = CitusApi.PROJ_MaptoWGS84(ndbResult.x,
                        ndbResult.y);
            }
            favData.setAddr(addr);
        }

        favData.setLatLon(mWGS84Position);
        // The region name is looked up from the final coordinates, so it reflects any contact
        // geocoding done just above.
        String region = SearchEngine.RegionFilter.getRegionNameByLonLat(mWGS84Position);

        favData.setRegion(region);
        favData.setFavType(getFavType());
        return favData;
    }

    private void naviToLocation() {

        if (DebugHelper.checkOpen())
            UtilityApi.showToast(this, "naviToLocation:" + mCurrentIndex);

        // save history and navi if activity is alive.
        if (isActivityInPauseStatus("naviToLocation"))
            return;

        // Marks the activity as paused before the target is resolved and navigation begins.
        bActivityInPause = true;

        // Order matters here: stale target data is cleared, then the chosen row is resolved into
        // the target fields, and only then is history written from those fields.
        clearNaviInfo();
        updateNaviInfo();
        addToHistory();

        boolean isInvaildWGS84 = !LocationSearchManager.isValidWGS84(mWGS84Position
                .getLat(), mWGS84Position.getLon());

        // A database result takes priority, so the invalid-address hint appears only when there is
        // no result and the coordinates are not valid WGS84. Otherwise a goal that already exists
        // gets its own hint, and only a new goal goes on to the go-to step.
        if (mDbResult == null && isInvaildWGS84)
            showAddressInvaildHint(mDisplayHintTargetName, mDisplayHintTargetAddr);
        else if (isGoalAlreadyExist(getTargetPoint())) {
            showTargetExistHint();
        } else
            onGotoBtnClick();

    }

    private void updateNaviInfo() {

        mDisplayHintTargetName = "";
        mDisplayHintTargetAddr = "";

        // Each source type fills different target fields. mDisplayInfoType is 0 when a database
        // result was found, 1 when only coordinates are available and 2 for contacts. A type with
        // no case here leaves the fields as cleared.
        switch (mMainCmdType) {
            case 7:
                updateNaviInfoByCrossRoad();
                break;
            case 4:
                updateNaviInfoByContact();
                break;
            case 3:
                updateNaviInfoByFavorite();
                break;
            case 1:
            case 6:
                updateNaviInfoByAddress();
                break;
            case 2:
                updateNaviInfoByPoi();
                break;
        }
    }

    /**
     * Geocodes the spoken address string. Only the address is known, so the hint name stays empty.
     */
    private void updateNaviInfoByAddress() {
        String address = VoiceCommandExecutor
                .getAddressQueryResults().get(mCurrentIndex);
        mDisplayHintTargetAddr = address;
        DebugHelper.debugLog(TAG, "naviToAddress(),address=" + address);
        // find the result of address from address string.
        mDbResult = SearchEngine.getNdbResultByAddress(address);

        DebugHelper.debugLog(TAG, "naviToAddress(),mDbResult ?"
                + ((mDbResult != null)));
        mDbMixResult = SearchEngine.getMixByNDBResult(mDbResult);

        mDisplayInfoType = 0;
    }

    /**
     * Uses the contact's first address for geocoding and the contact name both for the hint and as
     * the target name. The mixed result is looked up only when geocoding found a match.
     */
    private void updateNaviInfoByContact() {

        ContactItem contactResult = VoiceCommandExecutor
                .getContactQueryResults().get(mCurrentIndex);
        String address = contactResult.getAddress(0);
        mDisplayHintTargetAddr = address;
        mDisplayHintTargetName = contactResult.getName();
        mWgs84TargetName = contactResult.getName();

        // find the result of address from address string.
        mDbResult = SearchEngine.getNdbResultByAddress(address);

        if (mDbResult != null)
            mDbMixResult = SearchEngine.getMixByNDBResult(mDbResult);

        mDisplayInfoType = 2;
    }

    /**
     * Looks the favorite up by its stored code string. When there is no match, or the first entry
     * is null, the favorite's own coordinates, name and location text are used. Otherwise the
     * first match and its mixed address are used.
     */
    private void updateNaviInfoByFavorite() {

        FavItemN3 favorite = VoiceCommandExecutor
                .getFavoriteQueryResults().get(mCurrentIndex);
        ArrayList<NDB_RESULT> mArray = SearchEngine
                .getNdbResultByUbcode(favorite.bufferString);
        mDisplayHintTargetName = favorite.poiName;

        if (mArray == null || mArray.size() <= 0 || mArray.get(0) == null) {

            mDisplayInfoType = 1;
            mWGS84Position = new KwPosition(favorite.lat, favorite.lon);
            mWgs84TargetName = favorite.poiName;
            mDisplayHintTargetAddr = favorite.location;
        } else {
            mDisplayInfoType = 0;
            mDbResult = mArray.get(0);
            mDbMixResult = SearchEngine.getMixByNDBResult(mDbResult);
            mDisplayHintTargetAddr = mDbMixResult.address;
        }

    }

    /**
     * POI rows are already database results, so no lookup is needed and the name and address come
     * straight from the mixed result.
     */
    private void updateNaviInfoByPoi() {
        mDbResult = VoiceCommandExecutor
                .getPoiQueryResults().get(mCurrentIndex);
        mDbMixResult = SearchEngine.getMixByNDBResult(mDbResult);
        mDisplayHintTargetName = mDbMixResult.name;
        mDisplayHintTargetAddr = mDbMixResult.address;

        mDisplayInfoType = 0;
        saveToHistory(null);
    }

    /**
     * Crossroads carry their own coordinates and no database result. The address text serves both
     * as the hint and as the target name.
     */
    private void updateNaviInfoByCrossRoad() {

        VRRoadInfoN5 crossRoadResult = VoiceCommandExecutor
                .getCrossRoadQueryResults().get(mCurrentIndex);
        mDisplayHintTargetAddr = crossRoadResult.addr;
        mDisplayInfoType = 1;
        mWGS84Position = crossRoadResult.kwPosition;
        mWgs84TargetName = crossRoadResult.addr;
    }

    @Override
    public void setListener() { }

    @Override
    public void getBundle(Bundle bundle) {
        // A null bundle leaves the entry page unchanged and mMainCmdType at 0, which shows the POI
        // list.
        if (bundle == null)
            return;

        VRUtils.EntryPage.setId(bundle.getInt(
                "BUNDLE_VOICE_ENTRY_PAGE"));
        mMainCmdType = bundle.getInt("voice_main_cmd_type");
    }

    @Override
    public void findViews() {
        super.findViews();
        mListView = (ListView) findViewById(R.id.listView);
    }

    /**
     * Builds the launch intent with the two extras that getBundle reads back: the current entry
     * page id and the source type.
     */
    public static
    Intent getIntent(Activity activity, int mainCmdType) {
        Intent intent = new Intent(activity,
                UIVoiceList.class);

        intent.putExtra("BUNDLE_VOICE_ENTRY_PAGE",
                VRUtils.EntryPage.getId());
        intent.putExtra("voice_main_cmd_type", mainCmdType);
        return intent;
    }

    /**
     * Opens the selection screen for the current target point, with no transition animation, and
     * passes on the entry page id.
     */
    @Override
    protected void showOptionDialogForDestOnly() {
        Intent intent = UiVoiceSelect
                .getIntent(UIVoiceList.this, getTargetPoint());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("BUNDLE_VOICE_ENTRY_PAGE",
                VRUtils.EntryPage.getId());
        startActivity(intent);
    }

    /**
     * Does the same as the destination-only variant: it opens the same selection screen with the
     * same extras.
     */
    @Override
    protected void showOptionDialogForFull() {
        Intent intent = UiVoiceSelect
                .getIntent(UIVoiceList.this, getTargetPoint());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("BUNDLE_VOICE_ENTRY_PAGE",
                VRUtils.EntryPage.getId());
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is inflated again, so views must be found again and a new adapter attached
        // before the saved switch group is restored.
        setContentView(R.layout.vr_list);
        findViews();
        updateList();

        setActiveGroup(mCurrentSwitchGroup);
    }

    @Override
    public int getPlayingStringRes() {
        return R.string.vr_recong_result;
    }

    @Override
    public int getRecordingStringRes() {
        return R.string.vr_go_or_next;
    }

}
