/*
 * Resolves where the navigation app keeps its map data, user data, temp and cache files by probing
 * a fixed list of candidate storage roots that the static initializer builds. Most path getters go
 * through GetDataPath and GetDefaultDataPath, which cache the chosen root in extSDCardPath. A
 * creatable root holding the NKDATA_PATH marker file takes precedence for the map, temp and unzip
 * folders. GetDataPath accepts a root only if its NaviKingMap folder exists and passes the read,
 * write and creatable checks; otherwise it tries the app folder on Android 4.4.2 and then a root
 * named in naviking.path. GetDefaultDataPath adds further fallbacks ending at primary external
 * storage, and clearDbPath makes the next lookup probe again.
 */
package com.tortafen.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.jni.RouteNtvEngine;
import com.tortafen.navi.TmcCacheFileAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@SuppressLint("NewApi")
public class DataDirectoryHelper {

	// to add a new external folder
	public static ArrayList<String> extSDList = new ArrayList<String>();

	/**
	 * The chosen data root, cached across calls; null means not yet resolved. GetDataPath,
	 * GetDefaultDataPath and readDataCustomPath set it, clearDbPath resets it, and GetDataPath
	 * also drops it once the root's NaviKingMap folder is gone.
	 */
	private static String extSDCardPath = null;

	public static final String ASSETS_CHECK_FILENAME = "check_file";
	public static final String ASSETS_CHECK_NECESSARY_FILENAME = "check_file_necessary";

	public static final String NAVIKING_WARN_SOUND = "MEDIA/sound/SE.wav";
	public static final String NAVIKING_TWNET_WEI80N = "twnet.wei80";
	public static final String NAVIKING_USER_DATAPATH = "/NaviKingUserData/";
	public static final String NAVIKING_TEMP_PATH = "/NaviKingTemp/";
	/**
	 * Name of the marker file; a creatable root that holds it overrides the probed root for the
	 * map, temp and unzip folders.
	 */
	static final String OLDMAP_CHECKFILE = "NKDATA_PATH";
	public static final String NAVIKING_DATAPATH = "NaviKingMap";
	public static final String NAVIKING_DATAPATH2 = "/NaviKingMap/";
	public static final String NAVIKING_DATABASE_VER_FILE_PATH = "twmap.amf";
	/**
	 * A text file whose first line names a storage root; readDataCustomPath tries this path first
	 * and then the same path under /mnt.
	 */
	public static final String NAVIKING_CUSTOM_FILEPATH = "/sdcard/naviking.path";
	public static final String NAVIKING_COTEGORY_MAPPING_TABLE_FILE_PATH = "category_mapping_table";
	public static final String NAVIKING_NEAR_CATEOGORY = "Near_Category";
	public static final String NAVIKING_COTEGORY = "Category";
	public static final String NAVIKING_POI_DISPLAY_LEVEL_DEFAULT_PATH = "POIDisplayLevel";
	public static final String NAVIKING_POI_DISPLAY_LEVEL_CUSTOM_PATH = "POIUserDisplayLevel";
	public static final String NAVIKING_MAIN_COTEGORY = "MainCategory";
	public static final String NAVIKING_Near_MAIN_COTEGORY = "Near_MainCategory";
	public static final String NAVIKING_STARTWITH = "navikingmap";
	public static final String NAVIKING_TABLE_PARKING_SYNC = "Table_Park_Sync";
	public static final String NAVIKING_POI = "poi.dat";
	public static final String NAVIKING_CITYLIST = "CITYLIST";
	public static final String NAVIKING_ROAD = "road.dat";
	public static final String NAVIKING_BUS_BIN = "BUS.BIN";
	public static final String NAVIKING_CCTV_BIN = "CCTV.BIN";
	public static final String NAVIKING_TOWNLIST = "TOWNLIST";
	public static final String NAVIKING_MISC = "misc.dat";
	public static final String NAVIKING_JHWRDIC = "jHWRDic.dat";
	public static final String NAVIKING_USER_NOW_LOCATION = "nowloc";
	public static final String NAVIKING_FAVORITE = "favorite";
	public static final String NAVIKING_JVIEW_JVP_BIN = "JView/JVP.Bin";
	public static final String TRIP_LOGIN_DATA = "tripData.data";
	public static final String NAVIKING_MY_CUSTOM_SERVICE = "myService";
	
