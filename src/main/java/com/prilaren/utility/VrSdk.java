/*
 * Wraps a native speech engine and an audio player behind one object. Native objects are held as
 * int handles: a lexicon is created first and its handle is passed in to build the recognizer,
 * which then takes commands, runs with an action id stored in mAction, and is read back through
 * getNBest or getResult. Both readers return results only when the caller passes result code 1 and
 * the stored action is one of the two VSR actions. Playback goes through a separate
 * PlayStreamAudio queue that createPlay must build before any play method runs. Teardown frees the
 * recognizer before its lexicon and zeroes both handles.
 */
package com.prilaren.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;

import com.prilaren.debug.Debug;
import com.prilaren.engine.CBSDKTool;
import com.prilaren.engine.Lexicon;
import com.prilaren.engine.Vsr;
import com.tortafen.utility.vr.VRUtils;
import com.velvalia.asr.BaseVoiceSdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The handle fields use 0 to mean "not created", and AddCommand and RemoveAllCommand check that
 * before calling into the engine.
 */
public class VrSdk extends BaseVoiceSdk {

	/**
	 * Language codes are the first argument to specifyLanguage, and SUBLANG_ codes are the second;
	 * sublanguage values restart at 1 under each language, so a sublanguage is only meaningful
	 * next to its own language.
	 */
	public static final byte LANG_NEUTRAL = 0x00;
	public static final byte LANG_ARABIC = 1;
	public static final byte SUBLANG_ARABIC_SAUDI_ARABIA = 0x01;
	public static final byte SUBLANG_ARABIC_IRAQ = 0x02;
	public static final byte SUBLANG_ARABIC_EGYPT = 0x03;
	public static final byte SUBLANG_ARABIC_LIBYA = 0x04;
	public static final byte SUBLANG_ARABIC_ALGERIA = 0x05;
	public static final byte SUBLANG_ARABIC_MOROCCO = 0x06;
	public static final byte SUBLANG_ARABIC_TUNISIA = 0x07;
	public static final byte SUBLANG_ARABIC_OMAN = 0x08;
	public static final byte SUBLANG_ARABIC_YEMEN = 0x09;
	public static final byte SUBLANG_ARABIC_SYRIA = 0x0a;
	public static final byte SUBLANG_ARABIC_JORDAN = 0x0b;
	public static final byte SUBLANG_ARABIC_LEBANON = 0x0c;
	public static final byte SUBLANG_ARABIC_KUWAIT = 0x0d;
	public static final byte SUBLANG_ARABIC_UAE = 0x0e;
	public static final byte SUBLANG_ARABIC_BAHRAIN = 0x0f;
	public static final byte SUBLANG_ARABIC_QATAR = 0x10;
	public static final byte LANG_BULGARIAN = 2;
	/**
	 * Shared sublanguage value for languages that define no regional variants of their own.
	 */
	public static final byte SUBLANG_DEFAULT = 0x01;
	public static final byte LANG_CATALAN = 3;
	public static final byte LANG_CHINESE = 4;
	public static final byte SUBLANG_CHINESE_TRADITIONAL = 0x01;
	public static final byte SUBLANG_CHINESE_SIMPLIFIED = 0x02;
	public static final byte SUBLANG_CHINESE_HONGKONG = 0x03;
	public static final byte SUBLANG_CHINESE_SINGAPORE = 0x04;
	public static final byte SUBLANG_CHINESE_MACAU = 0x05;
	public static final byte LANG_CZECH = 5;
	public static final byte LANG_DANISH = 6;
	public static final byte LANG_GERMAN = 7;
	public static final byte SUBLANG_GERMAN = 0x01;
	public static final byte SUBLANG_GERMAN_SWISS = 0x02;
	public static final byte SUBLANG_GERMAN_AUSTRIAN = 0x03;
	public static final byte SUBLANG_GERMAN_LUXEMBOURG = 0x04;
	public static final byte SUBLANG_GERMAN_LIECHTENSTEIN = 0x05;
	public static final byte LANG_GREEK = 8;
	public static final byte LANG_ENGLISH = 9;
	public static final byte SUBLANG_ENGLISH_US = 0x01;
	public static final byte SUBLANG_ENGLISH_UK = 0x02;
	public static final byte SUBLANG_ENGLISH_AUS = 0x03;
	public static final byte SUBLANG_ENGLISH_CAN = 0x04;
	public static final byte SUBLANG_ENGLISH_NZ = 0x05;
	public static final byte SUBLANG_ENGLISH_EIRE = 0x06;
	public static final byte SUBLANG_ENGLISH_SOUTH_AFRICA = 0x07;
	public static final byte SUBLANG_ENGLISH_JAMAICA = 0x08;
	public static final byte SUBLANG_ENGLISH_CARIBBEAN = 0x09;
	public static final byte SUBLANG_ENGLISH_BELIZE = 0x0a;
	public static final byte SUBLANG_ENGLISH_TRINIDAD = 0x0b;
	public static final byte SUBLANG_ENGLISH_ZIMBABWE = 0x0c;
	public static final byte SUBLANG_ENGLISH_PHILIPPINES = 0x0d;
	public static final byte LANG_SPANISH = 10;
	public static final byte SUBLANG_SPANISH = 0x01; /* Spanish (Castilian) */
	public static final byte SUBLANG_SPANISH_MEXICAN = 0x02;
	public static final byte SUBLANG_SPANISH_MODERN = 0x03;
	public static final byte SUBLANG_SPANISH_GUATEMALA = 0x04;
	public static final byte SUBLANG_SPANISH_COSTA_RICA = 0x05;
	public static final byte SUBLANG_SPANISH_PANAMA = 0x06;
	public static final byte SUBLANG_SPANISH_DOMINICAN_REPUBLIC = 0x07;
	public static final byte SUBLANG_SPANISH_VENEZUELA = 0x08;
	public static final byte SUBLANG_SPANISH_COLOMBIA = 0x09;
	public static final byte SUBLANG_SPANISH_PERU = 0x0a;
	public static final byte SUBLANG_SPANISH_ARGENTINA = 0x0b;
	public static final byte SUBLANG_SPANISH_ECUADOR = 0x0c;
	public static final byte SUBLANG_SPANISH_CHILE = 0x0d;
	public static final byte SUBLANG_SPANISH_URUGUAY = 0x0e;
	public static final byte SUBLANG_SPANISH_PARAGUAY = 0x0f;
	public static final byte SUBLANG_SPANISH_BOLIVIA = 0x10;
	public static final byte SUBLANG_SPANISH_EL_SALVADOR = 0x11;
	public static final byte SUBLANG_SPANISH_HONDURAS = 0x12;
	public static final byte SUBLANG_SPANISH_NICARAGUA = 0x13;
	public static final byte SUBLANG_SPANISH_PUERTO_RICO = 0x14;
	public static final byte LANG_FINNISH = 11;
	public static final byte LANG_FRENCH = 12;
	public static final byte SUBLANG_FRENCH = 0x01;
	public static final byte SUBLANG_FRENCH_BELGIAN = 0x02;
	public static final byte SUBLANG_FRENCH_CANADIAN = 0x03;
	public static final byte SUBLANG_FRENCH_SWISS = 0x04;
	public static final byte SUBLANG_FRENCH_LUXEMBOURG = 0x05;
	public static final byte SUBLANG_FRENCH_MONACO = 0x06;
	public static final byte LANG_HEBREW = 13;
	public static final byte LANG_HUNGARIAN = 14;
	public static final byte LANG_ICELANDIC = 15;
	public static final byte LANG_ITALIAN = 16;
	public static final byte SUBLANG_ITALIAN = 0x01;
	public static final byte SUBLANG_ITALIAN_SWISS = 0x02;
	public static final byte LANG_JAPANESE = 17;
	public static final byte LANG_KOREAN = 18;
	public static final byte SUBLANG_KOREAN = 0x01;
	public static final byte LANG_DUTCH = 19;
	public static final byte SUBLANG_DUTCH = 0x01;
	public static final byte SUBLANG_DUTCH_BELGIAN = 0x02;
	public static final byte LANG_NORWEGIAN = 20;
	public static final byte SUBLANG_NORWEGIAN_BOKMAL = 0x01;
	public static final byte SUBLANG_NORWEGIAN_NYNORSK = 0x02;
	public static final byte LANG_POLISH = 21;
	public static final byte LANG_PORTUGUESE = 22;
	public static final byte SUBLANG_PORTUGUESE = 0x02;
	public static final byte SUBLANG_PORTUGUESE_BRAZILIAN = 0x01;
	public static final byte LANG_ROMANIAN = 24;
	public static final byte LANG_RUSSIAN = 25;
	public static final byte LANG_CROATIAN = 26;
	public static final byte LANG_SERBIAN = 26;
	public static final byte SUBLANG_SERBIAN_LATIN = 0x02;
	public static final byte SUBLANG_SERBIAN_CYRILLIC = 0x03;
	public static final byte LANG_SLOVAK = 27;
	public static final byte LANG_ALBANIAN = 28;
	public static final byte LANG_SWEDISH = 29;
	public static final byte SUBLANG_SWEDISH = 0x01;
	public static final byte SUBLANG_SWEDISH_FINLAND = 0x02;
	public static final byte LANG_THAI = 30;
	public static final byte LANG_TURKISH = 31;
	public static final byte LANG_URDU = 32;
	public static final byte SUBLANG_URDU_PAKISTAN = 0x01;
	public static final byte SUBLANG_URDU_INDIA = 0x02;
	public static final byte LANG_INDONESIAN = 33;
	public static final byte LANG_UKRAINIAN = 34;
	public static final byte LANG_BELARUSIAN = 35;
	public static final byte LANG_SLOVENIAN = 36;
	public static final byte LANG_ESTONIAN = 37;
	public static final byte LANG_LATVIAN = 38;
	public static final byte LANG_LITHUANIAN = 39;
	public static final byte SUBLANG_LITHUANIAN = 0x01;
	public static final byte SUBLANG_LITHUANIAN_CLASSIC = 0x02;
	public static final byte LANG_FARSI = 41;
	public static final byte LANG_VIETNAMESE = 42;
	public static final byte LANG_ARMENIAN = 43;
	public static final byte LANG_AZERI = 44;
	public static final byte SUBLANG_AZERI_LATIN = 0x01;
	public static final byte SUBLANG_AZERI_CYRILLIC = 0x02;
	public static final byte LANG_BASQUE = 45;
	public static final byte LANG_MACEDONIAN = 47;
	public static final byte LANG_AFRIKAANS = 54;
	public static final byte LANG_GEORGIAN = 55;
	public static final byte LANG_FAEROESE = 56;
	public static final byte LANG_HINDI = 57;
	public static final byte LANG_MALAY = 62;
	public static final byte SUBLANG_MALAY_MALAYSIA = 0x01;
	public static final byte SUBLANG_MALAY_BRUNEI_DARUSSALAM = 0x02;
	public static final byte LANG_KAZAK = 63;
	public static final byte LANG_SWAHILI = 65;
	public static final byte LANG_UZBEK = 67;
	public static final byte SUBLANG_UZBEK_LATIN = 0x01;
	public static final byte SUBLANG_UZBEK_CYRILLIC = 0x02;
	public static final byte LANG_TATAR = 68;
	public static final byte LANG_BENGALI = 69;
	public static final byte LANG_PUNJABI = 70;
	public static final byte LANG_GUJARATI = 71;
	public static final byte LANG_ORIYA = 72;
	public static final byte LANG_TAMIL = 73;
	public static final byte LANG_TELUGU = 74;
	public static final byte LANG_KANNADA = 75;
	public static final byte LANG_MALAYALAM = 76;
	public static final byte LANG_ASSAMESE = 77;
	public static final byte LANG_MARATHI = 78;
	public static final byte LANG_SANSKRIT = 79;
	public static final byte LANG_KONKANI = 87;
	public static final byte LANG_MANIPURI = 88;
	public static final byte LANG_SINDHI = 89;
	public static final byte LANG_KASHMIRI = 96;
	public static final byte SUBLANG_KASHMIRI_INDIA = 0x02;
	public static final byte LANG_NEPALI = 97;
	public static final byte SUBLANG_NEPALI_INDIA = 0x02;
	
