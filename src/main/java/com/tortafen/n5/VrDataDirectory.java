/*
 * Resolves file-system locations for voice-recognition data: the app's private data directory and
 * its lib folder, the VR folder under the user data or map-version path, the bin files inside it,
 * and the unzip target for each downloaded VR package. Only pathDataPath caches a value, in the
 * static mVrPath. getLibPathFormat reads that field directly, so pathDataPath or getVRLibInnerDir
 * must run before it.
 */
package com.tortafen.n5;

import android.content.Context;

import com.tortafen.api.utility.FileApi;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DeviceHelper;

public class VrDataDirectory {
    
    private static final String TAG = "VrDataDirectory";
    
    public static String mVrPath = null;
    private static String mVRLibResDir;
    private static String mVRBinResDir;
    public static final String VR_FILE_TURN_BY_TURN_BIN = "TurnWavFile.bin";
    public static final String VR_FILE_WAVE_BIN = "TalkWavFile.bin";
    public static final String VR_FILE_CROSSROAD_BIN = "VRRoadJunc.bin";
	public static final String VR_FILE_UNIROAD_BIN = "VRRoadUniq.bin";
	public static final String VR_FILE_PATH_MTO_BIN = "VRMTO.bin";

    
    public static  String getVrmtoPath(Context context) {
    	return getVRDestFolderPath(context)+"/"+VR_FILE_PATH_MTO_BIN;
	}
    /**
     * getFileStreamPath("") is the app's files directory, so its parent is the app data directory;
     * the first call caches it and later Contexts are ignored.
     */
    public static String pathDataPath(Context context) {
        if(mVrPath == null){
            mVrPath = context.getApplicationContext().getFileStreamPath("")
                    .getParentFile().getAbsolutePath();
        }
        return mVrPath;
    }
    
    /**
     * Fills mVRLibResDir through pathDataPath, which also sets mVrPath, but builds the result from
     * mVrPath.
     */
    public static String getVRLibInnerDir(Context context){
        if(mVRLibResDir==null){
            mVRLibResDir=pathDataPath(context);
        }

        return mVrPath+"/lib";   //不带斜杠
    }
    
    /**
     * For "abc" this gives the cached data directory plus "/lib/libabc.so".
     */
    public static String getLibPathFormat(String libFileName) {
		return  mVrPath+"/lib"+String.format("/lib%s.so", libFileName);
    }

    /**
     * On an N5 device the VR folder sits under the user data folder; elsewhere it sits under the
     * map-version path.
     */
    public static String getVRDestFolderPath(Context context) {
        if (DeviceHelper.N5.isNaviKingN5(context)) {
            return FileApi.connectFolder(DataDirectoryHelper.getUserDataFolderPath(context), "VR");
        }

        return FileApi.connectFolder(DataDirectoryHelper.getMapVerPath(context), "VR");
    }

    public static String getUnZipFolderPath(Context context) {
        return DataDirectoryHelper.UnzipFolder.getUnzipFolderPath(context);
    }

    public static String getVRUnZipFolderPath(Context context) {
        return DataDirectoryHelper.UnzipFolder.getVRUnzipFolderPath(context);
    }

    public static String getVRWaveDataDir(Context context) {
        return getVRDestFolderPath(context);
    }

    public static String getVRLibExtResDir(Context context) {
        return FileApi.connectFolder(VrDataDirectory.getVRDestFolderPath(context), "lib");
    }

    /**
     * Returns the path of the talk wave bin file itself, not a directory; VoiceWaveFile opens its
     * engine on it.
     */
    public static String getWaveBinDir(Context context) {
        return VrDataDirectory.getVRDestFolderPath(context) + "/"
                + VR_FILE_WAVE_BIN;
    }

    public static String getCrossRoadBinPath(Context context) {
        return VrDataDirectory.getVRDestFolderPath(context) + "/"
                + VR_FILE_CROSSROAD_BIN;
    }
    
    /**
     * Matches by substring, so a full path works: "/x/VR6.zip" maps to the VR unzip folder plus
     * "bin/POIAddr". A name with no listed package, such as "VR2.zip", goes to the general unzip
     * folder rather than the VR one.
     */
    public static String getVRUnzipPath(Context context, String fileNamePath) {
		String path;
		if (fileNamePath.contains("VR1.zip")
				|| fileNamePath.contains("VR3.zip")
				|| fileNamePath.contains("VR5.zip")) {
			path = getVRUnZipFolderPath(context);
		} else if (fileNamePath.contains("VR4.zip")) {
			path = FileApi.connectFolder(getVRUnZipFolderPath(context),
					"bin/Model");

		} else if (fileNamePath.contains("VR6.zip")) {
			path = FileApi
					.connectFolder(getVRUnZipFolderPath(context), "bin/POIAddr");
		} else if (fileNamePath.contains("VR7.zip")) {
			path = getVRUnZipFolderPath(context);
		} else if (fileNamePath.contains("VR8.zip")) {
			path = FileApi
					.connectFolder(getVRUnZipFolderPath(context), "lib");
			// Besides choosing the path, a VR8 package also calls
			// VRUtils.NeedUpdateInnerEngineFile, so this getter has a side effect.
			VRUtils.NeedUpdateInnerEngineFile();
			
		} else if (fileNamePath.contains("VR9.zip")) {
			path = getVRUnZipFolderPath(context);
		} else if (fileNamePath.contains("VR10.zip")) {
			path = getVRUnZipFolderPath(context);
		} else if (fileNamePath.contains("VR11.zip")) {
			path = getVRUnZipFolderPath(context);
		} else if (fileNamePath.contains("VR12.zip")) {
			path = getVRUnZipFolderPath(context);
		} else {
			path = getUnZipFolderPath(context);
		}
		
		return path;

	}
    
    public static String getTurnWavFile(Context context){
    	return FileApi.connectFolderAndFileName(VrDataDirectory.getVRDestFolderPath(context), VR_FILE_TURN_BY_TURN_BIN);
    }
    
}
