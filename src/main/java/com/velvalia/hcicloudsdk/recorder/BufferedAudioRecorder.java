/*
 * Buffers audio between a wrapped AudioRecorderInterface and its reader. initRecorder allocates a
 * 512 KB array and takes the wrapped recorder's chunk size. startRecorder starts a
 * LoadVoiceDataThread that copies chunks of that size into the array, while read() drains it on
 * the caller's thread. Both sides go through the synchronized readOrWrite, which guards
 * voiceBuffer, readPos and writePos. The expected order is initRecorder, startRecorder, read
 * calls, an optional stopRecorder, then releaseRecorder; a read error seen by the loader sets
 * stopRequested through ReadErrorListener, after which read returns -1.
 */
package com.velvalia.hcicloudsdk.recorder;

import com.velvalia.hcicloudsdk.common.utils.CloudAssert;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;

import java.util.Arrays;

public class BufferedAudioRecorder implements AudioRecorderInterface {
	private boolean initialized = false;
	private boolean started = false;
	private byte[] voiceBuffer = null;
	private int readPos = 0;
	private int writePos = 0;
	private int minLoadDataBufferSize = 0;
	private AudioRecorderInterface localRecorder = null;
	private LoadVoiceDataThread loadThread = null;
    /**
     * Package-visible so ReadErrorListener can set it; while it is true, read returns -1.
     * initRecorder and stopRecorder clear it.
     */
    boolean stopRequested = false;

    /**
	 * 构造函数
	 * 
	 * @param localAudioRecorder
	 *            AudioRecorderInterface 本地AudioRecorder
	 * @throws NullPointerException
	 */
	public BufferedAudioRecorder(AudioRecorderInterface localAudioRecorder) {
		if (null == localAudioRecorder) {
			throw new NullPointerException("\u672c\u5730AudioRecorder\u4e3a\u7a7a");
		}

		localRecorder = localAudioRecorder;
	}

	/**
	 * 写数据到buffer<br>
	 * 将localRecorder读取的数据放到缓存中
	 * 
	 * @param b
	 *            byte[] 输入数据
	 * @param count
	 *            int 字节数
	 * @return int 字节数
	 * @throws
	 */
	public int writeToBuffer(byte[] b, int count) {
		// A count of zero or less writes nothing and is returned unchanged.
		if (count > 0) {
			// 如果声音还有足够空间，则直接增加
			if (voiceBuffer.length - writePos > count) {
				// The strict comparison keeps at least one byte free, so an exact fit also takes
				// the growth path.
				System.arraycopy(b, 0, voiceBuffer, writePos, count);
				writePos += count;
			} else {
				CloudLog.i("BufferedAudioRecorder",
						"writeToBuffer(): increase buffer");
				// 扩展实际存音缓冲区
				int newCapacity = 102400;
				int size = writePos + count;
				int oldCapacity = voiceBuffer.length;
				// Grows in 102400-byte steps until the capacity exceeds writePos + count; for
				// example, length 524288, writePos 524000 and count 4096 give size 528096 and a
				// new capacity of 626688.
				while (oldCapacity <= size) {
					oldCapacity += newCapacity;
				}

				byte[] tempBuf = new byte[oldCapacity];
				// 将原有数据移至新存储区
				System.arraycopy(voiceBuffer, readPos, tempBuf, 0, writePos
						- readPos);
				// Bytes before readPos were already read and are dropped in the copy, so both
				// indices shift down by readPos.
				writePos -= readPos;
				readPos = 0;
				// 启用新存储区
				voiceBuffer = tempBuf;
				tempBuf = null;
				System.gc();

				// The recursive call takes the direct-copy branch, because the capacity now
				// exceeds the old writePos + count and writePos only shrank.
				writeToBuffer(b, count);
			}

			// 已读数据超过缓冲区三分之一时，将未读数据移至缓冲区开头
			if (readPos > voiceBuffer.length / 3) {
				CloudLog.i("BufferedAudioRecorder", "writeToBuffer(): move data");
				// For a 524288-byte buffer this happens once readPos passes 174762; the array
				// keeps its size and only the unread bytes move.
				byte[] tempBuf = new byte[voiceBuffer.length];
				System.arraycopy(voiceBuffer, readPos, tempBuf, 0, writePos
						- readPos);
				writePos -= readPos;
				readPos = 0;
				voiceBuffer = tempBuf;
				tempBuf = null;
				System.gc();
			}
		}
		return count;
	}

