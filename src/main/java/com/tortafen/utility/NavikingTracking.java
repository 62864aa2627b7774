/*
 * Gathers navigation and device details, turns them into flat JSON strings with JSONStringer, and
 * sends each one to a tracking web service with an option string, taken from app resources, that
 * names the kind of event. ServerAgent methods collect the values, call the matching Json builder,
 * and pass option and JSON to uploadDataToServerAgent. That method posts them from a background
 * task, and only when the network is working. Target supplies the start and destination
 * coordinates for route events, read from the demo or the navigation target manager so they follow
 * the current guide mode. Upload outcomes are only logged or toasted under the DEBUG flag.
 */
package com.tortafen.utility;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.api.web.BaseValueAddedWebAsyncTask;
import com.tortafen.model.InsertNaviKingTrackingResult;
import com.tortafen.model.KwPosition;
import com.tortafen.model.TargetPoint;
import com.tortafen.model.TargetTrackingInfo;
import com.tortafen.model.json.InsertNavikingTrackingInfo;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.RouteManager;
import com.tortafen.navi.RoutingPlanCode;
import com.tortafen.navi.SettingEngine;
import com.tortafen.navi.TargetManager;
import com.tortafen.ui.BaseActivity;
import com.tortafen.web.WebAgent;

import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONStringer;

public class NavikingTracking {
	public static String TAG = "NavikingTracking";
	/**
	 * Gates the debug logs and toasts in uploadDataToServerAgent and Target.getDest; its value is
	 * read once from DebugLog when the class loads.
	 */
	public static boolean DEBUG = DebugLog.NAVIKING_TRACKING;
	public static final String Analysis_no_Result = "AnalysisNoResult";
	public static final String Engine_Not_Find = "EngineNotFind";
	public static final String Result_Not_Match = "ResultNotMatch";

	public static class Json {
		/**
		 * Reads start, via and destination from Target and the vehicle and route-method settings
		 * for the current route index, then picks the failure or the normal builder; errorCode is
		 * ignored when isRouteFail is false.
		 */
		static String getStartAndDestWithRouteStatus(Context context,
				boolean isRouteFail, int errorCode) {
			TargetTrackingInfo startTraget = Target.getStart(context);
			TargetTrackingInfo midTraget = Target.getMid();
			TargetTrackingInfo destTraget = Target.getDest();
			int vehicleType = SettingEngine.RouteOption.getVehicleIndex(context,
					RouteManager.getCurrentRouteIndex());
			int routeType = SettingEngine.RouteOption.getRouteMethod(context,
					RouteManager.getCurrentRouteIndex());
			String option = "";
			if (isRouteFail)
				option = getRouteFailStartAndDestJSONResult(errorCode,
						startTraget, midTraget, destTraget, vehicleType,
						routeType);
			else
				option = getStartAndDestJSONResult(startTraget, midTraget,
						destTraget, vehicleType, routeType);
			return option;
		}

		/**
		 * Fixes isRouteFail to true so route_error_code is appended; the normal overload below
		 * passes false and 0 instead.
		 */
		public static String getRouteFailStartAndDestJSONResult(int ErrorCode,
				TargetTrackingInfo startTraget, TargetTrackingInfo midTraget,
				TargetTrackingInfo destTraget, int vehicleType, int routeType) {
			return getStartAndDestJSONResult(true, ErrorCode, startTraget,
					midTraget, destTraget, vehicleType, routeType);
		}

		public static String getStartAndDestJSONResult(
				TargetTrackingInfo startTraget, TargetTrackingInfo midTraget,
				TargetTrackingInfo destTraget, int vehicleType, int routeType) {
			return getStartAndDestJSONResult(false, 0, startTraget, midTraget,
					destTraget, vehicleType, routeType);
		}

