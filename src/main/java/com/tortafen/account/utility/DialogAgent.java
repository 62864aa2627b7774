/*
 * Builds the app's dialogs in one place. Each static method creates a themed dialog, wires its
 * buttons and returns it without showing it, so the caller decides when to call show(). In the
 * BaseCustomDialog builders, each button listener dismisses the dialog itself after its action.
 * The two password dialogs share one pattern: they Base64-encode the typed text with Encoder and
 * compare it with an expected encoded string. One compares against the account password from the
 * account SDK, the other against a fixed constant. The remaining builders cover a progress
 * spinner, a date picker, network and ad-terms prompts, and a plain message box.
 */
package com.tortafen.account.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortafen.account.widget.BaseCustomDialog;
import com.tortafen.R;
import com.tortafen.api.login.utils.PasswordEditText;
import com.tortafen.api.utility.Encoder;
import com.tortafen.api.utility.UtilityApi;

import java.io.UnsupportedEncodingException;

public class DialogAgent {

    /**
     * Called only when the typed password matches; a mismatch is handled inside the dialog and
     * never reaches this interface.
     */
    public interface checkPasswordInterface{
        void onSucceed();
    }
    /**
     * Get a {@link android.app.Dialog} which use {@code R.style.AppThemeDialog} theme.
     *
     * @param activity Provide the activity's context
     * @return {@link BaseCustomDialog} contain extension method
     */
    public static BaseCustomDialog getBaseThemeDialog(Activity activity) {
        return new BaseCustomDialog(activity, R.style.AppThemeDialog);
    }

    /**
     * Offers two options for the value-added download limit. The negative button opens the general
     * system Settings screen, and the positive one opens the ad-terms screen. The dialog can also
     * be cancelled.
     */
    public static BaseCustomDialog getMapDbNotValueAddedDialog(final Activity activity) {

        final BaseCustomDialog dialog = new BaseCustomDialog(activity, R.style.AppThemeAutoKing);
        dialog.setTitle(activity.getString(R.string.db_download_value_added_limit_title));
        dialog.setMessage(activity.getString(R.string.db_download_value_added_limit_content));
        dialog.setNegativeButton(activity.getString(R.string.enable_wifi), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                // NEW_TASK is added so the Settings screen opens as its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(activity.getString(R.string.enable_ads_clause), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account SDK is called with false as its second argument, and the dialog
                // closes after the screen is requested.
                KingwayAccountSdk.intentToAdsClauseActivity(activity, false);
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);

        return dialog;
    }

