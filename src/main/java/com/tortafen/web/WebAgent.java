/*
 * Wraps the app's remote web calls as static methods: each one builds or receives a WebPostImpl
 * request, posts it under an action name, and turns the response string into a typed result
 * object. Most calls go through the getRequestResultByAction overloads. These fill in the default
 * base URL and timeout, attach a pass code from PassCode.getPass when the request has none, and
 * post through WebService. PassCode gets that pass code by FB ID, phone account or device ID and
 * caches it through MemberHelper. Nested classes group the calls by action family. A connect
 * timeout on the wrapped paths gives a null response, which is still passed to the result
 * constructor.
 */
package com.tortafen.web;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.tortafen.R;
import com.tortafen.api.utility.FileApi;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.jni.FBToken;
import com.tortafen.model.BackupHomeAndOfficeResult;
import com.tortafen.model.BackupSettingValueResult;
import com.tortafen.model.BackupUserOptionsValueResult;
import com.tortafen.model.CameraPlusJSONResult;
import com.tortafen.model.CarNaviActiveCodeResult;
import com.tortafen.model.CheckDeviceStatusN5Result;
import com.tortafen.model.ClientUpdateResult;
import com.tortafen.model.CouponContentByCPIDResult;
import com.tortafen.model.CouponListResult;
import com.tortafen.model.DownloadFavoriteResult;
import com.tortafen.model.FacebookData;
import com.tortafen.model.GasStationsByUKsResult;
import com.tortafen.model.GetOilPriceResult;
import com.tortafen.model.GetPlanDetailResult;
import com.tortafen.model.GetPlanListResult;
import com.tortafen.model.InsertNaviKingTrackingResult;
import com.tortafen.model.LKUserDataResult;
import com.tortafen.model.LocalkingUserData;
import com.tortafen.model.LoginCodeResult;
import com.tortafen.model.MemberLastUpdateResult;
import com.tortafen.model.NKCouponsListResult;
import com.tortafen.model.NKCouponsResult;
import com.tortafen.model.POIDetailResult;
import com.tortafen.model.POIInfoResult;
import com.tortafen.model.POIPhotoResult;
import com.tortafen.model.POIRichResult;
import com.tortafen.model.POISearchListResult;
import com.tortafen.model.ParkingByUKsResult;
import com.tortafen.model.PassCodeResult;
import com.tortafen.model.QpCheckRegisterResult;
import com.tortafen.model.QpRegisterResult;
import com.tortafen.model.RegisterNfcResult;
import com.tortafen.model.RegisterResult;
import com.tortafen.model.ReviewAvgInfoResult;
import com.tortafen.model.ReviewInfoResult;
import com.tortafen.model.TripCopyPlanResult;
import com.tortafen.model.TripDeleetePlanResult;
import com.tortafen.model.TripUploadPlanResult;
import com.tortafen.model.VRPurchasedStatusResult;
import com.tortafen.model.json.AuthInfo;
import com.tortafen.model.json.CameraId;
import com.tortafen.model.json.CarNaviActiveCode;
import com.tortafen.model.json.CheckDeviceStatusN5;
import com.tortafen.model.json.ClientUpdateInfo;
import com.tortafen.model.json.CouponInfoContentByCPID;
import com.tortafen.model.json.CouponInfoList;
import com.tortafen.model.json.FavoriteBackupInfo;
import com.tortafen.model.json.GasStationsUKArrayInfo;
import com.tortafen.model.json.GetOilPriceInfo;
import com.tortafen.model.json.GetRoadInfo;
import com.tortafen.model.json.GetTripInfo;
import com.tortafen.model.json.InsertNavikingTrackingInfo;
import com.tortafen.model.json.NKCouponsInfo;
import com.tortafen.model.json.NKCouponsListInfo;
import com.tortafen.model.json.ParkingUKArrayInfo;
import com.tortafen.model.json.RegisterNFCInfo;
import com.tortafen.model.json.RegisterNaviKingInfo;
import com.tortafen.model.json.TmcRoadGetKmptRoad;
import com.tortafen.model.json.TmcRoadKmptCameraId;
import com.tortafen.model.json.TmcSpeedUploadInfo;
import com.tortafen.model.json.UKArrayInfo;
import com.tortafen.model.json.UKExtraInfo;
import com.tortafen.model.json.UKInfo;
import com.tortafen.model.json.VRPurchasedInfo;
import com.tortafen.model.json.WebPostImpl;
import com.tortafen.model.tmc.CMS;
import com.tortafen.model.webdata.request.CheckDeviceActiveState;
import com.tortafen.model.webdata.request.KmptCctvByNode;
import com.tortafen.model.webdata.request.KmptNode;
import com.tortafen.model.webdata.request.KmptRoadId;
import com.tortafen.model.webdata.response.CheckDeviceActiveStateWebResult;
import com.tortafen.model.webdata.response.kmpt.GetKmptCameraResult;
import com.tortafen.model.webdata.response.kmpt.GetKmptRoadResult;
import com.tortafen.model.webdata.response.kmpt.KmptCctvInfoByNodeIdResult;
import com.tortafen.model.webdata.response.kmpt.KmptRoadByRoudIdMainResult;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.MyLocationManager;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;
import com.tortafen.utility.encode.TokenEncode;

import org.apache.http.conn.ConnectTimeoutException;

public class WebAgent {
	private static final String TAG = "WebAgent";
	private static final boolean DEBUG = DebugHelper.checkOpen();
	
