/*
 * Choice between automatic map display and always forcing the map.
 */
package com.tortafen.ui.navi;

public enum MapDisplayMode {

	MAP_AUTO_MODE,
	
	FORCE_MAP_MODE
}
