package com.prilaren.utility;

import android.content.Context;
import android.os.Handler;

import com.prilaren.debug.Debug;
import com.prilaren.engine.CNaviPro;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * All the activites about CVoiceNavi are wrapped in this CNPRecog class. CNPRecog can launch
 * the recording process, and help to dump the recorded wave file.
 */
public class CNPRecog {
	private static final String TAG = "CNPRecog";

	/**
	 * Index of the recognition handle used for POI / address recognition.
	 */
	public static final int CMD_POI_ADDR_RECOGNIZE = 0x00;


	/**
	 * Release reports CNP_ERR_NoHandler after a successful release, so a negative code here does
	 * not always mean failure.
	 */
	public static final int CNP_SUCCESS 				= 0;
	public static final int CNP_ERR_NoCNPInstance 		= -201;
	public static final int CNP_ERR_NoHandler			= -202;
	public static final int CNP_ERR_Initialize_POI_Fail	= -203;
	public static final int CNP_ERR_Initialize_Address_Fail	= -204;
	public static final int CNP_ERR_SetParamFail		= -205;

	/** max recognition number of CVoiceNavi */
	public static final int MAX_RECOGNIZE_NUM       = (CMD_POI_ADDR_RECOGNIZE + 1);

	/**
	 * The flag to indicate if the recorded speech data is dumped. If is true, the speech
	 * which has been recorded is saved to record_&lt;timestamp&gt;.wav, or ignore it.
	 * */
	public static boolean mbDumpWave = false;

	/**
	 * Index into mACNPHandler set by Start and read by the thread and GetNBest; it must be below
	 * MAX_RECOGNIZE_NUM, so only 0 is valid.
	 */
	private int  m_nActiveRecogType = 0;		
	private Thread		mThread 					= null;
	private volatile boolean 	mbStop						= false;
	private boolean 	mbTimeOver 					= false;
	private boolean 	mbOver						= false;
	/**
	 * Milliseconds. Also caps the thread's block count: 10000 / 80 + 10 = 135 blocks.
	 */
	private int			mCNPTimeout					= 10000;
	private Handler		mHandler					= null;
	/**
	 * 16-bit mono samples per second; each 2560-byte read holds 1280 samples, which is 80 ms.
	 */
	private int			mSampleRate					= 16000;
	private int			mTotalSize					= 0;
	/**
	 * Samples in the timeout, set by SetParam: 10000 ms at 16000 Hz gives 160000.
	 */
	private int 		mMaxSize					= 0;
	private int         mSkipRecodingHeaderInMS     = 0; //skip recoding tts beep in milliseconds
	/**
	 * 100 ms at 16000 Hz gives 1600 samples.
	 */
	private int         mSkipRecodingHeaderSize     = 0; //(mSkipRecodingHeaderInMS * mSampleRate)
	/**
	 * Null until Init and again after Release. GetNewWordNum, SetTimeout, GetNBest and the thread
	 * all index it, so Init must succeed first.
	 */
	private int[]		mACNPHandler				= null;
	private CNaviPro	mCNP						= null;	
	private Context		mContext					= null;
	/**
	 * Written by the recording thread and sent as arg1 of MSG_RECOGNITION_END.
	 */
	private int         return_value;

	/**
	 * Constructor for CNPRecog, this class will create a recog thread in platform, which will monitor 
	 * the status of CVoiceNavi.
	 * 
	 * @param context
	 */
	public CNPRecog(Context context)
	{
		super();
		mCNP		= new CNaviPro();
		mContext	= context;
	}/*--- End of constructor ---*/

	
	
