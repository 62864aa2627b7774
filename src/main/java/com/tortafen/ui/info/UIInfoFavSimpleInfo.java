/*
 * Shows one saved place, a favourite or a history entry, and lets the user navigate to it, rename
 * it, and add or remove it as a favourite. favItem comes from the starting bundle; loadFavItem
 * copies its fields into local state, and bindFavInfo fills the views according to poiType.
 * favRawId records whether the place is stored: the add-favourite button removes a stored row or
 * opens the name editor, and the editor's result renames or inserts. Opening the screen from
 * anywhere other than the favourite, history or trip-day screens also writes a history entry.
 * Tapping the address opens the map, and tapping the phone copies it.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.db.AllHistoryDBAdapter;
import com.tortafen.db.helper.AllHistoryHelper;
import com.tortafen.model.FavItemN3;
import com.tortafen.model.KwPosition;
import com.tortafen.model.TargetPoint;
import com.tortafen.navi.SearchEngine;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.ui.trip.UITripEachDayDetailInfo;
import com.tortafen.utility.CallingUtiliy;
import com.tortafen.utility.IntentHelper;
import com.tortafen.utility.Utility;
import com.tortafen.utility.FavoriteHelper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Point;

import kr.co.citus.engine.struct.NDB_RESULT;


/**
 * Hooks into BaseInfoActivity's add-favourite, share, target-point and page-name callbacks.
 */
public class UIInfoFavSimpleInfo extends BaseInfoActivity {
    String logTag = "UIInfoFavSimpleInfo";
    private String poiName;
    private String phoneNumber;
    private String location;
    /**
     * Passed to TargetPoint for every type except 5.
     */
    private int roadId;
    /**
     * Taken from basicOption, except that type 4 with an empty bufferString becomes 15. It picks
     * which rows are shown, the icon, and which map intent openAddress builds.
     */
    private int poiType;
    /** The favourite's row id, or -1 when the place is not (or no longer) a favourite. */
    private long favRawId = -1;

    private FavItemN3 favItem;
    /**
     * Only created in initPresenter when the caller is outside the favourite, history and trip-day
     * screens; otherwise it stays null.
     */
    AllHistoryHelper<AllHistoryDBAdapter> presenter;

    private ImageView poiIcon;
    private TextView favNameView;
    private TextView regionView;
    private TextView phoneView;
    private TextView addressView;

    private LinearLayout phoneLayout;
    private ImageView phoneDivider;

    private void initPresenter() {
        boolean notNaviTrip = !CallingUtiliy.checkCallingClassNameEqule(mCallingActivity, UITripEachDayDetailInfo.class);
        boolean notMyFav = !CallingUtiliy.checkCallingClassNameEqule(mCallingActivity, UIInfoFav.class);
        boolean notHistory = !CallingUtiliy.checkCallingClassNameEqule(mCallingActivity, UIInfoHistory.class);

        // The history entry is typed by favItem.basicOption, not by the remapped poiType.
        if (notMyFav && notHistory && notNaviTrip) {
            presenter = new AllHistoryHelper<AllHistoryDBAdapter>(this, new AllHistoryDBAdapter(this));
            if (favItem != null) {
                presenter.addToHistoryWithType(favItem, favItem.basicOption);
            }
        }
    }

    private void bindFavInfo() {
        // The title follows the calling screen: history when opened from UIInfoHistory, favourites
        // otherwise.
        if (CallingUtiliy.checkCallingClassNameEqule(mCallingActivity, UIInfoHistory.class)) {
            setTitle(getResources().getString(R.string.ui_name_info_history));
        } else {
            setTitle(getResources().getString(R.string.ui_name_info_myfav));
        }

        switch (poiType) {
            case 3:
            case 4:
            case 6:
            case 9:
            case 10:
            case 13:
            case 15:
                regionView.setVisibility(View.VISIBLE);
                if(favItem.phoneNumber != null && favItem.phoneNumber.isEmpty()) {
                    phoneLayout.setVisibility(View.VISIBLE);
                    phoneDivider.setVisibility(View.VISIBLE);
                }

                // A missing region is looked up from the position and written back into favItem,
                // so a later insert stores it too.
                if(favItem.region == null || favItem.region.isEmpty()){
                    favItem.region = SearchEngine.RegionFilter.getRegionNameByLonLat(mWGS84Position);
                }

                regionView.setText(favItem.region);
                break;
            case 5:
                regionView.setVisibility(View.VISIBLE);
                // Type 5 shows the stored region as it is, or a blank.
                regionView.setText(favItem.region == null ? "" : favItem.region);
                break;
        }

        poiIcon.setImageResource(FavoriteHelper.getIconResourceId(poiType));

        if (poiName != null && favNameView != null) {
            favNameView.setText(poiName);
        }

        // With no number, the phone row and its divider are hidden, whatever the switch above set.
        if(phoneNumber != null && phoneView != null && phoneNumber.length() != 0) {

            phoneView.setText(phoneNumber);
        } else {
            phoneLayout.setVisibility(View.GONE);
            phoneDivider.setVisibility(View.GONE);
        }

        if (addressView != null) {
            // Without a stored address, the coordinates are shown as text; with neither, the view
            // keeps its layout text.
            if (location != null && !location.isEmpty()) {
                addressView.setText(location);
            } else if (mWGS84Position != null) {
                String latLonString = mWGS84Position.toLatELonFormat();
                addressView.setText(latLonString);
            }
        }

        // Both add-favourite buttons reflect whether favRawId is still in the table.
        checkAddFavoriteButtonState(mBtnAddFav);
        checkAddFavoriteButtonState(mBtnDrawableAddFav);
    }

