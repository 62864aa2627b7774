/*
 * Two-box signboard that shows guidance signposts read from the native engine, one box on the left
 * and one on the right. updateSignboard is the entry point: with one sign it picks a box from the
 * first signpost's turn type and blanks the other, and otherwise it binds up to two signposts in
 * order. Each bound box takes its turn icon, color and text from SignBoardHelper. The text can
 * carry ImageSpans for keywords in KEYWORD_ICONS, whose bitmaps are cached by resource id and
 * alpha. The layout is inflated in the constructor, so the view references are ready before any
 * update.
 */
package com.tortafen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.navi.jni.EngineApi;

import java.util.WeakHashMap;

import kr.co.citus.engine.struct.SIGNPOST_GUIDEINFO;
import com.tortafen.utility.navi.SignBoardHelper;

public class SignBoardView extends LinearLayout {

	TextView leftTextView;
	ImageView leftDirectionIcon;
	TextView rightTextView;
	ImageView rightDirectionIcon;

	/** Words of a sign shown as an icon; this version ships no such icons. */
	private static final java.util.Map<String, Integer> KEYWORD_ICONS = new java.util.HashMap<String, Integer>();

	/**
	 * WeakHashMap holds its keys weakly, and each key string is built fresh in makeCacheKey, so an
	 * entry can disappear after any garbage collection and the bitmap is then decoded again.
	 */
	WeakHashMap<String, BitmapDrawable> drawableCache = new WeakHashMap<String, BitmapDrawable>();

	public SignBoardView(Context context, AttributeSet attr) {
		super(context, attr);

		init();
	}

	private void findViews() {
		leftTextView = (TextView) findViewById(R.id.signboard_left_text);
		leftDirectionIcon = (ImageView) findViewById(R.id.signboard_left_direct);
		rightTextView = (TextView) findViewById(R.id.signboard_right_text);
		rightDirectionIcon = (ImageView) findViewById(R.id.signboard_right_direct);
	}

	private SpannableString makeSignText(String text, boolean isCurrentSignpost, int lineHeight) {
		SpannableString ss = new SpannableString(text);
		// Only the first matching keyword that has an icon is used, and HashMap iteration order
		// decides which one that is; with the map empty, the text comes back without spans.
		for (String keyword : KEYWORD_ICONS.keySet()) {
			if (text.contains(keyword)) {
				Integer drawableResId = KEYWORD_ICONS.get(keyword);
				if (drawableResId != null) {
					applyImageSpans(ss, text, keyword, drawableResId, isCurrentSignpost, lineHeight);
					break;
				}
			}
		}

		return ss;
	}

	private BitmapDrawable loadDirectionDrawable(Context context, int drawableResId, int alpha, int bitmapSize) {
		// bitmapSize is not part of the key, so a cached drawable keeps the bounds from its first
		// load even if a later line height differs.
		String cacheKey = makeCacheKey(drawableResId, alpha);
		BitmapDrawable drawable = drawableCache.get(cacheKey);
		if (drawable == null) {
			try {
				Bitmap origin = BitmapFactory.decodeResource(context.getResources(), drawableResId);
				drawable = new BitmapDrawable(origin);
				drawable.setAlpha(alpha);
				drawable.setBounds(0, 0, bitmapSize, bitmapSize);

				drawableCache.put(cacheKey, drawable);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}
		}

		return drawable;
	}

	private String makeCacheKey(int resId, int alpha) {
		// For example, resource id 7 with alpha 100 gives the key "7,100".
		return resId + "," + alpha;
	}

	private void init() {
		// Passing this view as the root attaches the inflated children directly to this
		// LinearLayout.
		inflate(getContext(), getResLayout(), this);
		findViews();
	}

	private void bindSignpost(SIGNPOST_GUIDEINFO signpostInfo, TextView signText, ImageView direction) {
		boolean isCurrentSignpost = signpostInfo.is_active;
		SignBoardHelper info = new SignBoardHelper(signpostInfo);

		String text = info.getDisplayFilterText();
		// This alpha is for the direction icon only: full for the current signpost and 0.6
		// otherwise; the text dims through the helper's color and the span drawable's alpha.
		float alpha = getViewAlpha(isCurrentSignpost);
		boolean isDirectionHidden = info.needToHideTurnView();
		int textColorResId = info.getActiveColorResId();

		direction.setImageResource(info.getTurnTypeResId());
		direction.setAlpha(alpha);
		// GONE rather than INVISIBLE, so a hidden turn icon takes no space.
		direction.setVisibility(isDirectionHidden ? View.GONE : View.VISIBLE);

		signText.setTextColor(getContext().getResources().getColor(textColorResId));
		signText.setVisibility(View.VISIBLE);
		signText.setText(makeSignText(text, isCurrentSignpost, signText.getLineHeight()));
		// The text view is held at exactly two lines whatever the text length.
		signText.setLines(2);

	}