	/**
	 * 从buffer中读声音<br>
	 * 
	 * 将缓存中的声音数据读出来。如果可读声音少于请求声音，则将可读声音部分直接返回
	 * 
	 * @param pbuf
	 *            byte[] 输出数据
	 * @param buflen
	 *            int 字节数
	 * @return int 字节数
	 * @throws
	 */
	public int readFromBuffer(byte[] pbuf, int nStart, int buflen) {
		// Returns the smaller of buflen and the unread byte count: 0 when empty, and with 300
		// bytes unread a 1024-byte request copies 300 and returns 300.
		if (writePos == readPos) {
			buflen = 0;
		} else if (writePos - readPos >= buflen) {
			System.arraycopy(voiceBuffer, readPos, pbuf, nStart, buflen);
			readPos += buflen;
		} else {
			System.arraycopy(voiceBuffer, readPos, pbuf, nStart, writePos
					- readPos);
			buflen = writePos - readPos;
			readPos = writePos;
		}

		return buflen;
	}

	/**
	 * 读buffer的数据 或写Buffer的数据<br>
	 * 
	 * 将从localRecorder读取的数据放到缓存中，或则将缓存中读取数据给调用者
	 * 
	 * @param b
	 *            byte[] 输入数据
	 * @param off
	 *            int 输入数据偏移量
	 * @param len
	 *            int 字节数
	 * @param nType
	 *            int 0为读Buffer 1为写Buffer
	 * @return int 读出或写入的字节数
	 * @throws
	 */
	private synchronized int readOrWrite(byte[] b, int off, int len, int nType) {
		// Synchronized so the loader thread's writes and the caller's reads never interleave their
		// updates of the indices and the array reference. After releaseRecorder has nulled the
		// buffer, the assert is invoked and 0 is returned.
		int ret = 0;
		if (null == voiceBuffer) {
			CloudAssert
					.assertTrue("BufferedAudioRecorder", "voice buffer is not null", false);
		} else {
			if (nType == 0) {
				ret = readFromBuffer(b, off, len);
			} else {
				ret = writeToBuffer(b, len);
			}
		}

		return ret;
	}

