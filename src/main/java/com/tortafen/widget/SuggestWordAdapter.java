/*
 * Feeds a grid of grouped search suggestions. notifyDataSetChanged(result, str) stores the result
 * and sizes the grid from the orientation, the item count and an estimated cell width based on the
 * longest group name. Then it refreshes the grid. The grid shows mDisplayCount cells, which can
 * exceed the data. Extra cells are invisible, and the last cell shows "..." when more items remain
 * than fit. Groups with several members or brands are shown in yellow.
 */
package com.tortafen.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.search.SearchResult;
import com.tortafen.utility.Utility;

public class SuggestWordAdapter extends BaseAdapter {

	public static float mTextSize;

	/**
	 * Portrait allows up to 7 columns in 3 rows, 21 cells. Landscape allows up to 11 columns in
	 * one row.
	 */
	public static class SuggetWordCounter {
		public static int PORT_RAW_COUNT = 7;
		public static int LAND_RAW_COUNT = 11;
		public static int PORT_TOTAL_COUNT = PORT_RAW_COUNT * 3;
		public static int LAND_TOTAL_COUNT = LAND_RAW_COUNT;
	}

	SearchResult mPoiSearchResult;
	Context mContext;
	SuggestWordGridView mSuggestWordGridView;
	int mItemScaleSize;
	/**
	 * Until the first notifyDataSetChanged call, the grid shows 11 cells.
	 */
	int mDisplayCount = SuggetWordCounter.LAND_TOTAL_COUNT;

	public SuggestWordAdapter(Context context, SuggestWordGridView suggestWordGridView) {
		mContext = context;
		mSuggestWordGridView = suggestWordGridView;

		if (Utility.isPortrait(mContext)) {
			mItemScaleSize = 8;
		} else {
			mItemScaleSize = 6;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = initTextView(convertView);

		// Cells past the data stay in the grid as INVISIBLE, so the layout keeps its shape.
		boolean hasData = position < getDataCount();

		if (hasData) {
			textView.setVisibility(View.VISIBLE);
			textView.setText((String) getItem(position));

			setHightlightColorIfGroup(textView, position);
			// This runs after setText, so "..." overrides the group name in the overflow cell.
			clearTextIfHasMore(textView, position);

		} else {

			textView.setVisibility(View.INVISIBLE);
		}

		return textView;

	}

	TextView initTextView(View convertView) {
		AutofitTextView textView;

		if (convertView == null) {
			textView = new AutofitTextView(mContext, false);

			// dimension in pixels converted back to dp
			float mTextSize = mContext.getResources().getDimension(R.dimen.font_text_size_xl)
					/ mContext.getResources().getDisplayMetrics().density;
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
			textView.setBackgroundResource(R.drawable.button_hollow);
			textView.setSingleLine();

			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setGravity(Gravity.CENTER);

		} else {
			// A reused view is cast to AutofitTextView, so convertView must come from this
			// adapter.
			textView = (AutofitTextView) convertView;
		}

		return textView;
	}

	@SuppressWarnings("deprecation")
	float getTextSize() {
		TextView textView = new TextView(mContext);
		float mTextSize = mContext.getResources().getDimension(R.dimen.font_text_size_xl)
				/ mContext.getResources().getDisplayMetrics().density;
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);

		return textView.getTextSize();
	}

	int getItemCounts(int searchTextLen) {
		float mPaddingScaleValue = 1.1f;

		switch (searchTextLen) {
		case 3:
			mPaddingScaleValue = 1.2f;
			break;
		case 2:
			mPaddingScaleValue = 1.35f;
			break;
		default:
			mPaddingScaleValue = 1.1f;
			break;
		}

		// For example, 40px text with a 2-char name uses scale 1.35, giving 40 × 1.35 × 2 = 108px.
		// A 1080px screen then fits 10 columns. A length of 0 gives a width of 0, clamped to 1
		// below.
		float itemwidth = (getTextSize() * mPaddingScaleValue) * searchTextLen;

		int screenWidth = Utility.getScreenWidth(mContext);
		int count = screenWidth / Math.max(1, (int) itemwidth);

		if (count <= 0) {
			count = 1;
		}

		return count;
	}
	
	void setHightlightColorIfGroup(TextView btn, int position) {
		if (!isPoiEmpty()) {
			// A group with more than one member, or any brand count, is highlighted.
			boolean isGroupOrBrand = mPoiSearchResult.getGroupCount(position) > 1 || mPoiSearchResult.getGroupBrandCount(position) > 0;
			if (isGroupOrBrand) {
				btn.setTextColor(getColor(R.color.yellow));
			}
			else {
				btn.setTextColor(getColor(R.color.search_suggest_gridview_text_normal_color));
			}
		}
	}
	
	int getColor(int colorResId) {
		return mContext.getResources().getColor(colorResId);
	}

	void clearTextIfHasMore(TextView btn, int position) {
		if (isMoreFunctionKey(position)) {
			btn.setText("...");
		}
	}
	
	

