/*
 * Feeds queued audio chunks into one recognition on a shared ASR session and returns the result
 * object it fills. call takes chunks from the queue, reports the first read and the volume of each
 * chunk, and passes each chunk to hciAsrRecog. A return of 214, or a fetchAndStop request, leads
 * to stopAndRecognize, which sends null to make the engine finish and then ends the loop. cancel
 * and fetchAndStop are called from other threads: they set volatile flags and offer an empty array
 * so that a blocked take returns. The result object is returned even when recognition ended early.
 */
package com.velvalia.hcicloudseed.multithread;

import com.velvalia.hcicloudsdk.api.HciCloudSys;
import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr;
import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudseed.multithread.interfaces.RecogTaskListener;
import com.velvalia.hcicloudseed.util.Volume;
import com.velvalia.util.debug.JTLog;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

public class ContinueRecogTask implements Callable<AsrRecogResult> {
	
	private static final String LOG_TAG = ContinueRecogTask.class
			.getSimpleName();
	
	/**
	 * Cleared by stopAndRecognize, by an interrupt during take, by a null queue and by error
	 * codes; a false value ends the loop after the current pass.
	 */
	private volatile Boolean running = true;

	/**
	 * 标识是否已停止获取音频并执行识别，仅当该值为 false & executing 为 true 时可用
	 */
	private volatile Boolean fetchAndStopRequested = false;

	/**
	 * 标识是否已停止执行识别，仅当该值为 false & executing 为 true 时可用
	 */
	private volatile Boolean cancelled = false;

	/**
	 * 表示任务是否在运行
	 */
	private volatile Boolean executing = false;
	
	/**
	 * Used only on the call thread, so READ_VOICE_BEGIN fires once per task, before the first
	 * chunk is reported.
	 */
	private boolean readBeginPending = true;

	private Session session;

	private RecogTaskListener listener;

	private LinkedBlockingQueue<byte[]> dataQueue;

	private String recogMode;

	public ContinueRecogTask(String recogMode, Session session, String config,
			LinkedBlockingQueue<byte[]> dataQueue, RecogTaskListener listener) {
		this.session = session;
		this.listener = listener;
		this.recogMode = recogMode;
		this.readBeginPending = true;
		this.dataQueue = dataQueue;
	}