	/**
	 * Set the CVoiceNavi library directory and the ein file directory.
	 * 
	 * @param strLibPath CVoiceNavi driver file path.
	 * @param strEinPath ein file path.
	 * @return result of CVOCSetLibDir, or CNP_ERR_NoCNPInstance if there is no CVoiceNavi instance
	 * @see CNPRecog#Init(String, String, int[], int, int[])
	 */
	public int SetCnpPath(String strLibPath, String strEinPath)
	{
		int nReturn = CNP_SUCCESS;
		if (mCNP != null) {			
			Debug.d(TAG, "strLibPath = " + strLibPath + ", strEinPath = " + strEinPath);
			nReturn = mCNP.CVOCSetLibDir(strLibPath, strEinPath);

		}else {
			Debug.e(TAG, "CNP handle is null.");
			nReturn = CNP_ERR_NoCNPInstance;
		}
		return nReturn;
	}
	
	
	/**
	 * Generate a data strucuture for multiple recognition. We can recognition both
	 * poi and voice turn.
	 * 
	 * @param strEinFile ein file name.
	 * @param strCmdFile command list for CVoiceNavi.
	 * @param nAWordID new word id array.
	 * @param nAWordIDNum the length of nAWordID.
	 * @param nErrorCode CVoiceNavi will return the error code of initialing CVoiceNavi.
	 * @return CNP_SUCCESS for success, or fail otherwise.
	 */
	public int Init(String strEinFile, String strCmdFile, int[] nAWordID, int nAWordIDNum, int[] nErrorCode) 
    {
        int nReturn = CNP_SUCCESS;

        if (mCNP==null) {			
        	nReturn = CNP_ERR_NoCNPInstance;
        }else {
        	// Replaces the only reference to any earlier handle, so Release must run before a
        	// second Init.
        	mACNPHandler = new int[MAX_RECOGNIZE_NUM];
        	Debug.d(TAG, "ein file name = " + strEinFile);
        	mACNPHandler[CMD_POI_ADDR_RECOGNIZE] = mCNP.CVOCInitEx(strEinFile
        			, strCmdFile
        			, nAWordID
        			, nAWordIDNum
        			, nErrorCode 
        	);
        	//the handle should larger than 0
        	if (0 == mACNPHandler[CMD_POI_ADDR_RECOGNIZE]) {
        		// nErrorCode needs at least one element; its first entry is read here.
        		Debug.e(TAG, "fail to init CNaviPro, <" + strEinFile + ">, " + nErrorCode[0]);
        		nReturn = CNP_ERR_Initialize_POI_Fail;
        	}
        }

        return nReturn;
    }/*--- End of Init() ---*/
	
	

