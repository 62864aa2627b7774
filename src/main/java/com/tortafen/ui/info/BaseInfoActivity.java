/*
 * Holds the info screens' shared behaviour: turning a map pick into the current POI or position
 * state, keeping the favorite state in sync, and handling the "more" menu. A map pick sets
 * mDbResult/mDbMixResult or mWGS84Position and then refreshes the favorite name and button.
 * checkFavoriteExist, addFavorite and onActivityResult all read that same state to find, remove or
 * add the favorite. Adding is two steps: the name-edit screen is started for a result, and the row
 * is written only when that result comes back OK. Subclasses supply the share texts and the POI
 * id.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.api.caller.LocalKingFunCaller;
import com.tortafen.api.exception.ApiException;
import com.tortafen.api.exception.NotInstalledException;
import com.tortafen.api.exception.VersionNotSupportException;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.KwPosition;
import com.tortafen.model.TargetPoint;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.SearchEngine;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.ui.navi.UISetSimulate;
import com.tortafen.utility.ClientUpdateHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DialogAgent;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.FormalString;
import com.tortafen.utility.IntentHelper;
import com.tortafen.utility.MapPickHelper;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.Utility;

import kr.co.citus.engine.struct.MAP_PICK_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;

/**
 * 資訊頁面的共同部分，其中包含了
 *  按下地圖後
 *  加入我的最愛等功能，其他部分則再透過繼承來實作
 */
public abstract class BaseInfoActivity extends BaseNaviActivity {

    /**
     * Request code for the favorite-name edit screen; onActivityResult only acts on results that
     * carry this code.
     */
    public static final int REQUEST_CODE_FAV_NAME = 101;

    /**
     * 地圖點選的物件, 取得的資訊
     */
    protected MAP_PICK_INFO mMapPickInfo;
    /**
     * 實作POI點選操作的Helper
     */
    protected MapPickHelper mMapPickerHelper;

    /**
     * Both menu ids open the same More dialog, and the id picks which item list it shows; the
     * method returns true for every item, handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {

            case com.tortafen.R.id.poi_info_menu_more:
                showShareMoreDialog(com.tortafen.R.id.poi_info_menu_more);
                break;

            case com.tortafen.R.id.route_search_more:
                showShareMoreDialog(com.tortafen.R.id.route_search_more);
                break;
        }
        return true;
    }

    /**
     * 依地圖點選的資訊更新畫面與我的最愛狀態
     *
     * @param item 地圖點選取得的資訊 (0: POI, 1/2: 地址或路名)
     */
    public void updateMapByPickInfo(MAP_PICK_INFO item) {
        // The hook runs before the null check, so subclasses can reset their views even when the
        // pick is null.
        initWhileOnMapClick();
        if (item != null) {

            // info_type 0 is a POI and 1 or 2 is an address or road; any other value leaves the
            // state as it was, but the favorite info below is still refreshed.
            switch (item.info_type) {
                case 0: {    //上排資訊要判斷是否已顯示為我的最愛--->POI
                    // The POI path clears the WGS84 position and uses the POI's database records
                    // instead, so the favorite checks take the POI branches rather than the
                    // position branch.
                    mWGS84Position = null;
                    mDisplayInfoType = 0;
                    mDbResult = SearchEngine.getNdbResultByPoiIdx(item.poi_idx);
                    mDbMixResult = SearchEngine.getMixByNDBResult(mDbResult);
                    mMapPickerHelper.updateUiAndFetchWebDataWhileClickOnPoi(this, item, mDbMixResult);
                }
                break;
                case 1:
                case 2: {
                    mDbMixResult = null;
                    mDbResult = null;
                    // The address/road path clears both database results and keeps only the WGS84
                    // conversion of the picked map point plus its name.
                    mWGS84Position = CitusApi.PROJ_MaptoWGS84(item.map_x, item.map_y);
                    mWgs84TargetName = item.name;
                    mDisplayInfoType = 1;
                    mMapPickerHelper.updateUiWhileClickOnAddressOrRoad(item);
                }
                break;
            }
            updateFavoriteInfoWhenClickMap(item);

        }
    }

    /**
     * Empty hook, run at the start of every map pick.
     */
    public void initWhileOnMapClick() {
    }

