/*
 * Shows the voice-recognition restore or purchase screen and drives its single button down one of
 * three paths, chosen by the restore code read from the bundle: 1003 takes the Hami Apps route,
 * 1006 the Google billing route, and any other value leads to voice registration. onCreate fills
 * the texts, clears the update flag and loads the Hami purchase data. When the network works and
 * in-app purchase is on, it also starts a price or status query whose callbacks later rewrite the
 * button text and click handler. A Hami purchase runs in HamiAppsActivity under request code
 * 28835, and its outcome returns through onActivityResult, which reads the static flag raised by
 * setPurchaseResultDone.
 */
package com.tortafen.n5.ui.vr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.n5.MarketBilling;
import com.tortafen.n5.VRUtils;
import com.tortafen.n5.vr.HamiAppsActivity;
import com.tortafen.n5.vr.PurchaseData;
import com.tortafen.n5.vr.PurchaseManager;
import com.tortafen.n5.vr.VRHelper;
import com.tortafen.n5.vr.VrRestoreHelper;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.ClientUpdateHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;

import net.emome.hamiapps.sdk.store.Product;
import net.emome.hamiapps.sdk.store.ProductRequestCallback;
import net.emome.hamiapps.sdk.store.Transaction;

public class UiVoiceRestore extends BaseActivity {
	// region Fields
	public static final int TOAST_STATE_NORMAL = 0, TOAST_STATE_DEBUG = 1; 
	/**
	 * Restore code from the bundle; it stays -1 when no bundle arrives, which sends setViews, the
	 * status query and the button click into their default (register) branches.
	 */
	private int mVRstore = -1;
	private Button mBtnReinstallorRegister;
	private TextView tvRestoreContent, tvRestoreNote;
	/**
	 * Hami purchase data loaded in initHamiPurchaseVRData; bPurchase is true when PurchaseManager
	 * already finds this item bought, and then doOnlinePurchase does nothing.
	 */
	private PurchaseData mPurchaseData;
	/**
	 * Static, so the value is shared by every instance of this screen; it is written only through
	 * setTransactionTransaction.
	 */
	private static Transaction mTransaction;
	private boolean bPurchase = false;
	/**
	 * Static flag raised by setPurchaseResultDone and consumed once by runPurchaseActivityResult,
	 * which resets it to false.
	 */
	private static boolean bReviceResult = false;
	
	// endregion Fields
	
