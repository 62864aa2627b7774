package com.tortafen.ui.settings;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.SettingsManager;

/**
 * The what's-new note shown over the home screen once after an update. The home screen hides it
 * while another dialog or scene is up (cancelCouponDlg) and shows it again on return (showCouponDlg).
 */
public class UIWhatsNew {

	private static UIMessage mDlg;

	public static void checkWhatsNew() {
		final Activity act = SceneManager.getActivity();
		String version = NaviKing.getAppVersionName(act);
		SettingsManager.setCurrentVersion(Integer.parseInt(version.substring(version.lastIndexOf(".")+1)));

		mDlg = new UIMessage(act, UIMessage.DIALOG_CLOSE);
		mDlg.setMessageTitle(act.getString(R.string.msg_title_whats_new));
		WebView webView = new WebView(act);
		webView.setId(R.id.webview_whats_new);
		webView.loadUrl("file:///android_asset/whats_new.htm");
		mDlg.getMsgContainer().addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mDlg.setNegativeButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				cancelCouponDlg(false);
			}
		});
		mDlg.show();
	}

	public static void showCouponDlg() {
		if (mDlg != null && !mDlg.isShowing())
			mDlg.show();
	}

	/** keep: hide the note only for now, so that showCouponDlg brings it back. */
	public static void cancelCouponDlg(boolean keep) {
		if (mDlg == null)
			return;
		if (keep) {
			mDlg.hide();
		} else {
			mDlg.dismiss();
			mDlg = null;
		}
	}
}
