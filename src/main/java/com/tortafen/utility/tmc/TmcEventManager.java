/*
 * Decides which traffic event the navigation screen shows and for how long, and scans the guided
 * route for events. Finder walks the raw path list: foundMajorEvent collects major events within a
 * distance limit once per route, and foundMinorEvent looks ahead of the current part for one
 * event. setFoundTmcEventAndTime makes an event current and starts its display timer unless the
 * same key was stamped within the last minute. checkShowTmcEventIfAvaliable then reports whether
 * the event is still shown, and setTmcEventUi fills the panel. All state is static and is restored
 * for a new route by reset().
 */
package com.tortafen.utility.tmc;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.navi.EX_RG_GUIDE_INFO;
import com.tortafen.model.tmc.DT_CityEvent;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.FormalString;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.citus.engine.struct.RG_GUIDE_INFO;
import kr.co.citus.engine.struct.TMC_ROUTE_INFO;

public class TmcEventManager {
	
	/**
	 * Sentinel meaning that no event is shown; any other value of
	 * m_current_show_tmc_event_time_in_ms is a System.currentTimeMillis() stamp.
	 */
	public final static long TMC_EVENT_SHOW_TIME_DEFAULT = -1;
	
	public static String TAG = "TmcEventHelper";
	
	/**
	 * Display time for one event: 5000 ms when DebugHelper.checkOpen() is true, 15000 ms
	 * otherwise.
	 */
	public static int TMC_EVENT_DISPLAY_TIME_OUT_IN_MS = DebugHelper.checkOpen() == true ? 5000 : 5000 * 3;
	
	/** Delay time of checking repetitive the same tmc event**/
	public static int TMC_EVENT_CHECKED_TIME_TABLE_OUT_IN_MS = ( DebugHelper.checkOpen() == true ? 1 : 1 ) * 60000;
	
	/**
	 * Limit used by foundMajorEvent, where it is compared with remaining route distances.
	 */
	public static int TMC_EVENT_IGNORE_MAJOR_DISTANCE_IN_MS = 5000; 
	
	/**
	 * Look-ahead limit for foundMinorEvent; scans stop at parts farther ahead than this.
	 */
	public static int TMC_EVENT_CHECK_MINOR_DISTANCE = 5000;
	
	private static long m_current_show_tmc_event_time_in_ms = TMC_EVENT_SHOW_TIME_DEFAULT;
	
	/** Used to check the time to display the same tmc event on the screen. **/
	private static HashMap<String, Long> mCheckedList = new HashMap<String, Long>();
	
	/**
	 * The event currently chosen for display; it is null after clear().
	 */
	private static DT_CityEvent mTmcCityEvent;
	
	/**
	 * Returns true only while an event is set and its show time is stamped and not yet expired. An
	 * expired event is cleared here, so this call also ends the display. Example: shown at
	 * t=100000 with a 15000 ms timeout, a call at t=115000 clears the event and returns false.
	 */
	public static boolean checkShowTmcEventIfAvaliable() {
		boolean bIfShowing = false;
		
		if ( mTmcCityEvent != null ) {
			bIfShowing = (m_current_show_tmc_event_time_in_ms != TMC_EVENT_SHOW_TIME_DEFAULT);
					
			// Test if timeout
			long showCCTVTimeDelay = m_current_show_tmc_event_time_in_ms + TMC_EVENT_DISPLAY_TIME_OUT_IN_MS;
			boolean isOutOfDisplayTime = System.currentTimeMillis() >= showCCTVTimeDelay;
			boolean needToDisplayButOutOfTime = ((bIfShowing == true) && (isOutOfDisplayTime == true));
			
			if ( needToDisplayButOutOfTime ) {
				/** The display time of the event is out, hide it. **/
				clear();
				bIfShowing = false;
			}
		}
		return bIfShowing;
	}
	
