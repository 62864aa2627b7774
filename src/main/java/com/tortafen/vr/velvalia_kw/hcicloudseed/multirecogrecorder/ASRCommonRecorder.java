package com.tortafen.vr.velvalia_kw.hcicloudseed.multirecogrecorder;

import android.content.Context;
import android.util.Log;

import com.tortafen.vr.hci.DebugHelper;
import com.tortafen.vr.velvalia_kw.hcicloudseed.WaveFileHelper;
import com.tortafen.vr.velvalia_kw.hcicloudseed.WaveFileWriter;
import com.velvalia.asr.AsrResult;
import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr;
import com.velvalia.hcicloudsdk.common.asr.AsrGrammarId;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;

/**
 * 语音多路识别录音器抽象类封装.
 *
 * <pre>
 * 简要描述：
 * 	1. 封装了HciCloud的多路识别录音器
 * 使用流程：
 * 	1. 在使用之前，先调用 {@link #init(String, ASRRecorderListener)}方法进行初始化。初始化成功后，才能进行下一步操作。
 * 	2. 调用 {@link #start(Context, String, String)} 方法开始识别录音和语音识别。直到识别结束，通过 {@link ASRRecorderListener} 接收结果。
 * 	3. 在不使用录音器期间，调用 {@link #release()} 方法释放资源。
 * 	4. 每次开始 **录音识别或录音** 过程前，都需要调用start()方法
 * </pre>
 * <p>
 * TODO: 1. 支持：单独录音功能、识别时直接录音后上传功能
 * 2. 转码如何写？ !!!!!!这是个问题。暂时不支持
 */
public abstract class ASRCommonRecorder
{
	protected final String TAG = "ASRCommonRecorder";
	/**
	 * 录音机状态：未初始化
	 */
	public final static int RECORDER_STATE_NOT_INIT = 0;

	/**
	 * 录音机状态：空闲
	 */
	public final static int RECORDER_STATE_IDLE = 1;

	/**
	 * 录音机状态：录音中，即录音+在线识别，或者录音
	 */
	public final static int RECORDER_STATE_RECORDING = 2;

	/**
	 * 录音机状态：语音编码、传输、识别中
	 */
	public final static int RECORDER_STATE_RECOGING = 3;

	/**
	 * 录音机状态：录音完毕，等待确认（本地识别为：联系人识别时待确认）
	 */
	public final static int RECORDER_STATE_CONFIRM = 4;

	/**
	 * 录音机状态：错误
	 */
	public final static int RECORDER_STATE_ERROR = 5;

	/**
	 * 录音器事件定义.
	 *
	 */
	public enum RecorderEvent
	{
		/**
		 * 录音器事件：开始录音
		 */
		RECORDER_EVENT_BEGIN_RECORD,

		/**
		 * 录音器事件：已经有语音输入
		 */
		RECORDER_EVENT_HAVING_VOICE,

		/**
		 * 录音器事件：很久都没有语音输入
		 */
		RECORDER_EVENT_NO_VOICE_INPUT,

		/**
		 * 录音器事件：录音机缓冲已满
		 */
		RECORDER_EVENT_VOICE_BUFFER_FULL,

		/**
		 * 录音器事件：录音结束
		 */
		RECORDER_EVENT_END_RECORD,

		/**
		 * 录音器事件：开始识别
		 */
		RECORDER_EVENT_BEGIN_RECOGNIZE,

		/**
		 * 录音器事件：识别完成
		 */
		RECORDER_EVENT_RECOGNIZE_COMPLETE,

		/**
		 * 录音器事件：引擎出错
		 */
		RECORDER_EVENT_ENGINE_ERROR,

		/**
		 * 录音器事件：录音机失败
		 */
		RECORDER_EVENT_DEVICE_ERROR,

		/**
		 * 录音器事件：识别进行中
		 */
		RECORDER_EVENT_RECOGNIZE_PROCESS;
	}

