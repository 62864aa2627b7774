/*
 * Shows the device hardware id and takes a registration code. The code is upper-cased, checked for
 * length 10 and with HashKey.CheckVRActiveCode, and only then sent to
 * VrRestoreHelper.queryOfficialVrStatus. A failed check shows a toast and sends nothing.
 */
package com.tortafen.n5.ui.vr;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.jni.HashKey;
import com.tortafen.n5.vr.VrRestoreHelper;
import com.tortafen.ui.BaseActivity;

public class UiVoiceRegister extends BaseActivity {

    TextView mTvImei;
    EditText mEditRegisterCode;
    Button mBtnRegister;
    /**
     * Exact length required; shorter or longer input is rejected before the HashKey check runs.
     */
    private final int ACTIVE_CODE_LENGTH = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateUi();
    }

    @Override
    public int getLayoutId() {
        return R.layout.vr_register;
    }

    @Override
    public void findViews() {
        super.findViews();

        mBtnRegister = (Button) findViewById(R.id.register_vr);
        mTvImei = (TextView) findViewById(R.id.tv_imei);
        mEditRegisterCode = (EditText) findViewById(R.id.editText);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void getBundle(Bundle bundle) {

    }

    public void onBtnRegister(View v) {
        // Upper-casing first means a code typed in lower case is checked and sent in upper case.
        String mRegisterCode = mEditRegisterCode.getText().toString().toUpperCase();
        if (mEditRegisterCode != null && isVaildVRActiveCode(mRegisterCode)) {
            VrRestoreHelper.queryOfficialVrStatus(this, mRegisterCode);
        }
    }

    private boolean isVaildVRActiveCode(String activeCode) {
        boolean isVaild = false;
        // Each failing input shows one toast: a wrong length gives please_check_input_length, and
        // the right length with a failed check gives please_check_input.
        if (activeCode != null && activeCode.length() == ACTIVE_CODE_LENGTH) {
            if (HashKey.CheckVRActiveCode(activeCode)) {
                isVaild = true;
            } else {
                Toast.makeText(this, R.string.please_check_input, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.please_check_input_length, Toast.LENGTH_LONG).show();
        }


        return isVaild;
    }

    private void updateUi(){
        // Fills the hardware id text once, from onCreate; it is not refreshed afterwards.
        mTvImei.setText(UtilityApi.getHardwareId(this));
    }

}
