/*
 * Runs continuous speech recognition on a background thread and forwards its results and events to
 * one RecogServiceListener. startRecog(String) starts a ContinueRecogThread, which opens one ASR
 * session with the config and then runs ContinueRecogTask objects one after another on a cached
 * pool, waiting for each to finish. Each result whose first item scores at least 0 is handed to
 * the listener. stopRecog asks the current task to finish with a result, and cancel drops it; both
 * also end the loop, after which the session is stopped and a session-stop event is sent.
 * initRecog must run before startRecog(String), since the thread, its tasks and MyRecogListener
 * all read the listener and queue stored here.
 */
package com.velvalia.hcicloudseed.multithread;

import android.util.Log;

import com.velvalia.hcicloudsdk.api.HciCloudSys;
import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr;
import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudseed.multirecogrecorder.ASRCommonRecorder.RecorderEvent;
import com.velvalia.hcicloudseed.multithread.interfaces.RecogServiceInterface;
import com.velvalia.hcicloudseed.multithread.interfaces.RecogServiceListener;
import com.velvalia.hcicloudseed.multithread.interfaces.RecogTaskListener;
import com.velvalia.util.debug.JTLog;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

public class ContinueRecogServiceImpl implements RecogServiceInterface {
	
	private static final String LOG_TAG = ContinueRecogServiceImpl.class
			.getSimpleName();

	private RecogServiceListener listener;

	private LinkedBlockingQueue<byte[]> dataQueue;

	private ContinueRecogThread recogThread;

	public ContinueRecogServiceImpl() {
	}

	/**
	 * Only stores the references. A null listener is accepted here but causes a
	 * NullPointerException at the first callback or result.
	 */
	@Override
	public void initRecog(RecogServiceListener rsListener ,LinkedBlockingQueue<byte[]> dataQueue) {
		this.listener = rsListener;
		this.dataQueue = dataQueue;
	}
	
	@Override
	public void startRecog(String asrConfig, String recogMode, String grammType) {

	}

	/**
	 * 终止识别过程，但是不获取结果
	 */
	@Override
	public void cancel() {

		// Does nothing until startRecog(String) has run, since recogThread is only set there.
		if (recogThread != null) {
			recogThread.cancelTask();
		}
	}

	/**
	 * 终止录音并识别过程
	 */
	@Override
	public void stopRecog() {

		// Clears the loop flag so that no further task is created, then has the running task flush
		// the engine, so its result still goes through the score check in run.
		if (recogThread != null) {
			recogThread.stopFetching();
		}
	}

	/**
	 * 开始连续听写
	 */
	@Override
	public void startRecog(String configString) {

		// Each call builds a new thread with its own session, after cancelling any earlier one.
		// cancel and stopRecog act only on the most recent one.
		if (recogThread != null) {
			recogThread.cancelTask();
		}
		recogThread = new ContinueRecogThread(configString);
		recogThread.start();
	}

	@Override
	public RecogEvent getRecogState() {
		return null;
	}

	@Override
	public void release() {

	}

	/**
	 * 
	 * 连续识别的业务线程
	 * 
	 * 流程：Session Start -> while : [ReadData -> Recog ->] -> Session Stop
	 * 
	 */
	final class ContinueRecogThread extends Thread {

		/**
		 * 识别启动的标识，如果为 true 开始识别 为 false 终止识别
		 */
		private volatile Boolean running = false;

		/**
		 * Holds the future of the task being awaited; it is replaced on each pass of the loop.
		 */
		private Future<AsrRecogResult> future = null;

		private Session session;

		/**
		 * Volatile because stopFetching and cancelTask read it from the caller's thread while run
		 * replaces it on each pass.
		 */
		private volatile ContinueRecogTask task;

		private String config;

		private ContinueRecogServiceImpl service = ContinueRecogServiceImpl.this;

		public ContinueRecogThread(String config) {
			super("ContinueRecogThread");
			this.config = config;
			running = true;
		}

