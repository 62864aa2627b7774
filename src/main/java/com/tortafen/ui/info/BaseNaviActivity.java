/*
 * Backs the point-of-interest detail screens. It reads a place from intent extras as a database
 * search result, a WGS84 position, a contact or a trip POI, and turns that place into navigation,
 * route simulation, a favorite, a nearby search, a saved home/office entry or a trip-plan stop.
 * getBundle fills the data fields. Each type predicate pairs the display-type code with the data
 * it needs, and getTargetPoint, getCoordinate and the name/address getters use those predicates to
 * choose a source. The goto flow runs onGotoBtnClick, then the target manager's status, then an
 * option dialog or a direct edit, then naviTo, which routes on a background task. IntentAgent
 * writes the extras that getBundle reads back.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.db.FavoriteDBAdapter;
import com.tortafen.model.CouponInfoPoi;
import com.tortafen.model.KwPosition;
import com.tortafen.model.NDB_RESULT_MIX;
import com.tortafen.model.QueryAroundStack;
import com.tortafen.model.TargetPoint;
import com.tortafen.model.TripPoiDetail;
import com.tortafen.model.UploadPlanData;
import com.tortafen.navi.BaseRoutingPlanTask;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.RoutingPlanCode;
import com.tortafen.navi.SearchEngine;
import com.tortafen.navi.TargetManager;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.navi.UINaviMenuA5i;
import com.tortafen.ui.navi.UISetSimulate;
import com.tortafen.ui.settings.HomeOrOffice;
import com.tortafen.ui.settings.UIPrefSettingMain;
import com.tortafen.ui.trip.UITripAttractions;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DialogAgent;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.IntentHelper;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.TargetBackupHelper;
import com.tortafen.utility.TripManager;
import com.tortafen.utility.Utility;
import com.tortafen.utility.widget.DrawableCommonButton;
import com.tortafen.utility.widget.DrawableNaviGotoButton;
import com.tortafen.utility.widget.NaviGotoButton;
import com.tortafen.widget.DrawableButton;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import kr.co.citus.engine.struct.NDB_RESULT;

abstract public class BaseNaviActivity extends BaseActivity {
    /**
     * Item positions in the two-entry menu that showOptionDialogForFull shows. They must match the
     * order of that string array, because the dialog passes the tapped position as "which".
     */
    public final int DIALOG_IDX_NAVI_REPLACE = 0;
    public final int DIALOG_IDX_NAVI_MID = 1;
    /**
     * Item positions in the three-entry menu that showOptionDialogForDestOnly shows: 0 extends the
     * route, 1 replaces the destination, 2 adds a midpoint. Reordering the string array without
     * these values sends taps to the wrong action.
     */
    public final int DIALOG_IDX2_EXTEND_DEST = 0;
    public final int DIALOG_IDX2_REPLACE_DEST = 1;
    public final int DIALOG_IDX2_ADD_MID = 2;

    /**
     * Read from the "WGS84KwPostion" extra. It is null unless the intent carried one, and the trip
     * listener may later fill it from getTargetPoint.
     */
    protected KwPosition mWGS84Position = null;
    /**
     * Derived from mDbResult in getBundle. A non-null value is required, together with display
     * type 0, for isDBResultType to hold.
     */
    protected NDB_RESULT_MIX mDbMixResult;

    /**
     * Any non-null value makes isWGS84Type true whatever the display type, and it overrides the DB
     * ubcode in getUbCode.
     */
    protected CouponInfoPoi mCouponPoiInfo;

    /**
     * Used as the title and the target name for WGS84, contact and trip types. When non-empty,
     * onCreate also pushes it to FavoriteHelper as the favorite's name.
     */
    protected String mWgs84TargetName;
    protected String mRoadAddress;
    protected String mRoadRegion;

    protected DrawableButton mBtnAddFav;
    protected FavoriteDBAdapter mFavoriteAdapter;
    protected NDB_RESULT mDbResult;
    public Bitmap mIconBitmap;

    /**
     * The -1 matches IntentAgent.ICON_DISPLAY_TYPE_DEFAULT. When a bundle exists without the
     * "IconDisplayType" key, Bundle.getInt returns 0 and replaces this default.
     */
    protected int mIconForceDisplayResId = -1;
    /**
     * Selects the data source through the DATA_DISPLAY_TYPE_* codes. A missing extra reads as 0,
     * which is the NDB-result type.
     */
    protected int mDisplayInfoType = 0;

    protected NaviGotoButton mButtonNaviGoto;

    /**
     * Filled by checkHomeOrCompanyExist. getTargetByHomeOffice reads it without a null check.
     */
    protected HomeOrOffice mHomeOrOfficeInfo;

    protected FavoriteHelper mFavoriteHelper;
    /**
     * Checked by isTripPoiType. Its ubcode takes priority over every other source in getUbCode.
     */
    protected TripPoiDetail mPoiDetail;

    /*--Get Bundle Type Start--*/
    public static final int DATA_DISPLAY_TYPE_BY_CONTACT = 2;
    /**
     * These values are written to the "DataDisplayType" extra, so the numbers must not change.
     */
    public static final int DATA_DISPLAY_TYPE_BY_WGS84 = 1;
    /**
     * 0 is also what getBundle reads when the "DataDisplayType" extra is absent, so an intent
     * without the extra is treated as an NDB-result page.
     */
    public static final int DATA_DISPLAY_TYPE_BY_NDBRESULT = 0;
    /**
     * Trip-POI pages count as this type only while mPoiDetail is non-null.
     */
    public static final int DATA_DISPLAY_TYPE_BY_TRIP_POI_NOT_EXITS = 3;
    /*--Get Bundle Type End--*/

    protected DrawableNaviGotoButton mBtnDrawableNaviGoto;
    /**
     * These alternative-layout buttons may be absent from a given layout. Every use checks them
     * for null first.
     */
    protected DrawableCommonButton mBtnDrawableAddFav;
    protected DrawableCommonButton mBtnQueryAround;
    protected DrawableCommonButton mBtnSimulate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateGotoButtonTextAndBtnGotoListener();
        initFavoriteAdapter();
        updateAddFavName();
        setQueryAroundButtonVisibility();
    }

    /**
     * A null or empty target name is not sent, so FavoriteHelper keeps whatever name it already
     * holds.
     */
    protected void updateAddFavName() {
        if (isLengthNotZero(mWgs84TargetName)) {
            mFavoriteHelper.updateAddFavName(mWgs84TargetName);
        }
    }

    @Override
    public void initFavoriteHelper() {
        mFavoriteHelper = FavoriteHelper.getInstance(this);
        mFavoriteAdapter = mFavoriteHelper.getFavoriteAdapter();
    }

    @Override
    public void getBundle(Bundle bundle) {
        boolean isBundleNotNull = bundle != null;
        if (isBundleNotNull) {
            mDbResult = bundle.getParcelable("ndbResult");
            mIconBitmap = bundle.getParcelable("Icon");
            mDisplayInfoType = bundle.getInt("DataDisplayType");
            mWgs84TargetName = bundle.getString("WGS84TargetName");
            mIconForceDisplayResId = bundle.getInt("IconDisplayType");
            mWGS84Position = bundle.getParcelable("WGS84KwPostion");

            // Runs even when the "ndbResult" extra is missing. isDBResultType depends on the value
            // computed here.
            mDbMixResult = SearchEngine.getMixByNDBResult(mDbResult);
        }
    }

    @Override
    public void findViews() {
        // Each findViewById returns null when the current layout lacks that id, which is why every
        // button field is treated as optional.
        super.findViews();
        mButtonNaviGoto = (NaviGotoButton) this.findViewById(R.id.poi_bar_goto);
        mBtnAddFav = (DrawableButton) this.findViewById(R.id.poi_bar_add_favorite);

        mBtnDrawableNaviGoto = (DrawableNaviGotoButton) this.findViewById(R.id.poi_bar_goto_a5i);
        mBtnDrawableAddFav = (DrawableCommonButton) this.findViewById(R.id.poi_bar_add_favorite_a5i);

        mBtnQueryAround = (DrawableCommonButton) findViewById(R.id.poi_bar_query_around);
        mBtnSimulate = (DrawableCommonButton) findViewById(R.id.poi_bar_simulator);
    }

    /**
     * Button type codes: 1 is simulate mode, 2 is choosing a home/office location, 3 is adding to
     * a trip, 0 is normal navigation. The checks run in that priority order, so simulate mode wins
     * even while selecting a location.
     */
    void updateGotoButtonTextAndBtnGotoListener() {
        if (mButtonNaviGoto != null) {
            if (isSimulateMode()) {
                // Types 1 and 0 get no listener here and rely on the one set in setListener.
                mButtonNaviGoto.setType(1);
            } else if (isInSelectedMode()) {
                mButtonNaviGoto.setType(2);
                // Setting a listener replaces any earlier one on the same view. Whichever of this
                // method and setListener runs last keeps its listener.
                mButtonNaviGoto.setOnClickListener(getHomeOfficeOnClickListener());
            } else if (isFromTrip()) {
                mButtonNaviGoto.setType(3);
                mButtonNaviGoto.setOnClickListener(getTripOnClickListener());
            } else {
                mButtonNaviGoto.setType(0);
            }
        }

        // Same mapping applied to the alternative-layout goto button.
        if (mBtnDrawableNaviGoto != null) {
            if (isSimulateMode()) {
                mBtnDrawableNaviGoto.setType(1);
            } else if (isInSelectedMode()) {
                mBtnDrawableNaviGoto.setType(2);
                mBtnDrawableNaviGoto.setOnClickListener(getHomeOfficeOnClickListener());
            } else if (isFromTrip()) {
                mBtnDrawableNaviGoto.setType(3);
                mBtnDrawableNaviGoto.setOnClickListener(getTripOnClickListener());
            } else {
                mBtnDrawableNaviGoto.setType(0);
            }
        }
    }

    public NDB_RESULT_MIX getNdbResultMix() {
        return mDbMixResult;
    }

    @Override
    public void setListener() {
        if (notNull(mButtonNaviGoto)) {
            mButtonNaviGoto.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Types 0, 1 and 3 all go to onGotoBtnClick, which branches on simulate mode
                    // by itself. Type 2 has no case, so this listener does nothing for it.
                    switch (mButtonNaviGoto.getType()) {
                        case 0:
                            onGotoBtnClick();
                            break;
                        case 1:
                            onGotoBtnClick();
                            break;
                        case 3:
                            onGotoBtnClick();
                            break;
                    }
                }
            });
        }

        if (notNull(mBtnDrawableNaviGoto)) {
            mBtnDrawableNaviGoto.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Same dispatch as the other goto button; type 2 is again ignored here.
                    switch (mBtnDrawableNaviGoto.getType()) {
                        case 0:
                            onGotoBtnClick();
                            break;
                        case 1:
                            onGotoBtnClick();
                            break;
                        case 3:
                            onGotoBtnClick();
                            break;
                    }
                }
            });
        }

        if (notNull(mBtnAddFav)) {
            mBtnAddFav.setOnClickListener(new View.OnClickListener() {
                public void onClick(android.view.View view) {
                    // The click first stamps the favorites' last-edit time and shows the
                    // registration tip (code 5). Both happen before the limit check, so they run
                    // even when the add later goes through the dialog.
                    DebugHelper.debugLog(TAG, "update favorite data last changed local time");
                    FavoriteHelper.SyncTime.updateLastEditClientTime();
                    MemberHelper.checkRegisterStatusAndShowTip(BaseNaviActivity.this, 5, false);

                    // Evaluated before any add, so it reflects the state from before this click. A
                    // place that is already a favorite skips the limit check entirely.
                    boolean isNotAddedFav = !checkFavoriteExist();
                    boolean bShowDialog = isNotAddedFav && mFavoriteHelper.checkFavoriteOverLimitCount();

                    if (bShowDialog) {
                        // When the limit is reached, the add runs from the dialog's click listener
                        // instead of right away.
                        getFavoriteOverLimitCountDialog();
                    } else {
                        addFavoriteAndCheckButtonState();
                    }
                }
            });
        }

        if (notNull(mBtnDrawableAddFav)) {
            mBtnDrawableAddFav.setOnClickListener(new View.OnClickListener() {
                public void onClick(android.view.View view) {
                    DebugHelper.debugLog(TAG, "update favorite data last changed local time");
                    FavoriteHelper.SyncTime.updateLastEditClientTime();
                    MemberHelper.checkRegisterStatusAndShowTip(BaseNaviActivity.this, 5, false);

                    boolean isNotAddedFav = !checkFavoriteExist();
                    boolean bShowDialog = isNotAddedFav && mFavoriteHelper.checkFavoriteOverLimitCount();

                    if (bShowDialog) {
                        // Same flow as getFavoriteOverLimitCountDialog, written inline for the
                        // alternative button.
                        DialogAgent.getFavoriteOverLimitCountDialog(BaseNaviActivity.this,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        addFavoriteAndCheckButtonState();
                                    }
                                }).show();
                    } else {
                        addFavoriteAndCheckButtonState();
                    }
                }
            });
        }

        if (notNull(mBtnQueryAround)) {
            mBtnQueryAround.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    queryAroundInfo();
                }
            });
        }

        if (notNull(mBtnSimulate)) {
            mBtnSimulate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getRoutingTarget can return null. simulator handles that case with a
                    // debug-only toast.
                    simulator(getRoutingTarget());
                }
            });
        }
    }

    /**
     * The dialog's click listener performs the add and refreshes both favorite buttons.
     */
    void getFavoriteOverLimitCountDialog() {
        DialogAgent.getFavoriteOverLimitCountDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addFavoriteAndCheckButtonState();
            }
        }).show();
    }

    /**
     * Opens the adapter, counts rows and closes it again. The limit is inclusive: 499 favorites
     * gives false, 500 gives true. A null adapter gives false. The click handlers use
     * FavoriteHelper's own check, not this method.
     */
    protected boolean checkFavoriteOverLimitCount() {

        boolean isOverCount = false;

        if (mFavoriteAdapter != null) {
            mFavoriteAdapter.open();
            int favTimesCount = mFavoriteAdapter.getCount();

            isOverCount = (favTimesCount >= 500) ? true : false;

            mFavoriteAdapter.close();
        }

        return isOverCount;

    }

    protected void initFavoriteAdapter() {
        if (mFavoriteAdapter == null) {
            mFavoriteAdapter = new FavoriteDBAdapter(this);
        }
    }

    /**
     * Each predicate requires both the display-type code and its data. For example, type 0 with a
     * null mix result matches none of the DB paths.
     */
    protected boolean isDBResultType() {
        return mDisplayInfoType == DATA_DISPLAY_TYPE_BY_NDBRESULT
                && mDbMixResult != null;
    }

    protected boolean isWGS84Type() {
        // True whenever coupon info is present, even if the display type is not 1 and
        // mWGS84Position is null.
        return (mDisplayInfoType == DATA_DISPLAY_TYPE_BY_WGS84 && mWGS84Position != null) || mCouponPoiInfo != null;
    }


    protected boolean isContactType() {
        return mDisplayInfoType == DATA_DISPLAY_TYPE_BY_CONTACT && mWGS84Position != null;
    }

    protected boolean isTripPoiType() {
        return mDisplayInfoType == DATA_DISPLAY_TYPE_BY_TRIP_POI_NOT_EXITS && mPoiDetail != null;
    }

    /**
     * Must be called after checkHomeOrCompanyExist has stored mHomeOrOfficeInfo.
     */
    protected TargetPoint getTargetByHomeOffice() {
        return new TargetPoint(
                mHomeOrOfficeInfo.citusX,
                mHomeOrOfficeInfo.citusY,
                mHomeOrOfficeInfo.roadId,
                mHomeOrOfficeInfo.name);
    }

    /**
     * true selects the saved home and false the saved office.
     */
    protected HomeOrOffice getHomeOrOfficeByType(boolean isHomeType) {
        return (isHomeType) ? (SettingsManager.getHomeInfo(this)) :
                (SettingsManager.getOfficeInfo(this));
    }

    /**
     * If the registration tip must show (code 10), only the tip is shown: code 12 for the company
     * entry, 11 for anything else. Otherwise the saved location is loaded; an empty one opens the
     * screen for setting it, and a filled one starts the goto flow.
     */
    public void checkHomeOrCompanyExist(int entryType) {
        if (MemberHelper.isShowRegistherTip(this, 10)) {
            int checkType = (entryType == ENTRY_TYPE_GO_COMPANY) ? 12 : 11;
            MemberHelper.checkRegisterStatusAndShowTip(this, checkType, false);
        } else {
            // Only ENTRY_TYPE_GO_HOME loads the home entry; any other entry type loads the office.
            boolean isHomeType = entryType == ENTRY_TYPE_GO_HOME;
            mHomeOrOfficeInfo = getHomeOrOfficeByType(isHomeType);
            boolean bHomeAddressNotExist = mHomeOrOfficeInfo.isEmpty();

            if (bHomeAddressNotExist) {
                Intent intent = UIInfoHomeOrCompany.createIntent(BaseNaviActivity.this, UIInfoHomeOrCompany.class, entryType);
                setNotPutEntryTypeToIntent();
                startActivity(intent);
            } else {
                // onGotoBtnClick navigates to this page's own target from getTargetPoint, not to
                // the loaded home/office entry.
                onGotoBtnClick();
            }
        }
    }

    /**
     * Simulate mode hands off to the simulation screen. Otherwise the target manager's status
     * decides: EMPTY sets the destination and routes at once, DEST_ONLY offers three choices and
     * FULL offers two. Any other status does nothing.
     */
    protected void onGotoBtnClick() {

        if (isSimulateMode()) {
            prepareNavi_SelectSimulate();
        } else {
            TargetManager targetManager = getTargetManagerByGuideMode();

            switch (targetManager.getStatus()) {
                case EMPTY:
                    prepareNavi_SetDest();
                    break;
                case DEST_ONLY:
                    showOptionDialogForDestOnly();
                    break;
                case FULL:
                    showOptionDialogForFull();
                    break;
            }
        }
    }


    /**
     * Same edits as the option dialogs, chosen by code with no prompt: 1 sets midpoint 1, 2
     * extends the destination, 3 replaces it. Any other code does nothing. Simulate mode still
     * takes priority.
     */
    protected void onAutoNavito(int status) {
        if (isSimulateMode()) {
            prepareNavi_SelectSimulate();
        } else {
            TargetManager targetManager = getTargetManagerByGuideMode();
            TargetPoint targetPoint = getTargetPoint();

            switch (status) {
                case 1:
                    targetManager.setMid1Position(targetPoint);
                    naviTo();
                    break;
                case 2:
                    targetManager.extendDestination(targetPoint);
                    naviTo();
                    break;
                case 3:
                    targetManager.replaceDestination(targetPoint);
                    naviTo();
                    break;
            }
        }
    }

    protected void prepareNavi_SetDest() {
        TargetManager targetManager = getTargetManagerByGuideMode();
        // getTargetPoint may return null when no type predicate matches. The value is passed on
        // unchecked.
        targetManager.setDestPosition(getTargetPoint());
        naviTo();
    }

    protected void showOptionDialogForDestOnly() {
        // The array's item order must match the DIALOG_IDX2_* constants.
        int dialogTextResId = R.array.action_dialog_menu_goto_expand;

        showOptionDialog(dialogTextResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDestOnlyDialogClick(dialog, which);
            }
        });
    }

    /**
     * "which" is the tapped item's position from AlertDialog.Builder.setItems. Any position
     * outside 0..2 just dismisses the dialog.
     */
    void onDestOnlyDialogClick(DialogInterface dialog, int which) {
        TargetManager targetManager = getTargetManagerByGuideMode();
        TargetPoint targetPoint = getTargetPoint();

        switch (which) {
            case DIALOG_IDX2_EXTEND_DEST:
                targetManager.extendDestination(targetPoint);
                naviTo();
                break;
            case DIALOG_IDX2_REPLACE_DEST:
                // Replacing uses setDestPosition, the same call as the EMPTY case, not the
                // replaceDestination used by onAutoNavito.
                targetManager.setDestPosition(targetPoint);
                naviTo();
                break;
            case DIALOG_IDX2_ADD_MID:
                targetManager.setMid1Position(targetPoint);
                naviTo();
                break;
            default:
                dialog.dismiss();
        }
    }

    protected void showOptionDialogForFull() {
        // The array's item order must match DIALOG_IDX_NAVI_REPLACE (0) and DIALOG_IDX_NAVI_MID
        // (1).
        int dialogTextResId =
                R.array.action_dialog_menu_goto_replace_mid_and_replace_target;

        showOptionDialog(dialogTextResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onFullDialogClick(dialog, which);
            }
        });
    }

    /**
     * Position 0 overwrites the destination, 1 sets midpoint 1, and anything else dismisses the
     * dialog.
     */
    void onFullDialogClick(DialogInterface dialog, int which) {
        TargetManager targetManager = getTargetManagerByGuideMode();
        TargetPoint targetPoint = getTargetPoint();

        switch (which) {
            case DIALOG_IDX_NAVI_REPLACE:
                targetManager.setDestPosition(targetPoint);
                naviTo();
                break;
            case DIALOG_IDX_NAVI_MID:
                targetManager.setMid1Position(targetPoint);
                naviTo();
                break;
            default:
                dialog.dismiss();
        }
    }

    /**
     * Every target edit in this class goes through here, so demo-mode choices land in the
     * simulation manager and leave the real navigation targets untouched.
     */
    public TargetManager getTargetManagerByGuideMode() {
        return (NaviEngine.isDemoMode())
                ? NaviEngine.getSimulatetargetManager()
                : NaviEngine.getNaviTargetManger();
    }

    /**
     * Simulate mode passes the target to UISetSimulate instead of planning a route here.
     */
    protected void prepareNavi_SelectSimulate() {
        TargetPoint targetPoint = getTargetPoint();
        Intent intent = UISetSimulate.createIntent(this, targetPoint);
        startActivity(intent);
    }

    protected void naviTo() {
        // Records the analytics click event before any routing work starts.
        gaClickEvent(GA_EVENT_CATEGORY, R.string.ga32_action_poi_page_click_go);


        // Captured once, so willBeGotoSimulateModeIfSuccess reports the mode from the moment of
        // the click even if it changes while the task runs.
        final boolean IS_NAVI_IN_DEMO_MODE = NaviEngine.isDemoMode();
        if (!IS_NAVI_IN_DEMO_MODE) {
            // Outside demo mode, the current midpoint and destination are handed to
            // TargetBackupHelper before routing.
            TargetBackupHelper.setBackupTarget(
                    getTargetManagerByGuideMode().getMid1Position(),
                    getTargetManagerByGuideMode().getDestPosition());
        }

        new BaseRoutingPlanTask(BaseNaviActivity.this) {
            @Override
            protected Object doInBackground(Object... params) {
                TargetManager targetManager = getTargetManagerByGuideMode();
                // checkGotoNaviMapDirectlyIfInNavi is evaluated twice, once for routing and once
                // to decide whether to save the backup. Both calls must agree for the backup to
                // match the routing mode used.
                NaviEngine.naviToByGuideMode(BaseNaviActivity.this, targetManager, checkGotoNaviMapDirectlyIfInNavi(), this);

                if (checkGotoNaviMapDirectlyIfInNavi()) {
                    TargetBackupHelper.saveBackupTarget(BaseNaviActivity.this);
                }
                return null;
            }

            @Override protected boolean willBeGotoSimulateModeIfSuccess() {
                return IS_NAVI_IN_DEMO_MODE;
            }

            @Override
            public void onRoutePlanResultFail(RoutingPlanCode routingPlanCode) {
                // Subclasses return true from isOverrideRoutePlanResultFail to skip the default
                // failure handling.
                if (! isOverrideRoutePlanResultFail(routingPlanCode)) {
                    super.onRoutePlanResultFail(routingPlanCode);
                }
            }

        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    public boolean isOverrideRoutePlanResultFail(RoutingPlanCode routingPlanCode) {
        // Subclasses return true to handle the routing failure themselves
        return false;
    }

    protected KwPosition getCoordinate() {
        // NDB type builds the position from the raw result, WGS84 type returns the stored
        // position, and contact or trip types give null.
        KwPosition kwPosition = null;
        if (isDBResultType()) {
            kwPosition = KwPosition.createByNDBResult(mDbResult);
        } else if (isWGS84Type()) {
            kwPosition = mWGS84Position;
        }
        return kwPosition;
    }

    protected String getTelphoneNumber() {
        // Non-DB pages give an empty string. A DB page passes through the mix result's telephone
        // as it is.
        String phoneNumber = "";
        if (isDBResultType() && mDbMixResult != null) {
            phoneNumber = mDbMixResult.telephone;
        }
        return phoneNumber;
    }

    protected void addFavorite() {
        // implemented by subclasses
    }

    /**
     * Both button variants are refreshed after the add, because only one of them may exist in the
     * layout.
     */
    protected void addFavoriteAndCheckButtonState() {
        addFavorite();
        checkAddFavoriteButtonState(mBtnDrawableAddFav);
        checkAddFavoriteButtonState(mBtnAddFav);
    }


    protected void updateIcon() {
    }

    protected void checkAddFavoriteButtonState(DrawableCommonButton btnAddFav) {
        if (notNull(btnAddFav)) {
            // The exists check runs again here, so the button shows the state after the add.
            mFavoriteHelper.setFavoriteButtonState(btnAddFav, checkFavoriteExist());
        }
    }

    protected void checkAddFavoriteButtonState(DrawableButton btnAddFav) {
        if (notNull(btnAddFav)) {
            mFavoriteHelper.setFavoriteButtonState(btnAddFav, checkFavoriteExist());
        }
    }

    protected boolean checkFavoriteExist() {
        // Identity is name plus address/region plus coordinate. An edited favorite name from
        // getTitleName therefore changes the result.
        return mFavoriteHelper.checkFavoriteExist(
                getTitleName(),
                getCityAdminOrAddress(),
                getCoordinate());
    }

    /**
     * FavoriteHelper's entered name wins unless it is exactly empty. With an empty entry, a DB
     * page gives the mix name and WGS84 or trip pages give the target name; a contact page without
     * coupon info gives "". A null entered name falls to the else branch, so null is returned.
     */
    protected String getTitleName() {
        String name = "";

        String addedFavName = mFavoriteHelper.getAddedFavName();
        boolean isAddedFavAddrNotFilled = addedFavName != null && addedFavName.length() == 0;
        if (isAddedFavAddrNotFilled) {

            if (isDBResultType() && mDbMixResult != null) {
                name = mDbMixResult.name;
            } else if (isWGS84Type() || isTripPoiType()) {
                name = mWgs84TargetName;
            }
        } else {
            name = addedFavName;
        }

        return name;
    }

    protected String getCityAdminOrAddress() {
        // DB pages give the mix address, WGS84 pages a region name looked up from the position,
        // and other types "".
        String result = "";
        if (isDBResultType()) {
            result = mDbMixResult.address;
        } else if (isWGS84Type()) {
            result = SearchEngine.RegionFilter.getRegionNameByLonLat(mWGS84Position);
        }
        return result;

    }

    protected String getUbCode() {
        // Later sources override earlier ones: trip detail beats coupon, which beats the DB
        // result. For example, a DB page carrying coupon info returns the coupon's ubcode.
        String ubcode = "";
        ubcode = (isDBResultType() && notNull(mDbMixResult)) ? mDbMixResult.mPOIBodyInfo.ubcode : ubcode;
        ubcode = (notNull(mCouponPoiInfo)) ? mCouponPoiInfo.getUbcode() : ubcode;
        ubcode = (notNull(mPoiDetail)) ? mPoiDetail.mUbCode : ubcode;

        return ubcode;
    }

    void queryAroundInfo() {

        // A null projection means no usable coordinate, so the click is ignored.
        int[] projectLatLon = getProjectLatLon();
        if (projectLatLon != null) {
            // Marks the query-around stack as entered from a POI page before opening the
            // nearby-search screen.
            QueryAroundStack.setIsFromPoiInfo(true);
            int projectLat = projectLatLon[0];
            int projectLot = projectLatLon[1];

            Intent queryAroundIntent = UIInfoAroundQuick.createIntent(this, projectLat, projectLot);
            startActivity(queryAroundIntent);

        }
    }

    /**
     * Keeps nearby searches from nesting deeper. With 0 or 1 entries on the stack the button is
     * visible; from 2 onward it is hidden.
     */
    void setQueryAroundButtonVisibility() {
        if (notNull(mBtnQueryAround)) {
            final int visualSize = 2;
            if (QueryAroundStack.getCount() < visualSize) {
                mBtnQueryAround.setVisibility(View.VISIBLE);
            } else {
                mBtnQueryAround.setVisibility(View.GONE);
            }
        }

    }

    void simulator (TargetPoint target) {
        // Clears every simulation target before choosing the new one, and sets the inherited
        // mSimulateNaviAction to 2.
        NaviEngine.getSimulatetargetManager().clearAllPosition();
        mSimulateNaviAction = 2;

        if (target != null) {
            Intent intent = UISetSimulate.createIntent(this, target);
            intent.putExtra("IsSimulateMode", true);
            startActivity(intent);
        } else {
            // A null target shows a toast only when debugging is on; otherwise the click does
            // nothing visible.
            if (DebugHelper.checkOpen()) {
                Toast.makeText(this, "無法模擬導航", Toast.LENGTH_SHORT).show();
            }
        }
    }

    TargetPoint getRoutingTarget() {
        // Unlike getTargetPoint, trip-POI pages give null, and WGS84 or contact targets are named
        // with the formatted lat/lon text instead of mWgs84TargetName.
        TargetPoint target = null;

        if (isDBResultType()) {
            target = new TargetPoint(mDbResult);
        } else if (isWGS84Type() || isContactType()) {
            target = new TargetPoint(mWGS84Position, mWGS84Position.toLatELonFormat());
        }

        return target;
    }

    public int[] getProjectLatLon() {

        int[] projectLatLon = new int[2];

        // Because && binds tighter than ||, the last clause is one test that both WGS84
        // coordinates are nonzero. If no branch matches, the result is null.
        if (isDBResultType()) {
            // DB results already carry map coordinates, so no conversion is needed.
            projectLatLon[0] = mDbResult.x;
            projectLatLon[1] = mDbResult.y;

        } else if (mWGS84Position != null && (isWGS84Type() || isContactType() || mWGS84Position.getLat() != 0.0d && mWGS84Position.getLon() != 0.0d)) {
            Point _projectLatLon = CitusApi.convertWgs84LonLatToMap(mWGS84Position);
            projectLatLon[0] = _projectLatLon.x;
            projectLatLon[1] = _projectLatLon.y;

        } else {
            return null;
        }
        return projectLatLon;
    }


    /**
     * Returns null here, so the home/office listener falls back to the mix result's address. An
     * override changes the stored address.
     */
    public String getFullAddressForDisplayHomeOfficeSetting() {
        return null;
    }

    /**
     * The listener's fields start as type 0, zero ids and coordinates, and empty strings. They
     * live as long as the listener, so a second click starts from the first click's values.
     */
    public View.OnClickListener getHomeOfficeOnClickListener() {
        return new View.OnClickListener() {
            int type = 0;
            int roadId = 0;
            int citusX = 0;
            int citusY = 0;

            String name = "";
            String address = "";
            String region = "";
            @Override
            public void onClick(View v) {
                // Three paths: a mix result fills from the DB record; a position of exactly (0,0)
                // tries the address entered for the favorite; any other position fills from WGS84.
                NDB_RESULT_MIX ndbMixResult = getNdbResultMix();

                if (notNull(ndbMixResult)) {
                    setValuesByNdbMixResult(ndbMixResult);

                    if (isContactType()) {
                        name = getTitleName();
                    }
                } else {
                    // Inside this branch both coordinates are zero, so the inner test depends only
                    // on whether an entered address exists. Without one, the defaults are saved.
                    if (mWGS84Position.getLat() == 0.0 && mWGS84Position.getLon() == 0.0) {

                        if ((mWGS84Position.getLat() == 0.0 || mWGS84Position.getLon() == 0.0) && mFavoriteHelper.getAddedFavAddr() != null) {
                            String mAddrInput = mFavoriteHelper.getAddedFavAddr();

                            boolean hasNDBResult = setValuesByAddress(mAddrInput);

                            if (!hasNDBResult) {
                                Toast.makeText(BaseNaviActivity.this, R.string.toast_msg_invalid_address, Toast.LENGTH_SHORT).show();
                                // An unresolvable address stops here, so nothing is saved and the
                                // screen stays open.
                                return;
                            }
                        }
                    } else {
                        setValuesByWGS84Position(mWGS84Position);
                    }
                }

                // Saves first, then returns to the screen that started the selection.
                insertAndSetHomeOffice(name, address, region, citusX, citusY, roadId, type);

                backToHomeOfficeActivityWhileSelected();
            }

            void setValuesByNdbMixResult(NDB_RESULT_MIX ndbMixResult) {
                // Region takes admin_name only when both name and admin_name are non-null.
                if (notNull(ndbMixResult.name) && notNull(ndbMixResult.admin_name)) {
                    region = ndbMixResult.admin_name;
                }

                if (notNull(ndbMixResult.dbResult)) {
                    roadId = ndbMixResult.dbResult.roadid_and_se;
                }

                // A non-null, empty kindName switches the entry to type 1 and uses the address as
                // the region.
                if (notNull(ndbMixResult.kindName) &&
                        ndbMixResult.kindName.length() == 0) {
                    type = 1;
                    region = ndbMixResult.address;
                }

                name = ndbMixResult.name;
                // A subclass's display address comes first; the mix address is used only when it
                // returns null.
                address = getFullAddressForDisplayHomeOfficeSetting();
                citusX = ndbMixResult.dbResult.x;
                citusY = ndbMixResult.dbResult.y;

                if (address == null) {
                    address = ndbMixResult.address;
                }
            }

            void setValuesByWGS84Position(KwPosition WGS84Position) {
                // The map coordinates always come from the position, even when the address below
                // is replaced.
                Point citusPoint = CitusApi.convertWgs84LonLatToMap(WGS84Position);

                name = getTargetPoint().getTargetName();
                address = mWGS84Position.toLatELonFormat();
                region = SearchEngine.RegionFilter.getRegionNameByLonLat(WGS84Position);
                citusX = citusPoint.x;
                citusY = citusPoint.y;
                type = 1;
                // prefer the address entered for the favorite if it can be resolved
                if (mFavoriteHelper.getAddedFavAddr() != null && mFavoriteHelper.getAddedFavAddr().length() > 0) {
                    String addr = mFavoriteHelper.getAddedFavAddr();
                    NDB_RESULT ndbResult = SearchEngine.getNdbResultByAddress(addr);
                    if (ndbResult != null) {
                        address = addr;
                        name = getTargetPoint().getTargetName();
                    }
                }
            }

            // On success every field comes from the lookup: region from the admin name at the
            // result's x/y, coordinates from the result, type 1. On failure the fields are left
            // unchanged and false is returned.
            boolean setValuesByAddress(String addr) {
                boolean hasNdbResult = false;
                NDB_RESULT ndbResult = SearchEngine.getNdbResultByAddress(addr);

                if(ndbResult != null) {
                    name = getTargetPoint().getTargetName();
                    address = addr;
                    region = CitusApi.ADMIN_GetName(ndbResult.x, ndbResult.y);
                    citusX = ndbResult.x;
                    citusY = ndbResult.y;
                    type = 1;

                    hasNdbResult = true;
                }

                return hasNdbResult;
            }
        };
    }

    public View.OnClickListener getTripOnClickListener() {
        return new View.OnClickListener() {
            String name = "";
            String telephone = "";
            String address = "";
            String ubCode = "";


            @Override
            public void onClick(View v) {
                DebugHelper.debugLog(TAG, "getTripOnClickListener()");
                backToTripAttractionWhileSelected(getUploadPlanData());
            }

            // Follows the same three-way branch as the home/office listener, but checks the
            // position for null. A null return on an unresolved address makes
            // backToTripAttractionWhileSelected do nothing.
            UploadPlanData getUploadPlanData() {
                NDB_RESULT_MIX ndbMixResult = getNdbResultMix();

                if (notNull(ndbMixResult)) {
                    setValuesByNdbMixResult(ndbMixResult);

                    if (isContactType()) {
                        name = getTitleName();
                        telephone = ndbMixResult.telephone;
                        address = ndbMixResult.address;
                    }
                } else {
                    // A null position skips to the else branch, which only reads the target name.
                    if (mWGS84Position != null && mWGS84Position.getLat() == 0.0 && mWGS84Position.getLon() == 0.0) {

                        if ((mWGS84Position.getLat() == 0.0 || mWGS84Position.getLon() == 0.0) && mFavoriteHelper.getAddedFavAddr() != null) {
                            String mAddrInput = mFavoriteHelper.getAddedFavAddr();

                            boolean hasNDBResult = setValuesByAddress(mAddrInput);

                            if (!hasNDBResult) {
                                Toast.makeText(BaseNaviActivity.this, R.string.toast_msg_invalid_address, Toast.LENGTH_SHORT).show();
                                return null;
                            }
                        }
                    } else {
                        setValuesByWGS84Position(mWGS84Position);
                    }
                }

                if (mWGS84Position == null) {
                    // Writes to the activity's own field, so later type checks and coordinate
                    // reads on this page see the new position.
                    mWGS84Position = getTargetPoint().toKwPosition();
                }
                return new UploadPlanData(
                        name,
                        (int) (mWGS84Position.getLat() * 1E06),
                        (int) (mWGS84Position.getLon() * 1E06),
                        (telephone == null) ? "" : telephone,
                        address,
                        1,
                        1,
                        "", (ubCode == null) ? "" : ubCode);
            }

            // The address is kept only when the ubcode is non-null and empty. Any non-empty ubcode
            // clears the address, and a null ubcode clears it too.
            void setValuesByNdbMixResult(NDB_RESULT_MIX ndbMixResult) {
                name = ndbMixResult.name;
                telephone = ndbMixResult.telephone;
                ubCode = ndbMixResult.getUbcode();
                address = (ndbMixResult.getUbcode() != null && ndbMixResult.getUbcode().isEmpty()) ? ndbMixResult.address : "";
            }

            void setValuesByWGS84Position(KwPosition wGS84Position) {
                // Only name and address are set; the coordinates are taken later from
                // mWGS84Position.
                name = getTargetPoint().getTargetName();
                address = "";
            }

            // On success only name and address change, and the coordinates still come from
            // mWGS84Position.
            boolean setValuesByAddress(String addr) {
                boolean hasNdbResult = false;
                NDB_RESULT ndbResult = SearchEngine.getNdbResultByAddress(addr);

                if(ndbResult != null) {
                    name = getTargetPoint().getTargetName();
                    address = addr;

                    hasNdbResult = true;
                }

                return hasNdbResult;
            }

            void backToTripAttractionWhileSelected(UploadPlanData data) {

                // Null data leaves the user on this page.
                if (data != null) {
                    final Intent intent = new Intent(BaseNaviActivity.this, UITripAttractions.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    DebugHelper.debugLog(TAG, "data.mAddr:" + data.mAddr);

                    // set attraction type
                    intent.putExtra("bundle_from", 2);

                    // set attraction positions from bundle
                    intent.putExtra("bundle_get_pos_from_tab", true);

                    // add data to the trip plan
                    String planId = SettingsManager.Trip.getCurrentEditOrCreatePlanID(BaseNaviActivity.this);
                    TripManager.addNewPoiToTripPlan(BaseNaviActivity.this, planId, data);
                    intent.putExtra("trip_uploadPlanData", data);
                    startActivity(intent);
                    finish();
                }
            }
        };
    }

    void insertAndSetHomeOffice(String name, String address, String region, int citusX, int citusY, int roadId, int type) {
        // GO_HOME and SETTING_HOME save the home entry; every other entry type writes the office
        // entry.
        if (mEntryType == ENTRY_TYPE_GO_HOME ||
                mEntryType == ENTRY_TYPE_SETTING_HOME) {
            SettingsManager.setHomeByTypeThenInfo(BaseNaviActivity.this, type, address, name, region, citusX, citusY, roadId);
        } else {
            SettingsManager.setOfficeByTypeThenInfo(BaseNaviActivity.this, type, address, name, region, citusX, citusY, roadId);
        }
    }

    void backToHomeOfficeActivityWhileSelected() {

        Class target;
        int toastTextResId;

        // The entry type picks the destination screen and toast. The default branch covers the
        // office-setting entry and any unlisted type.
        switch (mEntryType) {
            case ENTRY_TYPE_GO_HOME:
                target = UINaviMenuA5i.class;
                toastTextResId = R.string.toast_set_home_then_back_main_menu_by_a5i_3d;
                break;

            case ENTRY_TYPE_SETTING_HOME:
                target = UIPrefSettingMain.class;
                toastTextResId = R.string.toast_set_home_then_back_setting_menu;
                break;
            case ENTRY_TYPE_GO_COMPANY:
                target = UINaviMenuA5i.class;
                toastTextResId = R.string.toast_set_office_then_back_main_menu_by_a5i_3d;
                break;
            default:
                target = UIPrefSettingMain.class;
                toastTextResId = R.string.toast_set_office_then_back_setting_menu;
        }

        Utility.showToast(BaseNaviActivity.this, toastTextResId);
        Intent intent = new Intent(BaseNaviActivity.this, target);
        // CLEAR_TOP brings back an existing instance of the target screen. This activity is not
        // finished here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
    }

    /**
     * Show option dialog with the given predefined options
     */

    void showOptionDialog(int dialogTextResId,
                          DialogInterface.OnClickListener onClickListener) {

        // Items come from the given string array. The listener receives the tapped item's position
        // and owns dismissing the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.please_select);

        builder.setItems(dialogTextResId, onClickListener);

        builder.show();
    }

    /**
     * Contact and trip pages both use the stored position with mWgs84TargetName. With no matching
     * type the result is null, which callers pass on unchecked.
     */
    protected TargetPoint getTargetPoint() {

        if (isDBResultType()) {
            return new TargetPoint(mDbResult);
        } else if (isWGS84Type() || isContactType() || isTripPoiType()) {
            return new TargetPoint(mWGS84Position, mWgs84TargetName);
        } else {
            return null;
        }
    }

    /**
     * Builds intents whose extra keys match those getBundle reads. A typo on either side silently
     * yields defaults.
     */
    public static class IntentAgent {
        public static final int ICON_DISPLAY_TYPE_DEFAULT = -1;

        /**
         * Re-fetches the place by its ubcode and uses the first match. It falls back to the given
         * result when the lookup returns null or an empty list.
         */
        public static Intent getIntentByResultAndType (Activity activity, Class<? extends Activity> targetActivityClass, NDB_RESULT ndbResult) {
            String ubcode = SearchEngine.getUbcodeByNdbResult(ndbResult);
            ArrayList<NDB_RESULT> newNdbResults = SearchEngine.getNdbResultByUbcode(ubcode);

            NDB_RESULT result = (newNdbResults != null && newNdbResults.size() > 0) ? newNdbResults.get(0) : ndbResult;

            Intent intent = new Intent(activity, targetActivityClass);
            intent.putExtra("ndbResult", result);
            intent.putExtra("DataDisplayType", DATA_DISPLAY_TYPE_BY_NDBRESULT);

            IntentHelper.appendCalllingName(intent, activity);

            return intent;
        }

        /**
         * Adds the "FavItemName" extra on top of the NDB-result intent.
         */
        public static Intent getIntentByResultThenFavName (Activity activity, Class<? extends Activity> targetActivityClass, NDB_RESULT ndbResult, String FavName) {

            Intent intent = getIntentByResultAndType(activity, targetActivityClass, ndbResult);
            intent.putExtra("FavItemName", FavName);
            return intent;
        }

        /**
         * Adds "Address" and "Region" extras on top of the NDB-result intent.
         */
        public static Intent getIntentByAddressAndRegion (Activity activity, Class<? extends Activity> targetActivityClass, NDB_RESULT ndbResult, String address, String region, int entryType) {

            Intent intent = getIntentByResultAndType(activity, targetActivityClass, ndbResult);
            intent.putExtra("Address", address);
            intent.putExtra("Region", region);
            return intent;

        }

        public static Intent getIntentByContact (Activity activity, Class<? extends Activity> targetActivityClass, KwPosition kwPqosition, String targetName, String addr, String phone) {

            // Builds a WGS84 intent, then overwrites its display type with the contact code.
            Intent intent = getIntentByWGS84(activity, targetActivityClass, kwPqosition, targetName, ICON_DISPLAY_TYPE_DEFAULT);
            intent.putExtra("DataDisplayType", DATA_DISPLAY_TYPE_BY_CONTACT);
            intent.putExtra("Address", addr);
            intent.putExtra("PhoneNumber", phone);
            return intent;
        }

        public static Intent getIntentByWGS84(Activity activity, Class<? extends Activity> targetActivityClass, KwPosition kwPqosition, String targetName) {
            return getIntentByWGS84(activity, targetActivityClass, kwPqosition, targetName, ICON_DISPLAY_TYPE_DEFAULT);
        }

        /**
         * Passes -1 for the icon type unless the caller supplies another value.
         */
        public static Intent getIntentByWGS84(Activity activity, Class<? extends Activity> targetActivityClass, KwPosition kwPqosition, String targetName, int iconDisplayResId) {
            Intent intent = new Intent(activity, targetActivityClass);
            intent.putExtra("WGS84KwPostion", kwPqosition);
            intent.putExtra("WGS84TargetName", targetName);
            intent.putExtra("DataDisplayType", DATA_DISPLAY_TYPE_BY_WGS84);
            intent.putExtra("IconDisplayType", iconDisplayResId);
            IntentHelper.appendCalllingName(intent, activity);
            return intent;
        }

        public static Intent getIntentByUbcode (Activity activity, Class<? extends Activity> targetActivityClass, String ubcode) {

            ArrayList<NDB_RESULT> ndbResults = SearchEngine.getNdbResultByUbcode(ubcode);
            NDB_RESULT ndbResult = null;
            // An empty result list passes a null result on to getIntentByResultAndType.
            if (ndbResults.size() > 0) {
                ndbResult = ndbResults.get(0);
            }
            return getIntentByResultAndType(activity, targetActivityClass, ndbResult);
        }

        public static Intent appendCouponPoiInfo(Intent intent, CouponInfoPoi couponPoiData) {
            intent.putExtra("poiinfo_coupon_poi_info", couponPoiData);
            return intent;
        }



        /**
         * Only the display type changes. Any NDB-result extra stays, but getBundle's type checks
         * then route the page through the WGS84 paths.
         */
        public static Intent changeDisplayTypeToWgs84IfUbcodeNotExist(Intent intent) {

            intent.putExtra("DataDisplayType", DATA_DISPLAY_TYPE_BY_WGS84);

            return intent;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any report of portrait orientation forces landscape; other orientations are left alone.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
