/*
 * Volume slider with three device-dependent modes. Raw GPS devices read and write the system alarm
 * volume, and most other devices use the music volume. Three named variants instead keep a
 * fraction in m_flVolume, saved in shared preferences, and leave the system volume unchanged.
 * onEnter sets the slider range and position from the chosen source, moving the slider writes back
 * to it, and the volume keys resync the slider before the base handler runs.
 */
package com.tortafen.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;

public class UIVolumeSetting extends UIControl {
	/**
	 * The slider and audio manager are set in init; MaxVolume is set on each entry.
	 */
	SeekBar btnseek;
	int MaxVolume;
	AudioManager audioMgr;
	/**
	 * Volume fraction from 0 to 1, shared statically and saved under "m_flVolume"; it is used only
	 * by the three preference-based variants.
	 */
	public static float m_flVolume =0.5F;
	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void init() {
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		btnseek = (SeekBar) view.findViewById(R.id.seek_bar);
		audioMgr = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);	

		// Set Listener
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});


		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				returnToPrevious();
			}
		});
		
		btnseek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				//更改音量
				if(DeviceHelper.IsValneVelRawGPSVersion(activity)){
					// ValneVel raw GPS devices drive the alarm stream, and all others not listed
					// below drive the music stream.
					audioMgr.setStreamVolume( AudioManager.STREAM_ALARM, progress, 0);
				}else if(DeviceHelper.IsNECVOXVersion(activity) ||
						DeviceHelper.IsFreewayVersion(activity) ||
						DeviceHelper.IsAutonetSTDVersion(activity)){
					// For example, progress 8 on a slider of maximum 15 stores 0.533.
					m_flVolume =  (float)progress / (float)seekBar.getMax();
					SharedPreferences preference = SettingsManager.getSharedPreferences("GeoBot_common_settings");
					// commit writes synchronously, so the value is saved before the next change
					// arrives.
					preference.edit().putFloat("m_flVolume", m_flVolume).commit();
				}else{
					audioMgr.setStreamVolume( AudioManager.STREAM_MUSIC, progress, 0);
				}
			}
		});
		
	}


	@Override
	protected void onEnter() {
		super.onEnter();
	    int CurrentVolume;

		if(DeviceHelper.IsValneVelRawGPSVersion(activity)){
			//最大音量
			MaxVolume= audioMgr.getStreamMaxVolume( AudioManager.STREAM_ALARM);
			//当前音量
			CurrentVolume= audioMgr.getStreamVolume(AudioManager.STREAM_ALARM); 
		}else if(DeviceHelper.IsNECVOXVersion(activity) ||
				 DeviceHelper.IsFreewayVersion(activity) ||
				 DeviceHelper.IsAutonetSTDVersion(activity)){
			//最大音量
			MaxVolume= audioMgr.getStreamMaxVolume( AudioManager.STREAM_MUSIC);
			SharedPreferences preference = SettingsManager.getSharedPreferences("GeoBot_common_settings");
			// The value saved earlier wins; the current static value is only the fallback.
			m_flVolume = preference.getFloat("m_flVolume",m_flVolume);
			// Adding 0.5 rounds to the nearest step; for example, 15 × 0.5 = 7.5 becomes 8.
			CurrentVolume = (int)( MaxVolume * m_flVolume + 0.5f); //当前音量
		}else{
			//最大音量
			MaxVolume= audioMgr.getStreamMaxVolume( AudioManager.STREAM_MUSIC);
			//当前音量
			CurrentVolume= audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC); 
		}
		
		
		
		// The maximum is set before the progress, so the new position isn't clamped to an older
		// maximum. If setProgress changes the value it fires onProgressChanged, which writes the
		// volume back; in the preference mode, 0.5 becomes 8/15.
		btnseek.setMax(MaxVolume); 
		btnseek.setProgress(CurrentVolume);// 设定当前值   
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {

	}

	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean isHandled = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);

				View.OnClickListener listener = btnBack.getOnClickListener();
				if (listener != null) {
					listener.onClick(btnBack);
				}
				break;

			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				//按下音量鍵，更改SeekBar的當前值
				  int CurrentVolume;

				// Only the system-volume modes resync the slider here; the preference mode leaves
				// it where it is.
				if(DeviceHelper.IsValneVelRawGPSVersion(activity)){
					CurrentVolume= audioMgr.getStreamVolume(AudioManager.STREAM_ALARM); //获得目前音量
					btnseek.setProgress(CurrentVolume); //更改SeekBar的值
				}else if(DeviceHelper.IsNECVOXVersion(activity) ||
						DeviceHelper.IsFreewayVersion(activity) ||
						DeviceHelper.IsAutonetSTDVersion(activity)){

				}else{
					CurrentVolume= audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC); //获得目前音量
					btnseek.setProgress(CurrentVolume); //更改SeekBar的值
				}
				// fall through: the key is still passed on to the base handler
			default:
				isHandled = super.onKeyPressed(keyCode, event);
		}
		
		return isHandled;
	}
}
