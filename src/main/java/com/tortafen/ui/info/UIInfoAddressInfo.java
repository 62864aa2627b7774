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

import utils.FavDatabase;
import utils.FavStore;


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

    AllHistoryHelper<AllHistoryDBAdapter> addressLoader;

    String defaultTitle = "地址詳細頁面";
    final int defaultIconRes = R.drawable.icon_search_address;

    /**
     * Lets the name wrap over several lines instead of staying on one line.
     */
    void limitNameLines() {

        if (nameView != null) {

            nameView.setMaxEms(2);
            nameView.setSingleLine(false);
        }
    }

    void openFavNameIfEnabled() {
        boolean enableFavN = FavDatabase.isFavNameEditEnabled();
        if (enableFavN) {
            openFavName(this);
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

        // The memo is cleared before the optional name editor opens, so a new favourite starts
        // with no memo.
        favManager.setMemo("");

        openFavNameIfEnabled();

        stopAppendCallingActivity();
    }

    private void loadAddressInfo() {
        boolean fromCrossRoad = CallingUtiliy.checkCallingClassNameEqule(mCallingActivity, UIInfoIntersection.class);
        // Level 15 when the caller is UIInfoIntersection, otherwise 9.
        final int searchLevel = fromCrossRoad ? 15 : 9;
        addressLoader = new AllHistoryHelper<AllHistoryDBAdapter>(this, new AllHistoryDBAdapter(this));
        // Nothing is loaded when resultMix or its dbResult is null.
        if (resultMix != null && resultMix.dbResult != null) {
            addressLoader.addToHistoryWithType(resultMix.dbResult, searchLevel);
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
     * resultMix fills whatever is missing. When opened from a search screen, resultMix.name
     * becomes the main line and the address the second line, and distance is hidden.
     */
    private void bindAddressData() {

        directionView.setVisibility(View.GONE);

        if (resultMix == null) {
            return;
        }
        if (addressText == null) {
            addressText = resultMix.address;
        }
        if (regionText == null) {
            regionText = resultMix.name;
        }

        boolean fromSearch = isFromAny(UiInfoPoiSearch.class,
                UiInfoAddressLaneAndNumberSearch.class,
                UiInfoPoiSearchList.class);
        if (fromSearch) {
            addressText = resultMix.name;
            regionText = resultMix.address;
        }

        String distanceText = resultMix.distance;
        nameView.setText(addressText);
        addressView.setText(regionText);
        distanceView.setText(distanceText);

        if (fromSearch) {
            distanceView.setVisibility(View.GONE);
        }

        KwPosition position = getPosition();
        // The map button shows coordinates only when a position can be built.
        if (position != null) {
            mapButton.setText(position.toLatELonFormat());
        }
    }

    void openFavNameEdit(String defaultOfficialName) {
        Intent newIntent = new Intent();
        newIntent.setClass(this, UiInfoFavNameEdit.class);

        Bundle bundle = new Bundle();
        bundle.putString("fav_name", defaultOfficialName);
        newIntent.putExtras(bundle);

        // Request code 101 must match the check in onActivityResult.
        startActivityForResult(newIntent, 101);
    }

    public KwPosition getPosition() {
        return KwPosition.createByNDBResultMix(resultMix);
    }

    void openFavName(Context c) {
        String defaultOfficialName = getDisplayName();
        openFavNameEdit(defaultOfficialName);
    }

    public void bindIcon() {
        if (iconBitmap != null) {
            iconView.setImageBitmap(iconBitmap);
        } else {
            iconView.setImageResource(defaultIconRes);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Saves only when the returned name is non-null and not blank. hasImage is true only when
        // opened from UIInfoGPSPhoto.
        if (requestCode == 101
                && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            String valueFavName = bundle.getString("fav_name");

            if (valueFavName != null && !Utility.isStringEmptyOrNull(valueFavName)) {

                NDB_RESULT_MIX searchResult = resultMix;
                int roadDbId = favManager.resolveRoadDbId(getCityId(), getTownId(), getDbId(), getKindCode(),
                        searchResult, latitude, longitude, date);
                Bitmap icon = iconBitmap;
                String address = addressText;
                boolean hasImage = isFrom(UIInfoGPSPhoto.class);

                favoriteId = favManager.addFavorite(this, valueFavName, favType, longitude, resultMix, roadDbId, icon, address, hasImage);

                // A negative id means the save failed, so the views and FavStore are left
                // untouched.
                if (favoriteId >= 0) {
                    setRoadDbId(roadDbId);
                    updateView(favoriteView);
                    updateView(actionView);
                    onFavoriteSaved();
                    FavStore.refresh(this);
                } else {
                    onFavoriteSaveFailed();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the action view every time the screen returns to the foreground.
        updateView(actionView);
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
        // null, so bindAddressData falls back to resultMix.
        super.readArguments(bundle);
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
                // With no result there is nothing to show on the map, so the tap is ignored.
                if (resultMix == null) {
                    return;
                }

                Intent newIntent =
                        BaseNaviActivity.IntentAgent.getIntentByResultAndType(UIInfoAddressInfo.this,
                                MapViewActivity.class, resultMix.dbResult);

                IntentHelper.appendIconBitmap(newIntent, iconBitmap);

                startActivity(newIntent);
            }
        });
    }

    @Override
    public String buildShareText() {
        // The share text is the display name plus a coordinate line, or an empty string when there
        // is no result.
        if (resultMix != null) {
            String name = getDisplayName();
            String title = name;

            KwPosition position = getKwPosition();
            final String latELon = position.toLatELonFormat();

            return title + "\n座標:" + latELon;
        }
        return "";
    }

    @Override
    public String getTitleName() {
        if (resultMix != null) {
            return getDisplayName();
        } else {
            return "";
        }
    }

    @Override
    public String getPoiId2() {
        // Addresses carry no second POI id, so this is always null.
        return null;
    }

}
