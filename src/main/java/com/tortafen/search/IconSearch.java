package com.tortafen.search;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tortafen.navi.jni.EngineApi;

import kr.co.citus.engine.struct.ICON_INFO;

/**
 * POI icons from the engine's icon data, looked up by kind or brand code.
 */
public class IconSearch {

	/** The engine's icon for the code; null when it has none. */
	public static Bitmap getIconByKindCode(int code) {
		byte[] bits = EngineApi.Search.GetIconBits(String.valueOf(code), new ICON_INFO());
		return (bits == null || bits.length == 0) ? null : BitmapFactory.decodeByteArray(bits, 0, bits.length);
	}

	/** The brand's icon when there is one, else the kind's. */
	public static Bitmap getIcon(int kindCode, int brandCode) {
		Bitmap icon = brandCode > 0 ? getIconByKindCode(brandCode) : null;
		return icon != null ? icon : getIconByKindCode(kindCode);
	}
}
