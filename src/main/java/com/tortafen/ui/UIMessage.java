/*
 * Shows a full-screen message dialog with a title, a body title, body text, positive and negative
 * buttons and a home button, all from one layout. The constructor stores the type and voice flag,
 * looks up the views, and lets setViews relabel or hide buttons by type. It then installs the
 * default handlers: negative dismisses, and home returns to the home scene and dismisses. Callers
 * fill in the texts and listeners through the setters before showing the dialog. An optional timer
 * set by setTimerClick posts an automatic positive click when the dialog starts and is cancelled
 * on stop. onKeyDown maps the centre and back keys onto the positive and negative buttons.
 */
package com.tortafen.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.vr.UIVRControl;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.widget.CompositeButton;

public class UIMessage extends Dialog {

	/**
	 * The dialog type picks button labels, icons and visibility in setViews; any unlisted value
	 * keeps the layout defaults, as DIALOG_CONFIRM_CANCEL does.
	 */
	public static final int DIALOG_CONFIRM_CANCEL	= 0;
	public static final int DIALOG_CONFIRM_BACK		= 1;
	public static final int DIALOG_SEND_CANCEL		= 2;
	public static final int DIALOG_BACK							= 3; 					// for Back only
	public static final int DIALOG_CLOSE			   		  = 4;  				// for Close only
	public static final int DIALOG_CONTINUE					= 5;					// for Continue only
	
	/**
	 * Delay in milliseconds before the automatic positive click runs.
	 */
	public static final int TIMER_CLICK_DEFAULT			= 5000;
	
	
	private TextView msgTitle;
	private TextView msgBodyTitle;
	private TextView msgBodyText;
	private LinearLayout msgBodyLayout;
	/**
	 * When true, onStart marks the dialog as shown in UIVRControl and stops its voice engine.
	 */
	private boolean mVoice = false;
	
	private Context mContext;
	protected CompositeButton posButton;
	protected CompositeButton negButton;
	protected CompositeButton home;
	private int dialogType;
	private boolean bStartTimer = false;
	
	/**
	 * Non-null only between setTimerClick and stopTimerClick, and onStart arms the auto-click only
	 * while it is set.
	 */
	Handler mTimer;
	/**
	 * Set by disableKeyEvent and never cleared in this class; once set, onKeyDown swallows every
	 * key except Back.
	 */
	private boolean isKeyEventDisabled = false;
	
	private static final String TAG = "UIMessage";
	
	public UIMessage(Context context) {
		this(context, DIALOG_CONFIRM_CANCEL);
	}
	
	public UIMessage(Context context, int dialogType) {

		this(context, dialogType, false);
	}
	
	public UIMessage(Context context, int dialogType, boolean bVoice) {

		// The light full-screen no-title theme is applied before the content view is set.
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		
		setContentView(R.layout.message_dialog);


		mContext = context;
		this.dialogType = dialogType;
		mVoice = bVoice;
		msgTitle = (TextView) findViewById(R.id.msg_dialog_title);
		msgBodyTitle = (TextView) findViewById(R.id.msg_body_title);
		msgBodyText = (TextView) findViewById(R.id.msg_body_text);
		msgBodyLayout = (LinearLayout) findViewById(R.id.msg_body_layout); 
		posButton = (CompositeButton) findViewById(R.id.msg_dialog_btn_confirm);
		negButton = (CompositeButton) findViewById(R.id.msg_dialog_btn_cancel);
        
		home = (CompositeButton) findViewById(R.id.btn_home);

		// Must run after the button lookups, because it edits posButton and negButton.
		setViews();
		
		
		// This is the default negative action; setNegativeButtonListener replaces it, since a view
		// keeps only one click listener.
		negButton.setOnClickListener(new View.OnClickListener() {

		    public void onClick(View v) {
		 
		    	NaviKingService.beepValneVelHome();
		    	
			dismiss();
		    }
		});
		
		home.setOnClickListener(new View.OnClickListener() {

		    public void onClick(View v) {
		    	NaviKingService.beepValneVelHome();
		        SceneManager.setUIView(R.layout.home);
		        dismiss();
		    }
		});
		
	}
	
	
	/**
	 * Removes any pending auto-click and drops the handler, so a later onStart posts nothing until
	 * setTimerClick is called again.
	 */
	public void stopTimerClick(){
		
			if(mTimer != null){
			mTimer.removeCallbacks(mPosRunnable);
			mTimer = null;
			}
	}
	
	public void setTimerClick(){
		// A Handler made with no arguments binds to the calling thread's Looper, so call this on
		// the UI thread before the dialog starts.
		mTimer = new Handler();
	}
	
