/*
 * Carries one web service request and its response as a mutable object keyed by an integer
 * operation code. The constants fall into inclusive bands marked by start and end values: friend
 * operations 1 to 18, and geobot operations 21 to 200 with a life-info band starting at 30; codes
 * 201 and 202 lie above WS_GEOBOT_END. Every constructor first calls init, which puts numeric
 * parameters at the -1 unset marker, strings at empty and the phone ID at the value from
 * GotchaDataManager, and then stores the operation and its arguments. Setters fill further request
 * parameters, and getters expose the response fields.
 */
package com.tortafen.webservice;

import com.tortafen.model.GotchaDataManager;
import com.tortafen.model.navi.CMS_GetRoadInfo;

import org.json.JSONArray;

public class WebServiceCommand
{    
    /**
     * Equal to ACCEPT_INVITE, so the start marker is itself a valid code. A range test against the
     * two markers must be inclusive at both ends to cover 1 through 18.
     */
    public static final int WS_FRIENDS_START = 1;
    public static final int ACCEPT_INVITE = 1;
    public static final int DEL_FRIEND = 2;
    
    public static final int DENY_INVITE = 3;
    public static final int GET_ALL_FRIENDS_ARRAY = 4;
    public static final int GET_FRIEND_ARRAY = 5;
    public static final int GET_HEADSHOT = 6;
    public static final int GET_HEADSHOT_UPDATETIME = 7;
    public static final int GET_INVITES_ARRAY = 8;
    public static final int GET_LOCATION_ARRAY = 9;
    public static final int GET_ONLINE_FRIENDS_ARRAY = 10;
    public static final int POLIING_ARRAY = 11;
    public static final int SEND_INVITE = 12;
    public static final int SERACH_FRIEND = 13;
    public static final int SET_HEADSHOT = 14;
    public static final int SET_LAST_TIME = 15;
    public static final int SET_LOCATION = 16;
    public static final int SET_USER_STATUS = 17;
    public static final int SET_DNICK_NAME = 18;
    /**
     * Equal to SET_DNICK_NAME, so the band ends on a real operation. Codes 19 and 20 belong to no
     * band.
     */
    public static final int WS_FRIENDS_END = 18;
    
    public static final int WS_GEOBOT_START = 21;
    public static final int GEN_PHONECODE_MOBILE = 21;
    public static final int PHONE_NUM_REGISTER = 22;
    public static final int PHONE_USER_REGISTER = 23;
    public static final int USER_VALIDATE = 24;
    public static final int FORGET_PASSWORD = 25;

    public static final int GET_LOC_BY_IP = 26;
    public static final int GET_LOC_BY_PHONE_NUM = 27;
    public static final int GET_LOC_BY_WIFI = 28;
    public static final int GET_WEATHER = 29;
    
    /**
     * Shares its value with GET_CAMERA_IMAGE, and no matching end marker is declared. This band
     * sits inside the geobot band.
     */
    public static final int WS_GEOBOT_LIFE_INFO_START = 30;
    public static final int GET_CAMERA_IMAGE = 30;
    public static final int GET_PARK_AVAILABLE_CAR = 31;
    public static final int GET_PARK_INFO = 32;
    public static final int GET_TMC = 33;
    public static final int GET_LOC2PHONE = 34;
    public static final int GET_LOC2ADDR = 35;
    public static final int GET_MOVIE_NAME = 36;
    public static final int GET_POIID_BY_MOVIEID = 37;
    public static final int GET_MOVIE_TIME_BY_POIMOVIE = 38;
    public static final int GET_MOVIE_INFO = 39;
    public static final int GET_MOVIE_IMAGE = 40;
    public static final int GET_AIR_ARRIVAL_DEPARTURE = 41;
    public static final int GET_STATION_PIC_STR = 42;
    public static final int GET_BUS_PIC_STR = 43;
    
    public static final int SYNC_SERVICE = 44;
    public static final int GEOBOT_UPDATE_NEW = 45;
    
    public static final int GET_BUS_PIC = 46;
    public static final int GET_BUS_PIC_COUNT = 47;
    public static final int GET_STATION_PIC = 48;
    public static final int GET_STATION_PIC_COUNT = 49;
    
