package com.tortafen.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.Toast;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.utility.BaseGoogleAnalytics;

import java.util.List;

/**
 * Base of the setting pages. onCreate runs the page's hooks in order: arguments and extras, layout,
 * views, listeners, then the stored settings and the title. While the page is shown it hears
 * changes of the settings (onSharedPreferenceChanged).
 */
public abstract class BaseSettingActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/** extra naming the part of a common setting page to show (openSettingPage) */
	public static final String EXTRA_LAYOUT_ID = "layout_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onPreSetup(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		readArguments(extras);
		onExtraBundle(extras);
		handleIntent(getIntent());
		initData(extras);
		int layoutId = getLayoutId();
		if (layoutId != 0) {
			setContentView(layoutId);
		}
		if (savedInstanceState != null) {
			onRestoreState(savedInstanceState);
		}
		findViews();
		bindViews();
		initViews();
		setListeners();
		bindListeners();
		initListeners();
		initOther();
		onPrepareSettings();
		loadSettings();
		refreshSwitches();
		refreshValues();
		String title = getPageTitle();
		if (title != null) {
			setTitle(title);
		}
		onSetup(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
		String page = getAnalyticsPageName() != null ? getAnalyticsPageName()
				: getGaPageName() != null ? getGaPageName() : getEventName();
		if (page != null) {
			BaseGoogleAnalytics.startEasyTrackerThenSendPageView(this, page);
		}
	}

	@Override
	protected void onPause() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	// hooks, each page overrides the ones it needs

	public int getLayoutId() {
		return getLayoutResId();
	}

	public int getLayoutResId() {
		return 0;
	}

	public void onPreSetup(Bundle savedInstanceState) {
	}

	public void readArguments(Bundle arguments) {
	}

	public void onExtraBundle(Bundle extras) {
	}

	public void handleIntent(Intent intent) {
	}

	public void initData(Bundle bundle) {
	}

	public void onRestoreState(Bundle savedInstanceState) {
	}

	public void findViews() {
	}

	public void bindViews() {
	}

	public void initViews() {
	}

	public void setListeners() {
	}

	public void bindListeners() {
	}

	public void initListeners() {
	}

	public void initOther() {
	}

	public void onPrepareSettings() {
	}

	public void loadSettings() {
	}

	public void refreshSwitches() {
	}

	public void refreshValues() {
	}

	public void onSetup(Bundle savedInstanceState) {
	}

	public String getPageTitle() {
		return null;
	}

	public String getAnalyticsPageName() {
		return null;
	}

	public String getGaPageName() {
		return null;
	}

	public String getEventName() {
		return null;
	}

	// helpers

	/** True while the page's settings differ from the stored ones (none are held back here). */
	public boolean isDirty() {
		return false;
	}

	public boolean isInMultiWindow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode();
	}

	public void openActivity(Context context, Class<?> page) {
		context.startActivity(new Intent(context, page));
	}

	public void openSettingPage(Context context, Class<?> page, String layoutKey) {
		context.startActivity(new Intent(context, page).putExtra(EXTRA_LAYOUT_ID, layoutKey));
	}

	public void sendGaEvent(String category, int actionResId) {
		BaseGoogleAnalytics.gaCreateEvent(this, category, getString(actionResId), null);
	}

	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void showMessageRes(int messageResId) {
		showMessage(getString(messageResId));
	}

	/** Rebuilds the page's views, e.g. after the screen turned. */
	public void refreshLayout(Activity activity) {
		int layoutId = getLayoutId();
		if (layoutId != 0) {
			activity.setContentView(layoutId);
			findViews();
			bindViews();
			initViews();
			setListeners();
			bindListeners();
			initListeners();
			loadSettings();
			refreshSwitches();
			refreshValues();
		}
	}

	/** Whether an activity of this class is in one of the app's tasks. */
	public boolean isActivityInStack(Class<?> activityClass) {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.AppTask> tasks = am.getAppTasks();
		for (ActivityManager.AppTask task : tasks) {
			ActivityManager.RecentTaskInfo info = task.getTaskInfo();
			if ((info.baseActivity != null && info.baseActivity.getClassName().equals(activityClass.getName()))
					|| (info.topActivity != null && info.topActivity.getClassName().equals(activityClass.getName()))) {
				return true;
			}
		}
		return false;
	}

	public void addBackToNaviMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.action_back_to_navi, Menu.NONE, R.string.navi_return_navi);
	}

	/** Back to the navigation (the app's main activity), closing the setting pages above it. */
	public void backToNavi() {
		Intent intent = new Intent(this, NaviKing.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
}
