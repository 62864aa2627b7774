/*
 * Shows a route-detour map dialog together with a carousel of traffic cameras supplied by setCCTV
 * before the screen is entered. onEnter positions the map on the selected camera and calls
 * getCCTVData, which sets the speed labels at once and, when the camera panel is shown, asks a web
 * service on a background thread for the camera's snapshot, stream URL and type. Cameras of type 1
 * also get a live MJPEG stream through startCCTV while the image bar is open. mQueryGen is bumped
 * on every camera switch and on exit, so a reply from an older query cannot start a stream for a
 * camera no longer selected. The prev/next arrows cycle through the list with wraparound.
 */
package com.tortafen.ui.navi;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.CCTVSource;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.utility.CCTVData;
import com.tortafen.utility.MJPGDecoder;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;

import org.kobjects.base64.Base64;

public class UINaviRoutingDetour extends MapDialog {
	
	private TextView mLableRoadSpeed, mLableRoadSpeedHint, mLableRoadSpeedKm, mNaviCameraIndex;
	private ImageView mCCTVImg, mSwitch, mIcon;
	private LinearLayout mGroupCCTVBody, mGroupSpeedBar;
	private FrameLayout mGroupImgNaviBar;
	private View mNaviPrev, mNaviNext;
	/**
	 * bOpenCCTVBar is whether the image bar is expanded; bShowCCTV gates the whole camera panel
	 * and the network query; bShowLoading makes only the next getCCTVData show the loading
	 * placeholder; bCanDetour controls mBtnLSK visibility.
	 */
	private boolean bOpenCCTVBar = true, bShowCCTV = false, bShowLoading = false, bCanDetour = true;
	private int mSpeed = 0;
	private boolean bHighway = false;
	private String mUrl = "", mStrHint="", mStrKm="", mStrNoSpeed = "";
	private String TAG="CCTV";
	public static final int HIGHWAY_DIV = 100000;
	public boolean bClickDetour = false;
	
	
	private CCTVData[] mCCTVDatas;
	private MJPGDecoder mjpg = null;
	/**
	 * Written by the query thread; a result of 1 is the only value treated as success.
	 */
	byte[] bWsImage = null;
	byte bWsResult = 0;
	
	/**
	 * Generation counter: each query captures it at start and may only start a stream if it is
	 * unchanged when the reply arrives; volatile so the query thread sees increments made on the
	 * UI thread.
	 */
	private volatile int mQueryGen = 0;
	
	//目前所選定的Cctv index
	private int mIndex = 0;
	
	@Override
	protected void init() {
		super.init();
		mIndex = 0;
		Activity activity =  SceneManager.getActivity();
		mStrHint = activity.getString(R.string.navi_routing_cctv_speed_hint);
		mStrKm = activity.getString(R.string.navi_routing_cctv_speed_km);
		mStrNoSpeed =  activity.getString(R.string.cctv_no_speed_info);
		findViews();
		setListener();
	}
	
	private void findViews() {
		mGroupCCTVBody = (LinearLayout) view.findViewById(R.id.groupCCTVBody);
		mLableRoadSpeed = (TextView) view.findViewById(R.id.lable_roadspeed);
		mLableRoadSpeedHint = (TextView) view.findViewById(R.id.lable_roadspeed_hint);
		mLableRoadSpeedKm = (TextView) view.findViewById(R.id.lable_roadspeed_km);
		mNaviCameraIndex = (TextView) view.findViewById(R.id.imgbar_text_index);
		mSwitch = (ImageView) view.findViewById(R.id.btn_cctv_switch);
		mCCTVImg = (ImageView) view.findViewById(R.id.routing_cctv_image);
		mIcon = (ImageView) view.findViewById(R.id.icon_type_hint);
		mGroupSpeedBar = (LinearLayout) view.findViewById(R.id.groupSpeedBar);
		mGroupImgNaviBar = (FrameLayout) view.findViewById(R.id.imgbar_navi);
		mNaviPrev = view.findViewById(R.id.imgbar_navi_prev);
		mNaviNext = view.findViewById(R.id.imgbar_navi_next);
	}
	