	@Override
	protected void onStart() {
			super.onStart();
			
			if (mVoice){
				UIVRControl.SetDialogShowed();
				UIVRControl.StopVoiceEngine(-1);
			}
	      
	      if(mTimer != null)
	      {
	      // Auto-click fires 5000 ms after start unless stopTimerClick runs or the dialog stops
	      // first. A positive listener must be set by then.
	      mTimer.postDelayed(mPosRunnable, TIMER_CLICK_DEFAULT);
	      }
	}

	@Override
	protected void onStop() {
			super.onStop();
			// Only the pending callback is removed and mTimer is kept, so restarting the dialog
			// arms the auto-click again.
			if (mTimer != null) {
				mTimer.removeCallbacks(mPosRunnable);
			}
	}

	/**
	 * Stores this dialog in NaviKing.msgDialog, then asks the activity to show dialog id 1; the
	 * cast requires the constructor's context to be an Activity.
	 */
	public void showDialog()
	{
		NaviKing.msgDialog = this;
		((Activity)this.mContext).showDialog(1);
	}
	
	/**
	 * Replaces the negative button's label and both icons from resource ids.
	 */
	public void setRightBtn(int resTxtString, int resIconNormal, int resIconHL)
	{
	    negButton.setLabelString(mContext.getString(resTxtString));
	    negButton.setIconNormal(resIconNormal);
	    negButton.setIconHighlite(resIconHL);
	}
	
	
	private void setViews()
	{
		switch(dialogType)
		{
			case DIALOG_CONFIRM_CANCEL:
				break;
			case DIALOG_CONFIRM_BACK:
				negButton.setLabelString(mContext.getString(R.string.back));
				negButton.setIconNormal(R.drawable.button_back_off);
                   	    negButton.setIconHighlite(R.drawable.button_back_on);
				break;
			case DIALOG_SEND_CANCEL:
				posButton.setLabelString(mContext.getString(R.string.info_send));
				posButton.setIconNormal(R.drawable.button_send_off);
                   	    posButton.setIconHighlite(R.drawable.button_send_on);
				break;
			case DIALOG_BACK:
				// INVISIBLE hides the positive button but keeps its space in the layout; it also
				// makes isShown false, so the centre key does nothing.
				posButton.setVisibility(View.INVISIBLE);
				negButton.setLabelString(mContext.getString(R.string.back));
				negButton.setIconNormal(R.drawable.button_back_off);
                   	    negButton.setIconHighlite(R.drawable.button_back_on);
				break;
			case DIALOG_CLOSE:
				posButton.setVisibility(View.INVISIBLE);
				// Only the label changes here; the icons stay as the layout defines them.
				negButton.setLabelString(mContext.getString(R.string.close));
				break;				
			case DIALOG_CONTINUE:
				posButton.setVisibility(View.INVISIBLE);
				negButton.setLabelString(mContext.getString(R.string.confirm));
				negButton.setIconNormal(R.drawable.button_ok_off);
                   	    negButton.setIconHighlite(R.drawable.button_ok_on);
				break;
		}
	}

	public void setMessageTitle(String title)
	{
		msgTitle.setText(title);
	}
	
	public void setMessageBody(String bodyTitle)
	{
		msgBodyTitle.setText(bodyTitle);
	}
	
	public void setMessageBody(String bodyTitle,int gravity)
	{
		msgBodyTitle.setText(bodyTitle);
		msgBodyTitle.setGravity(gravity);
	}
	
	public void setMessageBody(String bodyTitle,int gravity,int padding)
	{
		msgBodyTitle.setText(bodyTitle);
		msgBodyTitle.setGravity(gravity);
		msgBodyTitle.setPadding(padding, 0, padding, 0);
	}
	
