/*
 * Runs a sign-in help screen that switches among four panels in one layout: help, forgot-password
 * entry, forgot-password SMS and transfer. setActiveGroupId switches panels by toggling their
 * visibility. The forgot-password flow opens the shared keyboard controller to collect a number,
 * then stores it both on the insert-ID button label and in mVerificationNumber. The send button
 * checks that label, and when the SIM checks pass it sends an SMS through SMSSender and shows a
 * confirmation dialog. onExit moves the entered number into backup fields, which init restores
 * only when this help layout is current. Back and centre keys replay the click listeners of
 * whichever back, close or send button is shown.
 */
package com.tortafen.ui.gotcha;

import android.content.Context;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.widget.CompositeButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UISignInHelp extends UIControl {

	private CompositeButton mBtnHomeHelp;
	private CompositeButton mBtnHomeForgotPW;
	private CompositeButton mBtnHomeTransfer;
	private CompositeButton mBtnForgot;
	private CompositeButton mBtnChange;
	private CompositeButton mBtnInsertID;
	private CompositeButton mBtnSend;
	private CompositeButton mBtnBackForgotPW;
	private CompositeButton mBtnBackTransfer;
	private CompositeButton mBtnCloseHelp;
	private CompositeButton mBtnCloseForgotPW;

	private ViewGroup mGroupHelp;
	private ViewGroup mGroupForgotPW;
	private ViewGroup mGroupForgotPWsms;
	private ViewGroup mGroupTransfer;

	private ViewGroup mGroupHeaderForgotPW;

	/** The active viewGroup id, that would be draw on UI change call */
	private int activeGroupId = -1;

	/**
	 * Number returned by the keyboard screen; null means nothing was entered, so onEnter shows the
	 * default prompt label instead.
	 */
	private String mVerificationNumber;
	/**
	 * True once the keyboard has returned a value; decides whether reopening the keyboard starts
	 * with the current label or empty.
	 */
	private boolean mbIsNumberInput;
	/**
	 * Copies of the number and flag taken in onExit and read back in init.
	 */
	private String mBackupNumber;
	private boolean mBackupIsNumberInput;

	/**
	 * Looks up buttons and panels, wires listeners, then resets the input flag. The backed-up
	 * number and flag come back only when SceneManager reports R.layout.sign_in_help as current;
	 * otherwise mVerificationNumber keeps whatever value it already had.
	 */
	@Override
	protected void init() {
		mBtnHomeHelp = (CompositeButton) view.findViewById(R.id.btn_home_help);
		mBtnHomeForgotPW = (CompositeButton) view.findViewById(R.id.btn_home_forgotpw);
		mBtnHomeTransfer = (CompositeButton) view.findViewById(R.id.btn_home_transfer);
		mBtnForgot = (CompositeButton) view.findViewById(R.id.signinhelp_btn_forget);
		mBtnChange = (CompositeButton) view.findViewById(R.id.signinhelp_btn_change);
		mBtnInsertID = (CompositeButton) view.findViewById(R.id.forgotpw_btn_insertID);
		mBtnSend = (CompositeButton) view.findViewById(R.id.btn_send);
		mBtnBackForgotPW = (CompositeButton) view.findViewById(R.id.btn_back_forgotpw);
		mBtnBackTransfer = (CompositeButton) view.findViewById(R.id.btn_back_transfer);
		mBtnCloseHelp = (CompositeButton) view.findViewById(R.id.btn_colse_help);
		mBtnCloseForgotPW = (CompositeButton) view.findViewById(R.id.btn_close_forgotpw);

		mGroupHelp = (ViewGroup) view.findViewById(R.id.page_signin_help);
		mGroupForgotPW = (ViewGroup) view.findViewById(R.id.content_forgot_pw);
		mGroupTransfer = (ViewGroup) view.findViewById(R.id.page_gotcha_transfer);
		mGroupForgotPWsms = (ViewGroup) view.findViewById(R.id.content_forgot_pw_sms);
		mGroupHeaderForgotPW = (ViewGroup) view.findViewById(R.id.header_forgot_pw);

		// Attach onClick-actions to buttons
		mBtnHomeHelp.setOnClickListener(onBtnHome);
		// All three home buttons share one listener that switches to the home layout.
		mBtnHomeForgotPW.setOnClickListener(onBtnHome);
		mBtnHomeTransfer.setOnClickListener(onBtnHome);
		mBtnForgot.setOnClickListener(onBtnForgotPW);
		mBtnChange.setOnClickListener(onBtnTransfer);

		mBtnInsertID.setOnClickListener(onBtnInsertID);
		mBtnSend.setOnClickListener(onBtnSend);
		// Both back buttons and the forgot-password close button go to the fixed sign-in layout,
		// while the help close button uses returnToPrevious instead.
		mBtnBackForgotPW.setOnClickListener(onBtnBack);
		mBtnBackTransfer.setOnClickListener(onBtnBack);
		mBtnCloseHelp.setOnClickListener(onBtnCloseHelp);
		mBtnCloseForgotPW.setOnClickListener(onBtnBack);

		mbIsNumberInput = false;
		if (SceneManager.getCurrentViewLayoutResId() == R.layout.sign_in_help) {
			mbIsNumberInput = mBackupIsNumberInput;
			mVerificationNumber = mBackupNumber;
		}
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void unloadSubViews() {

	}

	/**
	 * Re-applies the last panel only if one was ever chosen, since activeGroupId starts at -1. In
	 * that case it also resets the insert-ID label to the stored number or to the default prompt
	 * string.
	 */
	@Override
	protected void onEnter() {
		super.onEnter();
		if (activeGroupId != -1) {
			setActiveGroupId(activeGroupId);
			if (mBtnInsertID != null) {
				if (mVerificationNumber != null)
					mBtnInsertID.setLabelString(mVerificationNumber);
				else
					mBtnInsertID.setLabelString(activity.getResources().getString(R.string.str_btn_InsertID));
			}
		}
	}

	/**
	 * Clears the live number and flag after backing them up, so a later entry starts blank unless
	 * init restores the backup.
	 */
	@Override
	protected void onExit() {
		super.onExit();
		mBackupNumber = mVerificationNumber;
		mBackupIsNumberInput = mbIsNumberInput;
		mVerificationNumber = null;
		mbIsNumberInput = false;
	}

	/**
	 * Resets to the help page and clears the entered number.
	 */
	@Override
	public void clearCache() {

		setActiveGroupId(R.id.page_signin_help);
		mVerificationNumber = null;
		mbIsNumberInput = false;
	}

	public int getActiveGroupId() {
		return activeGroupId;
	}

	/**
	 * Records the id and shows exactly one of the four panels; the forgot-password header is
	 * visible for both forgot-password panels. An id matching no case still updates activeGroupId
	 * but leaves every visibility as it was.
	 */
	public void setActiveGroupId(int viewGroupId) {
		activeGroupId = viewGroupId;

		switch (activeGroupId) {
		case R.id.page_signin_help: {
			mGroupHelp.setVisibility(View.VISIBLE);
			mGroupHeaderForgotPW.setVisibility(View.INVISIBLE);
			mGroupForgotPW.setVisibility(View.INVISIBLE);
			mGroupForgotPWsms.setVisibility(View.INVISIBLE);
			mGroupTransfer.setVisibility(View.INVISIBLE);
		}
			break;
		case R.id.content_forgot_pw: {
			mGroupHelp.setVisibility(View.INVISIBLE);
			mGroupHeaderForgotPW.setVisibility(View.VISIBLE);
			mGroupForgotPW.setVisibility(View.VISIBLE);
			mGroupForgotPWsms.setVisibility(View.INVISIBLE);
			mGroupTransfer.setVisibility(View.INVISIBLE);
		}
			break;
		case R.id.content_forgot_pw_sms: {
			mGroupHelp.setVisibility(View.INVISIBLE);
			mGroupHeaderForgotPW.setVisibility(View.VISIBLE);
			mGroupForgotPW.setVisibility(View.INVISIBLE);
			mGroupForgotPWsms.setVisibility(View.VISIBLE);
			mGroupTransfer.setVisibility(View.INVISIBLE);

		}
			break;
		case R.id.page_gotcha_transfer: {
			mGroupHelp.setVisibility(View.INVISIBLE);
			mGroupHeaderForgotPW.setVisibility(View.INVISIBLE);
			mGroupForgotPW.setVisibility(View.INVISIBLE);
			mGroupForgotPWsms.setVisibility(View.INVISIBLE);
			mGroupTransfer.setVisibility(View.VISIBLE);
		}
			break;
		}
	}

	private View.OnClickListener onBtnHome = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.home);

		}
	};

	/**
	 * Returns to whatever scene returnToPrevious selects rather than to a fixed layout.
	 */
	private View.OnClickListener onBtnCloseHelp = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			returnToPrevious();

		}
	};

	private View.OnClickListener onBtnBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.sign_in);

		}
	};

	private View.OnClickListener onBtnForgotPW = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			setActiveGroupId(R.id.content_forgot_pw);

		}
	};

	private View.OnClickListener onBtnTransfer = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			setActiveGroupId(R.id.page_gotcha_transfer);

		}
	};

	/**
	 * Validates the insert-ID label before sending: it must be exactly four characters and contain
	 * a run of four digits, so all four must be digits. For example, "1234" passes, "12a4" shows
	 * the str_number toast and "123" shows the str_IDnumber toast.
	 */
	private View.OnClickListener onBtnSend = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();

			CharSequence strTest = mBtnInsertID.getLabelString();
			Pattern pattern = Pattern.compile("\\d{4}");
			Matcher matcher = pattern.matcher(strTest);

			if (mBtnInsertID.getLabelString().length() == 4) {
				if (matcher.find()) {
					final Context ctx = activity.getApplicationContext();
					// Both checks run before branching so the failure dialog can say which one
					// failed; a SIM that is not ready takes precedence over the user check.
					boolean isSimReady = SMSSender.isSimReady(ctx);
					boolean isCHTUser = SMSSender.isCHTUser(ctx);
					if (isSimReady && isCHTUser) {
						SMSSender smsSender = new SMSSender(ctx);
						smsSender.sendSmsForgotPassword(mBtnInsertID.getLabelString().toString());

						final UIMessage dialog = new UIMessage(activity, 4);
						dialog.setMessageTitle(activity.getString(R.string.help_forgot_pw_name));
						dialog.setMessageBody(activity.getString(R.string.forgot_pw_sms_msgsend));
						dialog.setMessageBodyText(
								activity.getString(R.string.forgot_pw_sms_des),
								3,
								0);
						// Closing the confirmation shows the sign-in layout through showUIView,
						// then dismisses the dialog.
						dialog.setNegativeButtonListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NaviKingService.beepValneVelHome();
								SceneManager.showUIView(R.layout.sign_in);
								dialog.dismiss();
							}
						});
						dialog.show();
					} else {
						final UIMessage dialog = new UIMessage(activity, 4);
						dialog.setMessageTitle(ctx.getString(R.string.help_forgot_pw_name));
						dialog.setMessageBody(
								(!isSimReady) ? ctx.getString(R.string.getlocation_sms_lostsim)
										: ctx.getString(R.string.sms_not_cht_user),
								16);
						dialog.show();
					}
				} else {
					Toast.makeText(activity, R.string.str_number, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(activity, R.string.str_IDnumber, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Configures the shared keyboard controller for phone-type entry with setInputCondition(4, 0)
	 * and '.' and '-' disabled. It pre-fills the field with the current label only if a number was
	 * already entered, then switches to the keyboard layout.
	 */
	private View.OnClickListener onBtnInsertID = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			final UIKeyboardInput control = (UIKeyboardInput) SceneManager
					.getController(R.layout.keyboard_input);
			if (mbIsNumberInput)
				control.setText(mBtnInsertID.getLabelString());
			else
				control.setText("");
			control.setTitleString(activity.getResources().getString(R.string.keyboard_title));
			control.setInputType(InputType.TYPE_CLASS_PHONE);
			control.setInputCondition(4, 0);
			control.setNumericDisableKeys(".-");
			// The listener is registered before the scene switch below. When input is done, it
			// sets the input flag, updates both the label and the stored number, and re-selects
			// the forgot-password panel.
			control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {

				@Override
				public void OnInputDone(CharSequence text) {
					mbIsNumberInput = true;
					mBtnInsertID.setLabelString(text);
					mVerificationNumber = text.toString();
					setActiveGroupId(R.id.content_forgot_pw);
				}
			});

			SceneManager.setUIView(R.layout.keyboard_input);
		}
	};

	/**
	 * The Event handler of key-down events.
	 * Back and center keys trigger the visible button's click action.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean bRet = true;

		// For Back, buttons are tried in a fixed order: forgot-password back, transfer back, help
		// close, forgot-password close. Only the first one that is shown and enabled gets clicked.
		// bRet stays true for Back and centre even when nothing fires, so those keys are always
		// consumed; other keys go to UIControl.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				if (mBtnBackForgotPW.isShown() && !mBtnBackForgotPW.isDisabled()) {

					View.OnClickListener clickListener = mBtnBackForgotPW.getOnClickListener();
					if (clickListener != null) {
						clickListener.onClick(mBtnBackForgotPW);
					}
				} else if (mBtnBackTransfer.isShown() && !mBtnBackTransfer.isDisabled()) {

					View.OnClickListener clickListener = mBtnBackTransfer.getOnClickListener();
					if (clickListener != null) {
						clickListener.onClick(mBtnBackTransfer);
					}
				} else if (mBtnCloseHelp.isShown() && !mBtnCloseHelp.isDisabled()) {

					View.OnClickListener clickListener = mBtnCloseHelp.getOnClickListener();
					if (clickListener != null) {
						clickListener.onClick(mBtnCloseHelp);
					}
				} else if (mBtnCloseForgotPW.isShown() && !mBtnCloseForgotPW.isDisabled()) {

					View.OnClickListener clickListener = mBtnCloseForgotPW.getOnClickListener();
					if (clickListener != null) {
						clickListener.onClick(mBtnCloseForgotPW);
					}
				}
			}
			break;
			// Centre fires the send listener only when the send button is visible and enabled.
			case KeyEvent.KEYCODE_DPAD_CENTER: {
				if (mBtnSend.isShown() && !mBtnSend.isDisabled()) {

					View.OnClickListener clickListener = mBtnSend.getOnClickListener();
					if (clickListener != null) {
						clickListener.onClick(mBtnSend);
					}
				}
			}
			break;
			default: {
				bRet = super.onKeyPressed(keyCode, event);
			}
			break;
		}

		return bRet;
	}
}
