/*
 * Provides a base for list adapters and a set of static helpers that fill list-row views.
 * Subclasses pass the item list and row layout to the constructors and call the helpers while
 * building rows. The helpers number display names, lay colour spans over name and phone text, and
 * show rating, parking or fuel info from a row's extra data. Direction arrows and contact photos
 * are held in two static weak-keyed bitmap caches shared by every adapter instance. IconAgent
 * picks a row icon by falling from a fixed resource id, to a brand or kind lookup, to a generic
 * category icon.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.GasStationData;
import com.tortafen.model.HightLight;
import com.tortafen.model.ListItem;
import com.tortafen.model.POISearchListResult;
import com.tortafen.model.ParkingData;
import com.tortafen.search.IconSearch;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.WeakHashMap;

import kr.co.citus.engine.struct.NDB_KIND_INFO;

public abstract class KwBaseAdapter extends BaseAdapter{
	protected Context mCtx;
	/**
	 * Item list that may be null or replaced at any time through setListItems; getCount treats
	 * null as an empty list.
	 */
	public ArrayList<? extends Object> mArrayList;
	protected int mListItemResId = 0;
	protected String mHightLightText;
	
	/**
	 * Caches shared by all adapters, holding direction arrows keyed by raw angle and contact
	 * photos keyed by contact id.
	 */
	static WeakHashMap<Integer, Bitmap> mWeakDirectBmps;
	static WeakHashMap<Long, Bitmap> mWeakContactIconBmps;
		
	/**
	 * Only stores the context and the row layout id; the public constructors call this first and
	 * then set the list and highlight text.
	 */
	protected KwBaseAdapter(Context ctx, int listItemLayoutResId) {
		mCtx = ctx;
		mListItemResId = listItemLayoutResId;
	}
	
	public KwBaseAdapter(Context ctx, ArrayList<? extends Object> mArray, int listItemResId) {
		this(ctx, listItemResId);
		mArrayList = mArray;
		mHightLightText = null;
	}
	
	public KwBaseAdapter(Context ctx, ArrayList<? extends Object> mArray, int listItemResId, String hightLightText) {
		this(ctx, listItemResId);
		mArrayList = mArray;
		mHightLightText = hightLightText;
	}
	
	public void setListItems(ArrayList<? extends Object> mArray) {
		mArrayList = mArray;
	}

	/**
	 * A null list reports zero rows, so an adapter built before its data arrives shows an empty
	 * list.
	 */
	public int getCount() {
		int size = 0;
		if(mArrayList!=null)
			size = mArrayList.size();
		return size;
	}

	public Object getItem(int idx) {
		return mArrayList.get(idx);
	}
	
	/**
	 * Every row reports id 0, so callers cannot tell rows apart by id.
	 */
	public long getItemId(int arg0) {
		return 0;
	}
	

	protected static void setHighLightText(ListItem listItem, int hightLightTextColorResId, int pos, TextView nameText, String highLightText1, String highLightText2){
		// Highlight offsets are measured against the numbered name, so a position must already
		// include any "1." prefix that getDisplayName adds.
		String fullName = getDisplayName(listItem, pos);
		int hightLightPosition = listItem.getHightLightPosition();		
		setTextViewColorPartial(nameText, fullName, hightLightPosition, highLightText1, highLightText2, hightLightTextColorResId);
	}
	
	protected static void setHighLightText(ListItem listItem, int hightLightTextColorResId, int pos, TextView nameText, ArrayList<HightLight> hightlights) {
		// The value is false only when the list is null or empty; in that case the method returns
		// and the TextView keeps whatever text it had.
		boolean bContainsHeightlight = (hightlights!=null && (hightlights==null || hightlights.size() != 0));
		if (bContainsHeightlight == false) return;
		
		String fullName = getDisplayName(listItem, pos);
		nameText.setText(fullName, TextView.BufferType.SPANNABLE);
		Spannable span = (Spannable) nameText.getText();		
		for (HightLight hightlight : hightlights) {
			// Null or empty entries are skipped, and setSpanHighLight drops ranges it cannot use,
			// so one bad entry does not stop the rest.
			boolean bEnable = hightlight!=null && !hightlight.isEmpty();
			if (bEnable)
				setSpanHighLight(span, hightLightTextColorResId, hightlight.mStartIdx, hightlight.mEndIdx);						
		}		
	}
	
	static void setTextViewColorPartial(TextView textView, String fullText, int hightLightPosition, String hightLightText1, String hightLightText2, int hightLightTextColorResId) {
		// The text is set as SPANNABLE so that getText can be cast to Spannable and spans added in
		// place.
		textView.setText(fullText, TextView.BufferType.SPANNABLE);
		Spannable s = (Spannable) textView.getText();	
						
		// Position mode applies only when a position is given, the first text is non-null and
		// there is no second text; for example, position 2 with text "ab" colours characters 2 to
		// 4.
		boolean bDisplayTotalHightLight = hightLightPosition != -1 && hightLightText1!=null && hightLightText2 == null;
		if (bDisplayTotalHightLight) {
			int indexOfStart = hightLightPosition;
			int indexOfEnd = indexOfStart + hightLightText1.length();
			setSpanHighLight(s, hightLightTextColorResId, indexOfStart, indexOfEnd);
		}
		
		// Pair mode applies only when the position is -1 and both texts are non-null, and it
		// colours the first match of each text. Any other mix leaves the text uncoloured.
		boolean bDisplayPartialHightLight = hightLightPosition == -1 && hightLightText1!=null && hightLightText2!=null;				
		if (bDisplayPartialHightLight) {
			int indexOfStart1 = fullText.indexOf(hightLightText1);
			int indexOfEnd1 = indexOfStart1 + hightLightText1.length();
			
			int indexOfStart2 = fullText.indexOf(hightLightText2);
			int indexOfEnd2 = indexOfStart2 + hightLightText2.length();
			
			setSpanHighLight(s, hightLightTextColorResId, indexOfStart1, indexOfEnd1);
			setSpanHighLight(s, hightLightTextColorResId, indexOfStart2, indexOfEnd2);
		}
	}
	
	static void setSpanHighLight(Spannable s, int hightLightTextColorResId, int indexofStart, int indexOfEnd) {
		// Skips the span when the text was not found (-1) or the range is empty. A range past the
		// text end throws IndexOutOfBoundsException, which is caught and logged.
		if (indexofStart != -1 && indexOfEnd > indexofStart) {					
			try {
				// The int argument is passed to ForegroundColorSpan as its colour value.
				s.setSpan(new ForegroundColorSpan(hightLightTextColorResId), indexofStart, indexOfEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch(IndexOutOfBoundsException e) {
				e.printStackTrace();
			}																											
		}		
	}
	
	
	protected static void setExtradata(Context ctx, boolean isShowExtraData, ListItem listItem, LinearLayout extraLayout, ImageView couponImage, TextView reviewCountText, RatingBar ratingBar) {
		// When extra data is off, the whole extra layout is hidden. When it is on, the item's
		// extra data type picks parking, gas-station or POI-search handling.
		if (isShowExtraData) {
			if (extraLayout != null)
				extraLayout.setVisibility(View.VISIBLE);

			// 8: parking data
			if (listItem.getExtraDataType() == 8) {
				ParkingData parkingData = null;				
				
				try {
					// A wrong extra-data type leaves parkingData null, so only the rating bar is
					// hidden and the text stays as it was.
					parkingData = (ParkingData)listItem.getExtraData();
				} catch (ClassCastException e) {
					e.printStackTrace();
				}

				if (ratingBar != null)
					ratingBar.setVisibility(View.GONE);
				
				if (parkingData != null && reviewCountText != null) {
					String stallInfo = parkingData.getStallInfo(ctx);	
					if (UtilityApi.checkStringNotEmpty(stallInfo)) {
						Animation aniFadeIn = AnimationUtils.loadAnimation(ctx, R.anim.fade_in);
						reviewCountText.setTextColor(ctx.getResources().getColor(R.color.text_listview_poi_distance_color));
						reviewCountText.setText(stallInfo);
						reviewCountText.setVisibility(View.VISIBLE);
						// The fade-in runs on every bind in this branch, unlike the POI branch,
						// which animates only views that were not yet visible.
						reviewCountText.startAnimation(aniFadeIn);
					} else if (extraLayout != null)
						extraLayout.setVisibility(View.GONE);
				}

			// 7: gas station data
			} else if (listItem.getExtraDataType() == 7) {
				GasStationData gasStationData = null;				
				try {
					gasStationData = (GasStationData)listItem.getExtraData();
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
				
				if (ratingBar != null)
					ratingBar.setVisibility(View.GONE);				
				
				if (gasStationData != null && reviewCountText != null) {
					String stallInfo = gasStationData.getBusinessInfoAndSelfInfo(ctx);	
					if (Utility.checkStringNotEmpty(stallInfo)) {
						Animation aniFadeIn = AnimationUtils.loadAnimation(ctx, R.anim.fade_in);
						reviewCountText.setTextColor(ctx.getResources().getColor(R.color.text_listview_poi_distance_color));
						reviewCountText.setText(stallInfo);
						reviewCountText.setVisibility(View.VISIBLE);
						reviewCountText.startAnimation(aniFadeIn);						
					} else if (extraLayout != null)
						extraLayout.setVisibility(View.INVISIBLE);
				}
			}						
			else {							
				// Any other type is read as a POI search result; a failed cast or null data hides
				// the extra layout.
				POISearchListResult.POISearchList itemData = null;
				try {
					itemData = (POISearchListResult.POISearchList)listItem.getExtraData();
				}catch(ClassCastException e) {
					e.printStackTrace();
				}
				
				if (itemData != null) {
					Animation aniFadeIn = AnimationUtils.loadAnimation(ctx, R.anim.fade_in);
					
					if (ratingBar != null) {
						ratingBar.setRating(itemData.getRank());		
						// Animates only views that were hidden before, so a recycled row that
						// already shows its rating does not fade in again on each scroll.
						if(ratingBar.getVisibility()!=View.VISIBLE) {
							ratingBar.startAnimation(aniFadeIn);
							ratingBar.setVisibility(View.VISIBLE);
						}
					}
					
					if (reviewCountText != null) {
						reviewCountText.setText(itemData.getReviewsCount() + "人評分");
						if(reviewCountText.getVisibility()!=View.VISIBLE) {
								reviewCountText.startAnimation(aniFadeIn);
								reviewCountText.setVisibility(View.VISIBLE);
						}						
					}
					
					if (couponImage != null)
						couponImage.setVisibility(itemData.getCoupon()? View.VISIBLE : View.INVISIBLE);							
				}
				else if (extraLayout != null)
					extraLayout.setVisibility(View.GONE);			
			}			
		}
		else {
			if (extraLayout != null)
				extraLayout.setVisibility(View.GONE);
		}
	}
	
	protected static void setTelphone(ListItem listItem, TextView mTelphone, boolean showTelphone, String hightLightText, int hightLightTextColorResId) {		
		if(mTelphone != null) {
			if(showTelphone) {				
				mTelphone.setVisibility(View.VISIBLE);
				mTelphone.setText(listItem.getTelphone(), TextView.BufferType.SPANNABLE);
				Spannable text = (Spannable) mTelphone.getText();

				// handle highlight
				String telphone = listItem.getTelphone();
				// The search key is matched against the number with dashes removed, but the span
				// is laid on the displayed text, which still has its dashes.
				boolean bContainSigns = telphone.contains("-");
				if(bContainSigns)
					telphone = telphone.replace("-", "");
				if (hightLightText != null) {
					int indexOfStart = telphone.indexOf(hightLightText);
					int indexOfEnd = indexOfStart + hightLightText.length();
					 
					boolean bLongEnough = hightLightText.length() > 2;
					
					// Pushes the end one place to cover the dash. For "02-12345678" and key
					// "0212", the stripped match gives 0 to 4, which becomes 0 to 5 and colours
					// "02-12". A match that starts after the dash stays shifted by one.
					if(bContainSigns && bLongEnough) // 02-12345678
						indexOfEnd++;
					
					setSpanHighLight(text, hightLightTextColorResId, indexOfStart, indexOfEnd);
				}
			}
			else {
				mTelphone.setVisibility(View.GONE);
			}
		}		
	}
	
	
	protected static void setDirect(Context ctx, ListItem listItem, ImageView directImage) {
		if (directImage != null) {
			if(listItem.isHideDirect()) {
				directImage.setVisibility(View.GONE);
			}
			else {
				directImage.setVisibility(View.VISIBLE);
				// The bitmap comes from the static arrow cache, and a null result from an
				// OutOfMemoryError leaves the previous image in place.
				Bitmap bmp = getPOIDirect(ctx, listItem.getDirectAngle());
				if (bmp != null)
					directImage.setImageBitmap(bmp);
			}
		}
	}
	
	public static LinearLayout setExpendChildLayout(Context ctx, int pos, NDB_KIND_INFO kindInfo, View converView) {
		return setExpendChildLayout(ctx, pos, kindInfo.kind2_name, converView);
	}
	
	public static LinearLayout setExpendChildLayout(Context ctx, int pos, String name, View converView) {
		LinearLayout rLayout = null;
		// Reuses the recycled row view when one is given; otherwise it inflates the kind row
		// layout, whose root must be a LinearLayout holding item_name.
		if (converView == null) {			
			rLayout = (LinearLayout)inflateLayout(ctx, R.layout.listitem_kind);	
		}else{
			rLayout = (LinearLayout)converView;	
		}
		
		((TextView)rLayout.findViewById(R.id.item_name)).setText(name);
		return rLayout;
	}
	
	public static TextView setSystemSimpleLineLayout(Context ctx, int pos, View converView, String text) {
		TextView line1Text = null;
		if (converView == null) {
			LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);			
			// The platform's simple_list_item_1 layout has a TextView as its root, so the inflated
			// view and any recycled view are cast directly.
			line1Text = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, null);
		}else{
			line1Text = (TextView)converView;
		}
		
		line1Text.setText(text);
		return line1Text;
	}
	
	public static Bitmap getContactIcon(Context ctx, long contactId) {
		// On a cache miss the map is replaced with a new empty one, so only the contact just
		// loaded stays cached. Without a stored photo, the default contact icon is cached instead.
		if (mWeakContactIconBmps == null || mWeakContactIconBmps.get(contactId) == null) {
			mWeakContactIconBmps = new WeakHashMap<Long, Bitmap>();	
			
			try {
				InputStream input = ContactHelper.getPhoto(ctx, contactId);		
				if (input != null) {
					Bitmap bmpHeadIcon = BitmapFactory.decodeStream(input);	
					mWeakContactIconBmps.put(contactId, bmpHeadIcon);
				} else {
					Bitmap defualtIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon_contact);
					mWeakContactIconBmps.put(contactId,defualtIcon);
				}					
			} catch(OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		
		return mWeakContactIconBmps.get(contactId);
	}
	
	public static String getFirstDate(String oriDate) {
		String strFormalDate = "";
		String strSplit = " yaWgniK,";
		
		// Expects a bracketed list. "[]" returns "", and any other value has its first and last
		// characters cut off before splitting on the separator constant.
		if (oriDate.equals("[]") == false) {
			oriDate = oriDate.substring(1, oriDate.length() - 1);
			String[] strDateArray = oriDate.split(strSplit);
			// There are multiple special dates, get the first one each! 
			if (strDateArray.length > 0) {
				// EX: 2012-09-10 , yaWgniK,
				int nStartPos = 5;
				// Equals 8, because the separator is nine characters long.
				int nEndPos = strSplit.length() - 1;
				if (strDateArray.length > 1) {				
					strFormalDate = strDateArray[0].substring(nStartPos, strDateArray[0].length());
				} 
				else {		
					// A single piece still carries the separator's trailing eight characters, so
					// they are cut off. With several pieces, the split has already removed them
					// from the first one.
					strFormalDate = strDateArray[0].substring(nStartPos, strDateArray[0].length() - nEndPos);
				}
				
				// Removes all spaces and line breaks left inside the extracted value.
				strFormalDate = strFormalDate.replace(" ", "");
				strFormalDate = strFormalDate.replace("\n", "");
			}
		}
		return strFormalDate;
	}
	
	
	public String getContactSearchKey() {
		// The key is read from stored settings on each call.
		String phoneSearchKey = SettingsManager.getPhoneSearchKey(mCtx);	
		return (phoneSearchKey.length() == 0)? "" : phoneSearchKey;
	}
	
	public static SpannableStringBuilder changeTextColorbySearchKey(String strOri, String searchKey) {
		// Matching ignores case, but the spans are laid on the original string, so its casing is
		// kept.
		String chagneCaseOri = strOri.toLowerCase();
		String chagneCaseKey = searchKey.toLowerCase();
		ArrayList<Integer> indexList = new ArrayList<Integer>();
		SpannableStringBuilder style = new SpannableStringBuilder(strOri);

		if (searchKey != null && searchKey.equals("") == false) {
			int index = 0;
			int length = searchKey.length();

			// Each stored index is relative to the string left after cutting just past the
			// previous match start. The loop stops once a -1 has been appended.
			indexList.add(chagneCaseOri.indexOf(chagneCaseKey));
			while (indexList.get(index) != -1) {
				chagneCaseOri = chagneCaseOri.substring(indexList.get(index) + 1, chagneCaseOri.length());
				index++;
				int newIndex = chagneCaseOri.indexOf(chagneCaseKey);
				if (newIndex != -1) {
					indexList.add(newIndex);
				} else {
					indexList.add(-1);
				}
			}

			int changedIndex = 0;
			for (int i = 0; i < indexList.size(); i++) {
				// Turns the relative offsets back into absolute ones. For "abab" and key "ab", the
				// list is [0,1,-1]: i=0 gives 0 and colours 0 to 2, i=1 gives 0+1+1=2 and colours
				// 2 to 4, and the final -1 is skipped. Overlapping matches are found because each
				// cut moves on by only one character.
				changedIndex += indexList.get(i);
				if (i > 0) {
					changedIndex++;
				}
				if (indexList.get(i) != null && indexList.get(i) != -1) {
					style.setSpan(new ForegroundColorSpan(Color.RED), changedIndex, changedIndex + length, 34);
				}
			}
		}
		return style;
	}
	
	
	public static String getDisplayName(ListItem listItem, int poisition) {
		String name = listItem.getTextLeftTop();
		// Numbering is one-based, so position 0 becomes "1.Name".
		if (listItem.isShowListNumber())
			name = poisition + 1 + "." + name;

		return name;
	}
	
	public static View inflateLayout(Context ctx, int layoutResId){
		LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflating with no parent means the root's layout_ attributes are not applied until the
		// view is attached.
		return inflater.inflate(layoutResId, null);
	}
	
	public static int getPoiDirectResId(Context ctx, int directIdx){
		// Splits the angle into eight 45-degree sectors; for example, 100 falls in 68 to 112 and
		// gives course_090.
		boolean bAngel000 = (directIdx >= 338 && directIdx <= 22);	
		boolean bAngel045 = (directIdx >= 23 && directIdx <= 67);
		boolean bAngel090 = (directIdx >= 68 && directIdx <= 112);
		boolean bAngel135 = (directIdx >= 113 && directIdx <= 157);
		boolean bAngel180 = (directIdx >= 158 && directIdx <= 202);
		boolean bAngel225 = (directIdx >= 203 && directIdx <= 247);
		boolean bAngel270 = (directIdx >= 248 && directIdx <= 292);
		boolean bAngel315 = (directIdx >= 293 && directIdx <= 337);
				
		int resID = 0;
		if(bAngel000) {
			resID = R.drawable.course_000;
		}
		else if(bAngel045) {
			resID = R.drawable.course_045; 
		}		
		else if(bAngel090) {
			resID =  R.drawable.course_090;
		}
		else if(bAngel135) {
			resID = R.drawable.course_135;
		}		
		else if(bAngel180) {
			resID = R.drawable.course_180;
		}		
		else if(bAngel225) {
			resID = R.drawable.course_225;
		}		
		else if(bAngel270) {
			resID = R.drawable.course_270;
		}
		else if(bAngel315){
			resID = R.drawable.course_315;
		} else {
			// Angles from 0 to 22, from 338 up, and any value outside 0 to 359 reach this branch
			// and get the north arrow.
			resID = R.drawable.course_000; // auto picked north if no match.
		}
		
		return resID;
	}
	
	public static Bitmap getPOIDirect(Context ctx, int directIdx){
		if(mWeakDirectBmps==null)
			mWeakDirectBmps = new WeakHashMap<Integer, Bitmap>();
		
		// The cache key is the raw angle, not the sector, so 100 and 101 each decode and store
		// their own copy of the same arrow drawable.
		if(mWeakDirectBmps.get(directIdx)==null) {
			int resID = getPoiDirectResId(ctx, directIdx);			
			try {
				Bitmap bmpDirect = BitmapFactory.decodeResource(ctx.getResources(), resID);
				Integer intDirectIdx = directIdx;
				mWeakDirectBmps.put(intDirectIdx, bmpDirect);
			}catch(OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		
		return mWeakDirectBmps.get(directIdx);	
	}
	
	
	public static class IconAgent {
		public static Bitmap getIconBitmapFromAdapter(Activity activity, ListView listview, int position) {
			// The adapter's item at that position must be a ListItem or the cast throws
			// ClassCastException.
			ListItem item = (ListItem) listview.getAdapter().getItem(position);			
			return getIconBitmapByListItem(activity, item);
		}
		
		public static void setIcon(ListItem listItem, ImageView outIconImage) {
			if (outIconImage != null) {		
				// A fixed resource id wins first, then a brand or kind bitmap, then the generic
				// category icon; only the first two set the view to VISIBLE.
				int iconResId = getIconByType(listItem);// get icon by type 
				boolean hasIconResId = iconResId > 0;
				if (hasIconResId) {
					outIconImage.setVisibility(View.VISIBLE);	
					outIconImage.setImageResource(iconResId);
				}
				else {		
					Bitmap bmpIcon = getIconByKindId(listItem);
					if (bmpIcon != null) {
						outIconImage.setVisibility(View.VISIBLE);	
						outIconImage.setImageBitmap(bmpIcon);		
					} else {
						outIconImage.setImageResource(R.drawable.poi_cat_all);
					}	
				}									
			}
		}
		
		static int getIconByType(ListItem listItem) {
			int kindId = listItem.getKindId();
			int brandCode = listItem.getBrandId();
			int iconResId = listItem.getIconResourceId();
			// display type 3: address
			boolean bAddress = listItem.getDisplayType() == ListItem.DISPLAY_TYPE_ADDRESS;
			// The item counts as having no icon data only when all three values are unset: brand
			// 0, kind -1 and icon -1.
			boolean bUsingDeafultIcon = brandCode==0 && kindId==-1 && iconResId==-1;
			
			if (bAddress)
				iconResId = R.drawable.icon_search_address;
			else if(bUsingDeafultIcon)
				iconResId = R.drawable.poi_cat_all;
			
			// Without the address or default case, the item's own id is returned, and a value of 0
			// or less makes callers fall back to the kind lookup.
			return iconResId;
		}

		static Bitmap getIconByKindId(ListItem listItem) {
			int kindId = listItem.getKindId();
			int brandCode = listItem.getBrandId();
			return IconAgent.getIcon(kindId, brandCode);
		}
		
		public static Bitmap getIcon(int kindId, int brandCode) {
			Bitmap icon = null;			
			try
			{
				// The brand code is tried first and the kind id only when the brand gives nothing.
				// A kind id of 0 is never looked up, and exceptions from the lookup are logged and
				// yield null.
				if(brandCode > 0)
					icon = IconSearch.getIconByKindCode(brandCode);	
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			if(icon==null && kindId != 0) {
				try
				{
					icon = IconSearch.getIconByKindCode(kindId);	
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
			return icon;
		}
		
		public static Bitmap getIconBitmapByListItem(Context context, ListItem listItem) {
			Bitmap icon = null;
			int iconResourceId = getIconByType(listItem);
			boolean hasIconResId = iconResourceId > 0;			
			if(hasIconResId) 
				icon = BitmapFactory.decodeResource(context.getResources(), iconResourceId);			
			else
				icon = getIconByKindId(listItem);						
			
			// Any miss from both the resource and the kind lookup ends on the generic category
			// icon.
			if(icon == null)   {				
				icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.poi_cat_all);
			}
			
			return icon;
		}
    }
}
