/*
 * Lets the user pick one voice prompt mode and one over-speed rule from two groups of three radio
 * buttons, saving each choice as soon as it is checked. groupButtons registers the buttons with
 * their group widgets in onCreate. loadSettings checks the button that matches each stored value.
 * Each listener stores its value and passes its own position to setOtherRadioButtonUncheck on its
 * group. Only the checked event is acted on, so unchecking a button saves nothing.
 */
package com.tortafen.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.tortafen.R;
import com.tortafen.navi.SettingEngine;
import com.tortafen.ui.BaseSettingActivity;
import com.tortafen.widget.SettingsRadioButtonWidget;
import com.tortafen.widget.SettingsRadioGroupWidget;



public class UIPrefSettingNaviForSpeedLimit extends BaseSettingActivity {

	private SettingsRadioGroupWidget voiceGroup;
	private SettingsRadioGroupWidget rulesGroup;
	/**
	 * Voice buttons map to the stored modes 2, 1 and 0, and rule buttons to 0, 1 and 2, as
	 * restoreRadioStates shows.
	 */
	private SettingsRadioButtonWidget voiceButton;
	private SettingsRadioButtonWidget ringButton;
	private SettingsRadioButtonWidget silentButton;
	private SettingsRadioButtonWidget normalSpeedButton;
	private SettingsRadioButtonWidget overFiveButton;
	private SettingsRadioButtonWidget overTenButton;

	/**
	 * Hard-coded in onCreate and returned by getPageTitle.
	 */
	private String pageTitle;

	@Override
	public void onSetup(Bundle savedInstanceState)
	{
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_navi_over_speed;
	}

	/**
	 * Registration order fixes each button's position in its group: voice 0, ring 1, silent 2, and
	 * normal 0, over five 1, over ten 2. The listeners pass these positions to
	 * setOtherRadioButtonUncheck, so reordering these calls changes the positions they rely on.
	 */
	private void groupButtons()
	{
		voiceGroup.registerButton(voiceButton);
		voiceGroup.registerButton(ringButton);
		voiceGroup.registerButton(silentButton);
		rulesGroup.registerButton(normalSpeedButton);
		rulesGroup.registerButton(overFiveButton);
		rulesGroup.registerButton(overTenButton);
	}

	private void restoreRadioStates(Context context)
	{
		// Prompt mode: 2 = voice, 1 = ring, 0 = closed
		int voiceMode = SettingEngine.RoadSpeedLimit.getVoiceTip();
		// All three buttons are cleared first, so a button checked earlier never stays checked
		// alongside the one being restored.
		voiceButton.setChecked(Boolean.FALSE);
		ringButton.setChecked(Boolean.FALSE);
		silentButton.setChecked(Boolean.FALSE);

		switch (voiceMode)
		{
			case 2:
				voiceButton.setChecked(Boolean.TRUE);
				break;
			case 1:
				ringButton.setChecked(Boolean.TRUE);
				break;
			case 0:
				silentButton.setChecked(Boolean.TRUE);
				break;
			// A stored mode outside 0 to 2 leaves every voice button unchecked.
			default:
				break;
		}

		// Rule type values are 2 for over ten, 1 for over five and 0 for normal. As with the voice
		// mode, an unknown value leaves this group with nothing checked.
		int rulesMode = SettingEngine.RoadSpeedLimit.getLimitSpeedType();
		normalSpeedButton.setChecked(Boolean.FALSE);
		overFiveButton.setChecked(Boolean.FALSE);
		overTenButton.setChecked(Boolean.FALSE);

		switch (rulesMode)
		{
			case 2:
				overTenButton.setChecked(Boolean.TRUE);
				break;
			case 1:
				overFiveButton.setChecked(Boolean.TRUE);
				break;
			case 0:
				normalSpeedButton.setChecked(Boolean.TRUE);
				break;
			default:
				break;
		}
	}

	@Override
	public void bindViews()
	{
		voiceGroup = (SettingsRadioGroupWidget) findViewById(R.id.radio_group_overSpeedRemindVoice);
		rulesGroup = (SettingsRadioGroupWidget) findViewById(R.id.radio_group_overSpeedRemindRule);
		voiceButton = (SettingsRadioButtonWidget) findViewById(R.id.radio_button_hint_voice);
		ringButton = (SettingsRadioButtonWidget) findViewById(R.id.radio_button_hint_ring);
		silentButton = (SettingsRadioButtonWidget) findViewById(R.id.radio_button_hint_close);
		normalSpeedButton = (SettingsRadioButtonWidget) findViewById(R.id.radio_button_remind_normal_speed);
		overFiveButton = (SettingsRadioButtonWidget) findViewById(R.id.radio_button_remind_over_five_speed);
		overTenButton = (SettingsRadioButtonWidget) findViewById(R.id.radio_button_remind_over_ten_speed);
	}

	@Override
	public void bindListeners()
	{
		voiceButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Uncheck events are ignored, so a button losing its check never writes a value.
				if (isChecked)
				{
					SettingEngine.RoadSpeedLimit.setVoiceTipType(UIPrefSettingNaviForSpeedLimit.this, 2);
					// 0 is this button's position in voiceGroup, not its stored mode 2. In the
					// voice group the two run in opposite orders: ring is mode 1 and position 1,
					// silent is mode 0 and position 2.
					voiceGroup.setOtherRadioButtonUncheck(0);
				}
			}
		});
		ringButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					SettingEngine.RoadSpeedLimit.setVoiceTipType(UIPrefSettingNaviForSpeedLimit.this, 1);
					voiceGroup.setOtherRadioButtonUncheck(1);
				}
			}
		});
		silentButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					SettingEngine.RoadSpeedLimit.setVoiceTipType(UIPrefSettingNaviForSpeedLimit.this, 0);
					// Position 2 is the silent button's place in voiceGroup, while the value
					// stored above is 0.
					voiceGroup.setOtherRadioButtonUncheck(2);
				}
			}
		});
		normalSpeedButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					// The rule is stored and also given to the engine; restoreRadioStates reads the
					// stored copy.
					SettingEngine.RoadSpeedLimit.setLimitSpeedType(UIPrefSettingNaviForSpeedLimit.this, 0);
					SettingEngine.RoadSpeedLimit.setShowRoadLimitRuleRingType(0);
					rulesGroup.setOtherRadioButtonUncheck(0);
				}
			}
		});
		overFiveButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					SettingEngine.RoadSpeedLimit.setLimitSpeedType(UIPrefSettingNaviForSpeedLimit.this, 1);
					SettingEngine.RoadSpeedLimit.setShowRoadLimitRuleRingType(1);
					// In the rules group, position and stored value are equal, so 1 serves as
					// both.
					rulesGroup.setOtherRadioButtonUncheck(1);
				}
			}
		});
		overTenButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					SettingEngine.RoadSpeedLimit.setLimitSpeedType(UIPrefSettingNaviForSpeedLimit.this, 2);
					SettingEngine.RoadSpeedLimit.setShowRoadLimitRuleRingType(2);
					rulesGroup.setOtherRadioButtonUncheck(2);
				}
			}
		});
	}

	@Override
	public String getPageTitle()
	{
		return pageTitle;
	}

	@Override
	public void loadSettings()
	{
		// Both groups are restored in this call, reading fresh from SettingEngine each time with
		// no cached state.
		restoreRadioStates(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so pageTitle is null before this line runs.
		pageTitle = "限速/超速提示";
		groupButtons();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s)
	{
	}
}