    private void openNameEdit(String nameText) {
        Intent intent = new Intent();
        intent.setClass(this, UiInfoFavNameEdit.class);
        Bundle bundle = new Bundle();
        bundle.putString("fav_name", nameText);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_FAV_NAME);
    }

    @Override
    protected TargetPoint getTargetPoint() {
        TargetPoint tp = null;
        // Point types convert the stored WGS84 position to map coordinates. Type 5 resolves its
        // address instead, falling back to the region when location is empty.
        if (poiType != 5) {
            Point mapPoint = CitusApi.convertWgs84LonLatToMap(mWGS84Position.getLon(), mWGS84Position.getLat());
            tp = new TargetPoint(mapPoint.x, mapPoint.y, roadId, poiName);
        } else {
            String addressString = (location == null || location.length() == 0) ? favItem.region : location;

            //address only for query.
            NDB_RESULT r = SearchEngine.getNdbResultByAddress(addressString);
            if (r == null) {
                Utility.showToast(this, "無法取得導航地址");
                // Returns null after the toast when the address cannot be resolved.
                return tp;
            }

            tp = new TargetPoint(r);
            tp.setTargetName(poiName);
        }
        return tp;
    }

    void autoEditNameIfNeeded() {
        // A favourite without a name asks for one.
        if (favItem != null && Utility.isStringEmptyOrNull(favItem.poiName)) {
            // For example, a favourite saved with an empty name opens the name editor as soon as
            // the screen is created.
            editFavName(this);
        }
    }

    public void loadFavItem() {
        if (favItem != null) {
            poiName = favItem.poiName;
            phoneNumber = favItem.phoneNumber;
            location = favItem.location;
            // KwPosition takes latitude before longitude here.
            mWGS84Position = new KwPosition(favItem.lat, favItem.lon);
            roadId = favItem.road_id;
            poiType = favItem.basicOption;
            // For example, basicOption 4 with bufferString "" gives poiType 15, so the icon and
            // layout follow type 15.
            if (favItem.bufferString.length() == 0 && favItem.basicOption == 4) {
                poiType = 15;
            }
            // A negative spareInt leaves favRawId at -1, so the place counts as not stored.
            if(favItem.spareInt >= 0){
                favRawId = favItem.spareInt;
            }
        }
    }

    public void editFavName(Context context) {
        // Starts from the name saved in favItem, not from the name shown on screen.
        openNameEdit(favItem.poiName);
    }

    /**
     * The address is looked up for every type, but only type 5 and the default case use the
     * result. Point types open the map at the stored position with their icon attached.
     */
    protected void openAddress(String address, int poiType) {
        NDB_RESULT ndb = SearchEngine.getNdbResultByAddress(address);
        int resId = FavoriteHelper.getIconResourceId(poiType);

        switch (poiType) {
            case 3:
            case 4:
            case 6:
            case 9:
            case 10:
            case 13:
            case 15:
                Bitmap b0 = BitmapFactory.decodeResource(getResources(), resId);
                Intent it = BaseNaviActivity.IntentAgent.getIntentByWGS84(this, MapViewActivity.class, mWGS84Position, poiName, 0);
                IntentHelper.appendIconBitmap(it, b0);
                startActivity(it);
                break;
            case 5:
                if (ndb == null) {
                    Utility.showToast(this, "無效的地址，請檢查地址格式");
                } else {
                    Bitmap b1 = BitmapFactory.decodeResource(getResources(), resId);
                    // The resolved map point is converted back to WGS84 for the map screen, along
                    // with the name, address and phone.
                    Intent it1 = BaseNaviActivity.IntentAgent.getIntentByContact(this, MapViewActivity.class, CitusApi.PROJ_MaptoWGS84(ndb.x, ndb.y), poiName, address, phoneNumber);

                    IntentHelper.appendIconBitmap(it1, b1);
                    startActivity(it1);
                }
                break;
            default:
                if (ndb == null) {
                    Utility.showToast(this, "無效的地址，請檢查地址格式");
                } else {
                    Intent it0 = BaseNaviActivity.IntentAgent.getIntentByResultAndType(this, MapViewActivity.class, ndb);
                    startActivity(it0);
                }
                break;
        }
    }

    @Override
    public void findViews() {
        super.findViews();
        poiIcon = (ImageView) findViewById(R.id.poi_icon);
        favNameView = (TextView) findViewById(R.id.fav_name);
        regionView = (TextView) findViewById(R.id.region);
        phoneView = (TextView) findViewById(R.id.phone_text);
        addressView = (TextView) findViewById(R.id.addr_text);
        phoneLayout = (LinearLayout) findViewById(R.id.phone_linearLayout);
        phoneDivider = (ImageView) findViewById(R.id.phone_div_line);
    }


    @Override
    public void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The favourite is read as a Parcelable under the key "FavItmeN3"; without a bundle,
            // favItem stays null.
            favItem = savedInstanceState.getParcelable("FavItmeN3");
        }
    }

    @Override
    public void setListener() {
        super.setListener();

        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the text currently shown, which can be the coordinate text from
                // bindFavInfo.
                openAddress(addressView.getText().toString(), poiType);
            }
        });

        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip is labelled with the place name and holds the phone text as shown.
                clipboard.setPrimaryClip(ClipData.newPlainText(poiName, phoneView.getText().toString()));
            }
        });
    }

    /**
     * With no stored favourite, the name editor opens first, and the place is added under the
     * name given. A stored favourite is removed; favRawId is then -1, so the next click adds it
     * again.
     */
    @Override
    protected void addFavorite() {
        if (!checkFavoriteExist()) {
            editFavName(UIInfoFavSimpleInfo.this);
        } else {
            mFavoriteAdapter.open();
            // The stored row is removed by favRawId; on success the -1 makes checkFavoriteExist
            // false for the buttons.
            boolean removed = mFavoriteAdapter.removeEntry(favRawId);
            mFavoriteAdapter.close();
            if (removed) {
                favRawId = -1;
                FavoriteHelper.SyncTime.updateLastEditClientTime();
                showRemoveFavoriteSuccess();
            } else {
                showRemoveFavoriteFail();
            }
        }
    }

    @Override
    public String getShareTitle() {
        return poiName;
    }

    @Override
    public String getPoiId() {
        return null;
    }

    @Override
    public String getShareContent() {
        StringBuffer sb = new StringBuffer();
        // The content is built from the name field and the text shown in the phone and address
        // views.
        sb.append("名稱:" + poiName + "\n");
        sb.append("電話:" + phoneView.getText().toString() + "\n");
        sb.append("地址:" + addressView.getText().toString() + "\n");
        return sb.toString();
    }

    @Override
    public String getPageViewName() {
        return "我的最愛詳細頁面";
    }

    /** Whether the favourite's row is still in the table. */
    @Override
    protected boolean checkFavoriteExist() {
        return FavDatabase.getInstance(this).contains(favRawId);
    }

    /**
     * Request 101 is this screen's name editor: a stored favourite is renamed, any other place is
     * added under the name. It is handled here, not by the base screen's add-favourite path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FAV_NAME) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == Activity.RESULT_OK) {
            String nameText = data.getExtras().getString("fav_name");

            if (nameText != null && !Utility.isStringEmptyOrNull(nameText)) {
                boolean isInFav = CallingUtiliy.checkCallingClassNameEqule(mCallingActivity, UIInfoFav.class);
                // Kept so favItem can be put back if the database rejects the change.
                String originPoiName = favItem.poiName;
                favItem.poiName = nameText;

                mFavoriteAdapter.open();
                // The rename or insert counts only when the table took it. Otherwise the old name
                // is put back into favItem. The database is closed in both cases.
                boolean saved;
                if (favRawId >= 0) {
                    saved = mFavoriteAdapter.editEntryNameByRawId(nameText, (int) favRawId);
                } else {
                    // The insert returns the new row id. A result of 0 or -1 counts as a failure
                    // and favRawId goes back to -1.
                    favRawId = mFavoriteAdapter.insertEntryFromFavItemN3(favItem);
                    saved = favRawId > 0;
                    if (!saved) favRawId = -1;
                }
                mFavoriteAdapter.close();
                if (saved) {
                    showAddFavoriteSuccess();
                    checkAddFavoriteButtonState(mBtnDrawableAddFav);
                    checkAddFavoriteButtonState(mBtnAddFav);

                    // The displayed name changes only when the screen was opened from the
                    // favourite list.
                    if (isInFav) {
                        poiName = nameText;
                        favNameView.setText(nameText);
                    }
                    FavoriteHelper.SyncTime.updateLastEditClientTime();

                } else {
                    favItem.poiName = originPoiName;
                    showAddFavoriteFail();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // loadFavItem first sets favRawId from spareInt. A saved id then overrides it, so a
        // removal done before the screen was recreated is kept. The later steps read the fields
        // loadFavItem fills.
        loadFavItem();
        if (savedInstanceState != null) {
            favRawId = savedInstanceState.getLong("fav_raw_id");
        }
        bindFavInfo();
        initPresenter();
        autoEditNameIfNeeded();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Favourites can change while this screen is hidden, so whether the row still exists is
        // checked again on each resume.
        checkAddFavoriteButtonState(mBtnAddFav);
        checkAddFavoriteButtonState(mBtnDrawableAddFav);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The row id is saved so onCreate can restore it over the value from favItem.
        outState.putLong("fav_raw_id", favRawId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_fav_simple_info;
    }


}
