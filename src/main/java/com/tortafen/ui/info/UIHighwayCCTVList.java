/*
 * Lists the CCTV cameras attached to one highway ID near the current position, sorted by distance,
 * and opens a camera's photo when a row is tapped. Callers set the highway with setHighwayID and
 * request a rebuild with needRefresh; onEnter then rebuilds the list at most once per request
 * through getNearByList. getNearByList fills CAIECCTV when the CCTV engine handle is available,
 * and otherwise sets CAIECCTV to null and fills CAIE from the bus engine. Each row's tag is its
 * index into whichever array was filled. A tapped camera is fetched through the shared connecting
 * scene, Base64-decoded into a Bitmap and shown in the photo scene.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.CameraInfoEx;
import com.tortafen.jni.CameraInfoEx_CCTV;
import com.tortafen.jni.KwnEngine;
import com.tortafen.navi.LocationEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.BusNtvEngineManager;
import com.tortafen.utility.CCTVNtvEngineManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.kobjects.base64.Base64;

/**
 * 依附附近快速道路路名下的CCTV監視器畫面
 */

public class UIHighwayCCTVList extends UIControl {

	private ListBox mListHighway;
	private CompositeButton mBtnHome, mBtnBack;
	private TextView mLabelNotAvailable;

	/**
	 * Set true in init and by needRefresh(), and cleared once onEnter has rebuilt the list, so
	 * re-entering the scene keeps the existing list unless a rebuild was requested.
	 */
	private boolean needRefresh;
	private int mHighwayID;

	/**
	 * Written by the Exec runnable of a photo request and read by its postExec; one set is shared
	 * by both photo loaders.
	 */
	private Bitmap bm;
	private byte mWsResult;
	/**
	 * At most one of these arrays is used at a time; a non-null CAIECCTV marks that the current
	 * list came from the CCTV engine.
	 */
	private CameraInfoEx[] CAIE;
	private CameraInfoEx_CCTV[] CAIECCTV;

	private final int IC_TRAFFIC = R.drawable.icon_small_traffic_off;
	private final int IC_TRAFFIC_HL = R.drawable.icon_small_traffic_off;