	/**
	 * Fills the panel's distance, icon, title, road name and detour listener from cityEvent. The
	 * panel must contain these view ids, and cityEvent must not be null because its getters are
	 * called directly.
	 */
	public static void setTmcEventUi(
			RelativeLayout tmcEventPanel, 
			DT_CityEvent cityEvent,
			View.OnClickListener onDetourClickListener) {
	    
		TextView tmcEventTextDistance = (TextView) tmcEventPanel.findViewById(R.id.navi_tmc_event_distance);
		ImageView tmcEventIcon = (ImageView) tmcEventPanel.findViewById(R.id.navi_tmc_event_icon);
		TextView tmcEventTextTitle = (TextView) tmcEventPanel.findViewById(R.id.navi_tmc_event_title);
		TextView tmcEventRoadName = (TextView) tmcEventPanel.findViewById(R.id.navi_tmc_event_road_name);
		Button tmcEventButtonDetour = (Button) tmcEventPanel.findViewById(R.id.navi_tmc_event_button_detour);
		String distance = getDistanceByCityEvent(cityEvent);
		int iconResType = cityEvent.getCityEventIconResId(tmcEventPanel.getContext());
		String eventTitle = cityEvent.getType();
		String roadName = cityEvent.getRoadName();
		
		/** SetText **/
		tmcEventTextTitle.setText(eventTitle);
		tmcEventTextDistance.setText(distance);
		tmcEventIcon.setImageResource(iconResType);
		tmcEventRoadName.setText(roadName);
		tmcEventButtonDetour.setOnClickListener(onDetourClickListener);
	}
	
	/**
	 * First tries the engine's route lookup. If the event's road and position are on the route,
	 * the distance is its distance from the start minus the distance already driven, e.g. 12000 -
	 * 4500 = 7500. Otherwise PathManager gives the distance to the road id. The result is
	 * converted by FormalString and prefixed with the word for "ahead".
	 */
	public static String getDistanceByCityEvent(DT_CityEvent cityEvent) {
		final int distanceFromStart;
		final TMC_ROUTE_INFO tmcRouteInfoRef = new TMC_ROUTE_INFO();
		
		int distance;
		
		if ( EngineApi.TMC_FindInRouteByRoadId(
				cityEvent.getRoadID(), 
				cityEvent.getLon(), 
				cityEvent.getLat(), 
				tmcRouteInfoRef) ) {
			/** Distance of the event from the start of the path **/
			distanceFromStart = tmcRouteInfoRef.dist_from_start;
			
			distance = distanceFromStart - EngineApi.RG_GetPastDist();
			
		} else {
			
			distance = PathManager.getCurrentToRoadIdDistance(cityEvent.getRoadID());
			
		}
		
		return "前方 "+FormalString.convertEngineDistanceToKwDistance(distance);
	}
	
	/**
	 * The event always becomes current, but its timer restarts only when its key is new or was
	 * last stamped more than TMC_EVENT_CHECKED_TIME_TABLE_OUT_IN_MS ago. Example: an event stamped
	 * at t=0 keeps that stamp on a repeat at t=30000 and is renewed at t=61000. After clear(), a
	 * repeat inside the window becomes current with no show time, so it is not reported as
	 * showing.
	 */
	public static void setFoundTmcEventAndTime(DT_CityEvent cityEvent) {
		if ( cityEvent == null ) return;
		mTmcCityEvent = cityEvent;
		
		final Long last_checked_time = mCheckedList.get(mTmcCityEvent.getHashMapKey());
		
		if ( last_checked_time == null ) {
			updateCurrentTmcEvent(cityEvent);
			
		} else {
			final long time_out_checked_time; 
			time_out_checked_time = last_checked_time
						+ TmcEventManager.TMC_EVENT_CHECKED_TIME_TABLE_OUT_IN_MS;
			// Update again if timeout
			if ( System.currentTimeMillis() > time_out_checked_time ) {
				// Renew current time
				updateCurrentTmcEvent(cityEvent);
			}
		}
	}

	/**
	 * Stamps the show time and stores it under the event key, which setFoundTmcEventAndTime then
	 * uses to hold back repeats.
	 */
	static void updateCurrentTmcEvent(DT_CityEvent cityEvent) {
		// Save timer to timer table.
		m_current_show_tmc_event_time_in_ms = System.currentTimeMillis();
		mCheckedList.put(cityEvent.getHashMapKey(), m_current_show_tmc_event_time_in_ms);
	}

	/**
	 * Hides the event but keeps mCheckedList, so the repeat window still applies.
	 */
	static void clear() {
		m_current_show_tmc_event_time_in_ms  = TMC_EVENT_SHOW_TIME_DEFAULT;
		mTmcCityEvent = null;
	}

