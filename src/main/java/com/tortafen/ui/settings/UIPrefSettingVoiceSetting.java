/*
 * Builds the voice settings screen. It reads current values from SettingEngine, SettingsManager,
 * shared preferences and the system AudioManager into seek bars and switches. It writes each
 * change back when the user ends a drag, flips a switch or presses a volume key. onCreate hides or
 * shows rows based on FeatureFlags, device edition and network state, then sizes the rows for the
 * current orientation. onResume reloads the values through refreshValues, so changes made on the
 * screens this one opens appear on return. The music stream volume goes through one cached
 * AudioManager, which the seek bar, the key handler and refreshValues all use.
 */
package com.tortafen.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.tortafen.R;
import com.tortafen.utility.Utility;
import com.tortafen.utility.SettingsManager;
import com.tortafen.navi.SettingEngine;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.model.LanguageName;
import com.tortafen.ui.BaseSettingActivity;
import com.tortafen.widget.SettingsButtonWidget;
import com.tortafen.widget.SettingsSeekBarWidget;
import com.tortafen.widget.SettingsSwitchWidget;




public class UIPrefSettingVoiceSetting extends BaseSettingActivity {
	@Override
	public int getLayoutResId() {
		return R.layout.activity_settings_voice_setting;
	}

	/**
	 * These rows are set in findViews, and most later methods use them without null checks.
	 */
	SettingsSeekBarWidget widgetSeekBar;
	SettingsButtonWidget voiceControlButton, n5VrButton, googleAppButton, googleServiceButton;
	SettingsSwitchWidget reroutingVoiceSwitch, phoneInSwitch, otherVolumeDownSwitch, bluetoothReceiverSwitch;
	private SettingsSwitchWidget googleAsrDialogSwitch;

	SeekBar mediaVolumeSeekBar;
	SeekBar gainSeekBar;
	/**
	 * These are the summary texts for the two Google package rows: the first is used when
	 * getPackageInfo finds the package, the second when it returns null.
	 */
	private final String installedText = "已安裝";
	private final String notInstalledText = "未安裝";

