/*
 * Shows a paged grid of suggestion strings, with "<" and ">" cells for moving between pages.
 * getView reads the data at mStartPosition plus the cell position, and hides cells that have no
 * data. The caller passes a list to notifyDataSetChanged(list, true), which sets the columns for
 * the current orientation and resets paging. btnPre and btnNext then move mStartPosition and
 * redraw through the same method with the flag false. mCurIndex, mMaxIndex and mStartPosition
 * together hold the page state across these calls.
 */
package com.tortafen.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.utility.Utility;

import java.util.ArrayList;

public class SuggestZhuInAdapter extends BaseAdapter{
	
 /**
  * Column counts read by setGridViewLayout: portrait uses 7 columns over three rows, which is 21
  * cells, and landscape uses one row of 11.
  */
 public static class SuggetZhuInCounter
 {
	 public static int PORT_RAW_COUNT = 7;
	 public static int LAND_RAW_COUNT = 11;
	 public static int PORT_TOTAL_COUNT = PORT_RAW_COUNT * 3;
	 public static int LAND_TOTAL_COUNT = LAND_RAW_COUNT;
 }
	
 	/**
 	 * A portrait page after the first gives one of its 21 cells to "<" and one to ">", which
 	 * leaves 19 data items, so page n (n ≥ 1) starts at n*19. The first page has no "<", so it
 	 * shows indices 0–19, with ">" on index 20.
 	 */
 	static final int PORT_SECOND_PAGE_DATA_COUNT = 19;// 直式第一頁不算，第二頁開始才算
 	/**
 	 * Landscape works the same way: 11 cells minus two buttons leaves 9 items, so page n starts at
 	 * n*9. The first page shows indices 0–9, with ">" on index 10.
 	 */
 	static final int LAND_SECOND_PAGE_DATA_COUNT = 9; // 橫式第一頁不算，第二頁開始才算
	Context mContext;
	GridView mGridView; 
	ArrayList<String> mArrayList = new ArrayList<String>();
	/**
	 * Number of grid cells reported by getCount, whatever the data size.
	 */
	int mMaxCount = 0;
	/**
	 * Index of the last page; 0 means there is only one page.
	 */
	int mMaxIndex = 0;
	int mCurIndex = 0;
	/**
	 * Absolute data index shown in the first cell.
	 */
	int mStartPosition = 0;
	int mSecondPageDateCount; // 直式19 or 橫式 9
	
	public SuggestZhuInAdapter(Context c, GridView gv) {
		// Uses the landscape cell count until setGridViewLayout runs on the first notify.
		mMaxCount=SuggetZhuInCounter.LAND_TOTAL_COUNT;
		mContext = c;
		mGridView = gv;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView result = initTextView(convertView);
		// Cells past the end of the data are hidden rather than removed, because getCount always
		// reports the full cell count.
		boolean canSetStr = (mStartPosition + position) < getDataCount();
		if ( canSetStr == true )
		{
			result.setVisibility(View.VISIBLE);
			result.setText((String)getItem(mStartPosition + position));
			result.setTextColor(getColor(R.color.yellow));
			// The text and colour are set first so that isPrebtn and isNextbtn can overwrite them
			// on boundary cells; the data item at that index is then not shown on this page.
			isPrebtn(result,mStartPosition + position);
			isNextbtn(result,mStartPosition + position);
		}
		else
		{
			result.setVisibility(View.INVISIBLE);
		}
		return result;
	}
	
	TextView initTextView(View convertView)
	{
		TextView result;
		if (convertView == null) {
			result = new TextView(mContext);
			// getDimension returns pixels, and dividing by density turns that back into dp, so
			// setTextSize in DIP gives the intended size.
			float font = mContext.getResources().getDimension(R.dimen.font_text_size_xl) / mContext.getResources().getDisplayMetrics().density;
			result.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font);
			result.setBackgroundResource(R.drawable.button_hollow);
			result.setSingleLine();
			result.setEllipsize(TextUtils.TruncateAt.END);
			result.setGravity(Gravity.CENTER);
		} else {
			// A recycled view keeps its earlier state; getView resets its visibility, text and
			// colour.
			result = (TextView) convertView;
		}
		
