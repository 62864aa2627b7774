/*
 * Shows a settings screen that lists purchasable items and sends a tap on one either to a detail
 * screen or to a not-supported message. The purchase map sits in a static field that is loaded
 * once from PurchaseManager and shared by every instance. init raises the static refresh flag, so
 * the next onEnter rebuilds mArray from that map and hands it to the ListBox. On a supported
 * device, a tap may first show the internet reminder screen, whose confirm button then runs the
 * same step that passes the chosen PurchaseData to UIPurchaseDetail. The back key and the back
 * button both return to the main settings layout.
 */
package com.tortafen.ui.settings;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.model.PurchaseData;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.weblocation.UIInternetRemind;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.PurchaseManager;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class UIPurchaseList extends UIControl {

	private final static String TAG = "PurchaseData";
	
	private CompositeButton mBtnBack;
	private ListBox mList;
	private ArrayList<ListItem> mArray;
	
	/**
	 * Static, so the map loaded by the first refreshList is kept for all later instances and is
	 * not reloaded while it is non-null; the item tap reads it with the clicked position as key.
	 */
	private static HashMap<Integer,PurchaseData> mPurchaseDatas = null;
	/**
	 * Set by init and cleared by the first onEnter after it, so the list is built once per init
	 * rather than on every enter.
	 */
	private static boolean mNeedRefresh = false;
	
	@Override
	protected void init() {
		
		setHeaderContent(activity.getString(R.string.setting_purchase_list_title), false);
		mBtnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		mList = (ListBox)view.findViewById(R.id.list_purchase);
		
		mBtnBack.setOnClickListener(onClickListener);
	
		mNeedRefresh = true;
	}

	@Override
	protected void loadSubViews() {
		
	}
	
	
	@Override
	protected void onEnter() {
		super.onEnter();
		
		// mList comes from init, and without it nothing is built. mArray is created once and then
		// reused; refreshList clears it rather than replacing it.
		if(mList!=null){
			if(mArray==null){
				mArray = new ArrayList<ListItem>();
			}
			
			if(mNeedRefresh){
				mNeedRefresh = false;
				
				refreshList();
				mList.initListData(mArray);
				mList.setOnItemClickListener(onListItemClick);
			}
		}
	}
	
	@Override
	protected void unloadSubViews() {
			
	}

	/**
	 * Rebuilds mArray from the cached map: it clears the list, loads the map on first use, then
	 * adds one ListItem per entry in HashMap iteration order, which is not sorted by key. The same
	 * drawable is passed for both image arguments, and the entry's index is stored as the item's
	 * tag.
	 */
	private void refreshList(){
		if(mArray!=null){
			mArray.clear();
			
			if(mPurchaseDatas==null){
				mPurchaseDatas = PurchaseManager.getPurchaseDatas(activity);
			}
			
			Collection<PurchaseData> collection = mPurchaseDatas.values();
			Iterator<PurchaseData> iterator = collection.iterator();
	
			while (iterator.hasNext()) {
				PurchaseData myData = iterator.next();
				ListItem item = new ListItem(myData.drawableResID, myData.drawableResID, myData.name, myData.subName, "", "");
				item.setTag(myData.getIndex());
				mArray.add(item);
			}
		}	
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			NaviKingService.beepValneVelHome();

			// Only mBtnBack is given this listener, both in init and through onKeyPressed, so in
			// practice it resolves to the main settings layout.
			int layoutID = -1;

			if (v.equals(mBtnBack)) {
				layoutID = R.layout.setting_main;
			}

			SceneManager.setUIView(layoutID);
		}
	};
	
	private AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View listView, final int clickIndex, long id) {

			NaviKingService.beepValneVelHome();
			
			// Unsupported devices get a message dialog instead and never reach the detail screen.
			if(PurchaseManager.checkDeviceVRSupported()){
				boolean bNormalRegister = AuthManager.CheckNormalVersionRegister(activity);
							
				// Shared by both paths below, so the detail screen opens the same way whether or
				// not the reminder was shown. It does nothing if the purchase map was never
				// loaded, and it still switches layout when no UIPurchaseDetail controller is
				// returned.
				final Runnable rGoNextLayout = new Runnable() {
					
					@Override
					public void run() {
						
						if(mPurchaseDatas!=null){
							UIPurchaseDetail ctrl = (UIPurchaseDetail) SceneManager.getController(R.layout.setting_purchase_detail);
						
							if(ctrl!=null){
								ctrl.setPurchaseData(mPurchaseDatas.get(clickIndex));
							}
							
							SceneManager.setUIView(R.layout.setting_purchase_detail);
							
						}
					}
				};
				
				// Show internet tip before going on to the purchase detail.
				if (SettingsManager.getInternetTip() == 0 && !bNormalRegister) {
					
					//Goto internet remind
					final UIInternetRemind ctrl = (UIInternetRemind) SceneManager.getController(R.layout.weblocation_internet_remind);
									
					// The confirm button saves the reminder's checkbox state through
					// SaveCheckDiableOption before continuing to the detail screen.
					ctrl.setConfirmListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							NaviKingService.beepValneVelHome();
							
							UIInternetRemind.SaveCheckDiableOption(ctrl.getChecked());	
							rGoNextLayout.run();
						}
					});
					// The detail layout is not opened here; it opens only when the reminder's
					// confirm listener runs rGoNextLayout.
					SceneManager.setUIView(R.layout.weblocation_internet_remind);

				} else {
					rGoNextLayout.run();
				}
			}else{
				UIMessage dialog = new UIMessage(activity, 4);
				dialog.setMessageTitle(activity.getString(R.string.purchase_buy));
				dialog.setMessageBody(activity.getString(R.string.purchase_buy_device_not_support));
				dialog.show();
			}		
		}
	};
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {

		boolean consumed = false;

		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		// The back key replays the back button's current listener, so both share one navigation
		// rule. The key is consumed even when no listener is set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
			if (ClickListener != null) {
				ClickListener.onClick(mBtnBack);
			}
			consumed = true;
		} else {
			consumed = super.onKeyPressed(keyCode, event);
		}

		return consumed;
	}
}
