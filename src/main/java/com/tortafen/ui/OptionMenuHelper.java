/*
 * Fills an action bar menu from one integer event code supplied by the caller. The code is read in
 * three tiers. ActionBarMenu.ACTION_NONE empties the menu. A set of exact values for the KMPT,
 * parking and gas-station screens each add a fixed one- or two-item layout. Any other value is
 * treated as a bit mask in which each set flag adds its own item. Items are only appended, never
 * replaced, so the caller should pass a menu that does not already hold them. Each item's id is
 * the ActionBarMenu constant that produced it, so selection handling can compare getItemId()
 * against the same constants.
 */
package com.tortafen.ui;

import android.view.Menu;
import android.view.MenuItem;

import com.tortafen.R;
import com.tortafen.model.ActionBarMenu;

/**
 * Stateless holder for a single static method; there are no fields, so concurrent calls share
 * nothing but the Menu they are given.
 */
public class OptionMenuHelper {

    /**
     * The menu must be non-null, since every path calls it. Apart from ACTION_NONE, no path clears
     * the menu, so calling this twice on the same menu adds each item a second time.
     */
    public static void setMenuOptionsByMenuEvent(Menu menu, int m_ActionMenuEvent) {
    	
    	// ACTION_NONE is matched by equality, not as a bit, and returns before any item is added,
    	// so this is the only way to end up with an empty menu.
    	boolean bClear = (m_ActionMenuEvent == ActionBarMenu.ACTION_NONE);
    	if(bClear){
    		menu.clear();
    		return;
    	}
    	
    	// These exact-value modes are tested before any bit test. A code equal to one of them gets
    	// only that single item, even if its bits overlap mask flags used further down.
    	boolean bKmptTwoWay = (m_ActionMenuEvent == ActionBarMenu.ACTION_KMPT_TWO_WAY);
    	boolean bKmptPositiveWay = (m_ActionMenuEvent == ActionBarMenu.ACTION_KMPT_POSITIVE_WAY);
    	boolean bKmptReverseeWay = (m_ActionMenuEvent == ActionBarMenu.ACTION_KMPT_REVERSE_WAY);
    	boolean bKmptPositiveWay2 = (m_ActionMenuEvent == ActionBarMenu.ACTION_KMPT_POSITIVE_WAY2);
    	boolean bKmptReverseeWay2 = (m_ActionMenuEvent == ActionBarMenu.ACTION_KMPT_REVERSE_WAY2);
    	
    	// Wraps every add so that a NoSuchMethodError thrown partway through ends the building
    	// instead of propagating to the caller.
    	try{
	    	if(bKmptTwoWay){
	    		// Each KMPT mode adds one text-only item whose id is the current mode's own
	    		// constant.
	    		menu.add(Menu.NONE, ActionBarMenu.ACTION_KMPT_TWO_WAY, Menu.NONE, R.string.acton_bar_item_kmpt_two_way)
	        	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	    	}else if(bKmptPositiveWay){
	    		menu.add(Menu.NONE, ActionBarMenu.ACTION_KMPT_POSITIVE_WAY, Menu.NONE, R.string.acton_bar_item_kmpt_positive_way)
	        	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	    	}else if(bKmptReverseeWay){
	    		menu.add(Menu.NONE, ActionBarMenu.ACTION_KMPT_REVERSE_WAY, Menu.NONE, R.string.acton_bar_item_kmpt_reverse_way)
	        	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	    	}else if(bKmptPositiveWay2){
				menu.add(Menu.NONE, ActionBarMenu.ACTION_KMPT_POSITIVE_WAY2, Menu.NONE,R.string.acton_bar_item_kmpt_positive_way2)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	    	}else if(bKmptReverseeWay2){
				menu.add(Menu.NONE, ActionBarMenu.ACTION_KMPT_REVERSE_WAY2, Menu.NONE, R.string.acton_bar_item_kmpt_reverse_way2)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	    	}else {
		    	// Second tier of exact matches. These are evaluated only when none of the KMPT
		    	// values matched.
		    	boolean bParkListStall = (m_ActionMenuEvent == ActionBarMenu.ACTION_PARKING_STALL_AND_LIST);
		    	boolean bParkListRate = (m_ActionMenuEvent == ActionBarMenu.ACTION_PARKING_RATE_AND_LIST);
		    	boolean bParkRefreashAndList = (m_ActionMenuEvent == ActionBarMenu.ACTION_PARKING_REFRESH_AND_LIST);
		    	boolean bGasStationRefreashAndList = (m_ActionMenuEvent == ActionBarMenu.ACTION_GAS_STATION_REFRESH_AND_LIST);
		    	
		    	// In stall mode the first item carries the rate mode's id, and rate mode does the
		    	// reverse. Each parking view therefore offers the other one, alongside a shared
		    	// route-list item.
		    	if(bParkListStall){
		    		menu.add(Menu.NONE, ActionBarMenu.ACTION_PARKING_RATE_AND_LIST, Menu.NONE, R.string.acton_bar_item_parking_rate)
		            		.setIcon(R.drawable.head_icon_money)
		                	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		    		menu.add(Menu.NONE, ActionBarMenu.ACTION_SHOW_ROUTE_LIST, Menu.NONE, R.string.route_show_route_list)
		            		.setIcon(R.drawable.head_icon_list)
		                	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		    	}else if(bParkListRate){
		    		menu.add(Menu.NONE, ActionBarMenu.ACTION_PARKING_STALL_AND_LIST, Menu.NONE, R.string.acton_bar_item_parking_stall)
		            		.setIcon(R.drawable.head_icon_parking_space)
		                	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		    		menu.add(Menu.NONE, ActionBarMenu.ACTION_SHOW_ROUTE_LIST, Menu.NONE, R.string.route_show_route_list)
		            		.setIcon(R.drawable.head_icon_list)
		                	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		    	}else if(bParkRefreashAndList){
		    		// Refresh modes reuse their own constant as the item id, so selecting the item
		    		// reports the mode already active. The parking and gas-station variants differ
		    		// only in that id.
		    		menu.add(Menu.NONE, ActionBarMenu.ACTION_PARKING_REFRESH_AND_LIST, Menu.NONE, R.string.acton_bar_item_refreash)
		            		.setIcon(R.drawable.head_icon_refresh)
		                	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		    		menu.add(Menu.NONE, ActionBarMenu.ACTION_SHOW_ROUTE_LIST, Menu.NONE, R.string.route_show_route_list)
		            		.setIcon(R.drawable.head_icon_list)
		                	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		    	}else if(bGasStationRefreashAndList){
		    		menu.add(Menu.NONE, ActionBarMenu.ACTION_GAS_STATION_REFRESH_AND_LIST, Menu.NONE, R.string.acton_bar_item_refreash)
		            		.setIcon(R.drawable.head_icon_refresh)
		                	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		    		menu.add(Menu.NONE, ActionBarMenu.ACTION_SHOW_ROUTE_LIST, Menu.NONE, R.string.route_show_route_list)
		            		.setIcon(R.drawable.head_icon_list)
		                	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		    	}else{
			        // Remaining codes are bit masks. For example, ACTION_SORT | ACTION_VIEWMAP
			        // sets two flags, so exactly two items are added: sort first, then view map,
			        // following the order of the blocks below.
			        boolean bShowQuickMenu = (m_ActionMenuEvent & ActionBarMenu.ACTION_QUICK) > 0;
			        boolean bShowSort = (m_ActionMenuEvent & ActionBarMenu.ACTION_SORT) > 0;
			        boolean bShowMore = (m_ActionMenuEvent & ActionBarMenu.ACTION_MORE) > 0;
			        boolean bShowViewMap = (m_ActionMenuEvent & ActionBarMenu.ACTION_VIEWMAP) > 0;
			        boolean bShowCityFilter = (m_ActionMenuEvent & ActionBarMenu.ACTION_CITY_FILTER) > 0;
			        boolean bShowEdit = (m_ActionMenuEvent & ActionBarMenu.ACTION_EDIT) > 0;
			        boolean bShowDownload = (m_ActionMenuEvent & ActionBarMenu.ACTION_DOWNLOAD) > 0;
			        boolean bShowUpload = (m_ActionMenuEvent & ActionBarMenu.ACTION_UPLOAD) > 0;
			        boolean bShowRouteList = (m_ActionMenuEvent & ActionBarMenu.ACTION_SHOW_ROUTE_LIST) > 0;
			        boolean bAddRoute = (m_ActionMenuEvent & ActionBarMenu.ACTION_ADD_ROUTE) > 0;
			        boolean bShowUpSendCaptcha = (m_ActionMenuEvent & ActionBarMenu.ACTION_SEND_CAPTCHA) > 0;
			        boolean bShowNext = (m_ActionMenuEvent & ActionBarMenu.ACTION_NEXT) > 0;
			        boolean bShowRegister = (m_ActionMenuEvent & ActionBarMenu.ACTION_REGISTER) > 0;
			        boolean bShowLogin = (m_ActionMenuEvent & ActionBarMenu.ACTION_LOGIN) > 0;
			        boolean bStartSimulate = (m_ActionMenuEvent & ActionBarMenu.ACTION_START_SIMULATE) > 0;
			        // This flag is tested with a literal rather than an ActionBarMenu constant.
			        // The item added for it uses 65536, the same value written in decimal, so the
			        // item id equals the tested bit. Both literals must change together.
			        boolean bSetHomeOrCompany = (m_ActionMenuEvent & 0x10000) > 0;
			        boolean bShowRouteMap = (m_ActionMenuEvent & ActionBarMenu.ACTION_SHOW_ROUTE_MAP) > 0;
			        boolean bHome = (m_ActionMenuEvent & ActionBarMenu.ACTION_HOME) > 0;
			        boolean bShowEventSwitch = (m_ActionMenuEvent & ActionBarMenu.ACTION_EVENT_DISPLAY_SWITCH) > 0;
			        boolean bShowTripDeletePlan = (m_ActionMenuEvent & ActionBarMenu.ACTION_TRIP_DELETE_PLAN) > 0;
			        boolean bShare = (m_ActionMenuEvent & ActionBarMenu.ACTION_SHARE) > 0;
			        boolean bShowMoreAndGoToFun = (m_ActionMenuEvent & ActionBarMenu.ACTION_MORE_AND_GOTOFUN) > 0;
			        boolean bShowAddNewTrip = (m_ActionMenuEvent & ActionBarMenu.ACTION_TRIP_ADD_NEW) >0;
			        boolean bShowAddAttractions = (m_ActionMenuEvent & ActionBarMenu.ACTION_TRIP_ADD_ATTRACTIONS) > 0;
			        boolean bShowMap = (m_ActionMenuEvent & ActionBarMenu.ACTION_TRIP_SHOW_MAP) > 0;
			        boolean bEditOver = (m_ActionMenuEvent & ActionBarMenu.ACTION_TRIP_EDIT_OVER) > 0;
			        boolean bCloseVoice = (m_ActionMenuEvent & ActionBarMenu.ACTION_CLOSE_VOICE) > 0;
			        boolean bClearHistory = (m_ActionMenuEvent & ActionBarMenu.ACTION_CLEAR_HISTORY) > 0;
			        
			        // All items are added with order Menu.NONE, so they keep insertion order. With
			        // SHOW_AS_ACTION_IF_ROOM, the items added later are the first to fall into the
			        // overflow menu when the bar is short of space.
			        if (bShowQuickMenu) {
			            menu.add(Menu.NONE, ActionBarMenu.ACTION_QUICK, Menu.NONE, R.string.acton_bar_item_quick)
			            		.setIcon(R.drawable.head_icon_quick)
			                	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }

			        if (bShowSort) {
			            menu.add(Menu.NONE, ActionBarMenu.ACTION_SORT, Menu.NONE, R.string.acton_bar_item_sort)
			            		.setIcon(R.drawable.head_icon_sort)
			            		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }

			        if (bShowMore) {
			            // Added without an icon, so in the bar it appears as its text title.
			            menu.add(Menu.NONE, ActionBarMenu.ACTION_MORE, Menu.NONE, R.string.acton_bar_item_more)
			                	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }

			        if (bShowViewMap) {
			            menu.add(Menu.NONE, ActionBarMenu.ACTION_VIEWMAP, Menu.NONE, R.string.acton_bar_item_view_map)
			            		.setIcon(R.drawable.head_icon_viewmap)
			                	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }

			        if (bShowCityFilter) {
			            menu.add(Menu.NONE, ActionBarMenu.ACTION_CITY_FILTER, Menu.NONE, R.string.acton_bar_item_city_filter)
			                	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }
			        
			        if(bShowEdit) {
			        	menu.add(Menu.NONE, ActionBarMenu.ACTION_EDIT, Menu.NONE, R.string.acton_bar_item_edit)
			        			.setIcon(R.drawable.head_icon_edit)
			                	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }
			        
			        if(bShowDownload) {
			        	menu.add(Menu.NONE, ActionBarMenu.ACTION_DOWNLOAD, Menu.NONE, R.string.menu_fav_download)
		            		.setIcon(R.drawable.head_icon_cloud_restore)
		            		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }
			        
			        if(bShowUpload) {
			        	menu.add(Menu.NONE, ActionBarMenu.ACTION_UPLOAD, Menu.NONE, R.string.menu_fav_upload)
		            		.setIcon(R.drawable.head_icon_cloud_backup)
		            		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }
			        
			        if(bShowRouteList) {
			        	menu.add(Menu.NONE, ActionBarMenu.ACTION_SHOW_ROUTE_LIST, Menu.NONE, R.string.route_show_route_list)
			            		.setIcon(R.drawable.head_icon_list)
			            		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }
			        
			        if(bAddRoute) {
			        	menu.add(Menu.NONE, ActionBarMenu.ACTION_ADD_ROUTE, Menu.NONE, R.string.route_add_route)
			                	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }
			        
			        if(bShowUpSendCaptcha) {
			        	menu.add(Menu.NONE, ActionBarMenu.ACTION_SEND_CAPTCHA, Menu.NONE, R.string.menu_ask_captcha)
			                	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }
			        
			        if(bShowNext) {
			        	menu.add(Menu.NONE, ActionBarMenu.ACTION_NEXT, Menu.NONE, R.string.menu_next)
			                	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }
			        
			        if(bShowRegister) {
			        	menu.add(Menu.NONE, ActionBarMenu.ACTION_REGISTER, Menu.NONE, R.string.meun_register)
			                	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }
			        
			        if(bShowLogin) {
			        	menu.add(Menu.NONE, ActionBarMenu.ACTION_LOGIN, Menu.NONE, R.string.meun_login)
			                	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }
			        
			        if(bStartSimulate) {
			        	menu.add(Menu.NONE, ActionBarMenu.ACTION_START_SIMULATE, Menu.NONE, R.string.route_start_navi)
			                	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }
			        
			        if(bSetHomeOrCompany) {
			        	// The id is the literal 65536, matching the 0x10000 bit tested above,
			        	// rather than a named constant.
			        	menu.add(Menu.NONE, 65536, Menu.NONE, R.string.ui_meun_change)
			                	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }
			        
			        if(bShowRouteMap) {
			        	menu.add(Menu.NONE, ActionBarMenu.ACTION_SHOW_ROUTE_MAP, Menu.NONE, R.string.ui_meun_change)
			        			.setIcon(R.drawable.head_icon_viewmap)
			        			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }
			        
			        if(bHome) {
			        	menu.add(Menu.NONE, ActionBarMenu.ACTION_HOME, Menu.NONE, R.string.menu_home)
			        			.setIcon(R.drawable.head_icon_home)
			        			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }
			        
			        if(bShowEventSwitch) {
			        	menu.add(Menu.NONE, ActionBarMenu.ACTION_EVENT_DISPLAY_SWITCH, Menu.NONE, R.string.menu_hide_info)
			        			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }
			        
			        if(bShowTripDeletePlan) {
			        	menu.add(Menu.NONE, ActionBarMenu.ACTION_TRIP_DELETE_PLAN, Menu.NONE, R.string.acton_bar_item_delete_plan)
			        			.setIcon(R.drawable.head_icon_delete)
			        			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }
			        
			        if(bShare) {
			        	menu.add(Menu.NONE, ActionBarMenu.ACTION_SHARE, Menu.NONE, R.string.ui_meun_share)
			        			.setIcon(R.drawable.head_icon_share)
			        			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }
			        
			        if(bShowMoreAndGoToFun) {
			        	// This reuses the same title as ACTION_MORE. If both flags are set, two
			        	// items with identical text appear, and only their ids tell them apart.
			        	menu.add(Menu.NONE, ActionBarMenu.ACTION_MORE_AND_GOTOFUN, Menu.NONE, R.string.acton_bar_item_more)
			        			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }
			        
			        if(bShowAddNewTrip) {
			        	menu.add(Menu.NONE, ActionBarMenu.ACTION_TRIP_ADD_NEW, Menu.NONE, R.string.acton_bar_item_add_new_trip)
			                	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }
			        
			        if(bShowAddAttractions) {
			            menu.add(Menu.NONE, ActionBarMenu.ACTION_TRIP_ADD_ATTRACTIONS, Menu.NONE, R.string.acton_bar_item_add_new_attraction)
			               		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }
			        
			        if(bShowMap) {
			        	menu.add(Menu.NONE, ActionBarMenu.ACTION_TRIP_SHOW_MAP, Menu.NONE, R.string.acton_bar_item_map)
			            		.setIcon(R.drawable.head_icon_viewmap)
			                	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }
			        // Text-only item. When it is set alongside the other trip flags, it comes
			        // after add-trip, add-attraction and map in insertion order.
			        if(bEditOver) {
			        	menu.add(Menu.NONE, ActionBarMenu.ACTION_TRIP_EDIT_OVER, Menu.NONE, R.string.acton_bar_item_edit_over)
			        			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }
			        
			        if(bCloseVoice) {
			        	menu.add(Menu.NONE, ActionBarMenu.ACTION_CLOSE_VOICE, Menu.NONE, R.string.acton_bar_item_close_voice_recognize)
			        			.setIcon(R.drawable.head_icon_close)
			        			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }
			        
			        if(bClearHistory){
			        	// This is the last flag checked, so when several flags are set this item
			        	// is the first candidate for overflow.
			        	menu.add(Menu.NONE, ActionBarMenu.ACTION_CLEAR_HISTORY, Menu.NONE, R.string.acton_bar_item_clear_history)
	            		.setIcon(R.drawable.head_icon_delete)
	            		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			        }
		    	}
	    	}
    	}catch(NoSuchMethodError ex){
    		// NoSuchMethodError is raised here if the running MenuItem has no setShowAsAction.
    		// Because menu.add already ran, the failing item stays in the menu, but every later
    		// block is skipped. The error is printed and swallowed, so the method returns normally
    		// with a partial menu.
    		ex.printStackTrace();
    	}
    }
}
