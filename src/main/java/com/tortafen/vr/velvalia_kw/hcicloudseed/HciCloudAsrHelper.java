/*
 * Wraps one ASRRecorder in a lazily created shared instance that starts, stops and cancels speech
 * recognition, combining a local grammar engine with a cloud dialog engine. Callers first call
 * init, then loadGrammar, then startRecorder, because the local config reads the grammar id that
 * loadGrammar fills. Recorder events come back through MyAsrRecorderListener, which checks each
 * result and forwards it to the single MultiASRResultCallBack. That callback must be set before
 * recording starts, since every forwarding method calls it without a null check. release drops
 * both the recorder and the shared instance, so the next getInstance builds a fresh helper that
 * needs init again.
 */
package com.tortafen.vr.velvalia_kw.hcicloudseed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tortafen.vr.hci.DebugHelper;
import com.tortafen.vr.nlu.NluResult;
import com.tortafen.vr.nlu.parse.MusicParse;
import com.tortafen.vr.nlu.parse.NluResultParse;
import com.tortafen.vr.velvalia_kw.hcicloudseed.android.asr.multirecogrecorder.ASRRecorder;
import com.tortafen.vr.velvalia_kw.hcicloudseed.multirecogrecorder.ASRCommonRecorder;
import com.tortafen.vr.velvalia_kw.hcicloudseed.multirecogrecorder.ASRRecorderListener;
import com.velvalia.hcicloudsdk.common.asr.AsrConfig;
import com.velvalia.hcicloudsdk.common.asr.AsrGrammarId;
import com.velvalia.hcicloudsdk.common.asr.AsrInitParam;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;

import java.io.IOException;
import java.io.InputStream;

public class HciCloudAsrHelper{
	

	/**
	 * Created by getInstance and cleared by release.
	 */
	private static HciCloudAsrHelper mInstance = null;

	/**
	 * Type codes passed to onFinish: 0 carries a status text, 1 a cloud result, 2 a local result,
	 * 3 a failure message.
	 */
	public final static int ASR_CLOUD_RESPONSE = 1;

	public final static int ASR_LOCAL_RESPONSE = 2;

	public final static int ASR_STATUS = 0;

	public final static int ASR_RESPONSE_FAIL = 3;
	
	public final static int ASR_ERROR = 4;

	private static final String TAG = "VR_HciCloudAsrHelper";
		
	private Context mContext;

	private ASRRecorder mAsrRecorder;

	AsrGrammarId mAsrGrammarId;
	
	private String mDomain;
	
	private String mIntentionDomain;

	/**
	 * Voice activity tail value used for click mode; press mode sends "0" instead.
	 */
	private final String PARAM_KEY_VAD_TAIL_TIME = "800";

	private MultiASRResultCallBack mMultiASRResultCallBack;

	/**
	 * Private so instances come only from getInstance; each helper owns exactly one recorder from
	 * construction.
	 */
	private HciCloudAsrHelper() {
		mAsrRecorder = new ASRRecorder();
	}

	public static HciCloudAsrHelper getInstance() {
		if (mInstance == null) {
			mInstance = new HciCloudAsrHelper();
		}
		return mInstance;
	}

	public void setMultiASRResultCallBack(
			MultiASRResultCallBack _MultiASRResultCallBack) {
		this.mMultiASRResultCallBack = _MultiASRResultCallBack;
	}

	/**
	 * These forwarders dereference mMultiASRResultCallBack directly, so calling one before
	 * setMultiASRResultCallBack throws NullPointerException.
	 */
	public void setMultiASRCallBackResult(int mType, String result) {
		mMultiASRResultCallBack.onFinish(mType, result);
	}
	
	public void setNluParseCallBack(NluResultParse result, String strResult) {
		mMultiASRResultCallBack.onNluResult(result, strResult);
	}

	public void setRecogResultCallBack(String result, String score) {
		mMultiASRResultCallBack.onRecogResult(result, score);
	}
	
	public void setNoRecogResultCallBack() {
		mMultiASRResultCallBack.onNoRecogResult();
	}
	
	public void setPlayRecogTts() {
		mMultiASRResultCallBack.onPlayRecogTts();
	}

	public interface MultiASRResultCallBack {
		void onFinish(int mAsrType, String result);
		void onNluResult(NluResultParse result, String strResult);

