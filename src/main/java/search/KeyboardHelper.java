package search;

import android.content.Context;

import com.tortafen.navi.SettingEngine;
import com.tortafen.utility.SettingsManager;

/**
 * The search keyboards' input modes (303 quick-pin, 304 zhuyin, 305 handwriting), kept in the
 * keyboard setting of the settings page (SettingEngine.KeyboardImeTypeSetting).
 */
public class KeyboardHelper {

	public static class KeyboardType {
		public static final int QUICK_PIN = 303;
		public static final int ZHUIN = 304;
		public static final int HAND_WRITE = 305;

		public static void save(Context context, int type) {
			int imeType = SettingEngine.KeyboardImeTypeSetting.KEYBOARD_QUICK_PIN;
			if (type == ZHUIN) {
				imeType = SettingEngine.KeyboardImeTypeSetting.KEYBOARD_ZHU_IN;
			} else if (type == HAND_WRITE) {
				imeType = SettingEngine.KeyboardImeTypeSetting.KEYBOARD_HANDWRITE;
			}
			SettingEngine.KeyboardImeTypeSetting.setKeyboardImeType(context, imeType);
		}

		/** The saved mode; quick-pin where the setting holds none of the three (e.g. English). */
		public static int getInputMode(Context context) {
			int imeType = SettingsManager.getKeyboardInputMode();
			if (imeType == SettingEngine.KeyboardImeTypeSetting.KEYBOARD_ZHU_IN) {
				return ZHUIN;
			} else if (imeType == SettingEngine.KeyboardImeTypeSetting.KEYBOARD_HANDWRITE) {
				return HAND_WRITE;
			}
			return QUICK_PIN;
		}
	}
}
