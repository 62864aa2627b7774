/*
 * Turns a list of route items into rows of a turn-by-turn list, each with a turn icon, a distance,
 * a road name and a traffic speed bar. The adapter works on clones of the caller's items, so later
 * changes to the caller's list appear only after setDatas or updateDatas. For each row, getView
 * fills in either route data (distance to the crossing, road name, turn icon) or an event row
 * (camera or city event) whose speed bar continues the previous item's next segment. The height of
 * the first row laid out is measured once by a layout listener and then applied to every speed
 * bar, so the bars line up across rows.
 */
package com.tortafen.utility.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.RouteItem;
import com.tortafen.model.tmc.DT_CityEvent;
import com.tortafen.model.tmc.GetCCTVByRoadID;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.widget.TmcSpeedView;
import com.tortafen.utility.FormalString;
import com.tortafen.utility.font.FontSizeManager;

import java.util.ArrayList;

public class RouteListAdapter extends BaseAdapter {
	private static final String TAG = "RouteListAdapter";
	Context mContext;

	LayoutInflater mInflater;
	int mResourceLayoutId;
	ArrayList<RouteItem> mRouteItems;

	boolean mIsHighwayMode;
	
	/**
	 * A value of -1 means no row height has been measured yet; adjustTmcViewHeight uses it to
	 * choose between measuring and applying the height.
	 */
	int mViewHeight = -1;
	
	/**
	 * Zero means the color has not been loaded; setColorInitValue fills only fields still at zero.
	 */
	int backgroundColorInHighway = 0;
	int backgroundColor = 0;
	
	
	/**
	 * Set to true only by the static factory; while false, getView clears the row background
	 * unless a camera or event row sets its own color.
	 */
	boolean bInNaviNextRouteMode = false;
	boolean bHideTmcBar = false;
	int mNextRouteModeFirstRouteDistance = 0;
	boolean bAdjustFontSize = false;
	boolean bShowTmcEventMode = false;
	
	
	/**
	 * setDatas reads color resources through mContext, so the context must be assigned first; a
	 * null list throws inside cloneArray.
	 */
	public RouteListAdapter(Context context, ArrayList<RouteItem> _arrayData, int inflateResourceId) {
		this.mContext = context;
		setDatas(_arrayData);
		this.mResourceLayoutId = inflateResourceId;
		this.mRouteItems = cloneArray(_arrayData);
	}
	
	/**
	 * A null list is ignored here, whereas setDatas would throw. This does not call
	 * notifyDataSetChanged, so the caller must refresh the view.
	 */
	public void updateDatas(ArrayList<RouteItem> _arrayData){
		if(_arrayData != null){
			mRouteItems = cloneArray(_arrayData);
		}
	}
	
	public void showTmcEventMode() {
		bShowTmcEventMode = true;
	}
	
	public boolean getTmcEventMode(){
		return bShowTmcEventMode;
	}

	public void setDatas(ArrayList<RouteItem> _arrayData) {
		mRouteItems = cloneArray(_arrayData);
		setColorInitValue();
	}
	
	
	public void setDataByNaviModeFirstDistane(ArrayList<RouteItem> _arrayData, int firstDistance){
		setDatas(_arrayData);
		setInNaviFirstRouteDistance(firstDistance);
	}

