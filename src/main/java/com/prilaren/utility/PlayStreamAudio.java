/*
 * Queues audio items (TTS text, wave file paths, sample buffers, silence) and plays them with two
 * threads per play call. The data thread hands a snapshot of the queue to PlayStreamMgr, whose
 * audioCallbackMethod appends PCM chunks to mDataItems. The playback thread drains that list into
 * WavePlay. init() must run before play, stop, release or setSpeedofTTS, because they use
 * mStreamMgr. When playback ends, the Handler gets MSG_PLAY_END with arg1 1 for a finished run or
 * 2 otherwise, and arg2 the latest play id.
 */
package com.prilaren.utility;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Process;

import com.prilaren.debug.Debug;
import com.prilaren.engine.PlayStreamMgr;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.utility.DeviceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Vector;

/**
 * 音效播放類別
 * 
 * 用來播放語音、音檔資料、無聲音效
 */
public class PlayStreamAudio implements PlayStreamMgr.AudioCallback
{

	private final static String LOG_TAG = "PlayStreamAudio";

	// 播放項目類型
	private static final int AUDIO_TYPE_TTS = 1;
	private static final int AUDIO_TYPE_WAVEFILE = 3;
	private static final int AUDIO_TYPE_WAVEBUFFER = 4;
	private static final int AUDIO_TYPE_SILENCE = 5;

	// 播放結束時送給Handler的訊息
	private static final int MSG_PLAY_END = 18;

	/**
	 * Shared by all instances and incremented once per asynchronous play. Its value at the end of
	 * playback goes out as arg2 of MSG_PLAY_END.
	 */
	private static int m_iId = 0;
	private static boolean m_bLogWaveFile = false;
	private static int mSampleRate = 16000;
	private static short[] m_sBeep = null;

	private Context mContext;
	private Handler mHandler;
	/**
	 * Entries alternate: an int[] type tag, then its payload (String, short[] or int[]).
	 */
	private Vector<Object> mItems; // 儲存要播放的語音名稱、音效資料
	private PlayStreamMgr mStreamMgr;
	private WavePlay mWavePlay = new WavePlay();
	private WaveFile mWaveFile = null;
	/**
	 * Written by audioCallbackMethod and drained by the playback thread. Both sides lock on the
	 * list itself.
	 */
	private LinkedList<byte[]> mDataItems = new LinkedList<byte[]>();
	private Thread mPlayThread = null;
	private Thread mDataThread = null;
	private boolean mIsPostAtEnd = true;
	/**
	 * stop() clears this to make both worker threads leave their loops.
	 */
	private boolean mIsPlaying = false;

	/**
	 * Counts 16-bit samples, so each callback adds iSize / 2.
	 */
	private int mCountFrames = 0;

	/****************************************************************************/
	/**
	 * 建構子
	 * 
	 * @param context
	 *            SDK的Context
	 * @param handler
	 *            播放訊息的Handler
	 */
	public PlayStreamAudio(Context context, Handler handler)
	{
		mContext = context;
		mHandler = handler;
		mItems = new Vector<Object>();
	}

	/****************************************************************************/
	/**
	 * 初始化
	 * 
	 * @return true表示成功，false表示失敗
	 */
	public synchronized boolean init()
	{
		boolean bRet = true;

		mStreamMgr = new PlayStreamMgr(this);
		if (!mStreamMgr.init())
		{
			Debug.w(LOG_TAG, "PlayStreamMgr init fail!");
			bRet = false;
		}

		return bRet;
	}

	/****************************************************************************/
	/**
	 * 釋放資源
	 */
	public synchronized void release()
	{
		// stop() runs first so both worker threads have been joined before the stream manager and
		// track are released.
		stop(0); // 停止所有音效播放
		mStreamMgr.release();
		mWavePlay.setStopFlag(true);
		mWavePlay.stop();
		mWavePlay.release();
	}

