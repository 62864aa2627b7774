// Stand-in for libGeoBotNtvEngine.so's special-POI and guidebook data behind com.tortafen.jni.SPOINtvEngine: no such data here.
package com.tortafen.shadows;

import com.tortafen.jni.CoverInfo;
import com.tortafen.jni.SPOIData;
import com.tortafen.jni.SPOIList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/** An engine opens only on an existing data file; it holds no entries. */
@Implements(className = "com.tortafen.jni.SPOINtvEngine")
public class ShadowSPOINtvEngine {
	@Implementation protected static int NewSPOIEngine(String path) { return new File(path).isFile() ? 1 : 0; }
	@Implementation protected static int DestroySPOIEngine(int D) { return 0; }
	@Implementation protected static byte[] LYSGetDataBaseVer(String path) { return null; }
	@Implementation protected static SPOIList[] ReadSPOIData(int D, int index) { return new SPOIList[0]; }
	@Implementation protected static byte[] ReadPhotoData(int D, int index) { return null; }
	@Implementation protected static int GetSPOIPhotoInfoById(int D, int poi_no, int index) { return 0; }
	@Implementation protected static int GetCoverPhotoInfo(int index) { return 0; }
	@Implementation protected static int GetCover2IconInfoByIdx(int D, int index) { return 0; }
	@Implementation protected static int GetSPOIInfoByCurrentPosition(int lat, int lon, int type) { return 0; }
	@Implementation protected static CoverInfo GetCoverInfo(int type) { return null; }
	@Implementation protected static SPOIData GetSPOIInfoById(int D, int id) { return null; }
}
