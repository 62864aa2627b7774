/*
 * Collects new-account details for a phone number passed in the arguments bundle, checks them, and
 * submits them on a background thread. setListener wires up the form so that tapping a row focuses
 * its field, opens the birthday picker or opens the gender list. The send button runs
 * attemptRegister, which validates the fields before calling sendRegistration, while the menu item
 * and Btn_OnRegisterNewClick reach sendRegistration through registerNewAccount without those
 * checks. sendRegistration reads the form on the calling thread and posts one request through
 * WebAgent on an io thread. It handles the answer on the main thread, saving the member data and
 * moving on to login when the error code is 1. mPhoneNumber is filled in getBundle and shown in
 * onCreate, and it is the phone value sent with the request.
 */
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
import com.tortafen.model.ActionBarMenu;
import com.tortafen.web.WebAgent;
import com.tortafen.utility.Utility;
import com.tortafen.model.LoginCodeResult;
import com.tortafen.model.json.RegisterNaviKingInfo;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.utility.BaseGoogleAnalytics;
import com.tortafen.utility.FormalString;
import com.tortafen.utility.SettingsManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;

public class UILoginRegisterNewAccount extends UILoginBaseActivity {

    private LinearLayout birthdayLayout, usernameLayout, sexLayout, emailLayout, confirmPasswordLayout, passwordLayout;
    private EditText usernameInput, passwordInput, emailInput, confirmPasswordInput;
    private TextView birthdayView, phoneNumberView;
    private Spinner genderSpinner;
    private Button sendButton;

    /**
     * Register-type codes sent as the first value of the request; every send path shown passes
     * registerTypeDirect.
     */
    private final String registerTypeSendCode = "1";
    private final String registerTypeDirect = "2";

    private final int sexIndexMale = 0;
    private final int sexIndexFemale = 1;