	/**
	 * 录音机错误状态：无法正常初始化录音机
	 */
	public final static int DEVICE_ERROR_INIT_RECORDER_FAIL = 0;

	/**
	 * 录音机错误状态：无法正常启动录音机录音
	 */
	public final static int DEVICE_ERROR_START_RECORDER_FAIL = 1;

	/**
	 * 录音机错误状态-读数据失败
	 */
	public final static int DEVICE_ERROR_READ_DATA_FAIL = 2;

	// 录音机类开始
	/**
	 * 录音机监听器
	 */
	private ASRRecorderListener mRecorderListener = null;

	/**
	 * 录音机，外部传入的录音机经过缓冲封装
	 */
	private AudioRecorderInterface mRecorderInterface;

	/**
	 * 录音线程
	 */
	private Thread mRecorderThread;

	/**
	 * 识别控制类
	 */
	private RecorderAndRecogController mRecorderAndRecogController;

	private RecognizeThread mAudioRecorder;

	/**
	 * Set by cancel(); if init() ran before this start(), start() honours it by cancelling the new
	 * controller, then clears it.
	 */
	private boolean isRecorderCancel = false;

	/**
	 * True only between init() and the next start(), so a cancel() in that gap still reaches the
	 * controller that start() creates.
	 */
	private boolean initInvoke = false;

	/**
	 * 当前录音机的工作状态
	 */
	private int mRecorderState = RECORDER_STATE_NOT_INIT;

	private boolean bIsUsingGain = false;

	/**
	 * Every recorder passed in is wrapped, and the controller sees only the wrapper.
	 */
	public ASRCommonRecorder(AudioRecorderInterface audioRecorderInterface) {
		mRecorderInterface = new BufferedAudioRecorder(audioRecorderInterface);
	}

	public void switchUsingGain(boolean is_using_gain){
		bIsUsingGain = is_using_gain;
	}

	/**
	 * 获得录音机当前的工作状态.
	 *
	 * @return 录音机状态：未初始化{@link #RECORDER_STATE_NOT_INIT}，
	 * 录音机空闲状态-初始化完成，可以接收录音消息并进行录音{@link #RECORDER_STATE_IDLE}，
	 * 录音机录音状态-开始录音{@link #RECORDER_STATE_RECORDING}，
	 * 录音机识别状态-语音编码、传输、识别等待结果过程{@link #RECORDER_STATE_RECOGING}，
	 * 录音机出错状态-初始化失败、释放资源失败等{@link #RECORDER_STATE_ERROR}
	 */
	public int getRecorderState()
	{
		return mRecorderState;
	}

	/**
	 * 设置录音机当前的运行状态.
	 *
	 * @param recorderState 录音机状态：未初始化{@link #RECORDER_STATE_NOT_INIT},
	 *                      录音机错误-初始化失败等{@link #RECORDER_STATE_ERROR}
	 */
	protected void setRecorderState(int recorderState) {
		mRecorderState = recorderState;
	}

	/**
	 * 录音机初始化方法，一般用于设定录音机的格式等初始化参数，无需更改录音机配置文件.
	 *
	 * @param initParam        录音机用户配置参数。
	 * @param recorderListener 录音监听类，接收录音机识别结果、录音机错误事件参数。
	 * @throws IllegalArgumentException 如果recorderListener对象为空
	 */
	public void init(String initParam, ASRRecorderListener recorderListener)
	{
		showLog("[asr init]");
		initInvoke = true;
		isRecorderCancel = false;
		this.mRecorderListener = recorderListener;
		// The listener and flags are already stored when a null listener triggers the exception.
		if (this.mRecorderListener == null)
		{
			throw new IllegalArgumentException("ASRRecorderListener 对象为空");
		}

		// 初始化引擎
		int initResult = HciCloudAsr.hciAsrInit(initParam);
		showLog("[hciAsrInit init]" + initResult);
		// Result 201 still makes the recorder IDLE but also reports an engine error; any other
		// non-zero code leaves the state unchanged and only reports the error.
		if (initResult == 0)
		{
			setRecorderState(RECORDER_STATE_IDLE);
		}
		else if (initResult == 201)
		{
			setRecorderState(RECORDER_STATE_IDLE);
			notifyRecorderError(RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, initResult);
		}
		else
		{
			showLog("[init RECORDER_EVENT_ENGINE_ERROR]" + initResult);
			notifyRecorderError(RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, initResult);
		}
	}

