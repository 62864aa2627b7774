package com.tortafen.model;

/**
 * Holds five string fields for one user comment, each null until assigned.
 */
public class YahooComment {
	public String nick = null;
	public String modt = null;
	public String score = null;
	public String good = null;
	public String content = null;
}
