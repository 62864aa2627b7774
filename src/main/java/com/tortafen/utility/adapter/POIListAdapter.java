/*
 * Fills POI rows from ListItem objects. The setPoiLayout overloads all end in the eight-argument
 * one, filling in a null second highlight, reuse allowed and the DEFAULTTEXTCOLOR sentinel;
 * getView passes the adapter's highlight text and its no-reuse flag. That method picks the
 * one-line or two-line layout and decides whether the recycled row can be kept. It then sets
 * background, icon, name, name color and highlighting, and on two-line rows the address, distance,
 * direction, extras and phone. Two static colors are read from resources on first use and then
 * shared by every caller.
 */
package com.tortafen.utility.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tortafen.R;
import com.tortafen.model.ListItem;
import com.tortafen.utility.KwBaseAdapter;

import java.util.ArrayList;

public class POIListAdapter extends KwBaseAdapter {
	
	@SuppressWarnings("unused")
	private static final String TAG = "POIListAdapter";
	/**
	 * Sentinel meaning no name color was given, in which case the name uses text_main.
	 */
	private static final int DEFAULTTEXTCOLOR = -1000;
	
    /**
     * Holds a resolved color value; -1 marks it as not yet loaded, and the first setPoiLayout call
     * fills it.
     */
    static int HALF_TRANSPARENT_WHITE = -1;
    /**
     * Despite the name, holds a color value from getColor, not a resource id; -1 means not loaded
     * yet.
     */
    static int mHightTextColorResId = -1;
	
	/**
	 * When true, getView makes setPoiLayout inflate a new row on every call; only the
	 * four-argument constructor sets it.
	 */
	boolean bNotUseConverView = false;
	
	protected POIListAdapter(Context ctx, int listItemLayoutResId) {
		super(ctx, listItemLayoutResId);
	}

	public POIListAdapter(Context ctx, ArrayList<? extends Object> mArray) {
		super(ctx, mArray, R.layout.listitem_poi);
	}
	
	public POIListAdapter(Context ctx, ArrayList<? extends Object> mArray, String hightLightText) {
		super(ctx, mArray, R.layout.listitem_poi, hightLightText);
	}

	public POIListAdapter(Context ctx, ArrayList<? extends Object> mArray, String hightLightText, boolean bUseConverView) {
		super(ctx, mArray, R.layout.listitem_poi, hightLightText);
		bNotUseConverView = bUseConverView;
	}

	public static RelativeLayout setPoiLayout(Context ctx, int pos,	View converView, ListItem listItem){
		return setPoiLayout(ctx, pos, converView, listItem, null);
	}	
	
	public static RelativeLayout setPoiLayout(Context ctx, int pos,	View converView, 
												ListItem listItem, String highLightText){
		return setPoiLayout(ctx, pos, converView, listItem, 
				highLightText, null, false, DEFAULTTEXTCOLOR);
	}
	
	public static RelativeLayout setPoiLayout(Context ctx, int pos,	View converView, 
			ListItem listItem, String highLightText, int highLightTextColor){
		return setPoiLayout(ctx, pos, converView, listItem, 
				highLightText, null, false, highLightTextColor);
	}
	
	public static RelativeLayout setPoiLayout(Context ctx, int pos,	View converView, 
			ListItem listItem, String highLightText, boolean bNotUseConverView) {
		return setPoiLayout(ctx, pos, converView, listItem, 
				highLightText, null, bNotUseConverView, DEFAULTTEXTCOLOR);
	}

	public static RelativeLayout setPoiLayout(Context ctx, int pos, View converView, 
												ListItem listItem, String highLightText1, String highLightText2) {
		return setPoiLayout(ctx, pos, converView, listItem, 
									highLightText1, highLightText2, false, DEFAULTTEXTCOLOR);
	}
	
