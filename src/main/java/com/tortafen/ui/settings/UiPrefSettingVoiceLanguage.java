/*
 * Lets the user pick one navigation voice from six single-choice entries and stores it as a voice
 * id plus a tone type. onCreate hides entries based on edition, voice flag and network, then
 * checks the entry that matches the stored preferences. Each click unchecks every entry, checks
 * the tapped one, maps it to an id and type, and saves both in the background. Only one save runs
 * at a time: a click during a save just updates the wanted values, and the finishing save starts
 * another if they no longer match what it wrote.
 */
package com.tortafen.ui.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.tortafen.R;
import com.tortafen.utility.Utility;
import com.tortafen.navi.SettingEngine;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.ui.BaseActivity;
import com.tortafen.widget.SettingsSelectButtonWidget;




import java.util.concurrent.Executors;

public class UiPrefSettingVoiceLanguage extends BaseActivity {

  SettingsSelectButtonWidget chineseButton,
          chineseVrN5Button,
          chineseVr3dManButton,
          chineseVr3dWomanButton,
          taiwaneseButton,
          englishButton;

  private String gaCategory;

  /**
   * The newVoice fields hold the latest choice from clicks, and the savedVoice fields hold what
   * the running or last save was started with; -1 means no choice has been made yet.
   */
  int newVoiceId = -1, savedVoiceId = -1;
  int newVoiceType = 0, savedVoiceType = 0;

  /**
   * A call made while isSaving is true is dropped, and onPostExecute catches up afterwards.
   * Example: while Chinese (0,0) is saving, the user taps English, so new becomes (3,0); that save
   * call is dropped, then onPostExecute sees that saved (0,0) differs and saves (3,0).
   */
  private void saveVoiceSetting(final int voiceId, final int voiceType) {
    if( isSaving ) return;

    new AsyncTask<Void, Void, Void>() {

      // onPreExecute runs on the main thread, so isSaving is set before another click can be
      // handled.
      @Override protected void onPreExecute() {
        isSaving = true;
        savedVoiceId = voiceId;
        savedVoiceType = voiceType;
      }

      // Writes the language first, waits 200 ms, then writes the tone type; an interruption is
      // only logged, and the second write still happens.
      @Override protected Void doInBackground( Void... voids ) {
        SettingEngine.VoiceLanaguageType.setVoiceLanguageToPrefAndEngine(UiPrefSettingVoiceLanguage.this, voiceId);
        try {
          Thread.sleep( 200 );
        } catch ( InterruptedException e ) {
          e.printStackTrace();
        }
        SettingEngine.TtsTonicType.setToPrefAndEngine(UiPrefSettingVoiceLanguage.this, voiceType);
        return null;
      }

      @Override protected void onPostExecute( Void aVoid ) {
        isSaving = false;

        // save again if the selection changed while saving
        if( savedVoiceId != newVoiceId || savedVoiceType != newVoiceType ) {
          saveVoiceSetting( newVoiceId, newVoiceType );
        }
      }
    }.executeOnExecutor( Executors.newCachedThreadPool(), new Void[0] );
  }

  /**
   * Set in onPreExecute and cleared in onPostExecute, both on the main thread, where the click
   * handlers that start saves also run.
   */
  boolean isSaving;

  private void initCheckedState() {
    restoreSelection();
  }

  @Override
  public void findViews() {
    super.findViews();
    chineseButton = (SettingsSelectButtonWidget)findViewById(R.id.button_language_chinese);

    chineseVrN5Button = (SettingsSelectButtonWidget)findViewById(R.id.button_language_chinese_and_vr_n5);
    chineseVr3dManButton = (SettingsSelectButtonWidget)findViewById(R.id.button_language_chinese_and_vr_3d_man);
    chineseVr3dWomanButton = (SettingsSelectButtonWidget)findViewById(R.id.button_language_chinese_and_vr_3d_women);

    taiwaneseButton = (SettingsSelectButtonWidget)findViewById(R.id.button_language_taiwanese);
    englishButton = (SettingsSelectButtonWidget)findViewById(R.id.button_language_english);
  }

  /**
   * Makes the entries act as a single-choice group: clear all of them, check the tapped one, then
   * save.
   */
  private View.OnClickListener selectionListener = new View.OnClickListener() {
    @Override public void onClick( View view ) {
      clearSelection();
      ((SettingsSelectButtonWidget) view).setChecked( true );
      applySelection();
    }
  };

  @Override
  public void setListener() {
    chineseButton.setOnClickListener(selectionListener);

    chineseVrN5Button.setOnClickListener(selectionListener);
    chineseVr3dManButton.setOnClickListener(selectionListener);
    chineseVr3dWomanButton.setOnClickListener(selectionListener);

    taiwaneseButton.setOnClickListener(selectionListener);
    englishButton.setOnClickListener(selectionListener);
  }

  void clearSelection() {
    chineseButton.setChecked(false);
    chineseVrN5Button.setChecked(false);
    chineseVr3dManButton.setChecked(false);
    chineseVr3dWomanButton.setChecked(false);
    taiwaneseButton.setChecked(false);
    englishButton.setChecked(false);
  }

  @Override
  public String getPageViewName() {
    return getString(R.string.ga_page_view_pref_voice);
  }

  @Override
  public int getLayoutId() {
    return R.layout.setting_pref_voice_language;
  }

  @Override
  protected void getBundle(Bundle savedInstanceState) {}