    /* Action Id. */
    public static final int ACTION_NONE = 0;
    /**
     * startRecog stores one of these in mAction; getNBest and getResult read engine results only
     * for ACTION_8K_VSR (1) or ACTION_16K_VSR (2), so ACTION_NONE yields an empty list or no
     * dialog.
     */
    public static final int ACTION_8K_VSR = ACTION_NONE + 1;
    public static final int ACTION_16K_VSR = ACTION_NONE + 2;

    /* Engine Supported. */
    public static final int NO_ENGINE = 0xC9;
    /**
     * The four values run consecutively from 0xC9 to 0xCC; setEngine compares the engine's report
     * against ALL_8K_16K_ENGINE.
     */
    public static final int ONLY_16K_ENGINE = NO_ENGINE + 1;
    public static final int ONLY_8K_ENGINE = NO_ENGINE + 2;
    public static final int ALL_8K_16K_ENGINE = 0xCC;

    /**
     * Values for the nType argument of AddTTSToPlay, which hands them unchanged to the player.
     */
    public static final int TTS_TYPE_NORMAL = 0;  //一般字串
    public static final int TTS_TYPE_NAME = 1;    //人名
    public static final int TTS_TYPE_TIME = 2;    //時間
    public static final int TTS_TYPE_DATE = 3;    //日期
    public static final int TTS_TYPE_WEEKDAY = 4; //星期
    public static final int TTS_TYPE_ORDINAL = 5; //序數詞，如第一、第二...
    public static final int TTS_TYPE_WORD = 6;    //單個單詞
    public static final int TTS_TYPE_PROMPT = 7;  //提示詞語
    public static final int TTS_TYPE_NUMBER = 8;  
    public static final int TTS_TYPE_DIGIT = 9;  //Digits
    public static final int TTS_TYPE_DIGIT2 = 10;		


