/*
 * Shows a camera's live stream full screen; the camera id comes from the launch extras under
 * cctv_camera_id, which getIntent writes and getBundle reads. onCreate hides the action bar and
 * starts a background lookup of the stream URL through WebAgent. The result is handed back on the
 * UI thread to the CctvImageView, whose decoder callback posts each frame to the view. The back
 * button finishes the activity and onDestroy stops the stream.
 */
package com.tortafen.ui.navi;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tortafen.R;
import com.tortafen.model.CameraPlusJSONResult;
import com.tortafen.model.json.CameraId;
import com.tortafen.model.tmc.GetCCTVByRoadID;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.MJPGDecoder;
import com.tortafen.utility.widget.CctvImageView;
import com.tortafen.web.WebAgent;

import java.util.ArrayList;

public class UIFullScreenCCTVActivity extends BaseActivity{

	private String mCameraId;
	CctvImageView           mCctvImageView;
	Button mBtnBackPrepage;
	
	ArrayList<GetCCTVByRoadID> mCCTVLists;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullView();
		startLoadCctv ();
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.info_full_screen_cctv;
	}
	
	void setFullView(){
		ActionBar actionBar = getActionBar();
		actionBar.hide();
	}

	@Override
	public void findViews() {
		super.findViews();
		mCctvImageView = (CctvImageView) findViewById(R.id.cctv_image);
		mBtnBackPrepage = (Button) findViewById (R.id.btn_back_prePage);
	}

	@Override
	protected void getBundle(Bundle bundle) {
		// Falls back to an empty id when the extra is absent.
		mCameraId = bundle.getString ("cctv_camera_id","");
	}

	@Override
	public void setListener() {
		mBtnBackPrepage.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

	}
	
	void startLoadCctv (){
			CameraId webCameraId = new CameraId (String.valueOf (mCameraId));
			updateCCTVDisplay(this, webCameraId);

	}
	
	
	/**
	 * Runs the URL lookup on a new thread, off the UI thread; a null camera or URL ends the
	 * attempt without touching the view.
	 */
	public void updateCCTVDisplay(final Context ctx, final CameraId cameraId) {

		Runnable startShowCCTV = new Runnable() {
			@Override
			public void run() {

				final CameraPlusJSONResult camera = WebAgent.getCameraUrlById(ctx, cameraId);
				if (camera != null && camera.getUrl() != null) {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The lookup can finish after the activity is gone, so the view is
							// only touched while the activity still exists.
							if (!isDestroyed()) {
								updateCCTVDisplay(camera.getUrl());
							}
						}
					});

				}
			}
		};

		Thread updateThread = new Thread(startShowCCTV);
		updateThread.start();
	}
	
	private void updateCCTVDisplay(String url) {
		// Empty or null URLs are ignored, leaving the view as it was.
		if (url == null || url.length() < 1) {
			return;
		}

		mCctvImageView.showCctvAndShowView(url, R.drawable.cctv_loading, new MJPGDecoder.MjpegDecoderCallBack() {
            @Override
            public void onFirstFrame(String _cctvUrl) {

            }

            @Override
            public void onEachFrame(Bitmap bmp) {
                debugLog("UIRouteListMapActivity", "onTmcCallback,onEachFrame");
                final Bitmap showBitmap = bmp;
                // Frames are set on the UI thread, since views may only be changed there; an
                // OutOfMemoryError drops that one frame instead of crashing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mCctvImageView.setImageBitmap(showBitmap);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onUrlError(boolean bUrlNotFound) {

            }
        });
	}
	
	public static Intent getIntent(final Context context, final String camera_id) {
        final Intent intent = new Intent(context, UIFullScreenCCTVActivity.class);
        intent.putExtra("cctv_camera_id", camera_id);
        return intent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        debugLog(TAG, "onDestroy");
        // Stops the stream started by the private updateCCTVDisplay.
        mCctvImageView.stopCctv();
    }
}