	/**
	 * Starts as null and nothing in this class assigns it; the VR lib getters build their .so
	 * paths from it.
	 */
	public static String NAVIKING_PACKAGE_PATH = null;

	public static class DebugFile {
		public static String NAVIKING_REG_FILENAME = "naviking_register_number";
		public static String NAVIKING_VR_REG_FILENAME = "naviking_vr_register_number";
		public static String NAVIKING_DEBUG_ON_FILENAME = "naviking_debug_on";
		public static String NAVIKING_DENY_NMEA_PARSING = "deny_nmea_pasring"; // 不解析GPS
	}

	public static class VR {

		public static final String VR_FILE_UNIROAD_BIN = "VRRoadUniq.bin";
		public static final String VR_FILE_CROSSROAD_BIN = "VRRoadJunc.bin";
		public static final String VR_FILE_TURN_BY_TURN_BIN = "TurnWavFile.bin";
		public static final String VR_FILE_WAVE_BIN = "TalkWavFile.bin";
		public static final String VR_FILE_PATH_MTO_BIN = "VRMTO.bin";

		public static final String VR_DIR_WAVE_DIR1 = "wavefile/pilicar";

		private static String mVRBinResDir;
		private static String mVRLibResDir;

		/**
		 * Copies NAVIKING_PACKAGE_PATH on the first call that finds it set and returns that copy
		 * afterwards, so later changes to the package path are not seen here; the context is not
		 * used.
		 */
		public static String getVRLibInnerDir(Context context)
		{
			if (mVRLibResDir == null) {
				mVRLibResDir = NAVIKING_PACKAGE_PATH;
			}

			Log.v(TAG, "VRLibDir:" + mVRLibResDir);
			return mVRLibResDir;
		}

		/**
		 * For example, "vr" gives NAVIKING_PACKAGE_PATH + "/libvr.so".
		 */
		public static String getLibPathFormat(String libFileName) {
			// Format: "/lib<name>.so"
			return NAVIKING_PACKAGE_PATH + String.format("/lib%s.so", libFileName);
		}

		/**
		 * Caches the user data path plus "VR" on the first call, e.g. /sdcard/NaviKingUserData/VR;
		 * clearDbPath does not reset this cache, so a later change of root does not reach it.
		 */
		public static String getVRDir(Context context) {
			if (mVRBinResDir == null) {
				mVRBinResDir = GetNaviKingUserDataPath() + VR_DIR_PATH;
			}

			return mVRBinResDir;
		}

		public static String getVRWaveDataDir(Context context) {
			// E.g. /sdcard/NaviKingUserData/VR/wavefile/pilicar.
			return getVRDir(context) + "/" + VR_DIR_WAVE_DIR1;
		}
		
		public static String getVRLibExtResDir(Context context) {
			return getVRDir(context) + "/" + VR_DIR_PATH_LIB;
		}
		
		private static final String VR_DIR_PATH = "VR";
		private static final String VR_DIR_PATH_LIB = "lib";
	}

	public static final String TAG = "DataDirectoryHelper";

	public static final String NAVIKING_CCTV_ENTRY_FILE = "CCTV_Entry.txt";
	public static final String NAVIKING_CCTV_EXIT_FILE = "CCTV_Exit.txt";

	/**
	 * Where downloaded map and VR data is unzipped before it is moved into place: under
	 * <data root>/LocalKingMapTemp/Unzip/, so that cutting "LocalKingMapTemp/Unzip/" out of the
	 * unzipped map folder gives the engine's map folder (<data root>/NaviKingMap/).
	 */
	public static class UnzipFolder {
		/** The last folder the unzip step failed to create. */
		public static String creatFileFailPath = "";

