/*
 * Builds the favorite-backup request around the given pass code. SERVICE_ID is one of the three
 * constants above and decides what goes into input_datas.
 */
package com.tortafen.model.json;

import org.json.JSONException;
import org.json.JSONStringer;

public class FavoriteBackupInfo extends WebPostImpl {
	public static final int UPLOAD_FAVORITE = 0;
	public static final int DOWNLOADLOAD_FAVORITE = 1;
	public static final int CHECK_LAST_FAVORITES = 2;
	
	int mService;
	String[] mParameter;
	
	public FavoriteBackupInfo(String PASS_CODE, int SERVICE_ID, String[] PARAMETERS) {
		mPassCode = PASS_CODE;
		mService = SERVICE_ID;
		mParameter = PARAMETERS;
	}

	@Override
	public String getJSONResult() {
		// Stays null when building throws JSONException, which is printed.
		String result = null;
		
		try{
			JSONStringer jsonText = new JSONStringer ();
			jsonText.object ();
				jsonText.key ( "input_code" );
				jsonText.value ( mPassCode );
				
				jsonText.key ( "input_datas" );
				jsonText.array ();
                // only uploads carry data; other services send an empty list
                switch ( mService ) {
                    case UPLOAD_FAVORITE:
                        addUploadFavorites (jsonText);
                        break;
                }

                jsonText.endArray ();
			jsonText.endObject ();
			result = jsonText.toString ();
		}catch ( JSONException e ) {
			e.printStackTrace ();
		}
		
		return result;
	}
	
	/**
	 * For an upload, PARAMETERS[0] is sent as the Fav_Json string, giving
	 * {"input_code":…,"input_datas":[{"Fav_Json":"…"}]}. An empty or null array throws an
	 * unchecked exception that escapes getJSONResult, because only JSONException is caught.
	 */
	public void addUploadFavorites (JSONStringer jsonText) {
		/*-----Favorite Data-----*/
		try {
			jsonText.object ();
			jsonText.key ("Fav_Json");
			jsonText.value ( mParameter [0] );
			jsonText.endObject ();
		}catch (JSONException e){
			e.printStackTrace ();
		}
	}
}
