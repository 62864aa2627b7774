/*
 * Converts the app's navigation settings to and from a JSON form used for server backup. On
 * upload, toJsonString wraps a pass code and an array holding one settings object, which
 * putJsonVlues fills by reading each setting through SettingEngine, SettingsManager and
 * RecordGpsLogManager. On restore, setSettings takes the first object of a returned array and
 * writes back each key it finds through the matching setter. Both directions share the key names,
 * and each route slot and vehicle mark must use the same index or Vehicle argument on both sides.
 * getCurrentUploadString, saveLastUploadString and getlastUploadString keep the current settings
 * text alongside the text stored earlier in SettingsManager.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.Context;

import com.tortafen.model.PassCodeResult;
import com.tortafen.navi.SettingEngine;
import com.tortafen.navi.model.Vehicle;
import com.tortafen.utility.navi.RecordGpsLogManager;
import com.tortafen.web.WebAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * All members are static and the only field is the log TAG, so every value read or written lives
 * in SettingEngine, SettingsManager or RecordGpsLogManager rather than here.
 */
public class SyncSettingsValuesHelper {

	private static final String TAG = "SyncSettingsValuesHelper";
	
	/**
	 * Adds put(key, value) shortcuts for boolean and int values so putJsonVlues can write each
	 * pair in one call; other value types, such as the pass code string, go through the inherited
	 * key and value calls.
	 */
	public static class JsonStringerEx extends JSONStringer
	{
		public JsonStringerEx()
		{
			super();
		}
		