		public static String getTempFolderPath(Context context) {
			// The root comes from the marker file first, then GetDataPath, then
			// GetDefaultDataPath; on N5 devices the folder is LocalKingMapTempN5 instead. Nothing
			// is created here.
			String dataPath = GetOldMapCheckableFile();
			if (dataPath == null)
				dataPath = GetDataPath();
			if (dataPath == null)
				dataPath = GetDefaultDataPath();
			return dataPath + (DeviceHelper.N5.isNaviKingN5(context) ? "/LocalKingMapTempN5/" : "/LocalKingMapTemp/");
		}

		public static String getUnzipFolderPath(Context context) {
			return getTempFolderPath(context) + "Unzip/";
		}

		public static String getUnzipMapFolderPath(Context context) {
			return getUnzipFolderPath(context) + NAVIKING_DATAPATH + "/";
		}

		public static String getVRUnzipFolderPath(Context context) {
			return getUnzipFolderPath(context) + "VR";
		}
	}

	public static class SystemCache {
		public static File getSystemCacheFolder(Context context) {
			return context.getCacheDir();
		}
	}

	/** One folder per TMC type; one file per hour, named yyyyMMddHH. */
	public static class TmcCachePath {
		public static String getTmcCacheFolderByType(Context context, TmcCacheFileAgent.TmcType type) {
			// Builds <user data>/TmcCache/<enum name> and creates each missing level with mkdirs;
			// the path is returned whether or not creation succeeds.
			File folder = new File(getUserDataFolderPath(context) + "TmcCache/" + type.name());
			if (!folder.exists()) {
				folder.mkdirs();
			}
			return folder.getAbsolutePath();
		}

		public static String getTmcCacheFilePath(Context context, TmcCacheFileAgent.TmcType type) {
			// The hour stamp uses the device's default time zone, and Locale.US keeps its digits
			// ASCII whatever the user's locale is.
			String hour = new SimpleDateFormat("yyyyMMddHH", Locale.US).format(new Date());
			return getTmcCacheFolderByType(context, type) + "/" + hour;
		}
	}

	public static String getEngineDBPath(Context context) {
		return GetNaviKingDataPath();
	}

	public static String getMapVerPath(Context context) {
		return GetNaviKingDataPath();
	}

	/**
	 * True only when the resolved NaviKingMap path exists and is a folder; resolving it may set
	 * the cached root as a side effect.
	 */
	public static boolean isEngineDirExist(Context context) {
		return new File(getEngineDBPath(context)).isDirectory();
	}

	/** The older N3 version's map data: its NaviKingMap on the primary storage, where N3DataDirectoryHelper also finds its user data. */
	public static String getEngineDBPathN3(Context context) {
		return Environment.getExternalStorageDirectory().getPath() + NAVIKING_DATAPATH2;
	}

	/** Whether N3's map data is there, apart from this version's own. */
	public static boolean isN3DataBaseDirExist(Context context) {
		File n3 = new File(getEngineDBPathN3(context));
		// File.equals compares the normalized path text, not the folder on disk, so the two count
		// as the same only when both paths are spelled alike.
		return n3.isDirectory() && !n3.equals(new File(getEngineDBPath(context)));
	}

	/** Forgets the resolved data root, so the next lookup probes again. */
	public static void clearDbPath() {
		extSDCardPath = null;
	}

	public static String getUserDataFolderPath(Context context) {
		// Also creates the NaviKingUserData folder if it is missing.
		return GetNaviKingUserDataPath(true);
	}

	public static String getCheckFileListFullPath(String dbPath) {
		return dbPath + "/" + ASSETS_CHECK_NECESSARY_FILENAME;
	}

	public static String getNaviIconCatgoryFolder(Context context) {
		return GetNaviKingDataPath();
	}

