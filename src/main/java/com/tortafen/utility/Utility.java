/*
 * Gathers static helpers that the screens call directly; they keep no state of their own, and most
 * take a Context for system services or resources. The string, time and SQL helpers only compute.
 * The location helpers read the last fix from LocationEngine and convert it with CitusApi, or
 * query SearchEngine. The toast, dialog, keyboard, screen and device helpers wrap Android services
 * and intents, starting activities from the given Context. setDialog shows its dialog at once,
 * while the progress and GPS dialogs are returned unshown for the caller to show.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.SearchEngine;
import com.tortafen.navi.jni.CitusApi;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;

/** Small helpers shared by the screens: toasts, dialogs, keyboard, screen, network and strings. */
public class Utility {

    /**
     * Counts 30-millisecond units for doVibrator; times 3 gives a 90 ms vibration.
     */
    public static class VibratorMode {
        public final int times;

        public VibratorMode(int times) {
            this.times = times;
        }
    }

    public static class SqlUtility {
        /** A single quote is doubled so the name can stand in SQL text. */
        public static String replaceDot(String value) {
            // Null gives an empty string; it's becomes it''s.
            return value == null ? "" : value.replace("'", "''");
        }

        /** The coordinate as text with five decimals, to be matched as the start of the stored one. */
        public static String getCompareWgs84Number(double value) {
            // BigDecimal.valueOf works from the double's decimal text, and RoundingMode.DOWN cuts
            // toward zero. So 121.567899 gives 121.56789 and -23.123456 gives -23.12345.
            // toPlainString keeps exponent notation out, and shorter values are padded, so 121.5
            // gives 121.50000.
            return BigDecimal.valueOf(value).setScale(5, RoundingMode.DOWN).toPlainString();
        }
    }

    // ---- strings ----
    public static String adjustNull(String value) {
        return value == null ? "" : value;
    }

    public static boolean checkStringNotEmpty(String value) {
        // Whitespace counts as content here, so " " is not empty; isStringValiable is the stricter
        // test.
        return value != null && value.length() > 0;
    }

    public static boolean isStringEmptyOrNull(String value) {
        return !checkStringNotEmpty(value);
    }

    public static boolean isStringValiable(String value) {
        // Rejects null, blank text and text exactly equal to null in lower case; NULL in capitals
        // passes.
        return value != null && value.trim().length() > 0 && !value.equals("null");
    }

    public static boolean isStringArrayEmpty(String[] values) {
        return values == null || values.length == 0;
    }

    public static String convertByteToGbOrMbString(long bytes) {
        // Uses binary units: 1610612736 bytes is 1536 MB, which reaches 1024, so it prints 1.50
        // GB. Locale.US keeps the dot as the decimal separator whatever the device locale.
        double mb = bytes / (1024.0 * 1024.0);
        if (mb >= 1024) {
            return String.format(Locale.US, "%.2f GB", mb / 1024.0);
        }
        return String.format(Locale.US, "%.2f MB", mb);
    }

    /** 16-bit samples to bytes, low byte first. */
    public static byte[] shortsToBytes(short[] array) {
        if (array == null) {
            // Null input gives an empty array instead of failing.
            return new byte[0];
        }
        byte[] bytes = new byte[array.length * 2];
        for (int i = 0; i < array.length; i++) {
            // The mask keeps the low 8 bits of each half: 0x1234 gives 0x34 then 0x12, and -2
            // (0xFFFE) gives 0xFE then 0xFF, because the mask cuts off the sign bits of the
            // arithmetic shift.
            bytes[i * 2] = (byte) (array[i] & 0xff);
            bytes[i * 2 + 1] = (byte) ((array[i] >> 8) & 0xff);
        }
        return bytes;
    }

    // ---- time ----
    public static String getTimeMillis() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Null, non-numeric text and values outside the long range all raise NumberFormatException and
     * give 0.
     */
    public static long getTimeMillisFromString(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Distance in metres between two WGS84 points. */
    public static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        float[] result = new float[1];
        // Location.distanceBetween writes the distance into result[0] as a float, which is widened
        // to double on return.
        Location.distanceBetween(lat1, lon1, lat2, lon2, result);
        return result[0];
    }

    /** The map (citus) position of the last known location, x from the longitude; 0,0 without one. */
    public static Point getCitusXYFromLastKnowLocation(Context ctx) {
        Location location = LocationEngine.getLastLoc();
        // Callers cannot tell this fallback from a real 0,0 position.
        if (location == null) {
            return new Point(0, 0);
        }
        return CitusApi.convertWgs84LonLatToMap(location.getLongitude(), location.getLatitude());
    }

    /** Whether the map database holds a POI with this ubcode. */
    public static boolean hasNdbResultExistByFindUbcode(String ubcode) {
        List<?> results = SearchEngine.getNdbResultByUbcode(ubcode);
        // A null or empty result list means not found.
        return results != null && results.size() > 0;
    }

