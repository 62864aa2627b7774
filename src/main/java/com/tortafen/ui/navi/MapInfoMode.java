/*
 * Choice between showing info alone or info with buttons.
 */
package com.tortafen.ui.navi;

public enum MapInfoMode{
	ONLY_INFO,
	
	WITH_BUTTON
}
