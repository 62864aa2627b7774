/*
 * Numbers the eight main menu entries from 0 to 7 with no gaps or repeats, so one value can index
 * an eight-slot array or select a switch case.
 */
package com.tortafen.model;

public class MainMenu {
	public final static int MENU_FAVORITE = 0;
	public final static int MENU_AROUND = 1;
	public final static int MENU_INTERSECTION = 2;
	public final static int MENU_GPS_PHOTO = 3;
	public final static int MENU_CONTACT = 4;
	public final static int MENU_PHONE_SEARCH = 5;
	public final static int MENU_LOCATION_SEARCH = 6;
	public final static int MENU_HOME = 7;
}