	/**
	 * Free up the resources. CVoiceNavi memory and handle will be freeed.
	 * @return CNP_ERR_NoHandler after the handle is released, or CNP_ERR_NoCNPInstance
	 * if there was nothing to release
	 */
	public int Release()
	{
		int nReturn;		
		if (mCNP != null && mACNPHandler != null) {			
			if (mACNPHandler[CMD_POI_ADDR_RECOGNIZE] != 0) {
				mCNP.CVOCRelease(mACNPHandler[CMD_POI_ADDR_RECOGNIZE]);
			}/*--- End of if (mACNPHandler[CMD_POI_ADDR_RECOGNIZE] != 0) ---*/
			// After this, a second Release returns CNP_ERR_NoCNPInstance instead of releasing the
			// handle again.
			mACNPHandler = null;
			nReturn = CNP_ERR_NoHandler;
		}else {
			nReturn = CNP_ERR_NoCNPInstance;
		}
		return nReturn;
	}/*--- End of Release method ---*/
	
	
	/**
	 * Set the recognition param, it means that we need a handler and a timeout value so that
	 * the thread in platform can communicate with main ui thread.
	 * @param handler Handler used to communicate with main ui thread
	 * @param TimeOut CVoiceNavi timeout
	 * @return OK if success, or CNP_ERR_SetParamFail for fail
	 */
	public int SetParam(Handler handler, int TimeOut)
	{
		int nReturn = CNP_SUCCESS;
		if (mCNP == null) {
			nReturn = CNP_ERR_NoCNPInstance;
		}/*--- End of if (mCNP == null) ---*/
		else if (TimeOut > 0 && handler != null) {
			mCNPTimeout		= TimeOut;
			// Int arithmetic: a TimeOut above 134217 ms overflows the product.
			mMaxSize		= mCNPTimeout * mSampleRate / 1000;
			mHandler		= handler;
		}
		else
			nReturn = CNP_ERR_SetParamFail;
		
		return nReturn;
	}/*--- End of SetParam() ---*/
	
	
	/**
	 * launch a recording thread. The thread will activate with CVoiceNavi module. The recording data is 
	 * monitored on thread loop.
	 * 
	 * </br>
	 * The audio process mainly contains two steps:
	 * <ul>
	 * <li> recording the speech from the audio devices. see WaveRecord
	 * <li> call CVoiceNavi module to fit the recorded speech. see CNaviPro
	 * </ul>
	 * 
	 * @param nRecogType the task we want to recognition, see 
	 * {@link CNPRecog#CMD_POI_ADDR_RECOGNIZE}
	 * @param SkipRecodingHeaderInMS set the latency time to skip the voice data. E.g 100ms.
	 * @param BlockExecution indicates if thread need to be run on the background, or just wait here.
	 * @see CNPRecog#Stop()
	 * @see CNPRecog#isRecog()
	 */
	public void Start(int nRecogType, int SkipRecodingHeaderInMS, boolean BlockExecution)
	{		
		// Reset before the thread starts, so a stop request or result from the previous run does
		// not carry over.
		mbTimeOver 					= false;
		mbStop 						= false;
		mbOver 						= false;
		mSkipRecodingHeaderInMS     = SkipRecodingHeaderInMS;	
		mTotalSize					= 0;
		// Truncating division: 100 ms gives 1600, and 1 ms gives 16.
		mSkipRecodingHeaderSize     = ((mSkipRecodingHeaderInMS * mSampleRate) / 1000);
		m_nActiveRecogType 			=  nRecogType;
		Debug.d(TAG, "Skip " + mSkipRecodingHeaderInMS + "milliansecond, skip " + mSkipRecodingHeaderSize + "byte");
		// A new thread on every call. Only the latest one is kept, so Stop and isRecog see only
		// that one.
		mThread				= new Thread(mCNPRecog);	
		mThread.start();
		
		// A blocking call returns after the thread has finished. If interrupted, mThread stays set
		// and the thread keeps running.
		if (BlockExecution) {
			try {
				 if (mThread != null) {
					mThread.join();
					mThread = null;
				}/*--- End of if (mThread != null) ---*/
			} catch (InterruptedException e) {
			}		
		}/*--- End of if (BlockExecution) ---*/
	}/*--- End of Start() ---*/
	
	
	/**
	 * Stop the recording process, free up the memory to CVoiceNavi module, and
	 * release the Audio resource. The recording thread should stop.
	 * @see CNPRecog#Start(int, int, boolean)
	 */
	public void Stop()
	{

		// The thread polls mbStop once per 80 ms block, so this join can wait one block plus
		// cleanup and CVOCRecogEnd.
		if (mThread != null && !mbStop) {
			mbStop = true;		
			try {
				if (mThread != null){
					mThread.join();
					mThread = null;
				}
			}catch(NullPointerException ne){
				Debug.e(TAG, ne.toString());
			}catch (Exception e) {
			}	
			// Cleared only after the join, so the thread's final check has already turned the
			// result into ABORT.
			mbStop = false;
		}
		
	}/*--- End of Stop() ---*/

	
	/**
	 * Check if recording thread  is active or not. If thread is killed, this method will return false, 
	 * or true
	 * @return true is recording thread is active, or false for dead
	 */
	public boolean isRecog()
	{
		boolean bRecog = false;
		// False after a blocking Start or a Stop, because both clear mThread.
		if (mThread != null) {
			bRecog = mThread.isAlive();
		}
		return bRecog;
	}/*--- End of isRecog() ---*/
	
	
	/**
	 * Obtain new word number . They call the CVoiceNavi library method to obtain the data.
	 * @return 0 if the CVoiceNavi has not been initialized, or new word num value in CVoiceNavi. 
	 */
	public int GetNewWordNum()
	{
		int nNum = 0;
		// Init must have run; a null mACNPHandler throws here.
		if (mCNP == null || mACNPHandler[CMD_POI_ADDR_RECOGNIZE] ==0) {
			nNum = 0;
		}else {
			nNum	= mCNP.CVOCGetNewWordNum(mACNPHandler[CMD_POI_ADDR_RECOGNIZE]);
		}
		return nNum;
	}/*--- End of GetNewWordNum() ---*/
	
	
	/**
	 * Obtain the max new word num of CVoiceNavi. Just ask to CVoiceNavi library.
	 * 
	 * @return 0 if the CVoiceNAvi has not been initialized, or the max new word in CVoiceNavi
	 */
	public int GetMaxNewWordNum()
	{		
		return mCNP == null ? 0 : mCNP.CVOCGetMaxNumNewWord();
	}/*--- End of GetMaxNewWordNum() ---*/