    public static final int CHECK_HEADER = 50;
    public static final int CHECK_NAVI = 51;
    public static final int GET_CAMERA_BY_ROADID = 52;
    public static final int GET_CITY_CAMERA = 53;                       // 取得城市的路況影像
    public static final int GET_KMPT_CAMERA = 54;
 
    public static final int UPDATE_TMC = 55;
    public static final int UPDATE_TMC_ARRAY = 56;
    public static final int UPDATE_TMC_ROAD_SPEED = 57;                 // 取得 roadid tmc info
    /**
     * The numbering jumps from 57 to 60, so 58 and 59 are not assigned.
     */
    public static final int GET_KMPT_ROAD = 60;
    public static final int GET_KMPT_ROUTE = 61;
    public static final int GET_KMPT_NODE = 62;
    public static final int GET_KMPT_CCTV_BY_NODE = 63;
    public static final int GET_CITY_LIST = 64;
    public static final int GET_CITY_CAMERA_LIST = 65;                  // 取得城市所有的路況影像
    public static final int GET_NEAR_CAMERA_LIST = 66;  
    public static final int GET_CAMERA_PLUS = 67;           
    public static final int GET_CAMERA_PLUS_JSON = 68;
    public static final int SPOI_CHECK = 69;
    public static final int SPOI_NEW = 70;
    public static final int SPOI_BY_ID = 71;
    public static final int GET_INTRO = 72;
    public static final int VR_UPDATE = 73;
    public static final int GET_ROAD_CMS_INFO = 74;
    
    public static final int CHECK_DEVICE_ACTIVE_STATE = 75;
    public static final int CHECK_PURCHASE_VOICE_AI = 76;
    
    public static final int GET_PLAN_LIST = 77;
    public static final int GET_PLAN_DETAIL = 78;
    public static final int GET_PLAN_DETAIL_PLURAL = 79;
    public static final int UPLOAD_FAV_LIST = 80;
    
    public static final int RECOVERY_FAV = 81;
    
    public static final int CHECK_HAMI_STD_SERVICE_REMIND = 82;
    public static final int CHECK_XIAO_MI_STD_SERVICE_REMIND = 83;
    
    public static final int GET_ETAG_SEARCH = 84;                       // ETAG 候選路線
    
    public static final int GET_KMPT_ROAD_HW = 85;
    public static final int GET_KMPT_NODE_HW = 86;
    
    /**
     * These three codes sit just below WS_GEOBOT_END, after a gap from 87, so they still fall
     * within the geobot band.
     */
    public static final int CHANGE_CARNAVI_LIMITDATE = 196;
    public static final int GET_CARNAVI_ACTIVECODE = 197;
    public static final int ANDROID_TRYWIN3DX_CAR = 198;
    public static final int WS_GEOBOT_END = 200;
    /**
     * Both this code and the next are above WS_GEOBOT_END, so an inclusive geobot range check will
     * not match them.
     */
    public static final int GET_UBCODE = 201;
    public static final int UPDATE_PHONE_OS2 = 202;
    
    /**
     * Remains 0 after the no-argument constructor, and 0 matches none of the declared constants.
     */
    protected int          mOperation;
    /**
     * -1 is the unset marker used by this and most other numeric request fields. init restores it,
     * so a value set before a constructor's own assignments does not survive.
     */
    protected byte         mUserStatus = -1;
    protected int          mLatitude = -1;
    protected int          mLongitude = -1;
    protected String       mNickname;
    protected long         mLastUpdateTime;
    protected String       mFriendId;
    
    protected String       mFriendInfo;
    protected String[]     mFriendInfoArr;
    protected String[]     mInviteArr;
    
    protected byte[]       mHeadshot;
    protected byte         mSetResult = -1;
    /**
     * init does not touch this field, so it keeps the value 10 from its initializer unless a
     * subclass changes it.
     */
    protected int          mSoftVer = 10;

    protected byte         mRegResult = -1;
    protected String       mRegNumber;
    protected String       mValidateCode;
    protected String       mRegPassword;
    protected byte[]       mRespImage;
    protected String       mRespString;
    protected int          mRespInt;
    protected int          mSpeed = -1;
    
