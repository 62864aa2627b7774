/*
 * Shows the review data attached to a place: an overall rating, one comment at a time with its
 * author, date, count, score and text, and a button to open the photo screen. The caller hands in
 * the info, comment list and photo list through the setters before the screen is entered. onEnter
 * builds the view from them. The left and right arrows of the author selector then step through
 * the comments with wrap-around. textSelectIndex and commentCount are shared between onEnter and
 * those arrow handlers.
 */
package com.tortafen.ui.info;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.YahooComment;
import com.tortafen.model.YahooInfo;
import com.tortafen.model.YahooPhoto;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;

import java.util.ArrayList;

public class UIPOIYahoo extends UIControl {

	private CompositeButton btnPicture;
	private TextSelector commentName;
	private TextView tvCommentDate;
	private TextView tvSuggestionCount;
	private TextView tvCommentContent;
	private TextView indexCount;
	private RatingBar ratingBar;
	private RatingBar totalRatingBar;
	/**
	 * Size of the comment list as of the last onEnter; the arrow handlers use it for wrap-around
	 * and do nothing while it is 0.
	 */
	private int commentCount;

	private ArrayList<YahooComment> mYahooCommentArrayList;
	private YahooInfo mYahooInfo;
	private ArrayList<YahooPhoto> mYahooPhotoArrayList;

	private ScrollView mScroll;

	/**
	 * Index of the comment on show; only setYahooInfo resets it to 0, so re-entering with the same
	 * info keeps the last position.
	 */
	private int textSelectIndex;