	@Override
	public View getView(int inPosition, View convertView, ViewGroup parent) {
		int backgroundResColor = 0;
		
		backgroundResColor = mIsHighwayMode? backgroundColorInHighway : backgroundColor;
		
		if(mInflater == null){
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		if(convertView == null){
			convertView = mInflater.inflate(mResourceLayoutId, null);
		}
		
		// Outside next-route mode, rows start with background 0, which is a transparent color.
		if(!bInNaviNextRouteMode){
			backgroundResColor = 0;
		}
		
		final RouteItem routeItem = (RouteItem) getItem(inPosition);
		
		ImageView imageViewBg = (ImageView) convertView.findViewById(R.id.imageViewBg);
		TextView textDistanceView = (TextView) convertView.findViewById(R.id.tbtTextDistance);
		TextView textRoadNameView = (TextView) convertView.findViewById(R.id.tbtTextRoadName);
		ImageView turnImageView = (ImageView) convertView.findViewById(R.id.tbtImage);
		TmcSpeedView tmcSpeedBar = (TmcSpeedView)convertView.findViewById(R.id.tmcBar);
		tmcSpeedBar.showBothBars();
		
		String distanceField = "";
		String roadNameField = "";
		int turnResId = 0;
		
		// Event items take the else branch below, and route items take the first branch.
		boolean isRouteInfo = routeItem.isEvent() ? false : true;  
		
		adjustTmcViewHeight(convertView, tmcSpeedBar); // set all tmc speed bar height so that bars under different route items can be aligned
		
		try {
			if(isRouteInfo) {
				
				setTmcBarSpeed(routeItem, tmcSpeedBar, inPosition);
				
				int nearCrossDist = getDistance(routeItem, inPosition);
				
				distanceField = FormalString.convertEngineDistanceToKwDistance(nearCrossDist);
				
                roadNameField = (String) routeItem.getRoadName();
                
                turnResId = routeItem.getTurnResId();
                turnImageView.setVisibility(View.VISIBLE);
                tmcSpeedBar.showDot();
			} else {
				// Stays null for the first row; setTmcBarSpeedIfEvent does nothing at position 0,
				// so the null is never read there.
				RouteItem prevRouteItem = null;
				if(inPosition != 0){
				prevRouteItem = mRouteItems.get(inPosition -1);
                }
				setTmcBarSpeedIfEvent(routeItem, prevRouteItem, tmcSpeedBar, inPosition);
				
				
				ArrayList<GetCCTVByRoadID> cctvs = routeItem.getCCTVLists();
				if(cctvs != null && cctvs.size() > 0) {
					turnResId = R.drawable.icon_cctv;
					distanceField = "CCTV";
					roadNameField = cctvs.get(0).getCameraName();
					backgroundResColor = mContext.getResources().getColor(R.color.tmc_route_list_cctv_background);
				}
				
				
				// Checked after the camera list, so when an item has both, the city event's icon,
				// text and color win.
				DT_CityEvent cityEvent = routeItem.getCityEvent();
				if(cityEvent != null){
					turnResId = cityEvent.getCityEventIconResId(mContext);
					distanceField = cityEvent.getType();
					roadNameField = cityEvent.getRoadName();
					backgroundResColor = mContext.getResources().getColor(R.color.tmc_route_list_event_background);
				}
			
				tmcSpeedBar.hideDot();
			}
		} catch(ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		
		// With turnResId still 0, the image view is cleared.
		turnImageView.setImageResource(turnResId);
		textDistanceView.setText(distanceField);
		textRoadNameView.setText(roadNameField);
		
		if(imageViewBg != null){
			imageViewBg.setBackgroundColor(backgroundResColor);
			
			TypedValue tempVal = new TypedValue();
			
			// The alpha is read as a float dimension resource each time a row is bound.
			mContext.getResources().getValue(R.dimen.navi_map_guide_left_bg_alpha, tempVal, true);
			
			imageViewBg.setAlpha(tempVal.getFloat());
		} else {
			convertView.setBackgroundColor(backgroundResColor);
		}
		
		return convertView;
	}
	
	/**
	 * Sizes are applied in raw pixels as returned by FontSizeManager.
	 */
	protected void adjustFontSize(TextView textRoadName, TextView textDistance) {
		textRoadName.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizeManager.getNaviNextRoadFontSize());
		textDistance.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontSizeManager.getNaviNextDistanceFontSize());
	}

	/**
	 * Both halves of an event row's bar use the previous item's next-segment weight and road kind,
	 * so the bar shows the segment the event lies on. The last row hides its second half.
	 */
	protected void setTmcBarSpeedIfEvent(RouteItem currentRouteItem, RouteItem prevRouteItem, TmcSpeedView tmcSpeedBar, int inPosition) {
		if(inPosition != 0) {
			double tmcCurrentSpeedWeight = prevRouteItem.getNextTmcSpeedWeight();
			double tmcNextSpeedWeight = tmcCurrentSpeedWeight;
			
			int roadKind = prevRouteItem.getTmcNextRoadKindId();
			int nextRoadKind = roadKind;
			
			if(inPosition == mRouteItems.size() -1){
				tmcSpeedBar.hideSecondBar();
			}
			
			if(bInNaviNextRouteMode){
				tmcSpeedBar.setHighwayMode(mIsHighwayMode);
			}
			
			tmcSpeedBar.setSpeeds(roadKind, tmcCurrentSpeedWeight, nextRoadKind, tmcNextSpeedWeight);
			tmcSpeedBar.invalidate();
		}
	}
	
