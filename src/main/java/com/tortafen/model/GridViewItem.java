/*
 * Holds one grid cell's label and its icon, which is either a bitmap or a drawable resource id,
 * plus an optional activity class to open and an int click name for analytics. Two static helpers
 * turn a numeric category string into a big or a small "near" icon drawable id. Both return 0 when
 * the index has no case.
 */
package com.tortafen.model;

import android.graphics.Bitmap;

import com.tortafen.R;
import com.tortafen.ui.BaseActivity;

import kr.co.citus.engine.struct.NDB_KIND_INFO;

public class GridViewItem {

	String mIconName;

	/**
	 * Stays null unless the (String, Bitmap) constructor was used.
	 */
	Bitmap mIconBmp = null;
	
	/**
	 * -1 means "no resource id". Only the resource-id constructors replace it.
	 */
	int mIconResId = -1;
	
	/**
	 * Set only by the four-argument constructor and stays 0 otherwise.
	 */
	int mGAClickItemName;

	Class<? extends BaseActivity> mTargetActivtyClass;

	public GridViewItem(String iconName, int gaClickName, int iconResId, Class<? extends BaseActivity> targetActivtyClass) {
		// Chains to the (String, int) constructor first, so the label and resource id are set
		// before the target class and click name.
		this(iconName, iconResId);
		mTargetActivtyClass = targetActivtyClass;
		mGAClickItemName = gaClickName;
	}

	public GridViewItem(String iconName, Bitmap iconBmp) {
		mIconName = iconName;
		mIconBmp = iconBmp;
	}

	public GridViewItem(String iconName, int iconResId) {
		mIconName = iconName;
		mIconResId = iconResId;
	}

	public int getGAName(){
		return mGAClickItemName;
	}
	
	public static GridViewItem createByDBKindInfo(NDB_KIND_INFO info) {
		// Builds a label-only item from kind1_name with resource id 0, so getIconResId returns 0
		// here rather than -1.
		return new GridViewItem(info.kind1_name, 0);
	}
	
	public Bitmap getIconBitmap(){
		return mIconBmp;
	}

	public String getIconName() {
		return mIconName;
	}
	
	public int getIconResId(){
		return mIconResId;
	}
	
	public Class<? extends BaseActivity> getTargetClass() {
		return mTargetActivtyClass;
	}

	/**
	 * Used to display near information big icon
	 */
	public static int getIconDrawableIdByKind1IconIndexForA5i(String iconIndex) {
		// parseInt throws NumberFormatException on null or non-numeric input. For example, "13"
		// selects the night-market drawable, while "0", "10", "11", "12" and anything above 16
		// match no case and leave 0.
		final int index = Integer.parseInt(iconIndex);
		int drawId = 0;
		switch (index) {
		
		case 1://1 = 飲食
			drawId = R.drawable.button_near_food;
			break;
			
		case 2://2 = 觀光
			drawId = R.drawable.button_near_spot;
			break;
			
		case 3://3 = 住宿
			drawId = R.drawable.button_near_hotel;
			break;
			
		case 4://4 = 便民
			drawId = R.drawable.button_near_convenience;
			break;
			
		case 5://5 = 娛樂休閒
			drawId = R.drawable.button_near_entertainment;
			break;
			
		case 6://6 = 購物
			drawId = R.drawable.button_near_shopping;
			break;
			
		case 7://7 = 車站
			drawId = R.drawable.button_near_station;
			break;
			
		case 8: //8 = 提款機
			drawId = R.drawable.button_near_atm;
			break;
			
		case 9: //9 = 醫療
			drawId = R.drawable.button_near_medical;
			break;
			
		case 13://13 = 夜市
			drawId = R.drawable.button_near_nightmarket;
			break;
			
		case 14://14 = 派出所
			drawId = R.drawable.button_near_police;
			break;
			
		case 15://15 = 學校
			drawId = R.drawable.button_near_school;
			break;
			
		case 16://16 = 廟宇
			drawId = R.drawable.button_near_temple;
			break;
		}
		return drawId;
	}

	/**
	 * Return drawable small icon resource id
	 */
	public static int getIconResourceIdByKind1IconIndex(String iconIndex) {
		// Uses the same parsing and has the same exception behaviour, but the numbering differs
		// from the big-icon method: "4" gives the entertainment icon here but the convenience icon
		// there.
		final int index = Integer.valueOf(iconIndex);
		int drawId = 0;
		switch (index) {
		
			case 0://剩下的都歸類在0
				drawId = R.drawable.icon_near_more;
				break;
				
			case 1://1 = 飲食
				drawId = R.drawable.icon_near_food;
				break;
				
			case 2://2 = 觀光
				drawId = R.drawable.icon_near_spot;
				break;
				
			case 3://3 = 住宿
				drawId = R.drawable.icon_near_hotel;
				break;
				
			case 4://4 = 娛樂
				drawId = R.drawable.icon_near_entertainment;
				break;
				
			case 5://5 = 購物
				drawId = R.drawable.icon_near_shopping;
				break;
				
			case 6://6 = 車站
				drawId = R.drawable.icon_near_station;
				break;
				
			case 7://7 = 廁所
				drawId = R.drawable.icon_near_toilet;
				break;
				
			case 8: //8 = 加油站
				drawId=  R.drawable.icon_near_fuel;
				break;
	
			case 9: //9 = 停車場		
				drawId = R.drawable.icon_near_parking;
				break;
	
			case 10://10=提款機
				drawId = R.drawable.icon_near_atm;
				break;
				
			case 11:
				drawId = R.drawable.icon_near_cht;
				break;	
		}
		// Negative values and values above 11 reach this line still 0.
		return drawId;
	}

}
