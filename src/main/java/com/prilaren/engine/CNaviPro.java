package com.prilaren.engine;

import com.tortafen.utility.DataDirectoryHelper;

/**
 * Engine bindings made of instance natives, so a CNaviPro object is needed to call them. Array
 * arguments such as obsPV, inFlag and the out arrays of CVOCGetMixtureNBest must be allocated by
 * the caller, since the native side can only write into arrays it is given.
 */
public class CNaviPro 
{
	//...................
	// Error Code
	//...................
	public static final int CVOC_SUCCESS   = (0);

	/**
	 * Every error code is negative and success is 0. The codes fall in groups starting at -1000,
	 * -1050 and -1099.
	 */
	public static final int CVOC_ERR_SDKError					= (-1000);
	public static final int CVOC_ERR_IllegalHandle				= (-1001);
	public static final int CVOC_ERR_IllegalParam				= (-1002);
	public static final int CVOC_ERR_LeaveNoMemory				= (-1003);
	public static final int CVOC_ERR_InitializeFailed			= (-1004);
	public static final int CVOC_ERR_LoadDLLFailed				= (-1005);
	public static final int CVOC_ERR_LoadModelFailed			= (-1006);
	public static final int CVOC_ERR_LoadFuncFailed				= (-1007);
	public static final int CVOC_ERR_DecodeINIFailed			= (-1008);
	public static final int CVOC_ERR_SetNoParam					= (-1009);
	public static final int CVOC_ERR_ParseEINFailed				= (-1010);
	public static final int CVOC_ERR_OpenFileFailed				= (-1011);
	public static final int CVOC_ERR_CheckFileFailed			= (-1012);

	public static final int CVOC_ERR_BuildNewWord				= (-1013);
	public static final int CVOC_ERR_OpenRecognizer				= (-1014);
	public static final int CVOC_ERR_NewWordNumExceedMax		= (-1015);

	public static final int CVOC_ERR_NoUttrStart				= (-1050);
	public static final int CVOC_ERR_NoResult					= (-1051);
	public static final int CVOC_ERR_NeedMoreSample				= (-1052);
	public static final int CVOC_ERR_FeaBufEmpty				= (-1053);

	public static final int CVOC_ERR_UnknownError				= (-1099);
	public static final int CVOC_ERR_Expired					= (-1100);
	public static final int CVOC_ERR_Timeout					= (-1101);
	
	//...................
	// CVOC_RESULT_KIND
	//...................
	public static final int CVOC_RES_KIND_CMD  = (0);
	/**
	 * Result kinds reuse 0, the same value as CVOC_SUCCESS, but form a separate set. Compare a
	 * kind only against these values.
	 */
	public static final int CVOC_RES_KIND_KEYWORD = (1);
	public static final int CVOC_RES_KIND_ADDRESS = (2);
	public static final int CVOC_RES_KIND_POI = (3);
	public static final int CVOC_RES_KIND_ROAD    = (4);
	public static final int CVOC_RES_KIND_CROSSROAD    = (5);

	//...................
	// Function description
	//...................
	
	// Set the library file and resource folder directory 
	public native int CVOCSetLibDir(String inLibDir, String inResDir);
	
	// Initiation and get the plugin's verion information
	public native int CVOCInit(String inCINI, int[] obsPV);
	
	// Initiation and get the plugin's verion information accroding to the extra data and flag
	public native int CVOCInitEx(String inCINI, String inExtraData,int[] inFlag, int inCardLibInfoSize, int[] obsPV);
	
	// Set time length of timeout for waiting sentence start or waiting for new sample in stream mode
	public native int CVOCSetTimeout(int inCVOC, int inBeginSpeakTimeout, int inContinuousSpeakTimeout);

	// Add samples into engine
	public native int CVOCAddSample(int inCVOC, short[] inSample, int inSize);

	// Get the n-best result
	public native int CVOCGetMixtureNBest(int inCVOC, int[] outKinds, char[] outPath, int[] outPathNum, int[] outScore, int[] outSNRdB, int[] outLevel);
	
	// Release the resource acquired in initialization
	public native int CVOCRelease(int CVOC);

	// Start recognition
	public native int CVOCRecogStart(int CVOC);
	
	// End recognition
	public native int CVOCRecogEnd(int CVOC);
		
    // Get New Word Number
	public native int CVOCGetNewWordNum(int CVOC);
		
	// Get the maximum number of words be allowed to generate
	public native int CVOCGetMaxNumNewWord();
	
	
	//...................
	// Load library
	//...................
	static
	{
		// Same rule as in CBSDKTool: System.load needs an absolute library path, and a failure
		// here makes every later use of the class fail.
		System.load(DataDirectoryHelper.VR.getLibPathFormat("CNaviPro"));
	}

}
