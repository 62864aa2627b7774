/*
 * Binds the views of a map-pick result card and fills them for either a picked POI or a picked
 * address or coordinate. The two factories look up different view sets from a POI or a parking
 * layout, and only the views a factory looks up are set, so later calls must match the factory
 * used. For a POI pick the rating is reset to zero, a background web request for that POI's rating
 * starts, and the name, address, icon, distance and direction are filled in. mUbcode is shared
 * between a pick and the running request, which reads it when the response arrives.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.api.web.BaseValueAddedWebAsyncTask;
import com.tortafen.model.KwPosition;
import com.tortafen.model.NDB_RESULT_MIX;
import com.tortafen.model.POISearchListResult;
import com.tortafen.model.json.UKArrayInfo;
import com.tortafen.navi.SearchEngine;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.search.IconSearch;
import com.tortafen.web.WebAgent;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.citus.engine.struct.MAP_PICK_INFO;

public class MapPickHelper {
	
	/**
	 * Used to look up the direction drawable and the last known device location.
	 */
	Context mContext;
	/**
	 * Set on each rating request and cleared to null on an address or road pick; the request's
	 * response is matched against its value at completion time.
	 */
	public String mUbcode;
	
	public boolean bClickPriceInfo = false;
	public  ImageView mImageIcon;
	public  TextView mTextName;
	public  TextView mTextCityTown;
	public  TextView mTextDistance;
	public  ImageView mDirectionIcon;
    public  RatingBar mRatingBar;
	public  TextView mPoiRateCount;
	public  LinearLayout mExtraPoiData;
	public  RelativeLayout mExtraParkingData;
	
	public TextView mExtraInfo01;
	public TextView mExtraInfo02;
	
	public int mPickType; //對應MAP_PICK_INFO 撈到的type
	
	
	public MapPickHelper(Context context){
		mContext = context;
	}
	
	/**
	 * Reads the POI layout, so the extra container is a LinearLayout and the rating views are set;
	 * mExtraParkingData and both extra-info texts stay null.
	 */
	public static MapPickHelper createByViewGroup(Context context, ViewGroup v){
		final MapPickHelper pickHelper = new MapPickHelper(context);
		pickHelper.mImageIcon = (ImageView) v.findViewById(R.id.item_poi_icon);
		pickHelper.mTextName = (TextView) v.findViewById(R.id.item_poi_name);
		pickHelper.mTextCityTown = (TextView) v.findViewById(R.id.item_poi_address);
		pickHelper.mTextDistance  = (TextView) v.findViewById(R.id.item_poi_distance);
		pickHelper.mExtraPoiData = (LinearLayout) v.findViewById(R.id.listitem_poi_extra_ic);

		pickHelper.mRatingBar = (RatingBar) v.findViewById(R.id.item_poi_ratingBar);
	    pickHelper.mPoiRateCount = (TextView) v.findViewById(R.id.item_poi_rate_count);
		pickHelper.mDirectionIcon = (ImageView) v.findViewById(R.id.item_poi_image_direction);

		return pickHelper;
	}
	
	/**
	 * Reads the same container id as a RelativeLayout, so the layout passed must use that type;
	 * the rating bar and rate count stay null here, which is why setParkingViewShow, not
	 * setViewShow, fits a helper built this way.
	 */
	public static MapPickHelper createByParkingViewGroup(Context context, ViewGroup v){
		final MapPickHelper pickHelper = new MapPickHelper(context);
		pickHelper.mImageIcon = (ImageView) v.findViewById(R.id.item_poi_icon);
		pickHelper.mTextName = (TextView) v.findViewById(R.id.item_poi_name);
		pickHelper.mTextCityTown = (TextView) v.findViewById(R.id.item_poi_address);
		pickHelper.mTextDistance  = (TextView) v.findViewById(R.id.item_poi_distance);
		pickHelper.mExtraParkingData = (RelativeLayout) v.findViewById(R.id.listitem_poi_extra_ic);
		pickHelper.mExtraInfo01 = (TextView) v.findViewById(R.id.item_extra_info_01);
		pickHelper.mExtraInfo02 = (TextView) v.findViewById(R.id.item_extra_info_02);
		
		pickHelper.mDirectionIcon = (ImageView) v.findViewById(R.id.item_poi_image_direction);

		return pickHelper;
	}
	
	public void setDistanceAndDirectionGone(){
		this.mTextDistance.setVisibility(View.GONE);
		this.mDirectionIcon.setVisibility(View.GONE);
	}
     
	/**
	 * Hides every view the POI factory looks up, including the extra POI container.
	 */
	public void setViewInvisible(){
	   mImageIcon.setVisibility(View.GONE);
       mTextName.setVisibility(View.GONE);
       mTextCityTown.setVisibility(View.GONE);
       mTextDistance.setVisibility(View.GONE);
       mExtraPoiData.setVisibility(View.GONE);
       mRatingBar.setVisibility(View.GONE);
       mPoiRateCount.setVisibility(View.GONE);
       this.mDirectionIcon.setVisibility(View.GONE);
	 }
	
	/**
	 * The icon is made visible here too, as setViewInvisible hides it.
	 */
	public void setViewShow(){
	       mImageIcon.setVisibility(View.VISIBLE);
	       mTextName.setVisibility(View.VISIBLE);
	       mTextCityTown.setVisibility(View.VISIBLE);
	       mTextDistance.setVisibility(View.VISIBLE);
	       mExtraPoiData.setVisibility(View.VISIBLE);
	       mRatingBar.setVisibility(View.VISIBLE);
	       mPoiRateCount.setVisibility(View.VISIBLE);
	       this.mDirectionIcon.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Parking counterpart of setViewShow: it shows the parking container and touches no rating
	 * views.
	 */
	public void setParkingViewShow(){
		   mImageIcon.setVisibility(View.VISIBLE);
	       mTextName.setVisibility(View.VISIBLE);
	       mTextCityTown.setVisibility(View.VISIBLE);
	       mTextDistance.setVisibility(View.VISIBLE);
	       mExtraParkingData.setVisibility(View.VISIBLE);
	       mDirectionIcon.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * 點擊到 POI 資訊
	 * @param poidata
	 */
	public void updateUiAndFetchWebDataWhileClickOnPoi(Activity activity, MAP_PICK_INFO mapPickInfo, NDB_RESULT_MIX poidata) {
		// Stored first so the type reflects this pick even if a later step fails.
		mPickType = mapPickInfo.info_type;
		mRatingBar.setVisibility(View.VISIBLE);
	    mPoiRateCount.setVisibility(View.VISIBLE);
	    // Resets the stars to 0 and the count to "0" so the previous POI's rating is not shown
	    // while the request runs; onPostExecute overwrites these later.
	    setPoiExtraInfoDefault();
	    syncExtraDataFromWeb(activity, poidata.getUbcode());
		
        String str_address = poidata.address;
        mTextCityTown.setText(str_address);
        // The pick name is a fallback: if poidata.name is empty it stays, otherwise the POI's own
        // name replaces it; poidata.name must not be null.
        mTextName.setText(mapPickInfo.name);
        if( poidata.name.length() > 0  )
        	mTextName.setText(poidata.name);
        else
        	mTextName.setText(mapPickInfo.name);
        
        // mapPickInfo is passed non-null here, so if no kind icon is found the axis icon is shown.
        updateIcon( poidata, mapPickInfo );
        
        // Distance comes from the POI record's own distance field, while the direction is computed
        // from the pick's map coordinates.
        updateDistance(poidata);
        updateDirection( mapPickInfo );
	}


	/**
	 * 點擊搜尋到坐標 或提示到地址資訊
	 * @param mapPickInfo
	 */
	public void updateUiWhileClickOnAddressOrRoad(MAP_PICK_INFO mapPickInfo) {
		mPickType = mapPickInfo.info_type;
		// INVISIBLE keeps the rating row's space in the layout, unlike GONE.
		mRatingBar.setVisibility(View.INVISIBLE);
	    mPoiRateCount.setVisibility(View.INVISIBLE);
	    // A request still running from an earlier POI pick will now look up its result under null
	    // instead of that POI's ubcode.
	    mUbcode = null;
	    setPoiExtraInfoDefault();
	    
		String address = CitusApi.ADMIN_GetName( mapPickInfo.map_x, mapPickInfo.map_y );
        mTextCityTown.setText(address);
        mTextName.setText(mapPickInfo.name);
        updateIconByMapInfoType(mapPickInfo.info_type);
        // Unlike the POI path, distance is computed here from the last known location to the
        // picked point.
        updateDistance(mapPickInfo);
        updateDirection( mapPickInfo);
	}
	
	/**
	 * Type 1 strips commas from the admin name and appends the pick name, e.g. "A,B" with "Road"
	 * gives "ABRoad"; type 2 gives the admin name or, if it is empty, formatted lat/lon; any other
	 * type returns "".
	 */
	public String getFullAddressWhileMapPickInfoIsRoadOrCood(MAP_PICK_INFO mapPickInfo){
		String address = CitusApi.ADMIN_GetName( mapPickInfo.map_x, mapPickInfo.map_y );
		String fullAddress = "";
		if( mapPickInfo.info_type == 1  ){
			if(address.length() > 0)
				address = address.replace(",", "");
			fullAddress =  address + mapPickInfo.name;
		}
		else if( mapPickInfo.info_type == 2 ){
			// The projection is computed before the check and is used only when the admin name is
			// empty.
			KwPosition kwPosition = CitusApi.PROJ_MaptoWGS84(mapPickInfo.map_x, mapPickInfo.map_y);
			if( address.length() > 0)
				fullAddress = address;
			else
				fullAddress = kwPosition.toLatELonFormat();
		}
		return fullAddress;
	}

	/**
	 * 依 POI 種類更換 POI 圖示
	 * @param msg, mapPickInfo
	 */
	public void updateIcon( NDB_RESULT_MIX msg, MAP_PICK_INFO  mapPickInfo){
		
	    Bitmap resIcon = null;
		// The kind code and brand code choose the icon; msg.dbResult must be non-null whenever
		// mKindInfo is set.
		if( msg != null && msg.mKindInfo!= null ) {
			resIcon = IconSearch.getIcon(
					msg.mKindInfo.kind_code,
					msg.dbResult.brd_code);
		}
		if ( resIcon != null )
		     mImageIcon.setImageBitmap(resIcon);
		else
		{
			// With no kind icon, a map pick gets the axis icon and a call without pick info gets
			// the car icon.
			if( mapPickInfo != null ){
				mImageIcon.setImageResource(R.drawable.icon_search_axis);
			}
			else
				mImageIcon.setImageResource(R.drawable.poi_cat_car);
		}
	}
	
	/**設定poi 方向*/
	public void updateDirection( MAP_PICK_INFO mapPickInfo ){
		// The point stays in engine map coordinates, which getAngleByCitusCoordinate takes
		// directly.
		Point ptKnow = new Point(mapPickInfo.map_x, mapPickInfo.map_y);
    	int direction = SearchEngine.getAngleByCitusCoordinate( ptKnow );
        int resDrawable = KwBaseAdapter.getPoiDirectResId(mContext, direction);
        mDirectionIcon.setImageResource(resDrawable);
	}
    
	/**
	 * 依地圖點擊info type 更換 地址與坐標 圖示
	 * @param type
	 */
	public void updateIconByMapInfoType(int type){
		// Only types 1 and 2 change the icon; any other type leaves the previous one.
		switch (type) {
		case 1:
			mImageIcon.setImageResource(R.drawable.icon_search_address);
			break;
		case 2:
			mImageIcon.setImageResource(R.drawable.icon_search_axis);
			break;
		default:
			break;
		}
	}
	
	public void updatePoiExtraInfo(float ratingValue, String reviewCount){
		mRatingBar.setRating(ratingValue );
		// The count is shown with the suffix "人評分", e.g. "12" becomes "12人評分".
		mPoiRateCount.setText(reviewCount + "人評分");
	}
	
	public void updateParkingExtraInfo(String settlementData, String pairingSurplus){
		String comma = "　";
		String extraInfoText = "";

		mExtraInfo01.setVisibility(View.INVISIBLE);
		mExtraInfo02.setVisibility(View.GONE);
		
		if(UtilityApi.checkStringNotEmpty(settlementData))
			extraInfoText = settlementData + comma;
		
		if(UtilityApi.checkStringNotEmpty(pairingSurplus ))
			extraInfoText += pairingSurplus;

        if(UtilityApi.checkStringNotEmpty(extraInfoText ))
		{
        	mExtraInfo01.setText(extraInfoText);
			mExtraInfo01.setVisibility(View.VISIBLE);

		}
	}
	
/**
 * Same joining and visibility rules as updateParkingExtraInfo, applied to the zone and service
 * texts.
 */
public void updateGasStationsExtraInfo(String ZoneText, String serviceInfo){
		
		String comma = "　";
		String extraInfoText = "";

		mExtraInfo01.setVisibility(View.INVISIBLE);
		mExtraInfo02.setVisibility(View.GONE);
		
		if(UtilityApi.checkStringNotEmpty(ZoneText))
			extraInfoText = ZoneText + comma;
		
		if(UtilityApi.checkStringNotEmpty(serviceInfo ))
			extraInfoText += serviceInfo;

        if(UtilityApi.checkStringNotEmpty(extraInfoText ))
		{
        	mExtraInfo01.setText(extraInfoText);
			mExtraInfo01.setVisibility(View.VISIBLE);

		}
	}

	/**設定poi 距離*/
	public void updateDistance(NDB_RESULT_MIX poiData){
	
		//設定距離
        String distanceString = FormalString.convertEngineDistanceToKwDistance(poiData.dbResult.distance);
        // The engine distance value is converted to display text by FormalString.
        mTextDistance.setText(distanceString);
	}
	
	public void updateDistance(MAP_PICK_INFO mapPickInfo){
		// Both ends are in WGS84, so the pick's map coordinates are projected before the distance
		// is measured.
		KwPosition ptKnow = MyLocationManager.getLastKnowKwPositionLocation(mContext);
    	KwPosition ptDest = CitusApi.PROJ_MaptoWGS84(mapPickInfo.map_x, mapPickInfo.map_y);
    	int distance = CitusApi.calcDistanceByWGS84(ptKnow, ptDest);
    	
    	String distanceString = FormalString.convertEngineDistanceToKwDistance( distance );
    	mTextDistance.setText(distanceString);
	}
	
	public void setPoiExtraInfoDefault(){
		float rank = 0;
		String reviewCount = "0";
		updatePoiExtraInfo(rank, reviewCount);
	}
	
	public void syncExtraDataFromWeb(final Activity activity, final String ubcode) {
		
		// The single ubcode is put in a list because the request takes a list of ubcode entries.
		final ArrayList<String> mUbCodeList = new ArrayList<String>();
		mUbCodeList.add(ubcode);
		
		boolean isNetworkWorking = Utility.isNetworkWorking(activity.getApplicationContext());

		// mUbcode is set before the network check, with or without network.
		mUbcode = ubcode;
		// Without network no request is made, and the stars and count keep the defaults set before
		// this call.
		if (isNetworkWorking) {

			// doInBackground runs the web request off the UI thread; onPostExecute applies the
			// result on the UI thread.
			new BaseValueAddedWebAsyncTask<Object, Object, POISearchListResult>(
					activity) {
				@Override
				protected POISearchListResult doInBackground(Object... params) {
					ArrayList<UKArrayInfo.UKInfo> ukList = new ArrayList<UKArrayInfo.UKInfo>();
					for (String ubCode : mUbCodeList) {
					    ukList.add(new UKArrayInfo.UKInfo(ubCode, 0));
					}
					UKArrayInfo ukArrayInfo = new UKArrayInfo("", ukList);
					return WebAgent.getPOISearchList(
							activity, ukArrayInfo);
				}
				
				@Override
				protected void onPostExecute(POISearchListResult result) {
					super.onPostExecute(result);
					
					// Only result code 1 is acted on; any other code leaves the defaults in place,
					// and result itself must not be null.
					if(result.getResultCode() == 1){
						HashMap<String,POISearchListResult.POISearchList> resultList = result.getPOISearchList();
						
						if (resultList != null && resultList.size() > 0){
							// Looked up by the current mUbcode, not the ubcode this request sent,
							// so if another pick has since changed mUbcode, this late response
							// finds no entry unless the codes match, and no stale rating is
							// applied.
							POISearchListResult.POISearchList poiSearchList = resultList.get(mUbcode);
							
							if (poiSearchList != null) {
								updatePoiExtraInfo(poiSearchList.getRank(), poiSearchList.getReviewsCount());
							}
						}
					}
				}

			}.execute();

		}
		
	}
	
}