  /**
   * Obtain n best array for the asked recognition tasks.
   * CVoiceNavi returns the recognition strings, and the kind of
   * recognition(poi or job).
   * @param nANBest		input n best which will obtained.
   * @param NBestResult	n best result(string type) for a value cached in nANBest.
   * @return count of recognized results.
   */
  public int GetNBest(int[] nANBest, LinkedHashMap<Integer, ResData> NBestResult) {
    // Sized from nANBest[0] as passed in. The loop uses the value left after the engine call, so
    // that value must not be larger.
    Integer[] nOutAWordCmdID = new Integer[nANBest[0]];
    Integer[] nOutAWordID = new Integer[nANBest[0]];
    return GetNBest(nANBest, NBestResult, nOutAWordCmdID, nOutAWordID);
  }/* GetNBest */
  
  public int GetNBest(int[] nANBest, LinkedHashMap<Integer, ResData> NBestResult, 
  		Integer[] nOutAWordCmdID, Integer[] nOutAWordID) {
    int nHead = 0, nTail = 0;
    
    // Get mix n best 								    		
    int[] nAWordIDLen = new int[1];
    // First pass with null buffers only yields sizes: total result characters returned, and the
    // word id count in nAWordIDLen[0]. The second call fills buffers of exactly those sizes.
    int nResLen = mCNP.CVOCGetMixtureNBest(mACNPHandler[m_nActiveRecogType], nANBest,
        null, null, null, nAWordIDLen, null);
    
    Debug.d(TAG, "nResLen = " + nResLen + ", nANBest[0] = " + nANBest[0]);

    // When nResLen is positive but no result is reported, 0 is returned and the map is untouched.
    if (nResLen > 0 && nANBest[0] > 0) 
    {
      char[] chAResult = new char[nResLen];
      int[] nAResultKind = new int[nANBest[0]];
      int[] nAScore = new int[nANBest[0]];    								    									
      int[] nAWordIDNum = new int[nANBest[0]];      
      int[] nAWordID = new int[nAWordIDLen[0]];
      
      mCNP.CVOCGetMixtureNBest(mACNPHandler[m_nActiveRecogType], nANBest,
          chAResult, nAResultKind, nAWordIDNum, nAWordIDLen, nAWordID);

      Debug.d(TAG, "chAResult Len = " + chAResult.length);
      Debug.d(TAG, "word id array length = " + nAWordIDLen[0]);

      int nCnt = 0;
            
      // chAResult holds the results back to back, each ended by a 0 char. For example "ab\0c\0"
      // gives "ab" and then "c".
      for (int i = 0 ; i < nANBest[0] ; i++) {        	        	 
      	
      	//found the null character
      	while (chAResult[nTail] != 0) {
      		nTail++;
      	}/*--- End of while ---*/
      	
      	//get the result string
      	String strResult = String.copyValueOf(chAResult, nHead, nTail - nHead);
      	// Keys are ranks from 0. Existing keys are overwritten and higher keys from an earlier
      	// call stay.
      	NBestResult.put(i, new ResData(nAScore[i], strResult));
      	
      	Integer wordCmdID = (nAWordIDNum[i] > 0) ? nAWordID[nCnt] : null,
      	        wordID = nAResultKind[i];
        nOutAWordCmdID[i] = (null != wordCmdID)? wordCmdID : 0;  
        nOutAWordID[i] = (null != wordID)? wordID : 0;
        
      	Debug.d(TAG, i + ", strResult = " + strResult);
      	Debug.d(TAG, i + ", ResultKind = " + nAResultKind[i]);
      	
      	Debug.d(TAG, "word id number = " + nAWordIDNum[i]);
      	Debug.d(TAG, "Command Kind Id:" + nOutAWordID[i]);
      	Debug.d(TAG, "CustomCmd Kind Id:" + nOutAWordCmdID[i]);
      	// Word ids of all results are concatenated; nCnt advances by nAWordIDNum[i] so it starts
      	// at result i's first id.
      	for (int j = 0 ; j < nAWordIDNum[i] ; nCnt++, j++) {        		  
      		Debug.d(TAG, "[" + nAWordID[nCnt] + "]");    		  
      	}    		
      	Debug.d(TAG, " ");
      	// Skip the terminator so the next result starts after it.
      	nTail += 1;
      	nHead = nTail;    		
      	
      }/*--- End of for (i < nANBest[0]) ---*/
    }/*--- End of nResLen > 0 ---*/
    else if (nResLen <= 0) {
      return nResLen;
    }
    
    // Number of results, not number of characters.
    return nANBest[0];
  }/*--- End of GetNBest() ---*/
	
