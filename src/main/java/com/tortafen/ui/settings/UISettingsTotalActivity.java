/*
 * Builds the top-level settings screen: initViews finds each entry, and initListeners gives each
 * one a click action that logs an analytics event and opens another screen, a web page, a mail
 * chooser or a dialog. onCreate then hides or shows entries according to build flags. onResume
 * redraws the update badges and switches between the login and member entries based on the cached
 * user name, and the reset dialog does the same right after restoring default settings. A database
 * update either restarts the app in a cleared task or opens the download screen. The user manual
 * is either an in-app page or a bundled PDF that is copied into the user data folder on first use.
 */
package com.tortafen.ui.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.tortafen.R;
import com.tortafen.navi.SettingEngine;
import com.tortafen.NaviKing;
import com.tortafen.navi.NaviEngine;
import com.tortafen.ui.BaseSettingActivity;
import com.tortafen.ui.UIDBDownloadActivity;
import com.tortafen.ui.info.UiInfoPoiSearch;
import com.tortafen.ui.login.UILoginMain;
import com.tortafen.widget.SettingsButtonWidget;
import com.tortafen.utility.ClientUpdateHelper;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.MailHelper;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.Utility;
import com.tortafen.utility.navi.RecordGpsLogManager;





import java.io.File;


public class UISettingsTotalActivity extends BaseSettingActivity {

  /**
   * Found in initViews; the listeners and visibility helpers use these without null checks, while
   * updateBadges checks the two it touches.
   */
  SettingsButtonWidget navSettingButton,
          vrSettingButton,
          keyboardSettingButton,
          versionInfoButton,
          downloadScreenButton,
          apkDownloadButton,
          fbFansButton,
          contactUsButton,
          aboutNaviKingButton,
          userManualButton,
          taipeiNoticeButton,
          loginButton,
          logoutButton;

  Button recoveryButton;