    /**
     * The mixed result's name wins when it is non-empty; for an address pick mDbMixResult is null,
     * so item.name is used, which means item must be non-null here.
     */
    public void updateFavoriteInfoWhenClickMap(MAP_PICK_INFO item) {
        if (mDbMixResult != null && mDbMixResult.name.length() > 0) {
            mFavoriteHelper.setAddedFavName(mDbMixResult.name);
        } else {
            mFavoriteHelper.setAddedFavName(item.name);
        }
        checkAddFavoriteButtonState(mBtnAddFav);
    }

    @Override
    protected boolean checkFavoriteExist() {
        boolean fav_exist = false;
        // The stored address is reset before each check, so a leftover value from an earlier item
        // cannot survive when nothing matches.
        mFavoriteHelper.setAddedFavAddr("");

        final int checkType = mFavoriteHelper.getCheckFavExistType(
                isDBResultType(),
                isContactType(),
                isTripPoiType(),
                mDbMixResult,
                mDbResult,
                mWGS84Position,
                mRoadAddress);
        // checkType 0 has no lookup case below, so fav_exist stays false; debug builds also show a
        // toast.
        if (DebugHelper.checkOpen() && checkType == 0) {
            Utility.showToast(this, getResources().getString(R.string.get_fav_type_error));
        }

        switch (checkType) {
            case 1: {    //POI

                // A POI whose ubcode is exactly 6 characters is matched by ubcode, and the break
                // leaves the whole switch; any other POI falls through to matching by its address.
                if (mDbMixResult.mPOIBodyInfo != null) {
                    if (mDbMixResult.mPOIBodyInfo.ubcode.length() == 6) {
                        fav_exist = FavoriteHelper.DataBase.isFavItemExistByUbCode(mFavoriteAdapter,
                                getTitleName(),
                                mDbMixResult.mPOIBodyInfo.ubcode);
                        break;
                    }
                }
                fav_exist = FavoriteHelper.DataBase.isFavItemExist(mFavoriteAdapter,
                        getTitleName(),
                        mDbMixResult.address);
            }
            break;

            case 2: {   //地圖地標
                // A map landmark is matched by lon/lat, after its map x/y is converted to WGS84.
                KwPosition position = CitusApi.PROJ_MaptoWGS84(mDbMixResult.dbResult.x, mDbMixResult.dbResult.y);
                fav_exist = FavoriteHelper.DataBase.isFavItemExistByLonLat(mFavoriteAdapter,
                        getTitleName(),
                        position.getLon(),
                        position.getLat());

            }
            break;

            case 3: {    //路名

                // A road is matched by its road address string.
                fav_exist = FavoriteHelper.DataBase.isFavItemExist(mFavoriteAdapter,
                        getTitleName(),
                        mRoadAddress);

            }
            break;

            case 4: {   //WGS84-Position

                // A bare position is matched by its stored lon/lat, so mWGS84Position must be
                // non-null for this type.
                fav_exist = FavoriteHelper.DataBase.isFavItemExistByLonLat(mFavoriteAdapter,
                        getTitleName(),
                        mWGS84Position.getLon(),
                        mWGS84Position.getLat());

            }
            break;
        }

        // When a match is found, the matched address is recorded: the POI address for type 1, the
        // road address for type 3, and an empty string for types 0 and 2; type 4 keeps the empty
        // string set at the top.
        if (fav_exist) {

            switch (checkType) {
                case 0:
                case 2: //WGS84-POI
                    mFavoriteHelper.setAddedFavAddr("");
                    break;

                case 1: //POI
                    mFavoriteHelper.setAddedFavAddr(mDbMixResult.address);
                    break;
                case 3: //路名
                    mFavoriteHelper.setAddedFavAddr(mRoadAddress);
                    break;
            }
        }

        return fav_exist;

    }

    @Override
    protected void addFavorite() {
        // Works as a toggle: an existing favorite is removed, otherwise the name editor opens.
        // removeType is computed first, from the state as it is before the check.
        gaClickEvent(GA_EVENT_CATEGORY, com.tortafen.R.string.ga31_action_poi_page_click_add_fav);

        final int removeType = mFavoriteHelper.getRemoveFavType(
                isDBResultType(),
                isContactType(),
                isTripPoiType(),
                mDbMixResult,
                mWGS84Position);

        // if button state is remove, then do remove
        if (checkFavoriteExist()) {

            // On success the local favorites are uploaded to the member account; on failure only a
            // toast is shown.
            boolean bRemoveSuccess = mFavoriteHelper.removeFavoriteFromDB(getTitleName(),
                    mWGS84Position,
                    mDbMixResult,
                    removeType);

            if (bRemoveSuccess) {
                showRemoveFavoriteSuccess();
                MemberHelper.uploadMemberLocalFavData(this, false);
            } else {
                showRemoveFavoriteFail();
            }

        } else {
            // Adding does not write anything yet: the current title is offered for editing, and
            // the insert happens in onActivityResult.
            ShowFavNameEditActivity(getTitleName());
        }
    }