	/****************************************************************************/
	/**
	 * 设置指定语音的播放速率
	 * 
	 * @param nTTSIndex
	 *            语音号码
	 * @param nSpeed
	 *            播放速率
	 */
	public void setSpeedofTTS(int nTTSIndex, int nSpeed)
	{
		mStreamMgr.setSpeed(nTTSIndex, nSpeed);
	}

	/****************************************************************************/
	/**
	 * 清空堆磧的播放项目(包含音效及提示音名)
	 */
	public void clearItems()
	{
		synchronized (mItems)
		{
			mItems.clear();
		}
	}

	/**
	 * 合成語音字串，先轉換成編碼，再交由addAudioItem( )方法新增到mItems待命
	 * 
	 * @param msg
	 * @param ttsType
	 *            語音編號
	 */
	public void addTTSAudioItem(String msg, int ttsType)
	{
		StringBuffer sb = new StringBuffer();
		sb.append((char) 65); // 65 即代表 A
		// For example, ttsType 2 gives 65 + 2 = 67, so the message is prefixed with "AC".
		sb.append((char) (ttsType + 65)); // 以 'A' 加上 ttsType 表示語音編號
		sb.append(msg);
		String msg2 = sb.toString();

		addAudioItem(AUDIO_TYPE_TTS, msg2);
	}

	/**
	 * 加入.Wav格式的音檔路徑名
	 * 
	 * @param filePath
	 */
	public void addWaveFileAudioItem(String filePath)
	{
		addAudioItem(AUDIO_TYPE_WAVEFILE, filePath);
	}

	/**
	 * Wave buffer with sample rate info in 1st sample. Sample rate
	 * :bBuf[0]==1?8K:16K Note: we only support 8 and 16 KZ bBuf type
	 */
	public void addWaveBufferAudioItem(short[] bBuf, boolean bIs16K)
	{
		if (bBuf.length > 0)
		{
			// Overwrites the caller's first sample with the rate flag (0 for 16K, 1 for 8K), so
			// that sample is lost as audio. Empty buffers are ignored.
			bBuf[0] = (short) (bIs16K ? 0 : 1);
			addAudioItem(AUDIO_TYPE_WAVEBUFFER, bBuf);
		}
	}

	private void addBeep()
	{
		// Queues the shared beep buffer as a 16K wave buffer. Each call rewrites its first sample
		// to 0.
		if (m_sBeep != null && m_sBeep.length > 0)
			addWaveBufferAudioItem(m_sBeep, true);
		else
			Debug.d(LOG_TAG, "Without beeping resource");
	}

	public void addSilenceAudioItem(int iLen)
	{
		// The length is wrapped in an int[] so it can sit in the Object queue like the other
		// payloads.
		int iBuf[] = new int[1];
		iBuf[0] = iLen;
		addAudioItem(AUDIO_TYPE_SILENCE, iBuf);
	}

	private void addAudioItem(int iType, Object obj)
	{
		int[] iItem = new int[1];
		iItem[0] = iType;
		// Tag and payload are added under one lock, so each pair stays adjacent even when several
		// threads add items.
		synchronized (mItems)
		{
			mItems.add(iItem);
			mItems.add(obj);
		}
	}

	/**
	 * 以非同步方式開始播放，播放完畢後透過Handler通知
	 */
	public int play()
	{
		// Notifies the Handler at the end and returns at once with the new id.
		return play(true, false);
	}

	/**
	 * 以非同步方式開始播放，bBeep為true時在最後加上提示音
	 */
	public int play(boolean bBeep)
	{
		if (bBeep)
			addBeep();
		return play();
	}

