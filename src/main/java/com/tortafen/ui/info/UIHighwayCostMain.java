/*
 * Runs the highway toll query screen: the user picks a start and an end interchange, a car type
 * and whether an eTag is installed, then asks for the cost. Pressing a select button records which
 * end is being chosen in nSelectType and opens the interchange list. The list data is fetched with
 * command 85 and cached in SharedPreferences. The chosen name and id come back through
 * selectStartAndEndText. The query sends command 84 through the shared connecting screen and turns
 * the three route options in the reply into text for the result screen.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.coupon.Utils.Utils;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.SettingsManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CheckBox;
import com.tortafen.widget.ClickButton;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen controller driven by SceneManager, which looks up other controllers by layout id and
 * switches views.
 */
public class UIHighwayCostMain extends UIControl {
	private static final String TAG = "UINationalHighwayCostMain";

	/**************** UI Controls ****************/
	private CompositeButton mBtnHome;
	private CompositeButton mBtnCancel;
	private CompositeButton mBtnQuery;

	private ClickButton mBtnSelectStart;
	private ClickButton mBtnSelectEnd;

	private TextSelector mSelectorCarType;

	private CheckBox mETagCheckBox;

	/**************** UI Controls ****************/

	private static final int TYPE_NO_SELECTED = 0;
	private static final int TYPE_START = 1;
	private static final int TYPE_END = 2;

	/**
	 * Records which button opened the interchange list so that selectStartAndEndText knows which
	 * end to fill; init resets it to TYPE_NO_SELECTED.
	 */
	private int nSelectType;

	/**
	 * Static, so the chosen interchanges survive when this controller is re-created; an empty
	 * string means nothing is chosen.
	 */
	private static String selectStartIC_Id;
	private static String selectEndIC_Id;

	private static String selectStartName;
	private static String selectEndName;

	/**
	 * Written by the Exec runnable and read afterwards by postExec; a value of 1 is treated as
	 * success.
	 */
	private int mWsResult;

	/************************** Highway Data Cache **************************/
	private static final String KEY_HIGHWAY_ROAD_CACHE_HW = "highway_road_cache_hw";
	private static final String KEY_HIGHWAY_ROUTE_CACHE_HW = "highway_route_cache_hw";
	/**
	 * Preferences file holding the road and route lists, each stored as JSON array text under its
	 * own key.
	 */
	private static final String PREF_COST_CACHE = "COST_Cache_HW";

	/**
	 * Per instance and set only after a successful fetch, so the first selection in each instance
	 * goes to the web even when the cache is already full.
	 */
	private boolean mIsHighwayCacheInitialized = false;

	/************************** Highway Data Cache **************************/

	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnCancel = (CompositeButton) view.findViewById(R.id.info_btn_cancel);
		mBtnQuery = (CompositeButton) view.findViewById(R.id.btn_query);

		mBtnSelectStart = (ClickButton) view.findViewById(R.id.selectStart);
		mBtnSelectEnd = (ClickButton) view.findViewById(R.id.selectDestination);

		mSelectorCarType = (TextSelector) view.findViewById(R.id.car_type_selector);
		mSelectorCarType.setTextSelectorEventListener(selectCarType);

		mETagCheckBox = (CheckBox) view.findViewById(R.id.e_tag_checkbox);

		mBtnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});

		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.info_main);
			}
		});

		mBtnSelectStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				nSelectType = TYPE_START;
				selectIC();
			}
		});

		mBtnSelectEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				nSelectType = TYPE_END;
				selectIC();
			}
		});

		mBtnQuery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				NaviKingService.beepValneVelHome();

				// Checks run in order: both ends chosen, then the ends differ, then the query;
				// equal ids show the failure dialog without any network call.
				if (isSelectedSatrtAndEnd()) {
					if (selectStartIC_Id.equals(selectEndIC_Id)) {
						showCalErrorMsg();
					} else {
						queryCost();
					}
				} else {
					showErrorDialog();
				}

			}
		});

		// The setting is saved right away, and queryCost reads it back when the query starts.
		mETagCheckBox.setCheckBoxEventListener(new CheckBox.CheckBoxEventListener() {

			@Override
			public void OnCheckStateChanged(CheckBox view, boolean checked) {

				if (checked) {
					SettingsManager.setIsinstalledETag(activity, true);
				} else {
					SettingsManager.setIsinstalledETag(activity, false);
				}
			}
		});

		// The null-to-empty replacements below keep the equals calls in isSelectedSatrtAndEnd and
		// updateSelected from throwing on first use.
		nSelectType = TYPE_NO_SELECTED;

		if (selectStartIC_Id == null) {
			selectStartIC_Id = "";
		}
		if (selectEndIC_Id == null) {
			selectEndIC_Id = "";
		}
		if (selectStartName == null) {
			selectStartName = "";
		}
		if (selectEndName == null) {
			selectEndName = "";
		}
	}

	private TextSelector.TextSelectorEventListener selectCarType = new TextSelector.TextSelectorEventListener() {

		@Override
		public void OnTextContentChanged(int index, CharSequence originalValue, CharSequence newValue) {
			// Maps the shown text back to an index by comparing it with the first four entries of
			// highway_cost_type; text that matches none of them leaves the stored type unchanged.
			String[] arry = activity.getResources().getStringArray(R.array.highway_cost_type);

			if (newValue != null) {
				if (newValue.equals(arry[0])) {
					SettingsManager.setHighwayCostSelectedType(0);
				} else if (newValue.equals(arry[1])) {
					SettingsManager.setHighwayCostSelectedType(1);
				} else if (newValue.equals(arry[2])) {
					SettingsManager.setHighwayCostSelectedType(2);
				} else if (newValue.equals(arry[3])) {
					SettingsManager.setHighwayCostSelectedType(3);
				}
			}
		}

		@Override
		public void onTextLeftClick() {
		}

		@Override
		public void onTextRightClick() {
		}
	};

	/**
	 * Stores a chosen name and id for one end; any nSelectType other than TYPE_START, including
	 * TYPE_NO_SELECTED, fills the end fields.
	 */
	public void selectStartAndEndText(String strName, String selectId) {

		if (nSelectType == TYPE_START) {
			selectStartName = strName;
			mBtnSelectStart.setText(selectStartName);
			selectStartIC_Id = selectId;
		} else {
			selectEndName = strName;
			mBtnSelectEnd.setText(selectEndName);
			selectEndIC_Id = selectId;
		}

	}

	private void selectIC() {

		// getCCTVCache returns an empty array when the key is missing or unparseable, and an empty
		// array forces a web load.
		JSONArray roadArray = getCCTVCache(KEY_HIGHWAY_ROAD_CACHE_HW);
		JSONArray routeArray = getCCTVCache(KEY_HIGHWAY_ROUTE_CACHE_HW);

		if (roadArray.length() == 0 || routeArray.length() == 0 || mIsHighwayCacheInitialized == false) {
			loadHighwayDataFromWeb();
		} else {
			UIHighwayCostSelectList ctrl = (UIHighwayCostSelectList) SceneManager
					.getController(R.layout.info_highway_cost_select_list);
			ctrl.needRefresh();

			ctrl.setHighwayData(roadArray, routeArray);
			SceneManager.setUIView(R.layout.info_highway_cost_select_list);
		}

	}

	/**
	 * True when the SDK level from Utils is 8 or higher.
	 */
	protected boolean CheckAndroidVersion() {
		return Utils.GetSdkVersion() >= 8;
	}

	@Override
	protected void loadSubViews() {
		Log.d(TAG, "loadSubViews");
	}

	@Override
	protected void unloadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();
		Log.d(TAG, "onEnter");

		// Refreshes the controls from the settings and the static fields, so a choice made on the
		// list screen shows up when this screen is entered again.
		updateSelected();
	}

	private void updateSelected() {

		int s = SettingsManager.getHighwayCostSelectedType();
		mSelectorCarType.setTextContent(s);

		boolean bInstallETag = SettingsManager.getIsinstalledETag();
		mETagCheckBox.setChecked(bInstallETag);

		// An empty name leaves the button's current text in place.
		if (!selectStartName.equals("")) {
			mBtnSelectStart.setText(selectStartName);
		}
		if (!selectEndName.equals("")) {
			mBtnSelectEnd.setText(selectEndName);
		}
	}

	@Override
	protected void onExit() {
		super.onExit();

		Log.d(TAG, "onExit");
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean handled = true;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back runs the cancel button's listener, so it gives the same beep and returns to
				// info_main.
				mBtnCancel.getOnClickListener().onClick(mBtnCancel);
				break;
			default:
				handled = super.onKeyPressed(keyCode, event);
				break;
		}

		return handled;
	}

	/**
	 * Clears the ids, so the query will ask for a selection again, but sets the names to prompt
	 * strings; updateSelected then writes those prompts onto the buttons.
	 */
	public void cleanSelectStatus() {

		Resources res = activity.getResources();

		selectStartIC_Id = "";
		selectEndIC_Id = "";

		selectStartName = res.getString(R.string.highway_cost_btn_select_start_ic);
		selectEndName = res.getString(R.string.highway_cost_btn_select_end_ic);
	}

	protected void initMsgTextSize() {
		Resources r = activity.getResources();

	}

	/**
	 * UIInternetConnecting takes three runnables: Exec makes the blocking syncStart call, postExec
	 * handles the result, and cancel only hides the connecting view.
	 */
	private void loadHighwayDataFromWeb() {
		UIInternetConnecting webConn = (UIInternetConnecting) SceneManager
				.getController(R.layout.weblocation_internet_connecting);

		final GeoBotWSClient client = new GeoBotWSClient();
		final WebServiceCommand cmd = new WebServiceCommand(85);

		Runnable Exec = new Runnable() {
			@Override
			public void run() {
				client.setCommand(cmd);
				mWsResult = client.syncStart();
			}
		};

		Runnable postExec = new Runnable() {
			@Override
			public void run() {
				if (mWsResult == 1) {
					try {
						// The first object of the reply must hold both "road" and "route"; road is
						// saved first, so if route is missing road stays cached while the flag
						// stays false.
						JSONArray roadArray = cmd.getRespJsonArray().getJSONObject(0).getJSONArray("road");
						saveHighwayCostCache(KEY_HIGHWAY_ROAD_CACHE_HW, roadArray.toString());

						JSONArray routeArray = cmd.getRespJsonArray().getJSONObject(0).getJSONArray("route");
						saveHighwayCostCache(KEY_HIGHWAY_ROUTE_CACHE_HW, routeArray.toString());

						mIsHighwayCacheInitialized = true;
						UIHighwayCostSelectList ctrl = (UIHighwayCostSelectList) SceneManager
								.getController(R.layout.info_highway_cost_select_list);
						ctrl.setHighwayData(roadArray, routeArray);
						SceneManager.setUIView(R.layout.info_highway_cost_select_list);
					} catch (JSONException e) {
						Log.e("CCTVSearch", "JSON array parse error!");
					}
				} else {
					Log.e("CCTVSearch", "GET_KMPT_ROAD web service error!");
				}

				// The connecting view is hidden after success, a parse failure or a service error
				// alike.
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);

			}
		};

		Runnable cancel = new Runnable() {
			@Override
			public void run() {
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};

		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	}

	/**
	 * Rebuilds the cached array from its stored text; a missing key reads as "", which fails to
	 * parse and yields an empty array.
	 */
	public JSONArray getCCTVCache(String key) {
		SharedPreferences pref = activity.getSharedPreferences(PREF_COST_CACHE, Context.MODE_PRIVATE);
		String data = pref.getString(key, "");

		JSONArray result;
		try {
			result = new JSONArray(data);
		} catch (JSONException e) {
			result = new JSONArray();
		}

		return result;
	}

	public String saveHighwayCostCache(String key, String data) {
		SharedPreferences pref = activity.getSharedPreferences(PREF_COST_CACHE, Context.MODE_PRIVATE);
		// commit writes synchronously; the data is returned as passed.
		pref.edit().putString(key, data).commit();
		return data;
	}

	private boolean isSelectedSatrtAndEnd() {
		return !selectStartIC_Id.equals("") && !selectEndIC_Id.equals("");
	}

	private void showErrorDialog() {

		Resources res = activity.getResources();

		final UIMessage msgDialog = new UIMessage(activity, 3);

		msgDialog.setMessageTitle(res.getString(R.string.highway_cost_main_title));
		msgDialog.setMessageBody(res.getString(R.string.highway_cost_main_no_select_body_hint));
		msgDialog.setMessageBodyText(res.getString(R.string.highway_cost_main_no_select_body_text_hint), Gravity.CENTER, 0);

		msgDialog.setNegativeButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();

				// Hides any connecting view before dismissing and showing the main screen again.
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);

				msgDialog.dismiss();

				SceneManager.setUIView(R.layout.info_highway_cost_main);

			}
		});
		msgDialog.show();
	}

	@Override
	public void rotate() {
		bRotate = true;
	}

	/**
	 * Car type and eTag are read when the query is set up, while the interchange ids are read
	 * inside Exec.
	 */
	private void queryCost() {

		UIInternetConnecting webConn = (UIInternetConnecting) SceneManager
				.getController(R.layout.weblocation_internet_connecting);

		final GeoBotWSClient client = new GeoBotWSClient();
		final WebServiceCommand cmd = new WebServiceCommand(84);

		final boolean bETag = SettingsManager.getIsinstalledETag();
		// Stored indices 0 to 3 are sent as 1 to 4.
		final int carType = SettingsManager.getHighwayCostSelectedType() + 1;

		Runnable Exec = new Runnable() {
			@Override
			public void run() {
				cmd.setGetETagSearchBody(selectStartIC_Id, selectEndIC_Id, carType, bETag);
				client.setCommand(cmd);
				mWsResult = client.syncStart();
			}
		};

		Runnable postExec = new Runnable() {
			@Override
			public void run() {

				if (mWsResult == 1) {
					// The connecting view is hidden here only on success; on failure the error
					// dialog's button hides it.
					SceneManager.hideUIView(R.layout.weblocation_internet_connecting);

					try {
						// The values under "money", "fast" and "dist" are JSON text that is parsed
						// a second time; each must hold cost_time, cost_money, meter and msg. A
						// missing key or a bad number lands in the catch block, which only prints
						// the stack trace and leaves the screen as it is.
						JSONObject getJsonObjectResponse = new JSONObject(cmd.getRespString());

						if (isCalSuccess(getJsonObjectResponse)) {
							// cheaper
							String resp = getJsonObjectResponse.getString("money");

							JSONObject jsonObjCheaper = new JSONObject(resp);
							String timeCheaper = jsonObjCheaper.getString("cost_time");
							String moneyCheaper = jsonObjCheaper.getString("cost_money");
							String meterCheaper = jsonObjCheaper.getString("meter");
							String msgCheaper = jsonObjCheaper.getString("msg");

							// Appends the currency suffix to the amount for display.
							moneyCheaper = moneyCheaper + " 元";

							// fast
							String respFast = getJsonObjectResponse.getString("fast");

							JSONObject jsonObjBest = new JSONObject(respFast);
							String timeBest = jsonObjBest.getString("cost_time");
							String moneyBest = jsonObjBest.getString("cost_money");
							String meterBest = jsonObjBest.getString("meter");
							String msgBest = jsonObjBest.getString("msg");

							moneyBest = moneyBest + " 元";

							// dist
							String respDist = getJsonObjectResponse.getString("dist");

							JSONObject jsonObjDist = new JSONObject(respDist);
							String timeDist = jsonObjDist.getString("cost_time");
							String moneyDist = jsonObjDist.getString("cost_money");
							String meterDist = jsonObjDist.getString("meter");
							String msgDist = jsonObjDist.getString("msg");

							moneyDist = moneyDist + " 元";

							UIHighwayCostResult ctrl = (UIHighwayCostResult) SceneManager
									.getController(R.layout.info_highway_cost_result);

							// Each option receives its time as hours : minutes, its money text,
							// its distance in km and its route with one leg per line.
							ctrl.setCheaperInfo(transferHour(timeCheaper), moneyCheaper, transferKM(meterCheaper),
									transferRoutingMsg(msgCheaper));
							ctrl.setBestInfo(transferHour(timeBest), moneyBest, transferKM(meterBest),
									transferRoutingMsg(msgBest));
							ctrl.setDistInfo(transferHour(timeDist), moneyDist, transferKM(meterDist),
									transferRoutingMsg(msgDist));

							// Resets the scroll position so the result screen opens at the top.
							ctrl.setScrollviewTop();
							SceneManager.setUIView(R.layout.info_highway_cost_result);
						} else {
							showCalErrorMsg();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showCalErrorMsg();
				}
			}
		};

		Runnable cancel = new Runnable() {
			@Override
			public void run() {
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};

		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	}

	private void showCalErrorMsg() {
		Resources res = activity.getResources();

		final UIMessage msgDialog = new UIMessage(activity, 3);

		//計算失敗
		msgDialog.setMessageTitle(res.getString(R.string.highway_cost_calculator_result_title));
		msgDialog.setMessageBody(res.getString(R.string.highway_cost_result_fail_message1));
		msgDialog.setMessageBodyText(res.getString(R.string.highway_cost_result_fail_message2), Gravity.CENTER, 0);

		msgDialog.setNegativeButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();

				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);

				msgDialog.dismiss();

				SceneManager.setUIView(R.layout.info_highway_cost_main);
			}
		});
		msgDialog.show();
	}

	/**
	 * Succeeds only when "status" reads as the string "1"; a missing status is caught and gives
	 * false.
	 */
	private boolean isCalSuccess(JSONObject respons) {
		boolean bResult = false;
		try {
			String status_ok = respons.getString("status");

			if (status_ok.equals("1")) {
				bResult = true;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bResult;
	}

	private String transferRoutingMsg(String path) {
		// Puts a line break before each arrow so every leg of the route starts on its own line.
		String result = path.replace("→", "\n→");

		return result;
	}

	private String transferHour(String time) {

		// Takes the time as whole minutes; a non-numeric value throws NumberFormatException, which
		// queryCost's catch block absorbs.
		int nTime = Integer.valueOf(time);

		// Example: 125 gives hour 2 and min 5, shown as "2 : 05"; 45 gives "0 : 45".
		int min = nTime % 60;
		int hour = nTime / 60;

		String strHour = null;
		String strMin = null;

		if (hour <= 0) {
			strHour = String.valueOf("0");
		} else {
			strHour = String.valueOf(hour);
		}

		// Pads the minutes to two digits.
		if (min < 10) {
			strMin = "0" + String.valueOf(min);
		} else {
			strMin = String.valueOf(min);

		}

		String result = strHour + " : " + strMin;

		return result;
	}

	private String transferKM(String meter) {

		String strMeter = meter;

		int nMeter = Integer.valueOf(strMeter);

		// Keeps the hundreds digit and drops the rest, truncating instead of rounding: 12345 gives
		// 12 and 3, shown as "12.3 km", and 950 shows as "0.9 km".
		int _100_meter = (nMeter % 1000) / 100;
		nMeter = nMeter / 1000;

		return String.valueOf(nMeter) + "." + _100_meter + " km";
	}

}
