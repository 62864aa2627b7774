/*
 * Shows a place's reviews below an optional header of averages, and pages in more reviews from the
 * web as the user scrolls. newIntent packs the place code, the averages, the total review count
 * and a first batch of reviews into extras, and getBundle reads them back. onCreate builds the
 * header, shows the passed reviews, fills in the averages and requests page 1. Each loadReviews
 * call runs an AsyncTask that fetches one page. A page-1 result replaces the list, and later pages
 * are appended through showReviews. The scroll listener drives paging through pageNo,
 * lastScrollCount and maxCount.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.ReviewAvgInfoResult;
import com.tortafen.model.ReviewInfoResult.ReviewsDatas;
import com.tortafen.model.ReviewInfoResult;
import com.tortafen.model.json.UKExtraInfo;
import com.tortafen.utility.Utility;
import com.tortafen.utility.adapter.ReviewListAdapter;
import com.tortafen.web.WebAgent;

import java.util.ArrayList;

public class UIInfoPOIReview extends BaseListActivity {
	
	String ubCode; 
	ReviewAvgInfoResult reviewAvgInfo; 
	TextView priceView; 
	TextView stayTimeView; 
	TextView suggestTimeView; 
	TextView suggestView;
	
	LinearLayout totalReviewInfo;
	LinearLayout priceGroup;
	LinearLayout stayTimeGroup;
	LinearLayout suggestTimeGroup;
	LinearLayout suggestGroup;
	
	ReviewListAdapter reviewAdapter;
	ArrayList<ReviewsDatas> reviewList;
	View headerView; 
	
	/**
	 * Total number of reviews reported for the place. Paging stops once the non-header rows reach
	 * this count, so zero means no further pages are requested.
	 */
	int maxCount = 0;
	int pageNo = 1;
	/**
	 * totalItemCount at the time of the last page request. onScroll keeps firing while the last
	 * row is visible, and this value keeps it to one request per list size.
	 */
	int lastScrollCount = 0;
	
	private void loadReviews(final int page) {
		
		// Without a place code no request is made.
		final String ubCode = getUbCode(); 
		if(ubCode == null)
			return ;
		
		AsyncTask<String, Object, ReviewInfoResult> task = new AsyncTask<String, Object, ReviewInfoResult>() {
			@Override
			protected com.tortafen.model.ReviewInfoResult doInBackground(String... params) {
				String ubCode = params[0];
				
				// Asks for 30 reviews on the requested page.
				UKExtraInfo info = new UKExtraInfo("", ubCode, page, 30);
				return WebAgent.getReviews(UIInfoPOIReview.this, info);
			}
			
			@Override
			protected void onPostExecute(ReviewInfoResult result) {
				super.onPostExecute(result);
				// Page 1 replaces the list: clearReviews drops the adapter, so showReviews builds
				// a new one from this result instead of appending to it.
				if(page == 1) {
					clearReviews();
				}
				
				showReviews(result.getReviewsList());
			}
			
		};
		
		task.execute(new String[]{ubCode});
		
	}
	
	public static Intent newIntent(Context context, String ubCode, ReviewAvgInfoResult average, int maxCount, ArrayList<ReviewsDatas> reviewList) {
		
		Intent intent = new Intent(context, UIInfoPOIReview.class);
		intent.putExtra("mUBCode", ubCode);
		intent.putExtra("mReviewAvgerInfoResult", average); 
		intent.putExtra("mReviewInfoMaxCount", maxCount); 
		intent.putExtra("mReviewInfoResultDatas", reviewList);
		return intent;
		
	}
	
	private void disableListClick() {
		
		listView.setClickable(false);
	}
	
	@Override
	public void findViews() {
		super.findViews();
		
	}

	@Override
	public void getBundle(Bundle savedInstanceState) {
		
		// Assumes a non-null bundle holding all four extras written by newIntent.
		ubCode = savedInstanceState.getString("mUBCode");
		reviewAvgInfo = savedInstanceState.getParcelable("mReviewAvgerInfoResult");
		maxCount = savedInstanceState.getInt("mReviewInfoMaxCount"); 
		reviewList = savedInstanceState.getParcelableArrayList("mReviewInfoResultDatas");
	}

	@Override
	public void setListener() {
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last row is visible. For example, first visible 10 plus 5 visible
				// equals a total of 15.
				boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;
				
				// Example: one header, maxCount 45, 31 rows. 30 reviews is less than 45, and
				// lastScrollCount 0 differs from 31, so page 2 is requested and lastScrollCount
				// becomes 31. Further callbacks at 31 rows do nothing until the list grows.
				if (loadMore && hasMoreReviews(totalItemCount) && lastScrollCount != totalItemCount) {
					lastScrollCount = totalItemCount;
					// Pre-increment, so the first scroll load asks for page 2.
					loadReviews(++pageNo);
					Utility.showToast(UIInfoPOIReview.this, "讀取更多評論...");
				}
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.info_poi_review;
	}

	@Override
	public String getPageViewName() {
		return getString(R.string.ga_page_view_poi_reviews);
	}
	
	public void initHeaderViews() {
		
		if(listView == null) return; 
		
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// onCreate calls this before showReviews sets the adapter, so the header is added while
		// the list has no adapter yet.
		headerView = inflater.inflate(R.layout.inflate_review_average, null, false); 
		listView.addHeaderView(headerView);

		priceView = (TextView)findViewById(R.id.info_review_price); 
		stayTimeView = (TextView)findViewById(R.id.info_review_stay_time); 
		suggestTimeView = (TextView)findViewById(R.id.info_review_suggest_time); 
		suggestView = (TextView)findViewById(R.id.info_review_suggest);
		
		totalReviewInfo = (LinearLayout)findViewById(R.id.total_review_info);
		
		priceGroup = (LinearLayout)findViewById(R.id.info_review_price_group);
		stayTimeGroup = (LinearLayout)findViewById(R.id.info_review_stay_time_group);
		suggestTimeGroup = (LinearLayout)findViewById(R.id.info_review_suggest_time_group);
		suggestGroup = (LinearLayout)findViewById(R.id.info_review_suggest_gruop);
	}
	
	public String getUbCode() {
		return ubCode;
	}

	void hideImageView(int parentViewId) {
		
		// -1 means the row has no arrow image, as for the recommendation row.
		ImageView view = parentViewId == -1 ? null : (ImageView) findViewById(parentViewId);
		if (view != null)
			view.setVisibility(View.GONE);
	}
	
	/**
	 * Compares the row count, headers excluded, against the total reported for this place.
	 */
	boolean hasMoreReviews(int totalItemCount) {
		// Example: one header, 31 rows and maxCount 30 give 30 < 30, which is false, so nothing
		// more is loaded.
		return totalItemCount - listView.getHeaderViewsCount() < maxCount;
	}
	
	public void clearReviews() {
		
		// With the adapter gone, the next showReviews creates a new adapter instead of appending
		// to the old data.
		reviewAdapter = null;
		if(reviewList != null) {
			reviewList.clear();
		}
	}
	
	/**
	 * An empty or null value hides the row and the arrow image under it. Otherwise the value is
	 * shown with the unit appended, for example "350" plus "元".
	 */
	void bindReviewItem(View parentView, TextView detailView, int arrowViewId, String reviewDetail, String unit) {
		
		if (Utility.isStringEmptyOrNull(reviewDetail)) {
			parentView.setVisibility(View.GONE);
			hideImageView(arrowViewId);
		} 
		else {
			parentView.setVisibility(View.VISIBLE);
			detailView.setText(reviewDetail + unit);
		}
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		disableListClick();
		
		initHeaderViews(); 	
		// The reviews from the intent are shown at once. When the page-1 request below completes,
		// its result replaces them.
		showReviews(reviewList); 
		
		showAverage(reviewAvgInfo); 
		loadReviews(pageNo);
		
		stopAppendCallingActivity();
		
	}
	
	public void showAverage(ReviewAvgInfoResult average) {
		
		// average must be non-null, since isEmpty is called on it directly.
		if(!average.isEmpty()) {
			totalReviewInfo.setVisibility(View.VISIBLE);
		
			bindReviewItem(priceGroup, priceView, R.id.image_under_price, average.getAvgCost(), "元");
			bindReviewItem(stayTimeGroup, stayTimeView, R.id.image_under_stay_time, average.getStopHr(), "小時");
			bindReviewItem(suggestTimeGroup, suggestTimeView, R.id.image_under_suggest_time, average.getComingTime(), "");
			bindReviewItem(suggestGroup, suggestView, -1, average.getRecommend(), "");
			
		}
		else if(listView != null && listView.getCount() > 0){
			
			if(totalReviewInfo != null) {
				listView.removeHeaderView(headerView);
			}
		}
	}
	
	public void showReviews(ArrayList<ReviewsDatas> reviewList) {
		
		if(listView == null || reviewList == null) {
			return; 
		}
		
		if(reviewAdapter == null) {
			reviewAdapter = new ReviewListAdapter(this, reviewList);
			listView.setAdapter(reviewAdapter);
		}
		else {
			// Appends the new page to the adapter's own list and passes that list back to the
			// adapter before notifying it.
			ArrayList<ReviewsDatas> tempList = (ArrayList<ReviewsDatas>) reviewAdapter.getData();
			tempList.addAll(reviewList);
			
			reviewAdapter.updateData(tempList); 
			reviewAdapter.notifyDataSetChanged();
		}
		
	}
}
