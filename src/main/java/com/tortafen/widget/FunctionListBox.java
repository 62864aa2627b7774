/*
 * Builds a ListView of ListItem rows in which every row is an AbsoluteLayout whose children sit at
 * fixed offsets: an optional background, a check or function icon, an item icon, a divider and one
 * line of text. Layout settings come partly from this class's own styleable attributes and partly
 * from ListBox fields such as the background, text and divider resources and offsets. initListData
 * attaches the adapter and, when the index view is found in the hosting Activity, a scroll
 * listener that shows the first visible position out of the total. getView rebuilds each row from
 * scratch, so nothing from a reused row survives.
 */
package com.tortafen.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.R;

import java.util.ArrayList;

public class FunctionListBox extends ListBox{
	
	//Def
	public static final int ID_FUNCTION_ICON = 0x7FFF0008;
	
	//Check state
	public static final int STATE_UNCHECK = 0;
	/**
	 * Value of ListItem.getCheckState that switches a row's icon to the checkbox drawables.
	 */
	public static final int STATE_CHECK = 1;
	private static final int RES_STATE_CHECK = R.drawable.checkbox_checked;
	private static final int RES_STATE_CHECK_ON = R.drawable.checkbox_checked_on;
	
	//Data
	private int mFunctionNormal = -1;
	/**
	 * -1 means no resource; getView skips any state or icon tied to -1.
	 */
	private int mFunctionHighlight = -1;
	private int mFunctionOffsetX = 0;
	private int mFunctionOffsetY = 0;
	private int mBgOffsetX = 0;
	private int mBgOffsetY = 0;
	private int lastState = -1;
	
	//Data
	private boolean mIsCheck = false;
	
	public FunctionListBox(Context context) {
		super(context);
	}
	