	public static String getWarnSoundFilePath(Context context) {
		// Map paths end in '/', so this yields e.g. /sdcard/NaviKingMap/MEDIA/sound/SE.wav.
		return GetNaviKingDataPath() + NAVIKING_WARN_SOUND;
	}

	public static String getCCTVEntryFilePath(Context context) {
		return GetNaviKingDataPath() + NAVIKING_CCTV_ENTRY_FILE;
	}

	public static String getCCTVExitFilePath(Context context) {
		return GetNaviKingDataPath() + NAVIKING_CCTV_EXIT_FILE;
	}

	public static String getDebugLogPath(Context context) {
		return getUserDataFolderPath(context) + "DebugLog";
	}

	public static String findInternalSdCardPath(Context context) {
		// Returns primary external storage, which may be built-in rather than a removable card.
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String findExternalSdCardPath(Context context) {
		return GetExternalPath();
	}

	public static String GetPhotoExtFolder() {

		// Skips entries 0 and 1 and the last entry (primary external storage). It returns the
		// first remaining root whose dcim folder exists and passes the creatable check, or null if
		// none does. From KitKat, these roots carry the app folder suffix, so dcim is sought under
		// it.
		for (int i = 2; i < extSDList.size() - 1; i++) {
			String folderPath = extSDList.get(i);
			File f = new File(folderPath + "/dcim");
			boolean isExist = f.exists();

			if (isExist) {
				boolean isCreatable = FileUtility.canExtStorageCreatableAfter442(f.getAbsolutePath());

				if (isCreatable) {
					Log.d(TAG, "GetPhotoExtFolder() return:" + folderPath);
					return folderPath;
				}
			}
		}
		return null;
	}

	public static String GetDefaultDataPath() {
		// A cached root, whether set here or by GetDataPath, is returned without any check.
		if (extSDCardPath == null) {
			boolean bFound = false;
			// Starts at index 1, so this scan never picks /mnt/sdcard, unlike GetDataPath; the
			// first root whose NaviKingMap passes the read, write and creatable checks wins.
			for (int i = 1; i < extSDList.size(); i++) {
				boolean isExist;
				boolean isReadable;
				String folderPath = extSDList.get(i);
				File f = new File(folderPath + NAVIKING_DATAPATH2);
				isExist = f.exists();
				isReadable = f.canRead() && f.canWrite();

				if (isExist && isReadable) {

					boolean isCreatable = FileUtility.canExtStorageCreatableAfter442(f.getAbsolutePath());

					if (isCreatable) {
						extSDCardPath = folderPath;
						bFound = true;
						break;
					}
				}
			}

			if (!bFound) {

				Log.d(TAG, "GetDefaultDataPath() !bFound");

				// Fallbacks in order: the marker root, then the app folder under entry 0 if it
				// exists, then primary external storage; none of them needs a NaviKingMap folder.
				String checkFilePath = GetOldMapCheckableFile();
				extSDCardPath = checkFilePath;

				if (extSDCardPath == null) {
					extSDCardPath = extSDList.get(0) + "/Android/data/com.tortafen/files";

					File extFolderPath = new File(extSDCardPath);
					if (!extFolderPath.exists()) {
						extSDCardPath = Environment.getExternalStorageDirectory().getPath();
					}
				}
			}
		}
		return extSDCardPath;
	}

	/**
	 * Unlike GetDefaultDataPath, this can return null: when no root has a usable NaviKingMap, the
	 * result is the 4.4.2 app folder or the custom root, and either may be absent.
	 */
	public static String GetDataPath() {

		Log.d(TAG, "GetDataPath()");
		// Logs only the app's own callers: the stack text is cut at the first framework frame, "at
		// android.".
		String szStack = android.util.Log.getStackTraceString(new Exception()).replace("java.lang.Exception", "==== DEBUG ==== trace ");
		int iEnd = szStack.indexOf("at android.");
		if (iEnd > 0) {
			szStack = szStack.substring(0, iEnd);
		}
		Log.v(TAG, "calling GetDataPath() from: " + szStack);

		boolean bFound = false;
		boolean isExist;
		boolean isReadWrite;
		boolean isCreatable;
		// Revalidates the cache on each call, so a removed card or a deleted map folder leads to a
		// fresh probe.
		if (extSDCardPath != null) {
			File mFile = new File(extSDCardPath + NAVIKING_DATAPATH2);
			if (!mFile.exists()) {
				extSDCardPath = null;
			}
		}

		if (extSDCardPath == null) {
			// Scans every entry from index 0 in list order and stops at the first one that passes
			// all checks, so list order sets priority.
			for (String folderPath : extSDList) {
				File f = new File(folderPath + NAVIKING_DATAPATH2);
				isExist = f.exists();
				isReadWrite = f.canRead() && f.canWrite();

				if (isExist && isReadWrite) {
					isCreatable = FileUtility.canExtStorageCreatableAfter442(folderPath + NAVIKING_DATAPATH2);

					if (isCreatable) {
						extSDCardPath = folderPath;
						bFound = true;
						break;
					}
				}

			}

			// Both fallbacks run when the scan fails; readDataCustomPath replaces the 4.4.2 result
			// only when the custom root holds a NaviKingMap folder.
			if (!bFound) {
				extSDCardPath = getExtFolderAfterVer442();
			}

			if (!bFound) {
				readDataCustomPath();
			}
		}

		Log.d(TAG, "GetDataPath() return:" + extSDCardPath);

		return extSDCardPath;
	}

	/**
	 * Only on Android 4.4.2, this asks FileUtility for the app's external folder and accepts it if
	 * its NaviKingMap subpath passes canExtStorageCreatableAfter442; otherwise it returns null.
	 */
	static String getExtFolderAfterVer442() {

		String path = null;

		if (DeviceHelper.isAndroid4_4_2Version()) {

			File systemMountFolderFile = FileUtility.createExternalFolder(NaviKing.getInstance());

			if (systemMountFolderFile != null) {
				String extPath = systemMountFolderFile.getAbsolutePath();
				boolean isCreatable = FileUtility.canExtStorageCreatableAfter442(extPath + NAVIKING_DATAPATH2);

				if (isCreatable) {
					path = extPath;
				}
			}
		}

		return path;
	}

	/**
	 * Reads only the first line as a root path and adopts it if root + /NaviKingMap/ exists. Each
	 * failure is logged and swallowed, and the cache keeps its old value.
	 */
	static void readDataCustomPath() {
		try {
			File f = new File(NAVIKING_CUSTOM_FILEPATH);
			if (!f.exists())
				f = new File("/mnt" + NAVIKING_CUSTOM_FILEPATH);

			if (f.exists()) {
				try {
					BufferedReader buf = new BufferedReader(new FileReader(f.getAbsoluteFile()));
					String path_on_sdcard = buf.readLine();

					String t = path_on_sdcard + NAVIKING_DATAPATH2;
					f = new File(t);

					if (f.exists())
						extSDCardPath = path_on_sdcard;

					buf.close();
				} catch (FileNotFoundException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private static String getDataRootOrDefault() {
		// A null from GetDataPath means the cache is null too, so GetDefaultDataPath then runs its
		// own probe instead of returning a cached value.
		String root = GetDataPath();
		if (root == null)
			root = GetDefaultDataPath();
		return root;
	}

	public static String GetNaviKingDataPath() {
		String dataPath;
		// The marker root wins over the probed root; e.g. marker root /sdcard/ gives
		// /sdcard//NaviKingMap/, which File treats as /sdcard/NaviKingMap.
		String checkFilePath = GetOldMapCheckableFile();
		if (checkFilePath == null)
			dataPath = getDataRootOrDefault() + NAVIKING_DATAPATH2;
		else
			dataPath = checkFilePath + NAVIKING_DATAPATH2;
		return dataPath;
	}

	public static String GetNaviKingUserDataPath() {
		return GetNaviKingUserDataPath(false);
	}

	public static String GetNaviKingUserDataPath(boolean bCreateFolder) {
		String t;
		// Unlike the map and temp paths, this ignores the marker root. mkdir creates only the last
		// level, so nothing is made if the root is missing, and failure is not reported.
		t = getDataRootOrDefault() + NAVIKING_USER_DATAPATH;

		if (bCreateFolder) // 在需要寫入時，直接將資料夾先建立起來
		{
			try {
				File dirPath = new File(t);
				if (!dirPath.exists()) // 如果資料夾不存在旗建立
				{
					dirPath.mkdir();
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return t;
	}

	public static String GetNaviKingUserDataPathFolder(String srcPath) {
		String mFoundFolder = null;
		boolean isCreatable;

		for (String folderPath : extSDList) {

			if (srcPath.equals(folderPath))
				continue;

			// Looks for an existing NaviKingUserData folder on any root other than srcPath, which
			// must match exactly. The substring drops the trailing '/', and the first creatable
			// match is returned as an absolute path, or null.
			File f = new File(folderPath + NAVIKING_USER_DATAPATH.substring(0, NAVIKING_USER_DATAPATH.length() - 1));
			if (f.exists()) {

				isCreatable = FileUtility.canExtStorageCreatableAfter442(folderPath + NAVIKING_USER_DATAPATH.substring(0, NAVIKING_USER_DATAPATH.length() - 1));

				if (isCreatable) {
					mFoundFolder = f.getAbsolutePath();
					break;
				}
			}
		}
		return mFoundFolder;
	}

	public static String GetNaviKingTempPath() {
		String dataPath;
		// Uses the same root order as UnzipFolder.getTempFolderPath and gives e.g.
		// /sdcard/NaviKingTemp/; the folder is not created here.
		String checkFilePath = GetOldMapCheckableFile();
		if (checkFilePath == null)
			dataPath = GetDataPath();
		else
			dataPath = checkFilePath;

		if (dataPath == null)
			dataPath = GetDefaultDataPath();
		return dataPath + NAVIKING_TEMP_PATH;
	}

	public static File GetDownloadTempPath(boolean createDir) {
		// Returns the File even when it does not exist or mkdirs fails, so callers that pass false
		// get a path that may be absent.
		File path = new File(GetNaviKingTempPath() + "Download");
		if (!path.exists() && createDir) {
			path.mkdirs();
		}
		return path;
	}

	public static File GetUnZipTempPath(boolean createDir) {
		File path = new File(GetNaviKingTempPath() + "UnZip");
		if (!path.exists() && createDir) {
			path.mkdirs();
		}
		return path;
	}

	/**
	 * Returns 0 when the engine's version text is missing or is not a plain integer.
	 */
	public static int GetMapDBVersion() {
		String strMapDBVer = RouteNtvEngine.GetMapVersion(DataDirectoryHelper.GetNaviKingDataPath());
		int mapVersion = 0;

		try {
			mapVersion = Integer.parseInt(strMapDBVer);
		} catch (Exception e) {

			e.printStackTrace();
		}

		return mapVersion;
	}

	public static String getOldMapPath()

	{
		String path = null;

		// Each hit overwrites the last, so with several matches the last root in list order wins;
		// the result ends in /NaviKingData/.
		for (String folderPath : extSDList) {
			File f = new File(folderPath + "/NaviKingData/");
			if (f.exists())
				path = folderPath + "/NaviKingData/";
		}

		return path;
	}

	public static void CreateOldMapCheckableFile(String path) {

		// Expects a path containing NaviKingData, such as getOldMapPath's result:
		// /sdcard/NaviKingData/ becomes /sdcard//NKDATA_PATH, the marker at that root, holding its
		// own name as text. Paths without that text are ignored.
		if (path.contains("NaviKingData")) {
			path = path.replace("NaviKingData", "");
			path += OLDMAP_CHECKFILE;
			FileWriter fw;
			try {
				fw = new FileWriter(new File(path));
				fw.write(OLDMAP_CHECKFILE);
				fw.flush();
				fw.close();

			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}

	public static String GetExternalPath() {
		String path = null;
		boolean isExist;
		boolean isCreatable;
		// Skips entries 0 and 1 and the last three, which are the ones appended after the KitKat
		// rewrite. Among the rest, the last existing, readable, writable and creatable root wins;
		// then it falls back to FileUtility's app folder, or null.
		for (int i = 2; i < extSDList.size() - 3; i++) {
			String folderPath = extSDList.get(i);
			File f = new File(folderPath);
			isExist = f.exists();
			if (isExist && f.canWrite() && f.canRead()) {
				Log.d(TAG, "GetExternalPath() (f.exists() && f.canWrite() && f.canRead() " + "folderPath=" + folderPath);
				isCreatable = FileUtility.canExtStorageCreatableAfter442(folderPath);

				if (isCreatable)
					path = folderPath;
			}
		}

		boolean isReturn = path == null;
		if (isReturn) {

			File extPathAfter442 = FileUtility.createExternalFolder(NaviKing.getInstance());

			if (extPathAfter442 != null) {
				isCreatable = FileUtility.canExtStorageCreatableAfter442(extPathAfter442.getAbsolutePath());

				if (isCreatable) {
					path = extPathAfter442.getAbsolutePath();
				}
			}
		}

		return path;
	}

	/**
	 * Removes the marker from every root, unlike DeleteOldMapCheckableFile, which removes only the
	 * marker in effect.
	 */
	public static void DeleteCheckFile() {
		try {
			File f;
			for (String folderPath : extSDList) {
				f = new File(folderPath + "/" + OLDMAP_CHECKFILE);
				if (f.exists())
					f.delete();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public static String GetOldMapCheckableFile() {
		String path = null;
		boolean isCreatable;

		try {
			// Returns the last creatable root in list order that holds the marker, with a trailing
			// '/', or null; a root that fails the creatable check is skipped even if it holds the
			// marker.
			for (String folderPath : extSDList) {

				isCreatable = FileUtility.canExtStorageCreatableAfter442(folderPath);

				if (!isCreatable) {
					continue;
				}
				File f = new File(folderPath + "/" + OLDMAP_CHECKFILE);
				if (f.exists())
					path = folderPath + "/";
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		return path;
	}

	public static void DeleteOldMapCheckableFile() {
		try {
			String path = GetOldMapCheckableFile();
			if (path != null && path.length() > 0) {
				File f = new File(path + OLDMAP_CHECKFILE);
				if (f.exists())
					f.delete();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Reports each listed name missing under the map folder as ",name"; e.g. missing poi.dat and
	 * road.dat gives ",poi.dat,road.dat", and "" means all are present. A read error ends the
	 * check with what was found so far.
	 */
	public static String CheckDBCorrect(Activity activity, String CHECK_FILENAME) {
		long start_time = System.currentTimeMillis();
		String result = "";
		String dbPath = DataDirectoryHelper.GetNaviKingDataPath();
		BufferedReader bis = null;
		try {
			bis = new BufferedReader(new InputStreamReader(activity.getAssets().open(CHECK_FILENAME)));
			String listFileName = bis.readLine();

			// An empty line ends the list just as end of file does, so names after a blank line
			// are not checked.
			while (listFileName != null && listFileName.equals("") == false) {

				File path = new File(dbPath + listFileName);

				if (!path.exists()) {
					result += "," + listFileName;
				}
				listFileName = bis.readLine();
			}
		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			FileUtility.closeQuietly(bis);
		}
		long total_time = System.currentTimeMillis() - start_time;
		Log.i(TAG, "CheckDB spend time :" + total_time);
		Log.i(TAG, "CheckDB Result" + result);
		return result;
	}

	/**
	 * Core map data file names, filled in the static block below.
	 */
	static ArrayList<String> mFileList;

	static Boolean hasCheckDBFile = null;

	
	static {
		// Order matters: GetDataPath takes the first match, several methods skip entries by index,
		// and GetDefaultDataPath's fallback uses entry 0.
		extSDList.add("/mnt/sdcard");
		extSDList.add("/sdcard");
		extSDList.add("/mnt/mapcard");
		extSDList.add("/sdcard/external_sd");
		extSDList.add("/sd");
		extSDList.add("/sdcard/_ExternalSD");

		extSDList.add("/sdcard2");
		extSDList.add("/sdcard/ext_sd");
		extSDList.add("/sdcard-ext");
		extSDList.add("/sdcard/extsd");
		extSDList.add("/sdcard/udisk");
		extSDList.add("/Removable/MicroSD");

		extSDList.add("/mnt/external_sd");
		extSDList.add("/mnt/sdcard/external_sd");
		extSDList.add("/mnt/sdcard/SD_CARD");
		extSDList.add("/HWUserData");
		extSDList.add("/mnt/ext_card");

		extSDList.add("/mnt/extSdCard");
		extSDList.add("/mnt/extsdgps");
		extSDList.add("/storage/extSdCard");
		extSDList.add("/mnt/sdcard2/");
		extSDList.add("/mnt/extsd/");
		extSDList.add("/mnt/ext_sd/");
		extSDList.add("/sdcard/sdcard2");
		extSDList.add("/mnt/external1");
		extSDList.add("/mnt/ext_sdcard");
		extSDList.add("/mnt/sdnavi");
		extSDList.add("/mnt/harddisk/sdcard");
		extSDList.add("/storage/external_SD") ;
		extSDList.add("/storage");
		extSDList.add("/storage/sdcard1");
		extSDList.add("/mnt/external_SD");
		extSDList.add("/mnt/storage/extsd1/");
		extSDList.add("/mnt/storage/extsd2/");
		extSDList.add("/mnt/storage/usb1-1/");
		extSDList.add("/StorageCard/");
		extSDList.add("/sdcard0");
		extSDList.add("/sdcard1");
		extSDList.add("/mnt/extsd") ;
		extSDList.add("/storage/emulated/0") ;
		// From KitKat, every entry but the first two gets the app folder appended, e.g.
		// /storage/sdcard1 becomes /storage/sdcard1/Android/data/com.tortafen/files.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // Android 4.4 起，除前兩個路徑外，改用 App 專屬的外部目錄
			ArrayList<String> extNewSDListAfter19 = new ArrayList<String>();
			for (String extPath : extSDList) {
				if (extSDList.indexOf(extPath) != 0 && extSDList.indexOf(extPath) != 1) {
					extPath = extPath + "/Android/data/com.tortafen/files";
				}
				
				extNewSDListAfter19.add(extPath) ;
			}
			
			extSDList.clear() ;
			extSDList.addAll(extNewSDListAfter19) ;
		}
		// The three entries added after the rewrite are never suffixed; GetExternalPath skips all
		// three and GetPhotoExtFolder skips only the last.
		extSDList.add("/sdcard/external_sdcard");

		extSDList.add("/mnt/sdcard/bstfolder/Pictures");
		extSDList.add(Environment.getExternalStorageDirectory().getAbsolutePath()); // System儲存路徑

		mFileList = new ArrayList<String>();

		mFileList.add(DataDirectoryHelper.NAVIKING_POI);
		mFileList.add(DataDirectoryHelper.NAVIKING_ROAD);
		mFileList.add(DataDirectoryHelper.NAVIKING_BUS_BIN);
		mFileList.add("DMPackage.dat");
		mFileList.add("CNPackage.dat");
		mFileList.add("CNPackage_a.dat");
		mFileList.add(DataDirectoryHelper.NAVIKING_MISC);
		mFileList.add(DataDirectoryHelper.NAVIKING_JHWRDIC);
		mFileList.add(DataDirectoryHelper.NAVIKING_CCTV_BIN);
		mFileList.add(DataDirectoryHelper.NAVIKING_TOWNLIST);

		hasCheckDBFile = null;
	}
}
