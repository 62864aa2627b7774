/*
 * Reads a text file from the user data folder and adds one SmsGeoInfo entry to a list for each
 * match of REGEX_SMS_GEO_HISTORY. getSmsArrayList reads the whole file into rawData, and
 * parseRawData then rebuilds smsInfo from it. getSmsFromIndex and clearDB work on the list from
 * the latest call.
 */
package com.tortafen.sms;

import android.content.Context;

import com.tortafen.R;
import com.tortafen.utility.DataDirectoryHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SMSGeoFileDBAdapter {
	/**
	 * Matches a #, a run of non-# characters, then #; and the rest of the line. For example,
	 * #abc#;xyz is one match. Only the number of matches affects the list.
	 */
	private static final String REGEX_SMS_GEO_HISTORY = "(#[^#]*#;[^\\n]*)";
	private ArrayList<SmsGeoInfo> smsInfo = null;	
	private String strNaviPath;
	private String strFileName;
	private String path;
	Context context;
	private String rawData;
	public SMSGeoFileDBAdapter(Context _context){
		context = _context;		
		strNaviPath = DataDirectoryHelper.GetNaviKingUserDataPath();
		strFileName = context.getString(R.string.app_sms_geo_history);
		path = strNaviPath + strFileName;
	}
	/**
	 * Each call reads the file again. The list returned earlier is cleared before a new one
	 * replaces it, so a reference a caller kept from a past call ends up empty.
	 */
	public ArrayList<SmsGeoInfo> getSmsArrayList(){
		readFile2Sms();
		parseRawData();
		return smsInfo;
	}
	private String readFile2Sms() {
		rawData = null;
		try {				
			FileInputStream fis = new FileInputStream(new File(path));			
			InputStreamReader reader = new InputStreamReader(fis);
			StringBuffer strBuf = new StringBuffer();		
			int c;
			// Bytes are decoded with the platform default charset, as writeSms2File writes them. On any
			// error rawData stays null.
			while ((c = reader.read()) != -1) {
				strBuf.append((char) c);
			}		
			rawData = strBuf.toString();
			fis.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return rawData;			
	}		
	
	private void parseRawData() {
		if (smsInfo!=null)	smsInfo.clear();
		smsInfo = new ArrayList<SmsGeoInfo>();
		// A missing or unreadable file gives an empty list, not null.
		if (rawData == null) return;
		try{						
			Pattern pattern = Pattern.compile(REGEX_SMS_GEO_HISTORY);
			Matcher smsMatcher = pattern.matcher(rawData);
			while (smsMatcher.find()){
				// Each match is added as a fixed placeholder entry
				smsInfo.add(new SmsGeoInfo(-1,"912345678"
										,"JOHN.DOE"
										,"2010/01/02 AM09:00"
										,"Hello Android ,this is the location sms ")
									);
				
			}
		}catch (PatternSyntaxException e) {
		}
	}
	/**
	 * Needs a prior getSmsArrayList, since smsInfo starts as null.
	 */
	public void clearDB(){
		smsInfo.clear();
		rawData = null;
	}
	public void appendIntoFile(String appendData){
	
		
	}
	private void writeSms2File(String msg){
		FileOutputStream fos;
		try {
			fos = context.openFileOutput(path,Context.MODE_WORLD_WRITEABLE);			
			fos.write(msg.getBytes());
			fos.flush();
			fos.close();			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns null before the first getSmsArrayList. An index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public SmsGeoInfo getSmsFromIndex(int index){
		return (smsInfo!=null)?smsInfo.get(index):null;
	}
	
	
	/**
	 * Holds one list entry. The only constructor sets every field, so the field initializers are
	 * always replaced.
	 */
	public class SmsGeoInfo{
		private int mResAvatar=-1;
		private String mTel="0912345678";
		private String mNickname="user01";
		private String mSubTitle="2010/01/10 AM05:00";
		private String mSms="Hello Android";
		public SmsGeoInfo(int _Avatar,
						  String _TelID,
						  String _NickName,
						  String _SubTitle,
						  String _SmsBody){
			mResAvatar=_Avatar;
			mTel= _TelID;
			mNickname=_NickName;
			mSubTitle=_SubTitle;
			mSms=_SmsBody; 
		}
		public String getNickname(){
			return mNickname;
		}
		public String getPhoneID(){
			return mTel;
		}
		public String getSmSBody(){
			return mSms;
		}
		public String getSubTitle(){
			return mSubTitle;
		}
		public int getAvatarRes(){
			return mResAvatar;
		}
	}
	
}
