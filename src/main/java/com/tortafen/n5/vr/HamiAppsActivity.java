/*
 * Launches a Hami Apps purchase when created and reports a successful transaction to
 * UiVoiceRestore. SetPurchaseData must be called before the activity starts, because onCreate
 * reads the product id from that static item.
 */
package com.tortafen.n5.vr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tortafen.n5.HamiPurchaseAgent;
import com.tortafen.n5.ui.vr.UiVoiceRestore;

import net.emome.hamiapps.sdk.StoreService;
import net.emome.hamiapps.sdk.store.Transaction;

public class HamiAppsActivity extends Activity{
	private static PurchaseData mPurchaseData = null;
	private Activity activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		try{
		    activity = this;
			HamiPurchaseAgent.purcachseItem(this, PurchaseManager.getProductID(this, mPurchaseData));
		}catch(NullPointerException npe){
			npe.printStackTrace();
		}
	}
		
	public static void SetPurchaseData(PurchaseData _data)
	{
		mPurchaseData = _data;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intentData){
		Transaction transaction = null;
		// Only request code 28835 is handled. Success with data records the transaction, and the
		// activity finishes whether or not the purchase succeeded; any other code only shows a
		// failure toast.
		if(requestCode == 28835){
			if(intentData != null && resultCode == RESULT_OK)
			{
				transaction = StoreService.getTransactionInfo(this, intentData.getExtras());
				
				UiVoiceRestore.setPurchaseResultDone();
				UiVoiceRestore.setTransactionTransaction(transaction);
			}
			activity.finish();
		}else{
			Toast.makeText(this, "購買失敗", Toast.LENGTH_SHORT).show();
		}	
	}
	
	
}