	@Override
	protected void init() {
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		btnPicture = (CompositeButton) view.findViewById(R.id.btn_pic);
		commentName = (TextSelector) view.findViewById(R.id.yahoo_comment_name);
		totalRatingBar = (RatingBar) view.findViewById(R.id.yahoo_total_ratingbar);
		ratingBar = (RatingBar) view.findViewById(R.id.yahoo_ratingbar);
		tvCommentDate = (TextView) view.findViewById(R.id.yahoo_comment_Date);
		tvSuggestionCount = (TextView) view.findViewById(R.id.yahoo_suggestion_count);
		tvCommentContent = (TextView) view.findViewById(R.id.yahoo_comment_content);
		commentName.setTextSelectorEventListener(selectInfo);

		mScroll = (ScrollView) view.findViewById(R.id.ScrollView_yahoo_comment_content);

		indexCount = (TextView) view.findViewById(R.id.poi_yahoo_comment_index_count);

		btnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				NaviKingService.beepValneVelHome();

				SceneManager.setUIView(R.layout.home);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				NaviKingService.beepValneVelHome();

				returnToPrevious();
			}
		});

		btnPicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				NaviKingService.beepValneVelHome();

				SceneManager.setUIView(R.layout.info_poi_yahoo_photo);

			}
		});

		// Each time new comment text is set, the scroll view is moved back to the top, so a long
		// comment never opens half scrolled.
		tvCommentContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mScroll.scrollTo(0, 0);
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
		// The back target is forced to the POI info page on every entry, whatever screen opened
		// this one.
		setPrevious(R.layout.info_poi_info);
		
		float totalScore = 0;
		
		try{
			// Scores are divided by 10 and then by 2, so for example "85" becomes 8.5 and then
			// 4.25 stars; if the info is null or the text does not parse, the total rating stays
			// 0.
			totalScore = Float.parseFloat(mYahooInfo.finalScore);
			totalScore = totalScore/10/2;
		}

		catch(NullPointerException e){
			e.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}

		totalRatingBar.setRating(totalScore);

		// With a null comment list nothing below is updated, and that includes the photo button.
		if (mYahooCommentArrayList != null) {
			commentCount = mYahooCommentArrayList.size();

			if (commentCount > 0) {
				// Author nicknames fill the selector in list order, so a selector index is the
				// same as a list index.
				CharSequence[] stringList = new CharSequence[commentCount];

				for (int i = 0; i < commentCount; i++) {
					stringList[i] = mYahooCommentArrayList.get(i).nick;
				}

				commentName.setStringList(stringList);
				commentName.setTextContent(textSelectIndex);
				// Only the first 10 characters of the modification time are shown as the date.
				tvCommentDate.setText(mYahooCommentArrayList.get(textSelectIndex).modt.substring(0, 10));
				tvSuggestionCount.setText(mYahooCommentArrayList.get(textSelectIndex).good);
				
				// Falls back to the total score if the comment score can't be parsed
				float score = totalScore;
				try{
					score = Float.parseFloat(mYahooCommentArrayList.get(textSelectIndex).score)/10/2;
				}
				catch(Exception e){
					e.printStackTrace();
				}
				
				ratingBar.setRating(score);
				
				tvCommentContent.setText(mYahooCommentArrayList.get(textSelectIndex).content);
				indexCount.setVisibility(View.VISIBLE);
				// Position is shown 1-based, e.g. index 0 of 3 comments reads "1/3".
				indexCount.setText(String.valueOf(textSelectIndex + 1) + "/" + String.valueOf(commentCount));
			} else {
				indexCount.setVisibility(View.INVISIBLE);
			}

			// for yahoo Photo
			if (mYahooPhotoArrayList.size() == 0) {
				btnPicture.setVisibility(View.INVISIBLE);
			} else {
				btnPicture.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * New info also resets the comment position to the first comment.
	 */
	public void setYahooInfo(YahooInfo yahooinfo) {
		mYahooInfo = yahooinfo;
		textSelectIndex = 0;
	}

	public void setYahooComment(ArrayList<YahooComment> yahoocomment) {
		mYahooCommentArrayList = yahoocomment;
	}

	public void setYahooPhoto(ArrayList<YahooPhoto> yahooPhoto) {
		mYahooPhotoArrayList = yahooPhoto;
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	protected TextSelector.TextSelectorEventListener selectInfo = new TextSelector.TextSelectorEventListener() {

		@Override
		public void OnTextContentChanged(int textIndex, CharSequence origContent, CharSequence newContent) {
		}

		@Override
		public void onTextLeftClick() {
			if (commentCount > 0) {
				// Stepping left from the first comment wraps to the last, e.g. with 3 comments
				// index 0 becomes 2.
				if (textSelectIndex <= 0) {
					textSelectIndex = commentCount - 1;
				} else {
					textSelectIndex--;
				}

				tvCommentDate.setText(mYahooCommentArrayList.get(textSelectIndex).modt.substring(0, 10));

				tvSuggestionCount.setText(mYahooCommentArrayList.get(textSelectIndex).good);

				tvCommentContent.setText(mYahooCommentArrayList.get(textSelectIndex).content);

				// Falls back to the total rating if the comment score can't be parsed
				float score = totalRatingBar.getRating();
				try{
					score = Float.parseFloat(mYahooCommentArrayList.get(textSelectIndex).score)/10/2;
				}
				catch(Exception e){
					e.printStackTrace();
				}
				ratingBar.setRating(score);

				indexCount.setVisibility(View.VISIBLE);
				indexCount.setText(String.valueOf(textSelectIndex + 1) + "/" + String.valueOf(commentCount));
			}
		}

		@Override
		public void onTextRightClick() {
			if (commentCount > 0) {
				// Stepping right from the last comment wraps to the first, e.g. with 3 comments
				// index 2 becomes 0.
				if (textSelectIndex >= commentCount - 1) {
					textSelectIndex = 0;
				} else {
					textSelectIndex++;
				}

				tvCommentDate.setText(mYahooCommentArrayList.get(textSelectIndex).modt.substring(0, 10));

				tvSuggestionCount.setText(mYahooCommentArrayList.get(textSelectIndex).good);

				tvCommentContent.setText(mYahooCommentArrayList.get(textSelectIndex).content);
				
				float score = totalRatingBar.getRating();
				try{
					score = Float.parseFloat(mYahooCommentArrayList.get(textSelectIndex).score)/10/2;
				}
				catch(Exception e){
					e.printStackTrace();
				}
				ratingBar.setRating(score);

				indexCount.setVisibility(View.VISIBLE);
				indexCount.setText(String.valueOf(textSelectIndex + 1) + "/" + String.valueOf(commentCount));
			}
		}
	};

	/* (non-Javadoc)
	 * @see com.tortafen.ui.UIControl#onKeyPressed(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
		{
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if(btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener l = btnBack.getOnClickListener();
				if(l!=null)
					l.onClick(btnBack);
			}
			return true;
		}
		// Menu acts like the picture button, but only while that button is visible and enabled;
		// the key is consumed either way.
		case KeyEvent.KEYCODE_MENU:
		{
			CompositeButton btnOption = (CompositeButton) view.findViewById(R.id.btn_pic);
			if(btnOption.isShown() && !btnOption.isDisabled()) {
				View.OnClickListener l = btnOption.getOnClickListener();
				if(l!=null)
					l.onClick(btnOption);
			}
			return true;
		}
		default:
			return super.onKeyPressed(keyCode, event);
		}
	}
}