	/**
	 * Row indices for mCommandSet; CATEGORY_COUNT sizes its outer array, so a new category needs a
	 * value below it and a larger count.
	 */
	public static final int CATEGORY_SINGLE = 0;
	public static final int CATEGORY_PRE = 1;
	public static final int CATEGORY_CENTRAL = 2;
	public static final int CATEGORY_POST = 3;
	public static final int CATEGORY_COUNT = 4;

    private static final String TAG = "VrSdk";
	/**
	 * Command ID floors per category: single 1000, pre 2000, central 3000, post 4000.
	 */
	private static final int CENTRAL_CMD_ID_MIN = 3000;
	private static final int POST_CMD_ID_MIN    = 4000;
	private static final int PRE_CMD_ID_MIN     = 2000;
	private static final int SINGLE_CMD_ID_MIN  = 1000;

    /**
     * Static and volatile, so all instances share one value and a write from one thread is seen by
     * reads on others.
     */
    public static volatile int mLoop = 0;
	
	/**
	 * Set by readFromFile; it keeps its earlier value, null at first, when reading throws.
	 */
	private CommandIni mCommandIni = null;
	private int        mCurrentListItemIndex = -1;
	private int        mCurrentCategoryIndex = -1;

    private PlayStreamAudio mPlay;
    private Recognizer mRecog;
    /**
     * Native handles; 0 means absent, and createRecognizer and destroyRecognizer are the only
     * methods here that change them.
     */
    private int mLexMgr = 0;
    private int mVSR = 0;
    private int mTTS = 0;
    /**
     * Read by getNBest and getResult to decide whether the engine holds results worth reading.
     */
    private int mAction = ACTION_NONE;

