/*
 * Shows the voice data download screen. Every button beeps first. Back returns to the previous
 * view, home goes to the home layout, and check asks the version-update controller for a
 * new-version check with the flags false, true, false. Each time the screen is entered, the
 * version string of all VR engine data is read and logged.
 */
package com.tortafen.ui.vr;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.settings.UIVersionUpdateCheck;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CheckBox;
import com.tortafen.widget.CompositeButton;

public class UIVoiceCheckDownload extends UIControl {


	private CheckBox mCheckBox;
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private CompositeButton mBtnCheck;
	private ImageView mImageView;

	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnCheck = (CompositeButton) view.findViewById(R.id.update_btn_check);
		mImageView = (ImageView) view.findViewById(R.id.img_intro);
		
		View.OnClickListener onBtnBack = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				// Goes back to whatever view SceneManager recorded as the previous one, not to a
				// fixed layout.
				SceneManager.setUIView(SceneManager.getPreviousViewId());
			}
		};
		
		View.OnClickListener onBtnHome = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		};
		
		mBtnBack.setOnClickListener(onBtnBack);
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				((UIVersionUpdateCheck) SceneManager.getController(R.layout.version_update_check))
						.checkNewVersion(false, true, false);
			}
		});
	}

	@Override
	protected void onEnter() {
		getVersion();
	}

	@Override
	protected void onExit() {
		
	}



	

	@Override
	protected void loadSubViews() {
		
	}
	
	@Override
	protected void unloadSubViews() {
		
	}

	private String getVersion() {
		String version = VRUtils.GetAllVrEngineDataVersion(activity);		
		Log.v("Version",version);
		
		// The version is shown in a long toast only while debug mode is open; otherwise it only
		// goes to the log.
		if(DebugHelper.checkOpen()){
			Toast.makeText(activity, "版號     " + version, Toast.LENGTH_LONG)
					.show();
		}
		return version;
	}
}