    protected String       mEmomeIp;
    protected int          mCameraID = -1;
    protected int          mMovieID = -1;
    protected int          mIntType = -1;
    protected int          mPOIID = -1;
    protected int          mRouteID = -1;
    protected String       mCameraRoadIDs;
    /**
     * This and the other mResp fields hold the server reply. They are protected, so subclasses can
     * fill them, and outside callers read them through the getters below.
     */
    protected JSONArray    mRespJsonArray;
    protected int          mNO = -1;
    protected int          mFlagSize = -1;
    protected String       mDate;
    protected int          mSyncType = -1;
    protected String       mDeviceID;
    protected int          mRoadID = -1;
    protected int          mMCC = -1;
    protected int          mMNC = -1;
    protected int          mLAC = -1;
    protected int          mCellID = -1;
    protected String       mWifiAddr;
    protected String       mProgramVersion;
    protected String       mDataVersion;
    protected String       mSerialNum;
    protected int          mKmptID = -1;
    protected int          mCityID = -1;
    protected String       mStrArray;
    protected String       mFBID = "";
    protected Thread       mOwnerThread;
    
    protected CMS_GetRoadInfo mGetRoadInfo = null;
    protected String mUKCode;
    
    protected String mGuideBookVersion;
    protected int    mGuideBookDays;
    protected int    mGuideBookID;
    
    protected String mVRDBVersion;
    
    protected int  mAppVer;
    
    protected String mUploadFavString;
    protected String mID4digits;
    
    protected String mVoiceAISerialNum;
    protected String mUMCode;
    protected String mHardwareKey;
    
    public String mFbTokenID;
    public String mPlanFbid;
    public String mPlanid;
    public String mPlanList;
    public String mPlanIdPlural;
    
    protected String mPhoneId; 

    /**
     * Empty IDs, car type 0 and ETag installed are the defaults for an ETag route search until
     * setGetETagSearchBody replaces all four together.
     */
    protected String mEndSelectedID = "";
    protected String mStartSelectedID = "";
    protected int car_type = 0;
    protected boolean bInstallETag = true;
    
    protected String mTrywin3DX_HWKey = "";

	/**
	 * Runs only init, so the operation stays 0 until a subclass or caller changes it.
	 */
	public WebServiceCommand()
	{
	    init();
	}

    public WebServiceCommand(int operation)
    {
        init();
        mOperation = operation;
    }
    
    public WebServiceCommand(int operation, byte status)
    {
        init();
        mOperation = operation;
        mUserStatus = status;
    }
    
    public WebServiceCommand(int operation, int latitude, int longitude)
    {
        init();
        mOperation = operation;
        mLatitude = latitude;
        mLongitude = longitude;
    }
    
    public WebServiceCommand(int operation, int latitude, int longitude, byte status)
    {
        init();
        mOperation = operation;
        mLatitude = latitude;
        mLongitude = longitude;
        mUserStatus = status;
    }
    
    /**
     * Stores the four cell values as given, with no range check, so a caller may still pass -1 for
     * an unknown value.
     */
    public WebServiceCommand(int operation, int MCC, int MNC, int LAC, int cellID)
    {
        init();
        mOperation = operation; 
        mMCC = MCC;
        mMNC = MNC;
        mLAC = LAC;
        mCellID = cellID;
    }

    public WebServiceCommand(int operation, String friendId)
    {    
       init();
       mOperation = operation;
       // Integer.parseInt throws NumberFormatException for a null or non-numeric ID. The round
       // trip also normalizes the text: "0042" is stored as "42".
       mFriendId = String.valueOf(Integer.parseInt(friendId));
    }
    
    /**
     * Repeats most field initializers and also sets mDeviceID to an empty string, which would
     * otherwise start as null. Each constructor calls this first and then assigns its own
     * arguments, so those arguments take precedence.
     */
    protected void init() { 
        mUserStatus = -1;
        mLatitude = -1;
        mLongitude = -1;
        
        mSetResult = -1;
        mRegResult = -1;
        mSpeed = -1;
        mCameraID = -1;
        mMovieID = -1;
        mIntType = -1;
        mPOIID = -1;
        mRouteID = -1;
        mNO = -1;
        mFlagSize = -1;
        mSyncType = -1;
        mRoadID = -1;
        mMCC = -1;
        mMNC = -1;
        mLAC = -1;
        mCellID = -1;
        mKmptID = -1;
        mCityID = -1;
        
        mGetRoadInfo = null;
        mFBID = "";
        mDeviceID = "";
        mStartSelectedID = "";
        mEndSelectedID = "";
        car_type = 0;
        bInstallETag = true;
        
        // The phone ID is read again for every new command, so a change in GotchaDataManager
        // affects only commands built afterwards. setPhoneID can replace it on a single command.
        mPhoneId = GotchaDataManager.getPhoneID();
        mTrywin3DX_HWKey = "";
    }
    