  /**
   * The plain Chinese entry is never changed here. In the A5i2D edition, the 3D entries are
   * hidden, VR N5 needs both the voice flag and network, and Taiwanese and English need network.
   * In other editions, VR N5 is hidden, the 3D entries always show, and Taiwanese and English need
   * network.
   */
  void updateVisibility() {
    boolean canUseVoice = FeatureFlags.isVoiceEnabled(this);
    boolean canUseWifi = Utility.isNetworkWorking( this );
    boolean canUseMobileData = Utility.isNetworkWorking( this );
    boolean isInRestrictedMode = DeviceHelper.Edition.isA5i2D( this );

    int voiceN5Visibility, voice3dManVisibility, voice3dWomanVisibility, voiceTaiwaneseVisibility, voiceEnglishVisibility;

    if( isInRestrictedMode ) {
      if( canUseMobileData ) {
        voiceTaiwaneseVisibility = voiceEnglishVisibility = View.VISIBLE;
        if( canUseVoice && canUseWifi ) {
          voiceN5Visibility = View.VISIBLE;
        } else {
          voiceN5Visibility = View.GONE;
        }
        voice3dManVisibility = View.GONE;
        voice3dWomanVisibility = View.GONE;
      } else {
        voiceTaiwaneseVisibility = voiceEnglishVisibility = View.GONE;
        if( canUseVoice && canUseWifi ) {
          voiceN5Visibility = View.VISIBLE;
        } else {
          voiceN5Visibility = View.GONE;
        }
        voice3dManVisibility = voice3dWomanVisibility = View.GONE;
      }
    } else {
      voiceN5Visibility = View.GONE;
      if( canUseMobileData ) {
        voice3dManVisibility = voice3dWomanVisibility = voiceTaiwaneseVisibility = voiceEnglishVisibility = View.VISIBLE;
      } else {
        voice3dManVisibility = voice3dWomanVisibility = View.VISIBLE;
        voiceTaiwaneseVisibility = voiceEnglishVisibility = View.GONE;
      }
    }

    chineseVrN5Button.setVisibility( voiceN5Visibility );
    chineseVr3dManButton.setVisibility( voice3dManVisibility );
    chineseVr3dWomanButton.setVisibility( voice3dWomanVisibility );
    taiwaneseButton.setVisibility( voiceTaiwaneseVisibility );
    englishButton.setVisibility( voiceEnglishVisibility );
  }

  /**
   * Maps the checked entry to a voice id and type (for example, 3D man gives id 4, type 1) and
   * logs the choice; the first checked entry in this order wins.
   */
  void applySelection() {
    if(chineseButton.isChecked()) {
      newVoiceId = 0;
      newVoiceType = 0;
      gaClickEvent(gaCategory, R.string.ga108_action_voice_setting, R.string.ga108_label_voice_setting_mandarin_molly);
    }

    else if(chineseVrN5Button.isChecked()) {

        newVoiceId = 4;
        newVoiceType = 2;

        gaClickEvent(gaCategory, R.string.ga108_action_voice_setting, R.string.ga108_label_voice_setting_mandarin_knight_rider_maike);
    }

    else if(chineseVr3dManButton.isChecked()) {
        newVoiceId = 4;
        newVoiceType = 1;
        gaClickEvent(gaCategory, R.string.ga108_action_voice_setting, R.string.ga108_label_voice_setting_mandarin_knight_rider_maike);
    }

    else if(chineseVr3dWomanButton.isChecked()) {
        newVoiceId = 4;
        newVoiceType = 2;
        gaClickEvent(gaCategory, R.string.ga108_action_voice_setting, R.string.ga108_label_voice_setting_mandarin_knight_rider_molly);
    }

    else if(taiwaneseButton.isChecked()) {

      newVoiceId = 1;
      newVoiceType = 0;
      gaClickEvent(gaCategory, R.string.ga108_action_voice_setting, R.string.ga108_label_voice_setting_taiwanese_suki);
    }

    else if(englishButton.isChecked()) {
      newVoiceId = 3;
      newVoiceType = 0;
      gaClickEvent(gaCategory, R.string.ga108_action_voice_setting, R.string.ga108_label_voice_setting_english_emily);
    }

    // Stays -1 only when no entry has ever been checked, so nothing is saved in that case.
    if( newVoiceId > -1 ) {
      saveVoiceSetting( newVoiceId, newVoiceType );
    }
  }

  /**
   * Reverse of applySelection. Id 4 picks VR N5 in the A5i2D edition; otherwise it picks 3D man
   * for type 1 and 3D woman for any other type. Ids 3 and 1 pick English and Taiwanese, and any
   * other id falls back to plain Chinese.
   */
  void restoreSelection() {
    boolean isNotRestricted = !DeviceHelper.Edition.isA5i2D( this );

    int voiceIndex = SettingEngine.VoiceLanaguageType.getVoiceLanguageFromePref(this);
    int voiceType = SettingEngine.TtsTonicType.getTtsTonicFromePref(this);
    chineseButton.setChecked(false);
    chineseVrN5Button.setChecked(false);
    chineseVr3dManButton.setChecked(false);
    chineseVr3dWomanButton.setChecked(false);
    taiwaneseButton.setChecked(false);
    englishButton.setChecked(false);

    if(voiceIndex == 4) {

      if( isNotRestricted ) {
        if( voiceType == 1 ) {
          chineseVr3dManButton.setChecked( true );
        } else {
          chineseVr3dWomanButton.setChecked( true );
        }
      } else {
        chineseVrN5Button.setChecked( true );
      }
    }

    else if(voiceIndex == 3) englishButton.setChecked(true);

    else if(voiceIndex == 1) taiwaneseButton.setChecked(true);

    else
      chineseButton.setChecked(true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    gaCategory = getString(R.string.ga_category_voice_setting);

    // Visibility is set before the stored choice is checked, and both happen only once, at
    // creation; a later network change does not redraw them here.
    updateVisibility();
    initCheckedState();
  }
}