	@Override
	protected void init() {
		// Starts true so the first onEnter builds the list.
		this.needRefresh = true;
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mLabelNotAvailable = (TextView) view.findViewById(R.id.label_not_available);
		mListHighway = (ListBox) view.findViewById(R.id.highway_cctv_list_list);
		// Gives the ListBox an empty data set, so it has data before the first refreshList.
		mListHighway.initListData(new ArrayList<ListItem>(0));

		mListHighway.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
				NaviKingService.beepValneVelHome();
				ListItem item = (ListItem) parent.getItemAtPosition(position);
				// The tag is the row's index into the array sorted in getNearByList, so it stays
				// valid only while that array has not been rebuilt.
				int index = item.getTag();
				// When CAIECCTV is null the list was built from the bus engine fallback, so CAIE
				// holds the camera for this index.
				if (CAIECCTV != null) {
					updatePhotoCCTV(CAIECCTV[index]); // 這裡從mListHighway
														// view中獲取的index,
														// 由getNearByList函式形成
				} else {
					updatePhoto(CAIE[index]); // 這裡從mListHighway view中獲取的index,
												// 由getNearByList函式形成
				}
			}
		});
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnBack.setOnClickListener(onBtnBack);
	}

	@Override
	protected void loadSubViews() {
		// 目前沒功能
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		// 如果需要更新列表的話
		if (needRefresh) {
			// 更新列表內容資訊函示
			refreshList();
			needRefresh = false;
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
		// 目前沒功能

	}

	/**
	 * 刷新附近依附快速道路路名下的CCTV列表資訊的函式
	 */
	private void refreshList() {
		// Position is passed as degrees times 1E06 truncated to int, e.g. latitude 25.0339641
		// becomes 25033964.
		ArrayList<ListItem> list = getNearByList((int) (LocationEngine.currPos.Lat * 1E06), (int) (LocationEngine.currPos.Lon * 1E06), mHighwayID);
		mListHighway.refreshListData(list);
		// An empty result hides the list and shows the not-available label instead.
		if (list.size() > 0) {
			mListHighway.setVisibility(View.VISIBLE);
			mLabelNotAvailable.setVisibility(View.INVISIBLE);
		} else {
			mListHighway.setVisibility(View.INVISIBLE);
			mLabelNotAvailable.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 此函式相當簡單, 單純設定needRefresh為true
	 */
	public void needRefresh() {
		needRefresh = true;
	}

	/**
	 * 設定依附快速道路路名的ID, 藉此可以查詢有哪些CCTV資訊
	 * 
	 * @param hwID 依附快速道路路名的ID
	 */
	public void setHighwayID(int hwID) {
		mHighwayID = hwID;
		
	}

	/**
	 * 查詢監視器圖片的函式
	 * 
	 * @param info
	 */
	private void updatePhoto(CameraInfoEx info) {
		// Exec sends web service command 30 with the camera ID; postExec reads the saved result,
		// and only the value 1 counts as success.
		final CameraInfoEx info1 = info;
		final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
		final GeoBotWSClient client = new GeoBotWSClient();

		final WebServiceCommand cmd = new WebServiceCommand(30);
		
		final UICCTVPhoto control = (UICCTVPhoto) SceneManager.getController(R.layout.info_cctv_photo);
		// The camera info is handed to the photo scene before the request, so it is already set
		// when that scene is shown.
		control.setCameraInfo(info1);

		Runnable Exec = new Runnable() {

			public void run() {
				// 設定Camera資料
				cmd.setCameraID(info1.Camera_ID);
				client.setCommand(cmd);

				// 執行，回傳結果
				mWsResult = client.syncStart();
			}
		};
		Runnable postExec = new Runnable() {

			public void run() {
				if (mWsResult == 1) {
					byte[] bytes = cmd.getRespImage();
					// 將BASE64的字串資料解碼
					byte[] imgData = Base64.decode(new String(bytes));
					// 將解碼後的資料轉成Picture，並且顯示在下列畫面上。
					bm = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);

					control.setPhoto(bm);

					control.setPreviousView(R.layout.info_city_cctv_list);

					SceneManager.setUIView(R.layout.info_cctv_photo);

				} else {
					// Any result other than 1 shows the connection-failed message, and no scene
					// change happens.
					webConn.showConnFailedMsg();
				}
			}
		};

		// Cancelling does nothing here.
		Runnable cancel = new Runnable() {

			public void run() {

			}
		};

		// The connecting scene owns the request from here on: start runs Exec, then postExec, or
		// cancel if the request is cancelled.
		webConn.setRunnables(Exec, postExec, cancel);

		webConn.start();
	}

	/**
	 * Same flow as updatePhoto, but for a camera read from the CCTV engine, which is stored with
	 * setCameraInfo_CCTV.
	 */
	private void updatePhotoCCTV(CameraInfoEx_CCTV info) {
		final CameraInfoEx_CCTV info1 = info;
		final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
		final GeoBotWSClient client = new GeoBotWSClient();

		final WebServiceCommand cmd = new WebServiceCommand(30);
		
		final UICCTVPhoto control = (UICCTVPhoto) SceneManager.getController(R.layout.info_cctv_photo);
		control.setCameraInfo_CCTV(info1);

		Runnable Exec = new Runnable() {

			public void run() {
				// 設定Camera資料
				cmd.setCameraID(info1.Camera_ID);
				client.setCommand(cmd);

				// 執行，回傳結果
				mWsResult = client.syncStart();
			}
		};
		Runnable postExec = new Runnable() {

			public void run() {
				if (mWsResult == 1) {
					byte[] bytes = cmd.getRespImage();
					// 將BASE64的字串資料解碼
					byte[] imgData = Base64.decode(new String(bytes));
					// 將解碼後的資料轉成Picture，並且顯示在下列畫面上。
					bm = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);

					control.setPhoto(bm);

					control.setPreviousView(R.layout.info_city_cctv_list);

					SceneManager.setUIView(R.layout.info_cctv_photo);

				} else {
					webConn.showConnFailedMsg();
				}
			}
		};

		Runnable cancel = new Runnable() {

			public void run() {

			}
		};

		webConn.setRunnables(Exec, postExec, cancel);

		webConn.start();
	}

	/**
	 * 從db讀取依附路名的附近CCTV資訊詳細, 依距離排序
	 * @param lat : 目前所在位置的緯度值 * 10的6次方
	 * @param lon : 目前所在位置的經度值 * 10的6次方
	 * @param hwID :依附路名ID
	 * 回傳值:listview
	 */
	private ArrayList<ListItem> getNearByList(int lat, int lon, int hwID) {
		ArrayList<ListItem> list = new ArrayList<ListItem>();
		ListItem item;
		int icon = IC_TRAFFIC;
		int iconHL = IC_TRAFFIC_HL;

		// A handle greater than 0 means the CCTV engine is available; otherwise the bus engine's
		// camera data is used.
		int h = CCTVNtvEngineManager.getCCTV();
		int count;
		if (h > 0) { // 如果有CCTV資訊
			// The native call returns how many cameras match; the read call that follows fetches
			// that many records.
			count = BusNtvEngine.CCTVGetCameraByHWID(h, hwID, lat, lon);
			
			Log.d("UIHighwayCCTVList", "count=" + count + " , hwId="+ hwID);
			CAIECCTV = new CameraInfoEx_CCTV[count];
			CAIECCTV = BusNtvEngine.CCTVReadCameraData(h, count);
			Comparator<CameraInfoEx_CCTV> comperator = new Comparator<CameraInfoEx_CCTV>() {

				@Override
				public int compare(CameraInfoEx_CCTV object1, CameraInfoEx_CCTV object2) {
					// Sorts ascending by ref_distance, nearest camera first.
					return object1.ref_distance == object2.ref_distance ? 0 : object1.ref_distance > object2.ref_distance ? 1 : -1;
				}
			};
			Arrays.sort(CAIECCTV, comperator);
		} 
		else {
			int h1 = BusNtvEngineManager.getBus();
			// Cleared so the click handler and the loop below take the CAIE branch.
			CAIECCTV = null;
			count = BusNtvEngine.GetCameraByHWID(h1, hwID, lat, lon);
			Log.d("UIHighwayCCTVList", "count=" + count + " , hwId="+ hwID);
			CAIE = new CameraInfoEx[count];
			CAIE = BusNtvEngine.ReadCameraData(h1, count);
			Comparator<CameraInfoEx> comperator = new Comparator<CameraInfoEx>() {
	
				@Override
				public int compare(CameraInfoEx object1, CameraInfoEx object2) {
					return object1.ref_distance == object2.ref_distance ? 0 : object1.ref_distance > object2.ref_distance ? 1 : -1;
				}
			};
			Arrays.sort(CAIE, comperator);
		}

		// One formatter serves every row, so the fraction digits are set again for each camera.
		NumberFormat nf = NumberFormat.getInstance();
		for (int i = 0; i < count; i++) {
			if (CAIECCTV != null) {
				String area = KwnEngine.GetCityTownNameFromPosition(CAIECCTV[i].Lon, CAIECCTV[i].Lat); // 拿監視器位置的經緯度去地圖找區域下來
				// ref_distance is divided by 1000 and shown with the kilometre unit, so it is in
				// metres. At 100000 or more, one decimal is shown: 123456 gives 123.5. Below that,
				// two decimals are shown: 5432 gives 5.43.
				float dist = (float) CAIECCTV[i].ref_distance / 1000;
				if (CAIECCTV[i].ref_distance >= 100000) {
					nf.setMaximumFractionDigits(1);
					nf.setMinimumFractionDigits(1);
				} else {
					nf.setMaximumFractionDigits(2);
					nf.setMinimumFractionDigits(2);
				}
				item = new ListItem(icon, iconHL, CAIECCTV[i].POINAME,
						area, nf.format(dist), "公里");

			} else {
				String area = KwnEngine.GetCityTownNameFromPosition(CAIE[i].Lon, CAIE[i].Lat); // 拿監視器位置的經緯度去地圖找區域下來
				float dist = (float) CAIE[i].ref_distance / 1000;
				if (CAIE[i].ref_distance >= 100000) {
					nf.setMaximumFractionDigits(1);
					nf.setMinimumFractionDigits(1);
				} else {
					nf.setMaximumFractionDigits(2);
					nf.setMinimumFractionDigits(2);
				}
				item = new ListItem(icon, iconHL, CAIE[i].POINAME,
						area, nf.format(dist), "公里");
			}
			// 這個tag會在後面點按時用來取得index
			item.setTag(i);
			list.add(item);
		}

		return list;
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		// The back key runs the back button's listener only when that button is shown and enabled,
		// yet the key is consumed in either case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}
			return true;
		} else
			return super.onKeyPressed(keyCode, event);
	}

	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.home);
		}
	};

	/**
	 * Returns to the highway selection scene.
	 */
	private View.OnClickListener onBtnBack = new View.OnClickListener() {
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.info_select_highway);
		}
	};
}
