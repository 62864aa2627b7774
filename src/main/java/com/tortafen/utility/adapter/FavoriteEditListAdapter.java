/*
 * Builds rows of the favorite-edit list from ListItem objects: getView passes the item at a
 * position to the static setFavEditLayout, which reuses the given row or inflates
 * listitem_fav_edit, then sets the icon, the top-left text as name and the bottom-left text as
 * address.
 */
package com.tortafen.utility.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.ListItem;
import com.tortafen.utility.KwBaseAdapter;

import java.util.ArrayList;

public class FavoriteEditListAdapter extends KwBaseAdapter {

	public FavoriteEditListAdapter(Context ctx, ArrayList<? extends Object> mArray) {
		super(ctx, mArray, R.layout.listitem_fav_edit);
	}
	
	public FavoriteEditListAdapter(Context ctx, ArrayList<? extends Object> mArray, String hightLightText) {
		super(ctx, mArray, R.layout.listitem_fav_edit, hightLightText);
	}
	
	protected FavoriteEditListAdapter(Context ctx, int listItemLayoutResId) {
		super(ctx, listItemLayoutResId);
	}
	
	protected static RelativeLayout setFavEditLayout(Context ctx, int pos, 
			View converView, ListItem listItem) {

		RelativeLayout rLayout;
		if (converView == null) {
			rLayout = (RelativeLayout) inflateLayout(ctx, R.layout.listitem_fav_edit);
		} else {
			rLayout = (RelativeLayout) converView;
		}

		TextView nameText = (TextView) rLayout.findViewById(R.id.item_poi_name);
		TextView addrText = (TextView) rLayout.findViewById(R.id.item_poi_address);
		ImageView iconImage = (ImageView) rLayout.findViewById(R.id.item_poi_icon);

		int kindId = listItem.getKindId();
		int brandId = listItem.getBrandId();
		
		// When the kind id equals the brand id the icon is left to IconAgent; otherwise the kind
		// id itself is used as a drawable resource id, so it must name a valid drawable.
		if(kindId == brandId){
			IconAgent.setIcon(listItem, iconImage);			
		} else {
			iconImage.setImageResource(listItem.getKindId());
		}
		
		if (nameText != null) {
			nameText.setText(listItem.getTextLeftTop());
		}

		if (addrText != null) {
			addrText.setText(listItem.getTextLeftBottom());
		}

		return rLayout;
	}

	@Override
	public View getView(int pos, View converView, ViewGroup viewGroup) {

		// The cast requires every element of mArrayList to be a ListItem.
		return setFavEditLayout(mCtx, pos, converView, (ListItem) mArrayList.get(pos));
	}

}
