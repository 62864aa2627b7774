/*
 * Shows the photos attached to a point of interest one at a time, with an overall rating bar, a
 * selector of poster nicknames and an index counter such as 2/5. Callers pass in the info, the
 * photo list and the title through the setters before the screen is entered, and onEnter then
 * fills the views and shows the photo at the current index. The selector's left and right
 * callbacks move that index with wrap-around and call downloadFile. downloadFile either shows a
 * cached bitmap or fetches the image on a background thread, stores it in the per-index cache and
 * posts it back to the UI thread.
 */
package com.tortafen.ui.info;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.YahooInfo;
import com.tortafen.model.YahooPhoto;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class UIPOIYahooPhoto extends UIControl{

	private ImageView imgPhoto;
	private CompositeButton btnHome, btnBack;
	private TextSelector commentName;
	private RatingBar totalRatingBar;
	/**
	 * Index of the photo on screen. It is shared by onEnter, the selector callbacks and the
	 * download thread's completion check, and setYahooInfo resets it to 0.
	 */
	private int textSelectIndex;
	private int phototCount;
	private TextView tvPhotoDate, tvTitle;
	private ArrayList<YahooPhoto> mYahooPhotoArrayList;
	/**
	 * Per-index cache of decoded photos that runs parallel to mYahooPhotoArrayList. A null slot
	 * means the photo was not fetched yet or the fetch failed, so a later visit downloads it
	 * again.
	 */
	private Bitmap[] mLocalPhoto;
	private YahooInfo mYahooInfo;
	public static final String TAG = "UIPOIYahooPhoto";
	private TextView indexCount;
	private String mTitle;
	/**
	 * Set when init runs while the current layout is already this screen. On its next call,
	 * downloadFile uses the cached slot as is, without starting a download, and clears the flag.
	 */
	private boolean isAfterRotation = false;
	
	@Override
	protected void init() {
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		commentName = (TextSelector)view.findViewById(R.id.yahoo_comment_name);
		totalRatingBar = (RatingBar)view.findViewById(R.id.yahoo_total_ratingbar);
		commentName.setTextSelectorEventListener(selectInfo);
		imgPhoto = (ImageView)view.findViewById(R.id.img_yahoo_photo);
		tvPhotoDate = (TextView)view.findViewById(R.id.yahoo_photo_date);
		tvTitle = (TextView)view.findViewById(R.id.yahoo_photo_title);
		indexCount = (TextView)view.findViewById(R.id.poi_yahoo_photo_index_count);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}	
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {   
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				returnToPrevious();
			}
		});
		
		// Re-entering the same layout means the view was rebuilt after a rotation
		if(SceneManager.getCurrentViewLayoutResId() == R.layout.info_poi_yahoo_photo) {
			isAfterRotation = true;
		}
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		// finalScore is a decimal string that is divided by 10 and then by 2, so "80" gives 8 and
		// then a rating of 4. A non-numeric string makes parseFloat throw.
		float score = Float.parseFloat(mYahooInfo.finalScore) / 10;
		score = score / 2;
		totalRatingBar.setRating(score);
		// Both lists and mYahooInfo are dereferenced here, so setYahooInfo and setYahooPhoto must
		// be called before the screen is entered.
		phototCount = mYahooPhotoArrayList.size();
		tvPhotoDate.setText("");
		tvTitle.setText(mTitle);
		imgPhoto.setImageBitmap(null);
		if (phototCount > 0) {
			CharSequence[] stringList = new CharSequence[phototCount];
			for (int i = 0; i < phototCount; i++) {
				stringList[i] = mYahooPhotoArrayList.get(i).nick;
			}
			commentName.setStringList(stringList);
			// textSelectIndex is kept across re-entry, so a rebuilt view returns to the same
			// photo.
			commentName.setTextContent(textSelectIndex);
			downloadFile(mYahooPhotoArrayList.get(textSelectIndex).murl);	
			indexCount.setVisibility(View.VISIBLE);
			indexCount.setText(String.valueOf(textSelectIndex + 1) + "/" + String.valueOf(phototCount));
		} else {
			indexCount.setVisibility(View.INVISIBLE);
		}
		
	}

	@Override
	protected void onExit() {
		super.onExit();	
	}

	@Override
	protected void unloadSubViews() {
		
	}
	
	// The defined key was pressed 
	public boolean onKeyPressed(int keyCode, KeyEvent event) {	
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean b = false;
			
		// The back key goes through the back button's own listener, and only when that button is
		// shown and enabled. It is reported as handled either way, so the base class never
		// receives it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {	
			CompositeButton btnB = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btnB.isShown() && !btnB.isDisabled()) {
				View.OnClickListener l = btnB.getOnClickListener();
				if (l != null)
					l.onClick(btnB);
			}
			
			b = true;
		} else 
			b = super.onKeyPressed(keyCode, event);
	
		return b;
	}
	
    protected TextSelector.TextSelectorEventListener selectInfo = new TextSelector.TextSelectorEventListener() {
		
		@Override
		public void OnTextContentChanged(int preIndex, CharSequence preText,
				CharSequence curText) {
		}

		@Override
		public void onTextLeftClick() {
			if (phototCount > 0) {
				// Wraps backwards: with three photos, index 0 becomes 2.
				if (textSelectIndex <= 0)
					textSelectIndex = phototCount-1;
				else textSelectIndex--;

				downloadFile(mYahooPhotoArrayList.get(textSelectIndex).murl);
				indexCount.setVisibility(View.VISIBLE);
				indexCount.setText(String.valueOf(textSelectIndex + 1) + "/" + String.valueOf(phototCount));
			}
		}

		@Override
		public void onTextRightClick() {
			if (phototCount > 0) {
				// Wraps forwards: with three photos, index 2 becomes 0.
				if (textSelectIndex >= phototCount-1)
					textSelectIndex = 0;
				else textSelectIndex++;

				downloadFile(mYahooPhotoArrayList.get(textSelectIndex).murl);
				indexCount.setVisibility(View.VISIBLE);
				indexCount.setText(String.valueOf(textSelectIndex + 1) + "/" + String.valueOf(phototCount));
			}
		}

	};
	
	private void downloadFile(final String fileUrl) {	
		String photoInfo;
		// The caption uses the first ten characters of modt, so modt must be at least ten
		// characters long. The title is put in front only when it is non-empty.
		String title = mYahooPhotoArrayList.get(textSelectIndex).title;
		if(title != null && !title.isEmpty()){
			photoInfo = mYahooPhotoArrayList.get(textSelectIndex).title + " (" + mYahooPhotoArrayList.get(textSelectIndex).modt.substring(0, 10) + ")";
		}else{
			photoInfo = "(" + mYahooPhotoArrayList.get(textSelectIndex).modt.substring(0, 10) + ")";
		}
		
		tvPhotoDate.setText(photoInfo);
		
		if(isAfterRotation){
			imgPhoto.setImageBitmap(mLocalPhoto[textSelectIndex]);
			isAfterRotation = false;
		}else if (mLocalPhoto[textSelectIndex] != null) {
			imgPhoto.setImageBitmap(mLocalPhoto[textSelectIndex]);
		} 
		else{
			imgPhoto.setImageBitmap(null);
			String strTitle = activity.getString(R.string.info_photo_download);
			String strMsg = activity.getString(R.string.info_photo_download_wait);
			
			final ProgressDialog dialog = ProgressDialog.show(activity, strTitle, strMsg);
			dialog.setCancelable(true);
			// The index is captured now, so the result goes into the slot that was requested even
			// if the user moves to another photo before the fetch finishes.
			final int photoIndex = textSelectIndex;
			
			Thread thread = new Thread(new Runnable() {        	
				public void run() {
					Bitmap bitmap = null;
					try {
						URL photoUrl = new URL(fileUrl);
						
						ConnectivityManager cm = (ConnectivityManager)NaviKing.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo info = cm.getActiveNetworkInfo();
						if (info != null && info.isConnected()) {
							if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
								String proxyHost = android.net.Proxy.getDefaultHost();
								if(proxyHost!=  null && proxyHost.length()>0){	
									URLConnection phtotoUrlCon = photoUrl.openConnection();
									System.getProperties().put("proxySet", "true");
									System.getProperties().put("proxyHost", proxyHost);
									System.getProperties().put("proxyPort", android.net.Proxy.getDefaultPort());
									phtotoUrlCon.setRequestProperty("Proxy-Authorization", "");
								}
							}							
						}
						
						// Read all the image bytes returned by the server
						BufferedInputStream bis = new BufferedInputStream(photoUrl.openStream());
				        ByteArrayOutputStream baos = new ByteArrayOutputStream();			        
				        byte[] buf = new byte[128];
				        int numread;
				        try {

				        // Copies the stream in 128-byte chunks until read returns -1. The finally
				        // block closes the stream even if a read throws.
				        while ((numread = bis.read(buf))>0) 
				                 baos.write(buf, 0, numread);           
				        
				        } finally {
				            bis.close();
				        }
				        byte[] result = baos.toByteArray();
				        // decodeByteArray returns null for bytes it cannot decode, and that null
				        // is cached just like a failed download.
				        bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
				        
					} catch (Exception e) { 
						// Any failure, such as a malformed URL or a network error, leaves a null
						// bitmap. The slot stays empty and the dialog is still dismissed below.
						bitmap = null;
						e.printStackTrace(); 
						Log.d("NaviKing", "Load yahoo photo exception");
					}
					
					mLocalPhoto[photoIndex] = bitmap;
					final Bitmap shown = bitmap;
					
					activity.runOnUiThread(new Runnable() {
		                public void run() {
		                    // The image is updated only if the user is still on the photo that was
		                    // fetched. The dialog is dismissed in every case.
		                    if (photoIndex == textSelectIndex)
		                        imgPhoto.setImageBitmap(shown);
		                    dialog.dismiss();
		                }
		            });			
				}
			});
			
			thread.start();
		}
	}
	
	public void setYahooInfo(YahooInfo yahooInfo) {
		mYahooInfo = yahooInfo;
		textSelectIndex = 0;
	}
	
	public void setYahooPhoto(ArrayList<YahooPhoto> yahooPhotoArrayList) {
		mYahooPhotoArrayList = yahooPhotoArrayList;
		// Allocates a fresh cache sized to the new list, which drops any bitmaps cached for a
		// previous list.
		mLocalPhoto = new Bitmap[mYahooPhotoArrayList.size()];
	}
	
	public void setYahooPhotoTitle(String title) {
		mTitle = title;
	}
	
}