	private void setListener() {
		mSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				// Toggling re-lays the panel first, then starts or stops the stream to match the
				// new state.
				bOpenCCTVBar = !bOpenCCTVBar;
				setUISetting();
				if (bOpenCCTVBar)
					startCCTV();
				else
					stopCCTV();
				// Only on screen-metrics type 9 in landscape, the body gets 250 px of bottom
				// padding while the bar is open; the same rule is applied in onEnter.
				if(NaviKing.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					if(NaviKingUtils.Screen.GetScreenMetricsType() == 9) {
						if(mGroupCCTVBody != null) {
							if (bOpenCCTVBar)
								mGroupCCTVBody.setPadding(0, 0, 0, 250);
							else
								mGroupCCTVBody.setPadding(0, 0, 0, 0);
						}
					}
				}
			}
		});
		
		View.OnClickListener clickNaviListener = new View.OnClickListener() {
			@Override
			public void onClick(View viewImg) {
				NaviKingService.beepValneVelHome();
				// With a single camera nothing happens; setUISetting also hides the arrows in that
				// case.
				if(mCCTVDatas.length > 1) {
					
					// The generation is bumped before stopping, so a query still running for the
					// previous camera will not restart its stream.
					mQueryGen++;
					stopCCTV();
					
					if(mNaviNext.equals(viewImg)) {
						mIndex++;
					} else if (mNaviPrev.equals(viewImg)) {
						mIndex--;
					}
					// Wraparound example with 3 cameras: prev at index 0 gives -1, which becomes
					// 2; next at index 2 gives 3, which becomes 0.
					if(mIndex < 0) {
						mIndex = mCCTVDatas.length - 1;
					} else if(mIndex >= mCCTVDatas.length) {
						mIndex = 0;
					}
					
					CCTVData data = mCCTVDatas[mIndex];
					
					mPosInfo.setText(data.mCameraName);
					// Moves the dialog's position to the camera, then recenters the map on
					// m_InitLon/m_InitLat.
					setPosition(data.mLocationCamera.lon, data.mLocationCamera.lat);
					NaviEngine.gomap(m_InitLon, m_InitLat);
					getCCTVData(mIndex);
				}
			}
		};
		
		mNaviPrev.setOnClickListener(clickNaviListener);
		mNaviNext.setOnClickListener(clickNaviListener);
	}
	
	
	@Override
	protected void onEnter() {
		
		if(NaviKing.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			if(NaviKingUtils.Screen.GetScreenMetricsType() == 9) {
				if(mGroupCCTVBody != null) {
					if (bOpenCCTVBar)
						mGroupCCTVBody.setPadding(0, 0, 0, 250);
					else
						mGroupCCTVBody.setPadding(0, 0, 0, 0);
				}
			}
		}

		bClickDetour = false;
		
		mMapView.SetShowWeather(false);
		
		if(bCanDetour)
			mBtnLSK.setVisibility(View.VISIBLE);
		else
			mBtnLSK.setVisibility(View.INVISIBLE);
		
		if(mCCTVDatas != null) {
			if(mIndex < mCCTVDatas.length) {
				CCTVData data = mCCTVDatas[mIndex];
				setPosition(data.mLocationCamera.lon, data.mLocationCamera.lat);
				mPosInfo.setText(data.mCameraName);
			}
		}
		
		super.onEnter();
		mMapView.setParentUIControl(R.layout.navi_routing_cctv_detour);
		
		// Loading starts only after the base dialog has entered and the map view has its parent
		// set.
		getCCTVData(mIndex);
		setUISetting();
	}
	
	
	public int getCameraIndex(){
		return mIndex;
	}
	
	/**
	 * Does nothing when no list was set or the index is out of range; labels are updated on the
	 * calling thread and the network work on a new thread.
	 */
	private void getCCTVData(int cctvIndex){
		
		if(mCCTVDatas != null) {
			
			if(cctvIndex < mCCTVDatas.length) {
				final int mCameraID= mCCTVDatas[cctvIndex].mCameraID;
				// Captured here so the reply can be matched against later switches or exits.
				final int gen = mQueryGen;
				// Shown 1-based, e.g. index 0 of 4 cameras reads "1/4".
				mNaviCameraIndex.setText((cctvIndex + 1) + "/" + mCCTVDatas.length );		
				int mColor;
				
				mSpeed = mCCTVDatas[cctvIndex].mSpeed;
				
				if(bShowLoading) {
					mCCTVImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
					mCCTVImg.setImageResource(R.drawable.cctv_loading);
					bShowLoading = false;
				}
				
				// Thresholds: 80 and up green, 61 to 79 yellow, 41 to 60 dark yellow, 0 to 40 red,
				// negative black; e.g. 60 is dark yellow because the yellow test is strictly above
				// 60.
				if (mSpeed>= 80) mColor = R.color.text_cctv_green;
				else if(mSpeed > 60) mColor = R.color.text_cctv_yellow;
				else if (mSpeed > 40) mColor = R.color.text_cctv_dark_yellow;
				else if (mSpeed<=40 && mSpeed >= 0) mColor = R.color.text_cctv_red;
				else mColor = R.color.nBlack;
	
				// -1 marks a missing speed; any other value, including other negatives, is printed
				// as a number.
				if(mSpeed != -1) {
					mLableRoadSpeedHint.setText(mStrHint);
					mLableRoadSpeedKm.setText(mStrKm);
					mLableRoadSpeed.setText(String.valueOf(mSpeed));
				} else {
					//如果 Speed = -1, 則 不顯示 Speed 相關資料
					mLableRoadSpeed.setText(mStrNoSpeed);
					mLableRoadSpeedHint.setText("");
					mLableRoadSpeedKm.setText("");
				}
				
				mLableRoadSpeed.setTextColor(activity.getResources().getColor(mColor));
				
				Thread tQuery = new Thread(new Runnable() {
					@Override
					public void run() {
						
						//Init ws send
						WebServiceCommand cmd = new WebServiceCommand(68);
						cmd.setCameraID(mCameraID);
						GeoBotWSClient client = new GeoBotWSClient();
						client.setCommand(cmd);					
						// syncStart blocks this background thread until the service replies.
						bWsResult = client.syncStart();
						
						if(bWsResult == 1){
							String data = cmd.getRespString();
							CCTVSource dataSrc = new CCTVSource();
							if(dataSrc.parseData(data)) {
								Log.v(TAG, dataSrc.toString());				
								try{
									// The image is Base64-decoded into a bitmap and posted to the
									// view because this runs off the main thread; decode failures
									// and OutOfMemoryError are only printed, and the type and
									// stream steps below still run.
									byte[] byteDatas = Base64.decode(new String(dataSrc.baseImage));
									final Bitmap myBm = BitmapFactory.decodeByteArray(byteDatas, 0, byteDatas.length);
										if(mCCTVImg != null) {
											mCCTVImg.post(new Runnable(){
												@Override
												public void run() {
													mCCTVImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
													mCCTVImg.setImageBitmap(myBm);
												}
											});
										}
								}catch (OutOfMemoryError e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
								mUrl = dataSrc.url;
								// Type 1 selects the video icon and makes this camera eligible for
								// MJPEG streaming.
								bHighway = (dataSrc.type ==  1) ? true: false;
								mIcon.post(new Runnable() {
									@Override
									public void run() {
										mIcon.setImageResource((bHighway) ?
												R.drawable.traffic_cam_type_video : R.drawable.traffic_cam_type_pic);
									}
								});
								
								// Synchronized with stopCCTV; a stream starts only for a highway
								// camera whose query is still current.
								synchronized (UINaviRoutingDetour.this) {
									if(bHighway && gen == mQueryGen) {
										if(bOpenCCTVBar)
											startCCTV();
										else
											stopCCTV();
									}
								}
							}
						} else {
							//取得CCTV FAIL 的圖片
							mCCTVImg.post(new Runnable() {
								@Override
								public void run() {
									mCCTVImg.setScaleType(ImageView.ScaleType.CENTER);
									mCCTVImg.setImageResource(R.drawable.traffic_cam_error);
								}
							});
						}
					}
				});
				
				// The query thread is started only when the camera panel is shown; otherwise only
				// the labels change.
				if(bShowCCTV) {
					tQuery.interrupt();
					tQuery.start();
				}
			}
		}
	}

	/**
	 * Must run before the screen is entered; cctvDatas needs at least one element because its
	 * first speed is read, and the index is reset to the first camera with the loading placeholder
	 * armed.
	 */
	public void setCCTV(boolean showCCTV,boolean openCCTVBar,boolean bDetour,CCTVData[] cctvDatas, String title) {
		mIndex = 0;
		mSpeed = cctvDatas[0].mSpeed;
		bShowCCTV = showCCTV;
		bOpenCCTVBar = openCCTVBar;
		mCCTVDatas = cctvDatas;
		mTitleStr = title;
		bCanDetour = bDetour;
		bShowLoading = true;
	}
	
	private void setUISetting() {
		// When the panel is shown, mCCTVDatas must already be set, since its length decides
		// whether the arrows appear.
		if(!bShowCCTV) {
			mGroupCCTVBody.setVisibility(LinearLayout.GONE);
		} else {
			mGroupCCTVBody.setVisibility(LinearLayout.VISIBLE);
			mGroupImgNaviBar.setVisibility((bOpenCCTVBar) ? LinearLayout.VISIBLE: LinearLayout.GONE);
			mCCTVImg.setVisibility((bOpenCCTVBar) ? ImageView.VISIBLE: ImageView.GONE);
			mSwitch.setImageResource((bOpenCCTVBar) ? R.drawable.arrow_down: R.drawable.arrow_up);
			if(mCCTVDatas.length == 1) {
				mNaviNext.setVisibility(View.INVISIBLE);
				mNaviPrev.setVisibility(View.INVISIBLE);
			} else {
				mNaviNext.setVisibility(View.VISIBLE);
				mNaviPrev.setVisibility(View.VISIBLE);
			}
			int orientation = NaviKing.getOrientation();
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			// Portrait puts the map above the camera body; landscape puts it right of the body
			// while the bar is open and against the parent's left edge when closed.
			switch (orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				lp.addRule(RelativeLayout.ABOVE, R.id.groupCCTVBody);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				if(bOpenCCTVBar){
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
					lp.addRule(RelativeLayout.RIGHT_OF, R.id.groupCCTVBody);
				} else {
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					lp.addRule(RelativeLayout.RIGHT_OF, -1);
				}
				
				
				break;
			}
			LinearLayout maplayout = (LinearLayout) view
					.findViewById(R.id.map_view);
			if (maplayout != null)
				maplayout.setLayoutParams(lp);
				// Runs whether or not the map layout was found, keeping the speed bar above the
				// re-laid-out map.
				mGroupSpeedBar.bringToFront();

		}
	}
	
	@Override
	public void onExit() {
		mMapView.SetShowWeather(true);
		super.onExit();
		// Bumped before stopping so a query still in flight cannot restart a stream after exit.
		mQueryGen++;
		stopCCTV();
	}
	
	
	
	/**
	 * Only highway cameras stream; each call builds a new decoder for the current mUrl with no
	 * frames skipped.
	 */
	public void startCCTV(){
		if(bHighway){
			mjpg = new MJPGDecoder(mCCTVImg);
			mjpg.setSkipFrames(0);
			mjpg.setUrl(mUrl);
			mjpg.start();
		}
	}
	
	public void stopCCTV(){
		synchronized (this) {
			// Sends command 2 to the most recently created decoder while holding the same lock the
			// query thread takes.
			if(bHighway && mjpg != null){
				mjpg.sendCommandMsg(2);
			}
		}
	}
	
	@Override
	protected void loadSubViews() {
	}
	@Override
	protected void unloadSubViews() {
	}
}
