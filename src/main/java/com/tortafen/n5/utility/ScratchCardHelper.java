/*
 * Handles scratch-card registration for the device. It reads the stored serial and activation code
 * from SettingsManager and rebuilds the expected code from the device's hardware key and edition
 * through CarHashCode. Before failing, it retries against every hardware id the device reports. It
 * also produces the ids shown to the user (last 10 characters plus a 4-character check sum) and
 * renders such text as a QR code bitmap for an ImageView.
 */
package com.tortafen.n5.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;

import java.io.FileWriter;
import java.util.EnumMap;
import java.util.Map;

public class ScratchCardHelper {
    public static final String IS_COME_FROM_SCRATCH_CARD_MAIN = "ScratchCardEntry";
    public static final String BUNDLE_MODE             = "bundle_mode";
    public static final int BUNDLE_AUTO                = 1;
    public static final int BUNDLE_MANUAL              = 2;
    
    private static FileWriter mLogStream;
	private static String mLogFileName = "";

    /**
     * Returns false when nothing has been entered; otherwise the stored serial and activation code
     * go through checkCarNaviSerial.
     */
    public static boolean isScratchCardRegisterSuccess(Context context) {
        boolean _bSuccess = false;
        // 序號尚未輸入
        if (isCarNaviSerialEmpty(context) == true) {
            Log.i("IDCheck", "SerialNumberEmpty!!");
            return _bSuccess;
        } else {
            String _seriesNumber = SettingsManager.RegisterN5.getSoftMobileAppScratchCardSeriesNumber(context);
            String _activeCode = SettingsManager.RegisterN5.getSoftMobileAppScratchCardActiveCode(context);

            _bSuccess = checkCarNaviSerial(context, _seriesNumber, _activeCode);

            return _bSuccess;
        }
    }

	static final String short_SoftVer_2D = "2";
	static final String short_SoftVer_3D = "7";
	/**
	 * The edition digit is mixed into the activation hash, so a code made for the 3D edition fails
	 * on the 2D one and vice versa.
	 */
	public static String getSoftVer(Context context)
	{
		if (DeviceHelper.Edition.isA5i3D(context) == true) {
			//for OL3D
			return short_SoftVer_3D;
		} else {
			//for OL
			return short_SoftVer_2D;
		}
	}

	/**
	 * Opaque ARGB colours for set and unset QR cells.
	 */
	private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;
    

