/*
 * Shows one camera's name, speed text and snapshot in a panel inflated into itself, with detour
 * and dismiss buttons. Button clicks are forwarded to one registered listener and ignored while
 * none is set. showCctv colors the speed text through TmcSpeedView and falls back to a loading
 * image when no bitmap is given or it cannot be shown. The decode flag is only stored here for
 * callers to read back.
 */
package com.tortafen.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.R;


public class CctvPanelView extends FrameLayout {

	boolean decodeWorking;

	TextView nameText;
	TextView speedText;
	Button detourButton;
	Button dismissButton;

	private final int loadingImageRes = R.drawable.cctv_loading;

	/**
	 * Null until setOnCCTVClickListener is called; each button handler checks it on every click.
	 */
	private CctvClickListener clickListener = null;

	public interface CctvClickListener {
		public void onDetour();
		public void onDismiss();
	}

	ImageView cctvImage;

	public CctvPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	void bindViews() {
		nameText = (TextView) findViewById(R.id.navi_cctv_name);
		speedText = (TextView) findViewById(R.id.navi_cctv_speed);
		detourButton = (Button) findViewById(R.id.navi_cctv_detour_btn);
		dismissButton = (Button) findViewById(R.id.navi_cctv_dismiss_btn);
		cctvImage = (ImageView) findViewById(R.id.navi_cctv_image);

		detourButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onDetour();
				}
			}
		});

		dismissButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onDismiss();
				}
			}
		});
	}

	void initView() {

		FrameLayout.inflate(getContext(), R.layout.include_cctv_group, this);
		// Views can be found only after the layout has been inflated into this frame.
		bindViews();
	}

	public boolean isImageShown() {
		return cctvImage.isShown();
	}

	/**
	 * Changes both texts but keeps whatever speed color was set last.
	 */
	public void setInfo(String cctvName, String speedInfo) {
		nameText.setText(cctvName);
		speedText.setText(speedInfo);
	}


	/** What the panel shows of a camera: its name and the road speed there. */
	public interface CctvInfo {
		String getName();
		String getSpeedText();
		int getSpeedLevel();
		int getSpeed();
	}

	public void showCctv(CctvInfo cctv, Bitmap image) {

		String cctvName = cctv.getName();
		String speedInfo = cctv.getSpeedText();
		int speedLevel = cctv.getSpeedLevel();
		int mSpeed = cctv.getSpeed();

		// The speed text color depends on both the level and the raw speed.
		int textColor = TmcSpeedView.colorForSpeed(getContext(), speedLevel, mSpeed);

		try {
			nameText.setText(cctvName);
			speedText.setText(speedInfo);
			speedText.setTextColor(textColor);

			// A null bitmap means no snapshot yet, so the loading drawable stands in.
			if (image == null) {
				cctvImage.setImageResource(loadingImageRes);
			} else {
				cctvImage.setImageBitmap(image);
			}
		} catch (java.lang.OutOfMemoryError e) {
			// When memory runs out, the panel reverts to the loading drawable and asks for a
			// garbage collection.
			cctvImage.setImageResource(loadingImageRes);
			e.printStackTrace();
			System.gc();
		} catch (android.content.res.Resources.NotFoundException e) {
			// A missing resource is only logged; texts set before the failure stay on screen.
			e.printStackTrace();
		}
	}

	public boolean getIsCctvDecodeWorking() {
		return decodeWorking;
	}

	public void setCctvDecodeWorking(boolean working) {
		decodeWorking = working;
	}

	public void setOnCCTVClickListener(CctvClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