	/**
	 * Within this class, this base URL and the two action names below are used only by
	 * checkCarNaviActiveCode and changeCarNaviLimitDate, which post here instead of to the default
	 * n5 base URL.
	 */
	static final String A5i_API_URL = "https://a5.api.example/api/CarNaviA5/";
	static final String A5i_API_ACTION_ACTIVATE = "Activate";
	static final String A5i_API_ACTION_RENEW = "ChangeCarNaviLimitDate";
	
	/**
	 * Shared by getPassByFbId and getPassByDeviceId: when it holds a result whose result code is
	 * 1, both return it instead of posting a new GetPass request.
	 */
	private static PassCodeResult mPassCodeResult = null;
	
	/**
	 * Delegates to the int-timeout overload with 20000, which then supplies the default base URL.
	 * For example, getPOIDetail's "GetPOIDetail" call ends up posting to the n5 base URL with
	 * timeout 20000.
	 */
	static String getRequestResultByAction(Context ctx, WebPostImpl webRequestImpl, String requestActionName ) {
		return getRequestResultByAction(ctx, webRequestImpl, requestActionName,20000);
	}
	
	/**
	 * Targets a caller-chosen base URL with the fixed 20000 timeout. A ConnectTimeoutException is
	 * printed and swallowed, so the caller gets null rather than an exception. Other runtime
	 * failures from the core overload are not caught here.
	 */
	static String getRequestResultByAction(Context ctx, WebPostImpl webRequestImpl, String requestActionName, String BASE_URL ) {
		String requestResultByAction = null;
		
		try {
			requestResultByAction = getRequestResultByAction(ctx, webRequestImpl, requestActionName,BASE_URL, 20000);
		} 
		catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
		
		return requestResultByAction;
	}
	
	/**
	 * Supplies the default n5 base URL for a caller-chosen timeout. Like the URL overload above,
	 * it turns a ConnectTimeoutException into a null return.
	 */
	static String getRequestResultByAction(Context ctx, WebPostImpl webRequestImpl, String requestActionName,int TIMEOUT_TIME ) {
		
		String requestResultByAction = null;
		
		try {
			requestResultByAction = getRequestResultByAction(ctx, webRequestImpl, requestActionName,"https://n5.api.example/api/n5/", TIMEOUT_TIME);
		} 
		catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
		
		return requestResultByAction;
	}

	/**
	 * Core request path shared by every overload. A pass code is fetched only when the request
	 * does not already carry one. A null result or null code becomes an empty string, so
	 * setPassCode always receives a non-null value. The pass code is set before getJSONResult is
	 * called to build the post body. Only ConnectTimeoutException is declared, leaving the
	 * wrappers above to decide how to handle it.
	 */
	static String getRequestResultByAction(Context ctx, WebPostImpl webRequestImpl, String requestActionName,String BASE_URL,int TIMEOUT_TIME ) throws ConnectTimeoutException {
		DebugHelper.debugLog(TAG, requestActionName);
		
		if(!webRequestImpl.hasPassCode()){
			PassCodeResult passCodeResult = PassCode.getPass(ctx);
			String passCode = "";
			if(passCodeResult != null && passCodeResult.getPassCode() != null)
				passCode = passCodeResult.getPassCode();
			webRequestImpl.setPassCode(passCode);
		}
		WebItem item = new WebItem(requestActionName, BASE_URL);
		item.setPostData(webRequestImpl.getJSONResult());
		
		String responseResult = WebService.getResponseByType(item, TIMEOUT_TIME);
		
		return responseResult;
	}

