/*
 * Shows a CCTV camera snapshot fetched from a web service, titled by whichever camera record was
 * set, with buttons to refresh the image, show the camera on a map, go back or go home. Before
 * showing the screen, the caller sets either a CameraInfoEx or a CameraInfoEx_CCTV record, plus
 * the previous view id. Wherever both records are read, the CCTV record takes precedence. Fetching
 * runs through the shared internet-connecting controller, which gets a request step, a result step
 * and a cancel step that share the command and the result through fields. The last decoded bitmap
 * is kept in a static field, so re-entering the screen shows it again.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.CameraInfoEx;
import com.tortafen.jni.CameraInfoEx_CCTV;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import java.util.Timer;
import java.util.TimerTask;

import org.kobjects.base64.Base64;

public class UICCTVPhoto extends UIControl {
	
	/**
	 * Static, so the last photo outlives this controller and onEnter redisplays it.
	 */
	private static Bitmap bm;
	/**
	 * Written by the request step and read by the result step; 1 is the only value treated as
	 * success.
	 */
	private byte mWsResult ;
	private CompositeButton mBtnHome, mBtnBack;
	private CompositeButton mBtnViewmap, mBtnUpdate;
	private TextView mTextNoConnection;
	private TextView mTitleLabel;
	private ImageView mImagePhoto;
	private Timer mTimer;
	/**
	 * Layout id restored when the user cancels the connecting screen.
	 */
	private int mPreviousView;
	private CameraInfoEx mCameraInfo  ;
    private CameraInfoEx_CCTV mCameraInfo_CCTV  ;

	@Override
	protected void init() {
	    mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		mBtnViewmap = (CompositeButton)view.findViewById(R.id.btn_viewmap);
		mBtnUpdate = (CompositeButton)view.findViewById(R.id.btn_update);
		mBtnUpdate.setOnClickListener(onBtnUpdate);
		mTitleLabel = (TextView)view.findViewById(R.id.cctv_name);
		mImagePhoto = (ImageView)view.findViewById(R.id.cctv_image);
		
		mTextNoConnection = (TextView)view.findViewById(R.id.label_no_connection);

		mBtnHome.setOnClickListener(onBtnHome);
		mBtnBack.setOnClickListener(onBtnBack);
		mBtnViewmap.setOnClickListener(onBtnViewMap);
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
	    if ( mCameraInfo != null) {
		    this.setTitleLabel(mCameraInfo.POINAME);
	    }
	    
	    // Checked after CameraInfoEx so the CCTV record's name wins when both are set.
	    if ( mCameraInfo_CCTV != null) {
	        this.setTitleLabel(mCameraInfo_CCTV.POINAME);
	    }
		
		if (bm != null) {
			this.setPhoto(bm);
		}
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
	}
	
	public void setCameraInfo ( CameraInfoEx info ) {
		this.mCameraInfo = info;
	}
	 public void setCameraInfo_CCTV ( CameraInfoEx_CCTV info ) {
	        this.mCameraInfo_CCTV = info;
	    }

	private void setTitleLabel(String str) {
		mTitleLabel.setText(str);		
	}
	
	private void updatePhoto() {
		
		// Remove old photo from view
		mImagePhoto.setImageBitmap(null);
		
		// Bring up connecting dialog
		UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
		// A new client and command are built for each refresh, and the runnables below capture
		// both.
		final GeoBotWSClient client = new GeoBotWSClient();
		// Command definition
		final WebServiceCommand cmd = new WebServiceCommand( 30 );
		
		Runnable Exec = new Runnable() {
			public void run() {
			    // Uses the CCTV record's camera id when present, otherwise the CameraInfoEx one.
			    if ( mCameraInfo_CCTV != null) {
			        cmd.setCameraID(mCameraInfo_CCTV.Camera_ID); 
			    } else {
	                cmd.setCameraID(mCameraInfo.Camera_ID); 
			    }
				client.setCommand( cmd );
				mWsResult = client.syncStart();
			}
		};
		
		Runnable postExec = new Runnable() {
			public void run() {
				// On success the response image is Base64 text, decoded first to bytes and then to
				// a bitmap. If the bitmap cannot be built, or the call did not return 1, the
				// no-connection label replaces the image.
				if (mWsResult == 1) {
					byte[] bytes = cmd.getRespImage();
					byte[] decodeImg = Base64.decode(new String(bytes));
					Bitmap decoded = BitmapFactory.decodeByteArray(decodeImg, 0, decodeImg.length);

					if (decoded != null) {
						bm = decoded;
						mImagePhoto.setImageBitmap(bm);
						mImagePhoto.setVisibility(View.VISIBLE);
						mTextNoConnection.setVisibility(View.INVISIBLE);
					} else {
						mImagePhoto.setVisibility(View.INVISIBLE);
						mTextNoConnection.setVisibility(View.VISIBLE);
					}
				} else {
				    mImagePhoto.setVisibility(View.INVISIBLE);
				    mTextNoConnection.setVisibility(View.VISIBLE);
				}
				// The connecting view is hidden in every outcome.
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};
		
		Runnable cancel = new Runnable() {
			public void run() {
				// Cancelling leaves this screen for the view set through setPreviousView.
				SceneManager.setUIView(mPreviousView);
			}
		};
		
		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	}
	
	public void setPreviousView(int previousView) {
		mPreviousView = previousView;
	}
	
	public void setPhoto(Bitmap bmp) {
		// Also stores the bitmap in the static field so onEnter can redisplay it.
		bm = bmp;
		mImagePhoto.setImageBitmap(bmp);
	}
	
	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		public void onClick(View v) {
			
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.home);	
		}
	};
	
	private View.OnClickListener onBtnBack = new View.OnClickListener() {
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			UICCTVPhoto.this.returnToPrevious();
		}
	};
	
	private View.OnClickListener onBtnViewMap = new View.OnClickListener() {
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			
			if ( mCameraInfo_CCTV != null ) {
				MapDialog mapDlg = (MapDialog) SceneManager.getController(R.layout.navi_map_dialog);
				mapDlg.clearCache();
				// Stored coordinates are integers scaled by one million, so a Lon of 121500000
				// reaches setPosition as 121.5; longitude is passed before latitude.
				mapDlg.setPosition(((double)mCameraInfo_CCTV.Lon / 1000000), ((double)mCameraInfo_CCTV.Lat / 1000000));
				
				// The dialog is left with only a centred close label on the right soft key.
				mapDlg.mBtnLSK.setVisibility(View.INVISIBLE);
	            mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.close));
	            mapDlg.mBtnRSK.setLabelCenter(true);
	            mapDlg.setTitle(activity.getResources().getString(R.string.cctv_map_title));
	            mapDlg.setPositionText(mCameraInfo_CCTV.POINAME);
			} else {
			    MapDialog mapDlg = (MapDialog) SceneManager.getController(R.layout.navi_map_dialog);
	            mapDlg.clearCache();
	            mapDlg.setPosition(((double)mCameraInfo.Lon / 1000000), ((double)mCameraInfo.Lat / 1000000));
	            
	            mapDlg.mBtnLSK.setVisibility(View.INVISIBLE);
	            mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.close));
	            mapDlg.mBtnRSK.setLabelCenter(true);
	            mapDlg.setTitle(activity.getResources().getString(R.string.cctv_map_title));
	            mapDlg.setPositionText(mCameraInfo.POINAME);
			}
			SceneManager.setUIView(R.layout.navi_map_dialog);
			
		}
	};
	
	private View.OnClickListener onBtnUpdate = new View.OnClickListener() {
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			updatePhoto();
		}
	};
	
	/**
	 * Posts updatePhoto to the UI thread because it touches views, then cancels mTimer so the task
	 * does not run again.
	 */
	class GetPhotoTask extends TimerTask {

		public void run() {
			activity.runOnUiThread(new Runnable() {
				
				public void run() {
					updatePhoto();
					activity.removeDialog(0);
				}
			});
			mTimer.cancel();
		}
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean handled = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// Simulate pressing back button if available
			CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}
			handled = true;
		} else {
			handled = super.onKeyPressed(keyCode, event);
		}
		return handled;
	}
}
