/*
 * Fills review rows from ReviewInfoResult.ReviewsDatas: getView passes the item at a position to
 * setReviewLayout, which reuses or inflates listitem_review, writes the reviewer name, content,
 * three sub-ratings and time, puts the first rating on the bar, and hands the headshot and photo
 * URL to a WebImageLoader. updateData and getData swap and expose the backing list, and
 * adjustHeightDynamically sizes a ListView once after its first layout.
 */
package com.tortafen.utility.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.ReviewInfoResult;
import com.tortafen.utility.KwBaseAdapter;
import com.tortafen.utility.WebImageLoader;

import java.util.ArrayList;

public class ReviewListAdapter extends KwBaseAdapter {

	public ReviewListAdapter(Context ctx, ArrayList<? extends Object> mArray) {
		super(ctx, mArray, R.layout.listitem_review);
	}
	
	public ReviewListAdapter(Context ctx, ArrayList<? extends Object> mArray, String hightLightText) {
		super(ctx, mArray, R.layout.listitem_review, hightLightText);
	}
	
	protected ReviewListAdapter(Context ctx, int listItemLayoutResId) {
		super(ctx, listItemLayoutResId);
	}
	
	public static RelativeLayout setReviewLayout(Context ctx, int pos, 
			ReviewInfoResult.ReviewsDatas item, View converView) {

		RelativeLayout rLayout;
		if (converView == null) {
			rLayout = (RelativeLayout) inflateLayout(ctx, R.layout.listitem_review);
		} else {
			rLayout = (RelativeLayout) converView;
		}

		TextView userNameText = (TextView) rLayout.findViewById(R.id.item_review_username);
		TextView contentText = (TextView) rLayout.findViewById(R.id.item_review_content);
		TextView ratingText1 = (TextView) rLayout.findViewById(R.id.item_review_rating1_value);
		TextView ratingText2 = (TextView) rLayout.findViewById(R.id.item_review_rating2_value);
		TextView ratingText3 = (TextView) rLayout.findViewById(R.id.item_review_rating3_value);
		TextView dateText = (TextView) rLayout.findViewById(R.id.item_review_date);
		
		RatingBar ratingBar = (RatingBar) rLayout.findViewById(R.id.item_review_ratingBar);
		ImageView headshot = (ImageView) rLayout.findViewById(R.id.item_review_headshot);
		
		// The default image is set on every bind so a recycled row does not keep the earlier
		// reviewer's picture.
		headshot.setImageResource(R.drawable.photo_default); // default
		userNameText.setText(item.getName());
		contentText.setText(item.getContent());
		// Ratings 2 to 4 fill text fields 1 to 3, and the int cast drops any fraction, so 4.7
		// shows as 4.
		ratingText1.setText(((int)item.getRating2()) + "" );
		ratingText2.setText(((int)item.getRating3()) + "" );
		ratingText3.setText(((int)item.getRating4()) + "" );
		dateText.setText(item.getTime() + "");
		float ratingValue = item.getRating1();
		ratingBar.setRating(ratingValue);
		
		String photoUrl = item.getUserPhotoUrl();
		new WebImageLoader(ctx, headshot, photoUrl).execute();
		
		return rLayout;
	}
	
	/***
	 * 替換原本的 ArrayList Data
	 * @param _array update ArrayList
	 * */
	public void updateData(ArrayList<? extends Object> _array){
		// Only the reference is replaced; nothing here notifies the list, so the caller must
		// trigger a redraw.
		mArrayList = _array;
	}

	public ArrayList<? extends Object> getData(){
		return mArrayList;
	}
	
	@Override
	public View getView(int pos, View converView, ViewGroup viewGroup) {
		
		ReviewInfoResult.ReviewsDatas reviewItem = (ReviewInfoResult.ReviewsDatas)mArrayList.get(pos);
		return setReviewLayout(mCtx, pos, reviewItem, converView);
	}
	
	/* receive review list view and adjust it height based on the number of elements */
	/***
	 * @param activity 未使用
	 * @param mListView  准備要放入 Adapter 並且顯示在螢幕上的 {@link ListView}
	 * @param maxRowCount  {@link ListView} 的最大瀏覽數量
	 * */
	public static void adjustHeightDynamically(Activity activity, final ListView mListView, final int maxRowCount) {
		
		// The listener is never removed; the tag set after the first resize turns every later
		// layout pass into a no-op, and a ListView that already has a tag is never resized.
		ViewTreeObserver observer = mListView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			public void onGlobalLayout() {
				boolean noGlobalLayout = (mListView.getTag() == null );
				if( noGlobalLayout ) {
					int count = mListView.getAdapter().getCount();
					if(count > maxRowCount){
						count = maxRowCount;
					}
					// The new height is the current height times the capped item count: 120 px
					// with 8 items and maxRowCount 5 gives 600 px; an empty adapter gives 0.
					int height = mListView.getHeight();
					// The new params are LinearLayout ones, so the ListView is expected to sit in
					// a LinearLayout.
					mListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height * count));
					mListView.setTag(true);
				}
			}
			
		});
	}	
}