    private Context mContext;
    private Handler mHandler;
	private CommandItem[][] mCommandSet;

    /**
     * Only the outer array of mCommandSet is allocated, with every row left null; the player and
     * recognizer are built later by createPlay and createRecognizer.
     */
    public VrSdk(Context ctx, Handler handler) {
    	mCommandIni   = null;
    	mCommandSet   = new CommandItem[CATEGORY_COUNT][];
        mContext      = ctx;
        mHandler      = handler;        
    }

	/**
	 * The "Unicode" charset name is Java's UTF-16 alias, so the byte order comes from a leading
	 * byte-order mark; an IOException, including an unknown charset, is only logged.
	 */
	public void readFromFile(InputStream isCommandsINI) {
        try {
        	mCommandIni = new CommandIni(new InputStreamReader(isCommandsINI, "Unicode"));
        } catch (IOException ioe) {
        	Debug.e(TAG, ioe.toString());
        }        
	}	
    /**
     * Pass a LANG_ constant with a SUBLANG_ constant of that same language; the engine's return
     * code comes back unchanged.
     */
    public int specifyLanguage(byte nLang, byte nSubLang) {
        return CBSDKTool.specifyLanguage(nLang, nSubLang);
    }

    public void setLibResDir(String strLib, String strBin) {
        CBSDKTool.setLibResDir(strLib, strBin);
    }