		@Override
		public final void run() {
			Log.d(LOG_TAG, "[Thread:" + this.currentThread().getName()
					+ "][run] called. needMoreWork.");

			// get blocks before the next submit, so at most one task runs at a time. Idle workers
			// are reused, and the largest pool size logged after the loop shows how many threads
			// were created.
			ExecutorService taskExecutor = Executors.newCachedThreadPool();

			session = new Session();
			// The return code is only logged, and the loop below starts either way.
			int errorCode = HciCloudAsr.hciAsrSessionStart(config, session);
			Log.d(LOG_TAG, "[call] session start return:" + errorCode + ". Msg = "
					+ HciCloudSys.hciGetErrorInfo(errorCode));

			Log.d(LOG_TAG, "[call][Thread:"
					+ this.currentThread().getName() + " session start session id = " + session.getSessionId());
			// 循环识别
			while (running) {
				// Each pass gets a new task on the same session and queue, with a new
				// MyRecogListener. The task clears the queue when it starts, so audio queued
				// between two tasks is dropped.
				task = new ContinueRecogTask("single", this.session, config,
						dataQueue,service.new MyRecogListener());
				future = taskExecutor.submit(task);
				AsrRecogResult result = null;
				try {
					// An interrupt, or an exception thrown inside call, ends the loop with result
					// still null.
					result = future.get();
				} catch (InterruptedException e) {
					JTLog.e(LOG_TAG, "InterruptedException " + e);
					e.printStackTrace();
					running = false;
				} catch (ExecutionException e) {
					JTLog.e(LOG_TAG, "Exception " + e);
					e.printStackTrace();
					running = false;
				}

				// For example, a result whose first item scores -1 is dropped without any
				// callback, and so is an empty item list.
				if (null != result && null != result.getRecogItemList()
						&& 0 != result.getRecogItemList().size()) {
					if (result.getRecogItemList().get(0).getScore() >= 0) {
						service.listener.onRecogSuccess(result);
					}
				}
			}
			JTLog.d(LOG_TAG, "[Thread:" + this.currentThread().getName()
					+ "][run] after while.");
			// No task is running here, because the last get has already returned.
			taskExecutor.shutdown();
			ThreadPoolExecutor executor = (ThreadPoolExecutor) taskExecutor;
			int poolSize = executor.getLargestPoolSize();
			Log.d(LOG_TAG, "[Thread:" + this.currentThread().getName()
					+ "][run] called. pool size = " + poolSize);

			/* 关闭Session */
			if (session != null) {
				JTLog.d(LOG_TAG, "[Thread:"
						+ this.currentThread().getName()
						+ "][call] session stop session id = " + session.getSessionId());
				errorCode = HciCloudAsr.hciAsrSessionStop(session);
				JTLog.d(LOG_TAG, "[stopRecog][Thread:"
						+ this.currentThread().getName()
						+ " stop local recog session : " + errorCode
						+ ". Msg = " + HciCloudSys.hciGetErrorInfo(errorCode));
				session = null;
			}
			// Sent once at the end of every run, whether or not a session existed.
			service.listener.onRecogEvent(RecorderEvent.EVENT_ASR_REC_SESSION_STOP);
		}

		/**
		 * 停止获取音频数据并执行识别
		 */
		final void stopFetching() {
			running = false;
			if (task != null) {
				task.fetchAndStop();
			}
		}

		/**
		 * 终止识别过程， 不获取结果
		 */
		final void cancelTask() {
			// Same order as stopFetching, but the task discards its recognition instead of
			// flushing it.
			running = false;
			if (task != null) {
				task.cancel();
			}
		}

	}
	
	/**
	 * Translates task events into recorder events for the service's listener. Events not matched
	 * below are dropped, and errors and audio chunks are passed on unchanged.
	 */
	public class MyRecogListener implements RecogTaskListener {

		private ContinueRecogServiceImpl service = ContinueRecogServiceImpl.this;
		
		public MyRecogListener() {

		}

		@Override
		public void onRecogEvent(RecogEvent event) {
			if(event == RecogEvent.RECOG_RECOGNIZE_BEGIN){
				service.listener.onRecogEvent(RecorderEvent.EVENT_ASR_RECOGNIZE_BEGINNING);
			}else if(event == RecogEvent.RECOG_RECOGNIZE_END){
				service.listener.onRecogEvent(RecorderEvent.EVENT_ASR_RECOGNIZE_COMPLETED);
			}else if(event == RecogEvent.RECOG_READ_VOICE_BEGIN){
				service.listener.onRecogEvent(RecorderEvent.EVENT_REC_READ_VOICE_BEGINNING);
			}else if(event == RecogEvent.RECOG_READ_VOICE_END){
				service.listener.onRecogEvent(RecorderEvent.EVENT_REC_READ_VOICE_ENDED);
			}else if(event == RecogEvent.RECOG_CANCELD){
				service.listener.onRecogEvent(RecorderEvent.EVENT_ASR_REC_SESSION_STOP);
			}else if(event == RecogEvent.RECOG_NO_VOICE_INPUT){
				service.listener.onRecogEvent(RecorderEvent.EVENT_REC_RECORD_NO_VOICE_INPUT);
			}
		}

		@Override
		public void onRecogError(int errorCode, String errorMsg) {
			service.listener.onRecogError(errorCode, errorMsg);
		}

		@Override
		public void onRecogReadVoiceData(byte[] data, int volume) {
			service.listener.onRecogReadVoice(data, volume);
		}
	}

}