	@Override
	public AsrRecogResult call() {
		// cancel and fetchAndStop only act while this is true. A request made before call starts
		// is just logged, and the task then runs normally.
		executing = true;
		JTLog.d(LOG_TAG, "[Thread:" + Thread.currentThread().getName() + "["
				+ recogMode + "]][call] called.");
		// Drops chunks queued before this task began, including an empty wake-up array left behind
		// by an earlier request.
		dataQueue.clear();

		
		AsrRecogResult result = new AsrRecogResult();

		byte[] data = null;
		int errorCode = -1;

		/* 循环调用识别 */
		while (!Thread.currentThread().isInterrupted() && running && !cancelled) {

			// 停止获取音频数据，清空数据队列并获取识别结果
			if (fetchAndStopRequested) {

				// Reached on the pass after a request wakes take: the empty array triggers
				// continue, then this branch flushes the engine and clears running.
				stopAndRecognize(session, result);

			} else {

				/* 识别引擎需要数据，放入数据 */
				if (dataQueue != null) {

					try {

						// Blocks until a chunk arrives or the thread is interrupted.
						data = dataQueue.take();

						// 已请求停止或取消时不再送入数据，回到循环开头处理
						if (fetchAndStopRequested || cancelled) {
							continue;
						}

						if (readBeginPending) {
							listener.onRecogEvent(RecogEvent.RECOG_READ_VOICE_BEGIN);
							readBeginPending = false;
						}

						/* 通知view层音频数据采集 */
						listener.onRecogReadVoiceData(data,
								Volume.calculateVolume(data, 16));

					} catch (InterruptedException e) {
						JTLog.e(LOG_TAG, "[Thread:"
								+ Thread.currentThread().getName() + "["
								+ recogMode + "]]" + " InterruptedException at takeData");
						running = false;
						continue;
					}
				} else {
					JTLog.d(LOG_TAG, "[RecogThread] dataqueen error");
					running = false;
				}

				/* 识别 */
				errorCode = HciCloudAsr.hciAsrRecog(session, data, null, null,
						result);

				// 处理返回值
				switch (errorCode) {
				case 211:
					// 继续送入数据
					break;

				case 214:
					// 结束本次识别并获取结果
					long startTime = System.currentTimeMillis();
					stopAndRecognize(session, result);
					JTLog.d(LOG_TAG, "[stopAndGetResult][Thread:"
							+ Thread.currentThread().getName() + "[" + recogMode
							+ "] cost " + (System.currentTimeMillis() - startTime)
							+ " ms");

					break;

				// Only an event is sent; running stays set, so the loop takes the next chunk.
				case 216:
					// 输入语音为空
					JTLog.d(LOG_TAG, "[RecogThread] no voice input");
					listener.onRecogEvent(RecogEvent.RECOG_NO_VOICE_INPUT);
					break;

				default:
					// 识别错误
					listener.onRecogError(errorCode,
							HciCloudSys.hciGetErrorInfo(errorCode));
					// A return of 0 also lands in this default branch: it is reported through
					// onRecogError, but the loop keeps going. Any other non-zero code ends the
					// loop after being reported.
					if (errorCode == 8 || errorCode == 9 || errorCode == 11) {
						// 网络错误
						JTLog.e(LOG_TAG, "[RecogThread] network error:"
								+ HciCloudSys.hciGetErrorInfo(errorCode));
						running = false;
					} else if (errorCode == 16) {
						JTLog.e(LOG_TAG, "[RecogThread] session invalid.");
						running = false;
					} else if (errorCode != 0) {
						JTLog.e(LOG_TAG, "[RecogThread] other error:"
								+ HciCloudSys.hciGetErrorInfo(errorCode));
						running = false;
					}
					break;
				}
			}

			if (!running) {
				JTLog.d(LOG_TAG, "[Thread:" + Thread.currentThread().getName()
						+ "][call] needMoreWork is false");
			}
		}

		// After a cancel, leftover chunks and the wake-up array are removed so the next task
		// starts with an empty queue.
		if (cancelled) {
			dataQueue.clear();
		}

		JTLog.d(LOG_TAG, "[Thread:" + Thread.currentThread().getName()
				+ "][call] ended");
		executing = false;

		return result;
	}

	/**
	 * Events go out in this order: read end, recognize begin, recognize end. They are sent even
	 * when the final hciAsrRecog fails, in which case an error follows them.
	 */
	private void stopAndRecognize(Session session, AsrRecogResult result) {

		// 如果需要终止，清空数据队列
		dataQueue.clear();

		listener.onRecogEvent(RecogEvent.RECOG_READ_VOICE_END);

		running = false;

		listener.onRecogEvent(RecogEvent.RECOG_RECOGNIZE_BEGIN);

		// null触发结束录音并得到识别结果
		int errorCode = HciCloudAsr.hciAsrRecog(session, null, null, null,
				result);

		listener.onRecogEvent(RecogEvent.RECOG_RECOGNIZE_END);
		if (errorCode != 0) {
			listener.onRecogError(errorCode,
					HciCloudSys.hciGetErrorInfo(errorCode));
		}
	}

	/**
	 * task执行时cancel该task
	 */
	public void cancel() {
		JTLog.d(LOG_TAG, "[Thread:" + Thread.currentThread().getName()
				+ "][cancel] called");
		// The flag is set before the offer, so the recognition thread, once woken, sees cancelled
		// and skips the empty array.
		if (executing) {
			cancelled = true;
			// 唤醒可能阻塞在 take 上的识别线程
			dataQueue.offer(new byte[0]);
		} else {
			JTLog.e(LOG_TAG, "[Thread:" + Thread.currentThread().getName()
					+ "][cancel] called when task is not running.");
		}
	}

	/**
	 * task执行时停止数据获取执行识别并获取结果
	 */
	public void fetchAndStop() {
		JTLog.d(LOG_TAG, "[Thread:" + Thread.currentThread().getName()
				+ "][fetchAndStop] called");
		if (executing) {
			fetchAndStopRequested = true;
			// 唤醒可能阻塞在 take 上的识别线程
			dataQueue.offer(new byte[0]);
		} else {
			JTLog.e(LOG_TAG, "[Thread:" + Thread.currentThread().getName()
					+ "][fetchAndStop] called when task is not running.");
		}
	}

}
