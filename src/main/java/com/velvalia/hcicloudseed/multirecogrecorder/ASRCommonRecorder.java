/*
 * Abstract base that couples a single shared RecordThread with a recognition service through one
 * bounded byte[] queue, passing engine events on to an ASRRecorderListener. initRecord initialises
 * the engine and starts the record thread, and startRecord then wires up the recognition service
 * and starts recording and recognition. RecogEventForwarder relays recognition events and stops
 * recording on errors, when no voice is heard, when a session stops, and on completion outside
 * continuous mode. release cancels recognition and retries the engine release while the session is
 * busy.
 */
package com.velvalia.hcicloudseed.multirecogrecorder;

import android.util.Log;

import com.velvalia.hcicloudsdk.api.HciCloudSys;
import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr;
import com.velvalia.hcicloudsdk.common.asr.AsrConfig;
import com.velvalia.hcicloudsdk.common.asr.AsrGrammarId;
import com.velvalia.hcicloudsdk.common.asr.AsrInitParam;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudseed.multithread.ContinueRecogServiceImpl;
import com.velvalia.hcicloudseed.multithread.RecordEvent;
import com.velvalia.hcicloudseed.multithread.RecordThread;
import com.velvalia.hcicloudseed.multithread.interfaces.RecogServiceInterface;
import com.velvalia.hcicloudseed.multithread.interfaces.RecogServiceListener;
import com.velvalia.hcicloudseed.multithread.interfaces.RecordListener;
import com.velvalia.util.debug.JTLog;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 负责录音和识别的处理，异步接受事件<br>
 */
abstract public class ASRCommonRecorder
{

	/**
	 * Shared instance from RecordThread.getInstance(); it stays null until initRecordThread runs.
	 */
	private RecordThread recordThread;

	/**
	 * Created in startRecord when the config asks for continuous mode.
	 */
	private RecogServiceInterface recogService;

	public static final String SESSION_CONTINUE = "continue";

	/**
	 * Once startRecord sets this to true, nothing in this class resets it, so later completions
	 * keep recording going.
	 */
	private Boolean continueMode = false;

	private ASRRecorderListener listener = null;

	/**
	 * The same queue instance, capped at 750 chunks, is handed to both the record thread and the
	 * recognition service.
	 */
	private LinkedBlockingQueue<byte[]> audioQueue = new LinkedBlockingQueue<byte[]>(750);

	/**
	 * 封装识别回调接口，转发识别事件<br>
	 * 如：某个异常情况下需要停止录音线程
	 */
	final class RecogEventForwarder implements RecogServiceListener
	{

		private ASRCommonRecorder recorder = null;

		RecogEventForwarder()
		{
			recorder = ASRCommonRecorder.this;
		}

		@Override
		public final void onRecogSuccess(AsrRecogResult result)
		{
			recorder.listener.onRecogEventRecogFinsh(result);
		}

		@Override
		public final void onRecogError(int errorCode, String errorMsg)
		{
			recorder.notifyError(errorCode, errorMsg);

			// 如果识别的时候，识别报错，录音线程也需要终止录音。
			recorder.recordThread.stopRecord();
		}

		@Override
		public final void onRecogEvent(RecorderEvent event)
		{
			switch(event)
			{
				case EVENT_REC_READ_VOICE_BEGINNING:
					recorder.notifyEvent(event);
					break;
				case EVENT_REC_READ_VOICE_ENDED:
					recorder.notifyEvent(event);
					break;
				case EVENT_REC_RECORD_NO_VOICE_INPUT:
					recorder.notifyEvent(event);
					// 没有声音输入时，终止录音
					recorder.recordThread.stopRecord();
					break;
				case EVENT_ASR_RECOGNIZE_BEGINNING:
					recorder.notifyEvent(event);
					break;
				case EVENT_ASR_RECOGNIZE_COMPLETED:
					// 非连续识别时，识别完成后停止录音
					if (!recorder.continueMode)
					{
						recorder.recordThread.stopRecord();
					}
					recorder.notifyEvent(event);
					break;
				case EVENT_ASR_REC_SESSION_STOP:
					recorder.recordThread.stopRecord();
					if (recorder.recordThread != null)
					{
						recorder.recordThread.release();
					}
					break;
				default:
					// Events not listed here, such as the init and release events, are only
					// logged.
					Log.e("ASRCommonRecorder", "Illeagal event:" + event.name());
			}
		}

		@Override
		public final void onRecogReadVoice(byte[] data, int length)
		{
			recorder.notifyRecording(data, length);
		}

	}

