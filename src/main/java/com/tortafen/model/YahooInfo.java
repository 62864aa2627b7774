package com.tortafen.model;

/**
 * Holds one final score as a string, null until assigned.
 */
public class YahooInfo {
	public String  finalScore = null;
}
