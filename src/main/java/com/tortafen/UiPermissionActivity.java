/*
 * Gates the app start on runtime permissions. onCreate clears the denial record and runs the
 * check. Answers from permission prompts and from the system settings screen both come back
 * through handleResult, which uses the request code to rerun the check, finish, or open NaviKing.
 * The two denial codes are state shared between onDenied and the retry flow. Choosing to close
 * starts CloseActivity with its shutdown intent.
 */
package com.tortafen;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import ui.BaseActivity;

import util.DialogUtil;
import util.LogUtil;
import util.PermissionHelper;

/**
 * Checks runtime permissions at start. When all are granted it opens NaviKing. A denied
 * permission gets a retry dialog, and a repeated denial gets a close dialog.
 */
public class UiPermissionActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * These hold the first denied code and the previous one; onDenied uses them to spot a repeated
     * denial, and 0 means none is recorded.
     */
    int firstPermissionCode;
    int lastPermissionCode;
    private boolean settingsRequested = false;

    void resetState() {
        firstPermissionCode = 0;
        lastPermissionCode = 0;
    }

    private void checkPermission() {
        LogUtil.log(LogUtil.DEBUG, "UiPermissionActivity", "executeCheckPermission");
        PermissionHelper.checkPermissions(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                boolean canWriteSystemSettings = PermissionHelper.Companion.canWriteSettings(UiPermissionActivity.this);

                // needsSettingsPermission checks canWriteSettings again and returns false once
                // settingsRequested is set. The flag is set before the dialog appears, so a later
                // grant falls through to NaviKing.
                if (!canWriteSystemSettings && needsSettingsPermission()) {
                    settingsRequested = true;
                    showWriteSettingsDialog();
                    return;
                }

                NaviKing.start(UiPermissionActivity.this);
                finish();
            }

            @Override
            public void onDenied(int permissionCode) {
                // Example: a first denial of code 5 records first as 5, finds last at 0, sets last
                // to 5 and offers a retry; a second denial of 5 matches last and shows the close
                // dialog. A later denial of 7 sets last back to 5 and retries again, so only a
                // repeat of the first denied code closes. A code of 0 matches the reset value and
                // closes at once.
                if (firstPermissionCode == 0) firstPermissionCode = permissionCode;
                if (lastPermissionCode == permissionCode) {
                    showCloseDialog();
                    return;
                }

                lastPermissionCode = firstPermissionCode;
                showRetryDialog(permissionCode);
            }
        });
    }

    private boolean needsSettingsPermission() {
        return !PermissionHelper.Companion.canWriteSettings(this) && !settingsRequested;
    }

    private void showWriteSettingsDialog() {
        DialogUtil.createWriteSettingsDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // handleResult has no case for 110, so it takes the default branch and opens
                // NaviKing whatever the outcome.
                PermissionHelper.requestPermission(UiPermissionActivity.this, 110);
            }
        }).show();
    }

    void showRetryDialog(final int permissionCode) {
        DialogUtil.createRetryDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermission(permissionCode);
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Code 201 is served by the system write-settings screen for this package instead of
     * PermissionHelper. Its result arrives through onActivityResult, where handleResult(201)
     * reruns the check.
     */
    void requestPermission(int permissionCode) {
        if (permissionCode == 201) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 201);
        } else {
            PermissionHelper.requestPermission(this, permissionCode);
        }
    }

    void showCloseDialog() {
        DialogUtil.createCloseDialog(
                this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.log(LogUtil.DEBUG, "UiPermissionActivity", "close app");
                        dialog.dismiss();

                        // CloseActivity is started before this activity finishes; its shutdown
                        // intent clears the task and stops the engine.
                        openCloseActivity();
                        finish();
                    }
                }
        ).show();
    }

    private void openCloseActivity() {
        Intent shutDownIntent = CloseActivity.createShutDownIntent(this);
        startActivity(shutDownIntent);
    }

    /**
     * Both result callbacks land here. 100 and 201 run the check again. 200 hands off to
     * PermissionHelper and finishes without opening NaviKing. Any other code opens it.
     */
    private void handleResult(int requestCode) {
        switch (requestCode) {
            case 100:
            case 201:
                checkPermission();
                break;
            case 200:
                PermissionHelper.handleResult(this);
                finish();
                break;
            default:
                NaviKing.start(this);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is used here; resultCode and data are ignored, so a cancelled
        // settings screen also reruns the check.
        handleResult(requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.log(LogUtil.DEBUG, "UiPermissionActivity", "onCreate");
        // The codes are cleared before the first check, so the activity starts with no denials
        // recorded.
        resetState();
        checkPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are not read here; for code 100 the next checkPermission finds out
        // what was granted.
        handleResult(requestCode);
    }
}