    /**
     * Reads what the engine reports and writes it back; a value other than ALL_8K_16K_ENGINE is
     * logged as an error, yet is still applied. For example, a report of ONLY_16K_ENGINE (0xCA)
     * leads to setEngineSupported(0xCA).
     */
    public void setEngine() {
		int mSupportEngine = CBSDKTool.getEngineSupported();
		if (mSupportEngine != ALL_8K_16K_ENGINE) { // Only 8K or 16K sample Rate rcg.
			Debug.d(TAG, "Engine sample rate error");
			CBSDKTool.setEngineSupported(mSupportEngine);
		} else {
			Debug.d(TAG, "setEngineSupported = ALL_8K_16K_ENGINE");
			CBSDKTool.setEngineSupported(ALL_8K_16K_ENGINE);
		}
		Debug.d(TAG, "mSupportEngine = " + mSupportEngine);
    }

    public int getEngineSupported() {
        return CBSDKTool.getEngineSupported();
    }
    /**
     * Must run before any play, add, speed or clear method, because those call mPlay without a
     * null check and throw NullPointerException after ReleasePlay.
     */
    public int createPlay() {
        mPlay = new PlayStreamAudio(mContext, mHandler);
        if (mPlay == null) {
            return -1;
        }
        mPlay.init();
        return 0;
    }

    public void StartPlay() {
        mPlay.play();
    }
    public void StartPlay(boolean bBeep) {
        mPlay.play(bBeep);
    }
    /**
     * Queues text to be spoken; nType should be one of the TTS_TYPE_ constants.
     */
    public void AddTTSToPlay(String strTTS, int nType) {
        mPlay.addTTSAudioItem(strTTS, nType);
    }
    public void AddWaveFileToPlay(String filePath) {
        mPlay.addWaveFileAudioItem(filePath);
    }

    public void AddWaveBufferToPlay(short[] samples) {
        mPlay.addWaveBufferAudioItem(samples, true);
    }
    
    public void SetSpeedOfTTS(int nTTSIndex, int nSpeed) {
    	mPlay.setSpeedofTTS(nTTSIndex, nSpeed);
    }

    public void ClearPlay() {
        mPlay.clearItems();
    }

	/**
	 * Clearing after stopping keeps a later StartPlay from replaying the items that were queued
	 * before the stop.
	 */
	public void stopPlay() {
		mPlay.stop(0L);
        mPlay.clearItems();
	}
	
    /**
     * A second call does nothing, since the field is nulled after release and checked before it.
     */
    public void ReleasePlay() {
        if (mPlay != null) {
            mPlay.release();
        }
        mPlay = null;
    }

