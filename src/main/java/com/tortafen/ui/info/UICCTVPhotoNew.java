/*
 * Shows a traffic camera screen in one of two modes, chosen by whichever setter ran last. In
 * highway mode, setCameraInfos supplies a JSON list of cameras. The selector steps through that
 * list with wraparound; each step stops the MJPG decoder, fetches that camera's still image and
 * stream URL on a worker thread via web service command 68, then restarts the decoder on the UI
 * thread. In normal mode, setCameraInfo supplies one camera, and a once-per-second counter
 * refetches its still image whenever it reaches zero. onEnter starts and onExit stops the stream
 * and counter, and mIsActive tells late network results whether the screen is still shown.
 */
package com.tortafen.ui.info;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.CameraInfoEx_CCTV;
import com.tortafen.model.CCTVSource;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.utility.MJPGDecoder;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class UICCTVPhotoNew extends UIControl	 {
	private static final String TAG = "UICCTVPhotoNew";
	
	private CompositeButton mBtnViewMap;
	private TextView mTitle, mCCTVName, mIndexCount;
	private ImageView mCCTVImage, mTitleSeparator;
	private TextSwitcher mTextCounter;
	private TextSelector mCameraSelector;
	private View mTitlePart, mCounterPart;
	/**
	 * Seconds left before the normal-mode photo is refetched; reset to 60 by reset() and after
	 * each fetch starts.
	 */
	private int counter = 60;
	/**
	 * Non-null while a stream decoder is running; startCCTV does nothing while it is set, so
	 * stopCCTV must clear it before a new URL can take effect.
	 */
	private MJPGDecoder mjpg = null;
	private int mCameraType;	// 分別為 找路高速公路(CCTV_ROAD_HIGHWAY) 和 找路一般(CCTV_ROAD_NORMAL)的攝影機
	/**
	 * Index into mCameraInfos; it stays within 0..length-1 because the selector listener wraps it
	 * at both ends.
	 */
	private int mSelCameraIndex = 0, mSelCameraID;
	private String mSelCameraName, mSelCameraUrl, mNodeTitle;
	private double mSelCameraLat, mSelCameraLon;
	private Bitmap mPhotoBmp;
	/**
	 * Null in normal mode after reset(); onExit and the map button use this null check to tell the
	 * modes apart.
	 */
	private JSONArray mCameraInfos;
	private CameraInfoEx_CCTV mCameraInfo_CCTV;
	/**
	 * isCounterOn keeps loadSubViews from posting a second counter tick while one is already
	 * scheduled.
	 */
	private boolean isCounterOn = false, isRefreshData = true;
	/**
	 * Read on the UI thread by the fetch callback, so a result that arrives after onExit does not
	 * restart the stream.
	 */
	private boolean mIsActive = false;
	
	
	// Initiate back/map button and cctv title, counter interface
	@Override
	protected void init() {
		
		CompositeButton button = (CompositeButton) view.findViewById(R.id.btn_home);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		button = (CompositeButton) view.findViewById(R.id.btn_back);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				returnToPrevious();
			}
		});
		
		mBtnViewMap = (CompositeButton) view.findViewById(R.id.btn_viewmap);
		mBtnViewMap.setOnClickListener(btnViewMapListener);	
		
		mTitle = (TextView) view.findViewById(R.id.title);
		mCCTVName = (TextView) view.findViewById(R.id.cctv_name);
		mIndexCount = (TextView) view.findViewById(R.id.camera_selector_index_count);
		mCCTVImage = (ImageView) view.findViewById(R.id.cctv_image);
		mTitleSeparator = (ImageView) view.findViewById(R.id.title_separator);
		mCameraSelector = (TextSelector) view.findViewById(R.id.camera_selector);
		mCameraSelector.setTextSelectorEventListener(cameraSelectorListener);
		mTitlePart = view.findViewById(R.id.title_part);
		mCounterPart = view.findViewById(R.id.counter_part);
		mTextCounter = (TextSwitcher)view.findViewById(R.id.cctv_update_counter);
		mTextCounter.setFactory(new ViewSwitcher.ViewFactory() {
			public View makeView() {
				TextView text = new TextView(activity);
				text.setTextColor(Color.RED);
				text.setTextSize(activity.getResources().getDimension(R.dimen.h1));
				text.setGravity(Gravity.CENTER);
				text.setMaxEms(1);
				text.setMinEms(1);
				return text;
			}
		});
	}

	
	/*******************************************************************************************************************************/
	
	
	@Override
	protected void loadSubViews() {
		
		// Load cctv info into layout
		if (mCameraInfos != null && mCameraType == CCTVSource.CCTV_ROAD_HIGHWAY) {
			// Loads name, ID and coordinates of the selected camera first, so the name and map
			// position used below belong to it.
			getCameraInfoByIndex(mSelCameraIndex);
			if (isRefreshData) {
				int cameraCount = mCameraInfos.length();
				CharSequence[] stringList = new CharSequence[cameraCount];
				
				for (int i=0; i<cameraCount; ++i) {
					try {
						String cameraName = mCameraInfos.getJSONObject(i).getString("Camera_Name");
						// Copies the whole name as a CharSequence; if a JSONException is thrown,
						// that slot stays null.
						stringList[i] = cameraName.subSequence(0, cameraName.length());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// Passes true only when there is exactly one camera.
				mCameraSelector.setStringList(stringList, (stringList != null && stringList.length == 1) ? true : false);
				mCameraSelector.setTextContent(mSelCameraIndex);
			}
			
			mIndexCount.setVisibility(View.VISIBLE);
			// Shows a 1-based position, e.g. index 2 of 5 cameras displays "3/5".
			mIndexCount.setText(String.valueOf(mSelCameraIndex+1) + "/" + String.valueOf(mCameraInfos.length()));
		}
		
		// Refresh title of the patrol/kmpt
		if (mNodeTitle != null)
			mTitle.setText(mNodeTitle.subSequence(0, mNodeTitle.length()));
		else
			mTitle.setText(R.string.cctv_search_title);
		
		// Refresh CCTV name
		if (mSelCameraName != null)		
			mCCTVName.setText(mSelCameraName.subSequence(0, mSelCameraName.length()));
		
		if (mCameraType == CCTVSource.CCTV_ROAD_HIGHWAY) {
			
			// Enable or disable camera selector, title bar as these are patrol/kmpt
			mCameraSelector.setVisibility(View.VISIBLE);
			mIndexCount.setVisibility(View.VISIBLE);
			mTitlePart.setVisibility(View.GONE);
			mTitleSeparator.setVisibility(View.GONE);
			mCounterPart.setVisibility(View.GONE);
		
		} else {
			mCameraSelector.setVisibility(View.GONE);
			mIndexCount.setVisibility(View.GONE);
			mTitlePart.setVisibility(View.VISIBLE);
			mTitleSeparator.setVisibility(View.VISIBLE);
			mCounterPart.setVisibility(View.VISIBLE);
			
			// the UI part for normal CCTV
			mTextCounter.setText(String.valueOf(counter));
			// Starts the once-per-second tick only if none is pending; onExit clears the flag, so
			// re-entering restarts it.
			if (!isCounterOn) {
				mTextCounter.postDelayed(rUpdateCounter, 1000);
				isCounterOn = true;
			}
		}
	}

	
	@Override
	protected void unloadSubViews() {
	}
	
		
	@Override
	protected void onEnter() {	
		super.onEnter();
		mIsActive = true;
				
		if (NaviKing.getOrientation() == 2 && NaviKingUtils.Screen.GetScreenMetricsType() == 9) {
			// Clear cctv frame layout as landscape to get better clearance
			LinearLayout m_cctv_view = (LinearLayout) view.findViewById(R.id.cctv_view);
            if(mCCTVImage != null) {
            	m_cctv_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            	m_cctv_view.setGravity(Gravity.TOP);
            }
		}
		
		// Only highway mode streams; normal mode relies on the counter refresh instead.
		if (mCameraInfos != null && mCameraType == CCTVSource.CCTV_ROAD_HIGHWAY)
			startCCTV();
		
		// Restores the last still image, such as the bitmap passed to a setter or the latest
		// normal-mode refresh.
		if (mPhotoBmp != null)
			mCCTVImage.setImageBitmap(mPhotoBmp);
		
	}
	
	
	/*******************************************************************************************************************************/

	
	// Clear cctv and counter messages
	@Override
	protected void onExit() {
		super.onExit();
		mIsActive = false;
		// stopCCTV is only reached when a camera list is set, so normal mode has no decoder to
		// stop here.
		if (mCameraInfos != null)
			stopCCTV();
		// Cancels the pending tick so the counter stops while the screen is hidden.
		mTextCounter.removeCallbacks(rUpdateCounter);
		isCounterOn = false;
	}
	
	
	// Reset Camera Data / Photo
	public void reset() {
		counter = 60;
		mSelCameraIndex = 0;
		mPhotoBmp = null;
		mCameraInfos = null;
		mCameraInfo_CCTV = null;
		mNodeTitle = null;
		// Makes the next loadSubViews rebuild the selector list from the new camera data.
		isRefreshData = true;
	}

	
	// Set highway camera list
	public void setCameraInfos(String nodeTitle, String firstCameraUrl, Bitmap bmp, JSONArray cameraInfos) {
		// Needs mSelCameraIndex matching the list; after reset() it is 0, so the first camera's
		// URL pairs with index 0.
		mNodeTitle = nodeTitle;
		mSelCameraUrl = firstCameraUrl;
		mCameraInfos = cameraInfos;
		mPhotoBmp = bmp;
		mCameraType = CCTVSource.CCTV_ROAD_HIGHWAY;
	}
		
		
	// Set normal camera info
	public void setCameraInfo(CameraInfoEx_CCTV info, Bitmap bmp) {
		mCameraInfo_CCTV = info;
		mSelCameraID = info.Camera_ID;
		mSelCameraName = info.POINAME;
		// Integer coordinates are divided by one million, e.g. 121500000 becomes 121.5.
		mSelCameraLat = (double)info.Lat/1000000;
		mSelCameraLon = (double)info.Lon/1000000;
		mPhotoBmp = bmp;
		mCameraType = CCTVSource.CCTV_ROAD_NORMAL;
	}
	
	
	/*******************************************************************************************************************************/
	
	
	// Get new selected CCTV info, JSON style update
	private void getCameraInfoByIndex(int index) {
		try {
			// If a key is missing, the fields read before it are updated and the rest keep the
			// previous camera's values.
			JSONObject jsonObj = mCameraInfos.getJSONObject(index);
			mSelCameraName = jsonObj.getString("Camera_Name");
			mSelCameraID = jsonObj.getInt("Camera_ID");
			mSelCameraLat = (double)jsonObj.getInt("Lat")/1000000;
			mSelCameraLon = (double)jsonObj.getInt("Lon")/1000000;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/*******************************************************************************************************************************/
	
	
	// Show the selected camera position on the map dialog
	private View.OnClickListener btnViewMapListener = new View.OnClickListener() {
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
	
			String title;
			// Highway mode titles the map with the node title; normal mode uses the camera name.
			if (mCameraInfos != null)
				title = mNodeTitle;
			else
				title = mSelCameraName;

			// The dialog is configured before it is shown, so setUIView displays the new position
			// and labels.
			MapDialog mapDlg = (MapDialog) SceneManager.getController(R.layout.navi_map_dialog);
			mapDlg.clearCache();
			mapDlg.setTitle(activity.getString(R.string.cctv_map_title));
			mapDlg.setPositionText(title);
			mapDlg.setPosition(mSelCameraLon, mSelCameraLat);
			mapDlg.mBtnLSK.setVisibility(View.INVISIBLE);
			mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.close));
			mapDlg.mBtnRSK.setLabelCenter(true);
			
			SceneManager.setUIView(R.layout.navi_map_dialog);	
		}
	};
		
	
	// get bitmap from server and call start cctv
	private void loadKMPTCameraDataFromWeb(final int cameraID) {
		// The loading image stays if the response fails to parse, because nothing below replaces
		// it in that case.
		mCCTVImage.setImageResource(R.drawable.cctv_loading);
		new Thread(new Runnable() {
			public void run() {
				GeoBotWSClient client = new GeoBotWSClient();
				
				WebServiceCommand cmd = new WebServiceCommand(68);
				cmd.setCameraID(cameraID);
				client.setCommand(cmd);
				// Blocks this worker thread until the response arrives, which is why the call is
				// kept off the UI thread.
				client.syncStart();
				
				String data = cmd.getRespString();
				CCTVSource dataSrc = new CCTVSource();
				if (dataSrc.parseData(data)) {
					// The response carries the image as Base64 text, decoded to raw bytes and then
					// to a Bitmap.
					byte[] byteDatas = Base64.decode(new String(dataSrc.baseImage));
					final Bitmap firstBmp = BitmapFactory.decodeByteArray(byteDatas, 0, byteDatas.length);
					// The URL is stored on the UI thread, and only for the camera still selected,
					// so the decoder picks up that camera's URL.
					final String url = dataSrc.url;
					mPhotoBmp = null;
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// Drops the result if the user has moved to another camera since the
							// request; the newer request will apply its own result.
							if (cameraID != mSelCameraID)
								return;
							mSelCameraUrl = url;
							mCCTVImage.setImageBitmap(firstBmp);
							if (mIsActive)
								startCCTV();
						}
					});
				}
			}
		}).start();
	}
	
	
	// cctv thread
	private void startCCTV() {
		if (mjpg == null) {
			// The decoder draws frames straight into mCCTVImage, replacing the still image set by
			// the fetch.
			mjpg = new MJPGDecoder(mCCTVImage);
			mjpg.setSkipFrames(1);
			mjpg.setUrl(mSelCameraUrl);
			mjpg.start();
		}
	}

	
	// stop cctv thread
	private void stopCCTV() {
		if (mjpg != null) {
			// After sending the command, the reference is dropped so the next startCCTV builds a
			// fresh decoder with the current URL.
			mjpg.sendCommandMsg(2);
			mjpg = null;
		}
	}

	
	// Refresh camera name and image
	private void refreshCamera() {
		// Stopping first keeps the old stream from drawing over the new camera while its data
		// loads.
		stopCCTV();
		getCameraInfoByIndex(mSelCameraIndex);
		loadKMPTCameraDataFromWeb(mSelCameraID);
	}

	
	// Update cctv counter text and reload the cctv photo from the server
	private Runnable rUpdateCounter = new Runnable() {
		public void run() {
			// Counting uses a post-decrement, so a tick with counter 3 shows "3" and leaves 2; the
			// tick that finds 0 shows "0" and starts a fetch.
			if (counter == 0) {
				mTextCounter.setText(String.valueOf(counter));
				counter = 60;
				
				final String msg = activity.getResources().getString(R.string.data_loading);
				// The modal dialog stays up until the fetch finishes, whether it succeeds or
				// fails.
				final ProgressDialog dialog = ProgressDialog.show(activity, null, msg);
				
				new Thread(new Runnable() {
					public void run() {
						GeoBotWSClient client = new GeoBotWSClient();
						WebServiceCommand cmd = new WebServiceCommand(68);
						// Only normal mode posts this runnable, and setCameraInfo has set
						// mCameraInfo_CCTV by then.
						cmd.setCameraID(mCameraInfo_CCTV.Camera_ID);
						client.setCommand(cmd);
						client.syncStart();
						String data = cmd.getRespString();

						CCTVSource dataSrc = new CCTVSource();
						if (dataSrc.parseData(data)) {
							byte[] byteDatas = Base64.decode(new String(dataSrc.baseImage));
							final Bitmap bmp = BitmapFactory.decodeByteArray(byteDatas, 0, byteDatas.length);
							activity.runOnUiThread(new Runnable() {
								public void run() {
									mPhotoBmp = bmp;
									mCCTVImage.setImageBitmap(bmp);
									mTextCounter.setText(String.valueOf(counter));
									// The next tick is posted only after the fetch completes, so
									// the countdown pauses during the request.
									mTextCounter.postDelayed(rUpdateCounter, 1000);
									dialog.dismiss();
								}
							});
						} else {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									mTextCounter.setText(String.valueOf(counter));
									mTextCounter.postDelayed(rUpdateCounter, 1000);
									dialog.dismiss();
								}
							});
						}
					}
				}).start();
			
			} else {
				mTextCounter.setText(String.valueOf(counter--));
				mTextCounter.postDelayed(rUpdateCounter, 1000);
			}
		}
	};


	/**
	 * Reached only in highway mode, where the selector is visible, so mCameraInfos is non-null.
	 */
	protected TextSelector.TextSelectorEventListener cameraSelectorListener = new TextSelector.TextSelectorEventListener() {
		public void onTextLeftClick() {
			int cameraCount = mCameraInfos.length(); 
			if (cameraCount > 1) {				
				// Moving left from the first camera wraps to the last, e.g. index 0 of 5 becomes 4
				// and shows "5/5".
				if (mSelCameraIndex <= 0) {
					mSelCameraIndex = mCameraInfos.length()-1;
				} else {
					mSelCameraIndex--;
				}
				refreshCamera();
				mIndexCount.setVisibility(View.VISIBLE);
				mIndexCount.setText(String.valueOf(mSelCameraIndex+1) + "/" + String.valueOf(mCameraInfos.length()));
			}
		}
		
		public void onTextRightClick() {
			int cameraCount = mCameraInfos.length();
			if (cameraCount > 1) {				
				// Moving right from the last camera wraps to index 0.
				if (mSelCameraIndex >= mCameraInfos.length()-1) {
					mSelCameraIndex = 0; 
				} else {
					mSelCameraIndex++;
				}
				refreshCamera();
				mIndexCount.setVisibility(View.VISIBLE);
				mIndexCount.setText(String.valueOf(mSelCameraIndex+1) + "/" + String.valueOf(mCameraInfos.length()));
			}
		}
		
		public void OnTextContentChanged(int index, CharSequence originalValue, CharSequence newValue) {
		}
	};

	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i(TAG, toString() + ".onKeyPressed(), keyCode = " + keyCode + ", getAction() = " + event.getAction());
		
		boolean isProcessed = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			{
				// Only the key-down event triggers the back action; key-up and other keys fall
				// through to the superclass.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
					if (btnBack != null) {
						View.OnClickListener ClickListener = btnBack.getOnClickListener();
						if (ClickListener != null) {
							ClickListener.onClick(btnBack);
							isProcessed = true;
						}
					}
				}
			} break;
		}
		
		// Events not handled here go to the superclass handler.
		return isProcessed ? isProcessed : super.onKeyPressed(keyCode, event);
	}
}
