/*
 * Holds what one list row shows: four text slots (left and right, top and bottom), an icon
 * resource, kind and brand ids, a direction angle, highlight ranges, an optional telephone and an
 * extra payload, plus display flags and a selected state. Constructors fill the slots from plain
 * strings, from a FavItemN3 favourite record or from a VRRoadInfoN5 road result. Setters and the
 * show/hide methods then change flags that a list view reads back through the matching getters.
 * Two static helpers clear or count the selected state across a list of items.
 */
package com.tortafen.model;

import com.tortafen.R;
import com.tortafen.jni.VRRoadInfoN5;

import com.tortafen.utility.FormalString;

import java.util.ArrayList;

public class ListItem
{
	/**
	 * -1 means no icon is set; among the constructors only the road-info one assigns an icon.
	 */
	int mIconResourceId = -1;
	int mKindId = -1;
	int mBrandId = -1;
	String mTextLeftTop;
	String mTextRightTop;
	String mTextLeftBottom;
	String mTextRightBottom;
	/**
	 * -1 is the default, and it is also what the single-text constructor passes.
	 */
	int mDirectAngle = -1;
	
	int mHightLightPosition = -1;
	String mExtraTelphone = null;
	
	/**
	 * Read inverted through isHideDirect; the road-info constructor and hideDirect clear it.
	 */
	boolean bShowDirect = true;
	/**
	 * Turned on by setExtraData and showExtraData, and by the favourite constructor when a POI has
	 * non-empty buffer text.
	 */
	boolean bShowExtraData = false;
	boolean bDisplayMoreFunction = false;
	boolean bHideSecondLine = false;				//If layout is set to 2 lines & you don't want to display the second line
	boolean bSetTwoLinesHeight = false;         //If layout is set to 2 lines
	boolean bShowListNubmer = false;
	boolean bIsGroupByItem = false;
	
	boolean bSelected = false;

	/**
	 * Holds one of the DISPLAY_TYPE_* constants below; nothing checks that the value is in range.
	 */
	int mDisplayType = DISPLAY_TYPE_DEFAULT;
	public final static int DISPLAY_TYPE_DEFAULT = 0;
	public final static int DISPLAY_TYPE_TELPHONE = 1;
	public final static int DISPLAY_TYPE_INTERSECTION = 2;
	public final static int DISPLAY_TYPE_ADDRESS = 3;
	public final static int DISPLAY_TYPE_AROUND = 4;

	Object mExtraData;
	/**
	 * Stays -1 until setExtraDataType is called, because setExtraData does not touch it; set the
	 * two separately.
	 */
	public int mExtraDataType = -1;
	
	ArrayList<HightLight> mHightLightList = null;
	
	/**
	 * The argument order puts left-bottom before right-top, which differs from the field order.
	 * The kind id defaults to 0.
	 */
	public ListItem(String textLeftTop, String textLeftBottom, String textRightTop, String textRightBottom, int directAngle)
	{
		this(0, textLeftTop, textLeftBottom, textRightTop, textRightBottom, directAngle);
	}
	
	public ListItem(int kindId, String textLeftTop, String textLeftBottom, String textRightTop, String textRightBottom, int directAngle)
	{
		mKindId = kindId;
		mTextLeftTop = textLeftTop;
		mTextRightTop = textRightTop;
		mTextLeftBottom = textLeftBottom;
		mTextRightBottom = textRightBottom;
		mDirectAngle = directAngle;
	}

	/**
	 * Fills the other three text slots with empty strings and sets the angle to -1.
	 */
	public ListItem(String textLeftTop)
	{
		this(0, textLeftTop, "", "", "", -1);
	}

	/**
	 * Leaves the angle, brand id and icon at their -1 defaults.
	 */
	public ListItem()
	{
		mKindId = 0;
		mTextLeftTop = "";
		mTextRightTop = "";
		mTextLeftBottom = "";
		mTextRightBottom = "";
	}