    /**
     * Returns 0 on success or -1 when either handle comes back 0; if only the recognizer fails,
     * the lexicon handle stays set and destroyRecognizer still frees it.
     */
    public int createRecognizer() {
        mLexMgr = Lexicon.Create();
        if (mLexMgr == 0) {
            return -1;
        }

        // The recognizer is built on the lexicon handle, so the lexicon must outlive it.
        mVSR = Vsr.CreateRecognizer(mLexMgr, null, 0, null, 0, null, 0, 0);
        if (mVSR == 0) {
            Debug.d(TAG, "fail to create recognizer.");
            return -1;
        }
		
		Vsr.SetRejectionLevel(mVSR, VRUtils.VR_VSR_REJECTION_LEVEL);

        mRecog = new Recognizer(mContext, mHandler);
        return (mRecog == null) ? -1 : 0;
    }

    /**
     * The action is stored before starting so that getNBest and getResult, called once recognition
     * finishes, see the action that produced the results.
     */
    public void startRecog(int action) {
        mAction = action;
        mRecog.start(mVSR, action);
    }

    public void stopRecog() {
        mRecog.stop();
    }

    /**
     * Frees the recognizer before the lexicon it was built on; zeroed handles make repeated calls
     * do nothing and make AddCommand return -1.
     */
    public void destroyRecognizer() {
        if (mVSR != 0) {
            Vsr.DestroyRecognizer(mVSR);
            mVSR = 0;
        }

        if (mLexMgr != 0) {
            Lexicon.Destroy(mLexMgr);
            mLexMgr = 0;
        }
    }