	private void showLog(String info)
	{
		Log.d("mylog", info);
	}

	/**
	 * 录音机启动，同时使用两路识别配置，不限定只使用本地识别.
	 *
	 * @param cxt       当前进行录音的调用者Activity的上下文对象
	 * @param asr       第一路识别配置
	 * @param asrGram   第一路语法
	 * @param localAsr  第二路识别配置
	 * @param localGram 第二路语法
	 * @throws IllegalStateException 如果录音机当前状态不是{@link #RECORDER_STATE_IDLE}
	 */
	public void start(Context cxt, String asr, String asrGram, String localAsr, String localGram)
	{
		start(cxt, asr, asrGram, localAsr, localGram, false);
	}

	/**
	 * 录音机启动，该方法执行后，调用者需要等待**asr**返回结果或者一段时间后调用{@link #stopAndRecog()}停止并识别.<br>
	 * 当前状态非{@link #RECORDER_STATE_IDLE}时，执行本方法会抛出异常
	 *
	 * @param cxt        当前进行录音的调用者Activity的上下文对象
	 * @param asr        第一路识别配置
	 * @param asrGram    第一路语法
	 * @param localAsr   第二路识别配置
	 * @param localGram  第二路语法
	 * @param isLocalCap 是否只使用本地识别
	 * @throws IllegalStateException 如果录音机当前状态不是{@link #RECORDER_STATE_IDLE}
	 */
	public void start(Context cxt, String asr, String asrGram, String localAsr, String localGram, boolean isLocalCap)
	{
		// Only IDLE allows a start. Any earlier controller is released first, so two controllers
		// never share the recorder.
		if (this.mRecorderState != RECORDER_STATE_IDLE){
			throw new IllegalStateException("录音机未初始化！");
		}

		if (mRecorderAndRecogController != null){
			mRecorderAndRecogController.releaseRecorder();
		}

		int initResult;
		mRecorderAndRecogController = new RecorderAndRecogController(cxt, ASRCommonRecorder.this, mRecorderInterface, bIsUsingGain);
		// The local-only flag is set before the controller's init() is called.
		if (isLocalCap){
			mRecorderAndRecogController.setLocalCapOnly();
		}

		initResult = mRecorderAndRecogController.init(asr, asrGram, localAsr, localGram);
		// The controller is registered as volume listener and run on its own thread only when its
		// init() returns 0. On failure the state stays as it was and the listener gets the error
		// code.
		if (initResult == 0){
			mRecorderInterface.setASRRecorderVolumeListener(mRecorderAndRecogController);
			mRecorderThread = new Thread(mRecorderAndRecogController);
			mRecorderThread.start();
		} else{
			showLog("[mRecorderAndRecogController.init error]"+initResult);
			notifyRecorderError(RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, initResult);
		}

		// Applies a cancel() that arrived after init() but before this start() to the freshly
		// started controller.
		if (initInvoke){
			if (isRecorderCancel){
				cancel();
			}
		}

		isRecorderCancel = false;
		initInvoke = false;
	}