	/**
	 * 開始播放
	 * 
	 * @param bPostAtEnd
	 *            true，則在音效播放完畢後要透過Handler通知；false不通知
	 * @param bSync
	 *            true，同步操作，播放音效時，要等到音效播放完畢才會返回；false非同步操作，播放音效不需要等到音效播放完畢就會返回
	 * @return ID，同步操作時為0
	 */
	public synchronized int play(boolean bPostAtEnd, boolean bSync)
	{
		int iId = 0;
		// With nothing queued, no threads start. The Handler still gets MSG_PLAY_END with arg1 1
		// and the unchanged id, and 0 is returned.
		if (mItems.isEmpty())
		{
			Debug.w(LOG_TAG, "Without playing item");
			mHandler.sendMessage(mHandler.obtainMessage(
					MSG_PLAY_END, 1, m_iId));
		}
		else
		{
			// Ends any previous run so its threads cannot keep filling or draining mDataItems.
			stop(0);

			// Synchronous calls return 0 and leave m_iId unchanged, so their end message carries
			// the previous id.
			if (!bSync)
				iId = ++m_iId;

			mIsPostAtEnd = bPostAtEnd;
			mIsPlaying = true;
			mDataItems.clear();
			// The data thread is assigned before the playback thread starts, so the playback
			// loop's isAlive check sees it.
			mDataThread = new Thread(mDataRunnable);
			mDataThread.start();
			mPlayThread = new Thread(mPlaybackRunnable);
			mPlayThread.start();
			// This method is synchronized, so a stop() call from another thread waits until these
			// joins return.
			if (bSync)
			{
				try
				{
					if (mDataThread != null)
					{
						mDataThread.join();
						mDataThread = null;
					}
					if (mPlayThread != null)
					{
						mPlayThread.join();
						mPlayThread = null;
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		return iId;
	}

	/**
	 * 停止音效播放
	 * 
	 * @param lTimeout
	 *            停止之後延遲多少毫秒
	 */
	public synchronized void stop(long lTimeout)
	{
		mIsPlaying = false;
		// Clearing the flags before joining lets both threads leave their loops, so the joins can
		// return.
		mWavePlay.setStopFlag(true);
		mStreamMgr.stop();
		try
		{
			if (mDataThread != null)
			{
				// Waits up to five 3-second joins (15 s) for each thread. If it is still alive,
				// the thread is interrupted, given 600 ms more, and dropped.
				for (int i = 0; i < 5; i++)
				{
					mDataThread.join(3000);
					if (!mDataThread.isAlive())
					{
						mDataThread = null;
						break;
					}
				}
				if (mDataThread != null)
				{
					Debug.e(LOG_TAG, "Fail to wait data thread end.");
					mDataThread.interrupt();
					mDataThread.join(600);
					mDataThread = null;
				}
			}
			if (mPlayThread != null)
			{
				for (int i = 0; i < 5; i++)
				{
					mPlayThread.join(3000);
					if (!mPlayThread.isAlive())
					{
						mPlayThread = null;
						break;
					}
				}
				if (mPlayThread != null)
				{
					Debug.e(LOG_TAG, "Fail to wait play thread end.");
					mPlayThread.interrupt();
					mPlayThread.join(600);
					mPlayThread = null;
				}
			}
			if (lTimeout > 0)
				Thread.sleep(lTimeout);
		}
		catch (Exception e)
		{}
		mDataItems.clear();
		mWavePlay.stop();
		mWavePlay.release();
	}

	/****************************************************************************/
	/* PlayStreamMgr.AudioCallback */
	/** PlayStreamMgr callback */
	@Override
	public int audioCallbackMethod(int unused, byte[] bBuf, int iSize)
	{
		// Chunks of size 0, or chunks arriving after stop(), are ignored.
		if (iSize > 0 && mIsPlaying)
		{
			// For example, a 3200-byte chunk adds 1600 samples, which is 0.1 s at 16000 Hz.
			mCountFrames += (iSize >> 1);
			synchronized (mDataItems)
			{
				mDataItems.addLast(bBuf);
			}
			if (mWaveFile != null)
			{
				try
				{
					mWaveFile.writeData(bBuf);
				}
				catch (Exception e)
				{}
			}
		}
		return 0;
	}

	public void prepareBeep()
	{
		clearItems();
		addBeep();
	}

	/****************************************************************************/
	/****************************************************************************/
	/****************************************************************************/
	private Runnable mPlaybackRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Acquiring and releasing at once waits until the semaphore has a permit without
			// keeping it.
			NaviEngine.smpMediaPlay.acquireUninterruptibly();
			NaviEngine.smpMediaPlay.release();
			
			// Stays 2 unless the queue plays through without stop().
			int iRet = 2;
			Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
			Debug.i(LOG_TAG, "playback thread into");

			mWavePlay.stop();
			mWavePlay.release();
			
			int nAudioStreamType = AudioManager.STREAM_MUSIC;
			if( DeviceHelper.IsValneVelRawGPSVersion(mContext)){
				nAudioStreamType = AudioManager.STREAM_ALARM;
			}
			
			// Mono, 16-bit, at mSampleRate (16000).
			if (!mWavePlay.init(nAudioStreamType, 1, 16, mSampleRate))
			{
				Debug.e(LOG_TAG, "fail to create AudioTrack object.");
			}
			else if (mIsPlaying)
			{
				mCountFrames = 0;

				mWavePlay.start(null, 0, 0);

				try
				{
					// The short pause lets the data thread queue chunks before draining starts.
					Thread.sleep(100);
				}
				catch (Exception e)
				{}

				while (mIsPlaying)
				{
					byte[] bBuf = null;
					synchronized (mDataItems)
					{
						if (!mDataItems.isEmpty())
							bBuf = mDataItems.removeFirst();
					}
					if (bBuf != null)
					{
						mWavePlay.write(bBuf);
					}
					else
					{
						// 資料執行緒仍在產生資料時稍候再取
						if (mDataThread != null && mDataThread.isAlive())
						{
							try
							{
								Thread.sleep(1);
							}
							catch (InterruptedException e)
							{}
						}
						else
							break;
					}
				}
				Debug.d(LOG_TAG, "mCountFrames= " + mCountFrames);
				// After stop() this is skipped, so the track is not drained and 2 is reported.
				if (mIsPlaying)
				{
					mWavePlay.waitPlayFinish();
					iRet = 1;
				}
			}

			if (mIsPostAtEnd && mHandler != null)
			{
				// m_iId is read now, so it can already belong to a newer play call.
				mHandler.sendMessage(mHandler.obtainMessage(
						MSG_PLAY_END, iRet, m_iId));
			}
			Debug.i(LOG_TAG, "playback thread leave");
		}
	};

	/****************************************************************************/
	private Runnable mDataRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
			Debug.i(LOG_TAG, "Data thread into");

			// Skips all work if stop() ran before this thread started.
			if (mIsPlaying)
			{
				// open log
				if (m_bLogWaveFile)
				{
					SimpleDateFormat oFmt = new SimpleDateFormat("yyyyMMdd_HHmmss");
					try
					{
						mWaveFile = new WaveFile(mContext,
								String
										.format("TTS_%s.wav", oFmt
												.format(new Date())));
						mWaveFile
								.setFormat(16, 1,
										mSampleRate);
					}
					catch (Exception e)
					{}
				}

				// request data
				Object[] oItems;
				synchronized (mItems)
				{
					// A snapshot is used so items can be added while processing runs. mItems is
					// not cleared, so the next play() replays these items unless clearItems() is
					// called.
					oItems = mItems.toArray();
				}
				// Returns when the manager has produced all items or has been stopped. Chunks
				// arrive meanwhile through audioCallbackMethod.
				mStreamMgr.process(oItems);

				// close log file
				try
				{
					if (mWaveFile != null)
					{
						mWaveFile.close();
						mWaveFile = null;
					}
				}
				catch (Exception e)
				{}
				
				Debug.d(LOG_TAG, "mCountFrames=" + mCountFrames);
			}

			Debug.i(LOG_TAG, "Data thread leave");
		}
	};

}