	@Override
	public void findViews() {
		mediaVolumeSeekBar = (SeekBar) findViewById(R.id.seekBar_media);
		widgetSeekBar = (SettingsSeekBarWidget) findViewById(R.id.seekBar_widget);
		gainSeekBar = (SeekBar) findViewById(R.id.seekBar_gain);
		voiceControlButton = (SettingsButtonWidget) findViewById(R.id.btn_widget_voice_control);
		phoneInSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_widget_voice_when_phone_in);
		otherVolumeDownSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_widget_other_volume_down);
		reroutingVoiceSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_widget_rerouting_voice);
		bluetoothReceiverSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_widget_bluetooth_receiver);
		n5VrButton = (SettingsButtonWidget) findViewById(R.id.btn_setting_for_n5_vr);
		googleAppButton = (SettingsButtonWidget) findViewById(R.id.google_app_version);
		googleServiceButton = (SettingsButtonWidget) findViewById(R.id.google_service_version);
		googleAsrDialogSwitch = (SettingsSwitchWidget) findViewById(R.id.switch_google_asr_dialog);

		// The gain bar is set up first; its listener stores a value only when a drag ends.
		setupGainSeekBar();

		AudioManager audioManager = getAudioManager();

		// The media bar uses the device's own music stream range, so progress maps one to one to a
		// volume step; with a maximum of 15, for example, progress 7 is step 7.
		final int maxMediaVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		final int currentMediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mediaVolumeSeekBar.setMax(maxMediaVolume);
		mediaVolumeSeekBar.setProgress(currentMediaVolume);
		mediaVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				final int val = seekBar.getProgress();
				// Volume is written once when the drag ends, not on every progress change, and
				// flag 0 sets it without showing the system volume panel.
				getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, val, 0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});

		// Both the bar and its enclosing layout are toggled, so a hidden row takes no space.
		if (FeatureFlags.isMediaVolumeEnabled(this)) {
			mediaVolumeSeekBar.setVisibility(View.VISIBLE);
			findViewById(R.id.media_lay).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.media_lay).setVisibility(View.GONE);
			mediaVolumeSeekBar.setVisibility(View.GONE);
		}

		// This row is always hidden here, yet its listener is still bound and refreshValues still
		// sets its checked state.
		phoneInSwitch.setVisibility(View.GONE);

		PackageInfo appInfo = getPackageInfo("com.google.android.googlequicksearchbox");
		PackageInfo engineInfo = getPackageInfo("com.google.android.tts");

		// The red summary colour shows whether speech recognition is available at all, separately
		// from whether the Google app package is installed; the summary text is set below.
		if (!SpeechRecognizer.isRecognitionAvailable(this)) {
			googleAppButton.setSummaryColor(R.color.red);
		}

		if (appInfo != null) {
			googleAppButton.setSummary(installedText);
		} else {
			googleAppButton.setSummary(notInstalledText);
		}

		if (engineInfo != null) {
			googleServiceButton.setSummary(installedText);
		} else {
			googleServiceButton.setSummary(notInstalledText);
		}
	}

	private void setupGainSeekBar() {
		// Gain runs 1..50 on API 26 and up, where setMin exists; on older versions the bar starts
		// at 0, and the listener maps 0 to 1.
		gainSeekBar.setMax(50);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			gainSeekBar.setMin(1);
		}
		gainSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int value = seekBar.getProgress();
				// Stored gain is never below 1: a drag to 0 on an older device, for example, saves
				// 1.
				if (value == 0) value = 1;
				SettingEngine.setTTSVolume(getBaseContext(), value);
			}
		});

		// The initial position is set after the listener is attached, but the listener reacts only
		// to touch ends, so this value is not written back.
		gainSeekBar.setProgress(SettingEngine.getTTSVolume());

		// This only makes the gain row visible; when the flag is off, the row keeps whatever
		// visibility the layout gives it.
		if (FeatureFlags.isGainSettingEnabled(this))
			findViewById(R.id.gain_setting_lay).setVisibility(View.VISIBLE);
	}

	/**
	 * onCreate calls this when FeatureFlags reports that voice control is unsupported.
	 */
	public void hideVoiceControl() {
		voiceControlButton.setVisibility(View.GONE);
	}

	@Override
	public void bindListeners() {
		voiceControlButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the language screen; when the user returns, onResume refreshes this
				// button's summary.
				Intent i = new Intent(UIPrefSettingVoiceSetting.this, UiPrefSettingVoiceLanguage.class);
				startActivity(i);
			}
		});

		phoneInSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// voice when phone in
				SettingsManager.setVoiceWhenPhoneInPref(getBaseContext(), isChecked);
			}
		});

		otherVolumeDownSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked saves FADE_IN_FADE_OUT and unchecked saves MEDIA_MIX, both through
				// recoveryValueFromServer.
				SettingEngine.MediaFadeInFadeOut.recoveryValueFromServer(UIPrefSettingVoiceSetting.this, isChecked ? SettingEngine.MediaFadeInFadeOut.FADE_IN_FADE_OUT : SettingEngine.MediaFadeInFadeOut.MEDIA_MIX);
			}
		});

		reroutingVoiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// voice when rerouting
				SettingEngine.PlayReRoutingVoice.setPlayReRoutingVoice(UIPrefSettingVoiceSetting.this, isChecked);
			}
		});

		bluetoothReceiverSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit() writes synchronously, so the value is stored under the key that
				// refreshValues later reads with a default of false.
				SettingEngine.getEditor(UIPrefSettingVoiceSetting.this).putBoolean(SettingDefaultValue.BLUETOOTH_RECEIVER, isChecked).commit();
			}
		});

		n5VrButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(UIPrefSettingVoiceSetting.this, UiPrefSettingVoiceN5.class);
				startActivity(i);
			}
		});

		googleAppButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each Google row opens the Play listing of the package whose install state its
				// summary shows.
				Utility.goToGooglePlay(UIPrefSettingVoiceSetting.this, "com.google.android.googlequicksearchbox");
			}
		});

		googleServiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.goToGooglePlay(UIPrefSettingVoiceSetting.this, "com.google.android.tts");
			}
		});

		googleAsrDialogSwitch.setOnCheckedChangeListener((button, checked) -> applyAsrDialogSetting(button, checked));
	}

	private static void applyAsrDialogSetting(CompoundButton button, boolean checked) {
		// The method is static, so it takes its context from the button; it stores the value under
		// the same key that refreshValues reads.
		SettingEngine.getEditor(button.getContext()).putBoolean(SettingDefaultValue.GOOGLE_ASR_DIALOG, checked).commit();
	}

	@Override
	public String getAnalyticsPageName() {
		return getString(R.string.ga_page_view_pref_voice);
	}

	@Override
	public void refreshValues() {
		// Only the widget bar and the voice button are null-checked here. The widget bar runs
		// 0..100, and its last value is also kept in widgetProgress.
		if (widgetSeekBar != null) {
			widgetProgress = SettingEngine.Volume.getVolumeValue();
			widgetSeekBar.setProgressMax(100);
			widgetSeekBar.setProgress(widgetProgress);
		}
		// The volume is read again on each resume, so volume changes made outside this screen show
		// up on the bar.
		int currentMediaVolume = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
		mediaVolumeSeekBar.setProgress(currentMediaVolume);
		if (voiceControlButton != null) {
			voiceControlButton.setSummary(this.getVoiceLanguageSummary());
		}
		phoneInSwitch.setChecked(SettingsManager.getVoiceWhenPhoneInPref(this));
		otherVolumeDownSwitch.setChecked(SettingEngine.MediaFadeInFadeOut.getCurrentStatus(this));
		reroutingVoiceSwitch.setChecked(SettingEngine.PlayReRoutingVoice.getPlayReRoutingVoice());
		bluetoothReceiverSwitch.setChecked(SettingEngine.getSharedPreferencesInstance(this).getBoolean(SettingDefaultValue.BLUETOOTH_RECEIVER, false));
		googleAsrDialogSwitch.setChecked(SettingEngine.getSharedPreferencesInstance(this).getBoolean(SettingDefaultValue.GOOGLE_ASR_DIALOG, false));
	}

	String getVoiceLanguageSummary() {
		// Both indexes come from stored preferences, and the first argument to getDisplayName is
		// true on every edition except A5i2D.
		int languageIndex = SettingEngine.VoiceLanaguageType.getVoiceLanguageFromePref(this);
		int voiceIndex = SettingEngine.TtsTonicType.getTtsTonicFromePref(this);

		return LanguageName.getDisplayName(!DeviceHelper.Edition.isA5i2D(this), languageIndex, voiceIndex);
	}

	private AudioManager audioManager;

	private AudioManager getAudioManager() {
		// The manager is fetched once and cached in the field, and every caller goes through here,
		// so all callers share one instance.
		if (audioManager == null) {
			audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
		}
		return audioManager;
	}

	private int getScreenWidth() {
		return Utility.getScreenSize(this).x;
	}

	private int getScreenHeight() {
		return Utility.getScreenSize(this).y;
	}

	/**
	 * Resizes the rows on rotation; this runs only when the activity handles configuration changes
	 * itself instead of being recreated.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyLayoutForOrientation();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These steps need the view fields already bound. Order matters: updateButtonVisibility
		// sets the voice control and N5 rows again, replacing the result of hideVoiceControl, and
		// hideUnsupportedSettings runs last, so its GONE calls win.
		if (!FeatureFlags.isVoiceControlSupported(this)) {
			hideVoiceControl();
		}

		audioManager = getAudioManager();
		updateButtonVisibility();

		applyLayoutForOrientation();

		hideUnsupportedSettings();
	}

	private int getLayoutMode() {
		return Utility.getScreenOreintation(this);
	}

	private void hideUnsupportedSettings() {
		// These checks only ever hide rows, so anything hidden earlier stays hidden;
		// otherVolumeDownSwitch is hidden under either of two conditions.
		if (FeatureFlags.isN5VrUnsupported(this)) {
			n5VrButton.setVisibility(View.GONE);
			otherVolumeDownSwitch.setVisibility(View.GONE);
		}
		if (FeatureFlags.isOtherVolumeDownUnsupported(this) || FeatureFlags.isOtherVolumeDownDisabled(this)) {
			otherVolumeDownSwitch.setVisibility(View.GONE);
		}
		if (!FeatureFlags.isGoogleVoiceSupported(this)) {
			googleAppButton.setVisibility(View.GONE);
			googleServiceButton.setVisibility(View.GONE);
			googleAsrDialogSwitch.setVisibility(View.GONE);
		}
	}

	private void updateButtonVisibility() {
		// All three network values come from the same check, and the voice-control value also
		// needs FeatureFlags support.
		boolean isBaiduVoiceSupported = FeatureFlags.isVoiceControlSupported(this) &&
				Utility.isNetworkWorking(this);
		boolean isN5InternetAvailable = Utility.isNetworkWorking(this);
		boolean isRestricted = DeviceHelper.Edition.isA5i2D(this);
		boolean isGoogleEngineAvailable = Utility.isNetworkWorking(this);

		// The outcomes are as follows. A restricted edition with network shows voice control, and
		// shows N5 only if voice control is supported. A restricted edition without network hides
		// both, because isBaiduVoiceSupported is then false. Any other edition shows both exactly
		// when the network works. The three branches cover every case, so these defaults are
		// always replaced.
		boolean shouldShowVoiceControl = false;
		boolean shouldShowN5VrControl = true;

		// choose which voice buttons to show from the mode and the available engines
		if (isRestricted && isN5InternetAvailable) {
			shouldShowVoiceControl = true;
			shouldShowN5VrControl = isBaiduVoiceSupported;
		} else if (isRestricted && !isN5InternetAvailable) {
			shouldShowVoiceControl = isBaiduVoiceSupported;
			shouldShowN5VrControl = isBaiduVoiceSupported;
		} else if (!isRestricted) {
			shouldShowVoiceControl = isGoogleEngineAvailable;
			shouldShowN5VrControl = isGoogleEngineAvailable;
		}

		voiceControlButton.setVisibility(shouldShowVoiceControl ? View.VISIBLE : View.GONE);
		n5VrButton.setVisibility(shouldShowN5VrControl ? View.VISIBLE : View.GONE);
	}

	void applyLayoutForOrientation() {
		int currentLayoutMode = getLayoutMode();
		// A mode of 1 selects the landscape layout, and any other value selects the portrait
		// layout.
		if (currentLayoutMode == 1) {
			applyLandscapeLayout();
		} else {
			applyPortraitLayout();
		}
	}

	private void applyLandscapeLayout() {
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams layoutParams;
		// Landscape rows are a sixth of the screen width, for example 1920 / 6 = 320 px. The three
		// lower switches get 1.2 times that, 384 px, and the phone-in row wraps its content.
		final int rowHeight = getScreenWidth() / 6;
		Log.i("ScreenInfo", getScreenWidth() + " " + rowHeight);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
		widgetSeekBar.setWidgetLayoutParams(layoutParams);
		voiceControlButton.setWidgetLayoutParams(layoutParams);
		phoneInSwitch.setWidgetLayoutParams(lps);

		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (rowHeight * 1.2));
		otherVolumeDownSwitch.setWidgetLayoutParams(layoutParams);
		reroutingVoiceSwitch.setWidgetLayoutParams(layoutParams);
		bluetoothReceiverSwitch.setWidgetLayoutParams(layoutParams);
		// Landscape keeps the line breaks in these two titles, while the portrait layout strips
		// them.
		otherVolumeDownSwitch.setTitle(getString(R.string.pref_set_other_media_volume_low));
		reroutingVoiceSwitch.setTitle(getString(R.string.pref_set_reouting_voice));
	}

	private void applyPortraitLayout() {
		// Portrait rows are all one height, a sixth of the screen height with integer division;
		// for example 1600 / 6 = 266 px.
		final int rowHeight = getScreenHeight() / 6;
		Log.i("ScreenInfo", getScreenHeight() + " " + rowHeight);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
		widgetSeekBar.setWidgetLayoutParams(layoutParams);
		voiceControlButton.setWidgetLayoutParams(layoutParams);
		phoneInSwitch.setWidgetLayoutParams(layoutParams);
		otherVolumeDownSwitch.setWidgetLayoutParams(layoutParams);
		reroutingVoiceSwitch.setWidgetLayoutParams(layoutParams);
		bluetoothReceiverSwitch.setWidgetLayoutParams(layoutParams);

		// Removing the line breaks puts each title on one line in portrait.
		otherVolumeDownSwitch.setTitle(getString(R.string.pref_set_other_media_volume_low).replace("\n", ""));
		reroutingVoiceSwitch.setTitle(getString(R.string.pref_set_reouting_voice).replace("\n", ""));
	}

	@Override
	public void onRestoreState(Bundle savedInstanceState) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A volume key moves the music stream one step without the system panel, updates the media
		// bar and returns true to consume the event. For example, at step 7 of 15, volume up gives
		// step 8 and the bar moves to 8.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
			syncMediaVolumeBar();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
			syncMediaVolumeBar();
			return true;
		} else {
			// Other keys reach the volume helper and the widget bar, then fall through to super.
			Utility.setNaviVoice(this, (AudioManager) getSystemService(Context.AUDIO_SERVICE),
							keyCode);
			widgetSeekBar.adjustVolume(this, keyCode);
			return super.onKeyDown(keyCode, event);
		}
	}

	private void syncMediaVolumeBar() {
		// The key handler uses this to keep the bar matched to the stream after each step.
		int currentMediaVolume = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
		mediaVolumeSeekBar.setProgress(currentMediaVolume);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Holds the widget bar value last read in refreshValues.
	 */
	private int widgetProgress = 0;

	@Override
	public void onResume() {
		super.onResume();
		refreshValues();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// This runs on a change to any preference key, not just the phone-in one. It stores media
		// player stop type 1 when that preference is on and 2 when it is off.
		if (SettingsManager.getVoiceWhenPhoneInPref(this)) {
			SettingEngine.MediaPlayerType.setMediaPlayerStop(this, 1);
		} else {
			SettingEngine.MediaPlayerType.setMediaPlayerStop(this, 2);
		}
	}

	/** The installed package, or null when it is not there. */
	private PackageInfo getPackageInfo(String packageName) {
		// Flags 0 request only basic package info, since callers only check whether the result is
		// null.
		try {
			return getPackageManager().getPackageInfo(packageName, 0);
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