	/**
	 * A null location or region is replaced with an empty string on the passed favItem itself, so
	 * the later length checks work. The distance is truncated to int before it is formatted.
	 */
	public ListItem(FavItemN3 favItem)
	{
		if (favItem.location == null) {
			favItem.location = "";
		}
		
		if (favItem.region == null) {
			favItem.region = "";
		}
		mKindId = favItem.kind_index;
		mTextLeftTop = favItem.poiName;
		mTextRightTop = FormalString.convertEngineDistanceToKwDistance((int) favItem.dist);

		// GPS photos prefer region and fall back to location; other types do the reverse. For
		// example, a non-photo item with an empty location and region "X" shows "X".
		if (favItem.basicOption == FavItemN3.POITYPE_GPSPHOTO) {
			mTextLeftBottom = (favItem.region.length() == 0) ? favItem.location : favItem.region;
		} else {
			mTextLeftBottom = (favItem.location.length() == 0) ? favItem.region : favItem.location;
		}
		
		// When location and region are both empty, the bottom line shows the coordinates formatted
		// from lon and lat.
		if (mTextLeftBottom.length() == 0) {
			mTextLeftBottom = FormalString.gspToString(favItem.lon, favItem.lat);
		}

		mDirectAngle = favItem.angle;
		mBrandId = favItem.brandId;
		// Only a POI favourite with non-empty buffer text turns on the extra-data flag.
		if (favItem.basicOption == FavItemN3.POITYPE_POI && favItem.bufferString.length() > 0) {
			showExtraData();
		}
	}