		/**
		 * Builds the tracking JSON for start, via point and destination.
		 * The route error code is only added when isRouteFail is true.
		 */
		public static String getStartAndDestJSONResult(boolean isRouteFail,
				int errorCode, TargetTrackingInfo startTraget,
				TargetTrackingInfo midTraget, TargetTrackingInfo destTraget,
				int vehicleType, int routeType) {
			// Stays null if JSONStringer throws, and callers then pass that null on as the upload
			// argument.
			String result = null;
			try {
				JSONStringer jsonText = new JSONStringer();
				jsonText.object();

				// All three targets must be non-null because each adds seven keys read straight
				// from its fields; the via1 block is written even when Target.getMid supplies only
				// empty strings and zero coordinates.
				jsonText.key("start_city");
				jsonText.value(startTraget.mCity);
				jsonText.key("start_town");
				jsonText.value(startTraget.mTown);
				jsonText.key("start_lon");
				jsonText.value(startTraget.mLon);
				jsonText.key("start_lat");
				jsonText.value(startTraget.mLat);
				jsonText.key("start_name");
				jsonText.value(startTraget.mName);
				jsonText.key("start_catg");
				jsonText.value(startTraget.mCatg);
				jsonText.key("start_ukcode");
				jsonText.value(startTraget.mUkCode);

				jsonText.key("via1_city");
				jsonText.value(midTraget.mCity);
				jsonText.key("via1_town");
				jsonText.value(midTraget.mTown);
				jsonText.key("via1_lon");
				jsonText.value(midTraget.mLon);
				jsonText.key("via1_lat");
				jsonText.value(midTraget.mLat);
				jsonText.key("via1_name");
				jsonText.value(midTraget.mName);
				jsonText.key("via1_catg");
				jsonText.value(midTraget.mCatg);
				jsonText.key("via1_ukcode");
				jsonText.value(midTraget.mUkCode);

				jsonText.key("goal_city");
				jsonText.value(destTraget.mCity);
				jsonText.key("goal_town");
				jsonText.value(destTraget.mTown);
				jsonText.key("goal_lon");
				jsonText.value(destTraget.mLon);
				jsonText.key("goal_lat");
				jsonText.value(destTraget.mLat);
				jsonText.key("goal_name");
				jsonText.value(destTraget.mName);
				jsonText.key("goal_catg");
				jsonText.value(destTraget.mCatg);
				jsonText.key("goal_ukcode");
				jsonText.value(destTraget.mUkCode);

				// Route and vehicle indices go in as plain numbers from SettingEngine; on failure
				// the object then ends with the error, e.g. errorCode 3 gives
				// ..."vehicle_type":v,"route_error_code":3}.
				jsonText.key("route_type");
				jsonText.value(routeType);
				jsonText.key("vehicle_type");
				jsonText.value(vehicleType);

				if (isRouteFail) {
					jsonText.key("route_error_code");
					jsonText.value(errorCode);
				}

				jsonText.endObject();
				result = jsonText.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		/**
		 * Same pattern as the route builder: one object with five string fields in a fixed key
		 * order, or null on JSONException.
		 */
		public static String getUploadInvalidVRResult(String vrResult,
				String vrAnalysis, String vrErrorMsg, String apkVersion,
				String mapVerion) {
			String result = null;
			try {
				JSONStringer jsonText = new JSONStringer();
				jsonText.object();

				jsonText.key("vrResult");
				jsonText.value(vrResult);
				jsonText.key("vrAnalysis");
				jsonText.value(vrAnalysis);
				jsonText.key("vrErrorMsg");
				jsonText.value(vrErrorMsg);
				jsonText.key("apkVersion");
				jsonText.value(apkVersion);
				jsonText.key("mapVerion");
				jsonText.value(mapVerion);

				jsonText.endObject();
				result = jsonText.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		/**
		 * Writes isfuzzyResult as a JSON boolean, so true or false appears unquoted beside the
		 * three string fields.
		 */
		public static String getUploadInvalidAddr(String invalidAddr,
				String apkVersion, String mapVerion, boolean isfuzzyResult) {
			String result = null;
			try {
				JSONStringer jsonText = new JSONStringer();
				jsonText.object();
				jsonText.key("address");
				jsonText.value(invalidAddr);
				jsonText.key("apkVersion");
				jsonText.value(apkVersion);
				jsonText.key("mapVerion");
				jsonText.value(mapVerion);
				jsonText.key("isfuzzyResult");
				jsonText.value(isfuzzyResult);
				jsonText.endObject();
				result = jsonText.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		/**
		 * Three string fields in one object; returns null if the stringer throws.
		 */
		public static String getUploadInvalidPoi(String invalidPoi,
				String apkVersion, String mapVerion) {
			String result = null;
			try {
				JSONStringer jsonText = new JSONStringer();
				jsonText.object();
				jsonText.key("poi");
				jsonText.value(invalidPoi);
				jsonText.key("apkVersion");
				jsonText.value(apkVersion);
				jsonText.key("mapVerion");
				jsonText.value(mapVerion);
				jsonText.endObject();
				result = jsonText.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Packs four caller-supplied strings into one object; no value is checked or changed here.
		 */
		public static String getUploadRegisterData(String imei,
				String serialNumber, String serverVerifyNumber,
				String localCheckParify) {
			String result = null;
			try {
				JSONStringer jsonText = new JSONStringer();
				jsonText.object();
				jsonText.key("imei");
				jsonText.value(imei);
				jsonText.key("serialNumber");
				jsonText.value(serialNumber);
				jsonText.key("serverVerifyNumber");
				jsonText.value(serverVerifyNumber);
				jsonText.key("localCheckParify");
				jsonText.value(localCheckParify);
				jsonText.endObject();
				result = jsonText.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Key order differs from parameter order: IMEI, Brand and Model come first, then the
		 * version and the four path values.
		 */
		public static String getExternalSdCardCanNotUseWhenDownloadMap(
				String imei, String AppVersionName, String creatFileFailPath,
				String EngineDBPath, String InternalSdCard,
				String ExternalSdCard, String Brand, String Model) {
			String result = null;
			try {
				JSONStringer jsonText = new JSONStringer();
				jsonText.object();
				jsonText.key("IMEI");
				jsonText.value(imei);
				jsonText.key("Brand");
				jsonText.value(Brand);
				jsonText.key("Model");
				jsonText.value(Model);
				jsonText.key("AppVersionName");
				jsonText.value(AppVersionName);
				jsonText.key("CreatFileFailPath");
				jsonText.value(creatFileFailPath);
				jsonText.key("EngineDBPath");
				jsonText.value(EngineDBPath);
				jsonText.key("InternalSdCard");
				jsonText.value(InternalSdCard);
				jsonText.key("ExternalSdCard");
				jsonText.value(ExternalSdCard);
				jsonText.endObject();
				result = jsonText.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	public static class ServerAgent {

		/**
		 * The option resource string tells the service which kind of record arg holds; app and map
		 * version names are read fresh on each call and sent with the POI name.
		 */
		public static void uploadInvaildPoi(Context context, String poiName) {
			Log.i(TAG, "uploadPOIToServerAgent()");
			final String option = context
					.getString(R.string.insert_naviking_track_invaild_poi);
			final String apkVersion = UtilityApi.AppInfo.getAppVersionName(context);
			final String mapVersion = ClientUpdateHelper.getMapVersion(context);
			final String arg = Json.getUploadInvalidPoi(poiName, apkVersion,
					mapVersion);
			uploadDataToServerAgent(context, option, arg);
		}

		public static void uploadInvaildAddr(Context context,
				String fuzzyResult, boolean isfuzzyResult) {
			Log.i(TAG, "uploadAddrToServerAgent()");

			final String option = context
					.getString(R.string.insert_naviking_track_invaild_addr);
			final String apkVersion = UtilityApi.AppInfo.getAppVersionName(context);
			final String mapVersion = ClientUpdateHelper.getMapVersion(context);
			// fuzzyResult becomes the address field and isfuzzyResult the boolean flag.
			final String arg = Json.getUploadInvalidAddr(fuzzyResult,
					apkVersion, mapVersion, isfuzzyResult);
			uploadDataToServerAgent(context, option, arg);
		}

		/*
		 * Joins the VR results with "|" and uploads them.
		 */
		public static void uploadInvaildVRResult(Context context,
				String[] mResultArray, String vrAnalysis, String vrErrorMsg) {
			// Example: {"a","b","c"} becomes "a|b|c" with no trailing bar; an empty array yields
			// "" and a null array throws.
			String vrResult = "";
			for (int i = 0; i < mResultArray.length; i++) {
				if (i != mResultArray.length - 1)
					vrResult += mResultArray[i] + "|";
				else
					vrResult += mResultArray[i];
			}
			DebugHelper.debugLog(TAG, "uploadVRResultToServerAgent(),analysis=" + vrAnalysis);

			final String option = context
					.getString(R.string.insert_naviking_track_invaild_vr_search);
			final String apkVersion = UtilityApi.AppInfo.getAppVersionName(context);
			final String mapVersion = ClientUpdateHelper.getMapVersion(context);
			final String arg = Json.getUploadInvalidVRResult(vrResult,
					vrAnalysis, vrErrorMsg, apkVersion, mapVersion);
			uploadDataToServerAgent(context, option, arg);
		}

		/*
		 * start and dest
		 */
		public static void uploadStartAndDest(Context context) {
			Log.i(TAG, "uploadStartAndDest()");

			final String option = context
					.getString(R.string.insert_naviking_track_route_start_and_dest);

			// The 0 is never written because isRouteFail is false.
			final String arg = Json.getStartAndDestWithRouteStatus(context,
					false, 0);

			uploadDataToServerAgent(context, option, arg);
		}

		/*
		 * start and dest of a failed route plan
		 */
		public static void uploadStartAndDestRouteFail(Context context, RoutingPlanCode routeErrorCode) {
			Log.i(TAG, "uploadStartAndDestRouteFail()");

			final String option = context
					.getString(R.string.insert_naviking_track_route_start_and_dest_fail);

			// The numeric code comes from the RoutingPlanCode passed in, so routeErrorCode must
			// not be null.
			final String arg = Json.getStartAndDestWithRouteStatus(context,
					true, routeErrorCode.getErrorCode()); 

			uploadDataToServerAgent(context, option, arg);
		}

		public static void externalSdCardCanNotUseWhenDownloadMap(
				Context context) {
			Log.i(TAG, "externalSdCardCanNotUseWhenDownloadMap()");

			final String option = context
					.getString(R.string.insert_naviking_track_external_sd_card_can_not_use);
			final String imei = UtilityApi.getHardwareId(context);
			final String appVersionName = UtilityApi.AppInfo.getAppVersionName(context);
			// Reads a static field of DataDirectoryHelper.UnzipFolder at call time, so it reports
			// whatever value that field holds when this runs.
			final String creatFileFailPath = DataDirectoryHelper.UnzipFolder.creatFileFailPath;
			final String engineDBPath = DataDirectoryHelper
					.getEngineDBPath(context);
			final String internalSdCard = DataDirectoryHelper
					.findInternalSdCardPath(context);
			final String externalSdCard = DataDirectoryHelper
					.findExternalSdCardPath(context);
			// Device brand and model come from android.os.Build constants.
			final String brand = Build.BRAND;
			final String model = Build.MODEL;

			final String arg = Json.getExternalSdCardCanNotUseWhenDownloadMap(
					imei, appVersionName, creatFileFailPath, engineDBPath,
					internalSdCard, externalSdCard, brand, model);
			uploadDataToServerAgent(context, option, arg);
		}

		static void uploadDataToServerAgent(final Context context,
				final String option, final String arg) {
			// Without a working network the record is dropped: only a debug log is written and
			// nothing is queued for later.
			if (!UtilityApi.isNetworkWorking(context)) {
				DebugLog.logD(DEBUG, TAG, "insertNaviKingTracking() no network return");
			} else {
				// The web call runs in doInBackground, off the main thread, on a cached thread
				// pool created for this call rather than on the task's default executor.
				new BaseValueAddedWebAsyncTask<Void, Void, InsertNaviKingTrackingResult>(
						context) {
					@Override
					protected InsertNaviKingTrackingResult doInBackground(
							Void... params) {
						InsertNavikingTrackingInfo info = new InsertNavikingTrackingInfo(
								option, arg);
						return WebAgent.Tracking
								.insertNaviKingTracking(context, info);
					}

					@Override
					protected void onPostExecute(
							InsertNaviKingTrackingResult mInsertNaviKingTrackingResult) {
						// Only an error code of exactly 1 counts as success; a null result is
						// reported as a failure.
						if (mInsertNaviKingTrackingResult == null
								|| mInsertNaviKingTrackingResult.getErrorCode() != 1) {
							DebugLog.toast(context, DEBUG, "Upload fail:"
									+ option);
						} else {
							DebugLog.toast(context, DEBUG, "Upload success:"
									+ option);
						}
						// option and arg are logged after every attempt, success or not, when
						// DEBUG is on.
						DebugLog.logD(DEBUG, TAG, "option:" + option + "\narg:"
								+ arg);
					}
				}.executeOnExecutor(Executors.newCachedThreadPool());
			}
		}

	}

	public static class Target {
		/**
		 * Prefers the start point stored in the current target manager; if none is set, the last
		 * known device location is used instead.
		 */
		public static TargetTrackingInfo getStart(Context ctx) {
			TargetTrackingInfo startTraget = null;
			TargetPoint startPoint = getTargetManagerByGuideMode()
					.getStartPosition();
			if (startPoint != null) {
				// Only the two coordinate arguments carry data; the five string arguments are
				// empty.
				startTraget = new TargetTrackingInfo("", "", startPoint
						.toKwPosition().getLon(), startPoint.toKwPosition()
						.getLat(), "", "", "");
			} else {
				BaseActivity.getLocationManager();
				KwPosition startPosition = MyLocationManager
						.getLastKnowKwPositionLocation(ctx);
				startTraget = new TargetTrackingInfo("", "",
						startPosition.getLon(), startPosition.getLat(), "", "",
						"");
			}
			return startTraget;
		}

		public static TargetTrackingInfo getMid() {
			TargetTrackingInfo midTraget = null;
			// Always an empty target at coordinates 0,0, so every upload reports the via1 fields
			// as blank or zero.
			midTraget = new TargetTrackingInfo("", "", 0, 0, "", "", "");
			return midTraget;
		}

		public static TargetTrackingInfo getDest() {
			TargetTrackingInfo destTraget = null;
			TargetPoint destPoint = getTargetManagerByGuideMode()
					.getDestPosition();
			if (destPoint != null) {
				destTraget = new TargetTrackingInfo("", "", destPoint
						.toKwPosition().getLon(), destPoint.toKwPosition()
						.getLat(), "", "", "");
			} else {
				// A missing destination becomes an empty target at 0,0 rather than null, which
				// keeps the JSON builder from failing on field access; the case is only logged.
				destTraget = new TargetTrackingInfo("", "", 0, 0, "", "", "");
				DebugLog.logD(DEBUG, TAG, " getDestPosition is null");
			}
			return destTraget;
		}

		/**
		 * Returns the simulation target manager in demo mode, otherwise the
		 * navigation target manager.
		 */
		static TargetManager getTargetManagerByGuideMode() {
			return NaviEngine.isDemoMode() ? NaviEngine
					.getSimulatetargetManager() : NaviEngine
					.getNaviTargetManger();
		}
	}

}
