/*
 * Shows the detail fields of a place passed in as a parcelable extra, one table row per field.
 * getIntent stores it under the key "mPOIDetail", getBundle reads it back, and findViews binds the
 * text views and their rows. updateDetailInfo, called from onCreate after super.onCreate, hides
 * every row and then shows only those whose field is non-null, so it needs the views and
 * mPOIDetail set by then. stopAppendCallingActivity runs on create and again on every resume.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.POIDetailResult;
import com.tortafen.ui.BaseActivity;

public class UIInfoPOIDetail extends BaseActivity {

	TextView 					mTime;
	TextView 					mRestTime;
	TextView 					mCreditCard;
	TextView 					mUrl;
	TextView 					mIntro;
	TextView 					mTrafficGuide;
	TextView 					mOther;
	
	TableRow					mTableRowTime;
	TableRow					mTableRowRestTime;
	TableRow					mTableRowCredit;
	TableRow					mTableRowUrl;
	TableRow					mTableRowIntro;
	TableRow					mTableRowTrafficGuide;
	TableRow					mTableRowOther;
	
	/**
	 * Null when no extras bundle arrived; then every row stays hidden.
	 */
	POIDetailResult 			mPOIDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Dereferences all row fields and reads mPOIDetail, so it must follow super.onCreate.
		updateDetailInfo();
		stopAppendCallingActivity();
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.info_poi_detail;
	}

	@Override
	protected void onResume() {
		super.onResume();
		stopAppendCallingActivity();
	}

	@Override
	public void findViews() {
		super.findViews();
        mTime = (TextView)findViewById(R.id.detail_time);
        mRestTime = (TextView)findViewById(R.id.detail_rest_time);
        mCreditCard = (TextView)findViewById(R.id.detail_credit_card_info);
        mUrl = (TextView)findViewById(R.id.detail_url);
        mIntro = (TextView)findViewById(R.id.detail_intro);
        mTrafficGuide = (TextView)findViewById(R.id.detail_traffic_guide);
        mOther = (TextView)findViewById(R.id.detail_other);
        
        mTableRowTime = (TableRow)findViewById(R.id.detail_tablerow_time);
        mTableRowRestTime = (TableRow)findViewById(R.id.detail_tablerow_rest_time);
        mTableRowCredit = (TableRow)findViewById(R.id.detail_tablerow_credit);
        mTableRowUrl = (TableRow)findViewById(R.id.detail_tablerow_url);
        mTableRowIntro = (TableRow)findViewById(R.id.detail_tablerow_intro);
        mTableRowTrafficGuide = (TableRow)findViewById(R.id.detail_tablerow_traffic_guide);
        mTableRowOther = (TableRow)findViewById(R.id.detail_tablerow_other);
	}

	@Override
	public void getBundle(Bundle bundle) {
		// A null bundle leaves mPOIDetail null rather than failing.
		if (bundle != null) {
			mPOIDetail = bundle.getParcelable("mPOIDetail");
		}
	}

	@Override
	public void setListener() {
	}
	
	/**
	 * The extra key must match the one getBundle reads.
	 */
	public static Intent getIntent(Context ctx, POIDetailResult mPOIDetail) {
		Intent intent = new Intent(ctx, UIInfoPOIDetail.class);
		intent.putExtra("mPOIDetail", mPOIDetail);
		return intent;
	}
	
	public void updateDetailInfo() {
		// Hiding all rows first means only fields present in this detail are shown.
		mTableRowTime.setVisibility(View.GONE);
		mTableRowRestTime.setVisibility(View.GONE);
		mTableRowCredit.setVisibility(View.GONE);
		mTableRowUrl.setVisibility(View.GONE);
		mTableRowIntro.setVisibility(View.GONE);
		mTableRowTrafficGuide.setVisibility(View.GONE);
		mTableRowOther.setVisibility(View.GONE);
		
		if (mPOIDetail == null) {
			// do nothing
		} else {
			
			// Only null hides a row; an empty string still makes a visible, blank row.
			if (mPOIDetail.getTime() != null) {
				mTime.setText(mPOIDetail.getTime());
				mTableRowTime.setVisibility(View.VISIBLE);
			}
			
			if (mPOIDetail.getRestTime() != null) {
				mRestTime.setText(mPOIDetail.getRestTime());
				mTableRowRestTime.setVisibility(View.VISIBLE);
			}
			
			if (mPOIDetail.getCredit_card_info() != null) {
				mCreditCard.setText(mPOIDetail.getCredit_card_info());
				mTableRowCredit.setVisibility(View.VISIBLE);
			}
			
			if (mPOIDetail.getUrl() != null) {
				mUrl.setText(mPOIDetail.getUrl());
				mTableRowUrl.setVisibility(View.VISIBLE);
			}
			
			if (mPOIDetail.getIntro() != null) {
				mIntro.setText(mPOIDetail.getIntro());
				mTableRowIntro.setVisibility(View.VISIBLE);
			}
			
			// The traffic guide is built twice, once to test and once to display, each time with
			// this activity as context.
			if (mPOIDetail.getTotalTrafficGuide(this) != null) {
				mTrafficGuide.setText(mPOIDetail.getTotalTrafficGuide(this));
				mTableRowTrafficGuide.setVisibility(View.VISIBLE);
			}
			
			// The equipment info fills the row labelled as other.
			if (mPOIDetail.getEquimentInfo() != null) {
				mOther.setText(mPOIDetail.getEquimentInfo());
				mTableRowOther.setVisibility(View.VISIBLE);
			}
		
		}
		
		

	}
}
