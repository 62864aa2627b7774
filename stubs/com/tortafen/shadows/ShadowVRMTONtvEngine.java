// Stand-in for libGeoBotNtvEngine.so's spoken-place lookup behind com.tortafen.jni.VRMTONtvEngine: the places of standin/places.txt.
package com.tortafen.shadows;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

import standin.StandInPlaces;

@Implements(className = "com.tortafen.jni.VRMTONtvEngine")
public class ShadowVRMTONtvEngine {
	@Implementation protected static int NewVRMTOEngine(String path) { return 1; }
	@Implementation protected static int DestroyVRMTOEngine(int handle) { return 0; }
	@Implementation protected static byte[] GetVRMTODataBaseVer(String path) { return new byte[0]; }

	/** A spoken text naming a place gives that place (Type 1) with its category as POI_NO, the six-digit code the keyword search takes. */
	@Implementation
	protected static @ClassName("com.tortafen.jni.VRMTOInfo") Object GetVRMTOResult(int handle, char[] text) {
		List<StandInPlaces.Place> found = StandInPlaces.find(new String(text));
		if (found.isEmpty())
			return null;
		try {
			Object info = Class.forName("com.tortafen.jni.VRMTOInfo").newInstance();
			info.getClass().getField("Name").set(info, found.get(0).name);
			info.getClass().getField("POI_NO").set(info, String.format("%06d", found.get(0).category));
			info.getClass().getField("Type").set(info, 1);
			return info;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
