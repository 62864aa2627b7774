/*
 * Shows the user's coupons as a list screen. updateData reads the stored coupons, decodes each
 * icon and builds one row per coupon. SetCouponData keeps the coupons and rows as two parallel
 * collections indexed by list position. onEnter shows a no-data hint when nothing is stored;
 * otherwise refreshList rebuilds the list and scrolls to the last picked row. Picking a row marks
 * the coupon read, both on the row and in storage, and opens the coupon detail screen with that
 * coupon's ID and cached page path.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.coupon.CouponManager;
import com.tortafen.coupon.Utils.Base64DecoderException;
import com.tortafen.coupon.Utils.Utils;
import com.tortafen.coupon.model.CouponData;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.CouponHelper;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UICouponList extends UIControl {
	
	/**
	 * Prefix put before each coupon's formatted date in a row's second text, so every row reads as
	 * this prefix followed by the date.
	 */
	static final String N_UNTIL	= "即日起~";

	private final String TAG = "UICouponList";

	TextView labelName;
	TextView lableHint;
	CompositeButton btnHome;
	CompositeButton btnBack;
	CompositeButton btnSort;
	
	private ListBox mList; //列表
	/**
	 * Parallel to mArray: row position n in the list maps to mCouponDatas[n], and the row click
	 * relies on this to find the coupon ID.
	 */
	private CouponData[] mCouponDatas;
	private ArrayList<ListItem> mArray;
	
	/**
	 * Static, so the last picked row survives leaving and re-entering the screen and is shared by
	 * every instance; refreshList scrolls to it, and clearSelIdx sets it back to 0.
	 */
	private static int mSelIdx = 0;
	
	@SuppressWarnings("unused")
	@Override
	protected void init() {
		Log.i(TAG, "init()");
		
		labelName = (TextView)view.findViewById(R.id.label_name);
		
		lableHint = (TextView)view.findViewById(R.id.info_coupon_hint_nodata);
		btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		btnSort = (CompositeButton)view.findViewById(R.id.btn_sort);
		btnBack = (CompositeButton)view.findViewById(R.id.btn_back); 
		mList = (ListBox)view.findViewById(R.id.info_coupon_list);
        
        btnHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                NaviKingService.beepValneVelHome();
                SceneManager.setUIView(R.layout.home);	
            }
        });
        
        btnBack.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View arg0) {
            	NaviKingService.beepValneVelHome();
                SceneManager.setUIView(R.layout.info_main);	
            }
        });
        
        // The sort button only beeps, and onEnter hides it each time the screen is entered.
        btnSort.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
			}
		});
		
		Log.i(TAG, "onInit():mSelIdx="+mSelIdx);

	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void unloadSubViews() {

	}

	@Override
	protected void onEnter() {
		Log.i(TAG, "onEnter()");
		
		super.onEnter();
		
		btnSort.setVisibility(View.INVISIBLE);
		
		// Missing or empty data shows the hint and hides the list without touching its contents;
		// only the non-empty case rebuilds the rows.
		if (mCouponDatas ==null || mArray==null || mArray.size()==0){
			mList.setVisibility(View.INVISIBLE);
			lableHint.setVisibility(View.VISIBLE);
		}else{
			refreshList();
		
			mList.setVisibility(View.VISIBLE);
			lableHint.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}
	
	@Override
	public void rotate(){
		Log.i(TAG, "rotate()");
	}
	
	/**
	 * Stores both references as given; callers must pass an array and a list of matching order and
	 * length, since rows are mapped to coupons by index.
	 */
	public void SetCouponData(CouponData[] couponDatas, ArrayList<ListItem> list){
		mCouponDatas = couponDatas;
    	mArray = list;
	}
	
	public void updateData(){
		
		CouponData[] couponDatas = CouponHelper.GetCouponList(activity);
		ArrayList<ListItem> listItems = new ArrayList<ListItem>();
		ArrayList<CouponData> shownDatas = new ArrayList<CouponData>();
        
		// A coupon whose icon fails Base64 decoding is logged and gets no row, and is left out of
		// the stored coupon data so rows and data stay aligned.
		for (CouponData coData : couponDatas){
            try{
                Bitmap bmIcon = Utils.BitmapUtils.DecodeBitmapFromBase64Encode(activity, coData.icon);
                final WeakReference<Bitmap> icon = new WeakReference<Bitmap>(bmIcon);
                // icon.get() returns bmIcon here, because the local bmIcon still keeps the bitmap
                // reachable.
                ListItem item = new ListItem(icon.get(), coData.title, N_UNTIL+coData.getDateFormat(), "", "", coData.desc);
                
                item.setReadStates(coData.has_read);
                
                listItems.add(item);
                shownDatas.add(coData);
            }catch(Base64DecoderException e){
                Log.e(TAG, "Base64DecoderException : Decode coupon Bitmap fail.");
                e.printStackTrace();
            }
		}
		SetCouponData(shownDatas.toArray(new CouponData[shownDatas.size()]), listItems);
	}
	
	private void refreshList(){
		// Old rows are dropped before initListData, so entering again does not stack a second copy
		// of the rows.
		mList.removeAllViews();
		mList.initListData(mArray);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				NaviKingService.beepValneVelHome();
				
				// The row is flagged read in memory and redrawn at once; SetReadedByCouponId below
				// records the same flag in storage, so the next updateData builds the row as read.
				mArray.get(position).setReadStates(true);
				mList.refreshListData(mArray);

				mSelIdx=position;
				Log.i(TAG, "onEnter()click:mSelIdx="+mSelIdx);
                String couponID = mCouponDatas[position].couponID;
                String localUrl = CouponManager.GetWebViewCouponCachePath(activity, couponID);
                
                CouponHelper.SetReadedByCouponId(activity, couponID);
                
                final UICouponInfo ctrl = (UICouponInfo)SceneManager.getController(R.layout.info_coupon_info);
               
                // The detail controller gets its data before setUIView switches to it.
                ctrl.setCouponData(couponID, localUrl, false);
				SceneManager.setUIView(R.layout.info_coupon_info);
			}
		});
		
		Log.i(TAG, "onEnter():mSelIdx="+mSelIdx);
		// Makes the remembered row the first visible one; for example, a pick at position 7 brings
		// the list back to row 7 on return.
		mList.setFirstVisiblePos(mSelIdx);
	}
	
	public void clearSelIdx() {
		mSelIdx = 0;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean bResult = false;
		
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				{
					// The back key replays the back button's own listener, so the key and the
					// button share one navigation path; the key is consumed even when the button
					// is hidden or disabled.
					CompositeButton btn = (CompositeButton)view.findViewById(R.id.btn_back);
					if (btn.isShown() && !btn.isDisabled())
					{	
						View.OnClickListener ClickListener = btn.getOnClickListener();
						if (ClickListener != null)
							ClickListener.onClick(btn);
					}
					bResult = true;
				}
				break;
		}
		if (!bResult)
			bResult = super.onKeyPressed(keyCode, event);
		return bResult;
	}
	
}
