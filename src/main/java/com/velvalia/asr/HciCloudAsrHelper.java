/*
 * Drives the recognizer SDK through one lazily created singleton. It initialises the recognizer
 * with the account's capability key and runs one-shot cloud recognition of a raw audio file. A
 * recognition run reads the whole file and opens a session set for 16 kHz 16-bit PCM with opus
 * encoding. It feeds the audio through voice check in 100 ms blocks, recognises the voice data the
 * check returns, logs and confirms the top result, then stops the session. init must succeed
 * before any session is started, and release ends the module.
 */
package com.velvalia.asr;

import android.content.Context;
import android.util.Log;

import com.tortafen.utility.DebugHelper;
import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr;
import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.asr.AsrInitParam;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudsdk.common.asr.VoiceCheckResult;
import com.velvalia.sys.AccountInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class HciCloudAsrHelper {
    private static final String TAG = "HciCloudAsrHelper";

    /** instance */
    private static HciCloudAsrHelper mInstance = null;
    
    /**
     * Read again from AccountInfo at init and at every recognition run, so a changed key is used
     * without a new init.
     */
    private String mCapKey;
    private boolean DEBUG = DebugHelper.checkOpen();

    private HciCloudAsrHelper() {
    	// do nothing
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static HciCloudAsrHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HciCloudAsrHelper();
        }
        return mInstance;
    }

    /** init HciCloudAsr Module */
    public int init(Context context) {
    	// get capkey
        mCapKey = AccountInfo.getInstance().getCapKey();
        
        // build init param
        AsrInitParam sAsrInitParam = new AsrInitParam();                
        // set the resource path
        String sResourcePath = context.getFilesDir().getAbsolutePath().replace("files", "lib");
        // The resource path is the app's files directory with "files" replaced by "lib", e.g.
        // /data/data/app/files becomes /data/data/app/lib; every occurrence of "files" in the path
        // is replaced.
        sAsrInitParam.addParam("dataPath", sResourcePath);
        // set cloud system param
        sAsrInitParam.addParam("fileFlag", "android_so");
        sAsrInitParam.addParam("initCapKeys", mCapKey);

        // A non-zero SDK code is returned unchanged so the caller can log it; 0 means success.
        int nRet = HciCloudAsr.hciAsrInit(sAsrInitParam.getStringConfig());
        if (nRet != 0) {
            Log.e(TAG, "Asr init failed: " + nRet);
            return nRet;
        }

        // write log
        log("Asr init success");
        
        return 0;
    }

    
    /** release asr */
    public void release() {
        // The release code is only logged and is not returned.
        int nRet = HciCloudAsr.hciAsrRelease();
        log("Asr release, result = " + nRet);
    }

    /** 
     * Reads the audio file, runs voice check on it and sends the checked
     * voice data to cloud recognition with opus encoding.
     */
    public void cloudRecogFreeTalkEncode(Context context, String sAudioFilePath) {
        //write log
        log( "CloudRecogFreeTalkEncode");
        
        // read data from wave file
        byte[] voiceData = null;
        try
        {
            // An IOException leaves voiceData null, which the check below handles.
            voiceData = getLocalFileData( context, sAudioFilePath);
            
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        if (null == voiceData) {
            log( "Open input voice file" + sAudioFilePath + " error!");
            return;
        }

        // get the capkey of the cloud
        mCapKey = AccountInfo.getInstance().getCapKey();

        // build cloud asr session config string                   
        String sSessionConfig = "capkey=" + mCapKey + ",audioformat=pcm16k16bit,encode=opus";          
	    // start session
        log( "HciCloudAsr hciAsrSessionStart config: " + sSessionConfig);
        Session nSessionId = new Session();
        // hciAsrSessionStart fills the Session object, and every later call must get it; on
        // failure no session exists, so nothing is stopped.
        int nRet = HciCloudAsr.hciAsrSessionStart(sSessionConfig, nSessionId);
        if (nRet != 0) {
            log( "HciCloudAsr hciAsrSessionStart return " + nRet);
            return;
        }

        // write log
        log("HciCloudAsr hciAsrSessionStart Success");

        // build asr recog config string
        String sRecogConfig = null;
        
        AsrRecogResult asrRecogResult = new AsrRecogResult();
        VoiceCheckResult sCheckResult = new VoiceCheckResult();
                	
    	// These voice check settings are passed unchanged with every block.
    	String sCheckConfig = "vadhead=10000,vadtail=500";
    	
    	voiceCheck(nSessionId, voiceData, sCheckResult, sCheckConfig, context);
    	
        // Recognition uses the voice data returned by voice check, not the raw file bytes.
        byte[] bBuff =  sCheckResult.getVoiceData();
        // cloud asr 
        log("HciCloudAsr hciAsrRecog config\u5699\u8e1d\u856d" + sRecogConfig);
        nRet = HciCloudAsr.hciAsrRecog(nSessionId, bBuff, sRecogConfig, null, asrRecogResult);
        if (nRet != 0){
            log( "HciCloudAsr hciAsrRecog return " + nRet);
            // A failed recognition stops the session before returning so it is not left open.
            HciCloudAsr.hciAsrSessionStop(nSessionId);
            
            return;
        } else {
        	log( "HciCloudAsr hciAsrRecog Success");
        }
        
        // print asr result
        printAsrResult(asrRecogResult);

        // Confirm runs before the session stops because it uses the open session.
        confirmResult(asrRecogResult, nSessionId);
        // stop session
        nRet = HciCloudAsr.hciAsrSessionStop(nSessionId);
        if (nRet != 0) {
            log( "HciCloudAsr hciAsrSessionStop return " + nRet);
            return;
        } else {
        	log("HciCloudAsr hciAsrSessionStop Success\n");
        }

    }

    /**
     * Returns a buffer sized to what available() reports, filled by one read call; a missing file
     * raises FileNotFoundException, which the caller catches as an IOException.
     */
    private byte[] getLocalFileData(Context context, String fileName) throws IOException {
    	File file = new File(fileName);
        FileInputStream in = new FileInputStream(file);
        int size = in.available();
        byte[] data = new byte[size];
        in.read(data, 0, size);
        in.close();
        
        return data;
    }


	private void voiceCheck(Session nSessionId, byte[] VoiceData, VoiceCheckResult sCheckResult, String sCheckConfig,Context context) {
        try {  
        	log("Asr Voice Check config:" + sCheckConfig);
        	// 3200 bytes: 16000 samples per second times 2 bytes per sample is 32000 bytes per
        	// second, and a tenth of that is 100 ms.
        	int nPerLen = 16000 * 2 / 10; // 100ms
        	// voice check flag: 0 first block, 1 middle block, 2 last block
        	int eVoiceCheckFalg = 0;
        	int eStatus = 0;
        	// Example with 8000 bytes: block 0-3200 gets flag 0, block 3200-6400 gets flag 1, and
        	// block 6400-8000 gets flag 2 with nPerLen cut to 1600. Input of 3200 bytes or less
        	// goes out as a single block with flag 2.
        	for (int nBegin = 0, nEnd = 0; nBegin < VoiceData.length; nBegin = nEnd) {
        		// get the voice check flag
        		if (nBegin == 0 && nPerLen < VoiceData.length) {
        			eVoiceCheckFalg = 0;
        			log( "voice check begin......\n");
        		} else if (nBegin + nPerLen >= VoiceData.length) {
        			eVoiceCheckFalg = 2;
        			// Cutting nPerLen to the remainder keeps the copy below inside the array and
        			// sets nEnd to the length, which ends the loop.
        			nPerLen = VoiceData.length - nBegin;
        		} else {
        			eVoiceCheckFalg = 1;
        		}
        		// get end position
        		nEnd = nBegin + nPerLen;
        		
        		log( "nBegin-nEnd:" + nBegin+"-"+nEnd + "\n");
        		if (eVoiceCheckFalg == 2) {
        			log( "last part.........\n");
        		}
        		
        		byte [] dataBlock = new byte [nPerLen];
        		
        		System.arraycopy(VoiceData, nBegin, dataBlock, 0, nPerLen);
        		log("sesionid:" + nSessionId + "flag:" + eVoiceCheckFalg + "sCheckConfig:"
	    				+ sCheckConfig + "\n"); 
	    		// Every block gets the same result object, and the caller reads its voice data
	    		// after the last block.
	    		HciCloudAsr.hciAsrVoiceCheck(nSessionId,
	    				eVoiceCheckFalg ,dataBlock,sCheckConfig, sCheckResult);
	    		if (eStatus != sCheckResult.getVoiceCheckState()) {
	    		}
	    		eStatus = sCheckResult.getVoiceCheckState();	    		
        	}   
        	
        } catch (Exception e) {
             e.printStackTrace();
        } catch (Error e) {
               e.printStackTrace();
       }        	
    }
    
    // print asr result
    private void printAsrResult(AsrRecogResult asrRecogResult){
        try {
        	// Logs the text of each recognition item, or a null note when the list is empty or an
        	// item has no text.
        	if (asrRecogResult.getRecogItemList().size() < 1) {
        		log("recognize result is null");        		
        	} else {
        		for (int i = 0; i < asrRecogResult.getRecogItemList().size(); i++) {
                    String utf8 = "";
                    if (asrRecogResult.getRecogItemList().get(i).getRecogResult() != null) {
                        utf8 = asrRecogResult.getRecogItemList().get(i).getRecogResult();
                        log( "recognize result:" + utf8);                            
                    } else {
                    	log( "recognize result is null");
                    }
        		}
        	}   

        } catch (Exception e) {
              e.printStackTrace();
        } catch (Error e) {
              e.printStackTrace();
        }
    }
  
    private void confirmResult(AsrRecogResult asrRecogResult, Session sessionId) {
        // Confirms only the first item's text and only when at least one item exists; the return
        // code is logged but not acted on.
        if (asrRecogResult.getRecogItemList().size() > 0) {

            int nRet = HciCloudAsr.hciAsrConfirm(sessionId, 
            		asrRecogResult.getRecogItemList().get(0).getRecogResult());
            log( "HciCloudAsr hciAsrConfirm return " + nRet);
        }
    }

    /**
     * Writes at info level only when DEBUG was true when the singleton was created.
     */
    public void log(String msg) {
    	if (DEBUG) {
			Log.i(TAG, msg);
		}
    }
}