	/**
	 * Unlike checkShowTmcEventIfAvaliable, this checks only that a show time is stamped; it
	 * applies no timeout and does not look at mTmcCityEvent.
	 */
	public static boolean wontCheckIfShowingTmcEvent() {
		return (m_current_show_tmc_event_time_in_ms != TMC_EVENT_SHOW_TIME_DEFAULT);
	}

	public static DT_CityEvent getCurrentTmcEvent() {
		return mTmcCityEvent;
	}
	
	/**
	 * Static scan state shared by both searches: mLastRoadIdx is the part index last scanned,
	 * mLastFindEndPart is the raw-list index where the minor scan stopped, and mCalculating guards
	 * against overlapping minor scans.
	 */
	public static class Finder {
		public static boolean bHasNotCheckMajorEvent = true;
		static int mLastRoadIdx = -1; 
		static int mLastFindEndPart = -1;
		static int mLastFindEndRoadIdx = -1;
		static boolean mCalculating = false;
		static EX_RG_GUIDE_INFO lastfoundEvent = null;
		static ArrayList<DT_CityEvent> mMajorList;
		static ArrayList<DT_CityEvent> mMinorList;
		
		public static void foundMinorEvent(ArrayList<EX_RG_GUIDE_INFO> rawPathList) {
			if ( rawPathList == null ) return;
			// When the engine's current part moves past the last scanned one, all scan state is
			// dropped so the look-ahead starts over from the new part.
			int ipart = EngineApi.RG_GetCurrentPart();
			if(ipart > mLastRoadIdx){
				mLastRoadIdx = -1; 
				mLastFindEndPart = -1;
				mLastFindEndRoadIdx = -1;
				mCalculating = false;
				lastfoundEvent = null;
			}
			// Re-entry guard; every return below sets mCalculating back to false so the next call
			// can run.
			if ( mCalculating == false ) {
				mCalculating = true;
				
			} else {
				return;
			}
			if ( mMinorList == null ) {
				mMinorList = new ArrayList<DT_CityEvent>();
			}
			// Emptied on every call that passes the guard, so the list holds only what this call
			// found and is empty after any early return.
			mMinorList.clear();
			
			// An end index equal to the list size means an earlier scan reached the end of the
			// list.
			if(mLastFindEndPart == rawPathList.size()){
				mCalculating = false;
				return;
			}

			// The value total distance minus part length minus passed distance serves as the
			// remaining distance to a part. While it is positive for the last found event, no new
			// scan runs; once that part is reached, the event is forgotten.
			if(lastfoundEvent != null){
                int Dist = NaviEngine.getTotalDistance() 
				        - (int)NaviEngine.getPartLength(lastfoundEvent)
				        - NaviEngine.getPassDistance();
                    if(Dist > 0) {
						mCalculating = false;
                        return;
                    }
                lastfoundEvent = null;
			}
			EX_RG_GUIDE_INFO foundEventPath = null;
			RG_GUIDE_INFO info = new RG_GUIDE_INFO();
			// Guide info is fetched once per part; a second call for the same part returns here
			// because mLastRoadIdx already equals ipart.
			if(ipart >= 0 && mLastRoadIdx != ipart){
				if(EngineApi.RG_GetGuideInfo(ipart, info, true, true)){
					mLastRoadIdx = ipart;
				}else{
					mCalculating = false;
					return;
				}
			}else{
				mCalculating = false;
				return;
			}
			
			
			int currentPart = -1;
			int startIdx = -1;
			EX_RG_GUIDE_INFO exInfo = null;
			EX_RG_GUIDE_INFO currRawRoadInfo = null;
			EX_RG_GUIDE_INFO nextRawRoadInfo = null;
			// Finds the raw-list index of the first entry on the current guide road; without a
			// match there is nothing to scan from.
			for(int i = 0; i < rawPathList.size(); i++){
				currRawRoadInfo = rawPathList.get(i);
				if(currentPart < 0 
						&& info.kwt_RoadId == currRawRoadInfo.kwt_RoadId){
					currentPart = i;
					break;
				}
			}
			if(currentPart < 0){
				mCalculating = false;
				return;
			}
			
			// The current road's kind decides which scan runs. Above 2, look ahead until a kind of
			// at most 2 (flagged isHighway) or an event is met. At most 2, first skip past the
			// next in-route entry whose kind is at most 2.
			if(currRawRoadInfo.kwt_kind > 2){
				startIdx = currentPart + 1;
				
				/** 若已記錄 mLastFindEndPart，從上次結束點繼續 **/
				boolean isHighway = false;
				// Resumes from the previous end only when that index lies past the start and
				// inside the list. If that entry's kind is at most 2, the scan ends with no
				// result.
				if ( 0 < mLastFindEndPart
						&& mLastFindEndPart > startIdx
						&& mLastFindEndPart < rawPathList.size() )  {
					startIdx = mLastFindEndPart;
					DebugHelper.debugLog(TAG, "startIdx = mLastFindEndPart :" + mLastFindEndPart );
					
					/** 測試從上次結束點開始的 **/
					nextRawRoadInfo = rawPathList.get(startIdx);
					if ( nextRawRoadInfo.kwt_kind <= 2 ) {
						DebugHelper.debugLog(TAG, "isHighway, return");
						
						mCalculating = false;
						return;
					}
				}
					
				for(int k = startIdx; k < rawPathList.size(); k++){
					nextRawRoadInfo = rawPathList.get(k);
					
					// The end index follows k and moves one past an event's entry, so a later
					// resume starts after that entry.
					mLastFindEndPart = k;
					
					// Stops at an in-route entry once an event or a kind of at most 2 has been
					// seen; until then, a later event overwrites an earlier one.
					if ( nextRawRoadInfo.mInRouteList
							&& ( foundEventPath != null || isHighway == true ) 
							) {
						break;
					}
					if(nextRawRoadInfo.kwt_kind <= 2){
						isHighway = true;
					}
					if(nextRawRoadInfo.getCityEvent() != null){
						foundEventPath = nextRawRoadInfo;
						mLastFindEndPart++;
					}
                    int Dist = NaviEngine.getTotalDistance() 
    				        - (int)NaviEngine.getPartLength(nextRawRoadInfo)
    				        - NaviEngine.getPassDistance();
                    // The condition reduces to Dist > TMC_EVENT_CHECK_MINOR_DISTANCE, so the scan
                    // ends at the first part that lies more than that far ahead.
                    if(( foundEventPath == null 
                    		&& Dist > TMC_EVENT_CHECK_MINOR_DISTANCE
                    		&& isHighway == false )
                            || Dist > TMC_EVENT_CHECK_MINOR_DISTANCE){	
                        break;
                    }
				}
                // Reaching the last index sets the end to the list size (e.g. 9 becomes 10 for ten
                // entries), which the size check above turns into an early return on the next
                // call.
                if(mLastFindEndPart == rawPathList.size()-1) mLastFindEndPart++;
                
			}else{
				// If no in-route entry of kind at most 2 follows, startIdx stays -1 and the loop
				// below scans from index 0, with the k >= 0 test skipping -1.
				for(int i = currentPart+1; i < rawPathList.size(); i++){
					exInfo = rawPathList.get(i);
					if(exInfo.mInRouteList
							&& exInfo.kwt_kind <= 2){
						startIdx = i + 1;
						break;
					}
				}
				
				boolean isHighway = true;
				for(int k = startIdx; k < rawPathList.size(); k++){
					if(k >= 0){
						nextRawRoadInfo = rawPathList.get(k);
						// Ends at an in-route entry of kind at most 2, or at any in-route entry
						// once an event has been found after a kind above 2 was seen. The distance
						// cut-off below applies only after a kind above 2 and before any event.
						if(nextRawRoadInfo.mInRouteList
								&& (nextRawRoadInfo.kwt_kind <= 2
								|| (foundEventPath != null 
									&& isHighway == false
										)
									)){
							break;
						}
						
						if(nextRawRoadInfo.kwt_kind > 2){
							isHighway = false;
						}
						
						if(nextRawRoadInfo.getCityEvent() != null){
							foundEventPath = nextRawRoadInfo;
						}
						if ( isHighway == false
								&& foundEventPath == null ) {
                            int Dist = NaviEngine.getTotalDistance() 
            				        - (int)NaviEngine.getPartLength(nextRawRoadInfo)
            				        - NaviEngine.getPassDistance();
                            if(Dist > TMC_EVENT_CHECK_MINOR_DISTANCE) {
                                break;
                            }
                        }
					}
				}
			}
			// An event on the same road as the list's first or last entry is dropped. Any other
			// becomes the single minor event and is remembered for the remaining-distance check
			// above.
			if(foundEventPath == null 
					|| foundEventPath.kwt_RoadId == rawPathList.get(0).kwt_RoadId
					|| foundEventPath.kwt_RoadId == rawPathList.get(rawPathList.size()-1).kwt_RoadId){
			}else{
				mMinorList.add(foundEventPath.getCityEvent());
				lastfoundEvent = foundEventPath;
			}
			
			// Records the road id of the last scanned entry.
			if ( nextRawRoadInfo != null ) {
				mLastFindEndRoadIdx = nextRawRoadInfo.kwt_RoadId;
			}
			
			mCalculating = false;
		}

