/*
 * Lets the user pick who receives a shared place, either by typing a phone number on the shared
 * keyboard screen or by choosing a row from the contact list. Both paths store a name and a number
 * in this controller's fields. They then open the share screen and set its back target to the POI
 * info page. The stored values are read back through getReceiverName and getReceiverNumber, so
 * they must be set before that screen reads them.
 */
package com.tortafen.ui.info;

import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.gotcha.UIContactSelectList;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.widget.CompositeButton;

public class UIPOIShare extends UIControl {
	/**
	 * Contact name from the picked list row, or null when the number was typed.
	 */
	String mReceiverName;
	/**
	 * Receiver phone number taken from the keyboard input or from the picked contact row.
	 */
	String mReceiverNumber;

	@Override
	protected void init() {
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
		CompositeButton btnSelectContact = (CompositeButton) view.findViewById(R.id.add_gotcha_btn_select_contact);
		CompositeButton btnEnterNumber = (CompositeButton) view.findViewById(R.id.add_gotcha_btn_enter_number);

		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnEnterNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				
				// The keyboard controller is shared, so its type, blocked keys, title, conditions
				// and listener are all set again on each press before the keyboard is shown.
				final UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
				control.setInputType(InputType.TYPE_CLASS_PHONE);
				control.setNumericDisableKeys(".-");
				control.setTitleString(activity.getResources().getString(R.string.info_poi_share_tel_title));
				control.setInputCondition(10, 0);
				control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
					@Override
					public void OnInputDone(CharSequence input) {
						// Confirm-to-previous is turned off both before the keyboard opens and
						// again when input is done.
						control.EnableConfirmToPrevious(false);

						// Empty input stores nothing and opens no share screen.
						if (input.length() != 0) {
							mReceiverName = null;
							mReceiverNumber = input.toString();
							
							SceneManager.setUIView(R.layout.share_info);
							
							// Return to the POI info page from the share screen
							((UIShareInfo) SceneManager.getController(R.layout.share_info))
									.setPrevious(R.layout.info_poi_info);
						}
					}
				});
				control.EnableConfirmToPrevious(false);
				SceneManager.setUIView(R.layout.keyboard_input);
				
			}
		});

		btnSelectContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				NaviKingService.beepValneVelHome();

				UIContactSelectList contact_list = (UIContactSelectList) SceneManager
						.getController(R.layout.contact_select_list);
				contact_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
						
						NaviKingService.beepValneVelHome();

						// The name and number are read from the clicked row's own text views
						// (layout_text1 and layout_text2), not from any adapter data.
						TextView tvName = (TextView) itemView.findViewById(R.id.layout_text1);
						TextView tv = (TextView) itemView.findViewById(R.id.layout_text2);

						mReceiverName = tvName.getText().toString();
						mReceiverNumber = tv.getText().toString();

						SceneManager.setUIView(R.layout.share_info);
						
						// Return to the POI info page from the share screen
						((UIShareInfo) SceneManager.getController(R.layout.share_info))
								.setPrevious(R.layout.info_poi_info);
					}
				});
				SceneManager.setUIView(R.layout.contact_select_list);
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				returnToPrevious();
			}
		});
	}
	
	public String getReceiverName() {
		return mReceiverName;
	}
	
	public String getReceiverNumber() {
		return mReceiverNumber;
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void unloadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	/* (non-Javadoc)
	 * @see com.tortafen.ui.UIControl#onKeyPressed(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		// Back acts like the cancel button only when that button is visible and enabled, but it
		// returns true in every case, so the key never reaches the superclass.
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
		{
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_cancel);
			if(btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener l = btnBack.getOnClickListener();
				if(l!=null)
					l.onClick(btnBack);
			}
			return true;
		}
		default:
			return super.onKeyPressed(keyCode, event);
		}
	}
}
