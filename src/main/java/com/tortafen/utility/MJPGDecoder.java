package com.tortafen.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads a camera's MJPEG stream: each JPEG frame (FFD8 ... FFD9) is decoded to a Bitmap. As a
 * thread it keeps showing the frames in its ImageView until it gets the stop command;
 * getImagesFromStreaming instead collects a few frames on the caller's thread.
 */
public class MJPGDecoder extends Thread {

	public static final int COMMAND_STOP = 2;

	public interface GetImageCallback {
		boolean IsAbort();
	}

	public interface MjpegDecoderCallBack {
		void onFirstFrame(String url);

		void onEachFrame(Bitmap bmp);

		void onUrlError(boolean bUrlNotFound);
	}

	private final ImageView mImageView;
	private MjpegDecoderCallBack mCallBack;
	private String mUrl;
	private int mSkipFrames = 0;
	private int mImageCount = 1;
	private volatile boolean mStop = false;

	public MJPGDecoder(ImageView imageView) {
		mImageView = imageView;
	}

	public MJPGDecoder(ImageView imageView, MjpegDecoderCallBack callBack) {
		this(imageView);
		mCallBack = callBack;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	/** How many frames are passed over after each one used. */
	public void setSkipFrames(int skipFrames) {
		mSkipFrames = skipFrames;
	}

	public void setImageCount(int imageCount) {
		mImageCount = imageCount;
	}

	public void sendCommandMsg(int command) {
		if (command == COMMAND_STOP) {
			mStop = true;
			interrupt();
		}
	}

	@Override
	public void run() {
		MjpegConnection connection = null;
		InputStream in = null;
		try {
			Context ctx = mImageView != null ? mImageView.getContext() : null;
			if (ctx != null) {
				connection = new MjpegConnection(ctx, mUrl);
				connection.connect();
				in = connection.getDataInputStream();
			} else {
				in = new DataInputStream(new URL(mUrl).openStream());
			}
			boolean isFirst = true;
			while (!mStop) {
				Bitmap bmp = nextFrame(in);
				if (bmp == null) {
					break;
				}
				if (isFirst && mCallBack != null) {
					mCallBack.onFirstFrame(mUrl);
				}
				isFirst = false;
				showFrame(bmp);
			}
		} catch (IOException e) {
			if (mCallBack != null && !mStop) {
				mCallBack.onUrlError(e instanceof java.io.FileNotFoundException);
			}
		} finally {
			close(connection, in);
		}
	}

	private void showFrame(final Bitmap bmp) {
		if (mCallBack != null) {
			mCallBack.onEachFrame(bmp);
		}
		if (mImageView != null) {
			mImageView.post(new Runnable() {
				@Override
				public void run() {
					mImageView.setImageBitmap(bmp);
				}
			});
		}
	}

	/**
	 * Fills images with up to the image count of frames, blocking the caller; stops early when
	 * the callback asks to abort or the stream ends.
	 */
	public void getImagesFromStreaming(Bitmap[] images, GetImageCallback callback) {
		InputStream in = null;
		try {
			in = new DataInputStream(new URL(mUrl).openStream());
			int count = Math.min(mImageCount, images.length);
			for (int i = 0; i < count && !mStop; i++) {
				if (callback != null && callback.IsAbort()) {
					break;
				}
				Bitmap bmp = nextFrame(in);
				if (bmp == null) {
					break;
				}
				images[i] = bmp;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(null, in);
		}
	}

	/** The next frame to use, after passing over the frames to skip; null at the stream's end. */
	private Bitmap nextFrame(InputStream in) throws IOException {
		for (int i = 0; i < mSkipFrames; i++) {
			if (readJpeg(in) == null) {
				return null;
			}
		}
		byte[] jpeg = readJpeg(in);
		return jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	/** The bytes from the next start-of-image marker through its end-of-image marker. */
	private static byte[] readJpeg(InputStream in) throws IOException {
		int prev = -1;
		int b;
		while ((b = in.read()) != -1) {
			if (prev == 0xFF && b == 0xD8) {
				break;
			}
			prev = b;
		}
		if (b == -1) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0xFF);
		out.write(0xD8);
		prev = -1;
		while ((b = in.read()) != -1) {
			out.write(b);
			if (prev == 0xFF && b == 0xD9) {
				return out.toByteArray();
			}
			prev = b;
		}
		return null;
	}

	private static void close(MjpegConnection connection, InputStream in) {
		try {
			if (connection != null) {
				connection.disconnect();
			} else if (in != null) {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