    /**
     * A success goes through setRemoveFavBtnWhenSuccess, which shows the removal-success toast; a
     * failure shows the add-failure toast.
     */
    void showRemoveToast(boolean bRemoveSuccess) {
        if (bRemoveSuccess) {
            setRemoveFavBtnWhenSuccess();
        } else {
            showAddFavoriteFail();
        }
    }

    /**
     * Maps the add type to the address stored as "added": type 1 uses the POI address, type 3 the
     * road address, and 2, 4 and 5 use an empty string; any other type leaves the stored value
     * unchanged.
     */
    public void setAddFavBtn(int addFavType) {
        switch (addFavType) {

            case 1:
                setAddFavBtnWhenSuccess(mDbMixResult.address);
                break;

            case 2:
                setAddFavBtnWhenSuccess("");
                break;
            case 3:
                setAddFavBtnWhenSuccess(mRoadAddress);
                break;

            case 4:
            case 5:
                setAddFavBtnWhenSuccess("");
                break;
        }
    }

    void setAddFavBtnWhenSuccess(String addedFavAddr) {
        mFavoriteHelper.setAddedFavAddr(addedFavAddr);
    }

    void setRemoveFavBtnWhenSuccess() {
        showRemoveFavoriteSuccess();
    }

    /**
     * These four helpers only show short toasts built from string resources; subclasses may
     * override them to change the feedback.
     */
    protected void showAddFavoriteSuccess() {
        Toast.makeText(this, getString(R.string.fav_added_success), Toast.LENGTH_SHORT).show();
    }

    protected void showAddFavoriteFail() {
        Toast.makeText(this, getString(R.string.fav_added_fail), Toast.LENGTH_SHORT).show();
    }

    protected void showRemoveFavoriteSuccess() {
        Toast.makeText(this, getString(R.string.fav_removed_success), Toast.LENGTH_SHORT).show();
    }

    protected void showRemoveFavoriteFail() {
        Toast.makeText(this, getString(R.string.fav_removed_fail), Toast.LENGTH_SHORT).show();
    }

    /**
     * 取得呼叫MapViewActivity的intent
     *
     * @return MapViewActivity的intent
     */
    protected Intent getViewMapIntent() {
        // The result is null when the item is neither a DB result nor a WGS84 type, and viewMap
        // checks for that before starting.
        Intent mapIntent = null;
        if (isDBResultType()) {
            mapIntent = IntentAgent.getIntentByResultAndType(this, MapViewActivity.class, mDbMixResult.dbResult);

            // When a favorite name is known it is sent as the map's target name, in place of the
            // DB result's own label.
            String fav_name = mFavoriteHelper.getAddedFavName();
            if (fav_name.length() != 0) {
                mapIntent.putExtra("WGS84TargetName", fav_name);
            }
            IntentHelper.appendIconBitmap(mapIntent, mIconBitmap);
        } else if (isWGS84Type()) {
            mapIntent = IntentAgent.getIntentByWGS84(this, MapViewActivity.class, mWGS84Position, mWgs84TargetName, 0);
            IntentHelper.appendIconBitmap(mapIntent, mIconBitmap);
        }
        return mapIntent;
    }

    protected void viewMap() {
        Intent mapIntent = getViewMapIntent();
        if (mapIntent != null) {
            startActivity(mapIntent);
        }
    }

