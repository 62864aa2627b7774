/*
 * Adapter that binds a list of CouponData to views inflated from coupon_info_item, reusing
 * recycled views when the list supplies them. Each text field and its view are hidden when the
 * value is empty. The coupon type picks whether the tag image shows and which availability text
 * appears. Pictures start as a default drawable and are replaced by an asynchronous WebImageLoader
 * when a URL is present. The list reference is stored as given, and setData and updateData only
 * swap it; neither calls notifyDataSetChanged, so refreshing the display depends on the caller.
 */
package com.tortafen.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.CouponListResult.CouponData;
import com.tortafen.utility.WebImageLoader;

import java.util.ArrayList;

public class DelayGridCouponAdapter extends BaseAdapter {

	/**
	 * May be null, in which case getCount reports zero rows.
	 */
	ArrayList<CouponData> mCouponDataList;
	
	Context mContext;
	protected LayoutInflater mInflater;
	
	int defaultImageResId = -1;
	
	
	private static final String TAG = "DelayGridCouponAdapter";
	

	
	/**
	 * The inflater is obtained only for a non-null context; getView inflates through it whenever
	 * no recycled view is supplied.
	 */
	public DelayGridCouponAdapter(Context ctx, ArrayList<CouponData> couponDataList, int defaultImageResId) {
		this.mContext = ctx;
		if(this.mContext != null){
			this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		this.defaultImageResId = defaultImageResId;

		setData(couponDataList);


	}

	/**
	 * Update delay grid data.
	 */
	public void setData(ArrayList<CouponData> couponDataList) {
		this.mCouponDataList = couponDataList;

	}

	@Override
	public int getCount() {
		int count = 0;
		if (this.mCouponDataList != null) {
			count = this.mCouponDataList.size();
		} 
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, as getItemId does; row data is read from
		// mCouponDataList directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View contentView = null;
		// Recycled views keep the previous row's state, which is why every branch below sets each
		// view's visibility explicitly.
		if (convertView == null) {
			contentView = this.mInflater.inflate(R.layout.coupon_info_item, null);

		}
		else {
			contentView = convertView;
		}

		ImageView imageViewTag = (ImageView) contentView.findViewById(R.id.coupon_tag);
		ImageView imageViewImage = (ImageView) contentView.findViewById(R.id.coupon_image);
		TextView textViewName = (TextView) contentView.findViewById(R.id.coupon_name);
		View viewLine = contentView.findViewById(R.id.coupon_line);
		TextView textViewMarketingTitle = (TextView) contentView.findViewById(R.id.coupon_marketing_title);
		TextView textViewTitle = (TextView) contentView.findViewById(R.id.coupon_title);
		TextView textViewTime = (TextView) contentView.findViewById(R.id.coupon_time);
		TextView textViewMoney = (TextView) contentView.findViewById(R.id.coupon_money);
		
		
		/*
		 *  Show Image
		 */
		imageViewImage.setImageResource(R.drawable.coupon_pic_default);
		// The placeholder is set before this check so a recycled row does not show the previous
		// coupon's picture while the loader runs or when picurl is empty.
		if (UtilityApi.checkStringNotEmpty(this.mCouponDataList.get(position).picurl)) {
			
			String imgeURL = mCouponDataList.get(position).getPicurl();
			// A new loader task is started on every bind of a row that has a picture URL.
			WebImageLoader webImageLoaderTask = new WebImageLoader(this.mContext, imageViewImage, imgeURL);
			webImageLoaderTask.setFitToScreenWhileDisplay();

			webImageLoaderTask.execute();

		}

		if (UtilityApi.checkStringNotEmpty(this.mCouponDataList.get(position).marketingTitle)) {

			textViewMarketingTitle.setText(this.mCouponDataList.get(position).getMarketingTitle());
			textViewMarketingTitle.setVisibility(View.VISIBLE);

		}
		else {
			textViewMarketingTitle.setVisibility(View.GONE);
		}

		if (UtilityApi.checkStringNotEmpty(this.mCouponDataList.get(position).title)) {

			textViewTitle.setText(this.mCouponDataList.get(position).getTitle());
			textViewTitle.setVisibility(View.VISIBLE);

		}
		else {
			textViewTitle.setVisibility(View.GONE);
		}

		if (UtilityApi.checkStringNotEmpty(this.mCouponDataList.get(position).getPriceMsg())) {

			textViewMoney.setText(this.mCouponDataList.get(position).getPriceMsg());
			textViewMoney.setVisibility(View.VISIBLE);

		}
		else {
			textViewMoney.setVisibility(View.GONE);
		}

		// The divider line shows and hides together with the name.
		if (UtilityApi.checkStringNotEmpty(this.mCouponDataList.get(position).name)) {

			textViewName.setText(this.mCouponDataList.get(position).name);
			textViewName.setVisibility(View.VISIBLE);
			viewLine.setVisibility(View.VISIBLE);

		}
		else {
			textViewName.setVisibility(View.GONE);
			viewLine.setVisibility(View.GONE);
		}


		// With cptype 1, the tag image shows and the time text gives the receive and left counts.
		// With 4 or 5, the tag shows with the limit-days text. With 2, 3 or any other value, the
		// tag is hidden and the limit-days text is used.
		int couponType = this.mCouponDataList.get(position).cptype;
		if (couponType == 2) {
			imageViewTag.setVisibility(View.GONE);
			textViewTime.setText(this.mCouponDataList.get(position).getLimitDaysText(this.mContext));
		}
		else if (couponType == 1) {
			// The tag drawable is set again on each bind because the view may be recycled from a
			// row that had it hidden.
			imageViewTag.setImageResource(R.drawable.coupon_lk);
			imageViewTag.setVisibility(View.VISIBLE);
			textViewTime.setText(this.mCouponDataList.get(position).getReceivenumAndLeftnumText(this.mContext));
		}
		else if (couponType == 3) {
			imageViewTag.setVisibility(View.GONE);
			textViewTime.setText(this.mCouponDataList.get(position).getLimitDaysText(this.mContext));
		}
		else if (couponType == 4 || couponType == 5) {
			/**
			 * Show tag.
			 */
			imageViewTag.setImageResource(R.drawable.coupon_lk);
			imageViewTag.setVisibility(View.VISIBLE);
			textViewTime.setText(this.mCouponDataList.get(position).getLimitDaysText(this.mContext));
		}
		else {
			imageViewTag.setVisibility(View.GONE);
			textViewTime.setText(this.mCouponDataList.get(position).getLimitDaysText(this.mContext));
		}
		return contentView;
	}

	/**
	 * @param dataList
	 *            the coupon data list to set
	 */
	public void updateData(ArrayList<CouponData> dataList) {
		// Behaves exactly like setData and only replaces the list reference.
		this.mCouponDataList = dataList;

	}

}
