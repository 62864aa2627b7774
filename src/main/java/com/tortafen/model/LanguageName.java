/*
 * Turns a voice kind and gender into a display label, choosing between the 3D and the N5 label
 * sets. Only kinds 4, 3 and 1 have their own labels.
 */
package com.tortafen.model;

public class LanguageName {
	
	// for language flag display name
	// If you want to change name, change the following for displaying
	public static final String N5_CHINESE_1 = "國語";
	public static final String N5_CHINESE_2 = "國語 - 美莉";
	public static final String N5_CHINESE_VR_1 = "霹靂遊俠"; 
	public static final String N5_CHINESE_VR_2 = "國語 - 霹靂遊俠"; 
	public static final String N5_TAIWANESE = "台語 - 淑惠";  
	public static final String N5_ENGLISEH = "English - Emily"; 

	public static final String _3D_CHINESE_1 = "國語";
	public static final String _3D_CHINESE_2 = "國語 - 美莉";
	public static final String _3D_CHINESE_VR_MAN_1 = "夥計 + 李麥克";  
	public static final String _3D_CHINESE_VR_MAN_2 = "國語 - 霹靂遊俠夥計+李麥克";
	public static final String _3D_CHINESE_VR_WOEMN_1 = "夥計 + 美莉";
	public static final String _3D_CHINESE_VR_WOEMN_2 = "國語 - 霹靂遊俠夥計+美莉";  
	public static final String _3D_TAIWANESE = "台語 - 淑惠";  
	public static final String _3D_ENGLISEH = "English - Emily"; 
	
	public static String getDisplayName(boolean is3D, int kind, int gender) {
		return is3D ? getDisplayName3D(kind, gender) : getDisplayNameN5(kind, gender);
	}

	public static String getDisplayName3D(int kind, int gender) {
		// Kind 4 uses gender: 1 gives the male-partner label, and any other value gives the female
		// one. Kind 3 is English, kind 1 is Taiwanese, and any other kind, including 0, falls back
		// to _3D_CHINESE_2.
		if (kind == 4) {
			return gender == 1 ? _3D_CHINESE_VR_MAN_2 : _3D_CHINESE_VR_WOEMN_2;
		} else if (kind == 3) {
			return _3D_ENGLISEH;
		} else if (kind == 1) {
			return _3D_TAIWANESE;
		} else {
			return _3D_CHINESE_2;
		}
	}

	public static String getDisplayNameN5(int kind, int gender) {
		// Unlike the 3D set, gender is ignored, so kind 4 always returns N5_CHINESE_VR_2. Unknown
		// kinds fall back to N5_CHINESE_2.
		if (kind == 4) {
			return N5_CHINESE_VR_2;
		} else if (kind == 3) {
			return N5_ENGLISEH;
		} else if (kind == 1) {
			return N5_TAIWANESE;
		} else {
			return N5_CHINESE_2;
		}
	}

}