	/**
	 * The size here is in raw pixels, while setMessageBodySize passes a bare float, which TextView
	 * treats as scaled sp units.
	 */
	public void setMessageBody(String bodyTitle,int gravity,int padding,int color,float Size)
	{
		msgBodyTitle.setText(bodyTitle);
		msgBodyTitle.setGravity(gravity);
		msgBodyTitle.setPadding(padding, 0, padding, 0);
		msgBodyTitle.setTextColor(color);
		msgBodyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Size);
		
	}
	
	public void setMessageBodySize(float Size)
	{
		msgBodyTitle.setTextSize(Size);
		
	}
	
	public void setMessageBodyText(String bodyText)
	{
		setMessageBodyText(bodyText, false);
	}
	
	public void setMessageBodyText(String bodyText, boolean isHtml)
	{
		// With isHtml true the text is parsed from HTML markup into styled text; otherwise it is
		// shown literally.
		if (isHtml){
			msgBodyText.setText(Html.fromHtml(bodyText));
		} else {
			msgBodyText.setText(bodyText);
		}
	}
	
	public void setMessageBodyText(String bodyText,int padding)
	{
		msgBodyText.setText(bodyText);
		msgBodyText.setPadding(padding, 0, padding, 0);
	}
	
	
	public void setMessageBodyText(String bodyText,int gravity,int padding)
	{
		msgBodyText.setText(bodyText);
		msgBodyText.setGravity(gravity);
		msgBodyText.setPadding(padding, 0, padding, 0);
	}
	
	public void setMessageBodyText(String bodyText,int gravity,int padding,int color)
	{
		msgBodyText.setText(bodyText);
		msgBodyText.setGravity(gravity);
		msgBodyText.setPadding(padding, 0, padding, 0);
		msgBodyText.setTextColor(color);
	}
	
	public void setMessageBodyText(String bodyText,int gravity,int padding,int color,float Size)
	{
		msgBodyText.setText(bodyText);
		msgBodyText.setGravity(gravity);
		msgBodyText.setPadding(padding, 0, padding, 0);
		msgBodyText.setTextColor(color);
		msgBodyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Size);
		
	}
	
	public void setMessageBodyTextSize(float Size)
	{
		msgBodyText.setTextSize(Size);	
	}
	
	
	
	public void setPositiveButtonListener(android.view.View.OnClickListener l)
	{
		posButton.setOnClickListener(l);
	}
	
	public void setNegativeButtonListener(android.view.View.OnClickListener l)
	{
		negButton.setOnClickListener(l);
	}
	
	public CompositeButton getHomeBtn()
	{
		return home;
	}
	
	public CompositeButton getPositiveBtn()
	{
		return posButton;
	}
	
	public CompositeButton getNegativeBtn()
	{
		return negButton;
	}
	
	
	
	public TextView getMessageBody()
	{
		return msgBodyTitle;
	}
	
	public TextView getMessageBodyText()
	{
		return msgBodyText;
	}
	
	
	public LinearLayout getMsgContainer()
	{
		return msgBodyLayout;
	}
	

	public void disableKeyEvent() {
		
		isKeyEventDisabled = true;
	}


	 /**
	 *  Clicks the positive button when the timer fires.
	 */
	Runnable mPosRunnable = new Runnable(){
		   
		 public void run() {
			 
			  posButton.getOnClickListener().onClick(posButton);
			  
		   }
		};
	

		@Override
		protected void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);

			// While the dialog has focus, the volume keys control the alarm stream on the raw-GPS
			// device build and the music stream on other builds.
			if (DeviceHelper.IsValneVelRawGPSVersion(mContext))
				this.setVolumeControlStream(AudioManager.STREAM_ALARM);
			else
				this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
	
		
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			
			Log.i(TAG, toString() + ".onKeyDown(), keyCode = " + keyCode + ", getAction() = " + event.getAction());
			
			boolean bResult = true;
		    try {	    	
				
		    	// Returning true consumes the key, so while key events are disabled every key
		    	// except Back is dropped.
		    	if (isKeyEventDisabled && keyCode != KeyEvent.KEYCODE_BACK) {

					return bResult;
				}
				
				// Search opens the info screen and closes the dialog, unless the current scene is
				// the register_remind layout.
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						&& SceneManager.getCurrentViewLayoutResId() != R.layout.register_remind) {

					SceneManager.setUIView(R.layout.info_main);
					this.dismiss();			
															

				} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

					// The centre key acts only on a visible, enabled positive button that has a
					// listener, calling that listener directly as a tap would.
					if (posButton.isShown() && !posButton.isDisabled()) {
						final View.OnClickListener ClickListener = posButton.getOnClickListener();

						if (ClickListener != null) {
							ClickListener.onClick(posButton); // 執行確定鍵的listenr

						}
					}

				} else if (keyCode == KeyEvent.KEYCODE_BACK) {

					// Back runs the negative listener, which by default dismisses; if that button
					// is hidden or disabled, Back is still consumed and nothing happens.
					if (negButton.isShown() && !negButton.isDisabled()) {
						final View.OnClickListener ClickListener = negButton
								.getOnClickListener();

						if (ClickListener != null) {
							ClickListener.onClick(negButton); // 執行取消鍵的listenr

						}
					}

				} else {

					// Only keys not handled above reach the Dialog default and return its result;
					// every other branch returns true.
					bResult = super.onKeyDown(keyCode, event); // 啟動dialog的預設按鍵功能
				}
				
			} catch(NullPointerException npe) {
				// A NullPointerException raised above is printed, and the key is still reported as
				// handled.
				npe.printStackTrace();
			}

			return bResult;
		}
		
		
}