	/**
	 * 录音机启动，该方法执行后，调用者需要等待**asr**返回结果或者一段时间后调用{@link #stopAndRecog()}停止并识别.<br>
	 * 当前状态非{@link #RECORDER_STATE_IDLE}时，执行本方法会抛出异常
	 *
	 * @param cxt             当前进行录音的调用者Activity的上下文对象
	 * @param asr             asr配置文件
	 * @param asrGram         asr规则
	 * @throws IllegalStateException 如果录音机当前状态不是{@link #RECORDER_STATE_IDLE}
	 */
	public void start(Context cxt, String asr, String asrGram)
	{
		// Same flow as the two-path start, with one recognition config and grammar.
		if (mRecorderState != RECORDER_STATE_IDLE){
			throw new IllegalStateException("录音机未初始化！");
		}

		if (mRecorderAndRecogController != null){
			mRecorderAndRecogController.releaseRecorder();
		}

		int initResult;
		mRecorderAndRecogController = new RecorderAndRecogController(cxt, ASRCommonRecorder.this, mRecorderInterface, bIsUsingGain);

		initResult = mRecorderAndRecogController.init(asr, asrGram);
		if (initResult == 0){
			mRecorderInterface.setASRRecorderVolumeListener(mRecorderAndRecogController);
			mRecorderThread = new Thread(mRecorderAndRecogController);
			mRecorderThread.start();
		} else{
			showLog("[start mRecorderAndRecogController.init error]"+initResult);
			notifyRecorderError(RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, initResult);
		}

		if (initInvoke){
			if (isRecorderCancel){
				cancel();
			}
		}

		isRecorderCancel = false;
		initInvoke = false;
	}

	/**
	 * 取消当前操作，录音机回到空闲状态{@link #RECORDER_STATE_IDLE}。
	 * 录音机未初始化时本方法不做任何操作。
	 */
	public void cancel()
	{
		// Any state except NOT_INIT, including ERROR, ends in IDLE.
		if (this.mRecorderState != RECORDER_STATE_NOT_INIT)
		{
			isRecorderCancel = true;

			if (mRecorderAndRecogController != null){
				mRecorderAndRecogController.cancel();
			}


			setRecorderState(RECORDER_STATE_IDLE);
		}
	}

		/**
	 * 录音机录音停止，该方法执行后，录音机的录音功能自动停止，并开始解析录音.<br>
	 * 当前状态非{@link #RECORDER_STATE_RECORDING}时，执行本方法会抛出异常
	 *
	 * @throws IllegalStateException 如果录音机当前状态不是{@link #RECORDER_STATE_RECORDING}
	 */
	public void stopAndRecog()
	{
		// Only RECORDING is accepted; this class never sets that state itself.
		if (this.mRecorderState != RECORDER_STATE_RECORDING) {
			throw new IllegalStateException("录音机未初始化！");
		}

		if(mRecorderAndRecogController != null){
			mRecorderAndRecogController.stop();
		}
	}

