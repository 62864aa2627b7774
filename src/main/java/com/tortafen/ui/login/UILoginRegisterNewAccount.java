package com.tortafen.ui.login;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.LoginCodeResult;
import com.tortafen.model.json.RegisterNaviKingInfo;
import com.tortafen.web.CameraWebApi;

import app.AppCleaner;
import util.Analytics;
import util.DistanceFormatter;
import util.NetworkUtil;
import util.SettingsUtil;
import l4.c_2;
import l4.d_2;
import l4.e_2;
import l4.g_2;
import o4.b_2;

import java.util.Calendar;

public class UILoginRegisterNewAccount extends BaseLoginActivity {

    private LinearLayout birthdayLayout, usernameLayout, sexLayout, emailLayout, confirmPasswordLayout, passwordLayout;
    private EditText usernameInput, passwordInput, emailInput, confirmPasswordInput;
    private TextView birthdayView, phoneNumberView;
    private Spinner genderSpinner;
    private Button sendButton;

    private final String registerTypeSendCode = "1";
    private final String registerTypeDirect = "2";

    private final int sexIndexMale = 0;
    private final int sexIndexFemale = 1;

    @Override
    public void bindViews() {

        super.bindViews();
        sendButton = (Button) findViewById(R.id.button_send);

        phoneNumberView = findViewById(R.id.textview_phonenum);

        usernameInput = findViewById(R.id.edittext_username);

        passwordInput = findViewById(R.id.edittext_password);

        confirmPasswordInput = findViewById(R.id.editText_confirm_password);

        birthdayView = findViewById(R.id.textview_birthday);

        genderSpinner = findViewById(R.id.Spinner_sex);

        emailInput = findViewById(R.id.edittext_email);

        passwordLayout = findViewById(R.id.linearlayout_password);
        confirmPasswordLayout = findViewById(R.id.linearlayout_confirm_password);
        usernameLayout = findViewById(R.id.linearlayout_username);
        birthdayLayout = findViewById(R.id.linearlayout_birthday );
        sexLayout = findViewById(R.id.linearlayout_sex);
        emailLayout = findViewById(R.id.linearlayout_email );
    }