		void onRecogResult(String result, String score);
		
		void onNoRecogResult();
		
		void onPlayRecogTts();

	}

	/**
	 * The overloads without a listener plug in MyAsrRecorderListener, which routes events to the
	 * result callback.
	 */
	public void init(Context context) {
		init(context, new MyAsrRecorderListener());
	}
	
	public void init(Context context, boolean localAsrOnly) {
		init(context, new MyAsrRecorderListener(), localAsrOnly);
	}

	public void init(Context context, ASRRecorderListener ASRRecorderListener) {
		init(context, ASRRecorderListener, false);
	}
	
	/**
	 * Both arguments are checked first, and mContext is stored before it is used to derive the
	 * data path.
	 */
	public void init(Context context, ASRRecorderListener mAsrRecorderListener, boolean localAsrOnly) {

		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}

		if (mAsrRecorderListener == null) {
			throw new IllegalArgumentException("listener is null");
		}

		this.mContext = context;

		AsrInitParam sp = new AsrInitParam();
		// Swaps every "files" in the app's files directory path for "lib", so /data/data/pkg/files
		// becomes /data/data/pkg/lib.
		String mDataPath = mContext.getFilesDir().getAbsolutePath().replace(
				"files", "lib");

		// Local-only mode registers just the local grammar capability; otherwise the cloud dialog
		// capability is initialised as well.
		if(localAsrOnly){
			sp.addParam("initCapKeys", "asr.local.grammar.v4");
		}else{
			sp.addParam("initCapKeys", "asr.local.grammar.v4; asr.cloud.dialog");
		}

		sp.addParam("dataPath", mDataPath);
		sp.addParam("fileFlag", "android_so");

