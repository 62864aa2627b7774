/*
 * Detail screen for one address result, held in mDbMixResult from BaseInfoActivity. onCreate
 * shapes the name view, binds the text and icon, records the result in the all-history database
 * and hides the POI-only views. Which text goes on which line depends on the calling screen and on
 * the "Address" and "Region" extras. The map button opens MapViewActivity with the result and its
 * icon. Sharing produces the name plus coordinates, and favourite names are edited through
 * UiInfoFavNameEdit.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.db.AllHistoryDBAdapter;
import com.tortafen.db.helper.AllHistoryHelper;
import com.tortafen.model.KwPosition;
import com.tortafen.model.NDB_RESULT_MIX;
import com.tortafen.ui.UiInfoPoiSearchList;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.utility.CallingUtiliy;
import com.tortafen.utility.IntentHelper;
import com.tortafen.utility.Utility;


public class UIInfoAddressInfo extends BaseInfoActivity {

    ImageView iconView;
    TextView nameView;
    TextView distanceView;
    TextView addressView;
    Button mapButton;

    ImageView directionView;
    RelativeLayout itemLayout;

    LinearLayout extraIconLayout;
    ImageView couponView;

    /**
     * Created again on each onCreate; only used to add the current result to history.
     */
    AllHistoryHelper<AllHistoryDBAdapter> addressLoader;

    /** The "Address" and "Region" extras; what is missing comes from the search result. */
    String addressText;
    String regionText;

    String defaultTitle = "地址詳細頁面";
    final int defaultIconRes = R.drawable.icon_search_address;

    /**
     * Lets long names wrap onto two lines instead of being cut to one.
     */
    void limitNameLines() {

        if (nameView != null) {

            nameView.setMaxLines(2);
            nameView.setSingleLine(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyPadding();

        limitNameLines();

        bindAddressData();

        bindIcon();

        loadAddressInfo();

        hideExtraViews();

        // The typed name is cleared, so a new favourite starts from the address's own name.
        mFavoriteHelper.setAddedFavName("");

        stopAppendCallingActivity();
    }

    private void loadAddressInfo() {
        boolean fromCrossRoad = CallingUtiliy.checkCallingClassNameEqule(mCallingActivity, UIInfoIntersection.class);
        // The history type depends on the caller: 15 when opened from UIInfoIntersection, 9
        // otherwise.
        final int searchLevel = fromCrossRoad ? 15 : 9;
        addressLoader = new AllHistoryHelper<AllHistoryDBAdapter>(this, new AllHistoryDBAdapter(this));
        // Nothing is loaded when mDbMixResult or its dbResult is null.
        if (mDbMixResult != null && mDbMixResult.dbResult != null) {
            addressLoader.addToHistoryWithType(mDbMixResult.dbResult, searchLevel);
        }
    }

    private void hideExtraViews() {
        extraIconLayout.setVisibility(View.GONE);
        couponView.setVisibility(View.GONE);
    }

    private void applyPadding() {
        if (itemLayout != null) {
            int padding = (int) getResources().getDimension(R.dimen.common_padding_value);
            itemLayout.setPadding(padding, padding, padding, padding);
        }
    }

    /**
     * The direction icon is always hidden. The "Address" and "Region" extras take priority and
     * mDbMixResult fills whatever is missing. When opened from a search screen, mDbMixResult.name
     * becomes the main line and the address the second line, and distance is hidden.
     */
    private void bindAddressData() {

        directionView.setVisibility(View.GONE);

        if (mDbMixResult == null) {
            return;
        }
        if (addressText == null) {
            addressText = mDbMixResult.address;
        }
        if (regionText == null) {
            regionText = mDbMixResult.name;
        }

        boolean fromSearch = CallingUtiliy.checkCallingClassNameEqule(mCallingActivity, UiInfoPoiSearch.class)
                || CallingUtiliy.checkCallingClassNameEqule(mCallingActivity, UiInfoAddressLaneAndNumberSearch.class)
                || CallingUtiliy.checkCallingClassNameEqule(mCallingActivity, UiInfoPoiSearchList.class);
        // This overrides even values from the extras. For example, opened from UiInfoPoiSearch
        // with an "Address" extra of "A", the first line still shows mDbMixResult.name.
        if (fromSearch) {
            addressText = mDbMixResult.name;
            regionText = mDbMixResult.address;
        }

        String distanceText = mDbMixResult.distance;
        nameView.setText(addressText);
        addressView.setText(regionText);
        distanceView.setText(distanceText);

        if (fromSearch) {
            distanceView.setVisibility(View.GONE);
        }

        // When a position can be built, the map button shows the coordinates in place of its
        // label.
        KwPosition position = getPosition();
        if (position != null) {
            mapButton.setText(position.toLatELonFormat());
        }
    }

    /**
     * The result comes back with REQUEST_CODE_FAV_NAME, which the base class handles.
     */
    void openFavNameEdit(String defaultOfficialName) {
        Intent newIntent = new Intent();
        newIntent.setClass(this, UiInfoFavNameEdit.class);

        Bundle bundle = new Bundle();
        bundle.putString("fav_name", defaultOfficialName);
        newIntent.putExtras(bundle);

        startActivityForResult(newIntent, REQUEST_CODE_FAV_NAME);
    }

    public KwPosition getPosition() {
        return KwPosition.createByNDBResultMix(mDbMixResult);
    }

    void openFavName(Context c) {
        // The editor opens pre-filled with the result's own name.
        String defaultOfficialName = getDisplayName();
        openFavNameEdit(defaultOfficialName);
    }

    public void bindIcon() {
        // Falls back to the generic address icon when the caller passed no bitmap.
        if (mIconBitmap != null) {
            iconView.setImageBitmap(mIconBitmap);
        } else {
            iconView.setImageResource(defaultIconRes);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the favourite buttons every time the screen returns to the foreground.
        checkAddFavoriteButtonState(mBtnDrawableAddFav);
        checkAddFavoriteButtonState(mBtnAddFav);
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_address_info;
    }

    @Override
    public String getPageViewName() {
        return defaultTitle;
    }

    @Override
    public void findViews() {
        super.findViews();
        mapButton = (Button) findViewById(R.id.btn_view_map);

        nameView = (TextView) findViewById(R.id.item_poi_name);
        distanceView = (TextView) findViewById(R.id.item_poi_distance);
        addressView = (TextView) findViewById(R.id.item_poi_address);
        iconView = (ImageView) findViewById(R.id.item_poi_icon);
        directionView = (ImageView) findViewById(R.id.item_poi_image_direction);
        itemLayout = (RelativeLayout) findViewById(R.id.item_poi_layout);

        extraIconLayout = (LinearLayout) findViewById(R.id.listitem_poi_extra_ic);
        couponView = (ImageView) findViewById(R.id.item_poi_rate_coupon);
    }

    @Override
    public void getBundle(Bundle bundle) {
        // The base class reads its extras first. Without a bundle, addressText and regionText stay
        // null, so bindAddressData falls back to mDbMixResult.
        super.getBundle(bundle);
        boolean isBundleNull = (bundle == null);
        if (isBundleNull) {
            return;
        }
        addressText = bundle.getString("Address", null);
        regionText = bundle.getString("Region", null);
    }

    @Override
    public void setListener() {
        super.setListener();

        mapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDbMixResult == null) {
                    return;
                }

                // Sends the raw dbResult to the map screen, and the same icon bitmap is attached
                // so the map can show it.
                Intent newIntent =
                        BaseNaviActivity.IntentAgent.getIntentByResultAndType(UIInfoAddressInfo.this,
                                MapViewActivity.class, mDbMixResult.dbResult);

                IntentHelper.appendIconBitmap(newIntent, mIconBitmap);

                startActivity(newIntent);
            }
        });
    }

    @Override
    public String getShareTitle() {
        return getTitleName();
    }

    @Override
    public String getShareContent() {
        if (mDbMixResult != null) {
            // Gives text such as the name, a line break, then "座標:" followed by the position's
            // lat/lon text.
            String name = getDisplayName();
            String title = name;

            KwPosition position = getPosition();
            final String latELon = position.toLatELonFormat();

            return title + "\n座標:" + latELon;
        }
        return "";
    }

    /** The address's own name from the search result. */
    String getDisplayName() {
        // Assumes mDbMixResult is not null; getTitleName and getShareContent check for null before
        // calling it.
        return mDbMixResult.name;
    }

    @Override
    public String getTitleName() {
        if (mDbMixResult != null) {
            return getDisplayName();
        } else {
            return "";
        }
    }

    @Override
    public String getPoiId() {
        // Returns null as the POI id for an address.
        return null;
    }

}