		return result;
	}
	
	int getColor(int id)
	{
		return mContext.getResources().getColor(id);	
	}
	
	void isPrebtn(TextView temp, int position)
	{
		// "<" appears only in the first cell, and only on pages after the first.
		if ( position == mStartPosition && mStartPosition != 0)
		{
			temp.setText("<");
			temp.setTag("pre");
			temp.setTextColor(mContext.getResources().getColor(R.color.zhuin_keyboard_pre_and_next_color));	
		}
	}
	
	void isNextbtn(TextView temp, int position)
	{
		// getShowCount() - 1 is the absolute index of the last cell. This runs only when data
		// exists there, so a page whose data ends earlier shows no ">".
		if ( position == getShowCount() - 1 )
		{
			temp.setText(">");
			temp.setTag("next");
			temp.setTextColor(mContext.getResources().getColor(R.color.zhuin_keyboard_pre_and_next_color));	
		}
	}
	
	boolean isCandidateWordEmpty()
	{
		return mArrayList == null || mArrayList.size()==0;
	}

	@Override
	public Object getItem(int position) {
		// A null list gives null and an empty list gives ""; getView never asks for an index at or
		// past getDataCount.
		if(mArrayList==null)
			return null;
		else
		{
			if(isCandidateWordEmpty())
				return "";
			else
				return mArrayList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		
		return mMaxCount;//数目或者长度
	}
	
	public int getShowCount()
	{
		return mMaxCount + mStartPosition;
	}
	
	public int getDataCount()
	{
		return mArrayList != null ? mArrayList.size() : 0;
	}
	
	void clear()
	{
		// getDataCount then returns 0, so every cell is hidden on the next redraw.
		mArrayList = null;
	}
	
	public void notifyDataSetChanged(ArrayList<String> list, boolean btnFlag)
	{
		// When btnFlag is true, paging restarts at the first page and the page count is
		// recomputed; btnPre and btnNext pass false to keep the current page.
		mArrayList = list;
		setGridViewLayout();
		if(btnFlag)
			setZhuInInfo();
		super.notifyDataSetChanged();
	}
	
	void setGridViewLayout()
	{
		if ( Utility.isPortrait(mContext) == true )
		{
			mGridView.setNumColumns(SuggetZhuInCounter.PORT_RAW_COUNT);
			setMaxCount(SuggetZhuInCounter.PORT_RAW_COUNT * 3);
		}
		else
		{
			mGridView.setNumColumns(SuggetZhuInCounter.LAND_RAW_COUNT);
			setMaxCount(SuggetZhuInCounter.LAND_RAW_COUNT);
		}
	}

	private void setZhuInInfo()
	{
		mMaxIndex = 0;
		mCurIndex = 0;
		mStartPosition =0;
		if ( mArrayList != null )
		{
			if ( Utility.isPortrait(mContext) == true )
				mSecondPageDateCount = PORT_SECOND_PAGE_DATA_COUNT;
			else
				mSecondPageDateCount = LAND_SECOND_PAGE_DATA_COUNT; 
			
			// A list that fits on the first page (at most 20 items in portrait, 10 in landscape)
			// keeps a single page, index 0.
			if ( mArrayList.size() - ( mSecondPageDateCount + 1) <= 0 )
			{
				mMaxIndex = 0;
			}
			else
			{
					// Rounds the division up. Example: 45 portrait items gives 45/19 = 2,
					// remainder 7, so mMaxIndex becomes 3.
					mMaxIndex = mArrayList.size() / mSecondPageDateCount;
					mMaxIndex = ( mArrayList.size() % mSecondPageDateCount == 0 ) ? mMaxIndex : mMaxIndex + 1;
			}
		}
	}
	
	public void btnPre()
	{
		if ( mCurIndex > 0 )
		{
			mCurIndex--;
			
			// Page 0 starts at 0; later pages start at mCurIndex times the per-page count.
			if ( mCurIndex == 0 )
				mStartPosition = 0;
			else
				mStartPosition = mCurIndex * mSecondPageDateCount;
			
			notifyDataSetChanged(mArrayList, false);
		}
	}
	
	public void btnNext()
	{
		if ( mCurIndex < mMaxIndex )
		{
			// Both branches give (mCurIndex + 1) * mSecondPageDateCount. The start is set before
			// the redraw and the index is raised after it.
			if ( mCurIndex == 0 )// 下一頁才有prev => 自己加一頁
				mStartPosition = mSecondPageDateCount;
			else
				mStartPosition = (mCurIndex + 1) * mSecondPageDateCount;
			
			notifyDataSetChanged(mArrayList, false);
			mCurIndex++;
		}
	}
	
	public int getStartPosititon()
	{
		return mStartPosition;
	}
	
	public void setMaxCount(int count)
	{
		
		mMaxCount = count;
				
	}
}
