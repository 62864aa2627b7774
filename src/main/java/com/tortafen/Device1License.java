/*
 * Decides whether the app may run on this device by combining a Samsung check with a store-package
 * check. isSamsungDevice requires the Samsung version flag, AuthManager.CheckVersion(11) and the
 * brand "samsung". When bCheckDeviceModel is set, it also requires the trimmed model to appear in
 * a list that is read once from the SDLLB asset and cached in CHECK_LIST. check2 looks for the
 * Samsung Apps package. Results are kept in static fields, so getSamsungVROpen and GetErrorCode
 * report the outcome of the latest check call.
 */
package com.tortafen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.vending.licensing.util.Base64;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DeviceHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Device1License {
	//constants
	private static final String TAG = "DeviceChecker";
	
	public static final String CHECK_BRAND = "samsung";
	public static final int ERROR_CODE_MODEL_NOT_MATCH = 0;
	public static final int ERROR_CODE_CHECK2_NOT_MATCH = 1;
	/**
	 * Filled lazily by getList on the first model check and reused afterwards; each entry is a
	 * model name followed by one flag character.
	 */
	static ArrayList<String> CHECK_LIST;

	//member variable
	static boolean bDeviceVROpen = false;
	static boolean bCheckDeviceModel = false;
	/**
	 * Holds the last failure reason; it is only written on failure, so after a success it still
	 * holds any earlier code.
	 */
	static int mErrorCode = ERROR_CODE_MODEL_NOT_MATCH; 
	
	//1. Check Samsung Version
	//2. Check DeviceModel
    public static boolean isSamsungDevice(Context _context)
    {
    	boolean bFind = false;
    	boolean IS_SAMSUNG_SO = false;
    	boolean IS_SAMSUNG_VER = false;

    	//check device model. Only devices in CHECK_LIST can turn on Samsung VR type.
    	if (bCheckDeviceModel && CHECK_LIST==null){
    		CHECK_LIST = new ArrayList();
    		CHECK_LIST = getList(_context);
    	}

    	//model name with a trailing non-digit character trimmed
    	String MODEL_NAME = getCorrectModel(Build.MODEL);
    	String BRAND_NAME = Build.BRAND;
    	Context mContext =  _context;

    	IS_SAMSUNG_VER = DeviceHelper.IsSamsungVersion(mContext);
    	IS_SAMSUNG_SO = AuthManager.CheckVersion(11);

    	if(IS_SAMSUNG_VER && IS_SAMSUNG_SO && BRAND_NAME != null && BRAND_NAME.length() > 0
    			&& BRAND_NAME.equals(CHECK_BRAND)) {
    		if(bCheckDeviceModel) {
    			for (String model : CHECK_LIST) {
    				// Drops the flag character, so entry "SM-X1" is compared as "SM-X" against the
    				// trimmed Build.MODEL.
    				String mModel = model.substring(0, model.length() - 1);
    				if(mModel.equals(MODEL_NAME)) {
    					bFind = true;
    					//if the last character of model is 1, show vr
    					//for target version 120 and above, vr mode is closed
    					bDeviceVROpen = (model.charAt(model.length()-1)=='1');
    					// A target version of 120 or above overrides the list flag, so a matched
    					// model can still end with VR closed.
    					if (AuthManager.CheckTargetVersion(mContext, 120)) {
    						bDeviceVROpen = false;
    					}						
    					break;
    				}
    			}
    			if (!bFind){
    				mErrorCode = ERROR_CODE_MODEL_NOT_MATCH;
    			}
    		} else {
    			bFind = true;
    			bDeviceVROpen = true;
    		}
    	} else {
    		mErrorCode = ERROR_CODE_MODEL_NOT_MATCH;
    	}
    	return bFind;
    }


    public static String getCorrectModel(String modelName) {
    	if(modelName == null || modelName.length() == 0) {
    		modelName = "";
    	} else {
    		int len = modelName.length();
    		Character lastLetter = modelName.charAt(len-1);
    		// The condition reduces to a non-digit last character: "GT-I9300" is kept and
    		// "SM-N900T" becomes "SM-N900"; at most one character is removed.
    		if(Character.isLetter(lastLetter) || !Character.isDigit(lastLetter)) {
    			modelName = modelName.substring(0, len-1);
    		}
    	}
    	return modelName;
    }

    public static boolean getSamsungVROpen() {
    	return bDeviceVROpen;
    }
    
    public static int GetErrorCode() {
    	return mErrorCode;
    }

    
    //reads the model list from assets: each '.' is replaced by the next character after '_',
    //then the result is Base64 decoded into "model,suffix" lines
    private static ArrayList<String> getList(Context context){
    	ArrayList<String> mResultList = null;
    	byte[] mData;
    	String _data;
    	try {    		
    		InputStream is = context.getAssets().open("SDLLB");
    		BufferedReader bf = new BufferedReader(new InputStreamReader(is));
    		_data = bf.readLine();
    		bf.close();
    		
    		// The first part holds '.' placeholders and the second part supplies their
    		// replacements in order, so "A.B._xy" yields "AxBy".
    		String mSplit[] = _data.split("_");
    		_data = mSplit[0];
    		String insertData = mSplit[1];
    		int len = insertData.length();
    		int idx = 0;
    		for(int i=0; i<len; i++) {
    			idx = _data.indexOf('.');    			
    			String data1 = _data.substring(0, idx);
    			String data2 = _data.substring(idx+1, _data.length());
    			char ch = insertData.charAt(i);
    			_data = data1 + ch + data2;
    		}
    		
    		mResultList = new ArrayList<String>();
		} catch (IOException e) {
			e.printStackTrace();
			// On a read failure the caller receives null.
			return mResultList;
		}

		try {
			mData  = Base64.decode(_data);
			String result = new String(mData, "UTF-8");
    		String resultSplit[] = result.split("\r\n");
    		for(String deviceName : resultSplit) {
    			// Joins the first two comma fields into the model-plus-flag entries that
    			// isSamsungDevice splits apart again.
    			mResultList.add(deviceName.split(",")[0] + deviceName.split(",")[1]);
    		}    		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        return mResultList;
    }
    
	public static boolean check(Context context, AlertDialog alertDialog) {
		// The && short-circuits, so check2 and its error code only run after the Samsung check
		// passes.
		boolean ret = isSamsungDevice(context) && check2(context);
		if(!ret && alertDialog != null) {
			alertDialog.show();
		}
		return ret;
	}
	
	/**
	 * Check SamsungApps installed
	 */
	public static boolean check2(Context context) {
		boolean ret = false;
		try {
			// getPackageInfo throws NameNotFoundException when the package is not installed, which
			// is the only way this method returns false.
			context.getPackageManager().getPackageInfo("com.sec.android.app.samsungapps", 0);
			ret = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			ret = false;
			mErrorCode = ERROR_CODE_CHECK2_NOT_MATCH;
		}
		return ret;
	}
}