	/**
	 * 这是录音与识别事件常量<br>
	 *
	 */
	public enum RecorderEvent
	{
		EVENT_INIT_SUCCESSED, // 初始化成功事件
		EVENT_REC_RECORD_BEGINNING, // 启动录音事件
		EVENT_REC_RECORD_ENDED, // 录音结束事件
		EVENT_REC_READ_VOICE_BEGINNING, // 准备读取音频数据事件
		EVENT_REC_READ_VOICE_ENDED, // 读取音频数据完成事件
		EVENT_REC_RECORD_NO_VOICE_INPUT, // 录音结束，无语音输入
		EVENT_ASR_RECOGNIZE_BEGINNING, // 开始识别事件
		EVENT_ASR_RECOGNIZE_COMPLETED, // 识别结束事件
		EVENT_ASR_REC_SESSION_STOP, // 识别退出事件
		EVENT_RELEASE_ASR_SUCCESSED, // 识别引擎释放事件
		EVENT_RELEASE_REC_SUCCESSED, // 录音引擎释放事件

	}

	/**
	 * Protected, so only subclasses can create a recorder.
	 */
	protected ASRCommonRecorder() {
	}

	/**
	 * 初始化识别引擎并设置监听对象，然后启动录音线程 <br>
	 * 需要关注这些事件 ： <br>
	 * 1.引擎启动未成功时 {@link ASRRecorderListener#onRecorderEventError(int, String)}<br>
	 * 2.录音线程的事件 {@link ASRRecorderListener#onRecorderEvent(RecorderEvent)} <br>
	 *
	 * @param param
	 *            云端的初始化的参数 {@link AsrInitParam}
	 * @param listener
	 *            监听消息的对象 {@link ASRRecorderListener} <br>
	 */
	public synchronized void initRecord(AsrInitParam param, ASRRecorderListener listener)
	{

		JTLog.i("ASRCommonRecorder", "init(): enter");
		this.listener = listener;

		if (listener == null)
		{
			throw new IllegalArgumentException("ASRRecorderListener 对象为空");
		}

		JTLog.v("ASRCommonRecorder", "init(): initParam: " + param.getStringConfig());

		// Code 0 starts the record thread. Code 201 is logged as already initialised and still
		// starts the thread, but is also reported through notifyError. Any other code is only
		// reported.
		int errorCode = HciCloudAsr.hciAsrInit(param.getStringConfig());

		if (errorCode == 0)
		{
			initRecordThread();
		} else if (errorCode == 201)
		{
			JTLog.i("ASRCommonRecorder", "init(): recorder has inited");
			initRecordThread();
			// 激活事件
			notifyError(errorCode, HciCloudSys.hciGetErrorInfo(errorCode));
		} else
		{
			JTLog.i("ASRCommonRecorder", "init(): recorder init failed! errorCode: " + errorCode);
			notifyError(errorCode, HciCloudSys.hciGetErrorInfo(errorCode));
		}
		JTLog.i("ASRCommonRecorder", "init(): leave");

	}

	/**
	 * If the shared thread has already left RECORD_NOT_INIT, this returns without a new listener
	 * or thread. Only the first successful call starts the thread, and its events keep going to
	 * the instance that started it.
	 */
	private void initRecordThread()
	{
		final ASRCommonRecorder recorder = this;
		recordThread = RecordThread.getInstance();
		if (recordThread.getRecordState() != RecordEvent.RECORD_NOT_INIT)
		{
			Log.e("ASRCommonRecorder", "recorder has inited");
			return;
		}

		RecordListener mRecognizerListener = new RecordListener() {

			@Override
			public final void onRecordError(final int errorCode, final String errorMsg)
			{
				recorder.notifyError(errorCode, errorMsg);
			}

			@Override
			public final void onRecordEvent(RecorderEvent event)
			{
				JTLog.d("RecordThread ", "[Thread:" + Thread.currentThread().getName()
						+ "][onRecordEvent] called." + event);
				// Only these four events are passed to the listener; any other event is dropped
				// silently.
				switch(event)
				{
					case EVENT_RELEASE_REC_SUCCESSED:
						recorder.listener.onRecorderEvent(RecorderEvent.EVENT_RELEASE_REC_SUCCESSED);
						break;
					case EVENT_INIT_SUCCESSED:
						recorder.listener.onRecorderEvent(event);
						break;
					case EVENT_REC_RECORD_BEGINNING:
						recorder.listener.onRecorderEvent(event);
						break;
					case EVENT_REC_RECORD_ENDED:
						recorder.listener.onRecorderEvent(event);
						break;
				}
			}
		};

		recordThread.initRecord(mRecognizerListener, audioQueue);
		// RecordThread is run as a Runnable on a new, unnamed thread.
		new Thread(recordThread).start();
		JTLog.d("ASRCommonRecorder", "[Initrecorder] 识别线程开启");
	}