    /**
     * Stored simulation targets are cleared first, and mSimulateNaviAction is set to 2 before the
     * target is read; with no target, only debug builds show any feedback.
     */
    void simulator() {
        NaviEngine.getSimulatetargetManager().clearAllPosition();
        mSimulateNaviAction = 2;
        TargetPoint targetPoint = getRoutingTarget();
        if (targetPoint != null) {
            Intent intent = UISetSimulate.createIntent(this, targetPoint);
            startActivity(intent);
        } else {
            if (DebugHelper.checkOpen()) {
                Toast.makeText(this, "無法模擬導航", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    TargetPoint getRoutingTarget() {
        TargetPoint targetPoint = null;

        if (isDBResultType()) {
            targetPoint = new TargetPoint(mDbResult);
        } else if (isWGS84Type() || isContactType()) {
            targetPoint = new TargetPoint(mWGS84Position, mWGS84Position.toLatELonFormat());
        }

        return targetPoint;
    }

    /**
     * UI更多功能
     */

    void shareInformation() {
        // The title and content come from the subclass; this class adds nothing to them.
        Utility.share(this, getShareTitle(), getShareContent());
    }

    void lauchReportActivity() {
        DebugHelper.debugLog(TAG, "lauchReportActivity:" + getPoiId());

        // Only runs for a non-empty POI id; with an empty id the menu choice does nothing.
        if (isLengthNotZero(getPoiId())) {

            try {

                // Called before handing off to the external app.
                stopAppendCallingActivity();

                String mapVersion = ClientUpdateHelper.getMapVersion(this);

                // When the map version cannot be read, a localized failure text is sent in its
                // place.
                if (mapVersion == null) {
                    mapVersion = getString(R.string.ui_tv_load_version_fail);
                }

                // The app name sent with the report is read from the manifest label resource.
                int appNameResource = getApplicationInfo().labelRes;
                String appName = getString(appNameResource);

                LocalKingFunCaller.goToPoiErrorReport(this,
                        getPoiId(),
                        appName,
                        mapVersion);

            } catch (ApiException e) {
                // An ApiException is only logged, so the user gets no message.
                e.printStackTrace();

            } catch (NotInstalledException e) {
                e.printStackTrace();

                // When the external app is missing, a dialog offers to open the Google Play page
                // for a fixed package name.
                DialogAgent.showDialogNotInstall(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Utility.goToGooglePlay(BaseInfoActivity.this, "com.tortafen.localkingfun.tw");
                    }
                });

            } catch (VersionNotSupportException e) {
                e.printStackTrace();

                // An external app that is too old gets its own dialog, with no store link.
                DialogAgent.showDialogVersionNotSupport(this);
            }

        }
    }

    void lauchCommentaActivity() {
        // Same gating and error handling as the report flow, but only the POI id is sent.
        DebugHelper.debugLog(TAG, "lauchCommentaActivity:" + getPoiId());
        if (isLengthNotZero(getPoiId())) {

            try {
                stopAppendCallingActivity();
                LocalKingFunCaller.goToPoiReview(this, getPoiId());

            } catch (ApiException e) {
                e.printStackTrace();

            } catch (NotInstalledException e) {
                e.printStackTrace();

                DialogAgent.showDialogNotInstall(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Utility.goToGooglePlay(BaseInfoActivity.this, "com.tortafen.localkingfun.tw");
                    }
                });

            } catch (VersionNotSupportException e) {
                e.printStackTrace();

                DialogAgent.showDialogVersionNotSupport(this);
            }

        }
    }

    //action menu dialog
    public static final int MORE_DIALOG_QUERY_AROUND = 0;
    /**
     * These are list positions that the dialog passes to onClick as which; they must match the
     * item order in both menu array resources, because the switch compares which directly against
     * them.
     */
    public static final int MORE_DIALOG_SHARE = 1;
    public static final int MORE_DIALOG_COMMENT = 4;
    public static final int MORE_DIALOG_SIMULATOR = 2;
    public static final int MORE_DIALOG_ERROR_REPORT = 3;

