/*
 * Static helpers for the voice-recognition (VR) feature. They cover numeric command and list-type
 * codes, command phrase and prompt arrays loaded from resources, engine file groups with version
 * reporting, installing the native engine libraries, converting PCM bytes and shorts, text checks,
 * and uploading recorded audio. Most state is static and shared across the process. The vr* phrase
 * arrays and the VoiceWaveFile prompts stay null until init(Resources) fills them, and the nested
 * TimeDetector, Counter and EntryPage each hold one process-wide value. setupVrEngineFileToRam
 * copies the FILE_GROUP8 libraries from the external resource directory into the inner directory,
 * and checkVREngineInnerEngineDataExist confirms they are all there. The version methods walk
 * EngineFile.allFile or all3DFile in order, reporting one version per group.
 */
package com.tortafen.n5;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tortafen.R;
import com.tortafen.api.utility.FileApi;
import com.tortafen.jni.WavNtvEngine;
import com.tortafen.utility.FileUtility;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.auther.OfficialN5;
import com.velvalia.asr.HciCloudAsrApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/*
 * VR共用工具類別
 */
public class VRUtils {
    public static final String TAG = "VRUtils";
    public static final boolean DEBUG = DebugHelper.checkOpen();

    /**
     * VR的語音辨識開關，在此可直接控制VR是否要開上傳檔案控制
     */
    public static final boolean ENABLE_HCI_VOICE_COLLECTION = false;

    /**
     * Follows DEBUG, so CNP recognition debugging is on exactly when DebugHelper.checkOpen()
     * reported open at class load.
     */
    public static final boolean DEBUG_CNP_RECOG = DEBUG;

    /**
     * ANDed with false, so this stays false whatever DEBUG is.
     */
    public static final boolean DEBUG_WAVE_PLAY = DEBUG && false;

    public static final int SKIP_RECORDING_HEADER_MS = 150;

    /**
     * Follow-up step codes 301 to 304 sit apart from the command type range 51 to 100 defined
     * below.
     */
    public static final int FOLLOW_INIT = 301;

    public static final int FOLLOW_START_TTS = 302;

    public static final int FOLLOW_START_VSR_RECOG = 303;

    public static final int FOLLOW_START_CNAVIPRO_RECOG = 304;

    /**
     * Returned by checkMultiCommandMode when no single command type can be chosen. Being negative,
     * it cannot collide with the 51..100 command codes.
     */
    public static final int VR_CMD_MISMATCH = -100;

    /**
     * Base for the command codes: each VR_CMD_TYPE_* below is this base plus an offset, and
     * VR_CMD_TYPE_END (100) closes the range.
     */
    public static final int VR_CMD_TYPE_START = 50;

    public static final int VR_XYNEARPOI_MAX_COUNT = 20000;

    public static final int VR_ADDRESS_RULE_COUNT = 6;

    public static final int VR_ADDRESS_RULE_COUNT2 = 5;

    public static final int VR_ADDRESS_CITY_ONLY_RULE_COUNT = 3;

    /**
     * The ACTIVE_LIST_TYPE_* values run 0 to 7 and are all distinct, one per kind of list.
     */
    public static final int ACTIVE_LIST_TYPE_COMMAND = 0;

    public static final int ACTIVE_LIST_TYPE_ADDRESS = 1;

    public static final int ACTIVE_LIST_TYPE_POI = 2;

    public static final int ACTIVE_LIST_TYPE_FAVORITE = 3;

    public static final int ACTIVE_LIST_TYPE_CONTACTS = 4;

    public static final int ACTIVE_LIST_TYPE_HISTORY = 5;

    public static final int ACTIVE_LIST_TYPE_ROAD = 6;

    public static final int ACTIVE_LIST_TYPE_CROSSROAD = 7;

    public static final int VR_REC_TIMEOUT = 10 * 1000;

    public static final int CommandFrom3DVoiceMain = 0;

    public static final int CommandFrom3DVoiceList = 1;

    public static final int CommandFrom3DVoiceSelect = 2;

    public static final String HAMI_VR_ID = "NAVIKING_VR_BUY";

    public static final int VR_CMD_TYPE_HOME = VR_CMD_TYPE_START + 1;// 51

    public static final int VR_CMD_TYPE_CLOSE = VR_CMD_TYPE_START + 2;// 52

    public static final int VR_CMD_TYPE_NAVI2HOME = VR_CMD_TYPE_START + 3;// 53

    public static final int VR_CMD_TYPE_HELP = VR_CMD_TYPE_START + 4;// 54

    public static final int VR_CMD_TYPE_BACK2NAVI = VR_CMD_TYPE_START + 5;// 55

    public static final int VR_CMD_TYPE_CONFIRM = VR_CMD_TYPE_START + 6;// 56

    public static final int VR_CMD_TYPE_DENY = VR_CMD_TYPE_START + 7;// 57

    public static final int VR_CMD_TYPE_JOKE = VR_CMD_TYPE_START + 8;// 58

    public static final int VR_CMD_TYPE_LIST1 = VR_CMD_TYPE_START + 9;// 59

    public static final int VR_CMD_TYPE_LIST2 = VR_CMD_TYPE_START + 10;// 60

    public static final int VR_CMD_TYPE_LIST3 = VR_CMD_TYPE_START + 11;// 61

    public static final int VR_CMD_TYPE_GONEXT = VR_CMD_TYPE_START + 12;// 62

    public static final int VR_CMD_TYPE_REINPUT = VR_CMD_TYPE_START + 13;// 63

    public static final int VR_CMD_TYPE_BACK = VR_CMD_TYPE_START + 14;// 64

    /**
     * Offset 15 (value 65) is not assigned, so this code follows BACK (64) directly at 66.
     */
    public static final int VR_CMD_TYPE_NAVI_REPLACE = VR_CMD_TYPE_START + 16;// 66

    public static final int VR_CMD_TYPE_NAVI_MIDPOINT = VR_CMD_TYPE_START + 17;// 67

    public static final int VR_CMD_TYPE_CANCEL = VR_CMD_TYPE_START + 18;// 68

