/*
 * Runs one speech-recognition session on a worker thread. start() selects the 8 kHz or 16 kHz
 * model and rate, then launches the thread. The thread records 160 ms blocks, feeds them to Vsr
 * until it gets a result, a timeout, a failure or a stop, and reports to the Handler. Messages are
 * MSG_RECORDER_INITIALIZE_FAIL if the recorder cannot start, 33 when recognition starts, and 34
 * with the result code in arg1 at the end. stop() raises mStop and blocks until the thread has
 * finished.
 */
package com.prilaren.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Process;

import com.prilaren.debug.Debug;
import com.prilaren.engine.Vsr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Recognizer {
	
	// global constants
	private final static String LOG_TAG = "Recognizer";
	
	public final static int MSG_RECORDER_INITIALIZE_FAIL = -2000;
	
	private static final int ACTION_8K_VSR = 1;
    private static final int ACTION_16K_VSR = 2;
	
	// global variables
	public static boolean mDumpWave = false;
	
	// local variables
	private boolean mStop = false;
	/**
	 * Vsr handle given to start(). It is passed to every Vsr call.
	 */
	private int     mRecognizer = 0;
	private Thread  mThread = null;
	private Handler mHandler = null;
	/**
	 * In milliseconds. It is cast to short for Vsr.SetTimeout, and 10000 fits under the 32767
	 * limit.
	 */
	private int  mVSRTimeout = 10000;
	private int mSampleRate = 8000;
	
	private Context mSDK;
	
	/****************************************************************************/
	public Recognizer(Context sdkSample, Handler handler)
	{
		mSDK = sdkSample;
		mHandler = handler;
	}
	
	/****************************************************************************/
	public void start(int iVsrHandle, int action)
	{
		// Any other action value keeps the previous rate and model selection.
		mRecognizer = iVsrHandle;
        // switch between the 8k and 16k model
        if(action == ACTION_16K_VSR)
        {
        	mSampleRate = 16000;
            Vsr.SetVsrUse16kModel(true);
        }
        else if(action == ACTION_8K_VSR)
        {
        	mSampleRate = 8000;
            Vsr.SetVsrUse16kModel(false);
        }
		mThread = new Thread(mVSRRunnable);
		mThread.start();
	}
	
	/****************************************************************************/
	public void stop()
	{
		// mStop is reset only after the join, so the thread of the next start() does not see a
		// stale stop request.
		if (!mStop)
		{
			mStop = true;
			try
			{
				if (mThread != null)
				{
					// The thread sees mStop only between blocks, so this can wait for the current
					// block read.
					mThread.join();
					mThread = null;
				}
			}
			catch (NullPointerException e)
			{
				Debug.e(LOG_TAG, e.toString());
			}
			catch(Exception e)
			{
				// ignore InterruptedException
			}
			mStop = false;
		}
	}

	/****************************************************************************/
	/****************************************************************************/
	/****************************************************************************/
	private Runnable mVSRRunnable = new Runnable()
	{
		public void run() 
		{
            Date oCurTime;
            DataOutputStream dos = null;
            DataInputStream dis = null;
            boolean bHaveInput = false;
            boolean bHaveOutput = false;
            WaveRecord recorder = new WaveRecord();
            // Result codes sent in message 34: 1 recognized, 2 aborted, 3 timed out, 4 dump file
            // not opened, 5 failed.
            int recognition_result = 5;
            WaveFile waveFile = null;
            
            Debug.d(LOG_TAG,String.format("mSample = %d, mVSRTimeout = %d", mSampleRate, mVSRTimeout));
            
			Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
			// One block of 160 ms: 8000 * 160 / 1000 = 1280 samples, or 2560 at 16 kHz.
			int iRecordSamples = mSampleRate * 160 / 1000;

			short sample_data[] = null;

			boolean bRecordInitOK = true;
			
			recorder.initialize(1, 16, mSampleRate, iRecordSamples, 25);
			
			// retry once if the recorder fails to initialize
			if (!recorder.isInitOK())
            {
				recorder.initialize(1, 16, mSampleRate, iRecordSamples, 25);
				// If the first try succeeded, bRecordInitOK stays true.
				bRecordInitOK=recorder.isInitOK();
            }
			
			if(!bRecordInitOK)
			{
				// This path returns before the try block, so message 34 is not sent.
				mHandler.sendMessage(mHandler.obtainMessage(MSG_RECORDER_INITIALIZE_FAIL, 0, 0));
				return;
			}else
			{
				// recognition start
				mHandler.sendMessage(mHandler.obtainMessage(33, 0, 0));
			}
			
			try
			{
				if (mDumpWave) {
	                oCurTime= new Date();
	                SimpleDateFormat oFmt = new SimpleDateFormat("yyyyMMdd_HHmmss");
	                waveFile = new WaveFile(mSDK, String.format("record_%s.wav", oFmt.format(oCurTime)));
	                waveFile.setFormat(16, 1, mSampleRate);
					Debug.d(LOG_TAG,String.format("record_%s.wav", oFmt.format(oCurTime)));
				}
				Vsr.SetTimeout(mRecognizer, (short) mVSRTimeout);	
				// Block budget before a timeout: 10000 / 80 + 10 = 135, so the 136th block that
				// still needs more samples ends with result 3.
				int nMaxBlockNum = mVSRTimeout / 80 + 10;
				int block_number = 0;
				int ret = 0;
				recorder.start();
	            ret = Vsr.StartRecognition(mRecognizer);
	            if (ret != 0)
	            {
	            	Debug.d(LOG_TAG,"Fail to start recognition. error code ="+ret);
	                throw new Exception("Fail to start recognition");
	            }
	            do 
	            {
	            	short tmpBuf[] = recorder.getShortWave();
	            	if(tmpBuf!=null){
	            		sample_data = tmpBuf;
	            	}
	            	Debug.d(LOG_TAG,"sample_data.length = " + sample_data.length);
	            	
	                ret = Vsr.AddSample(mRecognizer, sample_data, sample_data.length);
	                Debug.d(LOG_TAG,"Add Sample result = " + ret);
	                
	                if (waveFile != null)
					{
						waveFile.writeData(sample_data);
						Debug.d(LOG_TAG,"waveFile.writeData(sample_data);");
					}
	                block_number++;
	                Debug.d(LOG_TAG,"block_number = " + block_number);
	                
	                Debug.d(LOG_TAG,"ret=" + ret);
	                // -3 and -31: more samples are needed
	                if (ret == -3
	                		|| ret == -31) 
	                {
	                	if (block_number > nMaxBlockNum) 
	                	{
	                		recognition_result = 3;
	                		Debug.d(LOG_TAG,"MSG_RECOGNITION_TIMEOUT");
	                		break;
	                	}
					}else if (ret == 0)
					{
						recognition_result = 1;
						Debug.d(LOG_TAG,"MSG_RECOGNITION_OK");
						break;
					}else if (ret == -2) 
					{
						recognition_result = 3;
						Debug.d(LOG_TAG,"MSG_RECOGNITION_TIMEOUT");
		                break;
					}
					else
					{
						recognition_result = 5;
						Debug.d(LOG_TAG,"MSG_RECOGNITION_FAIL");
		                break;
					}
					// Reached only after a "needs more samples" result. Every other result has
					// already left the loop.
					if (mStop) 
					{
						recognition_result = 2;
						Debug.d(LOG_TAG,"MSG_RECOGNITION_ABORT");
				        break;
					}
				} while(!mStop);
			} 
			catch (FileNotFoundException e)
			{
            	recognition_result = 4;
            	Debug.d(LOG_TAG,"MSG_RECOGNITION_OPEN_WAVE_FAIL");
			}
			catch (Exception e)
			{
				recognition_result = 5;
				Debug.d(LOG_TAG,"MSG_RECOGNITION_FAIL");
			} finally {
				recorder.stop();
				Debug.d(LOG_TAG,"recorder.stop();");
				recorder.release();
				Debug.d(LOG_TAG,"recorder.release();");
				
	            try
				{
					if (bHaveInput)
						dis.close();
					if (bHaveOutput)
						dos.close();
					if (waveFile != null)
						waveFile.close();
				}
				catch (Exception e)
				{}
	            // A stop request overrides any earlier result with 2.
	            if (mStop) {
	            	recognition_result = 2;
				}
	        }

			// recognition end
			mHandler.sendMessage(mHandler.obtainMessage(34, recognition_result, 0));
			Debug.d(LOG_TAG,"Recognition ends : " + recognition_result);
		}
	};
}
