// Stand-in for libimei_jni behind com.android.yecon.IMEI: this machine is no head unit, so it has no unit id.
package com.tortafen.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.android.yecon.IMEI")
public class ShadowIMEI {
	@Implementation
	protected static String get_IMEI() {
		return "";
	}
}