    /**
     * Returns null for every result code except 1, and an empty list for code 1 when mAction is
     * not a VSR action. The loop stops at the first index where GetNBestPath returns non-zero, so
     * the list can hold fewer than nNBest entries. If outCmdID is given it needs at least three
     * slots, and each slot is overwritten by every entry that has that part.
     */
    public ArrayList<String> getNBest(int result, int nNBest, Integer[] outCmdID) {
        // One set of 128-char buffers is reused for every entry, which is why the lengths are
        // reset inside the loop.
        char[] preCommand = new char[128];
        char[] centralCommand = new char[128];
        char[] postCommand = new char[128];
        short[] cmdScore = new short[1];
        int[] cmdLength = new int[3];
        int[] cmdID = new int[3];
        ArrayList<String> NBest = null;
        switch (result) {
            case 3: // no result
                Debug.d(TAG, "No result !!");
                break;

            case 2: // aborted
                Debug.d(TAG, "Recognition aborted !!");
                break;

			case 4: // wave file could not be opened
                Debug.d(TAG, "Fail to open wave file !!");
                break;

            case 5: // recognition failed
                Debug.d(TAG, "Recognition failed !!");
                break;

            case 1: // recognition OK
                NBest = new ArrayList<String>();
                Debug.d(TAG, "MSG_RECOGNITION_OK");
                if ((mAction == ACTION_8K_VSR) || (mAction == ACTION_16K_VSR)) {
                    for (int i = 0; i < nNBest; i++) {
                        String preString = null;
                        String centralString = null;
                        String postString = null;
                        // Each call overwrites these with the actual lengths, terminator included,
                        // so they are reset to the 128-char buffer size before every entry.
                        cmdLength[2] = 128;
                        cmdLength[1] = 128;
                        cmdLength[0] = 128;
                        if (Vsr.GetNBestPath(mVSR, i, cmdScore, preCommand, centralCommand, postCommand,
                                             cmdLength, cmdID) == 0) {
                            // A length of 0 marks an absent part; otherwise the length counts a
                            // terminator, so 5 gives a 4-char string from indices 0 to 3.
                            if (cmdLength[0] != 0) {
                            	for (int j=0; j<cmdLength[0]; j++) {
                            		Debug.d(TAG, String.format("preCommand[%d] = %c", j, preCommand[j]));
                            	}
                                preString =
                                    new String(preCommand, 0, cmdLength[0] - 1);
								Debug.d(TAG, "cmdLength[0] = " + cmdLength[0] + ", " 
										+ preString +", "+cmdID[0]);
								// The ID slot is written only when this part is present, so an
								// absent part leaves the ID from an earlier entry in place.
								if (outCmdID != null) outCmdID[0] = new Integer(cmdID[0]);
                            }else
								Debug.d(TAG, "cmdLength[0] == 0");
                            if (cmdLength[1] != 0) {
								Debug.d(TAG, "cmdLength[1] == " + cmdLength[1]);
                            	for (int j=0; j<cmdLength[1]; j++) {
                            		Debug.d(TAG, String.format("centralCommand[%d] = %c", j, centralCommand[j]));
                            	}
                            	centralString =
                                    new String(centralCommand, 0, cmdLength[1] - 1);
								Debug.d(TAG, "cmdLength[1] = " + cmdLength[1] + ", " 
										+ centralString +", "+cmdID[1]);
								if (outCmdID != null) outCmdID[1] = new Integer(cmdID[1]);
                            }else
								Debug.d(TAG, "cmdLength[1] == 0");
                            if (cmdLength[2] != 0) {
                            	for (int j=0; j<cmdLength[2]; j++) {
                            		Debug.d(TAG, String.format("postCommand[%d] = %c", j, postCommand[j]));
                            	}
                            	postString =
                                    new String(postCommand, 0, cmdLength[2] - 1);
								Debug.d(TAG, "cmdLength[2] = " + cmdLength[2] + ", " 
										+ postString +", "+cmdID[2]);
								if (outCmdID != null) outCmdID[2] = new Integer(cmdID[2]);
                            }else
								Debug.d(TAG, "cmdLength[2] == 0");
                            // Three shapes are formatted directly: pre+central+post, pre+central,
                            // or central alone. Any other shape adds its present parts joined, so
                            // list positions always match i.
                            if ((preString != null) && (centralString != null) && (postString != null)) {
                                // Inserting at index i works because every successful pass adds
                                // exactly one element and a failed pass breaks out, so the list
                                // size always equals i here.
                                NBest.add(i, String.format("%s %s %s", preString, centralString, postString));
                            } else if ((preString != null) && (centralString != null) && (postString == null)) {
                                NBest.add(i, String.format("%s %s", preString, centralString));
                            } else if ((preString == null) && (centralString != null) && (postString == null)) {
                                NBest.add(i, String.format("%s", centralString));
                            } else {
                                // For example, pre "call", no central and post "home" give "call
                                // home"; trim drops the trailing space left when post is absent.
                                NBest.add(i, ((preString == null ? "" : preString + " ")
                                        + (centralString == null ? "" : centralString + " ")
                                        + (postString == null ? "" : postString)).trim());
                            }
                            Debug.d(TAG, i + ", " + NBest.get(i));
                        } else {
                            break;
                        }
                    }
                }
                break;
        }
        return NBest;
    }
    /**
     * Same as the three-argument form, without reporting command IDs.
     */
    public ArrayList<String> getNBest(int result, int nNBest) {
    	return getNBest(result, nNBest, null);
    }

    /**
     * Acts only on result code 1 with a VSR action, reading the single best result and showing it
     * in a dialog; other codes do nothing.
     */
    public void getResult(int result) {
        char[] preCommand = new char[128];
        char[] centralCommand = new char[128];
        char[] postCommand = new char[128];
        int[] cmdLength = new int[3];
		int[] cmdID = new int[3];

        switch (result) {
            case 1: // recognition OK
                Debug.d(TAG, "MSG_RECOGNITION_OK");
                if ((mAction == ACTION_8K_VSR) ||
                    (mAction == ACTION_16K_VSR)) {
                    String preString;
                    String centralString;
                    String postString;

                    // Each length is set to the 128-char buffer size before the call, as getNBest
                    // does.
                    for (int i = 0; i < cmdLength.length; i++) {
                        cmdLength[i] = 128;
                    }

					Vsr.GetResultEx(mVSR, preCommand, centralCommand, postCommand,
                                  cmdLength, cmdID);

                    // An ID equal to Integer.MAX_VALUE marks a part as absent and gives ""; a
                    // present part drops its terminator the same way getNBest does.
                    preString = (cmdID[0] == Integer.MAX_VALUE) ? "" : String.valueOf(
                                    preCommand, 0, cmdLength[0] - 1);
                    centralString = (cmdID[1] == Integer.MAX_VALUE) ? "" : String.valueOf(
                                        centralCommand, 0, cmdLength[1] - 1);
                    postString =(cmdID[2] == Integer.MAX_VALUE) ? "" : String.valueOf(
                                    postCommand, 0, cmdLength[2] - 1);

					Debug.d(TAG, "preString"+preString+",\ncentralString ="+centralString+",\npostString ="+postString);

                    // showResult also calls the no-argument getNBest, so the dialog shows the best
                    // result and up to five N-best lines.
                    showResult(preString, centralString, postString);
                }
                break;
        }
    }

