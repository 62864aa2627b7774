/*
 * Wraps an ASRRecorder behind a shared instance that is created lazily. init builds the engine
 * parameters and loads a JSGF grammar. startRecorder then begins a recognition with both local and
 * cloud configurations, and stopRecorder and releaseRecorder end it. Recorder events arrive in the
 * inner HciAsrRecorderListener, which turns them into numeric event codes, error codes, volume and
 * result calls on the IAsrRecorderCallback set through setAsrRecorderCallback. Three flags shared
 * by startRecorder, stopRecorder and the listener control delivery: stop handling, the local-only
 * score rule, and one result per recognition.
 */
package com.tortafen.vr;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tortafen.n5.VRUtils;
import com.tortafen.vr.hci.DebugHelper;
import com.tortafen.vr.velvalia_kw.hcicloudseed.android.asr.multirecogrecorder.ASRRecorder;
import com.tortafen.vr.velvalia_kw.hcicloudseed.multirecogrecorder.ASRCommonRecorder;
import com.tortafen.vr.velvalia_kw.hcicloudseed.multirecogrecorder.ASRRecorderListener;
import com.velvalia.hcicloudsdk.common.asr.AsrConfig;
import com.velvalia.hcicloudsdk.common.asr.AsrGrammarId;
import com.velvalia.hcicloudsdk.common.asr.AsrInitParam;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class HciAsrManager {
	
	private static final String TAG = "HciAsrManager";
	
	private ASRRecorder mAsrRecorder;
	
	private AsrGrammarId mAsrGrammarId;
	
	/**
	 * Sent as vadTail whenever vadMode is not 1; mode 1 sends 0 instead.
	 */
	private final String PARAM_KEY_VAD_TAIL_TIME = "800";
	
	/**
	 * Created on the first getInstance call; the public constructor can still make instances that
	 * do not share this state.
	 */
	private static HciAsrManager mInstance;
	
	/**
	 * Set once a result is forwarded and cleared by startRecorder, so each recognition reports at
	 * most one result.
	 */
	private boolean isGetRecogResult = false;
	/**
	 * Copied from startRecorder's useLocal; when true, local results scoring 1 to 30 are also
	 * accepted.
	 */
	private boolean isUsingLocalOnly = false;
	/**
	 * Set by stopRecorder and cleared by startRecorder; while true, finish and progress events
	 * report 2015 instead of results.
	 */
	private boolean isStopRecog = false;
	
	/**
	 * Should be set before recording starts, because several listener paths call it without a null
	 * check.
	 */
	private IAsrRecorderCallback mIAsrRecorderCallback;
	
	public HciAsrManager(){}
	
	public static HciAsrManager getInstance(){
		if(mInstance == null){
			mInstance = new HciAsrManager();
		}
		return mInstance;
	}
	
	/**
	 * Returns 2004 for a null context and 2002 when the recorder is not in state 1 after engine
	 * init. It returns 2001 when loadGrammar returns -1, and otherwise 2000. A nonzero grammar
	 * code other than -1 still yields 2000.
	 */
	public int init(Context context, boolean isLocalOnly){
		if(context == null){
			return 2004;
		}
		HciAsrRecorderListener hciAsrRecorderListener = new HciAsrRecorderListener();
		
		AsrInitParam asrInitParam = new AsrInitParam();
		
		// The lib path built from the files directory is only a fallback: VrHelper's data path
		// replaces it unless that call throws NullPointerException.
		String libStr = context.getFilesDir().getAbsolutePath();
		libStr = libStr.replace("files", "lib");
		try {
			libStr = getFilePathWithoutSeparator(VrHelper.getPathOfVrLibData());
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		String initCapKeys = "";
		// Local-only mode initializes only the grammar capability; otherwise the cloud dialog
		// capability is initialized as well.
		if(isLocalOnly){
			initCapKeys = "asr.local.grammar.v4";
		} else {
			initCapKeys = "asr.local.grammar.v4; asr.cloud.dialog";
		}
		asrInitParam.addParam("initCapKeys", initCapKeys);
		asrInitParam.addParam("dataPath", libStr);	// data資料夾路徑
		asrInitParam.addParam("fileFlag", "android_so");
		
		// Each init builds a new recorder and registers a new listener instance.
		mAsrRecorder = new ASRRecorder();
		//初始化引擎
		mAsrRecorder.init(asrInitParam.getStringConfig(), hciAsrRecorderListener);
		
		//如果初始化失敗，則不能啟動識別
		if(mAsrRecorder.getRecorderState() != 1){
			return 2002;
		} else {
			if(loadGrammar(context) == -1){
				return 2001;
			}
		}
		return 2000;
	}
	
	/**
	 * Removes one trailing File.separator, for example "/a/b/" becomes "/a/b"; a path without one
	 * is returned as is.
	 */
	private String getFilePathWithoutSeparator(String datePath) {
		
		String result = datePath;
        if(result.endsWith(File.separator)){
            result = result.substring(0,result.length() - 1);
        }
        
        return result;
    }
	
	public void setAsrRecorderCallback(IAsrRecorderCallback iAsrRecorderCallback){
		mIAsrRecorderCallback = iAsrRecorderCallback;
	}
	
	/**
	 * Reuses one AsrGrammarId across calls; it is passed to ASRRecorder.loadGrammar and later read
	 * by getLocalConfig. Returns the recorder's code, which is 0 on success, and shows nonzero
	 * codes in a toast when DebugHelper.checkOpen is true. Any exception makes it return -1.
	 */
	public int loadGrammar(Context context){
		int resultLoadGrammar = 0;
		try {
			if(mAsrGrammarId == null){
				mAsrGrammarId = new AsrGrammarId();
			}
			
			VRUtils.init(context.getResources());
			
			LocalAsrHelper asrHelper = new LocalAsrHelper(context);
			String srAsrCapKey = "capkey=asr.local.grammar.v4,grammarType=jsgf";
			resultLoadGrammar = ASRRecorder.loadGrammar(srAsrCapKey, asrHelper.getJsgfText(), mAsrGrammarId);
			
			if(resultLoadGrammar != 0){
				if(DebugHelper.checkOpen()){
					Toast.makeText(context, "hciAsr LoadGrammar Error Code:"+resultLoadGrammar, Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			resultLoadGrammar = -1;
			e.printStackTrace();
		}
		return resultLoadGrammar;
	}
	
	/**
	 * Reads an asset into a String with the platform default charset, sizing the buffer from
	 * available() and issuing one read; returns an empty string when opening or reading fails.
	 */
	private String loadGrammar(Context context, String filename) {
		String ret = "";
		IOException IOEx;
		InputStream iS = null;
		try {
			iS = context.getAssets().open(filename);

			int size = iS.available();
			byte[] buffer = new byte[size];
			iS.read(buffer);

			ret = new String(buffer);
		} catch (IOException e) {
			IOEx = e;
			IOEx.printStackTrace();
		} finally {
			try {
				iS.close();
			} catch (IOException e) {
				IOEx = e;
				IOEx.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Acts only when the recorder state is 1 and otherwise just logs. It always passes both
	 * configurations to start, and useLocal is forwarded alongside them.
	 */
	public void startRecorder(Context cxt, int vadMode, boolean useLocal, boolean using_gain) {
		if(getAsrRecorderState() == 1) {
			com.tortafen.utility.DebugHelper.debugLog(TAG, "startRecorder :d" + useLocal);
			
			AsrConfig cloudConfig = getCloudConfig(vadMode);
			AsrConfig localConfig = getLocalConfig(mAsrGrammarId, vadMode);
			String sCloudConfig = cloudConfig.getStringConfig();
			String sLocalConfig = "";
			if(localConfig != null){
				sLocalConfig = localConfig.getStringConfig();
			}
			
			// Resetting the flags here re-arms setRecogResult and clears a previous stop, so this
			// session's events are delivered.
			isGetRecogResult = false;
			isUsingLocalOnly = useLocal;
			isStopRecog = false;
			mAsrRecorder.switchUsingGain(using_gain);
			//啟動辨識
			mAsrRecorder.start(cxt, sLocalConfig, null, sCloudConfig, null, useLocal);
		} else {
			com.tortafen.utility.DebugHelper.debugLog(TAG, "asrrecorder state is not idle, state = " + getAsrRecorderState());
		}
	}
	
	/**
	 * Acts only in states 2 or 3, and sets isStopRecog first so the listener reports 2015 for
	 * finish and progress events that follow.
	 */
	public void stopRecorder(){
		com.tortafen.utility.DebugHelper.debugLog(TAG, "stopRecorder:"+getAsrRecorderState());
		if(getAsrRecorderState() == 3 
				|| getAsrRecorderState() == 2){
			isStopRecog = true;
			try{
				if (mAsrRecorder != null) {
					mAsrRecorder.stopAndRecog();
				}
			} catch (IllegalStateException e) {
				com.tortafen.utility.DebugHelper.debugLog(TAG, "IllegalStateException : " + e);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The reference is dropped only after release succeeds; afterwards the state reads 0, and init
	 * must run again before startRecorder does anything.
	 */
	public void releaseRecorder(){
		if (mAsrRecorder != null){
			try {
				mAsrRecorder.release();
				mAsrRecorder = null;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reports state 0 for a missing recorder, so the comparisons with 1, 2 and 3 simply fail
	 * instead of dereferencing null.
	 */
	private int getAsrRecorderState() {
		int result;
		if (mAsrRecorder == null) {
			Log.e(TAG, "getAsrRecorderState(), mAsrRecorder is null");
			result = 0;
		} else {
			result = mAsrRecorder.getRecorderState();
		}

		return result;
	}
	
	/**
	 * Requests pcm16k16bit audio with speex encoding in realtime, plus the domain and intention
	 * fields; vadMode 1 sets vadTail to 0 and other modes use 800.
	 */
	private AsrConfig getCloudConfig(int vadMode) {
		AsrConfig asrConfig = new AsrConfig();
		asrConfig.addParam("audioFormat", "pcm16k16bit");
		asrConfig.addParam("encode", "speex");
		asrConfig.addParam("realtime", "yes");
		asrConfig.addParam("needcontent", "no");
		asrConfig.addParam("capKey", "asr.cloud.dialog");
		asrConfig.addParam("needContent", "no");

		asrConfig.addParam("domain", "qwdz");
		asrConfig.addParam("intention", "qwmap");

		if(1 == vadMode){
			asrConfig.addParam("vadTail", "0");
		} else {
			asrConfig.addParam("vadTail", PARAM_KEY_VAD_TAIL_TIME);
		}				
		
		return asrConfig;
	}
	
	/**
	 * Selects the grammar by the numeric id held in asrGrammarId rather than by inline text;
	 * vadTail follows the same vadMode rule as the cloud config.
	 */
	private AsrConfig getLocalConfig(AsrGrammarId asrGrammarId, int vadMode) {
		AsrConfig asrConfig = new AsrConfig();
		asrConfig.addParam("audioFormat", "pcm16k16bit");
		asrConfig.addParam("realtime", "yes");

		asrConfig.addParam("capKey", "asr.local.grammar.v4");
		asrConfig.addParam("grammarType", "id");
		asrConfig.addParam("grammarId", asrGrammarId.getGrammarId()+"");
		Log.i(TAG, "GrammarId: " + asrGrammarId.getGrammarId());
		
		if(1 == vadMode){
			asrConfig.addParam("vadTail", "0");
		} else {
			asrConfig.addParam("vadTail", PARAM_KEY_VAD_TAIL_TIME);
		}				
		
		return asrConfig;
	}

	private void showLog(String log){
		Log.d("mylog",log);
	}
	
	/**
	 * Both result handlers check in a fixed order: a requested stop first, then a null result,
	 * then a null or empty item list. Only when all checks pass is the first item split into text
	 * and score.
	 */
	public class HciAsrRecorderListener implements ASRRecorderListener {
		@Override
		public void onRecorderEventRecogFinsh(int type, ASRCommonRecorder.RecorderEvent recorderEvent,
				AsrRecogResult asrRecogResult) {
			com.tortafen.utility.DebugHelper.debugLog(TAG, " onRecorderEventRecogFinsh recorderEvent: "+recorderEvent);
			
			// 區分出為停止識別還有提取系統錯誤
			if (isStopRecog) {
				mIAsrRecorderCallback.onRecogEvent(2015);
				com.tortafen.utility.DebugHelper.debugLog(TAG, " onRecorderEventRecogFinsh RECORDER_EVENT_STOP_RECORDING");
				return;	
			} 
			// A null result is reported as 2012 here, whereas onRecorderEventRecogProcess reports
			// 2014 for the same case.
			if (asrRecogResult == null) {
				mIAsrRecorderCallback.onRecogEvent(2012);
				com.tortafen.utility.DebugHelper.debugLog(TAG, " onRecorderEventRecogFinsh asrRecogResult == null");
				return;
			}
			if (asrRecogResult.getRecogItemList() == null) {
				mIAsrRecorderCallback.onRecogEvent(2014);	
				com.tortafen.utility.DebugHelper.debugLog(TAG, " onRecorderEventRecogFinsh getRecogItemList() == null");
				return; 
			}
			if (asrRecogResult.getRecogItemList().size() == 0 || asrRecogResult.getRecogItemList().get(0) == null){
				mIAsrRecorderCallback.onRecogEvent(2014);
				com.tortafen.utility.DebugHelper.debugLog(TAG, " onRecorderEventRecogFinsh asrRecogResult.getRecogItemList().get(0) == null");
				return;
			}
			
			// The first item's text is split on ';', so "abc;45" gives str[0] "abc" and str[1]
			// "45".
			String str[] = asrRecogResult.getRecogItemList().get(0).toString().split(";");
			// Type 0 goes to setRecogResult as a cloud result and type 1 as a local one; other
			// types are dropped.
			switch(type){
			case 0:
				//識別結果
				setRecogResult(str[0], str[1], false);
				break;
			case 1:
				//識別結果
				setRecogResult(str[0], str[1], true);
				break;
			}
		}		

		@Override
		public void onRecorderEventError(ASRCommonRecorder.RecorderEvent recorderEvent,
				int errorCode) {
			com.tortafen.utility.DebugHelper.debugLog(TAG, " onRecorderEventError recorderEvent: "+recorderEvent);
			// Codes 201 and 200 are ignored; any other code goes to onRecogError if a callback is
			// set.
			if(errorCode == 201){
				return;
			} else if (errorCode == 200) {
				return;
			}
			
			if(mIAsrRecorderCallback != null){
				mIAsrRecorderCallback.onRecogError(errorCode);
			}
				
		}
		@Override
		public void onRecorderEventRecogProcess(ASRCommonRecorder.RecorderEvent recorderEvent, AsrRecogResult asrRecogResult) {
			
			com.tortafen.utility.DebugHelper.debugLog(TAG, " onRecorderEventRecogProcess recorderEvent: "+recorderEvent);
			// 區分出為停止識別還有提取系統錯誤
			if (isStopRecog) {		
				mIAsrRecorderCallback.onRecogEvent(2015);
				com.tortafen.utility.DebugHelper.debugLog(TAG, " onRecorderEventRecogProcess RECORDER_EVENT_STOP_RECORDING");
				return;
			} 
			
			if (asrRecogResult == null) {
				mIAsrRecorderCallback.onRecogEvent(2014);
				com.tortafen.utility.DebugHelper.debugLog(TAG, " onRecorderEventRecogProcess asrRecogResult == null");
				return;
			}
			if (asrRecogResult.getRecogItemList() == null) {
				mIAsrRecorderCallback.onRecogEvent(2014);
				com.tortafen.utility.DebugHelper.debugLog(TAG, " onRecorderEventRecogProcess getRecogItemList() == null");
				return; 
			}
			if (asrRecogResult.getRecogItemList().size() == 0 || asrRecogResult.getRecogItemList().get(0) == null){
				mIAsrRecorderCallback.onRecogEvent(2014);
				com.tortafen.utility.DebugHelper.debugLog(TAG, " onRecorderEventRecogProcess getRecogItemList().get(0) == null");
				return;
			}
			
			// Progress results are always treated as local, so they pass through the score
			// threshold in setRecogResult.
			String str[] = asrRecogResult.getRecogItemList().get(0).toString().split(";");
			
			//識別結果
			setRecogResult(str[0], str[1], true);
		}
		@Override
		public void onRecorderEventStateChange(ASRCommonRecorder.RecorderEvent recorderEvent) {
			
			com.tortafen.utility.DebugHelper.debugLog(TAG, " onRecorderEventStateChange recorderEvent: "+recorderEvent);
			// Unlike the result handlers, this one returns early when no callback is set.
			if(mIAsrRecorderCallback == null){
				return ;
			}
			
			// Four recorder events map to codes 2010 to 2013; any other event is only logged.
			if(recorderEvent == ASRCommonRecorder.RecorderEvent.RECORDER_EVENT_BEGIN_RECORD){
				mIAsrRecorderCallback.onRecogEvent(2010);
			} else if(recorderEvent == ASRCommonRecorder.RecorderEvent.RECORDER_EVENT_BEGIN_RECOGNIZE){
				mIAsrRecorderCallback.onRecogEvent(2011);
			} else if(recorderEvent == ASRCommonRecorder.RecorderEvent.RECORDER_EVENT_NO_VOICE_INPUT){
				mIAsrRecorderCallback.onRecogEvent(2012);
			} else if(recorderEvent == ASRCommonRecorder.RecorderEvent.RECORDER_EVENT_RECOGNIZE_COMPLETE){
				mIAsrRecorderCallback.onRecogEvent(2013);
			}
		}
		@Override
		public void onRecorderRecording(byte[] volumedata, int volume) {
			if(mIAsrRecorderCallback != null){
				mIAsrRecorderCallback.onRecogVolume(volume);
			}
		}
		/**
		 * 識別結果
		 * @param sResult
		 * @param score
		 * @param isLocal
		 */
		private synchronized void setRecogResult(String sResult, String score, boolean isLocal){
			// The method is synchronized on the listener and guarded by isGetRecogResult, so when
			// several result events arrive, only the first accepted one reaches the callback until
			// startRecorder resets the flag.
			if(isGetRecogResult == true){
				return;
			}
			
			if(isLocal){
				try{
					int currentScore = Integer.valueOf(score);
					com.tortafen.utility.DebugHelper.debugLog(TAG, "setRecogResult local:"+sResult+" score:"+score);
					// Local scores above 30 always pass. With useLocal true, scores 1 to 30 also
					// pass, and 0 or less reports 2014. Example: score 20 in mixed mode is dropped
					// silently, and the flag stays clear so a later cloud result can still be
					// delivered.
					if(currentScore > 30){
						isGetRecogResult = true;
						mIAsrRecorderCallback.onRecogResult(sResult, score, isLocal);
					} else if(isUsingLocalOnly){
						if(currentScore > 0){
							isGetRecogResult = true;
							mIAsrRecorderCallback.onRecogResult(sResult, score, isLocal);
						} else {
							mIAsrRecorderCallback.onRecogEvent(2014);
							com.tortafen.utility.DebugHelper.debugLog(TAG, "asr result score not pass threshold");
						}
					}
				}catch(NumberFormatException e){
					// A non-numeric score reports 2014 and leaves the flag clear.
					mIAsrRecorderCallback.onRecogEvent(2014);
					com.tortafen.utility.DebugHelper.debugLog(TAG, "asr result NumberFormatException");
					e.printStackTrace();
				}
			} else {
				// Cloud results are accepted without any score check.
				isGetRecogResult = true;
				mIAsrRecorderCallback.onRecogResult(sResult, score, isLocal);
				com.tortafen.utility.DebugHelper.debugLog(TAG, "setRecogResult cloud:"+sResult);
			}
		}
	}
}