    public int getOperation() {
       return mOperation;
    }
    
    public String[] getFriendInfoArray() {
       return mFriendInfoArr;
    }
    
    public String[] getInviteArray() {
       return mInviteArr;
    }
    
    public String getFriendInfo() {
       return mFriendInfo;
    }
    
    public boolean getSetResult() {
       // Only a stored 1 counts as success, so the -1 default and any other byte read as false.
       return (mSetResult == 1);
    }

    public byte getRegResult() {
        // Returns the raw byte, and -1 means no result has been stored.
        return mRegResult;
    }    
    
    public byte[] getRespImage(){
    	return mRespImage;
    }
    
    public String getRespString(){
    	return mRespString;
    }
    
    public int getRespInt(){
        return mRespInt;
    }
    
    public JSONArray getRespJsonArray(){
        return mRespJsonArray;
    }
    
    public void setRegisterNumber(String phoneNum){
    	mRegNumber = phoneNum;
    }
    
    public void setValidateCode(String code){
    	mValidateCode = code;
    }
    
    public void setID4digits(String ID4digits){
    	mID4digits = ID4digits;
    }
    
    public void setRegPassword(String passwd){
    	mRegPassword = passwd;
    }
    
    public void setCameraID(int ID){
    	mCameraID = ID;
    }
    
    
    public void setCMSRoadData(CMS_GetRoadInfo rdInfo){
    	mGetRoadInfo = rdInfo;
    }
    
    /**
     * Writes the same field as setAroundDistance, so whichever of the two runs last decides the
     * value sent.
     */
    public void setIntType(int aroundDistance){
    	mIntType = aroundDistance;
    }

    public void setPOIID(int POIID){
    	mPOIID = POIID;
    }
    
    public void setRouteID(int routeID){
    	mRouteID = routeID;
    }
    
    public void setCameraRoadIDs(String camerRoadIDs){
    	mCameraRoadIDs = camerRoadIDs;
    }
    
    public void setNO(int NO){
    	mNO = NO;
    }
    
    public void setFlagSize(int FlagSize){
    	mFlagSize = FlagSize;
    }
    
    public void setDate(String Date) {
    	mDate = Date;
    }
    
    public void setSyncType(int type) {
    	mSyncType = type;
    }
    
    public void setUKCode(String UKCode) {
        mUKCode = UKCode;
    }
    
    public void setGuideBookVersion(String GuideBookVersion) {
        mGuideBookVersion = GuideBookVersion;
    }
    
    public void setGuideBookDays(int GuideBookDays) {
        mGuideBookDays = GuideBookDays;
    }

    public void setGuideBookID(int GuideBookID) {
        mGuideBookID = GuideBookID;
    }

    public void setVRDBVersion(String VRDBVersion) {
        mVRDBVersion = VRDBVersion;
    }

    public void setAppVer(int AppVer) {
        mAppVer = AppVer;
    }
    
    public void setSerialNum(String SerialNum) {
        mSerialNum = SerialNum;
    }

    public void setHardwareKey(String HardwareKey) {
        mHardwareKey = HardwareKey;
    }
    
    public void setVoiceAISerialNum(String SerialNum) {
        mVoiceAISerialNum = SerialNum;
    }
    
    public void setUMCode(String UMCode) {
        mUMCode = UMCode;
    }
    
    public byte[] getHeadshot() {
       return mHeadshot;
    }
    
    public void setHeadshot(byte[] headshot) {
       mHeadshot = headshot;
    }
    
    public byte getUserStatus() {
       return mUserStatus;
    }
    
    public void setUserStatus(byte userStatus) {
       mUserStatus = userStatus;
    }
    
    /**
     * The int widens to float, so the -1 unset marker comes back as -1.0f. The same applies to
     * getLon.
     */
    public float getLat() {
       return mLatitude;
    }
    
    public void setLat(int lat) {
        mLatitude = lat;
    }
    