	private void applyImageSpans(SpannableString spannString, String text, String keyword, int drawableResId, boolean isCurrentSignpost, int lineHeight) {
		int start = 0;

		try {
			// The caller has checked that the keyword occurs, so the first pass needs no test.
			// Example: in "AB AB" with keyword "AB", the first span covers 0 to 2, indexOf from 2
			// finds 3 and spans 3 to 5, and indexOf from 5 gives -1, which ends the loop.
			do {
				start = text.indexOf(keyword, start);
				int end = start + keyword.length();

				final int alpha = getDrawableAlpha(isCurrentSignpost);

				BitmapDrawable resizeDrawable = loadDirectionDrawable(getContext(), drawableResId, alpha, lineHeight);

				spannString.setSpan(new ImageSpan(resizeDrawable), start, end, 0x21);

				start = end;
			} while (text.indexOf(keyword, start) > 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateSignposts(int count) {
		// The loop runs from 0 to count inclusive but leaves at index 2, so a count of 0 binds
		// only the left box from index 0, and any count of 2 or more binds indexes 0 and 1.
		for (int index = 0; index <= count; index++) {
			if (index >= 2) {
				return;
			}

			boolean isLeftSignpost = (index == 0); // index == 0 will show on left box

			SIGNPOST_GUIDEINFO signpostInfo = new SIGNPOST_GUIDEINFO();
			EngineApi.GUIDE_GetCurrSignpostInfoAt(index, signpostInfo);

			if (isLeftSignpost) {
				bindSignpost(signpostInfo, leftTextView, leftDirectionIcon);
			} else {
				bindSignpost(signpostInfo, rightTextView, rightDirectionIcon);
			}
		}
	}

	private void updateForTurn() {
		SIGNPOST_GUIDEINFO info = new SIGNPOST_GUIDEINFO();
		EngineApi.GUIDE_GetCurrSignpostInfoAt(0, info);

		boolean willTurnLeft = false;
		// Turn types 1, 2, 8 and 9 place the single signpost in the left box; every other value
		// places it in the right box.
		switch (info.turn_type) {
		case 1:
		case 2:
		case 9:
		case 8:
			willTurnLeft = true;
		}

		if (willTurnLeft) {

			bindSignpost(info, leftTextView, leftDirectionIcon);
			bindDimmedSignpost(info, rightTextView, rightDirectionIcon);

		} else {

			bindSignpost(info, rightTextView, rightDirectionIcon);
			bindDimmedSignpost(info, leftTextView, leftDirectionIcon);
		}
	}

	void bindDimmedSignpost(SIGNPOST_GUIDEINFO info, TextView signText, ImageView directionIcon) {
		SignBoardHelper signposInfo = new SignBoardHelper(info);
		String text = signposInfo.getDisplayFilterText();

		// An INVISIBLE view still takes part in measuring, so only text of four characters or
		// fewer is kept to size the hidden box; longer text is cleared.
		if (text.length() <= 4) {
			signText.setText(text);
		} else {
			signText.setText("");
		}
		signText.setVisibility(View.INVISIBLE);
		directionIcon.setVisibility(View.INVISIBLE);
	}

	public void updateSignboard(int signCount) {

		// Exactly 1 takes the turn-based single layout; any other count goes to updateSignposts,
		// where a negative count binds nothing.
		if (signCount == 1) {
			updateForTurn();
		} else {
			updateSignposts(signCount);
		}
	}

	private int getResLayout() {
		return R.layout.map_group_signboard;
	}

	float getViewAlpha(boolean isCurrentSignpost) {
		return isCurrentSignpost ? 1f : .6f;
	}

	int getDrawableAlpha(boolean isCurrentSignpost) {
		// 194 + 61 is 255, a fully opaque drawable; other signposts get 100 out of 255.
		return isCurrentSignpost ? 194 + 61 : 100;
	}
}
