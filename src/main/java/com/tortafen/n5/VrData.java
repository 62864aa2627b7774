/*
 * Builds a voice-recognition vocabulary as one string of phrases plus a parallel list of numeric
 * type IDs. The add methods append fixed command phrases from VRUtils, favorite names from the
 * database and contact names, and the command methods also keep their phrases in per-category
 * lists. execute must run after all adds and before the two getters, which return the ID count and
 * the ID array it computes.
 */
package com.tortafen.n5;

import android.content.Context;
import android.util.Log;

import com.tortafen.db.FavoriteDBAdapter;
import com.tortafen.model.ContactItem;
import com.tortafen.model.FavItemN3;
import com.tortafen.utility.ContactHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;

import java.util.ArrayList;

public class VrData{
	
	/**
	 * Favorite and contact names must be strictly shorter than this, so at most 29 characters
	 * pass.
	 */
	private static final int MAX_FAV_LEN = 30;
	
	private static final boolean DEBUG = DebugLog.VR_DATA;
	
	/**
	 * cmdSb holds phrases separated by NUL characters and cmdType holds their type IDs separated
	 * by '&', so the nth segment of one matches the nth segment of the other.
	 */
	StringBuilder cmdSb = new StringBuilder();
	StringBuilder cmdType = new StringBuilder();
	
	/**
	 * Only addCloseCmd reads or sets this flag; every other add method always prepends a
	 * separator.
	 */
	boolean bAddSymbol = false;  //控制頭不加分隔符

	
	
	public ArrayList<String> mHomeWords = null;
	public ArrayList<String> mCloseWords = null;
	public ArrayList<String> mHelpWords = null;
	public ArrayList<String> mFindPOIWords = null;
	public ArrayList<String> mFindAddrWords = null;
	public ArrayList<String> mNaviHomeWords = null;
	public ArrayList<String> mNaviOfficeWords = null;
	public ArrayList<String> mFavoriteWords = null;
	public ArrayList<String> mCategoryWords = null;
	public ArrayList<String> mHistoryWords = null;
	public ArrayList<String> mHateMeWords = null;
	public ArrayList<String> mBackToNaviWords = null;
	public ArrayList<String> mStrCategory = null;
	public ArrayList<String> mStrPOIClassArr = null;
	public ArrayList<String> mNewYearWords = null;
	
	/**
	 * Unlike the lists above, these are not created by the constructor and stay null until
	 * assigned.
	 */
	public ArrayList<String> mList1Words = null;
	public ArrayList<String> mList2Words = null;
	public ArrayList<String> mList3Words = null;
	
	public ArrayList<String> mDenyWords = null;
	public ArrayList<String> mConfirmWords = null;
	public ArrayList<String> mGoNextWords = null;
	public ArrayList<String> mReInputWords = null;
	
	
	public VrData(){
		
		mBackToNaviWords = new ArrayList<String>();
		mStrCategory = new ArrayList<String>();
		mStrPOIClassArr = new ArrayList<String>();
		
		mHomeWords = new ArrayList<String>();
		mCloseWords = new ArrayList<String>();
		mHelpWords = new ArrayList<String>();
		mHateMeWords = new ArrayList<String>();
		
		mFindPOIWords = new ArrayList<String>();
		mFindAddrWords = new ArrayList<String>();
		mNaviHomeWords = new ArrayList<String>();
		mNaviOfficeWords = new ArrayList<String>();
		mFavoriteWords = new ArrayList<String>();
		mCategoryWords = new ArrayList<String>();
		mHistoryWords = new ArrayList<String>();
		
		mNewYearWords = new ArrayList<String>();
	}
	
	final boolean WRITE_LOG = false;
    
	/**
	 * If this runs before any other add, the first phrase gets no separator: two phrases "a" and
	 * "b" give "a\0b" and "52&52". Every phrase is also kept in mCloseWords.
	 */
	public void addCloseCmd(){
	    for(String strCmd: VRUtils.vrClose){
            if(bAddSymbol){
                cmdSb.append("\0" + strCmd);
                cmdType.append("&52");
            }else{
                bAddSymbol = true;
                cmdSb.append(strCmd);
                cmdType.append(52);
            }
            
            mCloseWords.add(strCmd);
        }
	}
	
	/**
	 * Appends each home phrase with type 51 and records it in mHomeWords; called first, it leaves
	 * a leading separator that execute turns into ID 0.
	 */
	public void addHomeCmd(){
	    for(String strCmd: VRUtils.vrHome){
            cmdSb.append("\0" + strCmd);
            cmdType.append("&51");
            
            mHomeWords.add(strCmd);
        }
	}
	