    @Override
    public void findViews() {

        super.findViews();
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
    public void getBundle(Bundle arguments) {

        // The empty-string default keeps mPhoneNumber non-null when the key is missing; an empty
        // bundle leaves it unchanged.
        if(arguments.isEmpty()) return;
        try {
            mPhoneNumber = arguments.getString("phoneNumber", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setListener() {

        // The spinner offers three labels, and sendRegistration sends the selected label's text
        // itself as the sex value, not its position.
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

        // Each row layout forwards a tap so the whole row acts as the touch target: text rows
        // focus their EditText and raise the soft keyboard, the birthday row opens the date
        // picker, and the sex row opens the spinner's list.
        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                passwordInput.requestFocus();
                Utility.showSystemSoftKeyboard(UILoginRegisterNewAccount.this, passwordInput);

            }

        });

        confirmPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirmPasswordInput.requestFocus();
                Utility.showSystemSoftKeyboard(UILoginRegisterNewAccount.this, confirmPasswordInput);

            }

        });


        usernameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                usernameInput.requestFocus();
                Utility.showSystemSoftKeyboard(UILoginRegisterNewAccount.this, usernameInput);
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
                Utility.showSystemSoftKeyboard(UILoginRegisterNewAccount.this, emailInput );
            }
        });

    }

    private void showDatePicker() {

        final int year, month, date;
        String birthdayText = birthdayView.getText().toString();
        // With no birthday chosen yet the picker opens on today's date.
        if(birthdayText.isEmpty()) {

            final Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            date = calendar.get(Calendar.DAY_OF_MONTH);
        } else {

            // DatePickerDialog takes a zero-based month, as Calendar.MONTH gives, so the second
            // element from parseBirthdayData must use the same base.
            int[] intArrayYMD = FormalString.parseBirthdayData(birthdayText);
            year = intArrayYMD[0];
            month = intArrayYMD[1];
            date = intArrayYMD[2];
        }

        DatePickerDialog birthdayDateDialog = new DatePickerDialog(UILoginRegisterNewAccount.this,
                birthdayDateListener, year, month, date);

        birthdayDateDialog.show();
    }

    /**
     * Writes the chosen date back as text; that text is both what showDatePicker parses next time
     * and the birthday sent at registration, so getBirthdayString and parseBirthdayData must stay
     * inverses of each other.
     */
    private DatePickerDialog.OnDateSetListener birthdayDateListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int month, int day) {

            String selectedDateString = FormalString.getBirthdayString(year, month, day);
            birthdayView.setText(selectedDateString);
        }
    };

    private void attemptRegister() {

        // Nothing happens unless a phone number is showing. Checks stop at the first failure:
        // password, confirmation and username must be filled, the password must pass
        // CheckInputRule, and the two passwords must match, with focus moved to the failing field.
        if (Utility.checkStringNotEmpty(phoneNumberView.getText().toString())) {

            if (Utility.isEditTextEmpty(this, passwordInput, R.string.warning_empty_data))
                passwordInput.requestFocus();
            else if (Utility.isEditTextEmpty(this, confirmPasswordInput, R.string.warning_empty_data))
                confirmPasswordInput.requestFocus();
            else if (Utility.isEditTextEmpty(this, usernameInput, R.string.warning_empty_data))
                usernameInput.requestFocus();


            else if (!isPasswordValid())
                passwordInput.requestFocus();
            else if (!passwordsMatch()) {
                Utility.showToast(UILoginRegisterNewAccount.this, getString(R.string.warning_password_confirm));
                confirmPasswordInput.requestFocus();
            } else if (!emailInput.getText().toString().equals(""))
                if (!isEmailValid()) Utility.showToast(UILoginRegisterNewAccount.this, getString(R.string.warning_email_format));
                else {
                    // Reached only when the email is non-blank and valid. A blank email skips the
                    // format check and sends through the final else, which pairs with the
                    // non-blank test, not the format test.
                    sendRegistration(registerTypeDirect);
                    Utility.showToast(UILoginRegisterNewAccount.this, getString(R.string.register_send));
                }
            else sendRegistration(registerTypeDirect);
        }

    }

    /**
     * 建立會員註冊用的帳號
     * @return 使用者帳號名稱
     */
    private String buildUsername() {

        // An empty field yields the fixed prefix plus a whole number from 0 to 9999: a
        // Math.random() of 0.12345 gives 1234.5, cast down to 1234.
        if (Utility.isEditTextEmpty(this, usernameInput))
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

        return Utility.isEditTextEmailFormat(this, emailInput);
    }

    /**
     * 檢驗密碼是否相符
     * @return true:相符, false:不相符
     */
    private boolean passwordsMatch() {

        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        // Exact, case-sensitive comparison with no trimming, so a trailing space makes the pair
        // differ.
        return password.equals(confirmPassword);
    }

    private boolean isPasswordValid() {

        return CheckInputRule.isMatchPassWord(passwordInput.getText().toString());
    }

    private void loadPhoneNumber() {

        phoneNumberView.setText(mPhoneNumber);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // phoneNumberView is assigned only in findViews and mPhoneNumber in getBundle, so this
        // must run after super.onCreate has done both.
        loadPhoneNumber();
    }

    private void registerNewAccount() {
        // Sends without the field checks of attemptRegister.
        sendRegistration(registerTypeDirect);
    }

    /**
     * 送出註冊資料
     */
    public void sendRegistration(final String registerType) {

        // Every value is read here on the calling thread, so the io-thread work below touches no
        // views.
        final String name = buildUsername();
        final String phone = mPhoneNumber;
        final String birthday = birthdayView.getText().toString();
        // Base64.DEFAULT wraps long output and ends it with a line break, so the encoded password
        // carries a trailing newline; the data stored on success keeps the raw text instead.
        final String pwd = Base64.encodeToString(passwordInput.getText().toString().getBytes(),Base64.DEFAULT);
        final String sex = genderSpinner.getSelectedItem().toString();
        final String email = emailInput.getText().toString();
        final String uuid = UtilityApi.getHardwareId(UILoginRegisterNewAccount.this);

        // Without a network the request is skipped and only a toast is shown.
        if(Utility.isNetworkWorking(this)) {

            showProgressDialog(getString(R.string.ui_dialog_title_register),
                    getString(R.string.ui_dialog_body_msg_wait));

            Observable.create(new ObservableOnSubscribe<LoginCodeResult>() {
                        @Override
                        public void subscribe(ObservableEmitter<LoginCodeResult> emitter) {


                            // Values are passed by position, so this order is part of the request
                            // format.
                            RegisterNaviKingInfo request = new RegisterNaviKingInfo("", RegisterNaviKingInfo.CREATE_PHONE_ACCOUNT,
                                    new String[] { registerType, name, phone, pwd, birthday, sex, email, uuid } );

                            // Emits a single result and never completes; an exception thrown by
                            // the web call is routed by Observable.create to onError.
                            emitter.onNext(WebAgent.Register.createPhoneAccount(UILoginRegisterNewAccount.this, request));
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<LoginCodeResult>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(LoginCodeResult loginCodeResult) {

                            dismissProgressDialog();

                            if (loginCodeResult == null) {
                                Utility.showToast(UILoginRegisterNewAccount.this, getString(R.string.default_error));
                                return;
                            }

                            int errorCode = loginCodeResult.getErrorCode();

                            // Any code other than 1 counts as failure; the server's message is
                            // shown when present, otherwise a generic one.
                            if (errorCode != 1) {

                                if (Utility.checkStringNotEmpty(loginCodeResult.getResultMsg())) {
                                    Utility.showToast(UILoginRegisterNewAccount.this, loginCodeResult.getResultMsg());
                                } else {
                                    Utility.showToast(UILoginRegisterNewAccount.this, getString(R.string.default_error));
                                }
                            } else {
                                // Stores the phone, the unencoded password and the name actually
                                // sent, which may be the generated one, while the cached user name
                                // below takes the field text as typed.
                                SettingsManager.Member.setLocalkingUserData(UILoginRegisterNewAccount.this,
                                        phone,
                                        passwordInput.getText().toString(),
                                        name,
                                        birthday,
                                        sex,
                                        email
                                );
                                SettingsManager.Member.setCacheUserName(UILoginRegisterNewAccount.this,
                                        usernameInput.getText().toString());

                                Utility.showToast(UILoginRegisterNewAccount.this, getString(R.string.register_success));
                                navigateToLogin();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                            // Closes the progress dialog opened before the request, then shows the
                            // same generic message as a null result.
                            dismissProgressDialog();
                            Utility.showToast(UILoginRegisterNewAccount.this, getString(R.string.default_error));
                        }

                        @Override
                        public void onComplete() {

                        }


                        // Reads where registration was started from, reports it to analytics and
                        // opens the login screen that UILoginMain picks for that value; finish
                        // removes this form so Back does not return to it.
                        void navigateToLogin() {
                            int userId = SettingsManager.Register.getRegisterComeFromWhere(UILoginRegisterNewAccount.this);

                            BaseGoogleAnalytics.sendGARegisterStatus(UILoginRegisterNewAccount.this, userId);

                            Intent targetIntent = UILoginMain.createTargetIntent(UILoginRegisterNewAccount.this, userId);

                            startActivity(targetIntent);
                            finish();
                        }
                    });
        } else Utility.showToast(UILoginRegisterNewAccount.this, R.string.network_connect_error);
    }

    @Override
    public int getLayoutId() { return R.layout.login_register_new_account; }

    /**
     * Public with a single View parameter, the shape Android needs for a layout onClick handler;
     * it sends without validation.
     */
    public void Btn_OnRegisterNewClick(View view) {

        registerNewAccount();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);

        if(item.getItemId() == ActionBarMenu.ACTION_REGISTER)
            registerNewAccount();
        // Returns true for every item, so the event counts as handled whatever the superclass
        // returned.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }
}
