package com.tortafen.ad.exception;

public class AdKeyIsNullExeception extends NullPointerException {
	/**
	 * Default constructure
	 */
	public AdKeyIsNullExeception() {
		super();
	}

	/**
	 * Print stack
	 */
	public void printStackTrace() {
		super.printStackTrace();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Throwable#toString()
	 */
	public String toString() {
		return "AD key is null or not correct!";
	}

	/**
	 * Constructure with message
	 * 
	 * @param msg
	 *            message
	 */
	public AdKeyIsNullExeception(String msg) {
		super(msg);
	}
}
