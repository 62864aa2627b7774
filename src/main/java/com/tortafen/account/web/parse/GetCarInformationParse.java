/*
 * Holds one car record from the first element of the reply array. The array overload copies the
 * user id, hardware key, brand, model, year, licence, created and updated times and the two epochs
 * into private fields. The getters and setters then read or overwrite those fields. String getters
 * pass their field through UtilityApi.adjustNull, and int getters return the value as stored.
 */
package com.tortafen.account.web.parse;

import com.tortafen.account.utility.UtilityApi;
import com.tortafen.api.model.WebResultAbstract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCarInformationParse extends WebResultAbstract{
	
	public static final String JSON_KEY_USER_ID = "UserId";
	public static final String JSON_KEY_HARDWAREKEY = "HardwareKey";
	public static final String JSON_KEY_BRAND = "Brand";
	public static final String JSON_KEY_MODEL = "Model";
	public static final String JSON_KEY_MANUFACTURE_YEAR = "ManufactureYear";
	public static final String JSON_KEY_VEHICLE_LICENSE = "VehicleLicense";
	public static final String JSON_KEY_CREATED_TIME = "CreatedTime";
	public static final String JSON_KEY_UPDATE_TIME = "UpdateTime";
	public static final String JSON_KEY_CREATE_EPOCH = "CreateEpoch";
	public static final String JSON_KEY_UPDATE_EPOCH = "UpdateEpoch";
	
	private int mUserId;
	private String mHardwareKey;
	private String mBrand;
	private String mModel;
	private String mManufactureYear;
	private String mVehicleLicense;
	private String mCreatedTime;
	private String mUpdateTime;
	private int mCreateEpoch;
	private int mUpdateEpoch;
	
	public GetCarInformationParse(String jsonData) {
		super(jsonData, true);
	}
	
	public GetCarInformationParse(JSONObject jsonData) {
		super(jsonData, true);
	}

	@Override
	public void parsingData(JSONObject jsonResult) {
		
	}
	
	@Override
	public void parsingData(JSONArray jsonResult) {

		try {
			
			// Throws JSONException on an empty array or a non-object first element, and the catch
			// then keeps every field at its prior value.
			JSONObject result = jsonResult.getJSONObject(0);
			
			// Fields are assigned one by one inside the try. An exception raised partway leaves
			// the earlier fields set and the later ones untouched.
			mUserId = getJsonInt(result, JSON_KEY_USER_ID);
			mHardwareKey = getJsonString(result, JSON_KEY_HARDWAREKEY);
			mBrand = getJsonString(result, JSON_KEY_BRAND);
			mModel = getJsonString(result, JSON_KEY_MODEL);
			mManufactureYear = getJsonString(result, JSON_KEY_MANUFACTURE_YEAR);
			mVehicleLicense = getJsonString(result, JSON_KEY_VEHICLE_LICENSE);
			mCreatedTime = getJsonString(result, JSON_KEY_CREATED_TIME);
			mUpdateTime = getJsonString(result, JSON_KEY_UPDATE_TIME);
			mCreateEpoch = getJsonInt(result, JSON_KEY_CREATE_EPOCH);
			mUpdateEpoch = getJsonInt(result, JSON_KEY_UPDATE_EPOCH);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		
	}
	
	public int getUserId() {
		return mUserId;
	}
	
	/**
	 * The Integer is unboxed into the int field, so passing null throws NullPointerException.
	 */
	public void setUserId(Integer UserId) {
		this.mUserId = UserId;
	}
	
	public String getHardwareKey() {
		// Returns the stored key through UtilityApi.adjustNull rather than the raw field, which is
		// null if parsing never assigned it.
		return UtilityApi.adjustNull(mHardwareKey);
	}
	
	/**
	 * Overwrites the parsed value, and later calls to getHardwareKey return this one.
	 */
	public void setHardwareKey(String HardwareKey) {
		this.mHardwareKey = HardwareKey;
	}
	
	public String getBrand() {
		return UtilityApi.adjustNull(mBrand);
	}
	
	public void setBrand(String Brand) {
		this.mBrand = Brand;
	}
	
	public String getModel() {
		return UtilityApi.adjustNull(mModel);
	}
	
	public void setModel(String Model) {
		this.mModel = Model;
	}
	
	public String getManufactureYear() {
		return UtilityApi.adjustNull(mManufactureYear);
	}
	
	public void setManufactureYear(String ManufactureYear) {
		this.mManufactureYear = ManufactureYear;
	}
	
	public String getVehicleLicense() {
		return UtilityApi.adjustNull(mVehicleLicense);
	}
	
	public void setVehicleLicense(String VehicleLicense) {
		this.mVehicleLicense = VehicleLicense;
	}
	
	public String getCreatedTime() {
		return UtilityApi.adjustNull(mCreatedTime);
	}
	
	public void setCreatedTime(String CreatedTime) {
		this.mCreatedTime = CreatedTime;
	}
	
	public String getUpdateTime() {
		return UtilityApi.adjustNull(mUpdateTime);
	}
	
	public void setUpdateTime(String UpdateTime) {
		this.mUpdateTime = UpdateTime;
	}
	
	/**
	 * The epochs are kept as the int read by getJsonInt, unlike the text time fields.
	 */
	public int getCreateEpoch() {
		return mCreateEpoch;
	}
	
	/**
	 * As with setUserId, a null argument throws NullPointerException when it is unboxed.
	 */
	public void setCreateEpoch(Integer CreateEpoch) {
		this.mCreateEpoch = CreateEpoch;
	}
	
	public int getUpdateEpoch() {
		return mUpdateEpoch;
	}
	
	public void setUpdateEpoch(Integer UpdateEpoch) {
		this.mUpdateEpoch = UpdateEpoch;
	}
}
