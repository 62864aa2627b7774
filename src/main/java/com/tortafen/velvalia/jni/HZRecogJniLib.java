package com.tortafen.velvalia.jni;

public class HZRecogJniLib
{
	static{
		try {
		    System.loadLibrary("nuro");
		} catch (UnsatisfiedLinkError e) {
			System.out.println("NaviJNI Load Failed!");
		}
	}
	
	public static final native boolean HZInitCharacterRecognition(String path);

	public static final native void HZSetParam(int index, int value);

	public static final native int HZGetParam(int index);

	public static final native String HZCharacterRecognize(short[] pStroke);

	public static final native boolean HZExitCharacterRecognition();

	
	/*************************************************************************
	 * Recognition range
	 ************************************************************************/
	public static final int RECOG_RANGE_ALL                 = 261919;  // All range
	public static final int RECOG_RANGE_NUMBER              = 1;       // Number       0x0001
	public static final int RECOG_RANGE_UPPERCASE           = 2;       // Upper case   0x0002
	public static final int RECOG_RANGE_LOWERCASE           = 4;       // Lower case   0x0004
	public static final int RECOG_RANGE_SYMBOL              = 6;       // Symbol       0x0006
	public static final int RECOG_RANGE_INTERPUNCTION       = 8;       // Interpunction0x0008
	public static final int RECOG_RANGE_GESTURE             = 16;      // Recognize DG_GESTURE   0x0010
	public static final int RECOG_RANGE_GB1_ONLY            = 256;     // GB1 only     0x0100
	public static final int RECOG_RANGE_GB1_BIG51           = 512;     // GB1 Big5 1st 0x0200
	public static final int RECOG_RANGE_GB1_BIG52           = 1024;    // GB1 Big5 2nd 0x0400
	public static final int RECOG_RANGE_GB2_ONLY            = 2048;    // GB2 only     0x0800
	public static final int RECOG_RANGE_GB2_BIG51           = 4096;    // GB2 Big5 1st 0x1000
	public static final int RECOG_RANGE_GB2_BIG52           = 8192;    // GB2 Big5 2nd 0x2000
	public static final int RECOG_RANGE_GB2_RADICAL         = 131072;   // GB2 Radical  0x20000
	
	public static final int RECOG_RANGE_BIG51_ONLY          = 16384;   // Big5 1st only 0x4000
	public static final int RECOG_RANGE_BIG52_ONLY          = 32768;   // Big5 2nd only 0x8000
	public static final int RECOG_RANGE_GBK_ONLY            = 65536;   // For GBK       0x10000
	
	public static final int RECOG_RANGE_GB1            = (RECOG_RANGE_GB1_ONLY  |RECOG_RANGE_GB1_BIG51| RECOG_RANGE_GB1_BIG52);                   // GB1
	public static final int RECOG_RANGE_GB2            = (RECOG_RANGE_GB2_ONLY  |RECOG_RANGE_GB2_BIG51| RECOG_RANGE_GB2_BIG52);                   // GB2
	public static final int RECOG_RANGE_GB             = (RECOG_RANGE_GB1|RECOG_RANGE_GB2);                                                       // GB1/2
	 
	public static final int RECOG_RANGE_BIG51          = (RECOG_RANGE_GB1_BIG51 | RECOG_RANGE_GB2_BIG51 | RECOG_RANGE_BIG51_ONLY);                // Big5 1st
	public static final int RECOG_RANGE_BIG52          = (RECOG_RANGE_GB1_BIG52 | RECOG_RANGE_GB2_BIG52 | RECOG_RANGE_BIG52_ONLY);                // Big5 2nd
	public static final int RECOG_RANGE_BIG5           = (RECOG_RANGE_GB1_BIG51 | RECOG_RANGE_GB2_BIG51 | RECOG_RANGE_GB1_BIG52|RECOG_RANGE_GB2_BIG52 | RECOG_RANGE_BIG51_ONLY | RECOG_RANGE_BIG52_ONLY);
	public static final int RECOG_RANGE_GBK            = (RECOG_RANGE_GBK_ONLY | RECOG_RANGE_GB1 |RECOG_RANGE_GB2 |RECOG_RANGE_BIG5 | RECOG_RANGE_GB2_RADICAL); // GBK 
	