	/**
	 * Unlike most sibling getters, wraps both the request and the parse in a try block. Any
	 * exception, including one thrown by the POIDetailResult constructor, yields null instead of
	 * propagating.
	 */
	public static POIDetailResult getPOIDetail(Context ctx, UKInfo poiUKInfo) {
		 
		POIDetailResult poiDetail = null;
		try {
			String responseResult = getRequestResultByAction(ctx, poiUKInfo, "GetPOIDetail");
			poiDetail = new POIDetailResult(responseResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return poiDetail;
	}
	
	/**
	 * Posts the action CheckDeviceActiveState to the default n5 URL. Auth.checkDeviceActiveState
	 * posts the same action name, but with a different request type and a different result class.
	 */
	public static CheckDeviceStatusN5Result checkDeviceActiveStateN5( Context ctx, CheckDeviceStatusN5 checkDeviceStatusN5 ) {

		String responseResult = getRequestResultByAction(ctx, checkDeviceStatusN5, "CheckDeviceActiveState" );

        CheckDeviceStatusN5Result checkDeviceStatusN5Result = new CheckDeviceStatusN5Result( responseResult );

		return checkDeviceStatusN5Result;
	}

	public static VRPurchasedStatusResult getVRPurchasedStatus( Context ctx, VRPurchasedInfo mVRPurchaseInfo) {
		String responseResult = getRequestResultByAction(ctx, mVRPurchaseInfo, "CheckPurchaseVoiceAI" );
		VRPurchasedStatusResult mVRPurchasedStatusResult = new VRPurchasedStatusResult( responseResult );
		return mVRPurchasedStatusResult;
	}

	/**
	 * This lookup and the ones after it share one pattern. Each posts through the three-argument
	 * overload, then passes the raw response straight to the result constructor without catching
	 * exceptions; after a connect timeout that response is null.
	 */
	public static POIInfoResult getPOIInfo(Context ctx, UKInfo poiUKInfo) {
		String responseResult = getRequestResultByAction(ctx, poiUKInfo, "GetPOIInfo");
		return new POIInfoResult(responseResult);
	}
	
	public static POIPhotoResult getPhotos(Context ctx, UKExtraInfo photoInfo) {
		String responseResult = getRequestResultByAction(ctx, photoInfo, "GetPhotos");

		return new POIPhotoResult(responseResult);
	}
	
	public static ReviewInfoResult getReviews(Context ctx, UKExtraInfo ukExtraInfo) {
		String responseResult = getRequestResultByAction(ctx, ukExtraInfo, "GetReviews");

		return new ReviewInfoResult(responseResult);
	}
	
	public static ReviewAvgInfoResult getReviewAvgInfo(Context ctx, UKInfo ukInfo) {
		
		String responseResult = getRequestResultByAction(ctx, ukInfo, "GetReviewAvgInfo");

		return new ReviewAvgInfoResult(responseResult);
	}
	
	public static POIRichResult getPOIRichContnet(Context ctx, UKExtraInfo ukExtraInfo) {
		String responseResult = getRequestResultByAction(ctx, ukExtraInfo, "GetPOIRichContnet_V2");
		return new POIRichResult(responseResult);
	}
	
	public static NKCouponsListResult getNKCouponsList(Context ctx,NKCouponsListInfo nkCouponsListInfo) {
		String responseResult = getRequestResultByAction(ctx, nkCouponsListInfo, "GetNKCouponsList");
		return new NKCouponsListResult(responseResult);
	}
	
	public static NKCouponsResult getNKCoupons(Context ctx,NKCouponsInfo nkCouponsInfo) {
		String responseResult = getRequestResultByAction(ctx, nkCouponsInfo, "GetNKCoupons");
		return new NKCouponsResult(responseResult);
	}
	
	public static ParkingByUKsResult getParkingByUKs(Context ctx,ParkingUKArrayInfo ukArrayInfo) {
		String responseResult = getRequestResultByAction(ctx, ukArrayInfo, "GetParkingByUKs");
		return new ParkingByUKsResult(responseResult);
	}
	
	public static GetOilPriceResult getOilPrice(Context ctx,GetOilPriceInfo getOilPriceInfo){
		String responseResult = getRequestResultByAction(ctx, getOilPriceInfo, "GetOilPrice");
		return new GetOilPriceResult(responseResult);
	}
	
	public static GasStationsByUKsResult getGasStationsByUKs(Context ctx,GasStationsUKArrayInfo ukArrayInfo) {
		String responseResult = getRequestResultByAction(ctx, ukArrayInfo, "GetGasStationsByUKs");
		return new GasStationsByUKsResult(responseResult);
	}
	
	public static POISearchListResult getPOISearchList(Context ctx,UKArrayInfo ukArrayInfo) {
		String responseResult = getRequestResultByAction(ctx, ukArrayInfo, "GetPOISearchList");
		return new POISearchListResult(responseResult);
	}
	
	
	/**
	 * Builds the update request itself from the current pass code (an empty string when getPass
	 * returns null), the stored coupon check time and the manual-update flag; the test-version
	 * flag is forced to false. A downloadType of 3 selects the GetVRUpdate action; any other
	 * value, such as 1, posts ClientUpdate.
	 */
	public static ClientUpdateResult checkClientUpdate(Context ctx, int downloadType, boolean isManualUpdate){
		
		boolean isTestVersion = false;
		String couponcheckedUpdateTime = SettingsManager.getCouponCheckTime(ctx);
		PassCodeResult passCodeResult = PassCode.getPass(ctx);
		ClientUpdateInfo clientUpdateInfo = ClientUpdateInfo.getClientUpdateInfo(ctx,downloadType,passCodeResult != null ? passCodeResult.getPassCode() : "", couponcheckedUpdateTime, isManualUpdate);
		clientUpdateInfo.setIsTestVersion(isTestVersion);
		String responseResult;
		
		if(downloadType == 3) {
			responseResult = getRequestResultByAction(ctx, clientUpdateInfo, "GetVRUpdate");	
		} else {
			responseResult = getRequestResultByAction(ctx, clientUpdateInfo, "ClientUpdate");
		}
		
		return new ClientUpdateResult(responseResult);
	}
	
	/**
	 * Makes the same action choice as above for a caller-built ClientUpdateInfo, so the caller
	 * controls every field, including the test-version flag and the pass code.
	 */
	public static ClientUpdateResult checkClientUpdate(Context ctx, int downloadType, ClientUpdateInfo clientUpdateInfo){
		String responseResult;
		if(downloadType == 3) {
			responseResult = getRequestResultByAction(ctx, clientUpdateInfo, "GetVRUpdate");	
		} else {
			responseResult = getRequestResultByAction(ctx, clientUpdateInfo, "ClientUpdate");
		}
		
		return new ClientUpdateResult(responseResult);
	}
	
	/**
	 * Posts an activation request for the given device to the A5 API.
	 * 
	 * @return {@link CarNaviActiveCodeResult}
	 */
	public static CarNaviActiveCodeResult checkCarNaviActiveCode(Context ctx, String hardwardId, String serialNumber, String softVer, String option) {
		// The pass code goes into the CarNaviActiveCode constructor. The post then goes directly
		// through WebService with the JSON body rather than through getRequestResultByAction, so
		// the A5 base URL is used and no timeout argument is passed.
		PassCodeResult passCodeResult = PassCode.getPass(ctx);
		CarNaviActiveCode carNaviActiveCode = new CarNaviActiveCode(passCodeResult.getPassCode(), hardwardId, serialNumber, softVer, option);

		WebItem webItem = new WebItem(A5i_API_ACTION_ACTIVATE, A5i_API_URL);
		String responseResult =  "";
		try {
			// Any exception leaves responseResult as the empty string, so the result is built from
			// "" rather than from null.
			responseResult = WebService.getResponseByType(webItem, carNaviActiveCode.getJSONResult());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new CarNaviActiveCodeResult( responseResult );
	}


	/**
	 * Posts a limit date renewal request for the given device to the A5 API.
	 *
	 * @return {@link CarNaviActiveCodeResult}
	 */
	public static CarNaviActiveCodeResult changeCarNaviLimitDate(Context ctx, String hardwardId, String serialNumber, String softVer, String option) {
		// Identical to checkCarNaviActiveCode except that it posts the ChangeCarNaviLimitDate
		// action; the request fields and result type are the same.
		PassCodeResult passCodeResult = PassCode.getPass(ctx);
		CarNaviActiveCode carNaviActiveCode = new CarNaviActiveCode(passCodeResult.getPassCode(), hardwardId, serialNumber, softVer, option);

		WebItem webItem = new WebItem(A5i_API_ACTION_RENEW, A5i_API_URL);
		String responseResult =  "";
		try {
			responseResult = WebService.getResponseByType(webItem, carNaviActiveCode.getJSONResult());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new CarNaviActiveCodeResult( responseResult );
	}

	/**
	 * Declared synchronized, so concurrent callers of this method are serialized on the WebAgent
	 * class lock. No other method in this class is synchronized. A failure in the CMS constructor
	 * is caught and yields null.
	 */
	public static synchronized CMS getRoadInfo(Context ctx, GetRoadInfo getRoadInfo) {
		
		String responseResult = getRequestResultByAction(ctx, getRoadInfo, "GetRoadInfo");

		CMS cmsResult = null;
		try {
			cmsResult = new CMS(responseResult);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When debugging is on, the request JSON and raw response are written to a debug log file,
		// even if parsing failed just above.
		if(DebugHelper.checkOpen())
			writeDebugLog(ctx,"GetRoadInfo", getRoadInfo.getJSONResult(), responseResult);
		
		return cmsResult;
	}
	
	
	public static CameraPlusJSONResult getCameraUrlById(Context ctx, CameraId cameraId) {
		
		String responseResult = getRequestResultByAction(ctx, cameraId, "GetCameraPlusJSON");

		return new CameraPlusJSONResult(responseResult);
	}
	
	/**
	 * Reads the stored FB user data and derives a token from its ID through FBToken. The overload
	 * below skips the settings lookup, uses the given ID and does not use ctx.
	 */
	public static String getTokenWithFBID(Context ctx) {
			
		FacebookData fbData = SettingsManager.Member.getFbUserData(ctx);

		return FBToken.stringTokenWithFBID(fbData.getId());
	}
	
	public static String getTokenWithFBID(Context ctx, String id) {
		

		return FBToken.stringTokenWithFBID(id);
	}
	
	/**
	 * A null request or response is written as the literal text "null". The file name is the given
	 * prefix followed by System.currentTimeMillis(); for example "GetRoadInfo" plus the
	 * millisecond count. The debug folder is created first when missing, and the file holds Time,
	 * Request and Response lines. Any failure is printed and swallowed.
	 */
	public static boolean writeDebugLog(Context ctx, String fileName, String requestData, String responseResult) {
		if(requestData == null)
			requestData = "null";
		
		if(responseResult == null)
			responseResult = "null";
		
		fileName += System.currentTimeMillis();
		
		try {
			String filePath = DataDirectoryHelper.getDebugLogPath(ctx);
			FileApi.createFolderIfNotExist(filePath);
			filePath = FileApi.connectFolderAndFileName(filePath, fileName);
			FileApi.Text.writeFile(filePath, "Time:" + System.currentTimeMillis() + "\n" + "Request:" + requestData + "\n" + "Response:" + responseResult );
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public static CouponListResult getCouponList(Context ctx, CouponInfoList couponInfoList){
		
		// Posts GetOnlineCPInfo. The raw response is logged at verbose level only when debugging
		// is on.
		String responseResult = getRequestResultByAction(ctx, couponInfoList, "GetOnlineCPInfo");
		if(DebugHelper.checkOpen())
			Log.v(TAG, "getCouponList responseResult:" + responseResult);
		
		return new CouponListResult(responseResult);
	}
	
	/**
	 * Sends the coupon ID together with the last known location. When no location is known,
	 * latitude and longitude stay empty strings; if reading the location throws, any coordinate
	 * not yet read stays empty.
	 */
	public static CouponContentByCPIDResult getCouponContentByCPID(Context ctx,String cpid){
		Location location = MyLocationManager.getLastKnowLocation(ctx);
		String lat = "";
		String lon = "";
		if( location != null ){
			try {

				lat = String.valueOf(location.getLatitude());
				lon = String.valueOf(location.getLongitude());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		CouponInfoContentByCPID couponInfoContentByCPID = new CouponInfoContentByCPID(cpid, lat, lon);
		String responseResult = getRequestResultByAction(ctx, couponInfoContentByCPID, "GetCPContentByCPID");
		return new CouponContentByCPIDResult(responseResult);
	}
	
	/**
	 * Groups the KMPT road, node, camera and CCTV lookups. Each posts to the default n5 URL with
	 * the default timeout and parses the raw response without catching exceptions.
	 */
	public static class Kmpt {
		public Kmpt() {
			super();
		}
		
		public static KmptRoadByRoudIdMainResult getKmptNodeByRoadId( Context context, KmptRoadId kmptRoadId ) {
			
			String result = getRequestResultByAction(context, kmptRoadId, "GetKMPTNodeByRoadID");
			return new KmptRoadByRoudIdMainResult( result );
		}
		
		public static GetKmptCameraResult getCameraInfoById( Context context, TmcRoadKmptCameraId tmcRoadCameraId ) {
			String result = getRequestResultByAction( context, tmcRoadCameraId, "GetKMPTCamera" );
			
			return new GetKmptCameraResult( result );
		}
		
		public static KmptCctvInfoByNodeIdResult getCctvByNodeId( Context context, KmptCctvByNode kmptByNode ) {
			return new KmptCctvInfoByNodeIdResult( WebAgent.getRequestResultByAction( context, kmptByNode, "GetKMPTCCTVByNode" ) );
		}
		
		/**
		 * Posts GetKMPTNode with a KmptNode request, but parses into the same result type as
		 * getKmptNodeByRoadId.
		 */
		public static KmptRoadByRoudIdMainResult getNodeByRouteId(Context context, KmptNode kmptNode) {
			String result = getRequestResultByAction(context, kmptNode, "GetKMPTNode");
			return new KmptRoadByRoudIdMainResult( result );
		}
		
		/**
		 * Needs no caller input: a fresh TmcRoadGetKmptRoad request is posted, and the core
		 * overload fills in its pass code when it has none.
		 */
		public static GetKmptRoadResult getRoad( Context context ) {
			String result = getRequestResultByAction( context, new TmcRoadGetKmptRoad(), "GetKMPTRoad" );
			return new GetKmptRoadResult( result );
		}
	}
	
	/**
	 * Uploads speed data. The reply string is discarded, so callers get no result, and a connect
	 * timeout is only printed.
	 */
	public static class Tmc {
		public Tmc() {
			super();
		}
		
		/**
		 * The two staticEpoch uploads go to the TMC base URL with the 20000 timeout through the
		 * String-URL overload. updateTmcArray below uses the default n5 URL instead.
		 */
		public static void updateStaticEpochTimeTmcArray( Context context, TmcSpeedUploadInfo tmcSpeedUploadInfo ) {
			getRequestResultByAction(context, tmcSpeedUploadInfo, "Update_staticEpoch_TMCArray", "https://tmc.api.example/wa_tmc/api/");
		}
		
		public static void updateStaticEpochTimeTmcRoadArray( Context context, TmcSpeedUploadInfo tmcSpeedUploadInfo ) {
			getRequestResultByAction(context, tmcSpeedUploadInfo, "Update_staticEpoch_TMCRoadArray", "https://tmc.api.example/wa_tmc/api/");
		}
		
		public static void updateTmcArray( Context context, TmcSpeedUploadInfo tmcSpeedUploadInfo ) {
			getRequestResultByAction( context, tmcSpeedUploadInfo, "UpdateTMCArray" );
		}
	}
	
	/**
	 * Every trip-plan call sends the same GetTripInfo request type, so the caller sets whatever
	 * fields the chosen action needs. Only the action name and the result class differ.
	 */
	public static class Trip {
		public Trip() {
			super();
		}
		
		public static GetPlanListResult getPlanList( Context context, GetTripInfo info ) {
			String responseResult = getRequestResultByAction( context, info, "GetPlanList" );
			
			return new GetPlanListResult( responseResult );
		}
		
		/**
		 * Posts GetTravelPlanList but parses into GetPlanListResult, the same class that
		 * getPlanList uses.
		 */
		public static GetPlanListResult getTravelPlanList( Context context, GetTripInfo info ) {
			String responseResult = getRequestResultByAction( context, info, "GetTravelPlanList" );
			
			return new GetPlanListResult( responseResult );
		}

		public static TripUploadPlanResult uploadPlan( Context context, GetTripInfo info ) {
			String responseResult = getRequestResultByAction( context, info, "UploadPlan" );
			
			return new TripUploadPlanResult( responseResult );
		}

		public static GetPlanDetailResult getPlanDetail( Context context, GetTripInfo info ) {
			String responseResult = getRequestResultByAction( context, info, "GetPlanDetail" );
			
			return new GetPlanDetailResult( responseResult );
		}
		
		public static TripCopyPlanResult copyPlan( Context context, GetTripInfo info ) {
			String responseResult = getRequestResultByAction( context, info, "CopyPlan" );
			
			return new TripCopyPlanResult( responseResult );
		}
		
		public static TripDeleetePlanResult deletePlan( Context context, GetTripInfo info ) {
			String responseResult = getRequestResultByAction( context, info, "DeletePlan" );
			
			return new TripDeleetePlanResult( responseResult );
		}
	}

	public static class Tracking {
		public Tracking() {
			super();
		}

		public static InsertNaviKingTrackingResult insertNaviKingTracking( Context context, InsertNavikingTrackingInfo info ) {
			String responseResult = getRequestResultByAction( context, info, "InsertNaviKingTracking" );

			return new InsertNaviKingTrackingResult( responseResult );
		}
	}
	
	public static class Auth {
		public Auth() {
			super();
		}

		/**
		 * The request is built from the serial number and device ID inside the try block. A
		 * failure while building it, posting it or parsing the reply returns null.
		 */
		public static CheckDeviceActiveStateWebResult checkDeviceActiveState( Context context, String serialNumber, String deviceId ) {

			CheckDeviceActiveStateWebResult checkActiveResult = null;
			try {
				CheckDeviceActiveState checkDeviceActiveState = new CheckDeviceActiveState( serialNumber, deviceId );
				String responseResult = getRequestResultByAction( context, checkDeviceActiveState,
                        "CheckDeviceActiveState" );
				checkActiveResult = new CheckDeviceActiveStateWebResult( responseResult );
			}
			catch( Exception e ) {
				e.printStackTrace();
			}

			return checkActiveResult;
		}
	}
	
	/**
	 * Obtains the pass code that getRequestResultByAction attaches to requests. Its GetPass calls
	 * post straight through WebService rather than through getRequestResultByAction, because that
	 * method calls getPass itself for any request lacking a pass code.
	 */
	public static class PassCode {
		
		/**
		 * Reuses mPassCodeResult when it is set and its result code is 1. Otherwise posts GetPass
		 * with the encoded FB token, the device ID, type code 1 and the app ID. A failed post or
		 * parse returns null.
		 */
		public static PassCodeResult getPassByFbId(String fbTokenEncode, String deviceId, String appId) {
			DebugHelper.debugLog(TAG, "getPass,DID:"+deviceId);
			
			PassCodeResult resultPassCode;
			if(mPassCodeResult==null ||mPassCodeResult.getResultCode()!=1) {
				WebItem item = new WebItem("GetPass","https://n5.api.example/api/n5/");
				String opid = fbTokenEncode;
				String did = deviceId;
				
				String requestJSONData = JSONPasrser.getPassRequestByFb(opid, did, 1, appId);
				resultPassCode = null;
				try {
					String responseResult = WebService.getResponseByType(item, requestJSONData);
					resultPassCode = new PassCodeResult(responseResult);

				} catch (Exception e) {
					e.printStackTrace();
				}
	
			} else {
				resultPassCode = mPassCodeResult;
			}
			
			return resultPassCode;
		}
		
		/**
		 * Always posts GetPass with type code 2; unlike the FB and device-ID paths, it never
		 * consults mPassCodeResult. The password is expected already encoded, as getPassFromPhone
		 * does with TokenEncode.getPhoneID.
		 */
		public static PassCodeResult getPassTypePhone(String Account, String password, String deviceId) {
			DebugHelper.debugLog(TAG, "getPass, Accournt:" + Account+",DID:" + deviceId);
			
			WebItem item = new WebItem("GetPass", "https://n5.api.example/api/n5/");
			String requestJSONData = JSONPasrser.getPassRequestByPhone(Account, password, deviceId, 2);
			PassCodeResult resultPassCode = null;
			try {
				String responseResult = WebService.getResponseByType(item, requestJSONData);
				resultPassCode = new PassCodeResult(responseResult);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return resultPassCode;
		}
		
		/**
		 * Uses the same cache check as getPassByFbId, written as the positive case. Otherwise
		 * posts GetPass with a null opid, the device ID and type code 3.
		 */
		public static PassCodeResult getPassByDeviceId(String deviceId){
			
			DebugHelper.debugLog(TAG, "getPass,DID:" + deviceId);
			PassCodeResult resultPassCode; 
			
			if(mPassCodeResult!=null &&mPassCodeResult.getResultCode()==1) {
				resultPassCode=mPassCodeResult;
			} else {
				WebItem item = new WebItem("GetPass", "https://n5.api.example/api/n5/");
				String opid = null;
				String did = deviceId;
				
				String requestJSONData = JSONPasrser.getPassRequest(opid, did, 3);
				resultPassCode = null;
				try {
					String responseResult = WebService.getResponseByType(item, requestJSONData);
					resultPassCode = new PassCodeResult(responseResult);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return resultPassCode;
		}
		
		/**
		 * Serves the cached pass code from MemberHelper unless it is expired or the stored GetPass
		 * string is empty. A refresh picks one identity in fixed priority: a non-empty FB ID
		 * first, then a non-empty phone account ID with its password, and only then the hardware
		 * device ID.
		 */
		public static PassCodeResult getPass(Context ctx) {
			
			PassCodeResult passCodeResult;

			if(MemberHelper.isGetPassExpired(ctx) || SettingsManager.Member.getGetPass(ctx).length() <= 0) {
				FacebookData fbData = MemberHelper.getUserFbAccount(ctx);
				LocalkingUserData lkData = MemberHelper.getUserPhoneAccount(ctx);
				String deviceId = UtilityApi.getHardwareId(ctx);
				
				if( Utility.checkStringNotEmpty(fbData.getId()) ) {
					passCodeResult = getPassFromFB(ctx, fbData.getId());
				}
				else if( Utility.checkStringNotEmpty(lkData.getId()) ) {
					passCodeResult = getPassFromPhone(ctx, lkData.getId(), lkData.getPassword() );
				}
				else {
					passCodeResult = getPassByDeviceId(deviceId);
				}
				
				// Update cache information.
				if(passCodeResult != null) {
					MemberHelper.saveGetPassAndUpdateTime(ctx, passCodeResult);	
				}
			} else {
				passCodeResult = MemberHelper.getCachePassCode(ctx);
			}
			
			return passCodeResult;
		}
		
		/**
		 * Encodes the FB ID with TokenEncode.getOPID. If that value or the hardware ID is null, no
		 * request is made and null is returned, which getPass then does not cache.
		 */
		public static PassCodeResult getPassFromFB(Context ctx, String facebookId) {
			String fbTokenID = TokenEncode.getOPID(facebookId);
			String deviceId = UtilityApi.getHardwareId(ctx);
			
			PassCodeResult passCodeResult = null;
			if(fbTokenID!=null && deviceId!=null)
				passCodeResult = PassCode.getPassByFbId(fbTokenID, deviceId, ctx.getString(R.string.app_id));
			
			return passCodeResult;
		}
		
		/**
		 * Encodes the password with TokenEncode.getPhoneID before sending; the phone number is
		 * sent as the account unchanged.
		 */
		public static PassCodeResult getPassFromPhone(Context ctx, String phone, String password) {
			String deviceId = UtilityApi.getHardwareId(ctx);
			return getPassTypePhone(phone, TokenEncode.getPhoneID(password), deviceId);
		}
	}
	
	/**
	 * Service-permission checks and NFC registration. Most checks are thin wrappers that hand an
	 * AuthInfo and a service name to check_Service.
	 */
	public static class Permission {
		
		/**
		 * These variants differ only in the service name they post.
		 */
		public static class N5 {
			public static RegisterResult check_Service_N5Lite(Context ctx, AuthInfo authInfo) {
				return Permission.check_Service(ctx, authInfo, "Check_Service_N5Lite");
			}
			
			public static RegisterResult checkServiceAndroid(Context ctx, AuthInfo authInfo) {
				return Permission.check_Service(ctx, authInfo, "CHECK_SERVICE_ANDROID");
			}
			
			public static RegisterResult checkServiceAndroidMi(Context ctx, AuthInfo authInfo) {
				return Permission.check_Service(ctx, authInfo, "CHECK_SERVICE_ANDROID_MI");
			}
		}

		public static RegisterResult checkNavi_N5(Context ctx, AuthInfo authInfo) {
			
			return Permission.check_Service(ctx, authInfo, "CheckNavi_N5");
		}
		
		/**
		 * Packs the IP and device ID, in that order, into an AuthInfo with an empty first argument
		 * and type code 2. Posts with a 10000 timeout instead of the default 20000.
		 */
		public static QpRegisterResult registerService3DGoogleStdQp(Context ctx, String deviceId, String ip) {
			String[] paras = new String[] {ip, deviceId};
			AuthInfo authInfo = new AuthInfo("", 2, paras);
			String responseResult = getRequestResultByAction(ctx, authInfo, "Register_Service_3DQP",10000);
			QpRegisterResult resultRegisterCode = new QpRegisterResult(responseResult);
			
			return resultRegisterCode;
		}
		
		/**
		 * Uses the same packing, with the phone number then the device ID and type code 3, and the
		 * default timeout.
		 */
		public static QpCheckRegisterResult checkService3DGooglePlayQp(Context ctx, String phoneNumber, String deviceId) {			
			
			String[] paras = new String[] {phoneNumber, deviceId};
			AuthInfo authInfo = new AuthInfo("", 3, paras);
			String responseResult = getRequestResultByAction(ctx, authInfo, "Check_Service_3DQP");
			QpCheckRegisterResult resultRegisterCode = new QpCheckRegisterResult(responseResult);
			
			return resultRegisterCode;
		}
		
		/**
		 * Catches any exception from posting or parsing and returns null. ValidateNFC below does
		 * the same under its own action name and shares this result type.
		 */
		public static RegisterNfcResult RegisterNFC(Context ctx, RegisterNFCInfo nfcInfo) {
			RegisterNfcResult registerNfcResult = null;
			try {
				String responseResult = getRequestResultByAction(ctx, nfcInfo, "RegisterNFC");
				registerNfcResult = new RegisterNfcResult(responseResult);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return registerNfcResult;
		}
		
		public static RegisterNfcResult ValidateNFC(Context ctx, RegisterNFCInfo nfcInfo) {
			
			RegisterNfcResult registerNfcResult = null;
			try {
				String responseResult = getRequestResultByAction(ctx, nfcInfo, "ValidateNFC");
				registerNfcResult = new RegisterNfcResult(responseResult);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return registerNfcResult;
		}
		
		/**
		 * Package-private helper behind the N5 wrappers, checkNavi_N5 and the check_Service_*
		 * methods. It posts the AuthInfo under the given service name and parses a RegisterResult,
		 * without catching exceptions from the parse.
		 */
		static RegisterResult check_Service(Context ctx, AuthInfo authInfo, String PLATFORM_SERVICE_NAME ) {
			String responseResult = getRequestResultByAction(ctx, authInfo, PLATFORM_SERVICE_NAME);
			RegisterResult resultRegisterCode = new RegisterResult(responseResult);

			return resultRegisterCode;
		}
		
		public static RegisterResult check_Service_SamsungStd(Context ctx, AuthInfo authInfo) {
			return Permission.check_Service(ctx, authInfo, "Check_Service_Samsung");
		}
		
		public static RegisterResult check_Service_Hami3D(Context ctx, AuthInfo authInfo) {
			return Permission.check_Service(ctx, authInfo, "Check_Service_Hami3D");
		}
		
		public static RegisterResult check_Service_Hami3D_60D(Context ctx, AuthInfo authInfo) {
			return Permission.check_Service(ctx, authInfo, "Check_Service_Hami3D_60D");
		}
		
		public static RegisterResult check_Service_3DLite(Context ctx, AuthInfo authInfo) {
			return Permission.check_Service(ctx, authInfo, "Check_Service_3DLite");
		}

	}

	/**
	 * Account, password-recovery and backup calls. Most take a RegisterNaviKingInfo, so the caller
	 * fills in the fields each action needs. The account and captcha actions all parse into
	 * LoginCodeResult.
	 */
	public static class Register {

		public static LoginCodeResult createPhoneAccount(Context ctx, RegisterNaviKingInfo registerNaviKingInfo) {
			String responseResult = getRequestResultByAction(ctx, registerNaviKingInfo, "CreatePhoneAccount");
			return new LoginCodeResult(responseResult);
		}

		public static LoginCodeResult registerPhoneNumber(Context ctx, RegisterNaviKingInfo registerNaviKingInfo) {
			String responseResult = getRequestResultByAction(ctx, registerNaviKingInfo, "RegisterPhoneNumber");
			return new LoginCodeResult(responseResult);
		}

		public static LoginCodeResult sendRegisterCaptcha(Context ctx, RegisterNaviKingInfo registerNaviKingInfo) {
			String responseResult = getRequestResultByAction(ctx, registerNaviKingInfo, "SendRegisterCaptcha");
			return new LoginCodeResult(responseResult);
		}

		public static LoginCodeResult checkRegisterCaptcha(Context ctx, RegisterNaviKingInfo registerNaviKingInfo) {
			String responseResult = getRequestResultByAction(ctx, registerNaviKingInfo, "CheckRegisterCaptcha");
			return new LoginCodeResult(responseResult);
		}

		public static LoginCodeResult checkAllRegisterStatus(Context ctx, RegisterNaviKingInfo registerNaviKingInfo) {
			String responseResult = getRequestResultByAction(ctx, registerNaviKingInfo, "CheckAllRegisterStatus");
			return new LoginCodeResult(responseResult);
		}

		public static LoginCodeResult createLocalPlayAccount(Context ctx, RegisterNaviKingInfo registerNaviKingInfo) {
			String responseResult = getRequestResultByAction(ctx, registerNaviKingInfo, "CreateLocalPlayAccount");
			return new LoginCodeResult(responseResult);
		}

		public static LoginCodeResult sendForgetPasswordCaptcha(Context ctx, RegisterNaviKingInfo registerNaviKingInfo) {
			String responseResult = getRequestResultByAction(ctx, registerNaviKingInfo, "SendForgetPasswordCaptcha");
			return new LoginCodeResult(responseResult);
		}

		public static LoginCodeResult checkForgetPasswordCaptcha(Context ctx, RegisterNaviKingInfo registerNaviKingInfo) {
			String responseResult = getRequestResultByAction(ctx, registerNaviKingInfo, "CheckForgetPasswordCaptcha");
			return new LoginCodeResult(responseResult);
		}
		
		public static LoginCodeResult changeNewPassword(Context ctx, RegisterNaviKingInfo registerNaviKingInfo) {
			String responseResult = getRequestResultByAction(ctx, registerNaviKingInfo, "ChangeNewPassword");
			return new LoginCodeResult(responseResult);
		}
		
		public static LKUserDataResult getLKUserData(Context ctx, RegisterNaviKingInfo registerNaviKingInfo) {
			String responseResult = getRequestResultByAction(ctx, registerNaviKingInfo, "GetLKUserData");
			return new LKUserDataResult(responseResult);
		}
		
		public static DownloadFavoriteResult getDownloadFavorites(Context ctx, FavoriteBackupInfo favoriteInfo) {
			
			String responseResult = getRequestResultByAction(ctx, favoriteInfo, "DownloadFavorites");
			return new DownloadFavoriteResult(responseResult);
		}
		
		/**
		 * Posts UploadFavorites but parses the reply into DownloadFavoriteResult, the same class
		 * the download call uses.
		 */
		public static DownloadFavoriteResult getUploadFavorites(Context ctx, FavoriteBackupInfo favoriteInfo) {
			String responseResult = getRequestResultByAction(ctx, favoriteInfo, "UploadFavorites");
			return new DownloadFavoriteResult(responseResult);
		}
		
		/**
		 * Returns a MemberLastUpdateResult parsed from the CheckLastFavorites reply rather than
		 * favorites data.
		 */
		public static MemberLastUpdateResult checkLastFavorites(Context ctx, FavoriteBackupInfo favoriteInfo) {
			String responseResult = getRequestResultByAction(ctx, favoriteInfo, "CheckLastFavorites");
			return new MemberLastUpdateResult(responseResult);
		}
		
		/**
		 * The option and home-and-office backups each post a RegisterNaviKingInfo. Each upload and
		 * download pair shares one result class.
		 */
		public static BackupSettingValueResult uploadnaviKingOption(Context ctx, RegisterNaviKingInfo favoriteInfo) {
			String responseResult = getRequestResultByAction(ctx, favoriteInfo, "NaviKingOption_Upload");
			return new BackupSettingValueResult(responseResult);
		}
		
		public static BackupSettingValueResult downloadNaviKingOption(Context ctx, RegisterNaviKingInfo favoriteInfo) {
			String responseResult = getRequestResultByAction(ctx, favoriteInfo, "NaviKingOption_Download");
			return new BackupSettingValueResult(responseResult);
		}
		
		public static BackupHomeAndOfficeResult uploadHomeAndOffice(Context ctx, RegisterNaviKingInfo favoriteInfo) {
			String responseResult = getRequestResultByAction(ctx, favoriteInfo, "NaviKingOption_HAC_Upload");
			return new BackupHomeAndOfficeResult(responseResult);
		}
		
		public static BackupHomeAndOfficeResult downloadHomeAndOffice(Context ctx, RegisterNaviKingInfo favoriteInfo) {
			String responseResult = getRequestResultByAction(ctx, favoriteInfo, "NaviKingOption_HAC_Download");
			return new BackupHomeAndOfficeResult(responseResult);
		}
		
		public static BackupUserOptionsValueResult getUserOptionInfo(Context ctx, RegisterNaviKingInfo registerNaviKingInfo) {
			String responseResult = getRequestResultByAction(ctx, registerNaviKingInfo, "GetUserOptionInfo");
			return new BackupUserOptionsValueResult(responseResult);
		}
	}
}
