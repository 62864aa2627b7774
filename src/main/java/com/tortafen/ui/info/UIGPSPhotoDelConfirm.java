/*
 * Asks the user to confirm deleting the photo currently selected on the GPS photo list screen.
 * onEnter reads the selected name and path from the UIGPSPhotoList controller. The confirm
 * listener deletes the file at that path and then returns to the previous scene. Cancel and the
 * back key return without deleting anything.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

import java.io.File;

/**
 * 刪除照片的確認頁
 */
public class UIGPSPhotoDelConfirm extends UIControl{

	private CompositeButton mBtnCancel;
	private CompositeButton mBtnHome;
	private CompositeButton mBtnConfirm;
	
	/**
	 * Both are copied from the list controller on each onEnter. They stay null when that
	 * controller has no valid selection.
	 */
	private String mPhotoName;
	private String mPhotoPath;
	
	@Override
	protected void loadSubViews() {		
	}

	@Override
	protected void unloadSubViews() {		
	}

	@Override
	protected void init() {
		mBtnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnConfirm = (CompositeButton) view.findViewById(R.id.btn_confirm);
				
		mBtnCancel.setOnClickListener(onBtnCancel);
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnConfirm.setOnClickListener(onBtnConfirm);
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		
		UIGPSPhotoList uiControl = (UIGPSPhotoList) SceneManager.getController(R.layout.info_gps_photo_list);

		mPhotoName = uiControl.getPhotoName();
		mPhotoPath = uiControl.getPhotoPath();
		// With no selection the label keeps whatever text it already had, and confirm then skips
		// the delete because mPhotoPath is null.
		if ( mPhotoName == null || mPhotoPath == null)
			return ;
		
		TextView tvDelConf = (TextView) view.findViewById(R.id.label_delete_confirm);

		// Drops the last four characters of the file name, so "IMG_0001.jpg" is shown as
		// "IMG_0001".
		String strDelConf = activity.getString(R.string.gpsphoto_confirm) + mPhotoName.substring(0, mPhotoName.length()-4) + "?";
		tvDelConf.setText(strDelConf);
	}

	@Override
	protected void onExit() {
		super.onExit();
	}
	
	private View.OnClickListener onBtnConfirm = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			if (mPhotoPath != null) {
				File f = new File(mPhotoPath);
				// The boolean result of delete is not checked, so the scene is left whether or not
				// the file went away.
				f.delete();
			}
			
			returnToPrevious();
		}
	};
	
	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			NaviKingService.beepValneVelHome();
			
			SceneManager.setUIView(R.layout.home); 	
		}
	};
	
	private View.OnClickListener onBtnCancel = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			
			returnToPrevious();
		}
	};

	
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean bOnKeyHandled = false;
		
		// Hardware keys replay the on-screen buttons: back runs the cancel listener and DPAD
		// center runs the confirm listener, each only while that button is shown and enabled. Both
		// keys are reported as handled even when the button is hidden, so they never reach the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
			if (btnCancel.isShown() == true && btnCancel.isDisabled() == false) {
				View.OnClickListener clickListener = btnCancel.getOnClickListener();
				if (clickListener != null) {
					clickListener.onClick(btnCancel);
				}
			}
			bOnKeyHandled = true;
			
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			CompositeButton btnConfirm = (CompositeButton) view.findViewById(R.id.btn_confirm);
			if (btnConfirm.isShown() == true && btnConfirm.isDisabled() == false) {
				View.OnClickListener clickListener = btnConfirm.getOnClickListener();
				if (clickListener != null) {
					clickListener.onClick(btnConfirm);
				}
			}
			bOnKeyHandled = true;
			
		} else {
			bOnKeyHandled = super.onKeyPressed(keyCode, event);			
		}
		
		return bOnKeyHandled;
	}
	
}
