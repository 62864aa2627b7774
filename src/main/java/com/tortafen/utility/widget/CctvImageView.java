package com.tortafen.utility.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.tortafen.utility.MJPGDecoder;

/**
 * Shows a camera stream by handing this view's url to an MJPGDecoder. The view holds at most
 * one decoder at a time.
 */
public class CctvImageView extends ImageView {

	private final int placeholderId = 0;
	MJPGDecoder stream;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Only message 0 is handled. arg1 carries the resource id, and a missing resource is
			// logged instead of thrown.
			if (msg.what == 0) {

				int resId = msg.arg1;

				try {
					setImageResource(resId);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
		}

	};
	String url = "";

	public CctvImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		configureScaleType();
	}

	void configureScaleType() {

		setScaleType(ScaleType.FIT_CENTER);
	}

	public void showCctvAndShowView(String url, int defaultResId,
			MJPGDecoder.MjpegDecoderCallBack callback) {

		try {

			// Any running decoder is stopped before a new one is built, so two decoders never
			// feed this view.
			if (stream != null) {
				stream.sendCommandMsg(MJPGDecoder.COMMAND_STOP);
				stream = null;
			}

			if (stream == null) {

				// The stored url changes only when a different one is passed. The same url
				// restarts a fresh loader on it.
				if (!this.url.equals(url)) {

					this.url = url;

					// the placeholder message is sent so the default image shows
					handler.obtainMessage(0, defaultResId, 0).sendToTarget();
				}

				stream = new MJPGDecoder(this, callback);
				stream.setUrl(this.url);
				stream.start();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalThreadStateException e) {
			e.printStackTrace();
		}

		// The view becomes visible even if the loader threw and was only logged above.
		setVisibility(View.VISIBLE);
	}

	/**
	 * The decoder reference is kept after stopping, so the next showCctvAndShowView stops it once
	 * more before replacing it.
	 */
	public void stopCctv() {

		if (stream != null) {
			try {
				stream.sendCommandMsg(MJPGDecoder.COMMAND_STOP);
			} catch (UnsupportedOperationException e) {
				e.printStackTrace();
			}
		}
	}
}