		public static void foundMajorEvent(ArrayList<EX_RG_GUIDE_INFO> rawPathList) {
			// Runs once, until reset() sets the flag back to true.
			if ( bHasNotCheckMajorEvent == true ) {
				bHasNotCheckMajorEvent = false;
			} else {
				return;
			}
			if ( mMajorList == null ) {
				mMajorList = new ArrayList<DT_CityEvent>();
			}
			mMajorList.clear();
			
			EX_RG_GUIDE_INFO rawPathItem;
			int distanceToFoundTarget = 0, totalDistance;
			boolean bMajorFound, hasCityEvent, bInNotDisplayDistance;
			
			totalDistance = NaviEngine.getTotalDistance();
			
			// Test only major event could be found in specific range length.
			for ( int i = 0; i < rawPathList.size(); i++ ) {	
				rawPathItem = rawPathList.get(i);
				// Uses the same remaining-distance formula as foundMinorEvent, with the engine's
				// part length for the entry's mPartNum.
				int dist = (totalDistance 
					    - (int)EngineApi.RG_GetPartLength(rawPathItem.mPartNum)	
					    - EngineApi.RG_GetPastDist());
				// Each part's distance is already measured from the current position.
				distanceToFoundTarget = dist;
				
				// Entries without an event never stop the scan. Example: major events at 1200 and
				// 3000 followed by a non-major one at 4000 leave two majors in the list.
				hasCityEvent = rawPathItem.getCityEvent() != null;
				
				if ( hasCityEvent == true ) {
					bMajorFound =  com.tortafen.ui.navi.NaviPaint.TMC2Info.isMajorType(rawPathItem.getCityEvent().getType());
					
					/** Keep the major event only if the event distance is not over TMC_EVENT_IGNORE_MAJOR_DISTANCE_IN_MS. **/
					bInNotDisplayDistance = distanceToFoundTarget <= TMC_EVENT_IGNORE_MAJOR_DISTANCE_IN_MS;
					// Any event that is not major, or lies past the limit, ends the scan. The
					// majors found before it stay.
					if ( (bMajorFound == true ) && ( bInNotDisplayDistance == true ) ) {
						mMajorList.add(rawPathItem.getCityEvent());
						
					} else {
						return;
					}
				}
			}
		}
		
