package com.tortafen.model;

/**
 * Holds four string fields for one photo entry, each null until assigned.
 */
public class YahooPhoto {
	public String nick = null;
	public String title	= null;
	public String modt	= null;
	public String murl	= null;

}
