/*
 * Shows the precaution notes for one coupon. The coupon record travels as an extra built by
 * createIntent, getBundle reads it back under the same key, and bindCoupon fills the subject
 * heading and intro text when onCreate runs.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.CouponContentByCPIDResult;
import com.tortafen.ui.BaseActivity;

public class UIInfoCouponPrecautions extends BaseActivity
{
	TextView introView, subjectView;

	CouponContentByCPIDResult.CPData couponData = null;

	/**
	 * The extra key must match the one getBundle reads back with getParcelable.
	 */
	public static Intent createIntent(Context context, CouponContentByCPIDResult.CPData mCPData)
	{
		Intent i = new Intent(context , UIInfoCouponPrecautions.class);
		i.putExtra("mCPData", mCPData);
		return i;
	}

	@Override
	public void setListener()
	{
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.info_coupon_info_precautions;
	}

	@Override
	public void findViews() 
	{
		super.findViews();
		introView = (TextView) findViewById(R.id.coupon_precautions);
		subjectView = (TextView) findViewById(R.id.coupon_precautions_subject);
	}

	@Override
	public void getBundle(Bundle extras)
	{
		if(extras != null)
		{
			couponData = (CouponContentByCPIDResult.CPData)extras.getParcelable("mCPData");
		}
	}

	/**
	 * The subject line depends on the exact, case-sensitive formember text. "True" picks the
	 * member-only wording, "False" the general wording, and any other value hides the line. The
	 * intro is set only when non-empty, so an empty intro keeps the layout's own text.
	 */
	public void bindCoupon()
	{
		if( couponData != null )
		{
			if( subjectView != null )
			{
				if(couponData.formember.equals("True"))
				{
					subjectView.setText(getString(R.string.ui_coupon_detail_precautions_formember_text));
					subjectView.setVisibility(View.VISIBLE);
				}
				else if(couponData.formember.equals("False"))
				{
					subjectView.setText(getString(R.string.ui_coupon_detail_precautions_text));
					subjectView.setVisibility(View.VISIBLE);
				}
				else
				{
					subjectView.setVisibility(View.GONE);
				}				
			}
			
			if( introView != null && !couponData.intro.isEmpty())
			{
				introView.setText(couponData.getIntro());
			}
		}
	}

	@Override
	public String getPageViewName()
	{
		return getString(R.string.ga_page_view_coupon_precaution);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate. If couponData or a view is still null at that point,
		// bindCoupon leaves the screen unchanged.
		bindCoupon();
		stopAppendCallingActivity();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
}
