/*
 * Shows the detail page for one purchasable item and drives its purchase through the HamiApps
 * store. A caller sets the PurchaseData and the layout to return to before the page is entered.
 * onEnter checks ownership, and setUIState then chooses the tips, price text and button visibility
 * from AuthManager.GetVersion, possibly querying the store for an unknown price. Tapping the price
 * button shows a refusal dialog, opens the register page, or starts HamiAppsActivity for a result.
 * That result comes back through runPurchaseActivityResult, which, once SetPurchaseResultDone has
 * set the shared flag, verifies the transaction and records the purchase.
 */
package com.tortafen.ui.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.HamiAppsActivity;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.PurchaseData;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.HamiPurchaseAgent;
import com.tortafen.utility.PurchaseManager;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.ClickButton;
import com.tortafen.widget.CompositeButton;

import net.emome.hamiapps.sdk.store.Product;
import net.emome.hamiapps.sdk.store.ProductRequestCallback;
import net.emome.hamiapps.sdk.store.Transaction;

public class UIPurchaseDetail extends UIControl {
	/**
	 * This flag is static, so every instance shares it. runPurchaseActivityResult verifies only
	 * while it is true and clears it after starting the query, so each SetPurchaseResultDone call
	 * allows one verification.
	 */
	private static boolean bReviceResult = false;
	private static final String TAG = "PurchaseData";
	private PurchaseData mPurchaseData;
	/*
	 * Hamiapps Callback
	 */
	Transaction transaction;
	/**
	 * This nonce is sent with the store price query; the callback receives it back without
	 * checking it.
	 */
	private String mNonce = "NAVIKING_PURCHASE";

	// ================
	private CompositeButton mBtnBack;
	/**
	 * mBtnPrice is static so showReDownloadBtn can reach it without an instance; it holds the
	 * button found by the most recent init.
	 */
	private static ClickButton mBtnPrice;

	/**
	 * This is the layout that the back button and back key return to. Being static, it is shared
	 * across instances and keeps the last value set.
	 */
	private static int mActiveLayoutID = 0;
	private static String mProductPackageID;

	private ImageView mIcon;
	private TextView mTxtDesc;
	private TextView mTxtName;
	private TextView mTxtTips;

	private String mStrWarnning;
	private String mStrItemCantChange;
	private String mStrPurchase;
	private String mStrSuccess;
	private String mStrRegister;
	private String mStrFail;
	private String mStrError;
	private String mUnknowPrice;
	private String mStrReadPriceFail;
	private String mStrReDownload;// 已下架,但需要可重新下載

	private boolean bPurchase = false;
	private boolean bNeedPurchaseCheck = false;


	@Override
	protected void init() {
		setHeaderContent(activity.getString(R.string.setting_purchase_detail_title), false);

		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnPrice = (ClickButton) view.findViewById(R.id.btn_price);

		mIcon = (ImageView) view.findViewById(R.id.imageIcon);
		mTxtName = (TextView) view.findViewById(R.id.txtName);
		mTxtDesc = (TextView) view.findViewById(R.id.txtDesc);
		mTxtTips = (TextView) view.findViewById(R.id.txtTips);

		mStrPurchase = activity.getString(R.string.purchase_hint);
		mUnknowPrice = activity.getString(R.string.purchase_hint_price_unknow);
		mStrItemCantChange = activity
				.getString(R.string.purchase_hint_can_not_buy_desc);
		mStrSuccess = activity.getString(R.string.purchase_hint_success);
		mStrWarnning = activity.getString(R.string.purchase_hint_can_not_buy);
		mStrRegister = activity.getString(R.string.purchase_register);
		mStrFail = activity.getString(R.string.purchase_hint_fail);
		mStrReadPriceFail = activity.getString(R.string.purchase_hint_price_error);
		mStrReDownload = activity.getString(R.string.purchase_hint_redownload);
		mStrError = activity.getString(R.string.purchase_hint_error);

		setLisenter();

		// The price text is enlarged only for SDK versions 11 to 13 inclusive.
		if ((mBtnPrice != null) && (NaviKing.SDKVersion >= 11 && NaviKing.SDKVersion < 14)) {
			mBtnPrice.setTextSize(40);
		}
	}