	// region Override Methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViews();
		clearVersionFlag();
		initHamiPurchaseVRData();
		// Runs after initHamiPurchaseVRData because the Hami query passes mPurchaseData.
		updateVRstatusBackground();
	}

	@Override
	public int getLayoutId() {
		return R.layout.vr_restore;
	}

	@Override
	public void getBundle(Bundle bundle) {
		if (bundle != null) {
			// getInt returns 0 when the key is absent, so a bundle without it also lands in the
			// default branches.
			mVRstore = bundle.getInt("getRestoreVersion");
            VRUtils.EntryPage.setId(bundle.getInt("BUNDLE_VOICE_ENTRY_PAGE"));
		} 
	} 
	// endregion Override Methods

	// region Public Methods
	
	public static void setTransactionTransaction(Transaction transaction){
		mTransaction = transaction;
	}
	
	public static void setPurchaseResultDone(){
		bReviceResult = true;
	}
	
	public void updateVRstatusBackground() {
		// Nothing is queried offline or when in-app purchase is off, so the button keeps the text
		// setViews gave it.
		if (Utility.isNetworkWorking(this) && VRUtils.FLAG_VR_IAP) {
			// purchase 
			switch (mVRstore) {
			case 1003:
				// The Hami product callback writes the loaded price onto the button.
				VrRestoreHelper.queryHamiProVRItem(this, mPurchaseData,
						mProductQueryCallBack);
				break;
			case 1006:
				// The Google callback records the purchase state and either shows the price or
				// opens the VR page.
				VrRestoreHelper.queryGoogleProVrStatus(this,
						getQueryCallBack(this)); 
				break;
			default:
				break;
			}
		}
	}

	public void showToast(final String text, final int state) {
		// Posted to the UI thread so callers on any thread can use it.
		runOnUiThread(new Runnable() {
			public void run() {
				switch (state) {
				case TOAST_STATE_NORMAL:
					Toast.makeText(UiVoiceRestore.this, text, Toast.LENGTH_SHORT).show();
					break;
				case TOAST_STATE_DEBUG:
					if( DebugHelper.checkOpen()) {
						Toast.makeText(UiVoiceRestore.this, text, Toast.LENGTH_LONG).show();
					}
					break;
				default: break;
				}
			}
		});
	}
	
	/**
	 * 正常付款結束後執行這個Function
	 * 在onActivityResult會去判斷是否付款有執行到
	 * @param resultCode
	 * @param transaction
	 */
	public void runPurchaseActivityResult(int resultCode, Transaction transaction) {
		// Only a flagged result counts as success: the Hami status is queried again and the flag
		// cleared, so a later result without a new confirmation shows the purchase-failed toast.
		if (bReviceResult) {
			VrRestoreHelper.queryHamiProVrstatus(this); 
			bReviceResult = false;
		} else
			showToast("購買失敗", TOAST_STATE_NORMAL);
	}
	
	// endregion Public Methods

	// region Private Methods
	private void initHamiPurchaseVRData() {		
        // Loaded before the check because checkPurchaseItem tests this data.
        mPurchaseData = VrRestoreHelper.getHamiPurchaseData(this);
        bPurchase = PurchaseManager.checkPurchaseItem(this,mPurchaseData);        
    }
	
	private void clearVersionFlag() {
		ClientUpdateHelper.clearVersionFlag();
	}
	
	// connect hami pro vr 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intentData) {
		// 28835 is the request code doOnlinePurchase uses; a result for any other request shows
		// the purchase-failed toast.
		if(requestCode == 28835){
			try {
				// A NullPointerException thrown while handling the result is caught and dropped.
				runPurchaseActivityResult(requestCode, mTransaction);
			} catch (NullPointerException e) {
				e.toString();
			}
		} else {
			Toast.makeText(UiVoiceRestore.this, "購買失敗", Toast.LENGTH_SHORT).show();
		}
    }

    // Starts the Hami Apps purchase flow when the item has not been bought yet
    private void doOnlinePurchase() {
        if(!bPurchase) {
            Intent hamiIntent = new Intent();
            // The purchase data is handed over through a static setter before the activity starts,
            // since the intent carries no extras.
            HamiAppsActivity.SetPurchaseData(mPurchaseData);
            hamiIntent.setClass(this, HamiAppsActivity.class);
            startActivityForResult(hamiIntent, 28835);
        }
    }
	
	// region Google Pro View Methods
	private MarketBilling.QueryCallBack getQueryCallBack(final Context ctx){
		
		// The callback updates the button from billing results; ctx is also used for settings and
		// resources.
		MarketBilling.QueryCallBack queryCallBack  = new MarketBilling.QueryCallBack() {
			
			
			@Override
			public void showToast(String text) {
				DebugLog.toast(ctx, DebugLog.MARKET_BILLING_N5,text);
			}
			
			@Override
            public void getPurchaseStatus(boolean hasbuy,String price) {
            	if(hasbuy){
            		// With in-app purchase on, the user taps the finished-purchase button to go
            		// on; with it off, the VR page opens at once.
            		SettingsManager.setHasVRPurchase(ctx,true);
            		if(VRUtils.FLAG_VR_IAP){
            			mBtnReinstallorRegister.setText(R.string.buy_vr_finish);
            			mBtnReinstallorRegister.setOnClickListener(onClickOpenVRPage);
            		}else {
                        openVrPage();
                    }
            	}else{
            		// When the item is not bought, only a 1006 device with in-app purchase on
            		// shows the price on the button; every other case gets the install-error
            		// dialog built from the two strings.
            		SettingsManager.setHasVRPurchase(ctx,false);
            		String title = ctx.getResources().getString(R.string.vr_install_error_title);
            		String content = ctx.getResources().getString(R.string.vr_install_error_msg);
            		boolean isGooglePro = (DeviceHelper.getAppVerion(UiVoiceRestore.this) == 1006) ? true : false ;
            		if(VRUtils.FLAG_VR_IAP && isGooglePro){
            			mBtnReinstallorRegister.setText(price);
            		}else{
            			VrRestoreHelper.showUnPurchaseDialog(ctx, title, content);
            		}
            	}
            }
			
			View.OnClickListener onClickOpenVRPage = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openVrPage();
				}
			};
			
			void openVrPage(){
				// Finishing after starting the VR entrance keeps Back from returning here.
				Intent intent = VRHelper.getVrEntranceFromDownLoad(UiVoiceRestore.this , 1);
				startActivity(intent);
				finish();
			}
		};
		
		return queryCallBack;
	}
	
	private MarketBilling.PurchaseVRCallBack getPurchaseCallBack(){
		MarketBilling.PurchaseVRCallBack purchaseCallBack  = new MarketBilling.PurchaseVRCallBack() {
			
			@Override
            public void onCompleted(boolean isbuy,String price) {
            	// A completed purchase is stored, the VR entrance opens and the button shows the
            	// finished text; otherwise the button shows the returned price.
            	if(isbuy){
            		SettingsManager.setHasVRPurchase(UiVoiceRestore.this,true);
            		Intent intent = VRHelper.getVrEntranceFromDownLoad(UiVoiceRestore.this , 1);
            		startActivity(intent);
            		mBtnReinstallorRegister.setText(R.string.buy_vr_finish);
            	}else{
            		mBtnReinstallorRegister.setText(price);
            	}
            }

			@Override
            public void onFail() {}
		};
		return purchaseCallBack;
	}
	// endregion
	
	// region Hami pro Methods
	ProductRequestCallback mProductQueryCallBack = new ProductRequestCallback() {

        @Override
        public void onError(String arg0, int arg1) {
            // Posted to the button so the text change runs on the UI thread; after a query error
            // the button keeps saying the price is loading.
            mBtnReinstallorRegister.post(new Runnable() {
                @Override
                public void run() {
                    mBtnReinstallorRegister.setText("價格讀取中");
                }
            });
        } 

        @Override
        public void onResult(String nonce, final Product[] products,
                             String[] invalidIdentifiers, boolean moreFlag) {
            try {
                mBtnReinstallorRegister.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only the first product is read, and its price is cut to a whole
                            // number: 149.5 becomes 149, and the button reads NT149.0 because the
                            // int is widened back to float. The value 149 is then stored in
                            // PurchaseManager's list at this item's index.
                            int index = mPurchaseData.getIndex();
                            float price = (int)products[0].getPrice();
                            mBtnReinstallorRegister.setText("NT" + price);
                            ((PurchaseData) PurchaseManager.getPurchaseDatas(UiVoiceRestore.this).get(index))
                                    .setPrice((int)price);
                        } catch (Exception e) {
                            // An empty product array, a bad index or any other exception shows the
                            // price-failure text.
                            mBtnReinstallorRegister.setText(R.string.get_price_fail);
                        }
                    }
                });
            } catch (ArrayIndexOutOfBoundsException npe) {
                npe.printStackTrace();
                mBtnReinstallorRegister.setText(R.string.get_price_fail);
            }
        }
    };
	// endregion

	// region Others
	public void setViews() {
		// Both purchase codes get the same texts, picked by the in-app purchase flag; every other
		// code gets the register content and button text.
		switch (mVRstore) {
		case 1003:
			// update vr button
			updateButtonText();
			
			if(VRUtils.FLAG_VR_IAP){
				tvRestoreContent.setText(getResources().getString(R.string.vr_buy_content));
				tvRestoreNote.setText(getResources().getString(R.string.vr_buy_content_note));
			} else {
				tvRestoreContent.setText(getResources().getString(R.string.vr_install_content));
				tvRestoreNote.setText(getResources().getString(R.string.vr_install_content_note));
			}
			break;
		case 1006:
			// update vr button
			updateButtonText();
			
			if(VRUtils.FLAG_VR_IAP){
				tvRestoreContent.setText(getResources().getString(R.string.vr_buy_content));
				tvRestoreNote.setText(getResources().getString(R.string.vr_buy_content_note));
			} else {
				tvRestoreContent.setText(getResources().getString(R.string.vr_install_content));
				tvRestoreNote.setText(getResources().getString(R.string.vr_install_content_note));
			}
			break;
		default:
			tvRestoreContent.setText(getResources().getString(R.string.vr_register_content));
			mBtnReinstallorRegister.setText(getResources().getString(R.string.vr_register));
			break;
		}
	}  

	private void updateButtonText() {
		// Decided by the device's app version rather than mVRstore: only 1003 or 1006 with in-app
		// purchase on shows the loading-price text, which a query callback later replaces.
		boolean isHamiPro = (DeviceHelper.getAppVerion(UiVoiceRestore.this) == 1003) ? true : false ;
		boolean isGooglePro = (DeviceHelper.getAppVerion(UiVoiceRestore.this) == 1006) ? true : false ;
		if(VRUtils.FLAG_VR_IAP && (isHamiPro || isGooglePro)){
			mBtnReinstallorRegister.setText(getResources().getString(R.string.vr_load_price));
		}else{
			mBtnReinstallorRegister.setText(getResources().getString(R.string.vr_install));
		}
	} 

	@Override
	public void findViews() {
		mBtnReinstallorRegister = (Button) findViewById(R.id.btn_reinstall_or_register);
		tvRestoreContent = (TextView) findViewById(R.id.tv_restore_content);
		tvRestoreNote = (TextView) findViewById(R.id.tv_restore_content_note);
	}

	@Override
	public void setListener() {
		mBtnReinstallorRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same three-way split on mVRstore as in setViews.
				switch (mVRstore) {
				case 1003:
					queryOrBuyHamiProVR();
					break;
				case 1006:
					queryOrBuyGoogleProVR();
					break;
				default:
					// click event
					Intent intent = new Intent(UiVoiceRestore.this, UiVoiceRegister.class);
					// NO_HISTORY keeps the register screen out of the back stack, and this screen
					// is finished as well.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(intent);
					finishActivity();
					break;
				}
			}
		});
	}

	private void finishActivity() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Always reports the item as handled, whatever super returned.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			backToPrevios();
			break;
		default:
			break;
		}
		return true;
	}

	private void backToPrevios() {
		// CLEAR_TOP removes activities above an existing copy of the previous target before this
		// screen finishes.
		Intent intent = new Intent(this, BaseVoiceActivity.getBackPreviousTarget());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(intent);
		finish();
	}
	
	private void queryOrBuyHamiProVR(){
		
		// hami 
		if (Utility.checkWorkStatusThenShowAlertDialogIfUnavailable(this)) {
			boolean isHamiPro = (DeviceHelper.getAppVerion(UiVoiceRestore.this) == 1003) ? true : false ;
			// Buys online only on a 1003 device with in-app purchase on; otherwise it only queries
			// the existing Hami status, and nothing runs at all unless the work-status check
			// returned true.
			if(VRUtils.FLAG_VR_IAP && isHamiPro){
				// online purchase
				doOnlinePurchase();
			} else {
				VrRestoreHelper.queryHamiProVrstatus(this);
			}
		} ; 
	}  

	private void queryOrBuyGoogleProVR(){
		
		// google item checkout
		if (Utility.checkWorkStatusThenShowAlertDialogIfUnavailable(this)) {
			boolean isGooglePro = (DeviceHelper.getAppVerion(UiVoiceRestore.this) == 1006) ? true : false ;
			// On a 1006 device with in-app purchase on, the Google purchase flow starts with a
			// callback that updates the button; otherwise only the status is queried.
			if(VRUtils.FLAG_VR_IAP && isGooglePro){
				// 單次契約购买
				VrRestoreHelper.purchaseGoogleProVrStatus(this, getPurchaseCallBack());
			} else{
				VrRestoreHelper.queryGoogleProVrStatus(this, getQueryCallBack(this));
			}
		}
	} 

	// endregion 
}
