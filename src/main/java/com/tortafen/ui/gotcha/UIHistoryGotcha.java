/*
 * Shows the detail screen for one SMS location-query entry that was picked on the history list
 * screen. From here the user can resend the query, view the reported position on a map, start
 * navigation there, delete the entry, or return to the list. onEnter copies the selected
 * SmsHistory from the list controller into mHist, and every button handler reads that field, so
 * the handlers depend on onEnter having run first. A status of 1 means a reply arrived: the
 * response time is shown and the map and navigation buttons are enabled. Any other status shows
 * the request time and disables those buttons.
 */
package com.tortafen.ui.gotcha;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.SmsHistory;
import com.tortafen.navi.NaviManager;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.sms.SMSGotchaDBAdapter;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.ui.navi.UINaviCarINSSetting;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UIHistoryGotcha extends UIControl {

	/**
	 * The entry on display, replaced on every onEnter and read by the click handlers when they
	 * fire.
	 */
	private SmsHistory mHist;
	/**
	 * Kept as fields because onEnter switches their disabled state each time the screen is
	 * entered.
	 */
	private CompositeButton btnResendSms, btnExamineLoc, btnGoNow;
	
	@Override
	protected void init() {

		
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
	    CompositeButton btnDelete = (CompositeButton) view.findViewById(R.id.btn_delete);
	    CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
	    
	    btnResendSms = (CompositeButton) view.findViewById(R.id.history_gc_btn_resend_sms);
	    btnExamineLoc = (CompositeButton) view.findViewById(R.id.history_gc_btn_examine_location);
	    btnGoNow = (CompositeButton) view.findViewById(R.id.history_gc_btn_go_now);
	    
	    btnHome.setOnClickListener( new OnClickListener() { 
		   	 public void onClick(View arg0) {
		   		NaviKingService.beepValneVelHome();
		   		SceneManager.setUIView(R.layout.home);
		     }
	    }); 
	    
	    //resend sms
	    btnResendSms.setOnClickListener( new OnClickListener() { 
		   	 public void onClick(View arg0) {
		   		NaviKingService.beepValneVelHome();
		   		Context ctx = activity.getApplicationContext();
		   		// The query is sent only when both checks pass; otherwise a dialog explains which
		   		// check failed.
		   		boolean isSimReady = SMSSender.isSimReady(ctx);
		   		boolean isCHTUser = SMSSender.isCHTUser(ctx);
		   		
		   		if(isSimReady && isCHTUser){
			   		SMSSender smsSender = new SMSSender(ctx);
			   		smsSender.sendSmsQueryFriendLocation(mHist.getName(), mHist.getPhone());

			   		Resources res = activity.getResources();
		    		UIMessage msgDialog = new UIMessage(activity, 4);
		    		msgDialog.setMessageTitle(res.getString(R.string.gotcha_bf_sms_find_friend));
		    		msgDialog.setMessageBody(res.getString(R.string.gotcha_sms_sent));
		    		msgDialog.setMessageBodyText(res.getString(R.string.gotcha_sms_sent_desc));
		    		msgDialog.show();
		   		} else {
		   			UIMessage dialog = new UIMessage(activity, 4);
				    dialog.setMessageTitle(ctx.getString(R.string.gotcha_bf_sms_find_friend));
				    // If both checks fail, the SIM message wins because isSimReady is tested
				    // first.
				    dialog.setMessageBody(
				    	(!isSimReady) ? ctx.getString(R.string.getlocation_sms_lostsim) 
				    			: ctx.getString(R.string.sms_not_cht_user),
				    	Gravity.CENTER_VERTICAL);
				    dialog.show();
		   		}
		     }
	    }); 

	    //go here now
	    btnGoNow.setOnClickListener( new OnClickListener() { 
		   	 public void onClick(View arg0) {
		   		NaviKingService.beepValneVelHome();
		   		// Copied into a final local so the deferred runnables keep the entry current at
		   		// click time, even if mHist changes before they run.
		   		final SmsHistory hist = mHist;
		   		final Runnable mRunnable = new Runnable() {
			   		 public void run() {
			   			final Runnable rNavi = new Runnable() {
				   			 public void run() {
				   				 NaviManager naviMgr = NaviKing.naviManager;
				   				 naviMgr.GoNaviPrepare(hist.getPosition().Lat, hist.getPosition().Lon, hist.getName(), -1);
				   			 }
				   		};
	
				   		// check if ins is enable and need to set car's pos
				   		boolean isINSEnable = SettingsManager.getNaviINS() == 1;
				   		// With the INS setting equal to 1 and the car-position step not yet
				   		// passed, the INS setting screen opens first and runs rNavi once setting
				   		// is done; otherwise navigation starts at once.
				   		if (isINSEnable  && !UINaviCarINSSetting.getPassStep()) {
				   			UINaviCarINSSetting ctrl = ((UINaviCarINSSetting) SceneManager.getController(R.layout.navi_car_ins_setting));
				   			ctrl.setRunnableAfterSetting(rNavi);
				   			SceneManager.showUIView(R.layout.navi_car_ins_setting);
				   		} else {
				   			rNavi.run();
				   		}
		   		
			   		}
		   		};
		   		
		   		// When the navigation check fails, the lite-version check is handed mRunnable and
		   		// decides whether to run it; otherwise it is posted to the UI thread.
		   		if (!AuthManager.CheckNavigation()) {
		   			AuthManager.doLiteVersionNaviCheck(activity, mRunnable);
		   		} else {
		   			activity.runOnUiThread(mRunnable);
		   		}
		   		
		     }
	    }); 

	    //delete
	    btnDelete.setOnClickListener( new OnClickListener() { 
		   	 public void onClick(View arg0) {
		   		NaviKingService.beepValneVelHome();
		   		SMSGotchaDBAdapter db = new SMSGotchaDBAdapter(activity.getApplicationContext());
		   		// The adapter is opened and closed around the single removal, keyed by the entry's
		   		// index, before returning to the list screen.
		   		db.open();
		   		db.removeEntry(mHist.getIndex());
		   		db.close();
		   		SceneManager.setUIView(R.layout.gotcha_sms_history);
		     }
	    });
	    
	    //BACK
	    btnBack.setOnClickListener( new OnClickListener() { 
		   	 public void onClick(View arg0) {
		   		NaviKingService.beepValneVelHome();
		   		SceneManager.setUIView(R.layout.gotcha_sms_history);
		     }
	    });

	    
	}
	
	public void setSmsHistory(SmsHistory hist) {
		
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();

		// If getSelSmsHistory returns null, the getName call below throws a NullPointerException.
		UIGotchaSmsHistory control = (UIGotchaSmsHistory)SceneManager.getController(R.layout.gotcha_sms_history);
		mHist = control.getSelSmsHistory();
		
		ImageView view = (ImageView)this.view.findViewById(R.id.history_image);
		TextView tvName = (TextView)this.view.findViewById(R.id.history_name);
		TextView tvStatus = (TextView)this.view.findViewById(R.id.history_gotcha_status);
		TextView tvTime = (TextView)this.view.findViewById(R.id.history_gotcha_time);
		
		tvName.setText(mHist.getName());

		StringBuilder sbTime = new StringBuilder();
		// Two-digit year, month and day separated by dots, then 24-hour hours and minutes.
		SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd HH:mm");
		Date resultdate;
		if (mHist.getStatus() == 1){
			tvStatus.setText("");
			// Stored times are read as epoch milliseconds, as the Date(long) constructor expects.
			resultdate = new Date(mHist.getResponseTime());
			sbTime.append(activity.getString(R.string.gotcha_sms_response_time));
			sbTime.append(formatter.format(resultdate));
			tvTime.setText(sbTime.toString());
			btnExamineLoc.setDisabled(false);
			btnGoNow.setDisabled(false);
		} else {
			tvStatus.setText(activity.getString(R.string.gotcha_sms_no_reply));
			resultdate = new Date(mHist.getRequestTime());
			sbTime.append(activity.getString(R.string.gotcha_sms_request_time));
			sbTime.append(formatter.format(resultdate));
			tvTime.setText(sbTime.toString());
			btnExamineLoc.setDisabled(true);
			btnGoNow.setDisabled(true);
		}
		
	    // Attached here rather than in init, and it reads mHist when clicked; note that the map
	    // takes longitude before latitude, the reverse of GoNaviPrepare.
	    btnExamineLoc.setOnClickListener( new OnClickListener() { 
		   	 public void onClick(View arg0) {
		   		NaviKingService.beepValneVelHome();
		   		MapDialog mapDlg = (MapDialog)SceneManager.getController(R.layout.navi_map_dialog);
		   		mapDlg.clearCache();
		   		mapDlg.setPosition(mHist.getPosition().Lon, mHist.getPosition().Lat);
		   		// The left soft key is hidden and the right one relabelled as close, so the dialog
		   		// only offers closing.
		   		mapDlg.mBtnLSK.setVisibility(View.INVISIBLE);
		   		mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.close));
		   		mapDlg.setTitle(activity.getResources().getString(R.string.gotcha_friend_location_title));
		   		mapDlg.setPositionText(mHist.getName());
		   		SceneManager.setUIView(R.layout.navi_map_dialog);
		     }
	    }); 
		
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {

	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		// The back key runs the back button's listener only when the button is shown and enabled,
		// yet it is reported as handled either way, so it is consumed even when the button is
		// disabled; other keys go to the superclass.
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean handled = false;
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK: {
	            CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
	            if (btnBack.isShown() && !btnBack.isDisabled()) {
	                OnClickListener ClickListener = btnBack.getOnClickListener();
	                if (ClickListener != null) ClickListener.onClick(btnBack);
	            }
	            handled = true;
	            break;
	        }
	        default:
	            handled = super.onKeyPressed(keyCode, event);
	    }
	    return handled;
	}

}