  /**
   * Analytics category, read from resources in onCreate and passed with the click events below, so
   * it is set before any click can happen.
   */
  private String gaCategory;

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
  }

  @Override
  public void initData(Bundle bundle) {
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_settings_total;
  }

  @Override
  public void initViews() {
    // Navigation
    navSettingButton = (SettingsButtonWidget)findViewById(R.id.btn_setting_main);
    logoutButton = (SettingsButtonWidget)findViewById(R.id.btn_logout);
    keyboardSettingButton = (SettingsButtonWidget)findViewById(R.id.btn_setting_for_keyboard);
    vrSettingButton = (SettingsButtonWidget)findViewById(R.id.btn_setting_for_n5_vr);

    versionInfoButton = (SettingsButtonWidget)findViewById(R.id.btn_about_naviking_version_info);

    // Download & FB Group
    downloadScreenButton = (SettingsButtonWidget)findViewById(R.id.btn_download_screen);
    apkDownloadButton = (SettingsButtonWidget) findViewById(R.id.btn_apk_download);
    fbFansButton = (SettingsButtonWidget)findViewById(R.id.btn_naviking_fb_fans);

    // Feedback
    contactUsButton = (SettingsButtonWidget)findViewById(R.id.btn_contact_us);

    // About
    aboutNaviKingButton = (SettingsButtonWidget)findViewById(R.id.btn_about_naviking);
    taipeiNoticeButton = (SettingsButtonWidget)findViewById(R.id.btn_taipei_notice);

    loginButton = (SettingsButtonWidget)findViewById(R.id.btn_login_main);
    userManualButton = (SettingsButtonWidget)findViewById(R.id.btn_user_manual);

    recoveryButton = (Button) findViewById(R.id.button_recovery_value);
  }

  @Override
  public void initListeners() {
    navSettingButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendGaEvent(gaCategory, R.string.ga71_action_setting_click_navi_setting);
        startActivity(new Intent(UISettingsTotalActivity.this, UIPrefSettingMain.class));
      }
    });

    keyboardSettingButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // The keyboard screen opens only when the installed map data supports it; otherwise a
        // toast asks for a map update and nothing opens.
        if (UiInfoPoiSearch.isMapVersionSupported(UISettingsTotalActivity.this)) {
          sendGaEvent(gaCategory, R.string.ga79_action_setting_click_keyboard_setting);
          Intent kbIntent = new Intent(UISettingsTotalActivity.this, UIPrefSettingKeyboard.class);
          startActivity(kbIntent);
        } else {
          Utility.showToast(
                  UISettingsTotalActivity.this,
                  R.string.search_poi_need_to_update_map_version2
          );
        }
      }
    });


    vrSettingButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent vrIntent = new Intent(UISettingsTotalActivity.this, UIPrefSettingVoiceSetting.class);
        startActivity(vrIntent);
      }
    });

    versionInfoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendGaEvent(gaCategory, R.string.ga72_action_setting_click_version_info);
        startActivity(new Intent(UISettingsTotalActivity.this, UIAboutNaviKingVersionInfo.class));
      }
    });

    downloadScreenButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendGaEvent(gaCategory, R.string.ga73_action_setting_click_db_update);
        startDbUpdate();
      }
    });

    apkDownloadButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
      }
    });

    contactUsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendGaEvent(gaCategory, R.string.ga76_action_setting_click_customer_service);
        UISettingsTotalActivity.this.sendFeedbackMail();
      }
    });

    fbFansButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendGaEvent(gaCategory, R.string.ga75_action_setting_click_fans_group);
        Utility.openWeb(UISettingsTotalActivity.this, getString(R.string.naviking_fb_fans_link));
      }
    });

    aboutNaviKingButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendGaEvent(gaCategory, R.string.ga77_action_setting_check_about_naviking);
        startActivity(new Intent(UISettingsTotalActivity.this, UIAboutNaviKing.class));
      }
    });

    loginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendGaEvent(gaCategory, R.string.ga70_action_setting_click_enter);
        startActivity(new Intent(UISettingsTotalActivity.this, UILoginMain.class));
      }
    });

    logoutButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(UISettingsTotalActivity.this, UIMemberInfo.class));
      }
    });

    userManualButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // An in-app manual page takes priority over the PDF; when neither flag is set, the click
        // does nothing.
        if (FeatureFlags.hasUserManualPage(getBaseContext())) {
          startActivity(new Intent(UISettingsTotalActivity.this, UIUserManual.class));
        } else if (FeatureFlags.hasPdfUserManual(getBaseContext())) {
          String sourceFileName =  "A5i3D_UserManual.pdf";
          // The folder path is joined to the file name with no separator in between, so the
          // returned path must already end in one.
          String assetsPrefix = DataDirectoryHelper.getUserDataFolderPath(getBaseContext());
          String targetPdfPath = assetsPrefix + sourceFileName;

          File pdf = new File(targetPdfPath);

          boolean success = true;

            /*檢查A5i3D_UserManual.pdf是否存在, 如果沒有就複製檔案*/
          if(!pdf.exists()) {
            // An existing file is reused as it is; the asset is copied only when the file is
            // missing, and a failed copy shows a message instead of opening anything.
            success = copyAsset(sourceFileName, pdf);
          }

          if(success){
            Intent pdfIntent = new Intent (Intent.ACTION_VIEW);
            pdfIntent.setDataAndType (Uri.fromFile (pdf),
              "application/pdf");
            // NO_HISTORY keeps the chosen PDF viewer out of the back stack once the user leaves
            // it.
            pdfIntent.setFlags (Intent.FLAG_ACTIVITY_NO_HISTORY);
            Intent i = Intent.createChooser (pdfIntent, "Open PDF File");
            try {
              startActivity(i);
            } catch (ActivityNotFoundException e) {
              e.printStackTrace ();
            }
          } else {
            showMessage("Copy " +sourceFileName + " failed");
          }
        }
      }
    });

    taipeiNoticeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String taipeiNoticeLink = getString(R.string.taipei_notice_link);
        Utility.openWeb(UISettingsTotalActivity.this, taipeiNoticeLink);
      }
    });

    recoveryButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(UISettingsTotalActivity.this);

        dlgBuilder.setCancelable(true);
        dlgBuilder.setMessage(R.string.dlg_recovery_value_msg);
        dlgBuilder.setTitle(R.string.dlg_recovery_check_reset_value);
        dlgBuilder.setPositiveButton(
                R.string.dlg_recovery_btn_recovery,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    sendGaEvent(
                            gaCategory,
                            R.string.ga87_action_about_navi_setting_click_reset_init_settings);
                    // After the reset, the screen redraws its badges and login entries at once, as
                    // onResume would, so they match the restored settings without leaving the
                    // screen.
                    SettingEngine.resetSettingDefaultValue(UISettingsTotalActivity.this);

                    updateBadges();
                    updateLoginState();
                  }
                }
        );

        dlgBuilder.setNegativeButton(
                R.string.dlg_recovery_btn_cancel,
                new DialogInterface.OnClickListener() {
                  // Both this button and a back-press cancel only close the dialog; nothing is
                  // reset.
                  @Override
                  public void onClick(DialogInterface dialog, int which) {

                  }
                });

        dlgBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
          }
        });
        dlgBuilder.show();
      }
    });
  }

  public void initExtra() {
  }

  public void initAdditional() {
  }

  @Override
  public void initOther() {
  }

  @Override
  public String getGaPageName() {
    return getString(R.string.ga_event_setting);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    refreshLayout(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    gaCategory = getString(R.string.ga_category_setting);
    hideApkDownloadIfUnavailable();
    initExtra();
    initAdditional();
    showUserManualIfAvailable();
    updateButtonVisibility();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar home arrow closes this screen, the same as back.
      case android.R.id.home:
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Redrawn on every resume, so returning from the login, member or download screens shows the
    // current state.
    updateBadges();
    updateLoginState();
    // Sync runs only when online. Its result is not acted on here.
    if(Utility.isNetworkWorking(this)){
      MemberHelper.syncAgainIfPreviousFail(this);
    }

  }

  public void hideApkDownloadIfUnavailable() {
    // The entry is hidden when the download flag is off or when this is the store build; for
    // example, flag on plus store build still hides it.
    boolean isApkDlOpen = FeatureFlags.ApkDownload.isEnabled(UISettingsTotalActivity.this);
    boolean isGooglePlay = FeatureFlags.isGooglePlayVersion(UISettingsTotalActivity.this);
    if (!isApkDlOpen || isGooglePlay)
      apkDownloadButton.setVisibility(View.GONE);
  }

  // 觸發db 更新機制
  protected void startDbUpdate() {
    // If the engine UI has already started, the user must confirm a full restart; otherwise the
    // download screen opens directly when the network works, and a message is shown when it does
    // not.
    if (NaviEngine.isCitusUIInitOK()) {
      new AlertDialog.Builder(UISettingsTotalActivity.this)
              .setMessage(R.string.app_restart)
              .setPositiveButton(R.string.dilog_btn_confirm, onConfirmListener)
              .setNegativeButton(R.string.dilog_btn_cancel, null)
              .show();
    } else {
      if (Utility.isNetworkWorking(this)) {
        startActivity(new Intent(this, UIDBDownloadActivity.class));
      } else {
        showMessageRes(R.string.please_check_network);
      }
    }
  }

  /**
   * NEW_TASK with CLEAR_TASK drops every activity in the task before NaviKing starts fresh, and
   * finish closes this screen as well.
   */
  DialogInterface.OnClickListener onConfirmListener = new DialogInterface.OnClickListener() {

    @Override
    public void onClick(DialogInterface dialog, int which) {
      Intent restart = new Intent(UISettingsTotalActivity.this, NaviKing.class);
      restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(restart);
      finish();
    }
  };

  public void showUserManualIfAvailable() {
    // This only ever makes the entry visible; its starting visibility comes from the layout.
    if (FeatureFlags.hasUserManualPage(this) || FeatureFlags.hasPdfUserManual(this)) {
      userManualButton.setVisibility(View.VISIBLE);
    }
  }

  private void updateButtonVisibility() {
    // With hidesDownloads, all three download and fan-group entries go; partner or custom builds
    // keep only the database download entry.
    if (FeatureFlags.hidesDownloads(this)) {
      downloadScreenButton.setVisibility(View.GONE);
      apkDownloadButton.setVisibility(View.GONE);
      fbFansButton.setVisibility(View.GONE);
    } else if (FeatureFlags.isPartnerVersion(this) || FeatureFlags.isCustomVersion(this)) {
      apkDownloadButton.setVisibility(View.GONE);
      fbFansButton.setVisibility(View.GONE);
    }
  }

  private boolean hasGpsFiles() {
    // listFiles returns null when the folder is missing or unreadable, which counts as no files;
    // the log folder name is appended directly to the data path.
    File allFiles[] = new File(DataDirectoryHelper.getUserDataFolderPath(this) + RecordGpsLogManager.LOG_FOLDER_NAME).listFiles();
    return allFiles != null && allFiles.length > 0;
  }

  private void updateLoginState() {
    // A non-empty cached user name counts as logged in. Exactly one of the two entries ends up
    // visible, and the member entry shows the name as its title.
    String userName = MemberHelper.getCacheUserName(this);
    boolean isLoggedIn = Utility.checkStringNotEmpty(userName);

    // Hide both logout and login button first
    logoutButton.setVisibility(View.GONE);
    loginButton.setVisibility(View.GONE);

    if (isLoggedIn) {
      logoutButton.setTitle(userName);
      logoutButton.setVisibility(View.VISIBLE);
    } else {
      loginButton.setVisibility(View.VISIBLE);
    }
  }

  private void sendFeedbackMail() {
    // Let the user pick GPS files if there are any, otherwise mail directly.
    if (hasGpsFiles()) {
      Intent intent = new Intent(this, UISelectGpsFiles.class);
      startActivity(intent);
    } else {

      // Without logs, the mail goes straight to a chooser with the support address, a subject, and
      // app and device details already filled in.
      Intent mail = new Intent(Intent.ACTION_SEND);
      mail.setType("text/plain");
      mail.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.ui_tv_tortafen_e_mail) });
      mail.putExtra(Intent.EXTRA_SUBJECT, MailHelper.getAppNameAndReportSubject(this));
      mail.putExtra(Intent.EXTRA_TEXT, MailHelper.getAppAndDeviceInfo(this));
      startActivity(Intent.createChooser(mail, "Send Email"));
    }
  }

  private void updateBadges() {
    // Each entry shows a fixed-size badge when a newer version is known and the normal arrow
    // otherwise.
    if (downloadScreenButton != null) {
      boolean showBadge = ClientUpdateHelper.hasNewDatabaseVersion();
      if (showBadge) {
        downloadScreenButton.setRightFixedSizeIcon(R.drawable.badge_n_1);
      } else {
        downloadScreenButton.setRightIcon(R.drawable.icon_arrow);
      }
    }


    if (apkDownloadButton != null) {

      boolean showBadge = ClientUpdateHelper.hasNewAppVersion();

      if (showBadge) {

        apkDownloadButton.setRightFixedSizeIcon(R.drawable.badge_n_1);

      } else {

        apkDownloadButton.setRightIcon(R.drawable.icon_arrow);

      }

    }

  }


  /** Copies a file of the assets to the given place; false when that fails. */
  private boolean copyAsset(String assetName, File target) {
    // Streams the asset in 8192-byte chunks until read returns no more data. Both streams close in
    // finally blocks even when a write throws, and any IOException from open, read, write or close
    // makes the method return false.
    try {
      java.io.InputStream in = getAssets().open(assetName);
      try {
        java.io.OutputStream out = new java.io.FileOutputStream(target);
        try {
          byte[] buffer = new byte[8192];
          for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
          }
        } finally {
          out.close();
        }
      } finally {
        in.close();
      }
      return true;
    } catch (java.io.IOException e) {
      e.printStackTrace();
      return false;
    }
  }
}
