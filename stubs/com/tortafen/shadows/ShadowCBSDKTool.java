// Stand-in for libCBSDKToolPro behind com.prilaren.engine.CBSDKTool: keeps the library/resource folders, the engine type and the language it is set to; its class initialiser loads no library.
package com.tortafen.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.prilaren.engine.CBSDKTool")
public class ShadowCBSDKTool {
	private static final int ONLY_16K_ENGINE = 202;
	private static String sLibDir;
	private static String sResDir;
	private static int sEngineSupported = ONLY_16K_ENGINE;
	private static short sSpecifiedLanguage;

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void setLibResDir(String dllFullPathName, String resFullPathName) {
		sLibDir = dllFullPathName;
		sResDir = resFullPathName;
	}

	/**
	 * Returns the language code unchanged; no conversion is applied.
	 */
	@Implementation
	protected static int convertLangVSR2OS(int langVerA) {
		return langVerA;
	}

	@Implementation
	protected static int getEngineSupported() {
		return sEngineSupported;
	}

	@Implementation
	protected static void setEngineSupported(int versionPro) {
		sEngineSupported = versionPro;
	}

	@Implementation
	protected static short specifyLanguage(short wSpecifiedLang) {
		sSpecifiedLanguage = wSpecifiedLang;
		return sSpecifiedLanguage;
	}

	@Implementation
	protected static short getSpecifiedLanguage() {
		return sSpecifiedLanguage;
	}

	@Implementation
	protected static short specifyLanguage(byte primaryLang, byte subLang) {
		// The sub-language is packed from bit 10 up and the primary language below it; for
		// example, primary 4 with sub 1 gives 1028.
		sSpecifiedLanguage = (short) ((subLang << 10) | primaryLang);
		return sSpecifiedLanguage;
	}
}