	/**
	 * 这是语音识别运行入口 <br>
	 * 這个是要在 onRecorderEvent(RecorderEvent.EVENT_INIT_SUCCESSED) 触发进行 <br>
	 *
	 * @param config
	 *            识别的配置参数 {@link AsrConfig}
	 */
	public synchronized void startRecord(AsrConfig config)
	{
		JTLog.i("ASRCommonRecorder", "SingleRecog enter");
		// A plain substring test, so "continue=yes" anywhere in the config string selects
		// continuous mode.
		if (config.getStringConfig().contains(SESSION_CONTINUE + "=yes"))
		{
			continueMode = true;
			recogService = new ContinueRecogServiceImpl();
		}
		// The service is wired to the queue before recording starts, and recognition is started
		// last with the same config string.
		recogService.initRecog(new RecogEventForwarder(), audioQueue);

		recordThread.startRecord();

		recogService.startRecog(config.getStringConfig());

		JTLog.d("ASRCommonRecorder",
				"[Thread:" + Thread.currentThread().getName() + "][startRecord] called. "
						+ "cloudconfig = " + config.getStringConfig());
		JTLog.i("ASRCommonRecorder", "SingleRecog leave");
	}

	/**
	 * 停止语音识别
	 */
	public synchronized void cancel()
	{
		JTLog.i("ASRCommonRecorder", "Stop enter");
		// Does nothing if startRecord never created a service, so release can always call it
		// first.
		if (recogService != null)
		{
			recogService.cancel();
		}
		JTLog.i("ASRCommonRecorder", "Stop leave");
	}

	/**
	 * 释放识别引擎，会话占用时重试。<br>
	 * 完成后通知 {@link RecorderEvent#EVENT_RELEASE_ASR_SUCCESSED}
	 */
	public synchronized void release()
	{

		cancel();

		int errCode, nRetry = 0;
		boolean released = false;
		final int MAX_RETRY = 10;
		final int TIME_RETRY = 200;
		// Code 18 is logged as session in use and retried up to 10 times, 200 ms apart, which is
		// about 2000 ms of waiting at most. Codes 0 and 200 count as released, and any other code
		// is reported once before the loop ends. Running out of retries sends neither an event nor
		// an error.
		while (nRetry < MAX_RETRY)
		{
			errCode = HciCloudAsr.hciAsrRelease();
			if (errCode == 0)
			{
				released = true;
				break;
			} else if (errCode == 18)
			{
				nRetry++;
				Log.d("ASRCommonRecorder", "Retry " + nRetry + " time failed :Session is using");
				try
				{
					// An interrupted sleep is only logged, and the loop carries on retrying.
					Thread.sleep(TIME_RETRY);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			} else if (errCode == 200)
			{
				released = true;
				break;
			} else
			{
				Log.d("ASRCommonRecorder", "Retry " + nRetry
						+ " time failed,ErrCode :"
						+ errCode);

				// 通知错误事件
				notifyError(errCode, HciCloudSys
						.hciGetErrorInfo(errCode));
				break;
			}
		}
		// This event is sent only when the engine was released (code 0 or 200).
		if (released)
		{
			notifyEvent(RecorderEvent.EVENT_RELEASE_ASR_SUCCESSED);
		}
	}

	/**
	 * 通知监听接口的事件 <br>
	 * 如果 listener 的对象为<b>null</b>就不发送消息给监听
	 *
	 * @param event
	 *            事件
	 */
	protected final void notifyEvent(RecorderEvent event)
	{
		if (listener != null)
		{
			listener.onRecorderEvent(event);
		}
	}

	/**
	 * 通知监听接口的錯誤事件 <br>
	 * 如果 listener 的對象為<b>null</b>就不發送消息给監聽
	 *
	 * @param errorCode
	 *            錯誤代碼
	 * @param errorMsg
	 *            錯誤的原因
	 */
	protected final void notifyError(int errorCode, String errorMsg)
	{
		if (listener != null)
		{
			listener.onRecorderEventError(errorCode, errorMsg);
		}
	}

	/**
	 * 监听对象通知录音的讯息 <br>
	 * 这里没有null的校验
	 *
	 * @param data
	 * 		录音的内容
	 * @param length
	 *            录音该缓存的长度
	 */
	protected final void notifyRecording(byte[] data, int length)
	{
		listener.onRecorderRecording(data, length);
	}

	/**
	 * 加载语法文件或词典文件
	 *
	 * @param capKey 能力类型
	 * @param fileName 文件
	 * @param outGrammarId 输出
	 * @return errCode 错误码
	 */
	public final static int loadGrammar(String capKey, String fileName, AsrGrammarId outGrammarId)
	{
		// Static pass-through needing no instance, returning the engine's error code unchanged.
		return HciCloudAsr.hciAsrLoadGrammar(capKey, fileName, outGrammarId);
	}

	/**
	 * 卸载语法
	 *
	 * @param grammarId 语法编号
	 * @return errCode 错误码
	 */
	public final static int unloadGrammar(AsrGrammarId grammarId)
	{
		return HciCloudAsr.hciAsrUnloadGrammar(grammarId);
	}

}