    public static final int VR_CMD_TYPE_NEW_YEAR = VR_CMD_TYPE_START + 19;// 69

    public static final int VR_CMD_TYPE_NAVI2OFFICE = VR_CMD_TYPE_START + 20;// 70

    public static final int VR_CMD_TYPE_NAVI_EXTEND = VR_CMD_TYPE_START + 30;// 80

    public static final int VR_CMD_TYPE_NAVI_REPLACE_ONLY = VR_CMD_TYPE_START + 31;// 81

    public static final int VR_CMD_TYPE_END = VR_CMD_TYPE_START + 50;// 100

    public static final int mCNPNBest = 20;

    public static final int VR_NBEST_NUMBER = 3;

    /**
     * Each command phrase array stays null until init(Resources) fills all of them in one pass.
     * vrHome doubles as the marker that the pass has run.
     */
    public static String[] vrHome;

    public static String[] vrClose;

    public static String[] vrNaviHome;

    public static String[] vrHelp;

    public static String[] vrBackToNavi;

    public static String[] vrConfirm;

    public static String[] vrDeny;

    public static String[] vrJoke;

    public static String[] vrList1;

    public static String[] vrList2;

    public static String[] vrList3;

    public static String[] vrGoNext;

    public static String[] vrReInput;

    public static String[] vrCancel;

    public static String[] vrNaviOffice;

    public static String[] vrNaviExtend;

    public static String[] vrNaviReplace;

    public static String[] vrNaviReplaceOnly;

    public static String[] vrNaviMidPoint;

    public static String[] vrCommon;

    public static boolean FLAG_VR_IAP = false;

    // Set when the inner engine files need to be updated
    private static boolean mNeedUpdateInnerEngineFile = false;

    public static boolean bWaveTTSEnabled = true;

    public static boolean bPlayWaveEnterAgain = false;

    public static final int VR_VSR_REJECTION_DEFAULT_LEVEL = 8;

    /**
     * Starts equal to VR_VSR_REJECTION_DEFAULT_LEVEL (8), but unlike that constant it is not final
     * and can be changed at run time.
     */
    public static int VR_VSR_REJECTION_LEVEL = 8;

    public static final int VR_LIB_NEED_FILE_SIZE = 5;

    public static final int CNP_RECOG_END_TIMEOUT_MILLIE = 2000;

    public static final int CNP_RECOG_FRONT_TIMEOUT_MILLIE = 5000;

    static final long TIME_LIMIT_DAY_MILLIS = (long)(14f * (24f * 60f * 1000f));

    static final long TIME_ONE_DAY_MILLIS = (long)(1f * (24f * 60f * 1000f));

    /**
     * Created lazily on the first networkOkRunnable run in CheckVRHasBuy and reused afterwards.
     * new Handler() binds to the looper of the thread that creates it.
     */
    private static Handler mhandler = null;

