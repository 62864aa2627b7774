/*
 * Holds name, address, phone and coordinates of a shared place, all as strings, null until set.
 */
package com.tortafen.model;

public class ShareData {
	
	public String name = null;
	public String address = null;
	public String tel = null;
	public String lat = null;
	public String lon = null;

}
