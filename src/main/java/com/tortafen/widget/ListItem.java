/*
 * Holds the data for one list row: up to five text strings, several drawable resource ids, an
 * optional bitmap, check, enable, read and refresh flags, an order and string tag, a download size
 * and a list of URLs. Each partial constructor fills only its own subset of fields. The rest keep
 * their declared defaults: -1 for most ids and numbers, 0 for tag and order, null for strings, and
 * true only for mEnable. Callers therefore read -1 or null as "not set". clone goes through the
 * full-argument constructor, so a new field must be added there and to the clone call to survive a
 * copy. Getters and setters read and write the fields directly, without checks.
 */
package com.tortafen.widget;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ListItem {
    private String mString1 = null;
    private String mString2 = null;
    private String mStringDist = null;
    private String mStringUnit = null;
    private String mString5Extra = null;
    /**
     * Stays -1 unless setGrade or the full constructor supplies a value; no partial constructor
     * sets it.
     */
    private int mGrade = -1;
    private int mLike = -1;
    private int mResIdNormal = -1;
    private int mResIdHighlight = -1;
    /**
     * Also read and written through getFunctionIcon and setFunctionIcon, so the check icon and the
     * function icon are one value.
     */
    private int mCheckNormal = -1;
    private int mResIdIcon2 = -1;
    private int mResIdIcon3 = -1;
    private int mColorCCTVLine = -1;		// 交通資訊之 CCTV 組圖配色。
    private int mLikeIconId = -1;
    private Bitmap mEngineBmp = null;
    private int mCheckStates = -1;
    /**
     * Defaults to 0, not -1 like the id fields, so 0 cannot be told apart from "never set".
     */
    private int tag = 0;
    private boolean mCheck = false;
    private int mOrder = 0;
    private boolean mHideMainIcon = false;
    /**
     * The only flag that starts true, so rows are enabled unless setEnable(false) or the full
     * constructor says otherwise.
     */
    private boolean mEnable = true;
	private boolean mNeedRefresh = false;
	private boolean mRead = false;
    private String mTagStr;
    private String mID;
    /**
     * Set only by the download constructor and the full constructor; there is no setter, so it
     * stays 0 for every other row.
     */
    private int mDownloadSize;
    private ArrayList<String> mUrlList;

    public ListItem(int p_ResIdNormal, String p_String1) {
        mResIdNormal = p_ResIdNormal;
        mString1 = p_String1;
    }

    public ListItem(String p_String1) {
        mString1 = p_String1;
    }

    public ListItem(int p_ResIdNormal, String p_String1, String p_String2) {
        mResIdNormal = p_ResIdNormal;
        mString1 = p_String1;
        mString2 = p_String2;
    }

    public ListItem(String p_String1, String p_String2) {
        mString1 = p_String1;
        mString2 = p_String2;
    }

    public ListItem(int p_ResIdNormal, String p_String1, String p_String2, String p_StringDist, String p_StringUnit) {
    	// Delegates to UpdateItem so building and later refreshing a row with the same five values
    	// leaves identical fields.
    	UpdateItem(p_ResIdNormal, p_String1, p_String2, p_StringDist, p_StringUnit);
    }

    public ListItem(int p_ResIdNormal, int p_ResIdHighlight, String p_String1, String p_String2, String p_StringDist, String p_StringUnit) {
    	mResIdNormal = p_ResIdNormal;
    	mResIdHighlight = p_ResIdHighlight;
        mString1 = p_String1;
        mString2 = p_String2;
        mStringDist = p_StringDist;
        mStringUnit = p_StringUnit;
    }

    public ListItem(int p_ResIdNormal, int p_ResIdHighlight, String p_String1, String p_String2) {
    	mResIdNormal = p_ResIdNormal;
    	mResIdHighlight = p_ResIdHighlight;
        mString1 = p_String1;
        mString2 = p_String2;
    }

    public ListItem(int p_ResIdNormal, int p_ResIdHighlight, String p_String1, String p_String2, String p_StringDist, String p_StringUnit, int p_Like, int p_LikeIconId) {
    	mResIdNormal = p_ResIdNormal;
    	mResIdHighlight = p_ResIdHighlight;
        mString1 = p_String1;
        mString2 = p_String2;
        mStringDist = p_StringDist;
        mStringUnit = p_StringUnit;
        mLike = p_Like;
        mLikeIconId = p_LikeIconId;
    }

    public ListItem(int p_ResIdNormal, int p_ResIdHighlight, String p_String1, String p_String2, int p_Order, String p_TagStr) {
    	mResIdNormal = p_ResIdNormal;
    	mResIdHighlight = p_ResIdHighlight;
        mString1 = p_String1;
        mString2 = p_String2;
        mOrder = p_Order;
        mTagStr = p_TagStr;
    }

    public ListItem(Bitmap p_EngineBitmap, String p_String1) {
        mEngineBmp = p_EngineBitmap;
        mString1 = p_String1;
    }

    public ListItem(Bitmap p_EngineBitmap, String p_String1, String p_String2, String p_StringDist, String p_StringUnit) {
        mEngineBmp = p_EngineBitmap;
        mString1 = p_String1;
        mString2 = p_String2;
        mStringDist = p_StringDist;
        mStringUnit = p_StringUnit;
    }

    public ListItem(Bitmap p_EngineBitmap, String p_String1, String p_String2, String p_StringDist, String p_StringUnit, String p_String5Extra) {
        mEngineBmp = p_EngineBitmap;
        mString1 = p_String1;
        mString2 = p_String2;
        mStringDist = p_StringDist;
        mStringUnit = p_StringUnit;
        mString5Extra = p_String5Extra;
    }

    /**
     * Stores the check icon id in mCheckNormal, where getFunctionIcon and setFunctionIcon also
     * reach it.
     */
    public ListItem(int p_ResIdNormal, int p_ResIdHighlight, int p_CheckNormal, int p_CheckHighlight, String p_String1, String p_String2) {
    	mResIdNormal = p_ResIdNormal;
    	mResIdHighlight = p_ResIdHighlight;
    	mCheckNormal = p_CheckNormal;
        mString1 = p_String1;
        mString2 = p_String2;
    }

    public ListItem(int p_ResIdNormal, int p_ResIdHighlight, int p_CheckNormal, int p_CheckHighlight, String p_String1, String p_String2, int checkStates) {
        // Chains to the six-argument constructor, so the check state is the only field this
        // overload adds.
        this(p_ResIdNormal, p_ResIdHighlight, p_CheckNormal, p_CheckHighlight, p_String1, p_String2);
        mCheckStates = checkStates;
    }

    /**
     * Overwrites the resource id and the four strings but leaves the bitmap and every other field
     * as they were.
     */
    public void UpdateItem(int p_ResIdNormal, String p_String1, String p_String2, String p_StringDist, String p_StringUnit) {
    	mResIdNormal = p_ResIdNormal;
        mString1 = p_String1;
        mString2 = p_String2;
        mStringDist = p_StringDist;
        mStringUnit = p_StringUnit;
    }

    /**
     * Bitmap variant of the update: mResIdNormal keeps its previous value, so a row can hold both
     * a resource id and a bitmap.
     */
    public void UpdateItem(Bitmap p_EngineBitmap, String p_String1, String p_String2, String p_StringDist, String p_StringUnit) {
        mEngineBmp = p_EngineBitmap;
        mString1 = p_String1;
        mString2 = p_String2;
        mStringDist = p_StringDist;
        mStringUnit = p_StringUnit;
    }

    @Override
    public ListItem clone(){
        // The copy shares the same Bitmap and ArrayList objects, because the constructor stores
        // the references it gets. Changes to the URL list therefore show in both items. The order
        // of arguments must match the full constructor exactly.
        ListItem newItem = new ListItem(mString1, mString2, mStringDist, mStringUnit,
                mString5Extra, mGrade, mLike, mResIdNormal, mResIdHighlight, mCheckNormal,
                mResIdIcon2, mResIdIcon3, mColorCCTVLine, mLikeIconId,
                mEngineBmp, mID, mCheckStates, tag, mCheck, mOrder, mTagStr,
                mHideMainIcon, mEnable, mNeedRefresh, mRead, mDownloadSize, mUrlList);
        return newItem;
    }

    //view
    public int getNormalResId() {
        return mResIdNormal;
    }

    public int getIcon2ResId() {
        return mResIdIcon2;
    }

    public int getIcon3ResId() {
        return mResIdIcon3;
    }
    public int getHighlightResId() {
    	return mResIdHighlight;
    }

    public String getText() {
        return mString1;
    }

    public String getText2() {
        return mString2;
    }

    public String getText5Extra() {
        return mString5Extra;
    }

    public String getTextDist() {
        return mStringDist;
    }

    public String getTextUnit() {
        return mStringUnit;
    }

    public int getGrade() {
        return mGrade;
    }

    public int getLike() {
        return mLike;
    }

    public  int getLikeIconId() {
        return mLikeIconId;
    }


    //Model
    public int setNormalResId(int p_ResIdNormal) {
        // Returns the value it stored so the call can sit inside an expression.
        mResIdNormal = p_ResIdNormal;

        return p_ResIdNormal;
    }

    public void setIcon2ResId(int p_ResIdIcon2) {
        mResIdIcon2 = p_ResIdIcon2;
    }

    public void setIcon3ResId(int p_ResIdIcon3) {
        mResIdIcon3 = p_ResIdIcon3;
    }

    public void setGrade(int p_Grade) {
        mGrade = p_Grade;
    }

    public void setLike(int p_Like) {
        mLike = p_Like;
    }

    public void setLikeIconId(int p_LikeIconId) {
        mLikeIconId = p_LikeIconId;
    }

    public void setEngineBmp(Bitmap p_EngineBitmap) {
        mEngineBmp = p_EngineBitmap;
    }

    public Bitmap getEngineBmp() {
        return mEngineBmp;
    }

    /**
     * Like setNormalResId, returns the id it stored.
     */
    public  int setHighlightResId(int p_ResIdHighlight) {
    	mResIdHighlight = p_ResIdHighlight;

    	return p_ResIdHighlight;
    }

    public void setText(String p_text) {
        mString1 = p_text;
    }

    public void setText2(String p_text) {
        mString2 = p_text;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public boolean getRemoveBtn() {
    	// Returns true for every item, whatever its state.
    	return true;
    }

//  for 好友
    public String getFriendId() {
        // Reads the second text line, so setText2 also changes the friend id this returns.
        return mString2;
    }

 // for 好友
    public void setIdTag(String id){
        mID = id;
    }

 // for 好友
    public String getIdTag(){
        return mID;
    }

    public void setFunctionIcon(int p_CheckNormal) {
        mCheckNormal = p_CheckNormal;
    }

    public int getFunctionIcon() {
        return mCheckNormal;
    }

    public void setCheckState(int checkStates) {
        mCheckStates = checkStates;
    }

    public int getCheckState() {
        return mCheckStates;
    }

    public void setCheck(boolean p_Check) {
        mCheck = p_Check;
    }

    public boolean getCheck() {
        return mCheck;
    }

    public int getOrder(){
        return mOrder;
    }

    public String getTagStr(){
        return mTagStr;
    }

    public void setTagStr(String p_TagStr){
        mTagStr = p_TagStr;
    }

    /**
     * Copies every field as given, with no defaults and no checks; clone passes the fields in this
     * exact order.
     */
    public ListItem(String p_String1, String p_String2, String p_StringDist, String p_StringUnit, String p_String5Extra, int p_Grade, int p_Like, int p_ResIdNormal, int p_ResIdHighlight, int p_CheckNormal, int p_ResIdIcon2, int p_ResIdIcon3, int p_ColorCCTVLine, int p_LikeIconId, Bitmap p_EngineBmp, String p_ID, int p_CheckStates, int p_tag, boolean p_Check, int p_Order, String p_TagStr, boolean p_HideMainIcon, boolean p_Enable, boolean p_NeedRefresh, boolean p_Read, int p_DownloadSize, ArrayList<String> p_UrlList) {
        mString1 = p_String1;
        mString2 = p_String2;
        mStringDist = p_StringDist;
        mStringUnit = p_StringUnit;
        mString5Extra = p_String5Extra;
        mGrade = p_Grade;
        mLike = p_Like;
        mResIdNormal = p_ResIdNormal;
        mResIdHighlight = p_ResIdHighlight;
        mCheckNormal = p_CheckNormal;
        mResIdIcon2 = p_ResIdIcon2;
        mResIdIcon3 = p_ResIdIcon3;
        mColorCCTVLine = p_ColorCCTVLine;
        mLikeIconId = p_LikeIconId;
        mEngineBmp = p_EngineBmp;
        mID = p_ID;
        mCheckStates = p_CheckStates;
        tag = p_tag;
        mCheck = p_Check;
        mOrder = p_Order;
        mTagStr = p_TagStr;
        mHideMainIcon = p_HideMainIcon;
        mEnable = p_Enable;
        mNeedRefresh = p_NeedRefresh;
        mRead = p_Read;
        mDownloadSize = p_DownloadSize;
        mUrlList = p_UrlList;
    }

    public void setCCTVColor(int p_Color) {
    	mColorCCTVLine = p_Color;
    }

    public int getCCTVColor() {
    	return mColorCCTVLine;
    }

    public boolean getHideMainIcon() {
    	return mHideMainIcon;
    }

    public void setHideMainIcon(boolean p_HideMainIcon) {
    	mHideMainIcon = p_HideMainIcon;
    }

	public void setEnable( boolean enable ) {
		mEnable = enable;
		// Disabling also hides the main icon, and enabling shows it. A later setHideMainIcon call
		// can still override this, so the order of the two calls matters.
		mHideMainIcon = !enable;
	}

	public boolean getEnable() {
		return mEnable;
	}

	public boolean getNeedRefresh() {
		return mNeedRefresh;
	}

	public void setNeedRefresh( boolean bNeedRefresh ) {
		mNeedRefresh = bNeedRefresh;
	}

	/**
	 * Download-style row: the size goes into mStringDist, the name into mStringUnit and the update
	 * flag into mCheck. It is the only constructor that forces mNeedRefresh to true.
	 */
	public ListItem(String _text1, String _text2, String _size, String _name, boolean _bUpdate, int nDownloadSize, ArrayList<String> urlList) {
		mString1 = _text1;
		mString2 = _text2;
		mStringDist = _size;
		mStringUnit = _name;
		mCheck = _bUpdate;
		mDownloadSize = nDownloadSize;
		mUrlList = urlList;
		mNeedRefresh = true;
	}

	/**
	 * The update flag is kept in mCheck and read back through getCheck.
	 */
	public ListItem(String _text1, boolean _bUpdate) {
		mString1 = _text1;
		mCheck = _bUpdate;
	}

	public int getDownloadSize() {
		return mDownloadSize;
	}

	public void setReadStates(boolean _bRead) {
		mRead = _bRead;
	}

	public boolean getHasRead() {
		return mRead;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller affect this item;
	 * it is null unless one of the two list-taking constructors set it.
	 */
	public ArrayList<String> getUrlList() {
		return mUrlList;
	}
}
