// Stand-in for libGeoBotNtvEngine.so's spoken-road lookup behind com.tortafen.jni.VRRoadNtvEngine: the addresses of standin/places.txt.
package com.tortafen.shadows;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.StandInPlaces;

@Implements(className = "com.tortafen.jni.VRRoadNtvEngine")
public class ShadowVRRoadNtvEngine {
	@Implementation protected static int NewVRRoadEngine(String path) { return 1; }
	@Implementation protected static int DestroyVRRoadEngine(int handle) { return 0; }
	@Implementation protected static byte[] GetVRRoadDataBaseVer(String path) { return new byte[0]; }

	/** The spoken address found in an address of the data gives that place, in millionths of a degree. */
	@Implementation
	protected static @ClassName("com.tortafen.jni.VRRoadInfo") Object GetVRRoadResult(int handle, char[] text) {
		String spoken = new String(text);
		for (StandInPlaces.Place p : StandInPlaces.all()) {
			if (p.address.contains(spoken)) {
				try {
					Object info = Class.forName("com.tortafen.jni.VRRoadInfo").newInstance();
					info.getClass().getField("Lon").set(info, (int) Math.round(p.lon * 1000000));
					info.getClass().getField("Lat").set(info, (int) Math.round(p.lat * 1000000));
					return info;
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return null;
	}
}
