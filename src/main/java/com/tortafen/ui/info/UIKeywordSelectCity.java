/*
 * Lists cities and, when one is picked, opens the keyboard screen for a keyword, then searches
 * points of interest in that city on a background thread and hands the results to the keyword list
 * screen. init wires the home and back buttons and the list, and the item click sets up the shared
 * keyboard controller with a listener that removes itself on its first callback. The result count
 * decides whether the list screen opens a single hit directly or is shown. The hardware back key
 * replays the back button's click handler.
 */
package com.tortafen.ui.info;

import android.app.ProgressDialog;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

public class UIKeywordSelectCity extends UIControl {

	private static final String TAG = "UIKeywordSelectCity";
	private CompositeButton btnHome, btnBack;
	private ListBox mList;
	private ArrayList<ListItem> cityList;
	private static final String DEFAULT_POI_CLASS = "";
	/**
	 * Passed to the engine search as the result cap of 70 branches.
	 */
	private static final int MAX_RESULT_LIMIT = 70;
	private static final int RESULT_SORT_CONDITION = 3;

	@Override
	protected void init() {
		cityList = new ArrayList<ListItem>();
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mList = (ListBox) view.findViewById(R.id.info_kw_select_city_list);

		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.info_main);
			}
		});

		// The list is bound to this same ArrayList instance, which needRefresh later pushes again.
		mList.initListData(cityList);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				NaviKingService.beepValneVelHome();
				// Captured as final so the keyboard listener can still read the item's tag after
				// the scene has changed.
				final ListItem item = (ListItem) l.getItemAtPosition(position);
				final UIKeyboardInput kbCtrl = (UIKeyboardInput) SceneManager
				.getController(R.layout.keyboard_input);
				kbCtrl.setTitleString(activity.getResources().getString(
						R.string.info_kw_input_title));
				kbCtrl.setInputType(InputType.TYPE_CLASS_TEXT);
				kbCtrl.setInputCondition(1, 0);
				kbCtrl.setSupportedInputs(15);
				kbCtrl.setSaveKeyboardInputMode(true);
				kbCtrl.setActiveInputType(SettingsManager
						.getKeyboardInputMode());
				kbCtrl.setQuickSpellParams(1);
				kbCtrl.EnableConfirmToPrevious(false);
				kbCtrl
				.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
					public void OnInputDone(final CharSequence input) {
						// The listener detaches on its first callback, so later uses of the shared
						// keyboard controller are not routed back here.
						kbCtrl.EnableConfirmToPrevious(false);
						kbCtrl.setKeyboardInputListener(null);
						// Empty input starts no search and shows no dialog.
						if (input.length() != 0) {
							// The keyword is upper-cased before searching, so "abc" is sent as
							// "ABC".
							final String keyword = input.toString()
							.toUpperCase();
							// city code of the selected item, scaled to the engine's format
							final int ctcode = item.getTag() * 100;
							final UIKeywordList kwListCtrl = (UIKeywordList) SceneManager
							.getController(R.layout.info_kw_list);
							String strTitle = activity.getResources()
							.getString(R.string.info_query);
							String strMsg = activity
							.getResources()
							.getString(
									R.string.info_kw_querying_msg);
							// The dialog stays up until the UI-thread runnable below has stored
							// the results and changed scene.
							final ProgressDialog dialog = ProgressDialog
							.show(
									activity,
									strTitle
									+ "\""
									+ input.toString()
									+ "\"",
									strMsg);

							new Thread(new Runnable() {
								public void run() {
									// The blocking engine call runs off the UI thread so the
									// progress dialog can still be drawn.
									final KwnBranch[] searchResults = KwnEngine.GetPoiFindBranches(keyword,
											true, false, ctcode, DEFAULT_POI_CLASS, 0, 0, 0,
											MAX_RESULT_LIMIT, 0);
									// Setting the results and filter on the list controller,
									// changing scenes and dismissing the dialog have to happen on
									// the UI thread.
									activity.runOnUiThread(new Runnable() {
										public void run() {
											final int length = kwListCtrl
											.setSearchResults(
													input.toString(),
													ctcode,
													searchResults);
											kwListCtrl
											.setFilter("00");
											// Exactly one result opens that result directly; zero
											// or several results show the list screen.
											if (length == 1) {
												kwListCtrl
												.openSingleResult();
											} else {
												SceneManager
												.setUIView(R.layout.info_kw_list);
											}
											dialog.dismiss();
										}
									});
								}
							}).start();
						}
					}
				});
				// The keyboard scene is shown only after the listener is installed, so the entered
				// text reaches OnInputDone.
				SceneManager.setUIView(R.layout.keyboard_input);
			}
		});
		Log.v(TAG, " Get all city informations ");
		// The city list starts out empty here.
		cityList.clear();
	}

	@Override
	protected void onEnter() {
		super.onEnter();
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void unloadSubViews() {
	}

	public void needRefresh() {
		// Re-sends the current contents of cityList to the ListBox.
		mList.refreshListData(cityList);
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), " + "keyCode = "
				+ keyCode);
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is always consumed, so a hidden or disabled back button makes it do
			// nothing rather than fall through to the base class.
			result = true;
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener clickListener = btnBack.getOnClickListener();
				if (clickListener != null)
					clickListener.onClick(btnBack);
			}
		} else {
			// Every key other than back is left to the base controller.
			result = super.onKeyPressed(keyCode, event);
		}
		return result;
	}
}
