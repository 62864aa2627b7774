/*
 * Composes a text to one friend and sends it together with the user's own coordinates. The caller
 * must pass the friend through setFriendInfo before the screen is entered, because onEnter builds
 * the title from it and the send step reads its ID. onEnter also clears the edit box. Confirm
 * sends only when the box holds text, then shows a dialog whose button returns to the previous
 * view. Back also returns to the view given by SceneManager.getPreviousViewId.
 */
package com.tortafen.ui.gotcha;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.FriendInfo;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.widget.CompositeButton;

public class UIGotchaSmsLocation extends UIControl {

	private CompositeButton btnHome;
	private CompositeButton btnBack;
	private CompositeButton btnConfirm;
	private EditText editBox;
	/**
	 * The recipient, set through setFriendInfo; when it is null, onEnter leaves the title
	 * unchanged.
	 */
	private FriendInfo userInfo;
	private TextView tvSmsTitle;

	@Override
	protected void init() {
		findViews();
		setListener();
	}

	private void findViews() {
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		btnConfirm = (CompositeButton) view.findViewById(R.id.btn_confirm);
		editBox = (EditText) view.findViewById(R.id.gotcha_sms_edit);
		tvSmsTitle = (TextView) view.findViewById(R.id.gotcha_sms_title);
	}

	private void setListener() {
		btnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(SceneManager.getPreviousViewId());
			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				NaviKingService.beepValneVelHome();
				
				// With empty text the confirm tap only beeps; nothing is sent and no dialog
				// appears.
				if (!isSMSBodyEmpty()) {
					sendSms();

					final UIMessage msgDialog = new UIMessage(activity, 4);
					msgDialog
							.setMessageTitle(activity
									.getString(R.string.sms_have_send_title));
					msgDialog.setMessageBody(activity
							.getString(R.string.sms_have_send));

					// The dialog's button navigates back before it dismisses the dialog.
					msgDialog.setNegativeButtonListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							NaviKingService.beepValneVelHome();
							SceneManager.setUIView(SceneManager
									.getPreviousViewId());
							msgDialog.dismiss();
						}
					});

					msgDialog.show();

				}
			}

			private void sendSms() {
				// ';' is replaced by its full-width form
				String smsMsg = editBox.getText().toString().replace(";", "；");
				
				// The stored values are divided as floats by one million; for example, 25033000 is
				// sent as the string 25.033.
				String lat = String.valueOf(GotchaDataManager.getMyInfo().getLat() / 1E6f);
				String lon = String.valueOf(GotchaDataManager.getMyInfo().getLon() / 1E6f);
				String phoneID = userInfo.getFriendID();
				
				SMSSender sms = new SMSSender(activity);
				sms.sendLocationSms(phoneID, smsMsg, lat, lon);
			}

			private boolean isSMSBodyEmpty() {

				// Starts as true, so if a NullPointerException is caught the body counts as empty
				// and nothing is sent; text made only of spaces counts as not empty.
				boolean isEmpty = true;

				try {
					String smsBody = editBox.getText().toString();
					if (smsBody == null || smsBody.length() == 0) {
						isEmpty = true;
					} else {
						isEmpty = false;
					}
				} catch (NullPointerException ep) {
					ep.printStackTrace();
				}

				return isEmpty;
			}
		});

		editBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
			}
		});

	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();
		if (userInfo != null) {
			String userName = userInfo.getNickName();
			// Without a nickname the title shows the friend ID with a leading "0"; for example, ID
			// 123 is shown as 0123.
			if (userName == null)
				userName = "0" + userInfo.getFriendID();
			tvSmsTitle.setText(activity.getString(R.string.sms_receiver)
					+ userName);
		}
		// Clears the box on every entry so text from an earlier visit is not sent again.
		editBox.setText("");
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
		boolean bHandled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (btnBack.isShown() && btnBack.isDisabled() == false) {
				View.OnClickListener ClickListener = btnBack
						.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnBack);
			}
			bHandled = true;
		} else
			bHandled = super.onKeyPressed(keyCode, event);

		return bHandled;
	}

	/**
	 * Must be called before the screen is entered so that onEnter can set the title; the send step
	 * reads the friend ID from this object.
	 */
	public void setFriendInfo(FriendInfo userInfo) {
		this.userInfo = userInfo;
	}
}