	/**
	 * 初始化，唤醒本地或高质量录音设备<br>
	 * 
	 * 初始化，唤醒本地或高质量录音设备，创建读数据线程。
	 * 
	 * @param param
	 *            String 录音设备参数数据
	 * @return int 录音设备最小需要读入数据的字节数
	 * @throws
	 */
	@Override
	public int initRecorder(String param) {
		CloudLog.i("BufferedAudioRecorder", "initRecorder(): enter");

		// 等待上一次录音释放
		while (initialized) {
			// Polls every 200 ms until releaseRecorder of the previous session clears initialized;
			// a second init with no release in between keeps waiting.
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// 初始为512k
		voiceBuffer = new byte[1024 * 2 * 256];
		readPos = 0;
		writePos = 0;
		// This value sets both the loader's chunk size and this method's return.
		minLoadDataBufferSize = localRecorder.initRecorder(param);
		// An old loader is cancelled before it is replaced; the new one is created here but
		// started only by startRecorder.
		if (null != loadThread) {
			loadThread.cancel();
		}

		// Begin LoadVoiceDataThread
		loadThread = new LoadVoiceDataThread(new ReadErrorListener(this));
		stopRequested = false;
		initialized = true;

		CloudLog.i("BufferedAudioRecorder", "initRecorder(): leave");
		return minLoadDataBufferSize;
	}

	/**
	 * 启动Recorder，开始录音<br>
	 * 
	 * 打开高质量录音设备，启动读数据线程
	 * 
	 * @throws
	 */
	@Override
	public void startRecorder() {
		CloudLog.i("BufferedAudioRecorder", "startRecorder(): enter");
		CloudAssert.assertTrue("BufferedAudioRecorder", "mMinLoadDataBufferSize is larger than zero",
				minLoadDataBufferSize >= 0);
		CloudAssert.assertTrue("BufferedAudioRecorder", "voiceBuffer is not null", voiceBuffer != null);

		localRecorder.startRecorder();
		// A Thread cannot run twice, so a new loader is built once the old one has terminated
		// after stopRecorder; starting one that is already running throws
		// IllegalThreadStateException, which is caught.
		if (loadThread.getState() == Thread.State.TERMINATED) {
			loadThread = new LoadVoiceDataThread(new ReadErrorListener(this));
		}
		loadThread.setPriority(Thread.MAX_PRIORITY);
		try {
			loadThread.start();
		} catch (IllegalThreadStateException e) {
			e.printStackTrace();
		}
		started = true;

		CloudLog.i("BufferedAudioRecorder", "startRecorder(): leave");
	}

	/**
	 * 从录音设备中读取声音<br>
	 * 
	 * 从录音设备中读取声音
	 * 
	 * @param output
	 *            byte[] 输出数据
	 * @param outOffset
	 *            int 输出数据偏移量
	 * @param outSize
	 *            int 输出数据需要读入的字节数
	 * @return int 实际读入的自己数，-1表示录音已经结束
	 * @throws
	 */
	@Override
	public int read(byte[] output, int outOffset, int outSize) {
		int readLen = -1;
		if (started && !stopRequested) {
			// Before startRecorder, or after a read error, this returns -1; an empty buffer
			// returns 0 after a 100 ms pause so a polling caller does not spin.
			readLen = this.readOrWrite(output, outOffset, outSize, 0);
            if (readLen == 0){
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

		return readLen;
	}

	/**
	 * 停止Recorder，停止录音<br>
	 * 
	 * 停止读数据线程，关闭高质量录音设备，但还可以重新介绍录音<br>
	 * 此函数调用是可选的，在startRecorder()后可以不调用此函数，直接调用releaseRecorder()
	 * 
	 * @throws
	 */
	@Override
	public void stopRecorder() {
		CloudLog.i("BufferedAudioRecorder", "stopRecorder(): enter");

		try {
			if (loadThread != null) {
				loadThread.cancel();
				// join waits for the loader to leave its loop before the wrapped device is
				// stopped, so the loader is no longer reading from it.
				loadThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (localRecorder != null)
			localRecorder.stopRecorder();
        // Reset so that a later startRecorder can deliver data again.
        stopRequested = false;
		started = false;

		CloudLog.i("BufferedAudioRecorder", "stopRecorder(): leave");
	}

	/**
	 * 停止Recorder，释放并关闭高质量录音设备<br>
	 * 
	 * 停止读数据线程，释放并关闭高质量录音设备<br>
	 * 此函数调用可在startRecorder()后，也可以在stopRecorder()后调用
	 * 
	 * @throws
	 */
	@Override
	public void releaseRecorder() {
		CloudLog.i("BufferedAudioRecorder", "releaseRecorder(): enter");

		if (started) {
			// 只有当 录音设备已经正常打开时，才调用stopRecorder();
			stopRecorder();
		}

		if (localRecorder != null)
			localRecorder.releaseRecorder();

		// 释放buffer
		voiceBuffer = null;
		readPos = 0;
		writePos = 0;
		// Once initialized is cleared below, an initRecorder waiting in its poll loop can proceed.
		System.gc();
		// 设置此标识
		initialized = false;

		CloudLog.i("BufferedAudioRecorder", "releaseRecorder(): leave");
	}

	/*
	 * LoadVoiceDataThread: read the data of the voice and read it to buffer.
	 */
	final class LoadVoiceDataThread extends Thread {
		/**
		 * Volatile so that a cancel() from another thread is seen by the run loop.
		 */
		private volatile boolean running = true;
		private ReadErrorListener errorListener = null;

        LoadVoiceDataThread(ReadErrorListener listener) {
			errorListener = listener;
		}

		final void cancel() {
			CloudLog.i("BufferedAudioRecorder",
					"LoadVoiceDataThread: read recorder thread cancel!");
			running = false;
		}

		@Override
		public final void run() {
			int readLen = 0;
			// With a chunk size of zero or less, the thread ends at once and buffers no audio.
			if (minLoadDataBufferSize > 0) {
				byte[] pbuf = new byte[minLoadDataBufferSize];
				while (running) {
					Arrays.fill(pbuf, (byte) 0);
					readLen = localRecorder.read(pbuf, 0, pbuf.length);
					if (readLen > 0) {
						// 读取到的声音放到缓存buffer
						readOrWrite(pbuf, 0, readLen, 1);
						// Successful reads loop again without sleeping, so audio is taken as fast
						// as the device delivers it.
						continue;
					} else if (readLen < 0) {
						// A negative length sets stopRequested through the listener, but the loop
						// keeps running until it is cancelled, sleeping 150 ms between attempts,
						// as it also does after a zero-length read.
						CloudLog.e("BufferedAudioRecorder", "LoadVoiceDataThread: read form AudioRecord error-->"
								+ readLen);
						// 读取数据出错
						errorListener.onReadError();
					}

					// 休眠
					try {
						Thread.sleep(150);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}
}
