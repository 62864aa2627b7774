/*
 * Adapts a list of GridViewItem entries into grid cells, each an inflated text-and-image layout
 * showing the item's name and icon. When built with a GridView that has been laid out, every cell
 * is sized to a third of the grid's height; recycled cells are reused as is. Per-cell styling
 * depends on an optional background removal switch and a device check for larger text.
 */
package com.tortafen.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.GridViewItem;

import java.util.ArrayList;

public class CateogryAdapter extends BaseAdapter{

	public static final String TAG ="CateogryAdapter";
	
	private Context mContext;
	private GridView mGridView;
	
	/**
	 * Held by reference, not copied; getCount and getItem read it directly, so it must be non-null
	 * for those calls.
	 */
	ArrayList<GridViewItem> mGridArrayList = new ArrayList<GridViewItem>();

	boolean bRemoveBackground = false;
	
	LayoutInflater inflater;
	
	public CateogryAdapter(Context c, GridView gridView, ArrayList<GridViewItem> _dataList)
	{
		mContext = c;
		mGridView = gridView; 
		mGridArrayList = _dataList;
	}
	
	public CateogryAdapter(Context c, ArrayList<GridViewItem> _dataList)
	{
		mContext = c;
		mGridArrayList = _dataList;
	}

	@Override
	public int getCount()	
	{
		return   mGridArrayList.size();
	}
	
	public long getItemId(int position) 

	{
		return position;
	}
	
	@Override

	public View getView(int position, View convertView, ViewGroup parent) 
	{	
		AbsListView.LayoutParams param = null;
		if(mGridView != null){
			int height = mGridView.getHeight();
			// Height is 0 before layout, so no params are set then; e.g. a 600-pixel grid gives
			// 200-pixel cells, three rows filling it.
			if(height > 0){
				param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height/3);
			}
		}
		
		GridViewItem gridItem = (GridViewItem) getItem(position);
		Bitmap iconBmp = gridItem.getIconBitmap();
		int resId = gridItem.getIconResId();
		
		LinearLayout mLayout;

		if(convertView == null){
			if(inflater == null){
				inflater = LayoutInflater.from(mContext);
			}
			mLayout = (LinearLayout) inflater.inflate(R.layout.griditem_text_image, null);
			// Applied only to freshly inflated views, so setRemoveEachGridItemBackground must be
			// called before the grid creates its cells to affect all of them.
			if(bRemoveBackground){
				removeBackground(mLayout);
			}
		}else{
			mLayout = (LinearLayout) convertView; 
		}
		
		TextView mTextView = (TextView) mLayout.findViewById(R.id.grid_text);
		ImageView mImageView = (ImageView)mLayout.findViewById(R.id.grid_image);
		
		String iconName = gridItem.getIconName();

		mTextView.setText(iconName);
		updateImage(mImageView, iconBmp, resId);
		if(param != null){
			mLayout.setLayoutParams(param);
		}
		updateButtonTextSizeA5i(mContext, mTextView);
		return mLayout;
	}
	
	private void updateButtonTextSizeA5i(Context context, TextView textView) {
		if (DeviceHelper.IsTrywinVersion(context)) textView.setTextAppearance(context, R.style.FontTextXLarge);
	}

	public void setRemoveEachGridItemBackground(){
		bRemoveBackground = true;
	}

	private void removeBackground(LinearLayout mLayout) {
		LinearLayout mOutterGroup = (LinearLayout) mLayout.findViewById(R.id.grid_outter_group);
		
		if(mOutterGroup != null){
			mOutterGroup.setBackgroundResource(0);
		}
	}

	private void updateImage(ImageView imageView, Bitmap iconBmp, int resId) {
		
		// A bitmap takes precedence; the resource id is used only when no bitmap is set.
		if(iconBmp != null){
			imageView.setImageBitmap(iconBmp);
		}else{
			imageView.setImageResource(resId);
		}	
	}

	@Override
	public Object getItem(int position) {
		return mGridArrayList.get(position);
	}
	
	/**
	 * Get the Item Name from given index
	 * 
	 * @param position the Item position.
	 * @return String the Item Name.
	 */
	public String getIconNameByIndex(int position) {
		
		String iconName = "";
		
		// Returns an empty string for a null list or a position at or past the end; a negative
		// position still reaches getItem.
		if(mGridArrayList != null){
			if (position < mGridArrayList.size()) {
				GridViewItem gridViewItem = (GridViewItem) getItem(position);
				iconName = gridViewItem.getIconName();
			}	
		}		
		return iconName;
	}

}