	/**
	 * 释放语音多路识别录音类，每次不再使用录音机时都需要调用本方法.
	 *
	 * @throws IllegalStateException 如果录音机未初始化
	 */
	public void release(){

		if (mRecorderState == RECORDER_STATE_NOT_INIT){
			throw new IllegalStateException("录音机未初始化！");
		}

		// Cancelling first stops the controller before the engine is released.
		cancel();

		int retInt;
		retInt = HciCloudAsr.hciAsrRelease();
		int tryNum = 0;
		// 引擎仍在使用时最多重试10次
		while (retInt == 18 && tryNum < 10){
			tryNum += 1;

			try{
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			retInt = HciCloudAsr.hciAsrRelease();
		}

		if (retInt == 0){
			setRecorderState(RECORDER_STATE_NOT_INIT);
		} else{
			setRecorderState(RECORDER_STATE_ERROR);
			showLog("[release RECORDER_STATE_ERROR]"+retInt);
			notifyRecorderError(RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, retInt);
		}
	}

	/**
	 * 录音机事件时候，通知调用者.
	 *
	 * @param recorderEvent 录音事件:事件定义参考：{@link RecorderEvent}
	 */
	protected void notifyRecorderStateChange(RecorderEvent recorderEvent){
		if (mRecorderListener != null)
		{
			mRecorderListener.onRecorderEventStateChange(recorderEvent);
		}
	}

	/**
	 * 录音机事件时候，通知调用者.
	 *
	 * @param recorderEvent 录音事件:事件定义参考：{@link RecorderEvent}
	 */
	protected void notifyRecorderRecogFinsh(int type, RecorderEvent recorderEvent, AsrRecogResult result)
	{
		// With sdcard dumping on, the pcm file is closed. It is deleted when there is no result,
		// or renamed from the first recognition item: its text before the first ';', parsed by
		// AsrResult. A NullPointerException or IndexOutOfBoundsException there falls back to deleting.
		if (DebugHelper.checkWriteToSdcard()){
			WaveFileWriter.close();

			if (result == null || result.getRecogItemList() == null){
				WaveFileHelper.deletePcmFile();
			}else{
				try{
					String wavePath = result.getRecogItemList().get(0).toString().split(";")[0];

					String waveURI = new AsrResult(wavePath).getResult()[0];
					WaveFileHelper.setPcmFileName(waveURI);
				}catch(NullPointerException e){
					e.printStackTrace();
					WaveFileHelper.deletePcmFile();
				}catch(IndexOutOfBoundsException e){
					e.printStackTrace();
					WaveFileHelper.deletePcmFile();
				}
			}
		}

		// The state change is sent before the result, so listeners see the event first.
		if (mRecorderListener != null){
			mRecorderListener.onRecorderEventStateChange(recorderEvent);
			mRecorderListener.onRecorderEventRecogFinsh(type, recorderEvent, result);
		}
	}

	protected void notifyRecorderRecogProcess(RecorderEvent recorderEvent, AsrRecogResult result)
	{
		if (mRecorderListener != null){
			mRecorderListener.onRecorderEventStateChange(recorderEvent);
			mRecorderListener.onRecorderEventRecogProcess(recorderEvent, result);
		}
	}

	/**
	 * 录音机发生错误的时候，通知调用者.
	 *
	 * @param recorderEvent     录音事件:事件定义参考：{@link RecorderEvent}
	 * @param recorderErrorCode 识别错误返回码
	 */
	protected void notifyRecorderError(RecorderEvent recorderEvent, int recorderErrorCode)
	{
		Log.d("mylog", "[notifyRecorderError]"+recorderErrorCode);
		Log.d("mylog", "[notifyRecorderError]"+recorderEvent.toString());
		if (mRecorderListener != null)
		{
			mRecorderListener.onRecorderEventError(recorderEvent, recorderErrorCode);
		}
	}

	/**
	 * 通知上层录音数据回调结果.
	 * @param voiceData 语音数据.
	 * @param volume 音量.
	 */
	protected void notifyRecorderRecording(byte[] voiceData, int volume){
		if (mRecorderListener != null){
			// The pcm dump happens only when a listener is set.
			if (DebugHelper.checkWriteToSdcard()){
				WaveFileWriter.writePcm(voiceData);
			}
			mRecorderListener.onRecorderRecording(voiceData, volume);
		}
	}

	// 录音机类结束

	/**
	 * 识别确认，已弃用，本方法不执行任何操作.
	 *
	 * @param strConfirm 确认规则ID号
	 */

	@Deprecated
	public void confirm(String strConfirm)
	{
	}

	/**
	 * 加载语法.
	 *
	 * @param strGrammarConfig 配置文件
	 * @param strGrammarData   语法内容
	 * @param strGrammarResult 结果
	 *
	 * @return 返回码 -- 0 表示 调用成功
	 */
	public static final int loadGrammar(String strGrammarConfig, String strGrammarData, AsrGrammarId strGrammarResult){
		// Static: needs only an initialised engine, not a recorder instance.
		return HciCloudAsr.hciAsrLoadGrammar(strGrammarConfig, strGrammarData, strGrammarResult);
	}

	/**
	 * 卸载语法.
	 *
	 * @param strGrammarId 语法id
	 *
	 * @return 返回码 -- 0 表示 调用成功
	 */
	public static final int unloadGrammar(AsrGrammarId strGrammarId){
		return HciCloudAsr.hciAsrUnloadGrammar(strGrammarId);
	}

}
