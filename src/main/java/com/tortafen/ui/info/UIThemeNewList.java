/*
 * Lists the newly available guidebooks held in UIGuidebookThemeList.GuidebookNewArray(). From here
 * the user can download all of them after confirming their total size, or open one book's intro. A
 * book with no cover yet has its details fetched by web service command 71. The
 * internet-connecting controller runs that fetch through the Exec, postExec and cancel runnables.
 * Exec fills in the shared GuidebookCheckItem and leaves the service result in mbWsResult for
 * postExec to read. onEnter leaves the screen when there are no new books, and otherwise rebuilds
 * the list on every entry.
 */
package com.tortafen.ui.info;

import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class UIThemeNewList extends UIControl {
	
	private static final int ICON_NRM = R.drawable.icon_small_guidebook_new_off; 
	private static final int ICON_HLT = R.drawable.icon_small_guidebook_new_off;
	private static final int ICON_COUPON_NRM = R.drawable.icon_small_guidebook_coupon_off; 
	private static final int ICON_COUPON_HLT = R.drawable.icon_small_guidebook_coupon_off;

	private ArrayList<ListItem> mArray;
	private ListBox mList;
	private int mSelIndex;
	private boolean needRefresh;
	private UIGuidebookThemeList.GuidebookCheckItem mItem;
	private int mbWsResult;
	
	

	public UIThemeNewList() {
	}

	@Override
	protected void init() {
		needRefresh=true;
		CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		CompositeButton btnDownloadAll = (CompositeButton)view.findViewById(R.id.btn_download_all);
		
        mArray = new ArrayList<ListItem>();
		mList = (ListBox)view.findViewById(R.id.theme_list);
		mList.initListData(mArray);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);				
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				// Back goes to the check-select screen while the update list has entries, and
				// otherwise to the theme list.
				if(UIGuidebookThemeList.GuidebookUpdateArray().size()>0)
				{
					SceneManager.setUIView(R.layout.info_theme_check_select);
				}
				else
				{
					SceneManager.setUIView(R.layout.info_guidebook_theme_list);
				}					
			}
		});
		
		btnDownloadAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				
				final UIMessage msgDialog = new UIMessage(activity);
				msgDialog.setMessageTitle(activity.getString(R.string.guidebook_download_confirm));
				// Sums fileSize over every new book and divides by 1048576 for the MB figure, so a
				// total of 5242880 shows as "5.00 MB".
				float size=0;
				for(int i=0; i<UIGuidebookThemeList.GuidebookNewArray().size(); i++)
				{
					size+=UIGuidebookThemeList.GuidebookNewArray().get(i).fileSize;
				}
				size=size/(1024*1024);
				
				msgDialog.setMessageBody(String.format(activity.getResources().getString(R.string.guidebook_msg_download),
						UIGuidebookThemeList.getTypeName())+"\n"+activity.getString(R.string.guidebook_file_size)+String.format("%.2f",size)+" MB");
				
				msgDialog.setPositiveButtonListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NaviKingService.beepValneVelHome();
						UIGuidebookDownloadProcess control = (UIGuidebookDownloadProcess) SceneManager.getController(R.layout.info_guidebook_download_process);
						// Hands over the whole new-book list, and the download screen returns to
						// the theme list when it finishes.
						control.setDownloadList(UIGuidebookThemeList.GuidebookNewArray()); 
						control.SetGoBackResIdAfterDone(R.layout.info_guidebook_theme_list);
				
						SceneManager.setUIView(R.layout.info_guidebook_download_process);

						msgDialog.dismiss();
					}
				});
				
				msgDialog.show();
				
			}
		});
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NaviKingService.beepValneVelHome();
				mSelIndex = position;
				// mSelIndex is stored before this check, so a negative position still overwrites
				// it.
				if(mSelIndex<0)
					return;

				// The rows are built in the same order as GuidebookNewArray, so the click position
				// indexes it directly.
				mItem=UIGuidebookThemeList.GuidebookNewArray().get(mSelIndex);
				
				final UIInternetConnecting webConn = (UIInternetConnecting) 
						SceneManager.getController(R.layout.weblocation_internet_connecting);
				Runnable Exec = new Runnable() {
					public void run() {
						GeoBotWSClient client = new GeoBotWSClient();
						// Command 71 carries the book id, and syncStart's result is treated as
						// success only when it equals 1.
						WebServiceCommand cmd = new WebServiceCommand(71);
						cmd.setGuideBookID(mItem.id);
						client.setCommand(cmd);
						mbWsResult = client.syncStart();
				
						if(mbWsResult==1)
	        			{
							JSONArray jsonArray;  
							try {
								// Every element of the "GetSPOIByID" array overwrites fields on
								// the same mItem, so the last element's values stay.
								jsonArray = cmd.getRespJsonArray().getJSONObject(0).getJSONArray("GetSPOIByID");
								
								for(int k=0; k<jsonArray.length(); k++)
		        				{
		        					JSONObject jsonObj = jsonArray.getJSONObject(k);					        					
		        					
		        					mItem.editor=jsonObj.getString("Editor").trim();
		        					mItem.versionString=jsonObj.getString("version").trim();
		        					mItem.intro=jsonObj.getString("Intro").trim();
		        					
		        					String cover=jsonObj.getString("picArray");
		        					
		        				
		        					// A non-empty picArray is Base64-decoded into a bitmap, and an
		        					// empty one falls back to the default drawable.
		        					// decodeByteArray yields null for undecodable bytes, which
		        					// leaves cover null and triggers a fetch on the next click.
		        					if(cover.length()>0)
		        					{
		        						byte[] imgData = Base64.decode(cover);
		        						mItem.cover = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
		        					}
		        					else
		        					{
		        						mItem.cover =NaviKingUtils.readBitmap(activity.getResources(), R.drawable.travelbook_default);
		        					}	
		        				}
	        				} catch (JSONException e) {
								// After a JSON error mbWsResult is still 1, so postExec opens the
								// intro with whatever fields were set before the failure.
								e.printStackTrace();
							}
	        			}					                
					}
				};
				
				Runnable postExec = new Runnable() {
					public void run() {
						if(mbWsResult==1)
	        			{
							UIGuidebookIntro GuidebookIntro=(UIGuidebookIntro) SceneManager.getController(R.layout.info_guidebook_intro);
							GuidebookIntro.setGuidebookInfo(mItem);
							GuidebookIntro.showDelBtn(false);

							SceneManager.setUIView(R.layout.info_guidebook_intro);
	        			} else {
	        				// On failure the item is left unchanged and the connecting screen
	        				// shows its failure message.
	        				Log.d("GeoBot", "UIPlayingFilmList1 Failed");
	        				webConn.showConnFailedMsg();
	        			}
					}
				};
			
				Runnable cancel = new Runnable() {
					public void run() {
						webConn.hide();
					}
				};
				
				// A null cover means the details were never fetched. Otherwise the cached item
				// opens the intro with no network call.
				if(mItem.cover==null)
				{
					webConn.setRunnables(Exec, postExec, cancel);
					webConn.start();
				}
				else
				{
					UIGuidebookIntro GuidebookIntro=(UIGuidebookIntro) SceneManager.getController(R.layout.info_guidebook_intro);
					GuidebookIntro.setGuidebookInfo(mItem);
					GuidebookIntro.showDelBtn(false);

					SceneManager.setUIView(R.layout.info_guidebook_intro);
				}
			}
		});
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void unloadSubViews() {
		
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		
		// With no new books the screen goes straight back. Otherwise the rows are rebuilt on every
		// entry, whatever needRefresh holds.
		if(UIGuidebookThemeList.GuidebookNewArray().size()==0)
		{
			returnToPrevious();
		}
		else
		{
			refreshList();
		}
		
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	private void refreshList() {
		mArray.clear();
		
		if(UIGuidebookThemeList.GuidebookNewArray()==null)
			return;
		
		for(int i=0; i<UIGuidebookThemeList.GuidebookNewArray().size(); i++)
		{
			UIGuidebookThemeList.GuidebookCheckItem item=UIGuidebookThemeList.GuidebookNewArray().get(i);
		
			
			// An icon value of 1 marks a coupon book, and every other value gets the plain
			// new-book icon.
			if(item.icon==1)
			{
				mArray.add(new ListItem(ICON_COUPON_NRM,ICON_COUPON_HLT, 
						item.name,
						item.cate));
			}
			else
			{
				mArray.add(new ListItem(ICON_NRM,ICON_HLT, 
						item.name,
						item.cate));
			}

		}

		mList.refreshListData(mArray);
		// Reapplies the last clicked position from before the rebuild.
		mList.setSelection(mSelIndex);	
	}

	
	public void needRefresh()
	{
		needRefresh=true;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean handled = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		    {
		    	CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		    	// As on the other list screens, the back key replays the back button's click only
		    	// when it is shown and enabled, and it is always consumed.
		    	if(btnBack.isShown() && !btnBack.isDisabled()){
		    		 View.OnClickListener ClickListener= btnBack.getOnClickListener();
		    		 if(ClickListener!=null)
		    			 ClickListener.onClick(btnBack);
		    	}
		    	handled = true;
		    }
			break;
		default:
			handled = super.onKeyPressed(keyCode, event);
		}
		return handled;
	}
}