    /**
     * Any exception while reading or shortening the Wi-Fi-first hardware id yields an empty key
     * instead of propagating.
     */
    private static String getHardwareIdShorter(Context ctx)
	{
    	String strHardWare_Key = "";//硬體key值，Wi-Fi mac
		try {
			String hardwareId = UtilityApi.getHardwareIdWifiFirst(ctx, SettingsManager.getHardwareId_wifiMac(ctx));
			strHardWare_Key = getShorterId(hardwareId);
		} catch (ArrayIndexOutOfBoundsException exception) {
			exception.printStackTrace();
		} catch (NullPointerException exception) {
			exception.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strHardWare_Key;
    }
    
    // Get imei, keep its last 10 characters then add check sum.
 	public static String getImeiShorterAddCheckSum(Context context) {
 		String imei = UtilityApi.getDeviceIMEI(context);
 		String imeiShorter = getShorterId(imei);
 		String imeiShorterAddCheckSum = getAddCheckSumId(context ,imeiShorter);
 		return imeiShorterAddCheckSum;
 	}
 	
 	public static String getShorterHardwareIdThenAddCheckSum(Context context) {
 		String hardwareIdShorter = getHardwareIdShorter(context);
 		String hardwareIdShorterAddCheckSum = getAddCheckSumId(context, hardwareIdShorter);
 		return hardwareIdShorterAddCheckSum;
 	}
 	
 	/**
 	 * Keeps the last 10 characters, e.g. a 15-character IMEI keeps characters 5 to 14. Null or
 	 * empty gives "". An id shorter than 10 makes substring throw StringIndexOutOfBoundsException,
 	 * which getHardwareIdShorter and checkCarNaviSerial catch.
 	 */
 	public static String getShorterId(String hardwareId) {
 		String result = "";
 		
 		if(hardwareId != null && hardwareId.length() > 0) {
 	 		try {
 	 			int len = hardwareId.length();
 	 			int start = len - 10;
 	 			int end = len;
 	 			result = hardwareId.substring(start, end);
 	 		} catch(ArrayIndexOutOfBoundsException exception) {
 	 			exception.printStackTrace();
 	 		} catch(NullPointerException exception) {
 	 			exception.printStackTrace();
 	 		}
 		}
 		
		return result;
 	}
 	
 	/**
 	 * A 10-character id becomes 14 characters with its 4-character check sum; an empty id stays
 	 * empty.
 	 */
 	public static String getAddCheckSumId(Context context, String shorterId) {
 		boolean isA5i3D = DeviceHelper.Edition.isA5i3D(context);
 		String idAddCheckSum = shorterId + CarHashCode.addCheckSum(shorterId, isA5i3D);
 		return idAddCheckSum;
 	}
    
	/**
	 * Builds the hardware key the same way the displayed id is built (Wi-Fi-first id on a5i, IMEI
	 * elsewhere). It takes the limit time from the first 4 characters of the activation code and
	 * asks CarHashCode to match; on a mismatch, every hardware id the device reports is tried.
	 */
	public static boolean checkCarNaviSerial(Context context, String strServerSn, String strActive) {
		
		String strHW_key = null;
		String strLimitTime = null;
		String short_SoftVer = null;
		
		boolean bSuccess = false;
		
		try {

			if (DeviceHelper.Edition.isA5i(context) == true) {
				strHW_key = getHardwareIdShorter(context);	
			}			 			
			else
			{
				String imei = UtilityApi.getDeviceIMEI(context);
				String macSubString = getShorterId(imei);
				strHW_key = macSubString;
			}

			
			// An activation code shorter than 4 characters throws here, and the catch below leaves
			// the result false.
			strLimitTime = strActive.substring(0, 4);
			short_SoftVer = getSoftVer(context);

			bSuccess = CarHashCode.checkCarNaviActiveCode(strServerSn, strHW_key, strLimitTime, short_SoftVer, strActive);	
			
			if (bSuccess == false)
				bSuccess = checkAllHardwareId(context, strServerSn, strActive);
			
		}
		catch(ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		catch(StringIndexOutOfBoundsException e) {
			e.printStackTrace();
        }
		
		return bSuccess;
	}	
	
	
	/**
	 * Stops at the first non-null hardware id whose last 10 characters reproduce the activation
	 * code; returns false when none matches or the list is empty.
	 */
	public static boolean checkAllHardwareId(Context context, String SN, String activeCode) {

		boolean result = false;
		
		String limitDate  = activeCode.substring(0, 4);

		
		for(String hardwareId : UtilityApi.getAllHardwareId(context)) {
			if(hardwareId == null) {
				continue;
			}
			
			Log.i("IDCheck_checkAll", hardwareId);
			
			String shorterId = getShorterId(hardwareId);
			boolean bSuccess = CarHashCode.checkCarNaviActiveCode(SN, shorterId, limitDate, getSoftVer(context), activeCode);
			
			if(bSuccess) {
				result = true;
				break;
			}
		}

		return result;
	}
    
	public static boolean checkDataBaseLimitDate(Context context, String currentDbDate) {
		SettingsManager.RegisterN5.getSoftMobileAppScratchCardActiveCode(context);
		return true;
	}

    /**
     * 檢查序號是否有輸入
     * @param ctx
     * @return true: 未輸入
     *         false: 已輸入
     */
    public static boolean isCarNaviSerialEmpty(Context ctx) {
        // True only when both the serial and the activation code are empty; a null value throws
        // inside the try and leaves false.
        boolean bIsEmpty = false;

        String _seriesNumber = SettingsManager.RegisterN5.getSoftMobileAppScratchCardSeriesNumber(ctx);
        String _activeCode = SettingsManager.RegisterN5.getSoftMobileAppScratchCardActiveCode(ctx);

        try {
            if (_seriesNumber.isEmpty() && _activeCode.isEmpty()) {
                bIsEmpty = true;
            } else {
                bIsEmpty = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bIsEmpty;
    }
    
    /**
     * The QR code is sized by Utility.getPixels(150) on each side. Any exception leaves the view
     * unchanged, while a null bitmap from encodeAsBitmap is set as it is.
     */
    public static void setupImageBarcode(ImageView imageView, String hardwareIdId) {    	
        try {            
            Bitmap map = ScratchCardHelper.encodeAsBitmap(hardwareIdId, BarcodeFormat.QR_CODE, Utility.getPixels(150), Utility.getPixels(150));
            imageView.setImageBitmap(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Returns null for null contents, API levels below 10 or a format the writer rejects;
	 * otherwise each matrix cell becomes an opaque black or white ARGB pixel.
	 */
	@SuppressLint("NewApi")
	public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws WriterException {
		String contentsToEncode = contents;
		if (contentsToEncode == null) {
			return null;
		}

		if (Build.VERSION.SDK_INT < 10) {
			return null;
		}

		Map<EncodeHintType, Object> hints = null;
		String encoding = guessAppropriateEncoding(contentsToEncode);
		if (encoding != null) {
			hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}
		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix result;
		try {
			result = writer.encode(contentsToEncode, format, img_width, img_height, hints);
		} catch (IllegalArgumentException iae) {
			// Unsupported format
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		int width = result.getWidth();
		int height = result.getHeight();
		// Pixels are stored row by row, so cell (x, y) sits at y * width + x, the layout setPixels
		// reads with stride width.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}
		

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
	
	/**
	 * Asks for UTF-8 only when a character exceeds 0xFF; null leaves ZXing's default character
	 * set, which covers the rest.
	 */
	private static String guessAppropriateEncoding(CharSequence contents) {
		// Very crude at the moment
		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}
	
}
