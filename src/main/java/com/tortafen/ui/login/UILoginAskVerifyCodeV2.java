/*
 * Phone-number entry screen that asks the server to send a registration verification code. Digits
 * come only from the on-screen KeyBoardWidget, whose listener edits phoneEditText at its cursor,
 * and direct touches on the field are swallowed. The ask-code button and the ACTION_SEND_CAPTCHA
 * menu item both go through sendVerifyCode. It checks the length and the network, stores the
 * number in the inherited mPhoneNumber, and hands it to startAskVerifyCodeTask with
 * TYPE_REGISTER_NEW.
 */
package com.tortafen.ui.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.model.ActionBarMenu;
import com.tortafen.utility.Utility;
import com.tortafen.account.widget.KeyBoardWidget;
import com.tortafen.account.widget.KeyboardPressListener;
import com.tortafen.api.login.utils.PhoneEditText;


public class UILoginAskVerifyCodeV2 extends UILoginBaseActivity  {

    protected PhoneEditText phoneEditText;
    private KeyBoardWidget keyboardWidget;
    /**
     * The number must have exactly this many characters: 10 characters passes, while 9 or 11 show
     * the check-phone toast and send nothing.
     */
    private final int maxPhoneLength = 10;

    @Override
    public int getLayoutId() {
        return R.layout.login_ask_verify_code_v2;
    }

    @Override
    public void getBundle(Bundle arguments) {
        //no-op
    }

    @Override
    public void setListener() {
        //no-op
    }

    /**
     * Length is checked before the network, so a wrong length shows the phone error even when the
     * device is offline.
     */
    private void sendVerifyCode() {
        if (getPhoneNumber().length() != maxPhoneLength) {
            Utility.showToast(UILoginAskVerifyCodeV2.this, getString(R.string.ui_error_msg_please_check_phone_number));
        } else {
            if (!Utility.isNetworkWorking(this)) {
                Utility.showToast(UILoginAskVerifyCodeV2.this, R.string.please_check_network);
                return;
            }
            // If the second network check fails, no screen opens and no message is shown.
            boolean hasNetwork = Utility.isNetworkWorking(this);
            if (hasNetwork) {
                // mPhoneNumber is set only when a request is about to be sent, so a rejected
                // number never overwrites it.
                this.mPhoneNumber = getPhoneNumber();
                startAskVerifyCodeTask(this, mPhoneNumber, true, TYPE_REGISTER_NEW);
            }
        }
    }

    public void Btn_OnAskVerifyCodeClick(View view) {
        sendVerifyCode();
    }

    @Override
    public void findViews() {
        super.findViews();
        phoneEditText = findViewById(R.id.et_phone_number);
        keyboardWidget = findViewById(R.id.custom_keyboard_widget);

        // consume touches; input comes only from the custom keyboard
        phoneEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        keyboardWidget.setKeyboardPressedListener(keyboardListener);
    }

    /**
     * The widget receives this listener in findViews, so phoneEditText is already assigned by the
     * time any callback fires.
     */
    KeyboardPressListener keyboardListener = new KeyboardPressListener() {
        @Override
        public void OnDeleteLastChar() {
            // Sends a delete key press so the field removes the character before its cursor, the
            // same way a hardware backspace would.
            phoneEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }

        @Override
        public void OnInputDone(CharSequence inputText) {
            // Inserting at getSelectionStart puts the typed text at the cursor instead of always
            // appending it.
            int insertOffset = phoneEditText.getSelectionStart();
            phoneEditText.getEditableText().insert(insertOffset, inputText);
        }

        @Override
        public void onPressClear() {
            phoneEditText.setText("");
        }
    };

    /**
     * Returns the field text as typed, with no trimming or digit filtering; sendVerifyCode
     * compares its length directly.
     */
    public String getPhoneNumber() {
        if (!phoneEditText.equals("")) {
            return phoneEditText.getText().toString();
        } else {
            return "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Menu item ACTION_SEND_CAPTCHA runs the same length and network checks as the ask-code
        // button. Every other item is also reported as handled.
        if (item.getItemId() == ActionBarMenu.ACTION_SEND_CAPTCHA) {
            sendVerifyCode();
        }
        return true; //返回true表示处理完菜单项的事件，不需要将该事件继续传播下去了
    }
}