    /**
     * AlertDialog.Builder.show must run on the UI thread, and mContext must be a context that can
     * host a dialog.
     */
    public void showAlert(String msg, int icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(msg);
        builder.setTitle("VsrRecognizer");
        builder.setPositiveButton("OK", null);
        builder.setIcon(icon);
        builder.show();
    }

    /**
     * The fourth %s takes the newline-separated N-best text built by getNBest().
     */
    public void showResult(String preCommand, String centralCommand, String postCommand) {

        showAlert(String.format("Recognition Result :\n" + "%s %s %s\n\nN-Best :\n" + "%s",
                      preCommand, centralCommand, postCommand, getNBest()),
                  android.R.drawable.ic_dialog_info);
    }

    /**
     * Each central candidate is followed by a comma, so ["a", "b"] shows as "a,b,".
     */
    public void showResult(String preCommand, String[] centralCommand, String postCommand) {
        String central = "";
        for (int i = 0; i < centralCommand.length; i++) {
            String temp = centralCommand[i] + ",";
            central = central + temp;
        }
        showAlert(String.format(
            "Recognition Result (Homonym) :\n" + "Pre-Command : \n" + "%s\n" + "Central Command : \n" + "%s" + "\nPost Command : \n" + "%s" + "\n\nN-Best : \n" + "%s",
            preCommand,
            central,
            postCommand,
            getNBest()),
            android.R.drawable.ic_dialog_info);
    }
 
    /**
     * Probes indices 0 to 4. The first GetNBest call passes a null buffer to learn the length, the
     * second fills a buffer of exactly that size, and the last char is dropped as the terminator.
     * A missing index is skipped rather than ending the loop, and each kept entry ends with "\n".
     */
    public String getNBest() {
        int[] length = new int[1];
        int[] commandID = new int[1];
        String allString = "";

        for (int i = 0; i < 5; i++) {
            // Reset before each probe so a length left over from the previous index is not reused.
            length[0] = 0;
            // -14: no N-best entry at this index
            if (Vsr.GetNBest(mVSR, i, null, length, null, 8) != -14) {
                char[] commandString = new char[length[0]];
                Vsr.GetNBest(mVSR, i, commandString, length, commandID, 8);
				String temp = String.valueOf(commandString, 0, length[0] - 1);
                allString = allString + temp + "\n";
            }
        }

        return allString;
    }

	/**
	 * Returns -1 when no recognizer exists, otherwise the engine's own return code.
	 */
	public int AddCommand(String strCmd, boolean bIsName, int nCmdID, int nCmdAttribute) {
		if (mVSR == 0) return -1;
		return Vsr.AddCommandEx(mVSR, strCmd, bIsName, nCmdID, nCmdAttribute);
	}
	/**
	 * Lower-case alias with the same guard and result.
	 */
	public int addCommand(String strCmd, boolean bIsName, int nCmdID, int nCmdAttribute) {
		return AddCommand(strCmd, bIsName, nCmdID, nCmdAttribute);
	}
	/**
	 * Returns -1 without a recognizer; otherwise the engine removes every command matching
	 * nCmdAttribute and its code is returned.
	 */
	public int RemoveAllCommand(int nCmdAttribute) {
		if (mVSR == 0) return -1;
		return Vsr.RemoveAllCommandEx(mVSR, nCmdAttribute);
	}
}