	/*
	 * 原本的行為：若converView != null 時，會用其原來的subView去做設定。
	 * 這個會產生一些問題，例如原本poi顯示兩行，但converView卻是顯示一行的時候，會造成版面錯誤。
	 * 因此在這裡設一個變數bNotUseConverView，如果為true代表不要用converView的行為。
	 */
	public static RelativeLayout setPoiLayout(Context ctx, int pos, View converView, 
			ListItem listItem, String highLightText1, String highLightText2, boolean bNotUseConverView, 
			int highLightTextColor) {

		int displayType = listItem.getDisplayType();
		boolean showTelphone = (displayType == 1);
		boolean isNotShowTelphone = !showTelphone;
		boolean bShowExtra = listItem.isShowExtraData();
		int hightLightTextColorResId = getHightTextColorInstance(ctx);

		// A recycled row containing an item_poi_more view is never reused.
		if(converView != null){
			View moreView = converView.findViewById(R.id.item_poi_more);
			if(moreView != null){
				converView =null;
			}
		}
		
		// A converView is reused only when it was inflated from the same layout; otherwise a new
		// row is inflated.
		int inflateLayoutResId;
		if(listItem.isHideSecondLine()){
			inflateLayoutResId = R.layout.listitem_icon_one_line;
		} else {
			inflateLayoutResId = R.layout.listitem_poi;
		}
		
		RelativeLayout rLayout;
		// The tag under key listitem_poi records which layout a row was inflated from; a
		// listitem_poi row offered for an item that hides its second line needs
		// listitem_icon_one_line, so the tags differ and a fresh row is inflated and tagged.
		if (converView == null || bNotUseConverView
				|| !Integer.valueOf(inflateLayoutResId).equals(converView.getTag(R.layout.listitem_poi))) {
			rLayout = (RelativeLayout) inflateLayout(ctx, inflateLayoutResId);
			rLayout.setTag(R.layout.listitem_poi, Integer.valueOf(inflateLayoutResId));
		} else {
			rLayout = (RelativeLayout) converView;
		}
		
		if(HALF_TRANSPARENT_WHITE == -1) {
			HALF_TRANSPARENT_WHITE = ctx.getResources().getColor(R.color.listview_selected_background);
		}
		// Both branches set the color because a reused row may still show another item's
		// selection.
		if(listItem.getSelected()) {
			rLayout.setBackgroundColor(HALF_TRANSPARENT_WHITE);
		} else {
			rLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		
		setTwoLineHeightIfTrue(listItem, rLayout);
		// Two-line-height items write the name into item_poi_name_two_line, others into
		// item_poi_name.
		int nameTextId = listItem.isTwoLineHeight() ?  
																R.id.item_poi_name_two_line : R.id.item_poi_name;
		
		TextView nameText = (TextView) rLayout.findViewById(nameTextId);
		ImageView iconImage = (ImageView) rLayout.findViewById(R.id.item_poi_icon);

		IconAgent.setIcon(listItem, iconImage);
		
		if (nameText != null) {
			nameText.setText(getDisplayName(listItem, pos));
		}

		// Any value other than the -1000 sentinel is used as the name color as given.
		if(highLightTextColor != DEFAULTTEXTCOLOR){
			nameText.setTextColor(highLightTextColor);
		}else{
			nameText.setTextColor(ctx.getResources().getColor(R.color.text_main));
		}
		
		// Name highlighting runs only when displayType is not 1; setTelphone, reached only on
		// two-line rows, gets the first highlight text together with the showTelphone flag.
		if(isNotShowTelphone) {
			setIsNotShowTelphoneHighlightText(isNotShowTelphone, 
																	listItem, nameText, highLightText1,
																	highLightText2, pos, hightLightTextColorResId);
		}

		// Address, distance, direction, extras and phone exist only in the two-line layout, so
		// one-line rows skip them.
		if(!listItem.isHideSecondLine()){
			LinearLayout extraLayout = (LinearLayout) rLayout.findViewById(R.id.listitem_poi_extra_ic);
			TextView addrText = (TextView) rLayout.findViewById(R.id.item_poi_address);
			TextView reviewCountText = (TextView) rLayout.findViewById(R.id.item_poi_rate_count);
			TextView distText = (TextView) rLayout.findViewById(R.id.item_poi_distance);
			ImageView couponImage = (ImageView) rLayout.findViewById(R.id.item_poi_rate_coupon);
			RatingBar ratingBar = (RatingBar) rLayout.findViewById(R.id.item_poi_ratingBar);
			ImageView directImage = (ImageView) rLayout.findViewById(R.id.item_poi_image_direction);
			TextView mTelphone = (TextView) rLayout.findViewById(R.id.item_poi_telphone);
			
			if (addrText != null) {
				addrText.setText(listItem.getTextLeftBottom());
			}
			if (distText != null) {
				distText.setText(listItem.getTextRightTop());
			}
			
			setDirect(ctx, listItem, directImage);
			
			setExtradata(ctx, bShowExtra,listItem, extraLayout, couponImage, reviewCountText, ratingBar);

			setTelphone(listItem, mTelphone, showTelphone, highLightText1, hightLightTextColorResId);
			
		} 
		
		return rLayout;
	}

	/**
	 * Only one-line rows switch the ViewFlipper: child 1 for two-line height, child 0 otherwise.
	 */
	private static void setTwoLineHeightIfTrue(ListItem listItem, View rLayout) {
		if(listItem.isHideSecondLine()){
			if(listItem.isTwoLineHeight()){
				((ViewFlipper)rLayout.findViewById(R.id.viewFlipper)).setDisplayedChild(1); //for two line height
			}
			else{
				((ViewFlipper)rLayout.findViewById(R.id.viewFlipper)).setDisplayedChild(0); //for one line height			  	
			}
		}//if(listItem.isHideSecondLine())
	}

	/**
	 * Resolves the highlight color once and caches it in the static field for all later rows.
	 */
	static int getHightTextColorInstance(Context ctx) {
		if (mHightTextColorResId == -1) {
			mHightTextColorResId = ctx.getResources().getColor(R.color.listItem_highlight_text_color);
		}
		return mHightTextColorResId;
	}
	
	static void setIsNotShowTelphoneHighlightText(boolean isNotShowTelphone, 
																ListItem listItem, TextView nameText, String highLightText1,
																String highLightText2, int pos, int hightLightTextColorResId) {
		// Highlight data stored on the item wins; the passed strings are used only when that list
		// is null or empty.
		boolean hasHightLightData = listItem.getHightLight() != null && listItem.getHightLight().size() > 0;
		if(hasHightLightData) {
			setHighLightText(listItem, hightLightTextColorResId, pos, nameText, listItem.getHightLight());
		} else {
			setHighLightText(listItem, hightLightTextColorResId, pos, nameText, highLightText1, highLightText2);
		}
	}

	@Override
	public View getView(int pos, View converView, ViewGroup viewGroup) {
		ListItem listItem = (ListItem) mArrayList.get(pos);
		return setPoiLayout(mCtx, pos, converView, listItem, mHightLightText, bNotUseConverView);
	}
	
	/**
	 * Returns an adapter whose rows are always freshly inflated, never taken from converView.
	 */
	public static POIListAdapter  getListAdapterByNotUseConverView(Context context,
			ArrayList<ListItem> listItemList, String hightLightText){
		return new POIListAdapter(context, listItemList, hightLightText,true);
	}
	
}