	@Override
	protected void onEnter() {
		super.onEnter();

		// Ownership must be known before setUIState runs, because setUIState uses bPurchase to
		// skip the price query and to pick the owned label.
		bPurchase = PurchaseManager.checkPurchaseItem(activity, mPurchaseData);

		setUIState();

		if (mPurchaseData != null) {

			mIcon.setImageDrawable(activity.getResources().getDrawable(
					mPurchaseData.drawableResID));
			mTxtName.setText(mPurchaseData.name);
			mTxtDesc.setText(mPurchaseData.desc);
		}

		// This runs after setUIState, so when voice navi is authorised the disabled look overrides
		// whatever state setUIState gave the button.
		if (AuthManager.CheckVoiceNavi(activity))
			mBtnPrice.setDisableState(-1, R.drawable.button_off);
	}

	private void setLisenter() {
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();

				if (v.equals(mBtnBack)) {
					SceneManager.setUIView(mActiveLayoutID);
				}
			}
		};

		View.OnClickListener doPurchaseClick = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();

				// Checks run in order. Device support comes first (dialog, then stop), then a
				// missing or already owned item (silent stop). Finally the version decides: 6
				// shows a refusal dialog, 0 opens the register page only if registration passes,
				// and every other value starts the online purchase.
				if (!PurchaseManager.checkDeviceVRSupported()) {
					UIMessage dialog = new UIMessage(activity, 4);
					dialog.setMessageTitle(activity
							.getString(R.string.purchase_buy));
					dialog.setMessageBody(activity
							.getString(R.string.purchase_buy_device_not_support));
					dialog.show();
					return;
				}

				if (mPurchaseData == null || bPurchase)
					return;

				switch (AuthManager.GetVersion()) {
					case 6: {
						UIMessage msgDialog = new UIMessage(activity, 4);

						msgDialog.setMessageTitle(mStrWarnning);
						msgDialog.setMessageBody(mStrItemCantChange);
						msgDialog.show();
					}
					break;

					case 0: {
						if (AuthManager.CheckNormalVersionRegister(activity)) {
							doRegisterPurchase();
						}
					}
					break;

					default: {
						doOnlinePurchase();
					}
					break;
				}
			}
		};

		mBtnBack.setOnClickListener(onClickListener);
		mBtnPrice.setOnClickListener(doPurchaseClick);
	}

	private void doOnlinePurchase() {
		if (bPurchase)
			return;

		Intent hamiIntent = new Intent();

		// The item is handed over through a static setter before the activity starts, since the
		// Intent carries no extras; the result arrives later through runPurchaseActivityResult.
		HamiAppsActivity.SetPurchaseData(mPurchaseData);
		hamiIntent.setClass(activity, HamiAppsActivity.class);
		activity.startActivityForResult(hamiIntent, 28835663);
	}

	private void doRegisterPurchase() {
		SceneManager.setUIView(R.layout.vr_register);
	}

	public void SetPurchaseResultDone() {
		bReviceResult = true;
	}

	public void runPurchaseActivityResult(int resultCode, Transaction transaction) {
		// Verification happens only if the activity returned RESULT_OK and SetPurchaseResultDone
		// was called first; otherwise a failure toast is shown. In both cases the scene switches
		// to setting_main at once, without waiting for the query callbacks.
		if (resultCode == Activity.RESULT_OK && bReviceResult) {
			Runnable rPurchaseSaveRunnable = new Runnable() {

				@Override
				public void run() {
					// The save step runs on the UI thread because it updates VR state and shows a
					// toast; the progress dialog is dismissed last.
					activity.runOnUiThread(new Runnable() {
										       @Override
										       public void run() {
											       /*Store purchase result in local.*/
											       PurchaseManager.SetPurchaseVRDone(activity);
											       PurchaseManager.SavePurchaseVRTime(transaction);
											       VRUtils.CheckVREntrance(activity, 2, false);

											       showToast(mStrSuccess, Toast.LENGTH_SHORT);
											       activity.runOnUiThread(mDismissProgress);
										       }
									       }
					);

				}
			};

			Runnable rPurchaseFailedRunnable = new Runnable() {

				@Override
				public void run() {
					showToast("購買失敗", Toast.LENGTH_SHORT);
					activity.runOnUiThread(mDismissProgress);
				}
			};

			Runnable rRefundRunnable = new Runnable() {

				@Override
				public void run() {
					showToast("購買失敗", Toast.LENGTH_SHORT);
					activity.runOnUiThread(mDismissProgress);
				}
			};

			// 購買確認時的進度條
			activity.runOnUiThread(mShowProgress);

			// The progress dialog is posted before the query, and each of the three outcome
			// runnables dismisses it. The flag is cleared after the query starts, so a repeated
			// result without a new SetPurchaseResultDone only shows the failure toast.
			HamiPurchaseAgent.queryPurchase(activity, true, transaction.getIdentifier(), transaction.getReceipt(), rPurchaseSaveRunnable, rPurchaseFailedRunnable, rRefundRunnable);
			bReviceResult = false;
		} else {
			showToast(mStrFail, Toast.LENGTH_SHORT);
		}

		SceneManager.setUIView(R.layout.setting_main);
	}

	public void setProductPackageID(String productID) {
		mProductPackageID = productID;
	}

	private void setUIState() {
		int iPriceStatus = View.VISIBLE;
		int iTip1Status = View.VISIBLE;
		String strTips = "";
		int version = AuthManager.GetVersion();

		// In debug mode a toast names the current version; it does not change the page state.
		if (DebugHelper.checkOpen()) {
			String _currentVersion = "";
			switch (version) {
				case 10:
					_currentVersion = "VER_TWN_PRO";
					break;
				case 5:
					_currentVersion = "VER_Market_STD";
					break;
				case 6:
					_currentVersion = "VER_MARKET_PRO";
					break;
				case 0:
					_currentVersion = "VER_NORMAL_STD";
					if (AuthManager.CheckNormalVersionRegister(activity)) {
						_currentVersion += "(Register)";
					}
					break;
				case 2:
					_currentVersion = "VER_HAMIAPPS_STD";
					break;
				case 3:
					_currentVersion = "VER_HAMIAPPS_PRO";
					break;
				case 11:
					_currentVersion = "VER_SAMSUNG_PRO";
					break;
				default:
					break;
			}

			Toast.makeText(activity, _currentVersion, Toast.LENGTH_SHORT).show();
		}

		// Versions 5, 0 and 2 show the cannot-purchase tip, and show the price button relabelled
		// for registration only when CheckNormalVersionRegister passes. Versions 3 and 6 show the
		// cannot-change tip and a price. Any other version keeps both views visible with an empty
		// tip.
		switch (version) {

			case 5:
			case 0:
			case 2: {
				strTips = activity
						.getString(R.string.purchase_hint_you_can_not_purchase);

				if (AuthManager.CheckNormalVersionRegister(activity)) {
					iPriceStatus = View.VISIBLE;
					mBtnPrice.setText(mStrRegister);
				} else {
					iPriceStatus = View.GONE;
				}

				iTip1Status = View.VISIBLE;

			}
			break;

			case 3:
			case 6: {
				strTips = activity
						.getString(R.string.purchase_hint_you_can_not_change);
				iTip1Status = View.VISIBLE;
				iPriceStatus = View.VISIBLE;

				if (mPurchaseData != null) {
					String strPrice;
					if (VRUtils.FLAG_VR_IAP) {
						ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo nwInfo = connMgr.getActiveNetworkInfo();

						// 判斷網路環境是否可以使用
						boolean bNetworkAvailable = (nwInfo != null && nwInfo.isConnected()) ? true : false;

						// Don't need network if this VR already buy.
						if (mPurchaseData.price == 0 && !bPurchase) {
							// With in-app VR purchase on, a zero price on an unowned item means
							// the price is not known yet. The button then shows the unknown-price
							// text and, if a network is connected, the store is queried and its
							// callback replaces the text later; without a network it shows the
							// read-failure text. A known price such as 150 shows as "NT 150".
							strPrice = mUnknowPrice;

							if (bNetworkAvailable) {
								// GetPriceBy HamiApps Service
								String[] packages = new String[1];
								packages[0] = PurchaseManager.getProductID(mPurchaseData);
								HamiPurchaseAgent.queryItem(activity, mNonce, packages, mProductQueryCallBack);

								mBtnPrice.setText(strPrice);
							} else {
								mBtnPrice.setText(mStrReadPriceFail);
							}
						} else {
							strPrice = "NT " + mPurchaseData.price;
							mBtnPrice.setText(strPrice);
						}
					} else {
						// With in-app VR purchase off, the button gets the redownload text but is
						// hidden, and CheckVRRecept runs; showReDownloadBtn can make it visible
						// again.
						strPrice = mStrReDownload;
						mBtnPrice.setText(strPrice);
						iPriceStatus = View.GONE;

						VRUtils.CheckVRRecept(activity);
					}
					break;
				}
			}
			break;
		}

		// For an owned item, this overrides the button text for versions 0, 3 and 10 only;
		// visibility stays as chosen above.
		if (bPurchase) {
			if (version == 0) {
				mBtnPrice.setText(activity
						.getString(R.string.purchase_hint_has_registe));
			} else if (version == 3) {
				mBtnPrice.setText(activity
						.getString(R.string.purchase_hint_has_purchase));
			} else if (version == 10) {
				mBtnPrice.setText(activity
						.getString(R.string.purchase_hint_has_purchase));
			}
		}

		mTxtTips.setText(strTips);
		mTxtTips.setVisibility(iTip1Status);
		mBtnPrice.setVisibility(iPriceStatus);
	}

	/*
	 * Hamiapps callback
	 */
	ProductRequestCallback mProductQueryCallBack = new ProductRequestCallback() {

		@Override
		public void onResult(String nonce, final Product[] products, String[] invalidIdentifiers, boolean moreFlag) {
			try {
				// The update is posted to the button so it runs on the UI thread. Only the first
				// product is used, and any exception inside, such as an empty product array or a
				// bad index, shows the read-failure text.
				mBtnPrice.post(new Runnable() {

					@Override
					public void run() {
						try {
							int index = mPurchaseData.getIndex();

							// The price is truncated to an int and then widened to float, so a
							// price of 120.5 shows as "NT120.0". The same int is also written into
							// the entry at this item's index in the PurchaseManager list.
							float price = (int) products[0].getPrice();
							mBtnPrice.setText("NT" + price);

							PurchaseData vrData = (PurchaseData) PurchaseManager.getPurchaseDatas(activity).get(index);
							vrData.setPrice((int) price);
						} catch (Exception e) {
							mBtnPrice.setText(mStrReadPriceFail);
						}
					}
				});
			} catch (ArrayIndexOutOfBoundsException npe) {
				npe.printStackTrace();
				mBtnPrice.setText(mStrReadPriceFail);
				Log.v(TAG, "QueryItem - invalidIdentifiers is null");
			}
		}

		@Override
		public void onError(String arg0, int arg1) {
		}
	};

	// ====================
	// Share dialog
	// ===================
	ProgressDialog mProgress;
	DialogInterface.OnCancelListener mCancel = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			activity.runOnUiThread(new Runnable() {
				public void run() {

				}
			});
		}
	};

	Runnable mShowProgress = new Runnable() {
		public void run() {
			// The dialog is cancelable, and its cancel listener posts an empty runnable. mProgress
			// is kept so that mDismissProgress can close it.
			mProgress = ProgressDialog.show(activity, null, "HamiApps:交易有效性確認中...", true, true, mCancel);
		}
	};

	Runnable mDismissProgress = new Runnable() {
		public void run() {
			// The null check makes repeated dismissal harmless, and clearing the field lets a
			// later show create a fresh dialog.
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		}
	};

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key reuses the back button's listener, so it beeps and returns to
			// mActiveLayoutID; the key is consumed either way.
			View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
			if (ClickListener != null) {
				ClickListener.onClick(mBtnBack);
			}
			return true;
		} else
			return super.onKeyPressed(keyCode, event);
	}

	public void setPurchaseData(PurchaseData myPurchaseData) {
		mPurchaseData = myPurchaseData;
	}

	public void setActiverLayoutID(int activerLayoutID) {
		this.mActiveLayoutID = activerLayoutID;
	}

	/**
	 * This relies on init having set the static mBtnPrice; called before any init, it dereferences
	 * null.
	 */
	public static void showReDownloadBtn(){
		mBtnPrice.setVisibility(View.VISIBLE);
	}
}