    // ---- toasts and dialogs ----
    public static void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context ctx, int resId) {
        Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
    }

    public static void showDebugToast(Context ctx, String msg) {
        // The toast appears only while DebugHelper.checkOpen returns true.
        if (DebugHelper.checkOpen()) {
            showToast(ctx, msg);
        }
    }

    public static void setDialog(Context ctx, String msg) {
        // The confirm button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(ctx).setMessage(msg).setPositiveButton(R.string.confirm, null).show();
    }

    /** A progress dialog whose dismissal cancels the given task. */
    public static ProgressDialog buildProgressDialogAndSetCancelIfDismiss(Context ctx, int titleResId, int msgResId, final AsyncTask<?, ?, ?> task) {
        ProgressDialog dialog = new ProgressDialog(ctx);
        dialog.setTitle(titleResId);
        dialog.setMessage(ctx.getString(msgResId));
        // Being cancelable lets the back key dismiss the dialog, and the listener below then
        // cancels the task.
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // This runs on any dismissal, including a dismiss call after the task has ended;
                // AsyncTask.cancel has no effect on a task that has finished.
                if (task != null) {
                    task.cancel(true);
                }
            }
        });
        return dialog;
    }

    public static boolean checkIsGPSOpen(Context ctx) {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as GPS off.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static AlertDialog getGPSOpenDialog(final Context ctx, DialogInterface.OnClickListener closeListener) {
        // Confirm opens the system location settings, and cancel runs the caller's closeListener.
        return new AlertDialog.Builder(ctx)
                .setTitle(R.string.bt_prompt_label_gps_is_not_on)
                .setMessage(R.string.bt_prompt_desc_gps_is_not_on)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ctx.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, closeListener)
                .create();
    }

    // ---- network ----
    public static boolean isNetworkWorking(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager or no active network gives false; connected means a link is up, not that
        // a server answers.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when the network works; otherwise tells the user so. */
    public static boolean checkWorkStatusThenShowAlertDialogIfUnavailable(Context ctx) {
        boolean isWorking = isNetworkWorking(ctx);
        if (!isWorking) {
            // The user sees the message from setDialog, and the caller still gets false and must
            // stop on its own.
            setDialog(ctx, ctx.getString(R.string.not_connect_internet));
        }
        return isWorking;
    }

    // ---- edit texts and keyboard ----
    public static boolean isEditTextEmpty(Context ctx, EditText editText) {
        // The text is trimmed, so text of only spaces counts as empty.
        return editText.getText().toString().trim().length() == 0;
    }

    /**
     * Runs the same test and also shows a short toast of warningResId when the field is empty.
     */
    public static boolean isEditTextEmpty(Context ctx, EditText editText, int warningResId) {
        boolean isEmpty = isEditTextEmpty(ctx, editText);
        if (isEmpty) {
            showToast(ctx, warningResId);
        }
        return isEmpty;
    }

    public static boolean isEditTextEmailFormat(Context ctx, EditText editText) {
        // The text is trimmed before matching, so spaces around an address don't make it fail the
        // email pattern.
        return Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString().trim()).matches();
    }

    public static void setSoftInputVisible(Context ctx, View view) {
        showSystemSoftKeyboard(ctx, view);
    }

    public static void showSystemSoftKeyboard(Context ctx, View view) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it; the view normally needs focus
        // for the request to work.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showSystemSoftKeyboardByForced(Context ctx) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so calling this while the keyboard is shown
        // hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void hideSystemKeyboard(Context ctx, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard of the window the token names, such as the one a view's
        // getWindowToken returns.
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public static void hiddenSystemKeyboardWhileOnRequestFocus(Activity activity) {
        // Sets the window's soft input mode so that focusing a field does not bring up the
        // keyboard.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // ---- screen ----
    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        // getSize gives the area apps draw in, which can leave out system decorations, unlike
        // getRealSize in getScreenSize2.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /** The full screen size, including the decorations. */
    public static Point getScreenSize2(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static int getScreenWidth(Context ctx) {
        // The width follows the current orientation, so it swaps with the height on rotation.
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenOreintation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    public static boolean isPortrait(Context ctx) {
        return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** The requested-orientation value that keeps the screen as it is now. */
    public static int getCurrentOreintation(Activity activity) {
        // Rotation is the turn from the device's natural orientation, and the configuration tells
        // whether portrait or landscape holds now.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        boolean isPortrait = getScreenOreintation(activity) == Configuration.ORIENTATION_PORTRAIT;
        // Portrait with ROTATION_180 locks reverse portrait; landscape with ROTATION_90 locks
        // landscape, and with ROTATION_270 reverse landscape.
        if (isPortrait) {
            return (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270)
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270)
                ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    /** dp to pixels. */
    public static int getPixels(int dp) {
        // The system resources give the device density without any Context. 16 dp at density 2.0
        // gives 32 px, and 15 dp at 1.5 gives 22.5, which the cast cuts to 22.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    // ---- device actions ----
    public static void doVibrator(Context ctx, VibratorMode mode) {
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // The duration is 30 ms times mode.times, and a missing vibrator service means nothing
            // happens.
            vibrator.vibrate(30L * mode.times);
        }
    }

    /** Volume keys change the music stream, which carries the navigation voice. */
    public static void setNaviVoice(Context ctx, AudioManager audio, int keyCode) {
        // Every key other than volume up lowers the volume; FLAG_SHOW_UI shows the system volume
        // panel.
        int direction = (keyCode == KeyEvent.KEYCODE_VOLUME_UP) ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI);
    }

    public static void dailPhoneNumber(Context ctx, String phoneNumber) {
        // ACTION_DIAL only opens the dialler with the number filled in, so no call is placed and
        // no call permission is needed.
        ctx.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    public static void openWeb(Context ctx, String url) {
        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void goToGooglePlay(Context ctx, String packageName) {
        try {
            // The market scheme opens a store app; if no app handles it, ActivityNotFoundException
            // leads to the store's web page instead.
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            openWeb(ctx, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void share(Context ctx, String title, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // The chooser reuses the title, so the same text names both the subject and the chooser.
        ctx.startActivity(Intent.createChooser(intent, title));
    }
}