	/**
	 * Ask to CVoiceNavi library to stop the recogntion. 
	 * @param nFrontTimout front timeout value for CVoiceNavi
	 * @param nEndTimeOut back timeout value for CVoiceNavi
	 * @return true if CVoiceNavi stop recognition successfully, or false
	 */
	public boolean SetTimeout(int nFrontTimout, int nEndTimeOut)
	{
		boolean bOK = false;
		// Init must have run; a null mACNPHandler throws here.
		if (mCNP != null && mACNPHandler[CMD_POI_ADDR_RECOGNIZE] != 0) {			
			// The engine reports success as 0.
			if (mCNP.CVOCSetTimeout(mACNPHandler[CMD_POI_ADDR_RECOGNIZE], nFrontTimout, nEndTimeOut) == 0)
			{
				bOK = true;
			}
		}
		return bOK;
	}/*--- End of SetTimeout() ---*/

	
	
	/**
	 * Used to store the single recognition result. 
	 * It contains score and result values for CVoiceNavi module.
	 */
	public class ResData  
    {
    	private static final long serialVersionUID = 1L;    	
    	private int  		mScore;
    	private String		mResult;
    	
    	/**
    	 * Inner non-static class, so every instance is created through a CNPRecog instance.
    	 */
    	public ResData(int nScore, String strResult)
    	{
    		mScore = nScore;
    		mResult = strResult;
    	}//constructor
    	
    	public int getScore() {
  			return mScore;
  		}
  		