    public float getLon() {
       return mLongitude;
    }
    
    public void setLon(int lon) {
       mLongitude = lon;
    }

    public String getNickname() {
       return mNickname;
    }
    
    public void setNickname(String nickName) {
       mNickname = nickName;
    }
 
    public long getLastUpdateTime() {
       return mLastUpdateTime;
    }
    
    public void setLastUpdateTime(long lastUpdateTime) {
       mLastUpdateTime = lastUpdateTime;
    }

	public void setPlanFBID(String fwid) {
		mPlanFbid = fwid;
	}
	
	public void setFBTokenID(String fTid) {
		mFbTokenID = fTid;
	}
	
	public void setPlanTripID(String ptid) {
		mPlanid = ptid;
	}
	
	public void setPlanTripIDPlural(String ptid) {
		mPlanIdPlural = ptid;
	}
	
    public String getPlanList() {
        return mPlanList;
     }
    
    public String getPhoneID() {
       return mPhoneId;
    }
    
	/**
	 * Returns the value stored by setPlanTripIDPlural, since it reads mPlanIdPlural.
	 */
	public String getPhoneIdPlural() {
		return mPlanIdPlural;
	}
	
    public void setPhoneID(String planId) {
        // Like the friend-ID constructor, this throws NumberFormatException on non-numeric input
        // and drops leading zeros, so "0123" becomes "123".
        mPhoneId = String.valueOf(Integer.parseInt(planId));
     }
	
	public int getmMovieID() {
         return mMovieID;
    }
	
	public String getCameraRoadIDs() {
         return mCameraRoadIDs;
    }
    
    public void setMovieID(int movDX) {
       mMovieID = movDX;
    }
    
    public void setWifiAddress(String address) {
       mWifiAddr = address;
    }
    
    public void setEmomeIp(String eIp) {
       mEmomeIp = eIp;
    }
    
    public void setProgramVersion(String strV) {
       mProgramVersion = strV;
    }
    
    public void setDataVersion(String strV) {
       mDataVersion = strV;
    }
    
    public void setSpeed(int speed) {
        mSpeed = speed;
    }
    
    public void setRoadID(int roadID) {
        mRoadID = roadID;
    }
    
    public int getRoadID() {
       return mRoadID;
    }

    public void setKmptID(int kmpID) {
        mKmptID = kmpID;
    }
    
    public void setCityID(int cityID) {
        mCityID = cityID;
    }
    
    public void setAroundDistance(int aroundDistance) {
        mIntType = aroundDistance;
    }

    /**
     * This field is shared with setTMCRoadSpeedArray, so the two payloads cannot be held at once.
     * The last setter wins, and both getters return the same string.
     */
    public void setTMCArray(String strArray){
    	mStrArray = strArray;
    }
    
    public String getTMCArray(){
    	return mStrArray;
    }
    
    //添加取 roadid tmc 所需傳送 json string 
    public void setTMCRoadSpeedArray(String strArray){
    	mStrArray = strArray;
    }
    
    //取 roadid tmc 內容
    public String getTMCRoadSpeedArray() {
    	return mStrArray;
    }
    
    public void setFacebookID(String m_FacebookId){
    	// mFBID starts as an empty string, not null, and setJUploadFavstring also overwrites it.
    	mFBID = m_FacebookId;
    }
    
    public void setJUploadFavstring(String strJsonArray, String m_FacebookId){
    	// Sets the Facebook ID and the favorites JSON in one call, which keeps the upload body and
    	// its owner in step.
    	mFBID = m_FacebookId;
    	mUploadFavString = strJsonArray;
    }
    
    public void setCehckServiceAnroidID(String strID){
        // Overwrites the empty device ID that init sets.
        mDeviceID = strID;
    }
    
    public void setGetETagSearchBody(String startId, String endId, int car_type, boolean bEtagInstall){
    
    	mStartSelectedID = startId;
    	mEndSelectedID = endId;
    	// The qualifier is needed because the parameter car_type shadows the field. Without it,
    	// the assignment would write the parameter to itself.
    	this.car_type = car_type;
    	bInstallETag = bEtagInstall;
    }
    
    public void setTrywin3DX_HWKey(String hw_key) {
    	mTrywin3DX_HWKey = hw_key;
    }

}