	public FunctionListBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FunctionListBox);
		
		// The function icon resources are read only outside the layout editor, so previews show no
		// function icon unless an item has its own.
		if ( !isInEditMode() )
		{
			mFunctionNormal = a.getResourceId(R.styleable.FunctionListBox_lbFunctionNormal, -1);
			mFunctionHighlight = a.getResourceId(R.styleable.FunctionListBox_lbFunctionHighlight, -1);
		}
		// The X offset defaults to 300 px and the Y offset to 0.
		mFunctionOffsetX = a.getDimensionPixelSize(R.styleable.FunctionListBox_lbFunctionOffsetX, 300);
		mFunctionOffsetY = a.getDimensionPixelSize(R.styleable.FunctionListBox_lbFunctionOffsetY, 0);
		a.recycle();
	}
	
	@Override
	public void initListData(ArrayList<ListItem> array) {
		// The adapter stores the caller's list itself, not a copy.
		FunctionListBoxAdapter mFuncListBoxAdapter = new FunctionListBoxAdapter(mCtx, array);
		
		mList = new ListView(mCtx);
		mList.setAdapter(mFuncListBoxAdapter);
		// A zero cache colour hint keeps the transparent rows from being filled with a solid
		// colour while scrolling.
		mList.setCacheColorHint(0);
		mList.setVerticalFadingEdgeEnabled(false);
		mList.setDivider(null);
		mList.setDividerHeight(0);
		mList.setHeaderDividersEnabled(mHeaderDividerEnable);
		mList.setFooterDividersEnabled(mFooterDividerEnable);
		// Restores the first visible row saved by the scroll listener from an earlier list.
		mList.setSelectionFromTop(mCurrFirstVisibleIndex, 0);
		
		//Disable Focus
		PaintDrawable selectPaint = new PaintDrawable(Color.TRANSPARENT);
		// A transparent selector hides focus and selection highlights; pressed looks come from
		// each row's own state drawables.
		mList.setSelector(selectPaint);
		addView(mList);
		
		if ( !isInEditMode() )
		{
			//Index count
			mIndexCount = (TextView)((Activity)mCtx).findViewById(mIndexCountEmbeddedViewId);
			// mCtx must be an Activity here; without a view for mIndexCountEmbeddedViewId no
			// scroll listener is set.
			if ( mIndexCount != null )
			{
				mList.setOnScrollListener(new AbsListView.OnScrollListener()
				{
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState)
					{
					}
					
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
					{
						mCurrFirstVisibleIndex = firstVisibleItem;
						// firstVisibleItem is 0-based, so with 4 first and 20 in all the text
						// reads 5/20; an empty list shows nothing.
						if ( totalItemCount == 0 )
							mIndexCount.setText("");
						else
							mIndexCount.setText( (firstVisibleItem+1)+"/"+totalItemCount );
					}
				});
			}
		}
	}
	
	public void initCheckableListData(ArrayList<ListItem> array) {
	}
	
	private class FunctionListBoxAdapter extends BaseAdapter{
		
		private Context mCtx;
		private ArrayList<ListItem> mArray;
		
		public FunctionListBoxAdapter(Context ctx, ArrayList<ListItem> arr_data) {
			mCtx = ctx;
			mArray = arr_data;
		}
		
		@Override
		public int getCount() {
			return mArray.size();
		}
	
		@Override
		public Object getItem(int position) {
			return mArray.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View ConverView,
				ViewGroup parent) {
			View view = null;
			{
				//Create, or rebuild a reused row
				AbsoluteLayout layout = (ConverView != null) ? (AbsoluteLayout) ConverView : new AbsoluteLayout(mCtx);
				// A reused row is emptied and refilled, so each call adds fresh child views in the
				// same order.
				layout.removeAllViews();
				view = layout;
				
				// An empty list yields a blank layout with no id.
				if ( mArray.size() != 0 )
				{
					//BG
					if ( mBackgroundNormalID != -1 )
					{
						ImageView ivBg = new ImageView(mCtx);
						ivBg.setId(ID_IMG_BG);
						// StateListDrawable uses the first matching state set, so the pressed
						// entry must come before the empty set, which matches every state.
						if ( mDisableTouch == false && mBackgroundHighlightID != -1 )
						{
							StateListDrawable sld = new StateListDrawable();
							sld.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(mBackgroundHighlightID));
							// The row at mHighlightPos shows the selection drawable instead of the
							// normal background when all three selection settings are present.
							if ( mSelectionHighlightEnable && mHighlightPos != -1 && mSelectionHighlightResID != -1 && position == mHighlightPos )
								sld.addState(new int[]{}, getResources().getDrawable(mSelectionHighlightResID));
							else
								sld.addState(new int[]{}, getResources().getDrawable(mBackgroundNormalID));
							ivBg.setImageDrawable(sld);
						}
						else
						{
							if ( mSelectionHighlightEnable && mHighlightPos != -1 && mSelectionHighlightResID != -1 && position == mHighlightPos )
								ivBg.setImageResource(mSelectionHighlightResID);
							else
								ivBg.setImageResource(mBackgroundNormalID);
						}
						
						AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, mBgOffsetX, mBgOffsetY);
						layout.addView(ivBg, lp);
					}
					
					Log.v("FriendID", "Press at :" + String.valueOf(position));
					ListItem item = mArray.get(position);
					
					try{
						// The friend id becomes the row's tag; any exception from ListItem is
						// logged with the position and the row is still built.
						layout.setTag(item.getFriendId());
					}catch(Exception e){
						Log.e("Error", String.valueOf(position));
					}
					
					//Checkbox Icon
					if ( (item.getFunctionIcon() == -1) && (mFunctionNormal == -1) ) { }
					else
					{
						// Built unless both the item's icon and mFunctionNormal are -1.
						ImageView iconCheck = new ImageView(mCtx);
						int checkState = item.getCheckState();
						StateListDrawable sld = new StateListDrawable();
						
						// Checked rows use the checkbox drawables, and unchecked rows use the
						// item's function icon, else the icons from the attributes.
						if(checkState == STATE_CHECK) {
							sld.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(RES_STATE_CHECK_ON));
							sld.addState(new int[]{}, getResources().getDrawable(RES_STATE_CHECK));
						} else {
							// Example: item icon -1, mFunctionNormal A and mFunctionHighlight B
							// give B when pressed and A otherwise; an item with its own icon gets
							// no pressed state.
							int functionIcon = (item.getFunctionIcon() != -1) ? item.getFunctionIcon() : mFunctionNormal;
							if ( item.getFunctionIcon() == -1 && mFunctionHighlight != -1 )
								sld.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(mFunctionHighlight));
							sld.addState(new int[]{}, getResources().getDrawable(functionIcon));
						}
						
						iconCheck.setImageDrawable(sld);
						iconCheck.setId(ID_FUNCTION_ICON);
						
						AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, mFunctionOffsetX, mFunctionOffsetY);
						layout.addView(iconCheck, lp);
					}
					
					//Icon
					if ( (item.getNormalResId() == -1) && (item.getEngineBmp() == null) ) { }
					else
					{
						ImageView ivIconN = new ImageView(mCtx);
						
						// A resource id wins over the bitmap; with touch enabled and a highlight
						// id, pressing shows the highlight.
						if ( mDisableTouch == false && item.getHighlightResId() != -1 )
						{
							StateListDrawable sld = new StateListDrawable();
							sld.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(item.getHighlightResId()));
							if ( item.getNormalResId() != -1 )
								sld.addState(new int[]{}, getResources().getDrawable(item.getNormalResId()));
							else
								sld.addState(new int[]{}, new BitmapDrawable(item.getEngineBmp()));
							ivIconN.setImageDrawable(sld);
						}
						else
						{
							if ( item.getNormalResId() != -1 )
								ivIconN.setImageResource(item.getNormalResId());
							else
								ivIconN.setImageBitmap(item.getEngineBmp());
						}
						
						ivIconN.setId(ID_IMG_ICON);
						// CENTER draws the image at its own size without scaling.
						ivIconN.setScaleType(ImageView.ScaleType.CENTER);
						AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, mIconOffsetX, mIconOffsetY);
						layout.addView(ivIconN, lp);
					}
					
					//Divider
					if ( mDividerID != -1 )
					{
						ImageView ivDiv = new ImageView(mCtx);
						ivDiv.setImageResource(mDividerID);
						AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, mDividerOffsetX, mDividerOffsetY);
						layout.addView(ivDiv, lp);
					}
					
					//Text First Line
					if ( item.getText() != null )
					{
						TextView txv1 = new TextView(mCtx);
						txv1.setText(item.getText());
						txv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText1Size);
						if ( mDisableTouch == false )
						{
							
							// Colours follow the pressed state only while touch is enabled;
							// otherwise the normal colour is fixed.
							txv1.setTextColor(new ColorStateList(
									new int[][]{{android.R.attr.state_pressed}, {}},
									new int[]{mText1ColorHighlight, mText1ColorNormal}
							));
						}
						else
							txv1.setTextColor(mText1ColorNormal);
						// Text wider than mText1Width is cut to one line ending in an ellipsis.
						txv1.setSingleLine(true);
						txv1.setEllipsize(TextUtils.TruncateAt.END);
						txv1.setMaxWidth(mText1Width);
						txv1.setId(ID_TXT_1);
						AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(mText1Width, mText1Height, mText1OffsetX, mText1OffsetY);
						layout.addView(txv1, lp);
					}
					
					layout.setId(ID_ITEM);
				}
			}
			return view;
		}
		
		/**
		 * Swaps the list that getCount and getView read on their next call.
		 */
		public void setArray(ArrayList<ListItem> arr_data) {
			mArray = arr_data;
		}
	}
}