		mAsrRecorder.init(sp.getStringConfig(),mAsrRecorderListener);
	}

	/**
	 * Uses a fixed WFST grammar config and a fixed external storage path.
	 */
	public void loadGrammar(Context context) {
		String grammarName = "capKey=asr.local.grammar.v4,grammarType=wfst,isFile=yes";
		loadGrammar(context, grammarName, "/mnt/sdcard/primary.WFST");
	}

	/**
	 * Reads an asset as one string, sizing the buffer from available() and reading once; on
	 * IOException the result stays "".
	 */
	private String loadGrammar(Context context, String filename) {
		String grammarData = "";
		InputStream stream = null;
		try {
			stream = context.getAssets().open(filename);
			int size = stream.available();
			byte[] buffer = new byte[size];
			stream.read(buffer);
			grammarData = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return grammarData;
	}

	/**
	 * Returns the recorder's load code, where 0 means success, and returns -1 if any exception
	 * escapes.
	 */
	public int loadGrammar(Context context, String asrCongif,
			String grammarpath) {

		try {

			int initResult = -1;
			// One grammar id object is reused across loads, so a later load writes into the same
			// object that getLocalConfig reads.
			if (mAsrGrammarId == null) {
				mAsrGrammarId = new AsrGrammarId();
			}
			initResult = ASRRecorder.loadGrammar(asrCongif, grammarpath,
					mAsrGrammarId);

			// A non-zero code shows a toast only when the debug switch is open; the code is
			// returned either way.
			if (initResult != 0) {
				if (DebugHelper.checkOpen()) {
					Toast.makeText(context,
							"hciAsr LoadGrammar Error Code:" + initResult,
							Toast.LENGTH_LONG).show();
				}

			}
			return initResult;

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

	}

	
	
	public void setDomain(String mDomain){
		this.mDomain = mDomain;
	}

	public void setIntentionDomain(String domain) {
		mIntentionDomain = domain;
	}
	
	public void startRecorder(final Context cxt, int recorderType) {
		startRecorder(cxt, recorderType, false);
	}
	
	public void startRecorder(final Context cxt, int recorderType, boolean localAsrOnly) {

		// recorder state 1 is idle
		if (getAsrRecorderState() == 1) {
			// Builds both configs on every start so the latest domain, intention and recorder type
			// apply.
			AsrConfig cloudAsrConfig = getCloudConfig(recorderType);
			String asrCloudcapkey = cloudAsrConfig.getStringConfig();
			
			AsrConfig localAsrConfig = getLocalConfig(mAsrGrammarId, recorderType);
			String asrLoaclcapkey = "";
			if(localAsrConfig != null) {
				asrLoaclcapkey = localAsrConfig.getStringConfig();
			}

			// No wordlists are passed here, so recognition relies on the grammar id and the cloud
			// dialog settings.
			mAsrRecorder.start(cxt, asrLoaclcapkey, null, asrCloudcapkey, null, localAsrOnly);
			
		} else {
			Log.e(TAG, "asrrecorder state is not idle, state = "
					+ getAsrRecorderState());
		}
	}
	
	public void startRecorderOnlyWordlist(final Context cxt, String wordlist, int recorderType) {
		startRecorderOnlyWordlist(cxt, wordlist, recorderType, false);
	}
	
	public void startRecorderOnlyWordlist(final Context cxt, String wordlist, int recorderType, boolean localAsrOnly) {

		// recorder state 1 is idle
		if (getAsrRecorderState() == 1) {
			
			AsrConfig localAsrConfig = getLocalConfigOnlyWordlist(wordlist, recorderType);
			String asrLoaclcapkey = "";
			if(localAsrConfig != null) {
				asrLoaclcapkey = localAsrConfig.getStringConfig();
			}

			// The same local wordlist config and wordlist fill both the local and the cloud slots
			// of start.
			mAsrRecorder.start(cxt, asrLoaclcapkey, wordlist, asrLoaclcapkey, wordlist, localAsrOnly);
			
		} else {
			Log.e(TAG, "asrrecorder state is not idle, state = "
					+ getAsrRecorderState());
		}
	}



	/**
	 * Reads getGrammarId from the parameter, so it needs loadGrammar to have created mAsrGrammarId
	 * beforehand.
	 */
	private AsrConfig getLocalConfig(AsrGrammarId mAsrGrammarId,
			int recorderType) {
		AsrConfig asrConfig = new AsrConfig();
		asrConfig.addParam("audioFormat", "pcm16k16bit");
		asrConfig.addParam("realtime", "yes");
		asrConfig.addParam("capKey", "asr.local.grammar.v4");
		asrConfig.addParam("grammarType", "id");
		asrConfig.addParam("grammarId", ""+mAsrGrammarId.getGrammarId());
		Log.i(TAG, "GrammarId: " + mAsrGrammarId.getGrammarId());
		
		// Press mode sends a tail of "0"; any other recorder type uses PARAM_KEY_VAD_TAIL_TIME.
		if (BaseConfig.RECORDER_TYPE_PRESSED == recorderType) {
			asrConfig.addParam("vadTail", "0");

		} else {
			asrConfig.addParam("vadTail",
					PARAM_KEY_VAD_TAIL_TIME);
		}
		return asrConfig;
	}
	
	/**
	 * Config for a wordlist grammar; the wordlist text itself reaches the recorder as a separate
	 * start argument.
	 */
	private AsrConfig getLocalConfigOnlyWordlist(String grammarData, int recorderType) {
		AsrConfig asrConfig = new AsrConfig();
		asrConfig.addParam("audioFormat", "pcm16k16bit");
		asrConfig.addParam("realtime", "yes");
		asrConfig.addParam("capKey", "asr.local.grammar.v4");
		asrConfig.addParam("grammarType", "wordlist");
		
		if (BaseConfig.RECORDER_TYPE_PRESSED == recorderType) {
			asrConfig.addParam("vadTail", "0");

		} else {
			asrConfig.addParam("vadTail",
					PARAM_KEY_VAD_TAIL_TIME);
		}
		return asrConfig;
	}
	private AsrConfig getCloudConfig(int recorderType) {
		AsrConfig asrConfig = new AsrConfig();
		asrConfig.addParam("audioFormat",
				"pcm16k16bit");
		asrConfig.addParam("encode", "speex");
		asrConfig.addParam("realtime", "yes");
		asrConfig.addParam("needcontent", "no");
		asrConfig.addParam("capKey", "asr.cloud.dialog");
		
		asrConfig.addParam("needContent", "no");
		// Fixed domain and intention come first; a non-empty mDomain or mIntentionDomain is added
		// afterwards under the same key.
		asrConfig.addParam("domain", "qwdz");
		asrConfig.addParam("intention", "qwmap;music");
		
		
		if (BaseConfig.RECORDER_TYPE_PRESSED == recorderType) {
			asrConfig.addParam("vadTail", "0");
		} else {
			asrConfig.addParam("vadTail",
					PARAM_KEY_VAD_TAIL_TIME);
		}
		
		if (!TextUtils.isEmpty(this.mDomain)) {
			asrConfig.addParam("domain", this.mDomain);
		}
		
		if (!TextUtils.isEmpty(this.mIntentionDomain)) {
			asrConfig.addParam("intention", this.mIntentionDomain);
		}
		return asrConfig;
	}

	
	
	public void stopRecordAndStartRecog() {

		// Only state 2 is stopped for recognition; any other state is just logged.
		if (getAsrRecorderState() == 2) {
			Log.d(TAG, "asr stopAndRecog()");
			mAsrRecorder.stopAndRecog();
		} else {
			
					
			Log.e(TAG,
					"asr stopAndRecog() state error "
							+ getAsrRecorderState());
		}
	}

	public void cancelAsrRecorder() {
		if (mAsrRecorder == null) {
			return;
		}
		// Only states 2 and 3 are cancelled; in any other state the call does nothing.
		if (getAsrRecorderState() == 2
				|| getAsrRecorderState() == 3) {
			mAsrRecorder.cancel();
			// Blocks the calling thread for 500 ms after cancel before returning.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }
	
	/**
	 * After release this helper answers getAsrRecorderState with 0, so its start methods only log.
	 */
	public void release() {
		if (mAsrRecorder == null) {
			return;
		}
		mAsrRecorder.release();
		mAsrRecorder = null;
		mInstance = null;
	}

	/**
	 * Returns 0 when the recorder has been released, a value that matches none of the states acted
	 * on above.
	 */
	public int getAsrRecorderState() {
		if (mAsrRecorder == null) {
			Log.e(TAG, "getAsrRecorderState(), mAsrRecorder is null");
			return 0;
		}

		return mAsrRecorder.getRecorderState();
	}


	/**
	 * Turns recorder events into MultiASRResultCallBack calls: status texts, interim results below
	 * score 60, cloud NLU or text results, and local results with positive scores.
	 */
	public class MyAsrRecorderListener implements ASRRecorderListener {

		/**
		 * Only the begin-record, begin-recognize and no-voice events produce a status; the
		 * begin-recognize event also fires onPlayRecogTts before its status text is sent.
		 */
		public void onRecorderEventStateChange(final ASRCommonRecorder.RecorderEvent recorderEvent) {
			String sState = "";
			if (recorderEvent == ASRCommonRecorder.RecorderEvent.RECORDER_EVENT_BEGIN_RECORD) {
				DebugHelper.debugLog(TAG, "RECORDER_EVENT_BEGIN_RECORD");
				
				sState = "收聽中...";
				
			} else if (recorderEvent == ASRCommonRecorder.RecorderEvent.RECORDER_EVENT_BEGIN_RECOGNIZE) {
				
				setPlayRecogTts();
				DebugHelper.debugLog(TAG, "RECORDER_EVENT_BEGIN_RECOGNIZE");
				
				sState = "辨識中...";
				
			} else if (recorderEvent == ASRCommonRecorder.RecorderEvent.RECORDER_EVENT_NO_VOICE_INPUT) {
				DebugHelper.debugLog(TAG, "RECORDER_EVENT_NO_VOICE_INPUT");
				
				sState = "無聲音訊號";
			}
			// The reference comparison with the literal is true only when one of the three
			// branches replaced sState.
			if (sState != "") {
				DebugHelper.debugLog(TAG, "sState:" + sState);
				setMultiASRCallBackResult(ASR_STATUS, sState);
			}
		}

		public void onRecorderEventError(ASRCommonRecorder.RecorderEvent recorderEvent,
				int errorCode) {

		}

		public void onRecorderRecording(byte[] voiceData, int volume) {

		}

		/**
		 * Null or empty result lists report ASR_RESPONSE_FAIL and stop before any parsing.
		 */
		public void onRecorderEventRecogProcess(
				com.tortafen.vr.velvalia_kw.hcicloudseed.multirecogrecorder.ASRCommonRecorder.RecorderEvent recorderEvent,
				AsrRecogResult asrRecogResult) {
			if (asrRecogResult == null) {
				setMultiASRCallBackResult(ASR_RESPONSE_FAIL, "Process asrRecogResult == null");
				return;
			}
			if (asrRecogResult.getRecogItemList() == null) {
				setMultiASRCallBackResult(ASR_RESPONSE_FAIL, "Process getRecogItemList() == null");
				return;
			}
			if (asrRecogResult.getRecogItemList().size() == 0
					|| asrRecogResult.getRecogItemList().get(0) == null) {
				setMultiASRCallBackResult(ASR_RESPONSE_FAIL, "Process getRecogItemList().get(0)");
				return;
			}
			
			String str = asrRecogResult.getRecogItemList().get(0).toString();
			
			// The first item's text is read as "result;score", so "turn left;45" gives result
			// "turn left" and score "45".
			String[] results = str.split(";");
			String result = results[0];
			String strScore = results[1];
			
			DebugHelper.debugLog(TAG, "Process result:" + result);
			DebugHelper.debugLog(TAG, "Process result score:" + strScore);
			
			
			try {
				int mScore = Integer.valueOf(strScore);
				// Only interim scores below 60 reach onRecogResult: 45 is sent and 80 is dropped;
				// a non-numeric score is swallowed.
				if (mScore < 60) {
					setRecogResultCallBack(result, strScore);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
		}

		/**
		 * Applies the same list checks as the interim handler, then branches on mType: 0 is cloud,
		 * 1 is local, anything else is ignored.
		 */
		public void onRecorderEventRecogFinsh(
				int mType,
				com.tortafen.vr.velvalia_kw.hcicloudseed.multirecogrecorder.ASRCommonRecorder.RecorderEvent recorderEvent,
				AsrRecogResult asrRecogResult) {

			if (asrRecogResult == null) {
				setMultiASRCallBackResult(ASR_RESPONSE_FAIL, "asrRecogResult == null");
				return;
			}
			if (asrRecogResult.getRecogItemList() == null) {
				setMultiASRCallBackResult(ASR_RESPONSE_FAIL, "getRecogItemList() == null");
				return;
			}

			if (asrRecogResult.getRecogItemList().size() == 0
					|| asrRecogResult.getRecogItemList().get(0) == null) {
				setMultiASRCallBackResult(ASR_RESPONSE_FAIL, "getRecogItemList().get(0)");
				return;
			}

			String str = "";
			switch (mType) {
			// cloud recognition result
			case 0:

				DebugHelper.debugLog(TAG, "RECOG_RESULT_TYPE_CLOUD");

				str = asrRecogResult.getRecogItemList().get(0).toString();
				
				String[] results = str.split(";");
				str = results[0];

				DebugHelper.debugLog(TAG, "RECOG_RESULT_TYPE_CLOUD:" + str);

				// The recognised text always goes to onRecogResult with an empty score, even when
				// an NLU result follows.
				NluResult nluResult = new NluResult(str);
				setRecogResultCallBack(nluResult.getRecogResult(), "");
				
				// Music results that pass isMusicNluResult go to onNluResult as a MusicParse;
				// every other cloud result goes out as ASR_CLOUD_RESPONSE with the raw text.
				if (nluResult.getNluResultType().equals(NluResult.Type.Music)
						&& nluResult.isMusicNluResult()) {
					setNluParseCallBack(new MusicParse(nluResult.getIntention()), str);
				} else {
					setMultiASRCallBackResult(ASR_CLOUD_RESPONSE, str);
				}
						
				break;

			// local recognition result
			case 1:

				DebugHelper.debugLog(TAG, "RECOG_RESULT_TYPE_LOCAL");

				str = asrRecogResult.getRecogItemList().get(0).toString();
				String[] results4Local = str.split(";");
				str = results4Local[0];
				
				// Local success needs a score strictly above 0, so a score of 0 reports
				// ASR_RESPONSE_FAIL.
				int score = asrRecogResult.getRecogItemList().get(0).getScore();
				if(score>0) {
					setMultiASRCallBackResult(ASR_LOCAL_RESPONSE, str);
				}else {
					setMultiASRCallBackResult(ASR_RESPONSE_FAIL, "local asr score less than 0");
				}
				
				break;

			default:
				break;
			}
		}

	}

}
