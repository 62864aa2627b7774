/*
 * Builds contact rows: getView takes the ContactItem at a position and hands its name, first
 * address, first phone, distance, angle, id and phone flag, plus the adapter's contact search key,
 * to the ten-argument getContactLayout. That method reuses or inflates a listitem_contact row and
 * fills its views. The static ContactItem overload lets code outside an adapter build the same
 * row, with a list-number prefix from getDisplayName and an empty search key instead. Contact
 * photos are fetched by id only while DebugHelper reports photo loading on.
 */
package com.tortafen.utility.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.ContactItem;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.KwBaseAdapter;

import java.util.ArrayList;

public class ContactsListAdatper extends KwBaseAdapter {

	public ContactsListAdatper(Context ctx, ArrayList<? extends Object> mArray) {
		super(ctx, mArray, R.layout.listitem_contact);
	}
	
	public ContactsListAdatper(Context ctx, ArrayList<? extends Object> mArray, String hightLightText) {
		super(ctx, mArray, R.layout.listitem_contact, hightLightText);
	}
	
	protected ContactsListAdatper(Context ctx, int listItemLayoutResId) {
		super(ctx, listItemLayoutResId);
	}
	
	/**
	 * Differs from getView in two inputs: the name goes through getDisplayName, so numbered lists
	 * get a prefix, and the search key passed on is empty rather than the adapter's.
	 */
	public static RelativeLayout getContactLayout(Context ctx, 
													ContactItem contactItem, View converView, int position){
		String name = getDisplayName(contactItem, position);
		String address = contactItem.getAddress(0);
		String phone = contactItem.getPhone(0);
		String distant = contactItem.getDistant();
		String searchKey = "";
		int angle = contactItem.getAngle();
		long id = contactItem.getId();
		boolean isShowPhoneNumber = contactItem.isShowPhoneNumber();
		return getContactLayout(ctx, name, address, phone , distant, converView, 
										searchKey, id, angle, isShowPhoneNumber);
	}
	
	/**
	 * A non-null converView is cast to RelativeLayout, so it must be a row that this method built
	 * earlier.
	 */
	public static RelativeLayout getContactLayout(Context ctx, String poiName, String poiAddress, 
	String poiPhone , String poiDistant, View converView, 
	String searchKey, long id, int angle, boolean isShowPhoneNumber) {

		RelativeLayout rLayout;
		if (converView == null) {
			rLayout = (RelativeLayout) inflateLayout(ctx, R.layout.listitem_contact);
		} else {
			rLayout = (RelativeLayout) converView;
		}

		TextView numberText = (TextView) rLayout.findViewById(R.id.item_poi_number);
		TextView nameText = (TextView) rLayout.findViewById(R.id.item_poi_name);
		TextView addrText = (TextView) rLayout.findViewById(R.id.item_poi_address);
		TextView distText = (TextView) rLayout.findViewById(R.id.item_poi_distance);

		ImageView headshot = (ImageView) rLayout.findViewById(R.id.item_poi_image_direction);
		ImageView directImage = (ImageView) rLayout.findViewById(R.id.item_poi_direction);

		// The headshot is replaced only when photo loading is on. A contact without a bitmap
		// gets an empty headshot.
		if(DebugHelper.isLoadContactPhoto()){
			Bitmap bmp = getContactIcon(ctx, id);
			if( bmp != null ) {
				headshot.setImageBitmap(bmp);
			} else {
				headshot.setImageDrawable(null);
			}
		}

		// Both visibilities are set because a reused row may carry the other state; GONE also
		// frees the space the number would take.
		if(!isShowPhoneNumber){
			numberText.setVisibility(View.GONE);
		} else {
			numberText.setVisibility(View.VISIBLE);
		}
		
		if (numberText != null) {
			numberText.setText(poiPhone);
		}
		
		if (nameText != null) {
			nameText.setText(changeTextColorbySearchKey(poiName, searchKey));
		}

		if (addrText != null) {
			addrText.setText(poiAddress);
		}
		if (distText != null) {
			distText.setText(poiDistant);
		}
		// Only a non-negative angle draws the arrow bitmap; otherwise the arrow is made INVISIBLE,
		// which keeps its space in the row.
		if (directImage != null && angle >= 0) {
			Bitmap bmp = getPOIDirect(ctx, angle);
			directImage.setImageBitmap(bmp);
			directImage.setVisibility(View.VISIBLE);
		} else {
			directImage.setVisibility(View.INVISIBLE);
		}
		return rLayout;
	}	
	
	@Override
	public View getView(int pos, View converView, ViewGroup viewGroup) {

		ContactItem item = (ContactItem) mArrayList.get(pos);
		String name = item.getName();
		String address = item.getAddress(0);
		String phone = item.getPhone(0);
		String distant = item.getDistant();
		String searchKey = getContactSearchKey();
		int angle = item.getAngle();
		long id = item.getId();
		boolean isShowPhoneNumber = item.isShowPhoneNumber();
		return getContactLayout(mCtx, name, address, phone , distant, converView, 
										searchKey, id, angle, isShowPhoneNumber);
	}
	
	/**
	 * Prefixes the 1-based position when the item asks for list numbers: position 0 with name Park
	 * gives 1.Park; otherwise the name is returned as is.
	 */
	public static String getDisplayName(ContactItem listItem, int poisition){
		String name = listItem.getName();

		if(listItem.isShowListNumber()){
			name = (poisition + 1) + "." + name;
		}
		
		return name;
	}
	
}