    /**
     * 產生更多功能 Dialog
     * 0-->周邊資訊，1-->分享，2-->模擬，3-->錯誤回報，4-->評論
     */
    @SuppressWarnings("deprecation")
    void showShareMoreDialog(int iBarId) {

        int iArrayResID = R.array.action_menu_info_more;

        // The route-search bar uses a separate item array; the bar id only chooses the list.
        if (iBarId == R.id.route_search_more) {
            iArrayResID = R.array.action_menu_info_more_and_gotofun;
        }


        AlertDialog.Builder builder = (new AlertDialog.Builder(BaseInfoActivity.this)).setTitle(R.string.ui_name_function_more);
        builder.setItems(iArrayResID, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Each branch first logs an analytics click labelled as coming from the More menu,
                // then performs the action.
                switch (which) {
                    case MORE_DIALOG_QUERY_AROUND: {
                        gaClickEvent(GA_EVENT_CATEGORY, com.tortafen.R.string.ga37_action_poi_page_click_around,
                                getString(com.tortafen.R.string.ga_label_poi_page_from_more));
                        queryAroundInfo();
                    }
                    break;

                    case MORE_DIALOG_SHARE:
                        gaClickEvent(GA_EVENT_CATEGORY, com.tortafen.R.string.ga38_action_poi_page_click_share,
                                getString(com.tortafen.R.string.ga_label_poi_page_from_more));
                        shareInformation();
                        break;

                    case MORE_DIALOG_ERROR_REPORT:

                        gaClickEvent(GA_EVENT_CATEGORY, com.tortafen.R.string.ga310_action_poi_page_click_error_report,
                                getString(com.tortafen.R.string.ga_label_poi_page_from_more));
                        // Report and comment both need a network connection; when offline,
                        // stopAppendCallingActivity is still called before the unavailable-network
                        // dialog is shown.
                        if (UtilityApi.isNetworkWorking(BaseInfoActivity.this)) {
                            lauchReportActivity();
                        } else {
                            stopAppendCallingActivity();
                            DialogAgent.getNetworkUnavaliableDialog(BaseInfoActivity.this).show();
                        }
                        break;

                    case MORE_DIALOG_COMMENT:

                        gaClickEvent(GA_EVENT_CATEGORY, com.tortafen.R.string.ga311_action_poi_page_click_edit_comments,
                                getString(com.tortafen.R.string.ga_label_poi_page_from_more));
                        if (UtilityApi.isNetworkWorking(BaseInfoActivity.this)) {
                            lauchCommentaActivity();
                        } else {
                            stopAppendCallingActivity();
                            DialogAgent.getNetworkUnavaliableDialog(BaseInfoActivity.this).show();
                        }
                        break;

                    case MORE_DIALOG_SIMULATOR:
                        gaClickEvent(GA_EVENT_CATEGORY, com.tortafen.R.string.ga39_action_poi_page_click_navi,
                                getString(com.tortafen.R.string.ga_label_poi_page_from_more));
                        simulator();
                        break;

                    // Any position not listed here does nothing.
                    default:
                        break;
                }
            }
        });
        builder.show();
    }

    public abstract String getShareTitle();

    public abstract String getShareContent();

    /**
     * An empty POI id turns off error reporting and comments.
     */
    public abstract String getPoiId();

    /**
     * The current title is sent under the key "fav_name", and onActivityResult reads the edited
     * name back under the same key.
     */
    private void ShowFavNameEditActivity(String FavName) {
        Intent intent = new Intent();
        intent.setClass(this, UiInfoFavNameEdit.class);

        Bundle bundle = new Bundle();
        bundle.putString("fav_name", FavName);
        intent.putExtras(bundle);

        startActivityForResult(intent, REQUEST_CODE_FAV_NAME);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for the name request is handled; a name that is null or all spaces is
        // dropped without any message.
        if (requestCode == REQUEST_CODE_FAV_NAME && resultCode == Activity.RESULT_OK) {
            // On RESULT_OK, data and its extras are assumed present.
            String sFavName = data.getExtras().getString("fav_name");

            if (sFavName != null && !FormalString.isAllSpace(sFavName)) {

                // The add type is worked out from the current item state, and the same value later
                // decides which address setAddFavBtn records.
                int addFavType = mFavoriteHelper.getAddFavType(
                        isDBResultType(),
                        isContactType(),
                        isTripPoiType(),
                        isWGS84Type(),
                        mDbMixResult,
                        mDbResult,
                        mWGS84Position,
                        mMapPickerHelper);

                // The edited name is passed for two arguments; on success the address is recorded,
                // both favorite buttons are refreshed, a toast is shown, and the favorites are
                // uploaded.
                if (mFavoriteHelper.addFavoriteToDB(this,
                        sFavName, sFavName,
                        mCouponPoiInfo,
                        mWGS84Position,
                        mDbMixResult,
                        mDbResult,
                        addFavType,
                        mIconBitmap,
                        mRoadAddress,
                        mCallingActivity)) {

                    setAddFavBtn(addFavType);

                    checkAddFavoriteButtonState(mBtnAddFav);
                    checkAddFavoriteButtonState(mBtnDrawableAddFav);
                    showAddFavoriteSuccess();

                    MemberHelper.uploadMemberLocalFavData(this, false);

                } else showAddFavoriteFail();
            }
        }
    }
}