	/**
	 * Fills no distance, has no coordinate fallback and leaves both right slots empty. For a POI
	 * with non-empty buffer text, the brand id comes from kind_index and not from favItem.brandId.
	 */
	public ListItem(FavItemN3 favItem, boolean isBrandName)
	{
		if (favItem.location == null) {
			favItem.location = "";
		}
		
		if (favItem.region == null) {
			favItem.region = "";
		}

		try {
			mKindId = favItem.kind_index;
			mTextLeftTop = favItem.poiName;
			mTextRightTop = "";

			if (favItem.location != null) {
				mTextLeftBottom = (favItem.location.length() == 0)? favItem.region : favItem.location;
			}

			mTextRightBottom = "";
			if (favItem.bufferString != null) {
				if (favItem.basicOption == FavItemN3.POITYPE_POI && favItem.bufferString.length() > 0) {
					mBrandId = favItem.kind_index;
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Road results get the crossing icon and show only the address text. The angle is stored, but
	 * the direction is hidden.
	 */
	public ListItem(VRRoadInfoN5 roadInfo)
	{
		mIconResourceId = R.drawable.icon_search_cross;
		mTextLeftTop = roadInfo.addr;
		mTextRightTop = "";
		mTextLeftBottom = "";
		mTextRightBottom = "";
		mDirectAngle = roadInfo.angle;
		bShowDirect = false;
	}
	
	public String getTextLeftTop()
	{
		return mTextLeftTop;
	}
	
	public String getTextRightTop()
	{
		return mTextRightTop;
	}
	
	public String getTextLeftBottom()
	{
		return mTextLeftBottom;
	}

	public String getTextRightBottom()
	{
		return mTextRightBottom;
	}
	
	public void setTextLeftTop(String textLeftTop)
	{
		mTextLeftTop = textLeftTop;
	}
	
	public void setTextRightTop(String textRightTop)
	{
		mTextRightTop = textRightTop;
	}
	
	/**
	 * Also turns on the extra-data flag. setShowExtraDataFlag can turn the flag off again without
	 * clearing the object.
	 */
	public void setExtraData(Object object) {
		mExtraData = object;
		bShowExtraData = true;
	}
	
	public void setExtraDataType(int type) {
		mExtraDataType = type;
	}

	public Object getExtraData() {
		return mExtraData;
	}
	
	public int getExtraDataType() {
		return mExtraDataType;
	}
	
	public void setHightlight(ArrayList<HightLight> iHightLight) {
		mHightLightList = iHightLight;
	}
	
	public void setHightLightPosition(int iPosition) {
		mHightLightPosition = iPosition;
	}

	public ArrayList<HightLight> getHightLight() {
		return mHightLightList;
	}
	
	public int getHightLightPosition() {
		return mHightLightPosition;
	}

	public void setIconResouceId(int iconResouceId)
	{
		mIconResourceId = iconResouceId;
	}
	
	public void setIconResourceId(int iconResourceId)
	{
		mIconResourceId = iconResourceId;
	}
	
	public void setShowExtraDataFlag(boolean bShowExtra)
	{
		bShowExtraData = bShowExtra;
	}

	public void showExtraData()
	{
		bShowExtraData = true;
	}

	public boolean isShowExtraData()
	{
		return bShowExtraData;
	}

	public boolean getDisplayMoreItem()
	{
		return bDisplayMoreFunction;
	}

	/**
	 * Per the field comment, this only matters with a two-line layout; no method here sets the
	 * flag back to false.
	 */
	public void hideSecondeLine()
	{
		bHideSecondLine = true;
	}

	public boolean isHideSecondLine()
	{
		return bHideSecondLine;
	}

	public void setTwoLineHeight()
	{
		bSetTwoLinesHeight = true;
	}

	public boolean isTwoLineHeight()
	{
		return bSetTwoLinesHeight;
	}

	public void setDisplayMoreItem()
	{
		bDisplayMoreFunction = true;
	}
	
	public int getIconResourceId()
	{
		return mIconResourceId;
	}
	
	public int getKindId()
	{
		return mKindId;
	}
	
	public int getBrandId()
	{
		return mBrandId;
	}

	public int getDirectAngle()
	{
		return mDirectAngle;
	}

	public void setDirectAngle(int directAngle)
	{
		mDirectAngle = directAngle;
	}
	
	public void hideDirect()
	{
		bShowDirect = false;
	}
	
	public boolean isHideDirect()
	{
		return !bShowDirect;
	}
		
	public void setTelphone(String telphone) {
		mExtraTelphone = telphone;
	}

	public String getTelphone() {
		return mExtraTelphone;
	}
	
	public int getDisplayType() {
		return mDisplayType;
	}

	public void setDisplayType(int mDisplayType) {
		this.mDisplayType = mDisplayType;
	}
	
	public void setBrandId(int brandId) {
		mBrandId = brandId;
	}
	
	public void setSelected(boolean bSelected) {
		this.bSelected = bSelected;
	}
	
	public boolean getSelected() {
		return bSelected;
	}
	
	public void toggleSelected() {
		bSelected = !bSelected;
	}
		
	/**
	 * A null list is ignored.
	 */
	public static void setAllSelectedToFalse(ArrayList<ListItem> array)
	{
		if (array != null)
		{
			for (ListItem itemCur : array)
			{
				itemCur.setSelected(false);
			}
		}
	}
	
	/**
	 * Counts the items whose selected flag is true, and a null list gives 0. For example, three
	 * items with two toggled on gives 2.
	 */
	public static int getSelectedCountOfArray(ArrayList<ListItem> array)
	{
		int nCount = 0;
		if (array != null)
		{
			for (ListItem itemCur : array)
			{
				if (itemCur.getSelected())
				{
					nCount++;
				}
			}
		}
		else
		{
			nCount = 0;
		}
		
		return nCount;
	}
	
	public void showListNumber()
	{
		bShowListNubmer = true;
	}
	
	public boolean isShowListNumber()
	{
		return bShowListNubmer;
	}
	
	/**
	 * Writes the same left-bottom slot that the constructors fill from location or region.
	 */
	public void setAddress(String address) {
		mTextLeftBottom = address;
	}
	
	public void setIsGroupByItemForSearchList() {
		bIsGroupByItem = true;
	}
	
	public boolean isGroupItemForSearch() {
		return bIsGroupByItem;
	}
}