		/**
		 * Writes the key, then the value. A JSONException from either call is printed and
		 * swallowed, so the caller never sees it, and if key throws then the value is not written.
		 * The stringer must already be inside an open object, or key throws.
		 */
		public void put(String key, boolean value)
		{
    		try {
				key(key);
    			value(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Same as the boolean overload but for int values, including the swallowed exception.
		 */
		public void put(String key, int value) {
    		try {
				key(key);
    			value(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Applies the settings in the first object of jsonArrayResult and ignores any further
	 * elements. Each key is applied only when it is present, so a missing key keeps the device's
	 * current value. A value of the wrong type makes getBoolean or getInt throw JSONException out
	 * of this method. Each setter runs as soon as its key is read, so settings applied before the
	 * failing key stay applied.
	 */
	public static boolean setSettings(Context ctx, JSONArray jsonArrayResult) throws JSONException {
		
		boolean isSyncDataFinish = false;
    	
    	// A null or empty array only logs under TAG and leaves every setting untouched.
    	if(jsonArrayResult == null || jsonArrayResult.length() == 0)
    	{
    		DebugHelper.debugLog(TAG, "nothing to recovery setting values");
    	}
    	else
    	{
    		// getJSONObject throws JSONException if the first element is not a JSON object.
    		JSONObject jsonResult = jsonArrayResult.getJSONObject(0);
			
			{
				// isNull is true both for an absent key and for an explicit JSON null, so either
				// case skips the setter.
				if(!jsonResult.isNull(SettingEngine.IOSBackupItme.JSON_KEY_UPGRADE_RTL)) {
					SettingEngine.IOSBackupItme.setUpgradeRTL(ctx, jsonResult.getBoolean(SettingEngine.IOSBackupItme.JSON_KEY_UPGRADE_RTL));
				}
				
				if(!jsonResult.isNull(SettingEngine.TmcView.JSON_KEY_TMC)) SettingEngine.TmcView.setTMCOpen(ctx, jsonResult.getBoolean((SettingEngine.TmcView.JSON_KEY_TMC)));
				if(!jsonResult.isNull(SettingEngine.TmcView.JSON_KEY_CCTV)) SettingEngine.TmcView.setCCTVOpen(ctx, jsonResult.getBoolean((SettingEngine.TmcView.JSON_KEY_CCTV)));
				
				if(!jsonResult.isNull(SettingEngine.NaviTipInfo.JSON_KEY_COMPLEX_SIM_VIEW)) SettingEngine.NaviTipInfo.setComplexSimViewOpen(ctx, jsonResult.getBoolean(SettingEngine.NaviTipInfo.JSON_KEY_COMPLEX_SIM_VIEW));
				if(!jsonResult.isNull(SettingEngine.NaviTipInfo.JSON_KEY_COMPLEX_ROAD_VIEW)) SettingEngine.NaviTipInfo.setComplexRoadViewOpen(ctx, jsonResult.getBoolean(SettingEngine.NaviTipInfo.JSON_KEY_COMPLEX_ROAD_VIEW));
				
				if(!jsonResult.isNull(SettingEngine.CameraWarnning.JSON_KEY_CAMERA_FIXED)) SettingEngine.CameraWarnning.setFixedCameraViewOpen(ctx, jsonResult.getBoolean(SettingEngine.CameraWarnning.JSON_KEY_CAMERA_FIXED));
				if(!jsonResult.isNull(SettingEngine.CameraWarnning.JSON_KEY_CAMERA_MOBILE)) SettingEngine.CameraWarnning.setMobileCameraViewOpen(ctx, jsonResult.getBoolean(SettingEngine.CameraWarnning.JSON_KEY_CAMERA_MOBILE));
				if(!jsonResult.isNull(SettingEngine.CameraWarnning.JSON_KEY_CAMERA_DISTANCE)) SettingEngine.CameraWarnning.setDistanceCameraViewOpen(ctx, jsonResult.getBoolean(SettingEngine.CameraWarnning.JSON_KEY_CAMERA_DISTANCE));
				if(!jsonResult.isNull(SettingEngine.CameraWarnning.JSON_KEY_CAMERA_RED_LIGHT)) SettingEngine.CameraWarnning.setRedLightCameraViewOpen(ctx, jsonResult.getBoolean(SettingEngine.CameraWarnning.JSON_KEY_CAMERA_RED_LIGHT));
				
				if(!jsonResult.isNull(SettingEngine.RoadSpeedLimit.JSON_KEY_LIMIT_SPEED_RING)) SettingEngine.RoadSpeedLimit.setVoiceTipType(ctx, jsonResult.getInt(SettingEngine.RoadSpeedLimit.JSON_KEY_LIMIT_SPEED_RING));
				if(!jsonResult.isNull(SettingEngine.RoadSpeedLimit.JSON_KEY_LIMIT_SPEED_TYPE)) SettingEngine.RoadSpeedLimit.setLimitSpeedType(ctx, jsonResult.getInt(SettingEngine.RoadSpeedLimit.JSON_KEY_LIMIT_SPEED_TYPE));
				
				if(!jsonResult.isNull(SettingEngine.NaviTipInfo.JSON_KEY_ROAD_DIRECTION)) SettingEngine.NaviTipInfo.setRoadDirectionViewOpen(ctx, jsonResult.getBoolean(SettingEngine.NaviTipInfo.JSON_KEY_ROAD_DIRECTION));
				if(!jsonResult.isNull(SettingEngine.NaviTipInfo.JSON_KEY_MULTI_ROAD)) SettingEngine.NaviTipInfo.setMultiRoadDirectionViewOpen(ctx, jsonResult.getBoolean(SettingEngine.NaviTipInfo.JSON_KEY_MULTI_ROAD));
				if(!jsonResult.isNull(SettingEngine.NaviTipInfo.JSON_KEY_NATIONAL_BUILDING)) SettingEngine.NaviTipInfo.setNationalBuildingViewOpen(ctx, jsonResult.getBoolean(SettingEngine.NaviTipInfo.JSON_KEY_NATIONAL_BUILDING));
				if(!jsonResult.isNull(SettingEngine.NaviTipInfo.JSON_KEY_DESTINATION_GUILDE_LINE)) SettingEngine.NaviTipInfo.setDestinationGuildLineViewOpen(ctx, jsonResult.getBoolean(SettingEngine.NaviTipInfo.JSON_KEY_DESTINATION_GUILDE_LINE));
				
				if(!jsonResult.isNull(SettingEngine.MapIconDisplay.JSON_KEY_GOVERNMENT)) SettingEngine.MapIconDisplay.setShowGovernmetIcon(ctx, jsonResult.getBoolean(SettingEngine.MapIconDisplay.JSON_KEY_GOVERNMENT));
				if(!jsonResult.isNull(SettingEngine.MapIconDisplay.JSON_KEY_FINANCE)) SettingEngine.MapIconDisplay.setShowFinanceIcon(ctx, jsonResult.getBoolean(SettingEngine.MapIconDisplay.JSON_KEY_FINANCE));
				if(!jsonResult.isNull(SettingEngine.MapIconDisplay.JSON_KEY_EDUCATION)) SettingEngine.MapIconDisplay.setShowEducationIcon(ctx, jsonResult.getBoolean(SettingEngine.MapIconDisplay.JSON_KEY_EDUCATION));
				if(!jsonResult.isNull(SettingEngine.MapIconDisplay.JSON_KEY_FOOD)) SettingEngine.MapIconDisplay.setShowFoodIcon(ctx, jsonResult.getBoolean(SettingEngine.MapIconDisplay.JSON_KEY_FOOD));
				if(!jsonResult.isNull(SettingEngine.MapIconDisplay.JSON_KEY_TRANSIT)) SettingEngine.MapIconDisplay.setShowTransitIcon(ctx, jsonResult.getBoolean(SettingEngine.MapIconDisplay.JSON_KEY_TRANSIT));
				if(!jsonResult.isNull(SettingEngine.MapIconDisplay.JSON_KEY_GAS_STATION)) SettingEngine.MapIconDisplay.setShowGasStationIcon(ctx, jsonResult.getBoolean(SettingEngine.MapIconDisplay.JSON_KEY_GAS_STATION));
				if(!jsonResult.isNull(SettingEngine.MapIconDisplay.JSON_KEY_PARKING)) SettingEngine.MapIconDisplay.setShowParkingIcon(ctx, jsonResult.getBoolean(SettingEngine.MapIconDisplay.JSON_KEY_PARKING));
				if(!jsonResult.isNull(SettingEngine.MapIconDisplay.JSON_KEY_OTHER_CAR_SERVICE)) SettingEngine.MapIconDisplay.setShowOtherCarServiceIcon(ctx, jsonResult.getBoolean(SettingEngine.MapIconDisplay.JSON_KEY_OTHER_CAR_SERVICE));
				if(!jsonResult.isNull(SettingEngine.MapIconDisplay.JSON_KEY_SHOOPING_ICON)) SettingEngine.MapIconDisplay.setShowShoopingIcon(ctx, jsonResult.getBoolean(SettingEngine.MapIconDisplay.JSON_KEY_SHOOPING_ICON));
				if(!jsonResult.isNull(SettingEngine.MapIconDisplay.JSON_KEY_MEDICAL_SERVICE)) SettingEngine.MapIconDisplay.setShowMedicalServiceIcon(ctx, jsonResult.getBoolean(SettingEngine.MapIconDisplay.JSON_KEY_MEDICAL_SERVICE));
				if(!jsonResult.isNull(SettingEngine.MapIconDisplay.JSON_KEY_TRAVEL)) SettingEngine.MapIconDisplay.setShowTravelIcon(ctx, jsonResult.getBoolean(SettingEngine.MapIconDisplay.JSON_KEY_TRAVEL));
				if(!jsonResult.isNull(SettingEngine.MapIconDisplay.JSON_KEY_OTHER)) SettingEngine.MapIconDisplay.setShowOtherIcon(ctx, jsonResult.getBoolean(SettingEngine.MapIconDisplay.JSON_KEY_OTHER));
				
				// Int settings such as map color and volume are passed on as read. getInt also
				// accepts a numeric string or a double and truncates it, so 3.7 becomes 3.
				if(!jsonResult.isNull(SettingEngine.MapColor.JSON_KEY)) SettingEngine.MapColor.setMapColorType(ctx, jsonResult.getInt(SettingEngine.MapColor.JSON_KEY));

				if(!jsonResult.isNull(SettingEngine.ThreeDimensionalModel.JSON_KEY_CITY_MODEL)) SettingEngine.ThreeDimensionalModel.setShowBuildingViewOpen(ctx, jsonResult.getBoolean(SettingEngine.ThreeDimensionalModel.JSON_KEY_CITY_MODEL));
				if(!jsonResult.isNull(SettingEngine.ThreeDimensionalModel.JSON_KEY_LAND_MARK)) SettingEngine.ThreeDimensionalModel.setShowLandmarkViewOpen(ctx, jsonResult.getBoolean(SettingEngine.ThreeDimensionalModel.JSON_KEY_LAND_MARK));
				
				if(!jsonResult.isNull(SettingEngine.Volume.JSON_KEY)) SettingEngine.Volume.setVolumeValue(ctx, jsonResult.getInt(SettingEngine.Volume.JSON_KEY));
				
				// The value under IOSBackupItme's media player type key is handed to
				// MediaFadeInFadeOut, matching what putJsonVlues writes under that key.
				// MediaPlayerType has its own key just below.
				if(!jsonResult.isNull(SettingEngine.IOSBackupItme.JSON_KEY_MEDIA_PLAYER_TYPE)) { 
					int uploadValue = jsonResult.getInt(SettingEngine.IOSBackupItme.JSON_KEY_MEDIA_PLAYER_TYPE);
					SettingEngine.MediaFadeInFadeOut.recoveryValueFromServer(ctx, uploadValue); 
				}
				
				if(!jsonResult.isNull(SettingEngine.MediaPlayerType.JSON_KEY)) {
					int uploadValue = jsonResult.getInt(SettingEngine.MediaPlayerType.JSON_KEY);
					SettingEngine.MediaPlayerType.recoveryMediaPlayerSwitchOnByType(ctx, uploadValue); 
				}
				
				
				// From here on many keys are literal strings rather than SettingEngine constants,
				// and each must match the literal used in putJsonVlues exactly.
				if(!jsonResult.isNull("naviInBackground")) { SettingEngine.IOSBackupItme.setNaviInBackground(ctx, jsonResult.getBoolean("naviInBackground")); }
				// The route options need ctx to be an Activity. If any of these six keys is
				// present and ctx is another kind of Context, the cast throws ClassCastException
				// and the later keys are not applied. The second argument is the route slot: 0
				// pairs with the unsuffixed keys, and 1 and 2 pair with the keys ending in 1 and
				// 2.
				if(!jsonResult.isNull("vehicleType")) SettingEngine.RouteOption.setServerVehicleType((Activity)ctx, 0, jsonResult.getInt("vehicleType"));
				if(!jsonResult.isNull("routingMode")) SettingEngine.RouteOption.setRouteType((Activity)ctx, 0, jsonResult.getInt("routingMode"));
				if(!jsonResult.isNull("vehicleType1")) SettingEngine.RouteOption.setServerVehicleType((Activity)ctx, 1, jsonResult.getInt("vehicleType1"));
				if(!jsonResult.isNull("routingMode1")) SettingEngine.RouteOption.setRouteType((Activity)ctx, 1, jsonResult.getInt("routingMode1"));
				if(!jsonResult.isNull("vehicleType2")) SettingEngine.RouteOption.setServerVehicleType((Activity)ctx, 2, jsonResult.getInt("vehicleType2"));
				if(!jsonResult.isNull("routingMode2")) SettingEngine.RouteOption.setRouteType((Activity)ctx, 2, jsonResult.getInt("routingMode2"));
				
				// Each mark key is tied to one Vehicle argument: markCar 0, markBigBike 1,
				// markScooter 2, markTruck 3, markBigTruck 4. putJsonVlues uses the same pairing,
				// so changing only one side would restore a mark onto a different vehicle.
				if(!jsonResult.isNull("markCar")) { 
					int mode = jsonResult.getInt("markCar");
					SettingsManager.VehicleSetting.setCarMarkDisplayStyleIndex(ctx, new Vehicle(0), mode);
				}
				
				
				if(!jsonResult.isNull("markScooter")){ 
					int mode = jsonResult.getInt("markScooter");
					SettingsManager.VehicleSetting.setCarMarkDisplayStyleIndex(ctx, new Vehicle(2), mode);
				}
				
				if(!jsonResult.isNull("markBigBike")) {
					int mode = jsonResult.getInt("markBigBike");
					SettingsManager.VehicleSetting.setCarMarkDisplayStyleIndex(ctx, new Vehicle(1), mode);
				}
				
				if(!jsonResult.isNull("markTruck")) {
					int mode = jsonResult.getInt("markTruck");
					SettingsManager.VehicleSetting.setCarMarkDisplayStyleIndex(ctx, new Vehicle(3), mode);					
				}
				
				if(!jsonResult.isNull("markBigTruck")) {
					int mode = jsonResult.getInt("markBigTruck");
					SettingsManager.VehicleSetting.setCarMarkDisplayStyleIndex(ctx, new Vehicle(4), mode);	
				}
				
				if(!jsonResult.isNull("vrBeepSoundType")) {
					int beepSoundType = jsonResult.getInt("vrBeepSoundType");
					SettingsManager.Vr.setBeepSoundType(ctx, beepSoundType);
				}
				
				if(!jsonResult.isNull(SettingEngine.PlayReRoutingVoice.JSON_KEY))
				{
					boolean bPlay = jsonResult.getBoolean(SettingEngine.PlayReRoutingVoice.JSON_KEY);
					SettingEngine.PlayReRoutingVoice.setPlayReRoutingVoice(ctx, bPlay);
				}
				
				if(!jsonResult.isNull(SettingEngine.KeyboardImeTypeSetting.JSON_KEY))
				{
					int imeType = jsonResult.getInt(SettingEngine.KeyboardImeTypeSetting.JSON_KEY);
					SettingEngine.KeyboardImeTypeSetting.setKeyboardImeType(ctx, imeType);					
				}
				
				if(!jsonResult.isNull(SettingEngine.VoiceLanaguageType.JSON_KEY))
				{
					int langType = jsonResult.getInt(SettingEngine.VoiceLanaguageType.JSON_KEY);
					SettingEngine.VoiceLanaguageType.recoveryLanguageFromServer(ctx, langType);
				}
				
				if(!jsonResult.isNull(SettingEngine.TtsTonicType.JSON_KEY))
				{
					int langType = jsonResult.getInt(SettingEngine.TtsTonicType.JSON_KEY);
					SettingEngine.TtsTonicType.recoveryFromServer(ctx, langType);
				}
				
				if(!jsonResult.isNull("AndroidGpsLocationMethod"))
				{
					int userSelectedIndex = jsonResult.getInt("AndroidGpsLocationMethod");
					// The stored int is used as an ordinal of GpsSource, so 1 selects the second
					// constant. An index below 0, or one equal to or greater than the number of
					// constants, throws ArrayIndexOutOfBoundsException, which is unchecked and
					// escapes this method like the JSON errors do.
					MyLocationManager.GpsSource gpsSource = MyLocationManager.GpsSource.values()[userSelectedIndex]; 
					SettingsManager.Gps.setGpsSource(ctx, gpsSource);
				}
				
				if(!jsonResult.isNull("androidBackgroundReceiveGpsSignal"))
				{
					// The boolean read from the key is passed to setBackgroudReceiveGpsSignal
					// unchanged; the key and the local name read differently, but the value is not
					// inverted.
					boolean isBackgroudCloseGps = jsonResult.getBoolean("androidBackgroundReceiveGpsSignal");
					SettingsManager.setBackgroudReceiveGpsSignal(ctx, isBackgroudCloseGps);
				}
				
				if(!jsonResult.isNull("recordGpsLog"))
				{
					boolean isRecordGpsLog = jsonResult.getBoolean("recordGpsLog");
					RecordGpsLogManager.setRecoredGpsLogVaule(ctx, isRecordGpsLog);
				}
				
				if(!jsonResult.isNull("mapGoBackgroundBtn"))
				{
					boolean isMapBackBtn = jsonResult.getBoolean("mapGoBackgroundBtn");
					SettingsManager.setMapGoBackgroundBtn(ctx, isMapBackBtn);
				}
				
				if(!jsonResult.isNull("mute"))
				{
					boolean isMute = jsonResult.getBoolean("mute");
					SettingEngine.GuideVoice.recoveryValueFromServer(ctx, isMute);
				}
			}
    	}		
		return isSyncDataFinish;
	}
	
	/**
	 * Builds the upload body {"input_code": pass code, "input_datas": [settings object]}. With
	 * isClearServerdata true the array is left empty, so the body carries only the pass code.
	 * Returns null if one of the calls here throws; errors inside the put calls are swallowed
	 * there and never reach this catch.
	 */
	public static String toJsonString(Context ctx, boolean isClearServerdata) {
		
		PassCodeResult passCodeResult = WebAgent.PassCode.getPass(ctx);
		String mPassCode = passCodeResult.getPassCode();
		
		String result = null;
    	try {
    		JsonStringerEx jsonStringer = new JsonStringerEx();
			jsonStringer.object();
			jsonStringer.key("input_code"); jsonStringer.value(mPassCode);
	        jsonStringer.key("input_datas"); jsonStringer.array();
	        if(!isClearServerdata) {
	        	// putJsonVlues opens and closes its own object inside the array. Its returned
	        	// string is ignored here because the stringer is still inside the open array at
	        	// that point.
	        	putJsonVlues(ctx, jsonStringer);
	        }
	        jsonStringer.endArray();
			jsonStringer.endObject();
			
			// Reached only after the outer object is closed, so the text here is complete.
			result = jsonStringer.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * Writes one complete settings object into jsonStringer at its current position, so the caller
	 * decides whether it is nested (inside the array in toJsonString) or top level (a fresh
	 * stringer in getCurrentUploadString). The returned text is everything the stringer holds so
	 * far, which equals this object only when the stringer started empty. Keys are written in a
	 * fixed order, so the same settings always give the same text.
	 */
	public static String putJsonVlues(Context ctx, JsonStringerEx jsonStringer) {
		try 
		{
			// Only object and endObject can reach this catch, because the put calls handle their
			// own exceptions. If object fails, the puts then throw inside themselves and write
			// nothing.
			jsonStringer.object();
			
			jsonStringer.put(SettingEngine.IOSBackupItme.JSON_KEY_UPGRADE_RTL, SettingEngine.IOSBackupItme.getUpgradeRTL(ctx));
			jsonStringer.put(SettingEngine.TmcView.JSON_KEY_TMC, SettingEngine.TmcView.isTMCOpen(ctx));
			jsonStringer.put(SettingEngine.TmcView.JSON_KEY_CCTV, SettingEngine.TmcView.isCCTVOpen(ctx));
			
			jsonStringer.put(SettingEngine.NaviTipInfo.JSON_KEY_COMPLEX_SIM_VIEW, SettingEngine.NaviTipInfo.getComplexSimViewValue());
			jsonStringer.put(SettingEngine.NaviTipInfo.JSON_KEY_COMPLEX_ROAD_VIEW, SettingEngine.NaviTipInfo.getComplexRoadViewValue());
			
			jsonStringer.put(SettingEngine.CameraWarnning.JSON_KEY_CAMERA_FIXED, SettingEngine.CameraWarnning.getFixedCamera());
			jsonStringer.put(SettingEngine.CameraWarnning.JSON_KEY_CAMERA_MOBILE, SettingEngine.CameraWarnning.getMobileCamera());
			jsonStringer.put(SettingEngine.CameraWarnning.JSON_KEY_CAMERA_DISTANCE, SettingEngine.CameraWarnning.getDistanceCamera());
			jsonStringer.put(SettingEngine.CameraWarnning.JSON_KEY_CAMERA_RED_LIGHT, SettingEngine.CameraWarnning.getRedLightCamera());
			
			jsonStringer.put(SettingEngine.RoadSpeedLimit.JSON_KEY_LIMIT_SPEED_RING, SettingEngine.RoadSpeedLimit.getVoiceTip());
			jsonStringer.put(SettingEngine.RoadSpeedLimit.JSON_KEY_LIMIT_SPEED_TYPE, SettingEngine.RoadSpeedLimit.getLimitSpeedType());
			
			jsonStringer.put(SettingEngine.NaviTipInfo.JSON_KEY_ROAD_DIRECTION, SettingEngine.NaviTipInfo.getRoadDirection());
			jsonStringer.put(SettingEngine.NaviTipInfo.JSON_KEY_MULTI_ROAD, SettingEngine.NaviTipInfo.getMultiRoadDirection());
			jsonStringer.put(SettingEngine.NaviTipInfo.JSON_KEY_NATIONAL_BUILDING, SettingEngine.NaviTipInfo.getNationalBuilding());
			jsonStringer.put(SettingEngine.NaviTipInfo.JSON_KEY_DESTINATION_GUILDE_LINE, SettingEngine.NaviTipInfo.getDestinationGuildLine());
			
			jsonStringer.put(SettingEngine.MapIconDisplay.JSON_KEY_GOVERNMENT, SettingEngine.MapIconDisplay.isShowGovernmet());
			jsonStringer.put(SettingEngine.MapIconDisplay.JSON_KEY_FINANCE, SettingEngine.MapIconDisplay.isShowFinance());
			jsonStringer.put(SettingEngine.MapIconDisplay.JSON_KEY_EDUCATION, SettingEngine.MapIconDisplay.isShowEducation());
			jsonStringer.put(SettingEngine.MapIconDisplay.JSON_KEY_FOOD, SettingEngine.MapIconDisplay.isShowFood());
			jsonStringer.put(SettingEngine.MapIconDisplay.JSON_KEY_TRANSIT, SettingEngine.MapIconDisplay.isShowTransit());
			jsonStringer.put(SettingEngine.MapIconDisplay.JSON_KEY_GAS_STATION, SettingEngine.MapIconDisplay.isShowGasStation());
			jsonStringer.put(SettingEngine.MapIconDisplay.JSON_KEY_PARKING, SettingEngine.MapIconDisplay.isShowParking());
			jsonStringer.put(SettingEngine.MapIconDisplay.JSON_KEY_OTHER_CAR_SERVICE, SettingEngine.MapIconDisplay.isShowOtherCarService());
			jsonStringer.put(SettingEngine.MapIconDisplay.JSON_KEY_SHOOPING_ICON, SettingEngine.MapIconDisplay.isShowShooping());
			jsonStringer.put(SettingEngine.MapIconDisplay.JSON_KEY_MEDICAL_SERVICE, SettingEngine.MapIconDisplay.isShowMedicalService());
			jsonStringer.put(SettingEngine.MapIconDisplay.JSON_KEY_TRAVEL, SettingEngine.MapIconDisplay.isShowTravel());
			jsonStringer.put(SettingEngine.MapIconDisplay.JSON_KEY_OTHER, SettingEngine.MapIconDisplay.isShowOtherIcon());
			
			jsonStringer.put(SettingEngine.MapColor.JSON_KEY, SettingEngine.MapColor.getMapColorType());

			jsonStringer.put(SettingEngine.ThreeDimensionalModel.JSON_KEY_CITY_MODEL, SettingEngine.ThreeDimensionalModel.isShowCityModelBuilding());
			jsonStringer.put(SettingEngine.ThreeDimensionalModel.JSON_KEY_LAND_MARK, SettingEngine.ThreeDimensionalModel.isShowLandmark());
			
			jsonStringer.put(SettingEngine.Volume.JSON_KEY, SettingEngine.Volume.getVolumeValue());
			
			// Mirrors setSettings: the IOSBackupItme media player type key carries
			// MediaFadeInFadeOut's upload value.
			jsonStringer.put(SettingEngine.IOSBackupItme.JSON_KEY_MEDIA_PLAYER_TYPE, SettingEngine.MediaFadeInFadeOut.getUploadValueToServer(ctx));
			jsonStringer.put(SettingEngine.MediaPlayerType.JSON_KEY, SettingEngine.MediaPlayerType.getUploadMediaPlayerType(ctx));
			
			jsonStringer.put("naviInBackground", SettingEngine.IOSBackupItme.getNaviInBackground());
			// The route slot index 0, 1 or 2 must match the slot that setSettings passes for the
			// same key.
			jsonStringer.put("vehicleType", SettingEngine.RouteOption.getUploadVehicleValue(ctx, 0));
			jsonStringer.put("routingMode", SettingEngine.RouteOption.getUploadRouteMoed(ctx, 0));
			
			jsonStringer.put("vehicleType1", SettingEngine.RouteOption.getUploadVehicleValue(ctx, 1));
			jsonStringer.put("routingMode1", SettingEngine.RouteOption.getUploadRouteMoed(ctx, 1));
			jsonStringer.put("vehicleType2", SettingEngine.RouteOption.getUploadVehicleValue(ctx, 2));
			jsonStringer.put("routingMode2", SettingEngine.RouteOption.getUploadRouteMoed(ctx, 2));
				
			// The Vehicle arguments follow the same key pairing that setSettings restores with.
			// The order here (0, 2, 1, 3, 4) follows the key order below rather than rising.
			int carMarkIndex = SettingsManager.VehicleSetting.getCarMarkDisplayStyleIndex(ctx, new Vehicle(0));			
			int scooterMarkIndex = SettingsManager.VehicleSetting.getCarMarkDisplayStyleIndex(ctx, new Vehicle(2));			
			int bigBikeMarkIndex = SettingsManager.VehicleSetting.getCarMarkDisplayStyleIndex(ctx, new Vehicle(1));			
			int truckMarkIndex = SettingsManager.VehicleSetting.getCarMarkDisplayStyleIndex(ctx, new Vehicle(3));			
			int bigTruckMarkIndex = SettingsManager.VehicleSetting.getCarMarkDisplayStyleIndex(ctx, new Vehicle(4));
			
			jsonStringer.put("markCar", carMarkIndex);
			jsonStringer.put("markScooter", scooterMarkIndex);
			jsonStringer.put("markBigBike", bigBikeMarkIndex);
			jsonStringer.put("markTruck", truckMarkIndex);
			jsonStringer.put("markBigTruck", bigTruckMarkIndex);
			
			int beepSoundType = SettingsManager.Vr.getBeepSoundType(ctx);
			jsonStringer.put("vrBeepSoundType", beepSoundType);
			
			jsonStringer.put(SettingEngine.PlayReRoutingVoice.JSON_KEY, SettingEngine.PlayReRoutingVoice.getPlayReRoutingVoice());
			jsonStringer.put(SettingEngine.KeyboardImeTypeSetting.JSON_KEY, SettingEngine.KeyboardImeTypeSetting.getKeyboardImeType());
			jsonStringer.put(SettingEngine.VoiceLanaguageType.JSON_KEY, SettingEngine.VoiceLanaguageType.getVoiceLanguageFromePref(ctx));
			jsonStringer.put(SettingEngine.TtsTonicType.JSON_KEY, SettingEngine.TtsTonicType.getTtsTonicFromePref(ctx));
			// setSettings reads this key back with getInt and uses it as a GpsSource ordinal, so
			// the value written here has to be that ordinal.
			jsonStringer.put("AndroidGpsLocationMethod", SettingsManager.Gps.getGpsSource(ctx));
			
			jsonStringer.put("androidBackgroundReceiveGpsSignal", SettingsManager.getBackgroudReceiveGpsSignal(ctx));
			jsonStringer.put("recordGpsLog", RecordGpsLogManager.getRecoredGpsLogVaule(ctx));
			jsonStringer.put("mapGoBackgroundBtn", SettingsManager.getMapGoBackgroundBtn(ctx));
			
			// Written last, just before the object is closed; setSettings also applies it last.
			jsonStringer.put("mute", SettingEngine.GuideVoice.getUploadValueToServer(ctx));
			
			// Closing the object here is what lets toJsonString close the surrounding array
			// afterward without a nesting error.
			jsonStringer.endObject();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
    	return jsonStringer.toString();
	}
	
	
	
	/**
	 * Stores uploadString in SettingsManager so getlastUploadString can return it later; its
	 * contents are not checked here.
	 */
	public static void saveLastUploadString(Context ctx, String uploadString) {
		SettingsManager.setUploadSettingsValuesData(ctx, uploadString);
	}
	
	/**
	 * Builds the settings object alone, without the pass code wrapper that toJsonString adds. A
	 * fresh stringer is used, so the returned text is one complete object.
	 */
	public static String getCurrentUploadString(Context ctx)
	{
		JsonStringerEx jsonStringer = new JsonStringerEx();
		return putJsonVlues(ctx, jsonStringer);
	}
	
	
	/**
	 * Returns the text stored most recently by saveLastUploadString, as SettingsManager holds it.
	 */
	public static String getlastUploadString(Context ctx)
	{
		return SettingsManager.getUploadSettingsValuesData(ctx);
	}
	
}