    static Runnable showReDownloadBtn = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Returns the text between the first and second dot, so "a.mp3" gives "mp3", "x.y.z" gives "y"
     * and ".mp3" gives "mp3". Null or empty input gives an empty string.
     */
    public static String fetchNameIfContainDot(String itemName) {
        try {
            if (itemName != null && !itemName.equals("")) {
                String[] itemNameValue = itemName.split("\\.");

                // With no dot, split yields a single element, so reading index 1 throws and the
                // catch turns it into the empty-string result. "a." behaves the same way because
                // split drops trailing empty strings.
                if ((itemNameValue != null) && !itemNameValue[1].equals(""))
                {
                    return itemNameValue[1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Reports the flag raised by NeedUpdateInnerEngineFile. Nothing in this class clears it, so
     * once raised it stays true for the life of the process.
     */
    public static boolean CheckNeedUpdateInnerEngineFile() {
        return mNeedUpdateInnerEngineFile;
    }

    public static void NeedUpdateInnerEngineFile() {
        mNeedUpdateInnerEngineFile = true;
    }

    /**
     * Parses both version text files as ints and returns true when the external copy is not newer:
     * ext 3 with inner 3 gives true, while ext 4 with inner 3 gives false. A non-numeric version
     * text makes Integer.valueOf throw NumberFormatException out of this method.
     */
    private static boolean CheckVREngineIsNewest(Activity activity) {

        String extFilePath = VrDataDirectory.getVRLibExtResDir(activity)
                + "/version";

        String innerFilePath = VrDataDirectory.getVRLibInnerDir(activity)
                + "/version";

        int extVer = Integer
                .valueOf(FileUtility.ReadTxtFileVersion(extFilePath));
        int innerVer = Integer.valueOf(FileUtility
                .ReadTxtFileVersion(innerFilePath));

        if (extVer <= innerVer) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Removes every file whose name ends in .so (matched case-insensitively) from the inner
     * library directory, then removes that directory's version file.
     */
    private static void deleteInnerLibFile(Activity activity) {
        String innerDirPath = VrDataDirectory.getVRLibInnerDir(activity) + "/";
        File mDir = new File(innerDirPath);

        class LibFileNameFilter implements FilenameFilter {

            @Override
            public boolean accept(File dir, String filename) {
                return filename != null
                        && filename.toLowerCase().endsWith(".so");
            }

        }

        File libFile[] = mDir.listFiles(new LibFileNameFilter());
        for (File file : libFile) {
            file.delete();
            Log.v("File", "Delete " + file.getAbsolutePath());
        }

        // innerDirPath already ends with a slash, so plain concatenation places the version file
        // inside that directory.
        final File verFile = new File(innerDirPath + "version");

        if (verFile.exists()) {
            verFile.delete();
        }

    }

    /**
     * Builds a path in the temp folder under the user data folder, creating that folder if it is
     * missing. mkdir creates only the last level, and the path is returned even when creation
     * fails or throws.
     */
    public static String getDumpWavePath(Context context, String waveFileName) {
        String path = DataDirectoryHelper.getUserDataFolderPath(context)
                + "temp/";

        try {
            File f = new File(path);

            if (!f.exists()) {
                f.mkdir();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return path + waveFileName;

    }

    public static String getAllEngineVersion(Context context) {
        return getAllEngineVersion(context, 0);
    }

    /**
     * Builds a comma-separated version list in EngineFile.allFile order (groups 1, 4, 5, 6, 7, 9,
     * 10, 11, 12), with the engine library version inserted right after group 7. If any file in a
     * group is missing or unreadable, that group's entry becomes 1000000 times the group number;
     * for example, a missing bin/Model/MTB.bin makes group 4 report 4000000.
     */
    public static String getAllEngineVersion(Context context, int type) {

        int verKind = 0;

        StringBuilder sb = new StringBuilder();

        String ver = "0";

        for (final String[] groups : EngineFile.allFile) {

            // Arrays compare by reference here. That is enough because allFile holds the very same
            // array objects as the FILE_GROUP constants, so each group matches its own constant.
            if (groups.equals(EngineFile.FILE_GROUP1)) {
                verKind = 1;
            } else if (groups.equals(EngineFile.FILE_GROUP3)) {
                verKind = 3;
            } else if (groups.equals(EngineFile.FILE_GROUP4)) {
                verKind = 4;
            } else if (groups.equals(EngineFile.FILE_GROUP5)) {
                verKind = 5;
            } else if (groups.equals(EngineFile.FILE_GROUP6)) {
                verKind = 6;
            } else if (groups.equals(EngineFile.FILE_GROUP7)) {
                verKind = 7;
            } else if (groups.equals(EngineFile.FILE_GROUP9)) {
                verKind = 9;
            } else if (groups.equals(EngineFile.FILE_GROUP10)) {
                verKind = 10;
            } else if (groups.equals(EngineFile.FILE_GROUP11)) {
                verKind = 11;
            } else if (groups.equals(EngineFile.FILE_GROUP12)) {
                verKind = 12;
            }

            // ver is overwritten for each file, so only the last file's version survives unless a
            // missing or failing file breaks out early with the placeholder.
            for (String filePath : groups) {
                filePath = VrDataDirectory.getVRDestFolderPath(context) + "/"
                        + filePath;

                File f = new File(filePath);

                // A missing file ends this group's loop at once, so the group's later files are
                // not checked.
                if (!f.exists()) {
                    ver = String.valueOf(1000000 * verKind);
                    break;
                }

                try {
                    ver = FileUtility.ReadVersion(filePath, type);
                } catch (IOException e) {
                    e.printStackTrace();
                    ver = String.valueOf(1000000 * verKind);
                    break;
                }
            }

            sb.append(ver);

            // Group 12 is last in allFile, so this leaves the list without a trailing comma.
            if (verKind != 12)
                sb.append(",");

            // After group 7 the engine library set gets its own entry. Its version file is read
            // only if that file and every FILE_GROUP8 library exist in the external resource
            // directory; otherwise the entry is 8000000.
            if (verKind == 7) {
                String filePath = VrDataDirectory.getVRLibExtResDir(context)
                        + "/version";

                boolean bFoundEngine = false;

                // bFoundEngine ends true only if the loop finds every library; the first missing
                // one resets it to false and stops the loop.
                for (String f : EngineFile.FILE_GROUP8) {
                    f = VrDataDirectory.getVRLibExtResDir(context) + "/" + f;
                    File file = new File(f);

                    if (!file.exists()) {
                        bFoundEngine = false;
                        break;
                    }

                    bFoundEngine = true;
                }

                if (new File(filePath).exists() && bFoundEngine) {
                    ver = FileUtility.ReadTxtFileVersion(filePath, type);
                } else {
                    verKind = 8;
                    ver = String.valueOf(8000000);
                }

                // This entry always ends with a comma because more groups follow group 7 in
                // allFile.
                sb.append(ver + ",");
            }
        }

        return sb.toString();
    }

    /**
     * Reads the talk wave bin's version as a long. Any failure, including a non-numeric result,
     * falls back to 7000000, the same value the group-7 placeholder produces in the version lists.
     */
    public static long getTalkWaveVersion(Context context) {

        String waveBinDir = VrDataDirectory.getWaveBinDir(context);

        long ver;

        try {
            ver = Long.parseLong(FileUtility.ReadVersion(waveBinDir, 0));
        } catch (Exception e) {
            e.printStackTrace();
            ver = 7000000;
        }

        return ver;
    }

    public static void CheckVRHasBeenRefund(Activity activity) {

        boolean bBuyVR = false;
        boolean isHamiPro = false;

        final Runnable networkOkRunnable = new Runnable() {

            @Override
            public void run() {
                System.currentTimeMillis();
            }
        };

        final Runnable networkFailRunnable = new Runnable() {

            @Override
            public void run() {
            }
        };

        final Runnable allVerIsNewest = new Runnable() {
            @Override
            public void run() {
            }
        };

        if (isHamiPro && bBuyVR) {

            long check_time = 0;

            long current_time = System.currentTimeMillis();

            ConnectivityManager manager = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // 是否網路已經開啟
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();

            boolean isNetworkOpened = false;

            boolean isExpired = false;

            if (networkinfo == null || !networkinfo.isAvailable()) {
                // 網路未開啟
                isNetworkOpened = false;
            } else {
                // 網路已開啟
                isNetworkOpened = true;
            }

            if (current_time - check_time > TIME_LIMIT_DAY_MILLIS) {
                // check_time 與現在時間的差異大於期限
                isExpired = true;
            } else {
                // check_time 與現在時間的差異沒超過期限
                isExpired = false;
            }

            if (isNetworkOpened && isExpired) {

                Log.v(TAG, "Check Refund - 過期進行檢查");
            } else {
                Log.v(TAG, "Check Refund - 沒過期不進行檢查");
            }

        }
    }

    public static void CheckVRHasBuy(final Activity activity) {

        final boolean isHamiPro = false;

        final Runnable networkOkRunnable = new Runnable() {

            @Override
            public void run() {
                if (mhandler == null) {
                    mhandler = new Handler();
                }
                mhandler.post(showReDownloadBtn);
            }
        };

        final Runnable networkFailRunnable = new Runnable() {

            @Override
            public void run() {

            }
        };

        final Runnable allVerIsNewest = new Runnable() {
            @Override
            public void run() {
            }
        };

        if (isHamiPro) {

            // 取得目前網路連線狀態
            ConnectivityManager manager = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // 是否網路已經開啟
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();

            boolean isNetworkOpened = false;

            if (networkinfo == null || !networkinfo.isAvailable()) {
                // 網路未開啟
                isNetworkOpened = false;
            } else {
                // 網路已開啟
                isNetworkOpened = true;
            }
        }
    }

    public static void checkVRRecept(Activity activity) {
    }

    /**
     * True only when every FILE_GROUP8 library exists in the inner directory. Each checked file is
     * logged, and the method returns false at the first missing one without checking the rest.
     */
    public static boolean checkVREngineInnerEngineDataExist(Activity activity) {

        boolean result = false;

        for (String innerPath : EngineFile.FILE_GROUP8) {

            innerPath = VrDataDirectory.getVRLibInnerDir(activity) + "/"
                    + innerPath;

            File f = new File(innerPath);

            if (!f.exists()) {

                Log.v(TAG, "VR File Checkd! Step.3 INNER SO FILE : "
                        + f.toString() + ", is not found!");

                return result;
            } else {
                Log.v(TAG, "VR File Checkd! Step.3 INNER SO FILE : "
                        + f.toString() + ", is found!");
            }
        }

        result = true;

        return result;
    }

    /**
     * Dumps a wave from the talk wave bin file to a wav file.
     * <p>
     * The output file is named "fromBin_[original_file_name].wav" in the
     * root directory of sdcard.
     */
    public static void saveWaveFile(Context context) {

        String waveFile = "24_office5";
        String strWaveBin = VrDataDirectory.getWaveBinDir(context);
        File f = new File(strWaveBin);
        // The handle returned here is released by DestroyWAVEngine at the end of the method,
        // whether or not a wave was written.
        int hWAV = WavNtvEngine.NewWAVEngine(f.getAbsolutePath());
        if (hWAV != 0 && f.exists()) {

            String fileNameOnly = waveFile.split("\\.")[0];

            short[] shortData = WavNtvEngine.GetWAVResult1(hWAV,
                    fileNameOnly.toCharArray());

            if (shortData != null) {
                try {

                    FileOutputStream fos = new FileOutputStream(new File(
                            "/sdcard/fromBin_" + fileNameOnly + ".wav"));

                    try {
                        byte[] buf = new byte[2];

                        // Each 16-bit sample is written low byte first (little-endian), so 0x1234
                        // becomes byte 0x34 then 0x12, and the samples follow one another back to
                        // back.
                        for (short s : shortData) {
                            buf[1] = (byte)((s >> 8) & 0xff);
                            buf[0] = (byte)(s & 0xff);
                            fos.write(buf);
                        }

                        fos.flush();
                    } finally {
                        fos.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        WavNtvEngine.DestroyWAVEngine(hWAV);
    }

    /**
     * 判斷目前的程式版本能否啟用VR辨識功能.
     * <P>
     * 1.正式版：必須已註冊。<P>
     * 2.HAMIPro版：可以執行VR功能。<P>
     * 3.USEPro版：可以執行VR功能。
     * <P>
     *
     * @return VR辨識功能可啟用狀態。true為可啟用；false為不可啟用。
     */
    public static boolean enableFunction(Context context) {
        // Registration is queried even when the build is not the official one; only its
        // combination with isOfficial affects the result below.
        boolean isOfficial = (DeviceHelper.getAppVerion(context) == 1000);
        boolean isOfficialRegister = OfficialN5.License.isRegistered(context);
        boolean isHamiPro = (DeviceHelper.getAppVerion(context) == 1003);
        boolean isGooglePro = (DeviceHelper.getAppVerion(context) == 1006);

        if (isOfficial && isOfficialRegister) {
            // 正式版，且已註冊
            return true;

        } else if (isHamiPro) {
            // HAMIPro
            return true;

        } else if (isGooglePro) {
            // USEPro
            return true;

        } else {
            // 其他版本，或正式版但未註冊
            return false;

        }

    }

    /**
     * Packs bytes pairwise into little-endian shorts, with the length rounded up. For example,
     * {0x34, 0x12, 0x7F} gives {0x1234, 0x007F}: the odd last byte becomes the low half and the
     * high half is zero. Null input throws NullPointerException at byteData.length.
     */
    public static short[] convertByteToShort(byte[] byteData) {

        short[] shortData = new short[(byteData.length + 1) / 2];

        // Needed because the final-element step below writes index i, which would be 0 and out of
        // bounds for an empty result.
        if (shortData.length == 0) {
            return shortData;
        }

        int i;

        // Stops one short of the end so the last short, which may have only one source byte, is
        // handled separately below.
        for (i = 0; i < shortData.length - 1; ++i) {

            shortData[i] = getShort(new Byte[] {
                    byteData[i * 2], byteData[i * 2 + 1]
            });

        }

        final boolean bEven = byteData.length % 2 == 0;

        if (bEven) {

            shortData[i] = getShort(new Byte[] {
                    byteData[i * 2], byteData[i * 2 + 1]
            });

        } else {

            shortData[i] = getShort(new Byte[] {
                    byteData[i * 2], 0
            });

        }

        return shortData;
    }

    /**
     * bytes[0] is the low byte and bytes[1] the high byte. The masks undo sign extension from
     * Byte, so {-1, 1} gives 0x01FF = 511 rather than a negative value.
     */
    public static short getShort(Byte[] bytes) {
        return (short)(0xff00 & (bytes[1] << 8) | (0xff & bytes[0]));
    }

    /**
     * Fetches the URL and returns its body with line breaks removed, because readLine strips them
     * and lines are appended directly. Decoding uses the platform default charset. A malformed URL
     * or any I/O failure gives an empty string, and the reader and connection are closed in
     * finally on every path.
     */
    public static String getRemoteTxt(String urlString) {
        HttpURLConnection conn = null;
        BufferedReader br = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection)url.openConnection();
            conn.connect();

            br = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));

            StringBuilder sb = new StringBuilder();

            String inputLine;

            while ((inputLine = br.readLine()) != null) {
                sb.append(inputLine);
            }

            return sb.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return "";
    }

    /**
     * Copies each FILE_GROUP8 library from the external resource directory into the inner
     * directory, changes its file mode, then copies the version file. It returns false at the
     * first missing source; libraries copied before that point stay in place and no version file
     * is copied.
     */
    public static boolean setupVrEngineFileToRam(Activity activity) {

        boolean result = false;

        for (final String engineFileName : EngineFile.FILE_GROUP8) {
            String dstPath = VrDataDirectory.getVRLibInnerDir(activity) + "/"
                    + engineFileName;

            String srcPath = VrDataDirectory.getVRLibExtResDir(activity) + "/"
                    + engineFileName;

            File dstFile = new File(dstPath);

            File srcFile = new File(srcPath);

            if (!srcFile.exists()) {
                result = false;
                Log.v(TAG, "Setup vr engine file , SDCARD File Not Found:"
                        + srcFile.toString());
                return result;
            } else {
                Log.v(TAG, "Setup vr engine file , Copying , " + srcPath
                        + " to " + dstPath);
                // FileUtility.Copy takes the destination first and the source second, in both
                // calls in this method.
                FileUtility.Copy(dstPath, srcPath);
                FileUtility.ChangeFileMode(dstPath);
            }
        }

        final String extFilePath = VrDataDirectory.getVRLibExtResDir(activity)
                + "/version";

        final String innerFilePath = VrDataDirectory.getVRLibInnerDir(activity)
                + "/version";

        // The version file is copied only after every library source was found, so the inner
        // version is replaced only in that case.
        FileUtility.Copy(innerFilePath, extFilePath);

        result = true;

        return result;
    }

    /**
     * True if data holds at least one Bopomofo letter in the range ㄅ to ㄩ or one of the tone marks
     * ˇ ˋ ˙ ˊ. For example, "ㄊㄞˊ" matches and "台北" does not.
     */
    public static boolean isContainsZhuyin(String data) {

        Boolean foundMatch = false;

        try {
            Pattern Regex = Pattern.compile("[ㄅ-ㄩˇˋ˙ˊ]+", Pattern.UNICODE_CASE);

            Matcher RegexMatcher = Regex.matcher(data);

            // A single hit is enough; later iterations only set the same value again.
            while (RegexMatcher.find()) {
                foundMatch = true;
            }
        } catch (PatternSyntaxException ex) {
            ex.printStackTrace();
        }

        return foundMatch;
    }

    /**
     * 檢查是否為Multi Mode Command指令，判斷當下的Module Mode為何.
     */
    public static int checkMultiCommandMode(int mEntry, String mMode) {

        // mMode is one code such as "59" or a colon-separated list such as "80:59". A single code
        // is returned as is, and any non-numeric part throws NumberFormatException.
        int mModeType = VR_CMD_MISMATCH;
        String mModeArray[] = mMode.split(":");
        if (mModeArray.length == 1) {

            mModeType = Integer.valueOf(mMode);

        } else {
            int temp[] = new int[mModeArray.length];
            for (int i = 0; i < mModeArray.length; i++) {
                temp[i] = Integer.valueOf(mModeArray[i]);
            }

            // Sorting makes the order in mMode irrelevant, and only the two smallest codes are
            // compared below. Known pairs are 59/80 (LIST1/NAVI_EXTEND), 60/66
            // (LIST2/NAVI_REPLACE) and 61/67 (LIST3/NAVI_MIDPOINT). For these, mEntry 1 picks the
            // lower code and 2 the higher, so (2, "80:59") gives 80. mEntry 0, any other entry and
            // any unmatched pair give VR_CMD_MISMATCH.
            Arrays.sort(temp);

            if (temp[0] == 59 && temp[1] == 80) {
                switch (mEntry) {

                    case 0:
                        return mModeType;

                    case 1:
                        mModeType = 59;
                        break;

                    case 2:

                        mModeType = 80;
                        break;
                }
            }

            if (temp[0] == 60 && temp[1] == 66) {
                switch (mEntry) {

                    case 0:
                        return mModeType;

                    case 1:
                        mModeType = 60;
                        break;

                    case 2:
                        mModeType = 66;
                        break;
                }
            }

            if (temp[0] == 61 && temp[1] == 67) {
                switch (mEntry) {

                    case 0:
                        return mModeType;

                    case 1:
                        mModeType = 61;
                        break;

                    case 2:
                        mModeType = 67;
                        break;
                }
            }

            // The DENY/GONEXT pair has no case 2, so only mEntry 1 resolves it, to 57; any other
            // entry leaves VR_CMD_MISMATCH.
            if (temp[0] == 57 && temp[1] == 62) {
                switch (mEntry) {

                    case 1:
                        mModeType = 57;
                        break;

                }

            }

        }

        return mModeType;

    }

    /**
     * Returns true only if every char is a CJK ideograph in 0x4E00..0x9FBB, an ASCII letter or
     * digit, a space, hyphen, dot or parenthesis. "Taipei (101)" passes while "A_B" fails on the
     * underscore. Null returns false, but an empty string returns true because the loop has
     * nothing to reject.
     */
    public static boolean checkContantNameCorrect(final String ITEM_NAME) {

        boolean result = false;

        if (ITEM_NAME != null) {

            int len = ITEM_NAME.length();

            for (int i = 0; i < len; ++i) {

                final char item = ITEM_NAME.charAt(i);

                if ((item >= 0x4e00 && item <= 0x9fbb) || // CJK
                        (item >= 0x30 && item <= 0x39) || // 0~9
                        (item >= 0x41 && item <= 0x5a) || // A~Z
                        (item >= 0x61 && item <= 0x7a) || // a~z
                        item == 0x20 || // space
                        item == 0x2D || // '-'
                        item == 0x2E || // '.'
                        item == 0x28 || // '('
                        item == 0x29 // ')'

                ) {
                    // allowed character
                } else {
                    return result;
                }
            }

            result = true;

        }
        return result;
    }

    /*
     * 上傳錄音檔以供語音辨識優化用
     */
    public static void feedbackVoiceData(final Context context, final Message msg,
            final HciCloudAsrApi hciCloundAsrActivity) {
        // Expects msg.obj to be the name of a file in the dump folder from getDumpWavePath. A null
        // message, a non-String obj or a file that is not there ends the call quietly.
        try {

            DebugHelper.debugLog(TAG, "feedbackVoiceData");

            if (msg == null || msg.obj == null) {
                return;
            }

            String fileName = null;
            if (msg.obj instanceof String) {
                fileName = (String)msg.obj;
            }

            if (fileName == null) {
                return;
            }

            DebugHelper.debugLog(TAG, "feedbackVoiceData:fileName_" + fileName);

            final String filePath = VRUtils.getDumpWavePath(context, fileName);

            final File file = new File(filePath);

            if (!file.exists()) {
                DebugHelper.debugLog(TAG, "feedbackVoiceData - file not exist!,path="
                        + file.getAbsoluteFile());

                return;
            }

            DebugHelper.debugLog(TAG, "feedbackVoiceData:" + filePath);

            // The upload runs on a new thread so the caller is not blocked. Exceptions thrown
            // there are not caught by the handlers below, which cover only the setup on the
            // calling thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    DebugHelper.debugLog(TAG, "feedbackVoiceData - thread");
                    if (filePath != null) {
                        hciCloundAsrActivity.startUploadFileToHci(context, filePath);
                        DebugHelper.debugLog(TAG, "feedbackVoiceData - uploadDone");
                        if (!DebugHelper.showVrResultToast(context)) {
                            // keep wave file only when the VR result toast is enabled
                            FileApi.deleteFile(filePath);
                        }
                    }
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
            DebugHelper.debugLog(TAG, "feedbackVoiceData:Execption");
        } catch (Error e) {
            DebugHelper.debugLog(TAG, "feedbackVoiceData:Execption");
            e.printStackTrace();
        }
    }

    /**
     * Replaces each ASCII digit with its Chinese numeral by indexing REPLACE_RULE with c - '0',
     * digit by digit, so "101" becomes "一零一". Other characters pass through unchanged, and null
     * input returns null.
     */
    public static String replaceNumberOfSentenceInTtt(String text) {

        final String REPLACE_RULE = "零一二三四五六七八九";
        String strResult = "";
        if (text != null) {

            for (int i = 0; i < text.length(); ++i) {
                char c = text.charAt(i);
                if (c >= '0' && c <= '9') {
                    strResult += REPLACE_RULE.charAt(c - '0');
                } else {
                    strResult += c;
                }
            }
        } else {
            strResult = null;
        }
        return strResult;
    }

    /*
     * 載入語音指令字詞及語音檔名稱
     */
    public static void init(Resources res) {
        // vrHome acts as the loaded marker, so the arrays are read only on the first call. Later
        // calls, even with different Resources, keep the first values.
        if (vrHome == null) {
            vrHome = res.getStringArray(R.array.vr_home);
            vrClose = res.getStringArray(R.array.vr_close);
            vrNaviHome = res.getStringArray(R.array.vr_navi_home);
            vrHelp = res.getStringArray(R.array.vr_help);
            vrBackToNavi = res.getStringArray(R.array.vr_back_to_navi);
            vrConfirm = res.getStringArray(R.array.vr_confirm);
            vrDeny = res.getStringArray(R.array.vr_deny);
            vrJoke = res.getStringArray(R.array.vr_joke);
            vrList1 = res.getStringArray(R.array.vr_list1);
            vrList2 = res.getStringArray(R.array.vr_list2);
            vrList3 = res.getStringArray(R.array.vr_list3);
            vrGoNext = res.getStringArray(R.array.vr_go_next);
            vrReInput = res.getStringArray(R.array.vr_reinput);
            vrNaviOffice = res.getStringArray(R.array.vr_navi_company);
            vrNaviExtend = res.getStringArray(R.array.vr_navi_extend);
            vrNaviReplace = res.getStringArray(R.array.vr_navi_replace);
            vrNaviReplaceOnly = res.getStringArray(R.array.vr_navi_replace_only);
            vrNaviMidPoint = res.getStringArray(R.array.vr_navi_mid_point);
            vrCommon = res.getStringArray(R.array.vr_common);

            // The same pass fills the VoiceWaveFile prompt arrays, so those too are set only once
            // init has run.
            VoiceWaveFile.WAVES_01_INTRO = res.getStringArray(R.array.vr_wave_01);
            VoiceWaveFile.WAVES_02_ENTER_AGAIN = res.getStringArray(R.array.vr_wave_02_again);
            VoiceWaveFile.WAVES_02_WHERE_TO_GO = res.getStringArray(R.array.vr_wave_02_where);
            VoiceWaveFile.WAVES_02_WHERE_TO_GO_A = res.getStringArray(R.array.vr_wave_02_where_a1);
            VoiceWaveFile.WAVES_03_REPEAT_WHERE_TO_GO = res.getStringArray(R.array.vr_wave_03_repeat);
            VoiceWaveFile.WAVES_03_REPEAT_WHERE_TO_GO_LAST = res.getStringArray(R.array.vr_wave_03_repeat_last);
            VoiceWaveFile.WAVES_04_READY_TO_GO = res.getStringArray(R.array.vr_wave_04);
            VoiceWaveFile.WAVES_05_NO_MORE_CHOICE = res.getStringArray(R.array.vr_wave_05);
            VoiceWaveFile.WAVES_06_NO_RESULT = res.getStringArray(R.array.vr_wave_06_result);
            VoiceWaveFile.WAVES_06_NO_HOME = res.getStringArray(R.array.vr_wave_06_home);
            VoiceWaveFile.WAVES_06_NO_OFFICE = res.getStringArray(R.array.vr_wave_06_not_result_office);
            VoiceWaveFile.WAVES_06_NO_ADDR = res.getStringArray(R.array.vr_wave_06_addr);
            VoiceWaveFile.WAVES_07_TIME_OUT = res.getStringArray(R.array.vr_wave_07);
            VoiceWaveFile.WAVES_08_TIME_OUT2_LEAVE = res.getStringArray(R.array.vr_wave_08);
            VoiceWaveFile.WAVES_09_WRONG_ADD = res.getStringArray(R.array.vr_wave_09);
            VoiceWaveFile.WAVES_10_INSERT_GOAL = res.getStringArray(R.array.vr_wave_10);
            VoiceWaveFile.WAVES_11_REPLACE_GOAL = res.getStringArray(R.array.vr_wave_11);
            VoiceWaveFile.WAVES_12_GOAL_ALREADY_EXSIT = res.getStringArray(R.array.vr_wave_12);
            VoiceWaveFile.WAVES_13_HELP = res.getStringArray(R.array.vr_wave_13);
            VoiceWaveFile.WAVES_14_SORRY = res.getStringArray(R.array.vr_wave_14_15_16);
            VoiceWaveFile.WAVES_18_FAIL_RECACULATING = res.getStringArray(R.array.vr_wave_18);
            VoiceWaveFile.WAVES_19_CACULATING = res.getStringArray(R.array.vr_wave_19);
            VoiceWaveFile.WAVES_21_REPEAT_EXTEND = res.getStringArray(R.array.vr_wave_21);
            VoiceWaveFile.WAVES_22_REPEAT_REPLACE = res.getStringArray(R.array.vr_wave_22);
            VoiceWaveFile.WAVES_23_REPEAT_INSERT = res.getStringArray(R.array.vr_wave_23);
            VoiceWaveFile.WAVES_24_NAVI_TO_HOME = res.getStringArray(R.array.vr_wave_24);
            VoiceWaveFile.WAVES_24_NAVI_TO_OFFICE = res.getStringArray(R.array.vr_wave_24_office);
            VoiceWaveFile.WAVES_25_LEAVE = res.getStringArray(R.array.vr_wave_25);
            VoiceWaveFile.WAVES_26_BEEP_START_TO_SPEAK = res.getStringArray(R.array.vr_wave_26);
            VoiceWaveFile.WAVES_GAME = res.getStringArray(R.array.vr_wave_game);
        }
    }

    /**
     * The start and end times are static and shared, so overlapping measurements overwrite each
     * other. getDecectorTime reports seconds: 1500 ms between start and stop gives 1.5. Before
     * stop is called it uses whatever endTime already holds.
     */
    public static class TimeDetector {
        static long startTime = 0;

        static long endTime = 0;

        public static void start() {
            startTime = System.currentTimeMillis();
        }

        public static void stop() {
            endTime = System.currentTimeMillis();
        }

        public static float getDecectorTime() {
            return (float)(endTime - startTime) / 1000f;
        }
    }

    /**
     * Counts recognition failures in one shared static. isMax becomes true once the count reaches
     * VR_TTS_MAX_COUNT (2), for example after two addCount calls, and setToMax jumps straight to
     * that value.
     */
    public static class Counter {
        public static int mRecogzineFailConut = 0;

        public static final int VR_TTS_MAX_COUNT = 2;

        public static void resetCount() {

            mRecogzineFailConut = 0;
        }

        public static void addCount() {

            ++mRecogzineFailConut;
        }

        public static int getCount() {

            return mRecogzineFailConut;
        }

        public static boolean isMax() {

            if (mRecogzineFailConut >= VR_TTS_MAX_COUNT) {
                return true;
            } else {
                return false;
            }
        }

        public static void setToMax() {

            mRecogzineFailConut = VR_TTS_MAX_COUNT;

        }

    }

    /*
     * Define VR init enter page
     */
    public static class EntryPage {

        public static final int PAGE_UI_HOME = 1;

        public static final int PAGE_SETTING_MENU = 2;

        public static final int PAGE_VOICE_GESTURE = 3;

        /**
         * Holds whatever setId stored, with no check against the PAGE_* values; it is 0 until
         * setId is first called.
         */
        protected static int mEntryPage;

        public static int getId() {
            return mEntryPage;
        }

        public static void setId(int entryPage) {
            mEntryPage = entryPage;
        }
    }

    /*
     * Define VR files group
     */
    public static class EngineFile {

        static String[] FILE_GROUP1 = {
            "POIAddr_Android.ein"
        };

        static String[] FILE_GROUP3 = {
                "TTS.0404.bin", "TTS.0409.bin"
        };

        static String[] FILE_GROUP4 = {
                "bin/Model/FAM1.bin", "bin/Model/FDAM.bin", "bin/Model/MTB.bin"
        };

        static String[] FILE_GROUP5 = {
            "VRMTO.bin"
        };

        static String[] FILE_GROUP6 = {
                "bin/POIAddr/H_Data_Addr.bin", "bin/POIAddr/H_lm2_POIAddr.bin",
                "bin/POIAddr/H_TreeLex_POIAddr.bin", "bin/POIAddr/H_WordPool_POIAddr.bin"
        };

        public static String[] FILE_GROUP7 = {
            "TalkWavFile.bin"
        };

        /**
         * These native libraries are kept out of allFile. The version methods,
         * setupVrEngineFileToRam and the existence check handle them separately, in the external
         * and inner directories.
         */
        static String[] FILE_GROUP8 = {
                "libCBLexMgr.0404.so", "libCBSDKToolPro.so", "libCBVSRPro16k.so",
                "libCBVSRPro8k.so", "libCNaviPro.so", "libNBestNLP_Addr.so"
        };

        static String[] FILE_GROUP9 = {
                "VSRPro_Bilingual_8k.0404.bin", "VSRPro_Bilingual_16k.0404.bin"
        };

        static String[] FILE_GROUP10 = {
            "VRRoadJunc.bin"
        };

        static String[] FILE_GROUP11 = {
            "VRRoadUniq.bin"
        };

        static String[] FILE_GROUP12 = {
            "TurnWavFile.bin"
        };

        /**
         * The order of this list sets the order of entries in the version strings. FILE_GROUP3 and
         * FILE_GROUP8 are not in it.
         */
        static ArrayList<String[]> allFile = new ArrayList<String[]>();

        static {
            allFile.clear();
            allFile.add(FILE_GROUP1);
            allFile.add(FILE_GROUP4);
            allFile.add(FILE_GROUP5);
            allFile.add(FILE_GROUP6);
            allFile.add(FILE_GROUP7);
            allFile.add(FILE_GROUP9);
            allFile.add(FILE_GROUP10);
            allFile.add(FILE_GROUP11);
            allFile.add(FILE_GROUP12);
        }

        /**
         * Groups 5, 7, 10 and 12 only, read by Get3DAllVrEngineDataVersion.
         */
        static ArrayList<String[]> all3DFile = new ArrayList<String[]>();

        static {
            all3DFile.clear();
            all3DFile.add(FILE_GROUP5);
            all3DFile.add(FILE_GROUP7);
            all3DFile.add(FILE_GROUP10);
            all3DFile.add(FILE_GROUP12);
        }
    }

    public static int checkReplaceBeepSoundType(Context context) {

        return SettingsManager.Vr.getBeepSoundType(context);

    }

    public static String GetAllVrEngineDataVersion(Context ctx) {
        return GetAllVrEngineDataVersion(ctx, 0);
    }

    /**
     * Same scheme as getAllEngineVersion, except paths come from DataDirectoryHelper.VR and
     * entries are separated by newlines instead of commas. The result is ten lines: nine group
     * entries plus the library entry after group 7, with no newline after the last.
     */
    public static String GetAllVrEngineDataVersion(Context ctx, int type) {

        int verKind = 0;

        StringBuilder sb = new StringBuilder();

        String ver = "0";

        for (final String[] groups : EngineFile.allFile) {

            if (groups.equals(EngineFile.FILE_GROUP1)) {
                verKind = 1;
            } else if (groups.equals(EngineFile.FILE_GROUP3)) {
                verKind = 3;
            } else if (groups.equals(EngineFile.FILE_GROUP4)) {
                verKind = 4;
            } else if (groups.equals(EngineFile.FILE_GROUP5)) {
                verKind = 5;
            } else if (groups.equals(EngineFile.FILE_GROUP6)) {
                verKind = 6;
            } else if (groups.equals(EngineFile.FILE_GROUP7)) {
                verKind = 7;
            } else if (groups.equals(EngineFile.FILE_GROUP9)) {
                verKind = 9;
            } else if (groups.equals(EngineFile.FILE_GROUP10)) {
                verKind = 10;
            } else if (groups.equals(EngineFile.FILE_GROUP11)) {
                verKind = 11;
            } else if (groups.equals(EngineFile.FILE_GROUP12)) {
                verKind = 12;
            }

            for (String filePath : groups) {
                filePath = DataDirectoryHelper.VR.getVRDir(ctx) + "/" + filePath;

                File f = new File(filePath);

                if (!f.exists()) {
                    ver = String.valueOf(1000000 * verKind);
                    break;
                }

                try {
                    ver = FileUtility.ReadVersion(filePath, type);
                } catch (IOException e) {
                    e.printStackTrace();
                    ver = String.valueOf(1000000 * verKind);
                    break;
                }
            }

            sb.append(ver);

            if (verKind != 12)
                sb.append("\n");

            if (verKind == 7) {
                String filePath = DataDirectoryHelper.VR.getVRLibExtResDir(ctx)
                        + "/version";

                boolean bFoundEngine = false;

                for (String f : EngineFile.FILE_GROUP8) {
                    f = DataDirectoryHelper.VR.getVRLibExtResDir(ctx) + "/" + f;
                    File file = new File(f);

                    if (!file.exists()) {
                        bFoundEngine = false;
                        break;
                    }

                    bFoundEngine = true;
                }

                if (new File(filePath).exists() && bFoundEngine) {
                    ver = FileUtility.ReadTxtFileVersion(filePath, type);
                } else {
                    verKind = 8;
                    ver = String.valueOf(8000000);
                }

                sb.append(ver + "\n");
            }
        }

        return sb.toString();
    }

    public static String Get3DAllVrEngineDataVersion(Activity activity) {
        return Get3DAllVrEngineDataVersion(activity, 0);
    }

    /**
     * Reports only groups 5, 7, 10 and 12 from all3DFile, one per line with no trailing newline.
     * Unlike the full list, no library entry follows group 7. A missing or unreadable file gives
     * 1000000 times the group number, e.g. 5000000.
     */
    public static String Get3DAllVrEngineDataVersion(Activity activity, int type) {

        int verKind = 0;

        StringBuilder sb = new StringBuilder();

        String ver = "0";

        for (final String[] groups : EngineFile.all3DFile) {

            if (groups.equals(EngineFile.FILE_GROUP5)) {
                verKind = 5;
            } else if (groups.equals(EngineFile.FILE_GROUP7)) {
                verKind = 7;
            } else if (groups.equals(EngineFile.FILE_GROUP10)) {
                verKind = 10;
            } else if (groups.equals(EngineFile.FILE_GROUP12)) {
                verKind = 12;
            }

            for (String filePath : groups) {
                filePath = DataDirectoryHelper.VR.getVRDir(activity) + "/"
                        + filePath;

                File f = new File(filePath);

                if (!f.exists()) {
                    ver = String.valueOf(1000000 * verKind);
                    break;
                }

                try {
                    ver = FileUtility.ReadVersion(filePath, type);
                } catch (IOException e) {
                    e.printStackTrace();
                    ver = String.valueOf(1000000 * verKind);
                    break;
                }
            }

            sb.append(ver);

            if (verKind != 12)
                sb.append("\n");
        }

        return sb.toString();
    }
}