	boolean isPoiEmpty() {
		return mPoiSearchResult == null || mPoiSearchResult.getGroupByResult() == null;
	}

	@Override
	public Object getItem(int position) {
		// getView calls this only for positions inside the data, so the null and "" results are
		// seen only by outside callers.
		if (mPoiSearchResult == null) {
			return null;
		} else if (isPoiEmpty()) {
			return "";
		} else {
			return mPoiSearchResult.getGroupNameByIndex(position);
		}

	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		// The grid is sized by display cells, not by data items, which is why getView has to
		// handle positions with no data.
		return mDisplayCount;
	};

	public int getDataCount() {
		return mPoiSearchResult != null && mPoiSearchResult.getGroupByResult() != null ? mPoiSearchResult.getGroupByResult().size() : 0;
	}

	public void clear() {
		// With no result the data count is 0. Portrait then shows 1 column of 3 cells, and
		// landscape shows 1 cell.
		notifyDataSetChanged(null, "");
	}

	void updateSuggestMaxCount(String str) {
		if (Utility.isPortrait(mContext)) {
			
			// Portrait with 3 or fewer items skips the width estimate and uses one column of 3
			// cells.
			if(getDataCount() <= 3){
				mSuggestWordGridView.setNumColumns(1);
				setDisplayCount(3);
			}else{
				
				int idealRawCount = SuggetWordCounter.PORT_RAW_COUNT;
				int searchTextLen = getSearchTextLenth();
				// For example, with a longest name of 4 chars at 40px: 40 × 1.1 × 4 = 176px, and
				// 1080 / 176 = 6. That gives 6 columns and 18 cells, under the cap of 7.
				int dataCount = getItemCounts(searchTextLen);

				if (dataCount < idealRawCount) {
					idealRawCount = dataCount;
				}

				if (idealRawCount == 0) {
					mPoiSearchResult = null;
					mSuggestWordGridView.setNumColumns(1);
					setDisplayCount(3);
				} else {
					mSuggestWordGridView.setNumColumns(idealRawCount);
					setDisplayCount(idealRawCount * 3);
				}
			}
		} else {
			
			
			//limit max row to 1
			
			if(getDataCount() <= 1){
				mSuggestWordGridView.setNumColumns(1);
				setDisplayCount(1);
			}else{
				int idealRawCount = SuggetWordCounter.LAND_RAW_COUNT;
				int searchTextLen = getSearchTextLenth();
				int dataCount = getItemCounts(searchTextLen);

				if (dataCount < idealRawCount) {
					idealRawCount = dataCount;
				}

				if (idealRawCount == 0) {
					mPoiSearchResult = null;
					mSuggestWordGridView.setNumColumns(1);
					setDisplayCount(1);
				} else if(idealRawCount == 1 && getDataCount() > 1){
					mSuggestWordGridView.setNumColumns(2);
					setDisplayCount(2);
				}else{
					mSuggestWordGridView.setNumColumns(idealRawCount);
					setDisplayCount(idealRawCount);
				}
			}

			
		}

	}

	private int getSearchTextLenth() {
		int searchTextLen = 0;
		String longestKeyName = "";
		try {
			// Returns 0 when there is no data. If a group lookup throws, the exception is printed
			// and the length stays 0.
			if (mPoiSearchResult != null && mPoiSearchResult.getGroupByResult() != null && mPoiSearchResult.getGroupByResult().size() != 0) {
				longestKeyName = getLongestkeyName();
				searchTextLen = longestKeyName.length();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		return searchTextLen;
	}

	String getLongestkeyName() {
		// Starts from index 0 and replaces only on a strictly longer name, so ties keep the
		// earliest. A null name throws NullPointerException, which getSearchTextLenth catches.
		String mKeyName = mPoiSearchResult.getGroupNameByIndex(0);
		for (int i = 0; i < mPoiSearchResult.getGroupByResult().size(); i++) {
			String mKeyNameTemp = mPoiSearchResult.getGroupNameByIndex(i);
			if (mKeyNameTemp.length() > mKeyName.length()) {
				mKeyName = mKeyNameTemp;
			}
		}
		return mKeyName;
	}

	void updateSearchResult(SearchResult poiSearchResult) {
		mPoiSearchResult = poiSearchResult;
	}

	public void notifyDataSetChanged(SearchResult poiSearchResult, String str) {
		// The result is stored before sizing, because updateSuggestMaxCount reads it. The base
		// refresh runs last, so the grid sees the new counts.
		updateSearchResult(poiSearchResult);
		updateSuggestMaxCount(str);
		notifyDataSetChanged();
	}

	public void setDisplayCount(int maxCount) {
		mDisplayCount = maxCount;
	}

	public int getDisplayCount() {
		return mDisplayCount;
	}

	public boolean isMoreFunctionKey(int position) {
		// For example, with 21 cells and 30 items, position 20 shows "...". With exactly 21 items,
		// position 20 is the last item and keeps its text.
		boolean isLargestItem = position == mDisplayCount - 1;
		boolean isNotLast = position != getDataCount() - 1;
		return isLargestItem && isNotLast;
	}

}
