/*
 * Keeps the member's and the suggested trip plans in step between the local trip database, the
 * sync id lists held by SettingsManager and the trip server, and also parses an older XML plan
 * format into TripData and TripDay. TripDataBase opens and closes a fresh adapter on every call,
 * Sync turns the comma-separated id lists into arrays, and the POI editors rebuild a plan's whole
 * day-by-day POI list before saving it back through PlanStore. getMemberTrip records which plans
 * need downloading, and syncMemberPlanData uploads and downloads them on a new thread, clearing
 * each list only on success. The XML readers fill the static mTripList and mTripDayList caches
 * that the no-argument getters return.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.tortafen.model.POIData;
import com.tortafen.model.PlanMainData;
import com.tortafen.model.TripPOIData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TripManager {
	private static final boolean DEBUG = DebugHelper.checkOpen();
	private static final String TAG = "TripManager";
	
	/** Trip pictures are shown at 4:3. */
	public static final int IMAGE_WIDTH_RATE = 4;
	public static final int IMAGE_HEIGHT_RATE = 3;

	/** The member's trip plans kept in the trip database. */
	public static class TripDataBase {
		/** Member id under which the suggested plans are kept. */
		public static final String SUGGEST_PLAN_MEMBER_ID = "suggest_plan";

		/**
		 * Returns an adapter that is already open; the caller owns it and must close it, as each
		 * method below does before returning.
		 */
		private static com.tortafen.db.TripListDBAdapter openAdapter(Context ctx) {
			com.tortafen.db.TripListDBAdapter adapter = new com.tortafen.db.TripListDBAdapter(ctx);
			adapter.open();
			return adapter;
		}

		/**
		 * Reads the rows filed under the logged-in member's id from MemberHelper; each call opens
		 * and closes its own adapter, so every call reads the database afresh.
		 */
		public static ArrayList<PlanMainData> getMemberTripData(Context ctx) {
			com.tortafen.db.TripListDBAdapter adapter = openAdapter(ctx);
			ArrayList<PlanMainData> list = adapter.getMemberAllList(MemberHelper.getLoginId(ctx));
			adapter.close();
			return list;
		}

		/**
		 * Suggested plans are filed under SUGGEST_PLAN_MEMBER_ID instead of a member id, so this
		 * reads the same table as getMemberTripData under a different owner.
		 */
		public static ArrayList<PlanMainData> getSuggestTripData(Context ctx) {
			com.tortafen.db.TripListDBAdapter adapter = openAdapter(ctx);
			ArrayList<PlanMainData> list = adapter.getSuggestList(SUGGEST_PLAN_MEMBER_ID);
			adapter.close();
			return list;
		}

		public static PlanMainData getPlanDetailByReplaceId(Context ctx, String planId) {
			com.tortafen.db.TripListDBAdapter adapter = openAdapter(ctx);
			PlanMainData data = adapter.getTripDataByReplaceId(planId);
			adapter.close();
			return data;
		}

		/**
		 * All deletions share one open adapter; an empty list only opens and closes it.
		 */
		public static void deleteTripDataByIds(Context ctx, ArrayList<String> planIds) {
			com.tortafen.db.TripListDBAdapter adapter = openAdapter(ctx);
			for (String planId : planIds) {
				adapter.deleteTrip(planId);
			}
			adapter.close();
		}

		/** Drops the plans of the member who is logged in. */
		public static void clearMemberTripData(Activity activity) {
			// The ids are gathered first through getMemberTripData, which closes its own adapter,
			// and deleted in a second pass, so the two adapters are opened one after the other and
			// never at the same time.
			ArrayList<String> planIds = new ArrayList<String>();
			for (PlanMainData plan : getMemberTripData(activity)) {
				planIds.add(plan.mPlanId);
			}
			deleteTripDataByIds(activity, planIds);
		}
	}

	/** What has to go up to or come down from the server; the ids are kept comma-separated. */
	public static class Sync {
		/**
		 * Null or empty input gives an empty array, so callers can loop without a null check;
		 * "a,b" gives {"a","b"}, and String.split drops trailing empty pieces, so "a,b," also
		 * gives two ids.
		 */
		private static String[] splitIds(String ids) {
			return (ids == null || ids.length() == 0) ? new String[0] : ids.split(",");
		}

		public static String[] getNeedUploadPlanIds(Context ctx) {
			return splitIds(SettingsManager.Trip.getMemberNeedUploadIds(ctx));
		}

		/** type 0: the member's plans; 1: the suggested plans. */
		public static String[] getNeedRedownloadPlanIds(Context ctx, int type) {
			// Any type other than 0 reads the suggested list, not only 1.
			return splitIds(type == 0 ? SettingsManager.Trip.getMemberRedownloadPlanIds(ctx)
					: SettingsManager.Trip.getSuggestRedownloadPlanIds(ctx));
		}

		/**
		 * optJSONObject gives null for an element that is not an object, so such elements are
		 * skipped and the list can be shorter than the array; [{..}, 5, {..}] gives two plans.
		 */
		public static ArrayList<JSONObject> getPlanListFromRawJson(JSONArray rawPlanArray) {
			ArrayList<JSONObject> planList = new ArrayList<JSONObject>();
			for (int i = 0; i < rawPlanArray.length(); i++) {
				JSONObject plan = rawPlanArray.optJSONObject(i);
				if (plan != null) {
					planList.add(plan);
				}
			}
			return planList;
		}

		/** Stores the server's plans as the logged-in member's plans. */
		public static void updateMemberTripDb(Activity activity, ArrayList<JSONObject> planList) {
			// The login id is read once and stamped on every plan, replacing whatever member id
			// the constructor took from the JSON.
			String memberId = MemberHelper.getLoginId(activity);
			com.tortafen.db.TripListDBAdapter adapter = TripDataBase.openAdapter(activity);
			for (JSONObject plan : planList) {
				PlanMainData data = new PlanMainData(plan);
				data.mMemberId = memberId;
				adapter.insertEntry(data);
			}
			adapter.close();
		}
	}

	/** The plan's POIs day by day (index 0 is day 1); null when the plan is not kept or has no POIs. */
	public static ArrayList<ArrayList<com.tortafen.model.TripPoiDetail>> getAllOfDailyPois(Context ctx, String planId) {
		// Reads the plan through PlanStore.PlanDatabase; the result is null both when the plan is
		// not stored and when it has no detail info.
		PlanMainData plan = com.tortafen.ui.trip.PlanStore.PlanDatabase.getPlan(ctx, planId);
		if (plan == null || plan.getDetailInfo() == null) {
			return null;
		}
		return plan.getDetailInfo().getAllOfDailyPoisData();
	}

	/** Removes the POI at position of day dayIndex (0 is day 1) from the kept plan; the later ones move up. */
	public static void deletePoiOrderInplan(Activity activity, String planId, int dayIndex, int position) {
		ArrayList<ArrayList<com.tortafen.model.UploadPlanData>> days =
				com.tortafen.ui.trip.PlanStore.PlanPoisMapper.toUploadPlanData(getAllOfDailyPois(activity, planId));
		ArrayList<com.tortafen.model.UploadPlanData> pois = new ArrayList<com.tortafen.model.UploadPlanData>();
		// Every day is walked: only the chosen day loses an entry, but every day is renumbered
		// from 1 and flattened in day order. With day 0 holding A, B, C and position 1, day 0
		// becomes A (1), C (2). position must be inside that day's list, or ArrayList.remove
		// throws.
		for (int day = 0; day < days.size(); day++) {
			if (day == dayIndex) {
				days.get(day).remove(position);
			}
			for (int i = 0; i < days.get(day).size(); i++) {
				days.get(day).get(i).mOrderInSequence = i + 1;
				pois.add(days.get(day).get(i));
			}
		}
		// The flattened list is saved as the plan's complete POI set, so days absent from it lose
		// their POIs.
		com.tortafen.ui.trip.PlanStore.savePlanPois(activity, planId, pois);
	}

	/** Adds the POI at the end of its day (mDaysOfPlan, 1 is day 1) in the kept plan. */
	public static void addNewPoiToTripPlan(Activity activity, String planId, com.tortafen.model.UploadPlanData data) {
		ArrayList<ArrayList<com.tortafen.model.UploadPlanData>> days =
				com.tortafen.ui.trip.PlanStore.PlanPoisMapper.toUploadPlanData(getAllOfDailyPois(activity, planId));
		ArrayList<com.tortafen.model.UploadPlanData> pois = new ArrayList<com.tortafen.model.UploadPlanData>();
		// order starts at 1 and grows by one for each POI already on the new POI's day, so a day
		// holding two POIs gives the new one order 3.
		int order = 1;
		for (ArrayList<com.tortafen.model.UploadPlanData> day : days) {
			for (com.tortafen.model.UploadPlanData poi : day) {
				pois.add(poi);
				if (poi.mDaysOfPlan == data.mDaysOfPlan) {
					order++;
				}
			}
		}
		data.mOrderInSequence = order;
		// The new POI goes at the end of the flattened list, after every day; its place within its
		// day is carried by mOrderInSequence and mDaysOfPlan.
		pois.add(data);
		com.tortafen.ui.trip.PlanStore.savePlanPois(activity, planId, pois);
	}

	/**
	 * The trip server: the member's plans and the suggested ones, brought into the trip database.
	 * The callbacks are heard on the UI thread.
	 */
	public static class ServerAgent {

		/**
		 * Runs the callback through a Handler on the main Looper, so OnComplete or OnError always
		 * arrive on the UI thread, even from getMemberTrip, whose callback arrives after it has
		 * returned.
		 */
		static void post(final TripUpdateInterface updateUi, final boolean success) {
			new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (success) {
						updateUi.OnComplete();
					} else {
						updateUi.OnError();
					}
				}
			});
		}

		/**
		 * Every request carries the pass stored in SettingsManager.Member, the service code and
		 * the ids.
		 */
		static com.tortafen.model.json.GetTripInfo request(Context ctx, int service, String[] ids) {
			return new com.tortafen.model.json.GetTripInfo(SettingsManager.Member.getGetPass(ctx), service, ids);
		}

		/**
		 * The reverse of Sync.splitIds: commas go only between ids, so {"a","b"} gives "a,b" and
		 * an empty list gives "".
		 */
		static String join(ArrayList<String> ids) {
			StringBuilder text = new StringBuilder();
			for (String id : ids) {
				text.append(text.length() == 0 ? "" : ",").append(id);
			}
			return text.toString();
		}

		/** Keeps the plans' details under memberId, in place of the copies kept before. */
		static boolean downloadDetails(Context ctx, String[] planIds, String memberId) {
			com.tortafen.model.GetPlanDetailResult result = com.tortafen.web.WebAgent.Trip.getPlanDetail(ctx,
					request(ctx, com.tortafen.model.json.GetTripInfo.GET_PLAN_DETAILS, planIds));
			if (!result.isSuccess()) {
				return false;
			}
			com.tortafen.db.TripListDBAdapter adapter = TripDataBase.openAdapter(ctx);
			for (JSONObject detail : result.getPlansDetail()) {
				PlanMainData plan = new PlanMainData(detail);
				plan.mMemberId = memberId;
				// The day count comes from parsing the same detail JSON as PlanDetails, and the
				// raw JSON is kept as mDetailInfo for later getDetailInfo calls.
				plan.mDaysOfPlan = new com.tortafen.model.PlanDetails(detail).mDfaysOfplan;
				plan.mDetailInfo = detail.toString();
				// Deleting before inserting keeps one row per plan id when a plan is downloaded
				// again.
				adapter.deleteTrip(plan.mPlanId);
				adapter.insertEntry(plan);
			}
			adapter.close();
			return true;
		}

		/** Marks for download the member's plans that the server holds newer than this device. Runs on the caller's thread. */
		public static void getMemberTrip(Context ctx, TripUpdateInterface updateUi) {
			com.tortafen.model.GetPlanListResult result = com.tortafen.web.WebAgent.Trip.getPlanList(ctx,
					request(ctx, com.tortafen.model.json.GetTripInfo.GET_PLAN_LIST_MEMBER_OR_SUGGEST, new String[0]));
			if (!result.isSuccess()) {
				post(updateUi, false);
				return;
			}
			ArrayList<String> redownloadIds = new ArrayList<String>();
			for (JSONObject serverPlan : result.getPlanList()) {
				PlanMainData plan = new PlanMainData(serverPlan);
				PlanMainData kept = com.tortafen.ui.trip.PlanStore.PlanDatabase.getPlan(ctx, plan.mPlanId);
				if (kept == null || kept.mUpdateTimeUtc < plan.mUpdateTimeUtc) {
					redownloadIds.add(plan.mPlanId);
				}
			}
			// The recorded list replaces the previous one instead of adding to it, and is empty
			// when everything is current; Sync.getNeedRedownloadPlanIds(ctx, 0) reads it back.
			SettingsManager.Trip.setMemberRedownloadPlanIds(ctx, join(redownloadIds));
			post(updateUi, true);
		}

		/** Uploads the member's plans changed here, then downloads those changed on the server. */
		public static void syncMemberPlanData(final Activity activity, final TripUpdateInterface updateUi,
				final String[] needUploadPlanIds, final String[] needRedownloadPlanIds) {
			// OnStart runs on the caller's thread before the worker starts; the final result comes
			// through post on the main thread.
			updateUi.OnStart();
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean success = true;
					// A plan id no longer stored is skipped and does not count as a failure.
					for (String planId : needUploadPlanIds) {
						PlanMainData plan = com.tortafen.ui.trip.PlanStore.PlanDatabase.getPlan(activity, planId);
						if (plan == null) {
							continue;
						}
						// A plan without details uploads a blank PlanDetails and no POIs.
						com.tortafen.model.PlanDetails detail = plan.getDetailInfo() == null
								? new com.tortafen.model.PlanDetails() : plan.getDetailInfo();
						ArrayList<com.tortafen.model.UploadPlanData> pois = new ArrayList<com.tortafen.model.UploadPlanData>();
						for (ArrayList<com.tortafen.model.UploadPlanData> day
								: com.tortafen.ui.trip.PlanStore.PlanPoisMapper.toUploadPlanData(detail.getAllOfDailyPoisData())) {
							pois.addAll(day);
						}
						// The server takes the fields in this order: id, name, memo, status, days;
						// a plan stored with 0 days is sent as 1.
						String[] params = { planId, plan.mPlanName, detail.mMemoDescribe, String.valueOf(detail.mStatus),
								String.valueOf(Math.max(1, plan.mDaysOfPlan)) };
						// &= keeps uploading after a failure but pins the result to false: with
						// three plans and the second failing, all three are tried and success ends
						// false.
						success &= com.tortafen.web.WebAgent.Trip.uploadPlan(activity, new com.tortafen.model.json.GetTripInfo(
								SettingsManager.Member.getGetPass(activity), com.tortafen.model.json.GetTripInfo.UPLOAD_PLAN,
								params, pois)).isSuccess();
					}
					// The upload list is cleared only when every upload succeeded; after any
					// failure the whole list stays, including plans that did upload, so the next
					// sync sends them again.
					if (success) {
						SettingsManager.Trip.setMemberNeedUploadIds(activity, "");
					}
					// Downloading happens only after uploads succeed; otherwise the redownload
					// list is kept untouched.
					if (success && needRedownloadPlanIds.length > 0) {
						success = downloadDetails(activity, needRedownloadPlanIds, MemberHelper.getLoginId(activity));
						if (success) {
							SettingsManager.Trip.setMemberRedownloadPlanIds(activity, "");
						}
					}
					post(updateUi, success);
				}
			}).start();
		}

		/** Downloads the suggested plans' details. */
		public static void getPlanDetail(final Context ctx, final String[] planIds, final TripUpdateInterface updateUi) {
			updateUi.OnStart();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The details are filed under the suggested-plan id, and the suggested
					// redownload list is cleared only after they are stored.
					boolean success = downloadDetails(ctx, planIds, TripDataBase.SUGGEST_PLAN_MEMBER_ID);
					if (success) {
						SettingsManager.Trip.setSuggestRedownloadPlanIds(ctx, "");
					}
					post(updateUi, success);
				}
			}).start();
		}

		/** Downloads the list of suggested plans and, with withDetails, their details. */
		public static void getSuggestTrip(final Context ctx, final TripUpdateInterface updateUi, final boolean withDetails) {
			updateUi.OnStart();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The list is fetched with getTravelPlanList using the same service code as
					// the member list; each listed plan replaces its row and holds list data only
					// until its details arrive.
					com.tortafen.model.GetPlanListResult result = com.tortafen.web.WebAgent.Trip.getTravelPlanList(ctx,
							request(ctx, com.tortafen.model.json.GetTripInfo.GET_PLAN_LIST_MEMBER_OR_SUGGEST, new String[0]));
					boolean success = result.isSuccess();
					if (success) {
						ArrayList<String> planIds = new ArrayList<String>();
						com.tortafen.db.TripListDBAdapter adapter = TripDataBase.openAdapter(ctx);
						for (JSONObject serverPlan : result.getPlanList()) {
							PlanMainData plan = new PlanMainData(serverPlan);
							plan.mMemberId = TripDataBase.SUGGEST_PLAN_MEMBER_ID;
							adapter.deleteTrip(plan.mPlanId);
							adapter.insertEntry(plan);
							planIds.add(plan.mPlanId);
						}
						adapter.close();
						// With details requested, the overall result becomes the details result,
						// but the list rows stay written even when the details fail.
						if (withDetails && !planIds.isEmpty()) {
							success = downloadDetails(ctx, planIds.toArray(new String[planIds.size()]),
									TripDataBase.SUGGEST_PLAN_MEMBER_ID);
						}
						// The flag records whether this run fully succeeded; when the list fetch
						// fails it is left as it was.
						SettingsManager.Trip.setGetSuggestListWhenAppStartOnce(ctx, success);
					}
					post(updateUi, success);
				}
			}).start();
		}
	}

	/**
	 * Element and attribute names readXML looks for: plan elements hold days elements, which hold
	 * poi elements.
	 */
	public static final String XNAME_PLAN = "plan";
	public static final String XNAME_PLANID = "planid";
	public static final String XNAME_PLANNAME = "planname";
	public static final String XNAME_UPDATETIME = "updatetime";
	public static final String XNAME_DAYS = "days";
	public static final String XNAME_POI = "poi";
	public static final String XNAME_NUM = "num";
	public static final String XNAME_ID = "id";
	public static final String XNAME_PLANS = "plans";
	
	/**
	 * Attribute names read from each poi element.
	 */
	public static final String XNAME_NAME = "name";
	public static final String XNAME_LAT = "lat";
	public static final String XNAME_LON = "lon";
	public static final String XNAME_MEMO = "memo";
	public static final String XNAME_TEL = "tel";
	public static final String XNAME_ADDRESS = "address";

	Activity mActivity;
	public String userId;
	public String planName;
	public String planId;
	public String updateTime;
	/**
	 * Shared by every caller: replaced by readXML and readTripListXML, and null until one of them
	 * has run.
	 */
	static ArrayList<TripData> mTripList;
	/**
	 * Holds the days of the last plan readXML parsed, or an empty list when it found no plan.
	 */
	static ArrayList<TripDay> mTripDayList;
	
	public TripManager(Activity activity){
		mActivity = activity;
	}
	
	public static boolean CheckTripDataExist(){
		return true;
	}
	
	/**
	 * The unqualified TripListDBAdapter resolves in this package, so it is a different class from
	 * the com.tortafen.db adapter used above; this overload does not touch mTripList.
	 */
	public static ArrayList<TripData> getTripList(Activity activity){
		TripListDBAdapter listAdapter = new TripListDBAdapter(activity).open();
		ArrayList<TripData> mList = listAdapter.getAllList();
		listAdapter.close();
		return mList;
	}
	
	public static ArrayList<TripData> getTripList(){
		return mTripList;
	}
	
	public static ArrayList<TripDay> getTripDayList(){
		return mTripDayList;
	}
	
	/**
	 * One plan: tripDetail holds its raw detail text and mTripDayLists its parsed days.
	 */
	public static class TripData{
		public String userId, planId, planName, updateTime, downloadTime, tripDetail;
		public ArrayList<TripDay> mTripDayLists;
		public int updateFlag;
		
		/**
		 * Leaves tripDetail null.
		 */
		public TripData(String _userId, String _planId, String _planName, String _updateTime, String _downloadTime){
			this(_userId, _planId, _planName, _updateTime, _downloadTime, null);
		}
		
		public TripData(String _userId, String _planId, String _planName, String _updateTime, String _downloadTime, String _tripDetail){
			userId = _userId;
			planId = _planId;
			planName = _planName;
			updateTime = _updateTime;
			downloadTime = _downloadTime;
			tripDetail = _tripDetail;
		}
		
		public TripData(){
			this(null, null, null, null, null, null);
		}
		
		public void setTripDayLists(ArrayList<TripDay> tripDayList){
			mTripDayLists = tripDayList;
		}
		
		/**
		 * Columns are read by fixed position, skipping column 0, with planId before userId, unlike
		 * the constructor's order; the cursor must already sit on a row.
		 */
		public static TripData CreateByCursor(Cursor mCursor){
			TripData _tripdata = new TripData();
			
			_tripdata.planId 		= mCursor.getString(1);
			_tripdata.userId 		= mCursor.getString(2);
			_tripdata.planName 		= mCursor.getString(3);
			_tripdata.updateTime 	= mCursor.getString(4);
			_tripdata.downloadTime 	= mCursor.getString(5);
			_tripdata.tripDetail 	= mCursor.getString(6);
			
			return _tripdata;
		}
	}
	
	/**
	 * One day of a plan; mIndex comes from the days element's num attribute.
	 */
	public static class TripDay{
		public int mIndex;
		public ArrayList<TripPOIData> mPOILists;
		
		public TripDay(int index){
			this(index, null);
		}
		
		public TripDay(int index, ArrayList<TripPOIData> poiLists){
			mIndex = index;
			mPOILists = poiLists;
		}
		
		public TripDay(){
		}
		
		public void setPOILists(ArrayList<TripPOIData> _poiLists){
			mPOILists = _poiLists;
		}
	}
	
	/**
	 * A pull parser drives a small state machine: a plan start tag opens a TripData and a fresh
	 * day list, a days start opens a TripDay and a fresh POI list, each poi is appended, a days
	 * end files the day and a plan end files the plan. Tags are expected nested as plan, days,
	 * poi. A parse or read error stops the loop and returns the plans completed so far.
	 */
	public static ArrayList<TripData> readXML(Activity activity, String userId, String rawData){
			
		ArrayList<TripData> _tripDataList 	= new ArrayList();
		TripData _tripData 					= null;
		ArrayList<TripDay> _tripDayLists 	= new ArrayList();
		TripDay _tripDay 					= null;
		ArrayList<TripPOIData> _poiLists 	= new ArrayList();
		TripPOIData _poiData 				= null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(rawData));
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String xmlTagName = xpp.getName();
				switch (eventType) {
					case XmlPullParser.START_TAG:{
						if(xmlTagName.equals(XNAME_PLAN)){
							String planId 		= xpp.getAttributeValue(null, XNAME_PLANID);
							String planName 	= xpp.getAttributeValue(null, XNAME_PLANNAME);
							String updateTime 	= xpp.getAttributeValue(null, XNAME_UPDATETIME);
							
							_tripDayLists = new ArrayList<TripDay>();
							_tripData = new TripData(userId, planId, planName, updateTime, "");
						}
						else if(xmlTagName.equals(XNAME_DAYS)){
							// num must be an integer; a NumberFormatException is not caught here
							// and leaves the method.
							int num = Integer.parseInt(xpp.getAttributeValue(null, XNAME_NUM));
							
							_tripDay = new TripDay(num);
							_poiLists = new ArrayList<TripPOIData>();
						}
						else if(xmlTagName.equals(XNAME_POI)){

							String _poiName 			= xpp.getAttributeValue(null, XNAME_NAME);
							// Values the XML lacks get fixed "0" or "" placeholders; the array
							// below is positional, so its order must stay aligned with
							// TripPOIData's constructor.
							String _poiPoiID 			= "0";
							String _poiRegion 			= "";
							String _poiLocationX 		= "";
							String _poiLocationY 		= "";
							String _poiPhoneNum 		= xpp.getAttributeValue(null, XNAME_TEL);
							String _poiLocation 		= xpp.getAttributeValue(null, XNAME_ADDRESS);
							String _poiLat 				= xpp.getAttributeValue(null, XNAME_LAT);
							String _poiLon 				= xpp.getAttributeValue(null, XNAME_LON);
							String _poiDID 				= xpp.getAttributeValue(null, XNAME_ID);
							String _poiZipCode 			= "0";
							String _poiHit 				= "0";
							String _poiTAG 				= "0";
							String _poiSourceIcon 		= "";
							String _poiSourceID 		= "0";
							String _poiCollected 		= "0";
							String _poiMemo 			= xpp.getAttributeValue(null, XNAME_MEMO);
							
							_poiData = new TripPOIData(new String[]{_poiName, _poiPoiID, _poiRegion, _poiLocationX, _poiLocationY, _poiPhoneNum, _poiLocation, _poiLat, _poiLon, _poiDID, _poiZipCode, _poiHit, _poiTAG, _poiSourceIcon, _poiSourceID, _poiCollected, _poiMemo});
							
							_poiLists.add(_poiData);
						}
						break;
					}
					case XmlPullParser.END_TAG:{
						if(xmlTagName.equals(XNAME_DAYS)){
							_tripDay.setPOILists(_poiLists);
							_tripDayLists.add(_tripDay);
						}
						else if(xmlTagName.equals(XNAME_PLAN)){
							_tripData.setTripDayLists(_tripDayLists);
							_tripDataList.add(_tripData);
						}
						break;
					}
					default:
						break;
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		}
		catch(IOException ioe){
			ioe.printStackTrace();
		}
		// The caches are replaced even after an error, then holding partial results.
		mTripDayList = _tripDayLists;
		mTripList = _tripDataList;
		return _tripDataList;
	}
	
	@Override
	public String toString(){
		// Logs every cached plan, day and POI at info level and returns an empty string; mTripList
		// must already be filled.
		StringBuilder mSB = new StringBuilder();
		for(TripData tripdata : mTripList){
			Log.i("DEBUG", tripdata.planName);
			for(TripDay tripday : tripdata.mTripDayLists){
				Log.i("DEBUG", "-" + tripday.mIndex);
				for(POIData poidata : tripday.mPOILists){
					Log.i("DEBUG", "--" + poidata.poiName);
					Log.i("DEBUG", "--" + poidata.location);
					Log.i("DEBUG", "--" + poidata.phoneNumber);
					Log.i("DEBUG", "--" + poidata.lon);
					Log.i("DEBUG", "--" + poidata.lat);
					Log.i("DEBUG", "--" + poidata.region);
				}
			}
		}
		
		return "";
	}
	
	/**
	 * Reads the whole asset into memory one byte at a time; a missing asset gives "", and a read
	 * error partway returns what was read so far.
	 */
	public static String getAssetsData(Context ctx, String key) {
		String fileName = key;
		InputStream is;

		try {
			is = ctx.getAssets().open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int c;

		try {
			while((c = is.read()) != -1){
				baos.write(c);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// new String(byte[]) decodes with the platform's default charset.
		String data = new String(baos.toByteArray());
		try {
			is.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return data;
	}
	//進行日期排序
	public static ArrayList<TripData> sortTripList(ArrayList<TripData> mtripList , int sel){
		// sel 0 orders by updateTime and any other value by downloadTime, newest first, sorting
		// the given list in place and returning it; an empty list gives r = -1, so nothing is
		// done.
		return qsort(mtripList, 0, mtripList.size() - 1, sel);
	}
	
	public static ArrayList<TripData> qsort(ArrayList<TripData> a, int p, int r, int sel) {     
        if (p < r) {
        	int q = partition(a, p, r, sel);
            qsort(a, p, q - 1,sel); 
            qsort(a, q + 1, r,sel);
        }
        return a;
    }
	
	private static void swap(ArrayList<TripData> a, int i, int j){
      TripData mData = a.get(i);
      a.set(i, a.get(j));
      a.set(j, mData);
}
 
    /**
     * The last element is the pivot; elements at least as late are swapped to the front, then the
     * pivot goes to j. Times 10, 30, 20 give pivot 20: 30 moves to index 0 and j becomes 1, then
     * the pivot swaps in, giving 30, 20, 10 and returning 1.
     */
    private static int partition(ArrayList<TripData> a, int p, int r, int sel) {
        int i = p;
        int j = p;
        // Times must match yyyy-MM-dd HH:mm:ss and are read in the device time zone; a new
        // formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
        	Date dateA;
        	if(sel == 0){
        		dateA = sdf.parse(a.get(r).updateTime);
        	}else{
        		dateA = sdf.parse(a.get(r).downloadTime);
        	}
			Calendar calendarA = Calendar.getInstance();
			calendarA.setTime(dateA);
			long pointA = calendarA.getTimeInMillis();
			 
	        for ( ; i < r; i++) {
	        	Date dateB;
	        	if(sel == 0){
	        		dateB = sdf.parse(a.get(i).updateTime);
	        	}else{
	        		dateB = sdf.parse(a.get(i).downloadTime);
	        	}
				Calendar calendarB = Calendar.getInstance();
				calendarB.setTime(dateB);
				long pointB = calendarB.getTimeInMillis();
	            if (pointB - pointA >= 0) {
	                swap(a, j, i); 
	                j++; 
	            }
	        }
        } catch (ParseException e) {
			e.printStackTrace();
			// an unparsable time leaves the pivot where it is
			return j;
		}
        swap(a, j, r); 
        return j;
    }
    
    /**
     * True only when A is strictly earlier than B; equal times or a time that cannot be parsed
     * give false.
     */
    public static boolean compareTime(String updateTimeA , String updateTimeB){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	try {
    		Date dateA = sdf.parse(updateTimeA);

			Calendar calendarA = Calendar.getInstance();
			calendarA.setTime(dateA);
			long pointA = calendarA.getTimeInMillis();
			
			Date dateB = sdf.parse(updateTimeB);
			Calendar calendarB = Calendar.getInstance();
			calendarB.setTime(dateB);
			long pointB = calendarB.getTimeInMillis();		
			
			if(pointA<pointB){
				return true;
			}else{
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Keeps only the yyyy-MM-dd part of a yyyy-MM-dd HH:mm:ss time; input that cannot be parsed
	 * gives null.
	 */
	public static String replaceTimeFormat(String mTime){
		String Result = null;
		SimpleDateFormat sDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat resDF = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date dt = sDf.parse(mTime);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dt);
			Date tdt = calendar.getTime();
			Result = resDF.format(tdt);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return Result;
	}
	//取得時間並轉換為需要的格式
	public static String getDateTime(){
		// The device's local time in the same pattern the parsers above accept.
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		return sdFormat.format(date);
	}
	
	/**
	 * Takes the text after the first <plans>, strips the plans tags and splits on </plandetail>,
	 * then gives each chunk, with its closing tag restored, to the list entry at the same
	 * position, also setting its userId. Two chunks and two entries pair up; three chunks against
	 * two entries give an empty result.
	 */
	public static ArrayList<TripData> readTripListXML(Activity activity, ArrayList<TripData> mtripDataList, String userId, String getDateTime, String rawData){
		ArrayList<TripData> _tripDataList 	= new ArrayList();
		String rawData_arr[] = rawData.split("<plans>");
		if(rawData_arr != null && rawData_arr.length > 1){
			String rawDataTemp = rawData_arr[1].replaceAll("</plans>", "").replaceAll("<plans>", "");
			String arr[] = rawDataTemp.split("</plandetail>");
			if(mtripDataList.size() == arr.length){
				for(int i=0;i<arr.length;i++){
					TripData _tripData_Temp = mtripDataList.get(i);
					_tripData_Temp.userId = userId;
					_tripData_Temp.tripDetail = arr[i]+"</plandetail>";
					if(_tripData_Temp!=null)
						_tripDataList.add(_tripData_Temp);
				}
			}
		}
		// The cache is replaced even when the counts differ, leaving it empty.
		mTripList = _tripDataList;
		return _tripDataList;
	}
}
