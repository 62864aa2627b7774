/*
 * Shows the signed-in member's page: the cached user name appears at once, then a background
 * request refreshes the member data and the view is redrawn from the cache. The request runs on
 * RxJava's io scheduler and delivers on the main thread. There a successful result is saved, a
 * failed one's message is toasted, and an error just closes the progress dialog. The
 * progressDialog field is shared between requestMemberData and its observer, which dismisses it.
 * Logging out asks for confirmation, clears the member data and finishes the screen.
 */
package com.tortafen.ui.settings;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.LKUserDataResult;
import com.tortafen.model.json.RegisterNaviKingInfo;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.Utility;
import com.tortafen.web.WebAgent;



import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/** 會員資訊 */
public class UIMemberInfo extends BaseActivity
{
	ImageView memberIcon;
	TextView memberNameView;
	TextView scoreView;
	TextView scoreLinkView;
	LinearLayout scoreLayout;
	ImageView scoreDivider;
	Button logoutButton;
	
	Button couponsButton;
	TextView couponsLinkView;
	LinearLayout couponsLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getActionBar() != null) getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		// Drawing from the cache first shows the saved name while the request runs; without a
		// network only the cached view remains, and a toast is shown.
		refreshMemberView();
		loadMemberInfo();
	}

	@Override
	public void getBundle(Bundle savedInstanceState) {

	}

	@Override
	public void findViews()
	{
		super.findViews();
		
		scoreLinkView = (TextView) findViewById(R.id.score_link);
		memberIcon = (ImageView) findViewById(R.id.member_icon);
		logoutButton = (Button) findViewById(R.id.logout);
		memberNameView = (TextView) findViewById(R.id.member_name);
		scoreView = (TextView) findViewById(R.id.score);
		scoreDivider = (ImageView) findViewById(R.id.div_line_score);
		scoreLayout = (LinearLayout) findViewById(R.id.linearLayout_score);
		
		couponsLayout = (LinearLayout) findViewById(R.id.linearLayout_naviking_coupons);
		couponsButton = (Button) findViewById(R.id.naviking_coupons_btn);
		couponsLinkView = (TextView) findViewById(R.id.naviking_coupons_link);
	}

	@Override
	public void setListener()
	{
		logoutButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showLogoutDialog();
			}
			
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.info_member_info;
	}


	public void btnOnClickDeclare(View v) {
		Intent i = new Intent(UIMemberInfo.this, UIAboutNaviKingDeclare.class);
		startActivity(i);

		}
	
	private void refreshMemberView()
	{
		memberNameView.setText(MemberHelper.getCacheUserName(this));
		
		// The score row, its link and its divider are hidden on every refresh, whatever the member
		// data holds.
		scoreLayout.setVisibility(View.GONE);
		scoreLinkView.setVisibility(View.GONE);
		scoreDivider.setVisibility(View.GONE);
		
	}
	
	private void showLogoutDialog()
	{
		android.app.AlertDialog.Builder alert_box = new android.app.AlertDialog.Builder(this);
		alert_box.setTitle("");
		alert_box.setMessage(getResources().getString(R.string.ui_dialog_body_logout_comfirm));
		
		// 確定
		alert_box.setPositiveButton(getResources().getString(R.string.dilog_btn_confirm), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Confirming clears the stored member data and closes this screen; cancelling only
				// dismisses the dialog, as AlertDialog buttons do by default.
				MemberHelper.clearMemberData(UIMemberInfo.this);
				finish();
			}
		});
		
		//取消
		alert_box.setNegativeButton(getResources().getString(R.string.dilog_btn_cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				//do nothing
			}
		});
		
		alert_box.show();
	}
	
	private void loadMemberInfo()
	{
		boolean hasNetWork = Utility.isNetworkWorking(this);
		
		if( hasNetWork )
			requestMemberData(this);
		else
			Utility.showToast(this, R.string.please_check_network);
	}
	
	ProgressDialog progressDialog;

	public void requestMemberData(final Context context)
	{
		// Built and shown before subscribing; each call replaces the field, and only the
		// observer's onNext or onError dismisses it.
		progressDialog = Utility.buildProgressDialogAndSetCancelIfDismiss(this, R.string.refresh_member_info, R.string.ui_dialog_body_msg_wait, null);
		progressDialog.show();
		
		Observable.create(new ObservableOnSubscribe<LKUserDataResult>()
		{

			@Override
			public void subscribe(ObservableEmitter<LKUserDataResult> emitter)
			{
				// The request carries an empty coupon ID array and the user-data request type.
				String[] couponIds = new String[0];
				RegisterNaviKingInfo rni = new RegisterNaviKingInfo("", RegisterNaviKingInfo.GET_LK_USER_DATA, couponIds);
				LKUserDataResult result = WebAgent.Register.getLKUserData(context, rni);
				// Only one value is emitted, and onComplete is never called. RxJava 2 turns a null
				// passed to onNext into a NullPointerException sent to onError, and an exception
				// thrown by the web call also ends in onError.
				emitter.onNext(result);
			}
			
		})
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Observer<LKUserDataResult>()
		{

			@Override
			public void onSubscribe(Disposable d)
			{
				
			}

			@Override
			public void onNext(LKUserDataResult result)
			{
				progressDialog.dismiss();
				
				// A successful result replaces the cached member info; otherwise the server's
				// message is toasted and the cache stays as it was.
				if( result != null )
				{
					if( result.isSuccess() )
						MemberHelper.saveMemberInfo(context, result);
					else
						Utility.showToast(context, result.getMessage());
				}
				
				// Redraws from the cache in every case, so after a failure the old name still
				// shows.
				refreshMemberView();
			}

			@Override
			public void onError(Throwable e)
			{
				// On error the dialog is closed and the cached view is redrawn, with no message to
				// the user.
				progressDialog.dismiss();
				refreshMemberView();
			}

			@Override
			public void onComplete()
			{
				
			}
			
		});
	}

	@Override
	public String getPageViewName()
	{
		return getString(R.string.ga_page_view_member_center);
	}

	public void onClickCouponId(View v)
	{
	}
	
	public void onClickCouponLink(View v)
	{
	}
}
