package com.tortafen.ui.info;

/**
 * The input mode of a search keyboard screen (303 quick-pin, 304 zhuyin, 305 handwriting) and the
 * last quick-pin query it searched.
 */
public class InputModeState {

	public static final int QUICK_PIN = 303;
	public static final int ZHUIN = 304;
	public static final int HAND_WRITE = 305;

	public int mode;
	public String lastQuery;

	public void setMode(int mode) {
		this.mode = mode;
	}

	public boolean isQuickPin() {
		return mode == QUICK_PIN;
	}

	public boolean isZhuIn() {
		return mode == ZHUIN;
	}

	public boolean isHandWrite() {
		return mode == HAND_WRITE;
	}

	public void clearQuery() {
		lastQuery = null;
	}
}
