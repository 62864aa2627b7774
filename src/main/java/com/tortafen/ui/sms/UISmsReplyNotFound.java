/*
 * Screen telling the user a search by SMS found nothing. Its text comes from one of two sources:
 * onEnter builds it from the gc10 preferences, unless isFromGC13 has already written a header and
 * hint into the view and set a flag that makes onEnter skip that step. onExit clears the flag and
 * restores the default hint, so injected text lasts for one visit. Close and Back return to the
 * previous screen or to home.
 */
package com.tortafen.ui.sms;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UISmsReplyNotFound extends UIControl {

	/**
	 * Must be set by isFromGC13 before the screen is entered, or onEnter overwrites the content
	 * text from preferences.
	 */
	private boolean isFromGC13 = false;

	protected void init() {

		CompositeButton btnClose = (CompositeButton) view.findViewById(R.id.btn_close);

		btnClose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				NaviKingService.beepValneVelHome();

				if (getPrevious() != -1)
					returnToPrevious();
				else
					SceneManager.setUIView(R.layout.home);
			}
		});
	}

	protected void loadSubViews() {

	}

	protected void onEnter() {

		super.onEnter();

		if (!isFromGC13) {

			final SharedPreferences sp = activity.getApplicationContext().getSharedPreferences("smsReceivedMessages",
					Context.MODE_PRIVATE);

			int searchCode = sp.getInt("gc10SearchCode", 0);
			final String addr = sp.getString("gc10SearchAddr", "");

			final StringBuilder sbReplyInfo = new StringBuilder();

			// The search code picks the prefix: 5 and 6 choose their reply strings, and anything
			// else, including the 0 default for a missing key, gives the no-data string. For
			// example, code 6 with address "A" shows the yellow pages reply prefix, then "A", then
			// the full stop.
			if (searchCode == 5)
				sbReplyInfo.append(activity.getResources().getString(R.string.sms_cht_address_db_reply));
			else if (searchCode == 6)
				sbReplyInfo.append(activity.getResources().getString(R.string.sms_tw_yellowpages_reply));
			else
				sbReplyInfo.append(activity.getResources().getString(R.string.info_no_data_searched));

			sbReplyInfo.append(addr).append(activity.getResources().getString(R.string.sms_fullstop));

			final TextView tvReplyInfo = (TextView) view.findViewById(R.id.content_reply);

			tvReplyInfo.setText(sbReplyInfo.toString());
		}
	}

	@Override
	protected void onExit() {
		super.onExit();

		// Clearing the flag here means the next entry without a fresh isFromGC13 call builds its
		// text from preferences again.
		isFromGC13 = false;

		// Reset Label Once Exit
		final TextView tvReplyHint = (TextView) view.findViewById(R.id.sms_hint_reply);
		tvReplyHint.setText(activity.getString(R.string.sms_no_search_result));
	}

	protected void unloadSubViews() {

	}

	public void isFromGC13(String header, String content) {

		// Writes straight into the views; the text stays because onEnter sees the flag and leaves
		// content_reply alone.
		isFromGC13 = true;

		final TextView tvReplyInfo = (TextView) view.findViewById(R.id.content_reply);
		final TextView tvReplyHint = (TextView) view.findViewById(R.id.sms_hint_reply);

		tvReplyInfo.setText(header);
		tvReplyHint.setText(content);
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		
		Log.i("NaviKing", toString()+".onKeyPressed(), keyCode = "+keyCode);
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_close);
			
			if (!btnBack.isShown() || btnBack.isDisabled())
				return true;
			
			final View.OnClickListener clickListener = btnBack.getOnClickListener();
			
			if (clickListener != null)
				clickListener.onClick(btnBack);
			
			return true;
		}
		
		return super.onKeyPressed(keyCode, event);
	}
}