    public static BaseCustomDialog getCheckPasswordDialog(final Activity activity, final checkPasswordInterface checkPasswordInterface) {

        final BaseCustomDialog dialog = new BaseCustomDialog(activity, R.style.AppThemeDialog);
        dialog.setTitle("請輸入樂客帳戶密碼");

        // The PasswordEditText is set to full width and wrap-content height before it becomes the
        // dialog's content view.
        final EditText editTextPassword = new PasswordEditText(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        editTextPassword.setLayoutParams(params);
        dialog.setView(editTextPassword);
        dialog.setNegativeButton(activity.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(activity.getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputPasswordEncode = "";
                try {
                    // If encoding throws, inputPasswordEncode stays empty, so the not-empty check
                    // fails and the wrong-password message is shown.
                    inputPasswordEncode = Encoder.getBase64Encode(editTextPassword.getText().toString());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                boolean isNotEmpty = UtilityApi.checkStringNotEmpty(inputPasswordEncode);
                // The comparison is against the stored password as returned by getUserInfo, so a
                // match needs that value in the same Base64 form as the encoded input.
                boolean isEqual = inputPasswordEncode.equals(KingwayAccountSdk.getUserInfo(activity).getPassword());
                if ( isNotEmpty && isEqual) {
                    checkPasswordInterface.onSucceed();
                }else {
                    // The error message opens as a separate dialog from getShowMessageDialog; the
                    // input dialog is still dismissed below on either branch.
                    getShowMessageDialog(activity, "密碼錯誤", "您輸入的密碼錯誤，請確認後再重新輸入", activity.getString(R.string.confirm)).show();
                }
                // Dismissal follows both branches, so after a wrong password the caller must open
                // the dialog again for another try.
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * A one-button notice; the single button is set as the negative button and only dismisses.
     */
    public static BaseCustomDialog getShowMessageDialog(Activity activity, String title, String message, String buttonMsg) {

        final BaseCustomDialog dialog = new BaseCustomDialog(activity, R.style.AppThemeDialog);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setNegativeButton(buttonMsg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Returns a standard AlertDialog, not a BaseCustomDialog, showing an animated image instead of
     * a progress bar. It is built non-cancelable, so the caller has to dismiss it.
     */
    public static AlertDialog getAutoKingProgressDialog(Activity activity) {

        AlertDialog.Builder progressDialog = new AlertDialog.Builder(activity, R.style.ProgressBarDialog);
        View view = activity.getLayoutInflater().inflate(R.layout.inflate_progressbar_custom_view, null);
        final ImageView imageViewProgressBar = (ImageView) view.findViewById(R.id.imageView_progressbar);
        // The ImageView's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException. The animation starts here, before the dialog is shown.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageViewProgressBar.getDrawable();
        animationDrawable.start();

        progressDialog.setView(view);
        progressDialog.setCancelable(false);

        return progressDialog.create();
    }

    /**
     * A listener for standard AlertDialog buttons that only dismisses, whichever button was
     * pressed.
     */
    public static DialogInterface.OnClickListener getDismissClick() {

        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
    }

    // API 21 and above use the DataPickerTheme style.
    public static DatePickerDialog getDatePickerDialog(Activity activity, DatePickerDialog.OnDateSetListener dateSetListener, int year, int month, int day) {

        // month is zero-based, as DatePickerDialog and Calendar expect (January is 0), and all
        // three values are passed through unchanged.
        DatePickerDialog datePickerDialog;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            datePickerDialog = new DatePickerDialog(activity, R.style.DataPickerTheme, dateSetListener, year, month, day);
        } else {
            // Older versions fall back to the general dialog theme.
            datePickerDialog = new DatePickerDialog(activity, R.style.AppThemeDialog, dateSetListener, year, month, day);
        }

        return datePickerDialog;
    }

    /**
     * The skip button only closes the dialog. The positive button opens Wi-Fi settings in a new
     * task and then closes it. Cancelability is left at the dialog's default.
     */
    public static BaseCustomDialog getNetworkUnavaliableDialog(final Activity activity) {

        final BaseCustomDialog dialog = new BaseCustomDialog(activity, R.style.AppThemeDialog);
        dialog.setTitle(activity.getString(R.string.no_network_title));
        dialog.setMessage(activity.getString(R.string.no_network_content));
        dialog.setNegativeButton(activity.getString(R.string.skip), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(activity.getString(R.string.enable_wifi), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Uses the same entry pattern as the account-password dialog. A match starts the given
     * activity class, and a mismatch closes the dialog silently with no message.
     */
    public static BaseCustomDialog getDebugModeDialog(final Activity activity, final Class<?> cls) {

        final BaseCustomDialog dialog = new BaseCustomDialog(activity, R.style.AppThemeDialog);
        dialog.setTitle("請輸入工程模式密碼");

        final EditText editTextPassword = new PasswordEditText(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        editTextPassword.setLayoutParams(params);
        dialog.setView(editTextPassword);

        dialog.setNegativeButton(activity.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setPositiveButton(activity.getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputPasswordEncode = "";
                try {
                    inputPasswordEncode = Encoder.getBase64Encode(editTextPassword.getText().toString());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                boolean isNotEmpty = UtilityApi.checkStringNotEmpty(inputPasswordEncode);
                // The input is compared with a fixed encoded constant rather than any stored
                // account value.
                boolean isEqual = inputPasswordEncode.equals("DEBUG_PASSWORD_BASE64_PLACEHOLDER");

                if (isNotEmpty && isEqual) {
                    activity.startActivity(new Intent(activity,cls));
                }

                dialog.dismiss();
            }
        });

        // With cancelling turned off, the two buttons are the way out of this dialog.
        dialog.setCancelable(false);
        return dialog;
    }

}