		public String getResult() {
  			return mResult;
  		}

		
    }/*--- End of class ResData ---*/

	
	/** Recording thread. */
	private Runnable mCNPRecog = new Runnable()
	{
		
		@Override
		public void run() {
			// Stays FAIL unless a branch below sets another status, for example when the read loop
			// ends on a short read.
			return_value = CNPMessage.MSG_RECOGNITION_FAIL;
			boolean	bOpenFSuccess = false;
			boolean bOpenOKSuccess = false;
			DataInputStream  dis = null;
			DataOutputStream dos = null;
			
			WaveRecord cWave 	= new WaveRecord();
			WaveFile   cCNPWave = null;//for dump recording data on the local files
			
			// Audio priority helps the reads keep pace with the recorder.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
			
			// buffer size in bytes: 32000 bytes = 1 seconds * 2 bytes/sample * 1 channel(mono) * 16000 samples/s
			// buffer size in bytes: 160ms * 16000 * 2 / 1000
			int nBufSizeInByte = 16 * 10 * mSampleRate / 1000;	
			// 2560 bytes / 2 = 1280 samples, one CVOCAddSample call per block.
			int nSampleSize = nBufSizeInByte / 2;
			short[] nSampleData = new short[nSampleSize];
		
			cWave.initialize(1
							,16
							,mSampleRate
							,nBufSizeInByte
							,25);

			if (!cWave.isInitOK()){				
	  
				// retry once with the same settings
				cWave.initialize(1
									,16
									,mSampleRate
									,nBufSizeInByte
									,25);
				// Ends before START, so the listener gets MSG_RECORD_FAIL and no
				// MSG_RECOGNITION_END, and the engine is never started.
				if (!cWave.isInitOK()) {					
					mHandler.sendMessage(mHandler.obtainMessage(CNPMessage.MSG_RECORD_FAIL, 0, 0));
					return;
				}/*--- End of if (!cWave.isInitOK()) ---*/
			}/*--- End of if ---*/
			

			
			Debug.d(TAG, "mCNPRecog Step.0");
			mHandler.sendMessage(mHandler.obtainMessage(CNPMessage.MSG_RECOGNITION_START, 0, 0)); 
			Debug.d(TAG, "mCNPRecog Step.0.1");

			try {
				if (mbDumpWave) {
					Date curTime = new Date();
					SimpleDateFormat dater = new SimpleDateFormat("yyyyMMdd_HHmmss");
					// Second resolution: two dumps in the same second get the same name.
					String dump_filename = String.format("record_%s.wav", dater.format(curTime));
					cCNPWave = new WaveFile(mContext, dump_filename);
					cCNPWave.setFormat(16, 1, mSampleRate);				
				}//if mbDumpWave
				
				int nCount = 0;
				// 10000 / 80 + 10 = 135 blocks, ten blocks beyond the timeout.
				int nMaxCount = mCNPTimeout/80 + 10;
				Debug.d(TAG, "mCNPRecog Step.1");						
				cWave.start();
				Debug.d(TAG, "mCNPRecog Step.2");
				
				// Start to do recognition
				int nResult = mCNP.CVOCRecogStart(mACNPHandler[m_nActiveRecogType]);

				if (nResult != 0) {
					Debug.d(TAG, "Fail to start recognition. error code =" + nResult);
					throw new Exception("Fail to start recognition");
				}				
				
				Debug.d(TAG, "mCNPRecog Step.3");												
				// A short read ends the loop with the status unchanged, normally FAIL.
				while (cWave.readShortWave(nSampleData) == nSampleData.length) {						
					// skip whole blocks until the header has been passed
					if (mTotalSize < mSkipRecodingHeaderSize) {
						mTotalSize += nSampleData.length;
						continue;
					}
					//add data to the buffer level by level
					nResult = mCNP.CVOCAddSample(mACNPHandler[m_nActiveRecogType], nSampleData,  nSampleData.length);
					
					// Written before the result check, so the dump also holds the block that ended
					// recognition.
					if (cCNPWave != null) {						
						cCNPWave.writeData(nSampleData);
						Debug.d(TAG, "waveFile.writeData(sample_data);");
					}
					
					nCount++;
					Debug.d(TAG, "block_number = " + nCount);

					if (nResult == 0) {//SUCCESS
						mbOver = true;
						return_value = CNPMessage.MSG_RECOGNITION_OK;
						Debug.d(TAG, "MSG_RECOGNITION_OK");
						break;
					}
					// -1052 and -1053 mean the engine still expects more samples
					if (nResult != -1052 && nResult != -1053) {						
						mbOver = true;
						if (nResult == -1101) {
							return_value = CNPMessage.MSG_RECOGNITION_TIMEOUT;
							Debug.d(TAG, "MSG_RECOGNITION_TIMEOUT");
							break;
						}
						return_value = CNPMessage.MSG_RECOGNITION_FAIL;
						Debug.d(TAG, "MSG_RECOGNITION_FAIL");
						break;
					}/*--- End of if (nResult != -1052 && nResult != -1053) ---*/
					// Checked after the engine result, so a block that finishes recognition on the
					// last count still reports OK.
					if (nCount > nMaxCount) {
						return_value =  CNPMessage.MSG_RECOGNITION_TIMEOUT;
						Debug.d(TAG, "MSG_RECOGNITION_TIMEOUT");
						break;						
					}/*--- End of if (nCount > nMaxCount) ---*/
					
					// Checked only after a full block has been read and passed to the engine.
					if(mbStop) {
						mbOver = true;
						return_value = CNPMessage.MSG_RECOGNITION_ABORT;
						Debug.d(TAG, "MSG_RECOGNITION_ABORT");
						break;
					}/*--- End of if ---*/	

				}/*--- End of while ext, recording thread ---*/
										
			}catch (FileNotFoundException e){
				mbOver = true;
				return_value = CNPMessage.MSG_RECOGNITION_OPEN_WAVE_FAIL;
				Debug.e(TAG, "MSG_RECOGNITION_OPEN_WAVE_FAIL", e);
			}catch (Exception e){
				mbOver = true;
				return_value = CNPMessage.MSG_RECOGNITION_FAIL;
				Debug.e(TAG, "MSG_RECOGNITION_FAIL", e);
			}finally{
				Debug.d(TAG, "mCNPRecog Step.6");
				try {
					if (bOpenFSuccess)
						dis.close();
					if (bOpenOKSuccess)
						dos.close();
					if (cCNPWave != null)
						cCNPWave.close();
				}catch (Exception e) {}
				try {
					cWave.stop();
					cWave.release();
				}catch (Exception e) {}
				Debug.d(TAG, "mCNPRecog Step.6.1");

				// A pending stop overrides every earlier status here, OK included.
				if ( mbStop){
					mbOver = true;
					return_value = CNPMessage.MSG_RECOGNITION_ABORT;									
				}/*--- End of if ( mbStop) ---*/
			}/*--- End of finally ---*/
			
			//end recognition
			mCNP.CVOCRecogEnd(mACNPHandler[m_nActiveRecogType]);
			// The status travels in arg1.
			mHandler.sendMessage(mHandler.obtainMessage(CNPMessage.MSG_RECOGNITION_END, return_value, 0));		                    
			Debug.d(TAG, "Recognition ends : " + return_value);
		}/*--- End of run() ---*/
	};/*--- End of mCNPRecog ---*/


}/*--- End of class CNPRecog ---*/