    @Override
    public void readArguments(Bundle arguments) {

        if(arguments.isEmpty()) return;
        try {
            phoneNumber = arguments.getString("phoneNumber", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setupListeners() {

        ArrayAdapter<CharSequence> resultAdapter = new ArrayAdapter<>(this, R.layout.spinner_sex, new String[] { "男", "女", "其他" } );
        resultAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(resultAdapter);


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                attemptRegister();
            }
        });

        birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDatePicker();
            }
        });

        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                passwordInput.requestFocus();
                NetworkUtil.showKeyboard(UILoginRegisterNewAccount.this, passwordInput);

            }

        });

        confirmPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirmPasswordInput.requestFocus();
                NetworkUtil.showKeyboard(UILoginRegisterNewAccount.this, confirmPasswordInput);

            }

        });


        usernameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                usernameInput.requestFocus();
                NetworkUtil.showKeyboard(UILoginRegisterNewAccount.this, usernameInput);
            }

        });

        birthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDatePicker();
            }

        });

        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                genderSpinner.performClick();
            }

        });


        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                emailInput.requestFocus();
                NetworkUtil.showKeyboard(UILoginRegisterNewAccount.this, emailInput );
            }
        });

    }

    private void showDatePicker() {

        final int year, month, date;
        String birthdayText = birthdayView.getText().toString();
        if(birthdayText.isEmpty()) {

            final Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            date = calendar.get(Calendar.DAY_OF_MONTH);
        } else {

            int[] intArrayYMD = DistanceFormatter.parseDate(birthdayText);
            year = intArrayYMD[0];
            month = intArrayYMD[1];
            date = intArrayYMD[2];
        }

        DatePickerDialog birthdayDateDialog = new DatePickerDialog(UILoginRegisterNewAccount.this,
                birthdayDateListener, year, month, date);

        birthdayDateDialog.show();
    }

    private DatePickerDialog.OnDateSetListener birthdayDateListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int month, int day) {

            String selectedDateString = DistanceFormatter.formatDate(year, month, day);
            birthdayView.setText(selectedDateString);
        }
    };

    private void attemptRegister() {

        if (!NetworkUtil.warnIfEmpty(this, phoneNumberView.getText().toString(), R.string.warning_empty_data)) {

            if (NetworkUtil.warnIfInputEmpty(this, passwordInput, R.string.warning_empty_data))
                passwordInput.requestFocus();
            else if (NetworkUtil.warnIfInputEmpty(this, confirmPasswordInput, R.string.warning_empty_data))
                confirmPasswordInput.requestFocus();
            else if (NetworkUtil.warnIfInputEmpty(this, usernameInput, R.string.warning_empty_data))
                usernameInput.requestFocus();


            else if (!isPasswordValid())
                passwordInput.requestFocus();
            else if (!passwordsMatch()) {
                NetworkUtil.showWarning(UILoginRegisterNewAccount.this, getString(R.string.warning_password_confirm));
                usernameInput.requestFocus();
            } else if (!emailInput.getText().toString().equals(""))
                if (!isEmailValid()) NetworkUtil.showWarning(UILoginRegisterNewAccount.this, getString(R.string.warning_email_format));
                else {
                    sendRegistration(registerTypeDirect);
                    NetworkUtil.showToast(UILoginRegisterNewAccount.this, getString(R.string.register_send));
                }
            else sendRegistration(registerTypeDirect);
        }

    }

    /**
     * 建立會員註冊用的帳號
     * @return 使用者帳號名稱
     */
    private String buildUsername() {

        if (NetworkUtil.isInputEmpty(this, usernameInput))
            return "樂客會員" +
                    (int) (Math.random() * 10000.0);
        else
            return usernameInput.getText().toString();
    }

    /**
     * 檢驗電子郵件之格式是否正確
     * @return true:格式正確, false:格式錯誤
     */
    private boolean isEmailValid() {

        return NetworkUtil.isValidEmail(emailInput);
    }

    /**
     * 檢驗密碼是否相符
     * @return true:相符, false:不相符
     */
    private boolean passwordsMatch() {

        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        return password.equals(confirmPassword);
    }

    private boolean isPasswordValid() {

        return NetworkUtil.isValidPassword(this, passwordInput);
    }

    private void loadPhoneNumber() {

        phoneNumberView.setText(phoneNumber);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        loadPhoneNumber();
    }

    private void registerNewAccount() {
        sendRegistration(registerTypeDirect);
    }

    /**
     * 送出註冊資料
     */
    public void sendRegistration(final String registerType) {

        final String name = buildUsername();
        final String phone = phoneNumber;
        final String birthday = birthdayView.getText().toString();
        final String pwd = Base64.encodeToString(passwordInput.getText().toString().getBytes(),Base64.DEFAULT);
        final String sex = genderSpinner.getSelectedItem().toString();
        final String email = emailInput.getText().toString();
        final String uuid = AppCleaner.getUuid(UILoginRegisterNewAccount.this);

        if(NetworkUtil.isNetworkAvailable(this)) {

            showProgressDialog(getString(R.string.ui_dialog_title_register),
                    getString(R.string.ui_dialog_body_msg_wait));

            c_2.c(new e_2<LoginCodeResult>() {
                        @Override
                        public void a(d_2<LoginCodeResult> emitter) {


                            RegisterNaviKingInfo request = new RegisterNaviKingInfo("", 0,
                                    new String[] { registerType, name, phone, pwd, birthday, sex, email, uuid } );

                            emitter.onNext(CameraWebApi.MemberApi.register(UILoginRegisterNewAccount.this, request));
                        }
                    })
                    .l(b5.a_2.b())
                    .i(n4.a_2.a())
                    .a(new g_2<LoginCodeResult>() {
                        @Override
                        public void onSubscribe(b_2 d) {

                        }

                        @Override
                        public void onNext(LoginCodeResult loginCodeResult) {

                            dismissProgressDialog();

                            if (loginCodeResult == null) {
                                showMessage(getString(R.string.default_error));
                                return;
                            }

                            int errorCode = loginCodeResult.getErrorCode();

                            if (errorCode != 1) {

                                if (NetworkUtil.hasText(loginCodeResult.getResultMsg())) {
                                    showMessage(loginCodeResult.getResultMsg());
                                } else {
                                    showMessage(getString(R.string.default_error));
                                }
                            } else {
                                SettingsUtil.MemberSettings.saveMemberInfo(UILoginRegisterNewAccount.this,
                                        phone,
                                        passwordInput.getText().toString(),
                                        name,
                                        birthday,
                                        sex,
                                        email
                                );
                                SettingsUtil.MemberSettings.saveUsername(UILoginRegisterNewAccount.this,
                                        usernameInput.getText().toString());

                                showMessage(getString(R.string.register_success));
                                navigateToLogin();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }


                        void navigateToLogin() {
                            int userId = SettingsUtil.UserSettings.getUserId(UILoginRegisterNewAccount.this);

                            Analytics.setUserId(UILoginRegisterNewAccount.this, userId);

                            Intent targetIntent = UILoginMain.createTargetIntent(UILoginRegisterNewAccount.this, userId);

                            startActivity(targetIntent);
                            finish();
                        }
                    });
        } else showAlert(R.string.network_connect_error);
    }

    @Override
    public int getLayoutId() { return R.layout.login_register_new_account; }

    public void Btn_OnRegisterNewClick(View view) {

        registerNewAccount();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);

        if(item.getItemId() == 8192)
            registerNewAccount();
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }
}
