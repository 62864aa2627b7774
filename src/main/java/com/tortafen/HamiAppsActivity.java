/*
 * Runs one Hami Apps purchase. onCreate starts the purchase for the product in the static purchase
 * data, which SetPurchaseData must set before the activity starts. onActivityResult hands the
 * outcome to the purchase detail screen and then finishes. A transaction is read only when data is
 * present and the result is RESULT_OK; otherwise null is passed along.
 */
package com.tortafen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tortafen.model.PurchaseData;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.settings.UIPurchaseDetail;
import com.tortafen.utility.HamiPurchaseAgent;
import com.tortafen.utility.PurchaseManager;

import net.emome.hamiapps.sdk.StoreService;
import net.emome.hamiapps.sdk.store.Transaction;

/**
 * 
 * 中華電信「Hami Apps」付費機制用
 * 
 *
 */
public class HamiAppsActivity extends Activity {

	private Activity activity;
	/**
	 * Static so the value survives between the caller setting it and this activity being created.
	 */
	private static PurchaseData mPurchaseData = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		try {
			activity = this;
			HamiPurchaseAgent.purcachseItem(this, PurchaseManager.getProductID(mPurchaseData));

		} catch (NullPointerException npe) {

			npe.printStackTrace();

		}
	}

	public static void SetPurchaseData(PurchaseData purchaseData) {
		mPurchaseData = purchaseData;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// request code of the Hami Apps purchase
		if (requestCode == 28835663) {

			Transaction trans = null;

			if ((data != null) && (resultCode == RESULT_OK)) {
				trans = StoreService.getTransactionInfo(SceneManager.getActivity(), data.getExtras());

			}

			try {
				UIPurchaseDetail uiPurchaseDetail = (UIPurchaseDetail) SceneManager
						.getController(R.layout.setting_purchase_detail);

				if (uiPurchaseDetail != null) {
					uiPurchaseDetail.SetPurchaseResultDone();
					uiPurchaseDetail.runPurchaseActivityResult(resultCode, trans);
				}

			} catch (NullPointerException npe) {

				npe.toString();
			}

			// finish HamiPurchase AppsActivity
			activity.finish();
		} else {

			// Any other request code shows a failure toast and leaves the activity open.
			Toast.makeText(HamiAppsActivity.this, "購買失敗", Toast.LENGTH_SHORT).show();
		}
	}

}