	/**
	 * The first half shows the item's own segment and the second half shows the next one; the last
	 * row has no next row, so its second half is hidden.
	 */
	protected void setTmcBarSpeed(RouteItem currentRouteItem, TmcSpeedView tmcSpeedBar, int inPosition) {
		double tmcCurrentSpeedWeight = currentRouteItem.getTmcSpeedWeight();
		double tmcNextSpeedWeight = currentRouteItem.getNextTmcSpeedWeight();
		
		int roadKind = currentRouteItem.getKwtRoadKind();
		int nextRoadKind = currentRouteItem.getTmcNextRoadKindId();
		

		if(inPosition == mRouteItems.size() -1){
			tmcSpeedBar.hideSecondBar();
		}
		
		if(bInNaviNextRouteMode){
			tmcSpeedBar.setHighwayMode(mIsHighwayMode);
		}
		
		tmcSpeedBar.setSpeeds(roadKind, tmcCurrentSpeedWeight, nextRoadKind, tmcNextSpeedWeight);
		
		tmcSpeedBar.invalidate();
	}
	
	
	/**
	 * In next-route mode or for the first row, the result is the distance still to travel, e.g.
	 * dist_from_start 5200 minus past distance 3000 gives 2200. Otherwise it is the gap to the
	 * nearest earlier route item, e.g. 1800 - 1200 = 600. Negative results are clamped to 0.
	 */
	int getDistance(RouteItem currentRouteItem, int currentPosition) {
		int nearCrossDist;
		if(bInNaviNextRouteMode){
			nearCrossDist = currentRouteItem.dist_from_start - EngineApi.RG_GetPastDist();
		}else if(currentPosition < 1){
			nearCrossDist = currentRouteItem.dist_from_start - EngineApi.RG_GetPastDist();
		} else {
			RouteItem previousNaviItem = null;
			// back to the first previous navi item 
			for(int i = currentPosition ; i > 0 ; i--){
				try {
					previousNaviItem = mRouteItems.get(i - 1);
	            } catch(IndexOutOfBoundsException e){
	            	e.printStackTrace();
	            }
				
				boolean isRouteInfo = previousNaviItem.isEvent() ? false : true;
				if(isRouteInfo) {
					break;
				}
			}
			if(previousNaviItem.isEvent()){
				nearCrossDist = currentRouteItem.dist_from_start - EngineApi.RG_GetPastDist();
			} else {
				nearCrossDist = currentRouteItem.getDistance() - previousNaviItem.getDistance();
			}
		}
		
		if (nearCrossDist < 0) nearCrossDist = 0;
		
		return nearCrossDist;
	}
	
	void setColorInitValue(){
		if(backgroundColorInHighway == 0){
			backgroundColorInHighway = mContext.getResources().getColor(R.color.navi_route_nextroad_list_in_highway_background_color);
		}
		
		if(backgroundColor == 0){
			backgroundColor = mContext.getResources().getColor(R.color.navi_route_nextroad_list_background_color);
		}
	}
	
	public void setIsHighwayMode(boolean isHighway){
		mIsHighwayMode = isHighway;
	}
	

	/**
	 * Returns -1 until a layout pass has recorded the height.
	 */
	int adjustTmcViewHeight(View convertView, TmcSpeedView tmcView) {
		
		if(mViewHeight == -1)
			getViewHeightFromObserver(convertView, tmcView);
		else
			setTmcHeight(tmcView, mViewHeight);
		
		
		return mViewHeight;
	}

	void getViewHeightFromObserver(final View convertView, final TmcSpeedView tmcView){
		ViewTreeObserver vto = convertView.getViewTreeObserver();
		
		// The listener stays registered and runs on every layout pass. The first time, while the
		// height is still negative, it calls notifyDataSetChanged so that rows already bound are
		// bound again with the measured height.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				if(convertView != null){
					if(mViewHeight < 0)
						notifyDataSetChanged();
						
					mViewHeight = convertView.getHeight();					
					setTmcHeight(tmcView, mViewHeight);
	
				}
			}
		});
	}

	void setTmcHeight(TmcSpeedView tmcView,
			int height) {
		// The height is written and redrawn only when it differs, which avoids redundant
		// invalidation on repeated layout passes.
		if(tmcView.getLayoutParams().height != height){
			tmcView.getLayoutParams().height = height;
			tmcView.invalidate();
		}
	}
	

	@Override
	public int getCount() {
		return (mRouteItems != null)? mRouteItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list gives null; a position past the end gives a new empty RouteItem instead of
		// throwing.
		RouteItem item = null;
		if(mRouteItems != null){
			item = (position < mRouteItems.size())? mRouteItems.get(position) : null;
			if(item == null){
				item = new RouteItem();
			}
		}

		return item;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	
	void setInNaviMode(){
		bInNaviNextRouteMode = true;
	}
	
	void setInNaviFirstRouteDistance(int firstRouteDistance){
		mNextRouteModeFirstRouteDistance = firstRouteDistance;
	}
	
	/**
	 * Items from this factory use next-route mode, which turns on background colors, highway
	 * styling of the bar and the travelled-distance formula.
	 */
	public static RouteListAdapter getAdapterByNaviModeFirstDistance(Context ctx, ArrayList<RouteItem> _routeItems, int resLayoutId, int firstRouteDistance){
		RouteListAdapter routingPathListAdapter = new RouteListAdapter(ctx, _routeItems, resLayoutId);
		
		routingPathListAdapter.setInNaviFirstRouteDistance(firstRouteDistance);
		routingPathListAdapter.setInNaviMode();

		return routingPathListAdapter;
	}

	public void hideTmcBar() {
		bHideTmcBar = true;
	}
	
	public void canAdjustFontSize(){
		bAdjustFontSize = true;
	}
	
	/**
	 * Items whose clone throws CloneNotSupportedException are left out, so the result can be
	 * shorter than the input.
	 */
	public static ArrayList<RouteItem> cloneArray(ArrayList<RouteItem> routeItems) {
		ArrayList<RouteItem> cloneRouteItems = new ArrayList<RouteItem>();
		for (RouteItem routeItem : routeItems) {
			try {
				cloneRouteItems.add(routeItem.clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		return cloneRouteItems;
	}
	
}