	public void addNaviToHomeCmd(){
	    for(String strCmd: VRUtils.vrNaviHome){
            cmdSb.append("\0" + strCmd);
            cmdType.append("&53");
            mNaviHomeWords.add(strCmd);
        }
	}
	
	public void addNaviToOfficeCmd(){
	    for(String strCmd: VRUtils.vrNaviOffice){
            cmdSb.append("\0" + strCmd);
            cmdType.append("&70");
            mNaviOfficeWords.add(strCmd);
        }
	}
	
	public void addHelpCmd(){
	    for(String strCmd: VRUtils.vrHelp){
	        cmdSb.append("\0" + strCmd);
	        cmdType.append("&54");
            
            mHelpWords.add(strCmd);
        }
	}
	
	public void addBackToNaviCmd(){
	    for(String strCmd: VRUtils.vrBackToNavi){
            cmdSb.append("\0" + strCmd);
            cmdType.append("&55");
            
            mBackToNaviWords.add(strCmd);
            
        }
	}
	
	/**
	 * Adds each stored favorite name with type 3 when it is shorter than MAX_FAV_LEN, contains no
	 * Zhuyin and is neither empty nor a single space; these names are not recorded in
	 * mFavoriteWords.
	 */
	public void addFavoriteCmd(Context ctx){

		FavoriteDBAdapter favDB = new FavoriteDBAdapter(ctx);
		ArrayList<FavItemN3> allDBItemN3 = favDB.getAllFavItemN3();
		
		for(FavItemN3 favItemN3:allDBItemN3) {
			boolean bCheckLens = favItemN3.poiName.length() < MAX_FAV_LEN;
			boolean bCheckZhuyin = VRUtils.isContainsZhuyin(favItemN3.poiName) == false;
			boolean bCheckValid = favItemN3.poiName != null && favItemN3.poiName.length() > 0 && favItemN3.poiName.equals(" ") == false; 
			
			if(bCheckZhuyin && bCheckLens && bCheckValid){
				String poiName = favItemN3.poiName;
				
				cmdSb.append("\0" + poiName);
		        cmdType.append("&3");	
			}
		}
		
	}
	
	public void addHistoryCmd(){
	}
	
	/**
	 * Adds each contact name with type 4 when VRUtils accepts it and it is shorter than
	 * MAX_FAV_LEN; a null contact list adds nothing.
	 */
	public void addContactCmd(Context ctx){
		
	    ArrayList<ContactItem> mContacts = ContactHelper.getAllContactsFromDB(ctx);
	    if(mContacts != null){
	        for (ContactItem contactItem : mContacts) {
	            
	            String poiName = contactItem.getName();
                boolean bCheckLens = poiName.length() < MAX_FAV_LEN;
                
                // An exception from the name check is printed and only that contact is skipped, so
                // the loop goes on.
                try {
	                boolean bCheckValid = VRUtils.checkContantNameCorrect(poiName) && bCheckLens;

	                if(bCheckValid){
	                    cmdSb.append("\0" + contactItem.getName());
	                    cmdType.append("&4");
	                    if (DebugHelper.checkOpen()) {
	                        if (DEBUG) {
	                            Log.d("VRUtils", "[Contact]Cmd Add:" + contactItem.getName());
	                        }
	                    }

	                }
                } catch (Exception e) {
	                e.printStackTrace();
                }
            }
	    }
	}
	
	
	/**
	 * Set only by execute; before it runs they are 0 and null.
	 */
	int nNumNewWord;
	int[] pnNewWordID;
	
	/**
	 * Returns the joined phrase string and fills the ID array from cmdType. Java's split keeps a
	 * leading empty segment, which becomes ID 0, matching the empty segment before the first NUL
	 * in the phrase string: "&51&51" gives [0, 51, 51] and a count of 3.
	 */
	public String execute(){
		String results = cmdSb.toString();
		DebugHelper.debugLog("VRUtils", "Result:"+results);
				
		String[] eachWordsTypeID = cmdType.toString().split("&");
		
		nNumNewWord = eachWordsTypeID.length;
		pnNewWordID = new int[nNumNewWord];
		for(int i = 0; i < nNumNewWord; i++){
			String typeID = eachWordsTypeID[i];
			if(typeID.equals("")){
				pnNewWordID[i] = 0;
			}else{
				pnNewWordID[i] = Integer.parseInt(typeID);
			}
		}
		
		return results;
	}
	
	public void writeDebugFile(String result){
	}
	
	public int getResultNumberNewWord(){
		return nNumNewWord;
	}
	
	public int[] getResultNewWordNumberId(){
		return pnNewWordID;
	}

}
