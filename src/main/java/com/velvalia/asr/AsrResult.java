/*
 * Turns a speech recognition reply in JSON into a flat set of string fields and carries them
 * between Android components as a Parcelable. The JSON constructor walks three nested levels in
 * order: result and answer at the top, then content and intention inside answer, then the location
 * and command keys inside intention. At each level a get…Data method turns text into a JSONObject
 * and a parsing…Data method reads it. Parse errors at any level are printed and swallowed, so keys
 * not reached stay null. convertLocalResult builds the same JSON shape from a local result and
 * command id, so local and cloud results go through one path.
 */
package com.velvalia.asr;

import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.utility.DebugHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AsrResult implements Parcelable {
	/**
	 * Raw result text; getResult splits it on the pipe character.
	 */
	String mResult = null;
	/**
	 * Text of the answer object, kept after it has been parsed again into content and the
	 * intention fields.
	 */
	String mAnswer = null;
    
	/**
	 * Filled from the answer object (content) and from its intention object (all the others); each
	 * stays null when its key is absent or JSON null.
	 */
	String mContent = null;
	String mAction = null;
	String mCity = null;
	String mDomain = null;
	String mEntry_Score = null;
	String mMode = null;
	String mPlace = null;
	String mStreet = null;
	String mStreet_suffix = null;
	String mTown = null;
	
	String mSurroundings = null;
	String mSurroundingsId = null;
	String mFromWhere = null;
	String mToWhere = null;
	String mCityId = null;
	String mTownId = null;
    String mPOIId = null;
    String mPOI = null;
    String mVillage = null;
    String mCountry = null;
    
    /**
     * Constructor input kept as given, even when parsing fails; it is not written to a Parcel, so
     * copies made by CREATOR have it null.
     */
    String mRawData;
    
    /**
     * Leaves every field null; CREATOR uses it and then fills the fields directly.
     */
    public AsrResult()
    {
    	
    }
    
    /**
     * Stores the input first, so getRawData works even for text that cannot be parsed. A JSON
     * error or null input is printed and swallowed, and fields not yet reached stay null.
     */
    public AsrResult(String jsonData)
    {
    	this.mRawData = jsonData;
    	
    	try {
			JSONObject jsonResult = getJSONOutputObject(jsonData);
        	parsingResultData(jsonResult);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Throws NullPointerException for null input so callers can catch it alongside JSONException;
     * malformed text raises JSONException from the JSONObject constructor.
     */
    public JSONObject getJSONOutputObject(String jsonData) throws JSONException {
        if (jsonData == null)
            throw new NullPointerException("JSON data cant not be null");

        return new JSONObject(jsonData);
    }
    
    /**
     * Keys are handled one after another inside one try, so a field set before an exception keeps
     * its value.
     */
    public void parsingResultData(JSONObject jsonResult){    
    	try {
    		
    		if (checkObjNotEmpty(jsonResult, "result"))
    			mResult = jsonResult.getString("result");
    		
    		// Parse sub answer object
    		if (checkObjNotEmpty(jsonResult, "answer")) {
                // getString returns a nested object as its JSON text, so the answer can be parsed
                // again below whether it arrived as an object or as a string holding JSON.
                mAnswer = jsonResult.getString("answer");
                getAnswerData(mAnswer);
    		}
            
            
    	} catch (JSONException e) {
            e.printStackTrace();        
        }
    }
    
    public void getAnswerData(String jsonData)
    {
    	try {
			JSONObject jsonResult = getJSONOutputObject(jsonData);
			parsingAnswerData(jsonResult);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
    }
    
    public void parsingAnswerData(JSONObject jsonResult){    
        
    	DebugHelper.debugLog(true,"CNPRecog", "parsingAnswerData:" + jsonResult);
    	try {
    		// Parse content
    		if (checkObjNotEmpty(jsonResult, "content"))
    			mContent = jsonResult.getString("content");
    		
    		// The intention is handled like answer, read as text and then parsed by
    		// getIntentionData, but unlike answer it is not stored.
    		if (checkObjNotEmpty(jsonResult, "intention")) {
    			String mIntention = jsonResult.getString("intention");
                getIntentionData(mIntention);
    		}
            
           
    	} catch (JSONException e) {
            e.printStackTrace();        
        }
        
    }
    
    public void getIntentionData(String jsonData)
    {
    	DebugHelper.debugLog(true,"CNPRecog", "getIntentionData:" + jsonData);
    	try {
			JSONObject jsonResult = getJSONOutputObject(jsonData);
			parsingIntentionData(jsonResult);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Copies each intention key into its field only when the key is present and not JSON null, so
     * a reply that omits a key leaves that field as it was.
     */
    public void parsingIntentionData(JSONObject jsonResult){    
    	DebugHelper.debugLog(true,"CNPRecog", "parsingIntentionData:" + jsonResult);
    	try {
    		// Parse intention    		
    		if (checkObjNotEmpty(jsonResult, "action"))
    			mAction = jsonResult.getString("action");
    		
    		if (checkObjNotEmpty(jsonResult, "city"))
    			mCity = jsonResult.getString("city");
    		
    		if (checkObjNotEmpty(jsonResult, "domain"))
    			mDomain = jsonResult.getString("domain");
    		
    		if (checkObjNotEmpty(jsonResult, "entry_score"))
    			mEntry_Score = jsonResult.getString("entry_score");
    		
    		if (checkObjNotEmpty(jsonResult, "mode"))
    			mMode = jsonResult.getString("mode");
    		
    		if (checkObjNotEmpty(jsonResult, "place"))
    			mPlace = jsonResult.getString("place");
    		
    		if (checkObjNotEmpty(jsonResult, "street"))
    			mStreet = jsonResult.getString("street");
    		
    		if (checkObjNotEmpty(jsonResult, "street_suffix"))
    			mStreet_suffix = jsonResult.getString("street_suffix");
    		
    		if (checkObjNotEmpty(jsonResult, "town"))
    			mTown = jsonResult.getString("town");
    		
    		if (checkObjNotEmpty(jsonResult, "surroundings"))
    			mSurroundings = jsonResult.getString("surroundings");
    		
    		// The JSON key is singular, surrounding_id, although the field is named for
    		// surroundings.
    		if (checkObjNotEmpty(jsonResult, "surrounding_id"))
    			mSurroundingsId = jsonResult.getString("surrounding_id");
    		
    		// The keys from and to fill mFromWhere and mToWhere.
    		if (checkObjNotEmpty(jsonResult, "from"))
    			mFromWhere = jsonResult.getString("from");
    		
    		if (checkObjNotEmpty(jsonResult, "to"))
    			mToWhere = jsonResult.getString("to");
    		
    		if (checkObjNotEmpty(jsonResult, "city_id"))
    			mCityId = jsonResult.getString("city_id");
    		
    		if (checkObjNotEmpty(jsonResult, "town_id"))
    			mTownId = jsonResult.getString("town_id");
    		
    		if (checkObjNotEmpty(jsonResult, "poi_id"))
    			mPOIId = jsonResult.getString("poi_id");
    		
    		if (checkObjNotEmpty(jsonResult, "poi"))
    			mPOI = jsonResult.getString("poi");
    		
    		if (checkObjNotEmpty(jsonResult, "village"))
    			mVillage = jsonResult.getString("village");
    		
    		if (checkObjNotEmpty(jsonResult, "country"))
    			mCountry = jsonResult.getString("country");
    		
    	} catch (JSONException e) {
            e.printStackTrace();        
        }    	
    }
    
    /**
     * True only when the key exists and its value is not JSON null; an empty string or zero still
     * counts as present.
     */
    public boolean checkObjNotEmpty(JSONObject obj, String key) {
        return obj.has(key) && !obj.isNull(key);
    }
    
    /**
     * Splits on a literal pipe, escaped because split takes a regex; for example "a|b|" gives
     * ["a", "b"] because trailing empty pieces are dropped, and "" gives [""].
     */
    public String[] resultFilter(String result) 
    {
    	return result.split("\\|");
    }
    
    /**
     * Splits mResult directly, so it is only meaningful after a result key has been parsed.
     */
    public String[] getResult()
    {
    	return resultFilter(this.mResult);
    }
    
    public String getAnswer()
    {
    	return this.mAnswer;
    }
    
    public String getContent()
    {
    	return this.mContent;
    }
    
    public String getAction()
    {
    	return this.mAction;
    }
    
    public String City()
    {
    	return this.mCity;
    }
    
    public String getDomain()
    {
    	return this.mDomain;
    }
    
    public String getEntry_Score()
    {
    	return this.mEntry_Score;
    }
    
    public String getMode()
    {
    	return this.mMode;
    }
    
    public String getPlace()
    {
    	return this.mPlace;
    }
    
    public String getStreet()
    {
    	return this.mStreet;
    }
    
    public String getStreetSuffix()
    {
    	return this.mStreet_suffix;
    }
    
    public String getTown()
    {
    	return this.mTown;
    }
    
    public String getSurroundings()
    {
    	return this.mSurroundings;
    }
    
    public String getSurroundingsId()
    {
    	return this.mSurroundingsId;
    }
    
    public String getFromWhere()
    {
    	return this.mFromWhere;
    }
    
    public String getToWhere()
    {
    	return this.mToWhere;
    }
    
    public String getPOI()
    {
    	return this.mPOI;
    }
    
    public String getCityId()
    {
    	return this.mCityId;
    }
    
    public String getTownId()
    {
    	return this.mTownId;
    }
    
    public String getPOIId()
    {
    	return this.mPOIId;
    }
    
    public String getVillage()
    {
    	return this.mVillage;
    }
    
    public String getCountry()
    {
    	return this.mCountry;
    }
    
    // just for command
    public boolean isCommand()
    {
    	// action 
    	// mode
    	if (mAction != null && mAction.equals("") == false &&
    		mMode != null && mMode.equals("") == false)
	    	if (mAction.equals("command"))
	    		if (mMode != "")
	    			return true;
	    	
    	// Reached when action is not "command" or when action or mode is null or empty; output of
    	// convertToJSONResult with a non-empty cmdId such as "5" takes the true branch instead.
    	return false;
    }
    
    
	@Override
	public int describeContents() {		
		// Zero because the parcel holds only strings and no file descriptors.
		return 0;
	}

	/**
	 * Writes 22 fields in this fixed order, with mPOI before mCityId, which differs from the
	 * declaration order. CREATOR reads them in exactly this order. mRawData is not written.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// To add a field, put its write and its read at the same position in this list and in
		// CREATOR; otherwise every later field is read into the wrong slot.
		parcel.writeString(mResult);
		parcel.writeString(mContent);
		parcel.writeString(mAction);
		parcel.writeString(mCity);
		parcel.writeString(mDomain);
		parcel.writeString(mEntry_Score);
		parcel.writeString(mMode);
		parcel.writeString(mPlace);
		parcel.writeString(mStreet);
		parcel.writeString(mStreet_suffix);
		parcel.writeString(mTown);
		parcel.writeString(mSurroundings);
		parcel.writeString(mSurroundingsId);
		parcel.writeString(mFromWhere);
		parcel.writeString(mToWhere);
		parcel.writeString(mPOI);
		parcel.writeString(mCityId);
		parcel.writeString(mTownId);
		parcel.writeString(mPOIId);
		parcel.writeString(mVillage);
		parcel.writeString(mCountry);
		parcel.writeString(mAnswer);
	};

	/**
	 * Rebuilds an instance field by field without any JSON parsing, so getRawData returns null on
	 * the copy.
	 */
	public static final Parcelable.Creator<AsrResult> CREATOR = new Parcelable.Creator<AsrResult>() {
		@Override
		public AsrResult createFromParcel(Parcel parcel) {
			AsrResult asrResult = new AsrResult();
			asrResult.mResult = parcel.readString();
			asrResult.mContent = parcel.readString();
			asrResult.mAction = parcel.readString();
			asrResult.mCity = parcel.readString();
			asrResult.mDomain = parcel.readString();
			asrResult.mEntry_Score = parcel.readString();
			asrResult.mMode = parcel.readString();
			asrResult.mPlace = parcel.readString();
			asrResult.mStreet = parcel.readString();
			asrResult.mStreet_suffix = parcel.readString();
			asrResult.mTown = parcel.readString();
			asrResult.mSurroundings = parcel.readString();
			asrResult.mSurroundingsId = parcel.readString();
			asrResult.mFromWhere = parcel.readString();
			asrResult.mToWhere = parcel.readString();
			asrResult.mPOI = parcel.readString();
			asrResult.mCityId = parcel.readString();
			asrResult.mTownId = parcel.readString();
			asrResult.mPOIId = parcel.readString();
			asrResult.mVillage = parcel.readString();
			asrResult.mCountry = parcel.readString();
			asrResult.mAnswer = parcel.readString();
			return asrResult;
		}

		@Override
		public AsrResult[] newArray(int size) {
			// Array used by Parcel when reading typed arrays; its entries start null.
			return new AsrResult[size];
		}
	};
	
	/**
	 * Sends a local result through the same JSON parser as cloud replies, so callers get one kind
	 * of object; isCommand is true for it whenever cmdId is non-empty.
	 */
	public static AsrResult convertLocalResult(String resultText, String cmdId) {
		String jsonFormat = convertToJSONResult(resultText, cmdId);
		return new AsrResult(jsonFormat);
	}
	
	/**
	 * Builds the nested shape parsingResultData expects; for result "a|b" and cmdId "5" it yields
	 * {"result":"a|b","answer":{"content":"null","intention":{"action":"command","domain":"qw_map","entry_score":"500600","mode":"5"}}}.
	 */
	public static String convertToJSONResult(String result, String cmdId) {
        String requestJSONData = "";
        try {
            JSONStringer jsonText = new JSONStringer();
            jsonText.object();
            
        	jsonText.key("result").value(result);

        	jsonText.key("answer");
        	jsonText.object();
        	
        	// This is the string "null", not JSON null, so checkObjNotEmpty accepts it and
        	// mContent becomes that four-letter text.
        	jsonText.key("content").value("null");
        	
        	jsonText.key("intention");
        	jsonText.object();
        	
            jsonText.key("action").value("command");
            jsonText.key("domain").value("qw_map");
            jsonText.key("entry_score").value("500600");
            jsonText.key("mode").value(cmdId);
            
            // The three endObject calls close intention, answer and the outer object, in that
            // order.
            jsonText.endObject();
            
            jsonText.endObject();
            
            jsonText.endObject();
            
            requestJSONData += jsonText.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any failure this is still the empty string, which the AsrResult constructor cannot
        // parse, so every field stays null.
        return requestJSONData;
    }
	
	/**
	 * Returns the constructor input even when it could not be parsed; null for instances made by
	 * the no-arg constructor or by CREATOR.
	 */
	public String getRawData()
	{
		return this.mRawData;
	}
}
