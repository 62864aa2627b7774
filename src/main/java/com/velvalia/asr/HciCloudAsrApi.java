/*
 * Sets up the account, the cloud system and the recognition helper once at construction, then
 * sends a recorded audio file to cloud recognition on request. Setup goes in order: the account is
 * loaded first, then the system is initialised, and the recognizer is initialised only if system
 * init returned 0. release tears the two modules down in reverse order. Failures are logged or
 * printed, and none is thrown to the caller.
 */
package com.velvalia.asr;

import android.content.Context;
import android.util.Log;

import com.tortafen.utility.DebugHelper;
import com.velvalia.sys.AccountInfo;
import com.velvalia.sys.HciCloudSysHelper;

public class HciCloudAsrApi {

	private static final String TAG = "HciCloudAsrActivity";

	/**
	 * Both helpers are shared singletons and stay null if the account fails to load.
	 */
	private HciCloudAsrHelper mHciCloudAsrHelper;
	
	// hci cloud system interface maintain class
    private HciCloudSysHelper mHciCloudSysHelper;
    /**
     * Read once for each instance; when it is false, log writes nothing.
     */
    private boolean DEBUG = DebugHelper.checkOpen();
    
    private AccountInfo mAccountInfo;

    public HciCloudAsrApi(Context context) {
        init(context);
    }

	
    public void init(Context context) {
        try {
        	// get account infomation instance
            mAccountInfo = AccountInfo.getInstance();            
            
            // try to load account information  
            if (!mAccountInfo.loadAccountInfo(context)) {
                // On this path neither helper is fetched, so a later upload or release fails
                // inside its try block and only prints a stack trace.
                log( "Account load fail");
            }else{
            	
            	log("Account load success");
            	
                mHciCloudSysHelper = HciCloudSysHelper.getInstance();
               
                mHciCloudAsrHelper = HciCloudAsrHelper.getInstance();

                int initResult = mHciCloudSysHelper.init(context);
                if (initResult != 0 ) {
                    log("hci init error, error code = " + initResult);
                }else {
                    log("hci init success");
                    
                    initResult = mHciCloudAsrHelper.init(context);
                    if (initResult != 0) {
                    	log("nasr init error " + initResult);
                        return;
                    } else {
                        
                    	log("asr init success");                    	
                    }
                }
            }
                
        } catch (Exception e) {
            e.printStackTrace();
            
        } catch (Error e) {
            e.printStackTrace();
        }

        
    }

    public void startUploadFileToHci(Context context, String filePath) {
    	
        try
        {

            // Only capability keys containing "cloud" are sent; for any other key the call does
            // nothing and logs nothing.
            if (mAccountInfo.getCapKey().contains("cloud")) {
                mHciCloudAsrHelper.cloudRecogFreeTalkEncode(context, filePath);
                log("FreeTalk success");
            }
            
            } catch (Exception e) {
            e.printStackTrace();
            log("FreeTalk Exception");
        } catch (Error e) {
            e.printStackTrace();
            log("FreeTalk Erorr");
        }

    }
    
    private void log(String msg) {
    	if (DEBUG) {
			Log.i(TAG, msg);
		}
    }
    
    /**
     * Releases the recognizer before the system, the reverse of the order in init.
     */
    protected void release() {
        try
        {
        	
            // release HciCloudAsr module  
            mHciCloudAsrHelper.release();
            
            // release system  
            mHciCloudSysHelper.release();
            
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        
    }    
}