		/**
		 * Null before the first minor scan and after reset().
		 */
		public static ArrayList<DT_CityEvent> getMinorEvent() {
			return mMinorList;
		}

		/**
		 * True when the major list exists and has entries; false before the first foundMajorEvent
		 * and after reset().
		 */
		public static boolean hasFoundMajor() {
			boolean isMajorListEmpty;
			if ( mMajorList != null && mMajorList.size() > 0 ) {
				isMajorListEmpty = false;
				
			} else {
				isMajorListEmpty = true;
			}
			return isMajorListEmpty == false;
		}
		
		public static boolean hasFoundMinor() {
			return mMinorList != null && mMinorList.size() > 0;
		}

		public static ArrayList<DT_CityEvent> getMajorEvent() {
			return mMajorList;
		}

	}

	/**
	 * True until the first foundMajorEvent after a reset.
	 */
	public static boolean hasNotCheckMajorEvent() {
		return Finder.bHasNotCheckMajorEvent;
	}
	
	/**
	 * Restores the state for a new route, the Finder scan indices and last found event included.
	 * mCheckedList is left unchanged.
	 */
	public static void reset(){
		TmcEventManager.clear();
		TmcEventManager.Finder.bHasNotCheckMajorEvent = true;
		TmcEventManager.Finder.mMajorList = null;
		TmcEventManager.Finder.mMinorList = null;
		TmcEventManager.Finder.mLastRoadIdx = -1;
		TmcEventManager.Finder.mLastFindEndPart = -1;
		TmcEventManager.Finder.mLastFindEndRoadIdx = -1;
		TmcEventManager.Finder.lastfoundEvent = null;
	}
}
