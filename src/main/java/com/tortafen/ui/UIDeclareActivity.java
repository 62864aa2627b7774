/*
 * Shows a one-time notice screen and sends the user on to navigation once they agree. createIntent
 * picks this screen while the stored declare flag is unset and NaviKing otherwise. Agreeing stores
 * the flag, starts NaviKing and closes this screen. Leaving clears the shortcut notification and
 * ends the process. setListener relies on findViews having already assigned both buttons.
 */
package com.tortafen.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.utility.AutoKingHelper;
import com.tortafen.utility.NotificationHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;

public class UIDeclareActivity extends BaseActivity {

	CompositeButton agreeButton;
	CompositeButton leaveButton;

	/**
	 * Once the agree button has stored the flag, every later call returns an intent straight to
	 * NaviKing, so the notice is not shown again.
	 */
	public static Intent createIntent(Context context) {
		if (!SettingsManager.hasShowedDeclare(context)) {
			return new Intent(context, UIDeclareActivity.class);
		} else {
			return new Intent(context, NaviKing.class);
		}
	}

	private void launchNaviAndFinish() {
		{
			Intent i = new Intent(UIDeclareActivity.this, NaviKing.class);
			// NEW_TASK is added only when the navigation UI task is not running.
			if (!AutoKingHelper.isNaviUiTaskRunning(UIDeclareActivity.this)) {
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			startActivity(i);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.declare_info;
	}

	@Override
	protected void getBundle(Bundle bundle) {
	}

	@Override
	public void findViews() {
		agreeButton = (CompositeButton) findViewById(R.id.btn_agree);
		leaveButton = (CompositeButton) findViewById(R.id.btn_disagree);
	}

	@Override
	public void setListener() {
		agreeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is written before navigation starts, so a later createIntent call skips
				// this screen even if the process dies right after.
				SettingsManager.setShowedDeclare(UIDeclareActivity.this, true);
				launchNaviAndFinish();
				finish();
			}
		});

		leaveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The notification is cleared first, because System.exit ends the process.
				NotificationHelper.clearShortcut(UIDeclareActivity.this);
				System.exit(0);
				finish();
			}
		});
	}

	void hideActionBarLogo() {
		// getActionBar returns null when the theme has no action bar, so the logo settings are
		// applied only when one exists.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideActionBarLogo();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item is hidden only if this menu contains it; the null check covers a menu without
		// that item.
		MenuItem mi = menu.findItem(R.id.action_back_to_navi);
		if (mi != null) {
			mi.setVisible(false);
		}
		return true;
	}
}