	/*************************************************************************
	 * Yes/No parameter - PARAM_FULLHALF
	 ************************************************************************/
	public static final int FH_FULL                         = 0;  // for PARAM_FULLHALF
	public static final int FH_HALF                         = 1;  // for PARAM_FULLHALF

	/*************************************************************************
	 * Parameter - PARAM_DISPCODE
	 ************************************************************************/
	public static final int DP_NOCHANGE                     = 0;  // for PARAM_DISPCODE; no change.
	public static final int DP_TOSIMPLIFIED                 = 1;  // for PARAM_DISPCODE; return simplified CHT char
	public static final int DP_TOTRADITIONAL                = 2;  // for PARAM_DISPCODE; return traditional CHT char
	
	/*************************************************************************
	 * Control key defines - DG_ENTER, DG_BACKSPACE, DG_SPACE
	 ************************************************************************/
	public static final int DG_ZERO             = 0;
	public static final int DG_ENTER            = 13;  // Enter key
	public static final int DG_BACKSPACE        = 8;   // Backspace key
	public static final int DG_SPACE            = 32;  // Space key
	public static final int DG_UNDO             = 26;    
  	public static final int DG_COPY             = 27;  
   	public static final int DG_PASTE            = 28;  
  	public static final int DG_CUT              = 29;  
  	public static final int DG_DELETE           = 30;  
	public static final int DG_GESTURE_NUM      = 47;   
	
	/*************************************************************************
	 * Handwriting recognition mode
	 ************************************************************************/
	public static final int PARAM_CANDNUMB      =0; // Set number of candidates
	public static final int PARAM_RECORANG      =1; // Set Recognition range
	public static final int PARAM_DISPCODE      =2; // Simplfied or traditional
	public static final int PARAM_FULLHALF      =3; // Full size or half size
	public static final int PARAM_SPEEDUP       =5;
	public static final int PARAM_LANGUAGE      =6;
	public static final int PARAM_SLANTDEGREE   =7;

	public static final int MAX_CANDIDATE_NUM   = 50;
    public static final int SD_NONE             = 0;   // No skew alphanumeric recognition
    public static final int SD_90DEGREE         = 2;   // Support 90 degree skew recognition
    public static final int SD_180DEGREE        = 4;   // Support 180 degree skew recognition
    public static final int SD_360DEGREE        = 7;   // Support 360 degree skew recognition


    // Sample stroke data
    public static short pStroke1[] = {
        0x000a,0x0032,0x0032,0x0032,0x0064,0x0032,-1,0x0000,0x0001,0x0064,
        0x0032,0x0064,0x0078,0x0064,-1,0x0000,-1,-1
    };

    // Sample stroke data
    public static short pStroke2[] = {
        0x00f1,0x01c1,0x0140,0x00a5,0x017d,0x0037,0x0181,0x0032,0x0188,0x0031,
        0x0188,0x0046,0x0177,0x00ba,0x0171,0x00eb,0x016e,0x011f,0x0169,0x0153,
        0x015f,0x01c2,0x015d,0x01ed,0x015c,0x021a,0x0158,0x023f,0x0159,0x0250,
        0x015b,0x025e,0x015b,0x025f,0x015c,0x026b,0x015d,0x026e,0x015f,0x026e,
        0x0165,0x0256,0x0176,0x020f,0x0185,0x01db,0x0199,0x01a9,0x01ab,0x0173,
        0x01be,0x0143,0x01e3,0x00f0,0x01f3,0x00ce,0x0203,0x00b9,0x020a,0x00af,
        0x020f,0x00aa,0x0211,0x00a8,0x0214,0x00a9,0x0211,0x00c0,0x0201,0x00ff,
        0x01f4,0x0130,0x01d9,0x0197,0x01cd,0x01cd,0x01c2,0x0204,0x01b3,0x0269,
        0x01b1,0x0298,0x01b0,0x02be,0x01be,0x02ef,0x01bc,0x02e9,0x01bc,0x02e9,
        
        -1,0x0000,-1,-1
    };

    // Hotkey VK
    public static short iIntArray[] = {
       0x0d, 0x00, 0x00, 0x08, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
       0x20, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
       0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
       0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
       0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };	
}
