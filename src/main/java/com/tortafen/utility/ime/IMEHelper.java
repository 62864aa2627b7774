/*
 * Switches one EditText between the Android system soft keyboard and an in-app QuickPinKeyboard.
 * The constructor applies the starting mode, then wires the switch button and the edit text's
 * touch listener. After that, button clicks and touches drive toggleInputIMEType and
 * setCurrentIMEStatus, which share the m_IMEType field. Each mode change relabels the button from
 * m_UserIMETypeData, stores the choice through SettingEngine, and shows one keyboard while hiding
 * the other.
 */
package com.tortafen.utility.ime;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tortafen.navi.SettingEngine;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.Utility;
import com.tortafen.widget.KEditText;
import com.tortafen.widget.QuickPinKeyboard;

public class IMEHelper {
	String TAG = "IMEHelper";
	/**
	 * Starts as system keyboard; the constructor replaces it according to bUsingSystemIME.
	 */
	IMEType m_IMEType = new IMEType(IMEType.BY_SYSTEM_KEYBOARD);
	Button m_btnSwitch;
	Activity m_Activity;
	EditText m_editText;
	/**
	 * Button labels: index 0 is shown in system-keyboard mode and index 1 in quick-keyboard mode,
	 * so the array needs at least two entries.
	 */
	String[] m_UserIMETypeData;
	QuickPinKeyboard m_QuickKeyboard;
	/**
	 * Compared by exact equality in isInputAtSameTime; 0 after construction.
	 */
	long m_LastInputTime;
	ImeInterface mImeTouchCallBack;
	
	public interface ImeInterface {
		abstract void clearTextWhenTouchOnDeleteIcon();
	}
	
	public IMEHelper(Activity activity, Button btnSwitch, EditText editText,
			boolean bUsingSystemIME, String[] userIMETypeData, QuickPinKeyboard quickKeyboardLayout,
			ImeInterface imeCallBack) {
		if (DebugHelper.checkOpen())
			Log.i(TAG, "IMEHelper init(),bUsingSystemIME:"+bUsingSystemIME);
		
		// All fields are assigned before the three setup calls below, because setCurrentIMEStatus
		// already uses the button, label array, quick keyboard and edit text.
		m_Activity = activity;
		m_btnSwitch = btnSwitch;
		m_editText = editText;
		m_LastInputTime = 0;
		m_QuickKeyboard = quickKeyboardLayout;
		m_UserIMETypeData = userIMETypeData;
		mImeTouchCallBack = imeCallBack;
		
		setToggleButtonTagFromSetting(bUsingSystemIME);
		setSwitchButtonOnClick(m_btnSwitch);
		setEditTextOnTouchEvent(m_editText);
	}
	void setToggleButtonTagFromSetting(boolean bUsingSystemIME) {
		if(bUsingSystemIME) {
			m_IMEType = new IMEType(IMEType.BY_SYSTEM_KEYBOARD);
		}else {
		    m_IMEType = new IMEType(IMEType.BY_CUTOM_QUICK_KEYBOARD);			
		}
		setCurrentIMEStatus(m_IMEType.mImeType);
		if(DebugHelper.checkOpen())
			Log.i(TAG, "IMEHelper,setToggleButtonTagFromSetting(),mIMEType:"+m_IMEType);
		
	}
	void setSwitchButtonOnClick(Button btnSwitch) {
		// set the behavior of switching button
		btnSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is cleared before the mode flips, so text typed with one keyboard does
				// not carry over into the other.
				clearEditText();
				toggleInputIMEType();
				m_editText.requestFocus();
			}
		});
	}
	void setEditTextOnTouchEvent(final EditText editText) {
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// True for both ACTION_DOWN and ACTION_UP, so the check below runs on press and on
				// release; moves and other actions are ignored.
				boolean isPressDown = event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP;
				if (isPressDown) {
					// True when the touch hit the clear icon; the owner's callback is then told
					// too, if one was given.
					boolean isPressedClearBtn = KEditText.clearTextIfOnTouchClearFunction(editText, event);
					if (isPressedClearBtn && mImeTouchCallBack != null)
						mImeTouchCallBack.clearTextWhenTouchOnDeleteIcon();
					if (isQuickInputMode()) {
						hideSystemSoftKeyboard();
						m_QuickKeyboard.show();
					} else {
						m_QuickKeyboard.hide();
					}
				}
				// Returning false leaves the event unconsumed, so the EditText still handles it
				// normally.
				return false;
			}
		});
	}
	public void clearEditText() {
		m_editText.getEditableText().clear();
	}
	
	public void toggleInputIMEType() {
		// Only the two known types flip; any other value keeps m_IMEType, and the status is
		// re-applied either way.
		switch (m_IMEType.mImeType) {
		case IMEType.BY_CUTOM_QUICK_KEYBOARD:
			m_IMEType = new IMEType(IMEType.BY_SYSTEM_KEYBOARD);
			break;
		case IMEType.BY_SYSTEM_KEYBOARD:
			m_IMEType = new IMEType(IMEType.BY_CUTOM_QUICK_KEYBOARD);
			break;
		}
		setCurrentIMEStatus(m_IMEType.mImeType);
	}

	/**
	 * Applies a mode to the UI and persists it; e.g. imeType 1 shows label m_UserIMETypeData[1],
	 * saves KEYBOARD_QUICK_PIN, hides the system keyboard and shows the quick one. Any other value
	 * changes nothing.
	 */
	public void setCurrentIMEStatus(int imeType) {
		switch (imeType) {
		case IMEType.BY_SYSTEM_KEYBOARD:
			m_btnSwitch.setText(m_UserIMETypeData[0]);
			SettingEngine.KeyboardImeTypeSetting.setKeyboardImeType(m_Activity,
					SettingEngine.KeyboardImeTypeSetting.KEYBOARD_SYSTEM);
			showSystemSoftKeyboard();
			m_QuickKeyboard.hide();
			break;
		case IMEType.BY_CUTOM_QUICK_KEYBOARD:
			m_btnSwitch.setText(m_UserIMETypeData[1]);
			SettingEngine.KeyboardImeTypeSetting.setKeyboardImeType(m_Activity,
					SettingEngine.KeyboardImeTypeSetting.KEYBOARD_QUICK_PIN);
			hideSystemSoftKeyboard();
			m_QuickKeyboard.show();
			break;
		}
	}

	public boolean isQuickInputMode() {
		return m_IMEType.isQuickInputMode();
	}

	public void setLastInputTime(long lastTime) {
		m_LastInputTime = lastTime;
	}

	public boolean isInputAtSameTime(long lastInputTime) {
		return m_LastInputTime == lastInputTime;
	}
	
	public void hideSystemSoftKeyboard() {
		if(DebugHelper.checkOpen())
			Log.i(TAG, "IMEHelper,hideSystemSoftKeyboard()");
		Utility.hideSystemKeyboard(m_Activity, m_editText.getWindowToken());
	}
	public void showSystemSoftKeyboard() {
		Utility.showSystemSoftKeyboard(m_Activity, m_editText);
	}
	/**
	 * Wraps the mode constant: 0 means system keyboard, 1 means quick keyboard.
	 */
	class IMEType {
		public static final int BY_CUTOM_QUICK_KEYBOARD = 1;
		public static final int BY_SYSTEM_KEYBOARD = 0;

		int mImeType = 0;

		public IMEType(int type) {
			mImeType = type;
		}

		public boolean isQuickInputMode() {
			return mImeType == BY_CUTOM_QUICK_KEYBOARD;
		}
	}
}
