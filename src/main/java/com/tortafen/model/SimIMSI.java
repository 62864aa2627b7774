/*
 * Wraps a byte array, initially 16 zeros; getter and setter pass the array itself, not a copy.
 */
package com.tortafen.model;

public class SimIMSI {

	private byte[] IMSI = new byte[16];

	public byte[] getIMSI() {
		return IMSI;
	}

	public void setIMSI(byte[] iMSI) {
		IMSI = iMSI;
	}
}
