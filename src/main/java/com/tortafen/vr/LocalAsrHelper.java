/*
 * Builds the text of a speech-recognition grammar from fixed command phrase arrays in VRUtils plus
 * the user's favourite place names, using JsgfCreator. The constructor builds it once and
 * getJsgfText returns the stored result. getFav reads the favourites database and filters the
 * names, and LocalAsrResultParser also calls it to match recognised favourites.
 */
package com.tortafen.vr;

import android.content.Context;

import com.tortafen.db.FavoriteDBAdapter;
import com.tortafen.model.FavItemN3;
import com.tortafen.n5.VRUtils;
import com.tortafen.utility.DebugHelper;
import com.tortafen.vr.jsfg.JsgfCreator;
import com.tortafen.vr.jsfg.JsgfItem;
import com.tortafen.vr.jsfg.JsgfSubItem;

import java.util.ArrayList;

public class LocalAsrHelper {

	private static final String TAG = "LocalAsrHelper";

	/**
	 * Holds the output of the most recent createJsgfGrammer call.
	 */
	String mJsgfText;

	/**
	 * The grammar is built during construction, so favourites added later are missing until
	 * createJsgfGrammer runs again.
	 */
	public LocalAsrHelper(Context context) {
		createJsgfGrammer(context);
	}

	/**
	 * Returns names in the order the database gives them, with duplicates kept. The result is an
	 * empty array, not null, when no name passes the filter.
	 */
	public static String[] getFav(Context context) {
		FavoriteDBAdapter fav = new FavoriteDBAdapter(context);
		ArrayList<FavItemN3> allFavItems = fav.getAllFavItemN3();
		ArrayList<String> arrOfStrings = new ArrayList<String>();
		
		// Only favourite names without English, special or numeric text go into the grammar
		for (FavItemN3 item : allFavItems) {
			boolean isExistEnglishText = VrHelper.isExistEnglish(item.poiName);
			boolean isExistSpecialText = VrHelper.isExistSpecialText(item.poiName);
			boolean isExistNumbericText = VrHelper.isNumeric(item.poiName);
			boolean canAdd = !isExistEnglishText && !isExistSpecialText && !isExistNumbericText;
			if(canAdd) arrOfStrings.add(item.poiName);
		}
		
		return arrOfStrings.toArray(new String[arrOfStrings.size()]);
	}

	/**
	 * Each item pairs a rule name with a VRUtils phrase array. vrJoke's phrases are registered
	 * under the rule name vrCancel.
	 */
	public void createJsgfGrammer(Context context) {
		JsgfItem vrHome = new JsgfItem(new JsgfSubItem("vrHome",
				VRUtils.vrHome));
		JsgfItem vrClose = new JsgfItem(new JsgfSubItem("vrClose",
				VRUtils.vrClose));
		JsgfItem vrNaviHome = new JsgfItem(new JsgfSubItem("vrNaviHome",
				VRUtils.vrNaviHome));
		JsgfItem vrHelp = new JsgfItem(new JsgfSubItem("vrHelp",
				VRUtils.vrHelp));
		JsgfItem vrBackToNavi = new JsgfItem(new JsgfSubItem(
				"vrBackToNavi", VRUtils.vrBackToNavi));

		JsgfItem vrConfirm = new JsgfItem(new JsgfSubItem("vrConfirm",
				VRUtils.vrConfirm));
		JsgfItem vrDeny = new JsgfItem(new JsgfSubItem("vrDeny",
				VRUtils.vrDeny));
		JsgfItem vrJoke = new JsgfItem(new JsgfSubItem("vrCancel",
				VRUtils.vrJoke));

		JsgfItem vrList1 = new JsgfItem(new JsgfSubItem("vrList1",
				VRUtils.vrList1));
		JsgfItem vrList2 = new JsgfItem(new JsgfSubItem("vrList2",
				VRUtils.vrList2));
		JsgfItem vrList3 = new JsgfItem(new JsgfSubItem("vrList3",
				VRUtils.vrList3));

		JsgfItem vrGoNext = new JsgfItem(new JsgfSubItem("vrGoNext",
				VRUtils.vrGoNext));
		JsgfItem vrReInput = new JsgfItem(new JsgfSubItem("vrReInput",
				VRUtils.vrReInput));

		JsgfItem vrNaviOffice = new JsgfItem(new JsgfSubItem(
				"vrNaviOffice", VRUtils.vrNaviOffice));
		JsgfItem vrNaviExtend = new JsgfItem(new JsgfSubItem(
				"vrNaviExtend", VRUtils.vrNaviExtend));
		JsgfItem vrNaviReplace = new JsgfItem(new JsgfSubItem(
				"vrNaviReplace", VRUtils.vrNaviReplace));
		JsgfItem vrNaviReplaceOnly = new JsgfItem(new JsgfSubItem(
				"vrNaviReplaceOnly", VRUtils.vrNaviReplaceOnly));
		JsgfItem vrNaviMidPoint = new JsgfItem(new JsgfSubItem(
				"vrNaviMidPoint", VRUtils.vrNaviMidPoint));
		JsgfItem vrCommon = new JsgfItem(new JsgfSubItem("vrCommon",
				VRUtils.vrCommon));
		

		JsgfCreator jsgfCreator = null;
		
		String[] favStrings = getFav(context);
		// The vrFav rule is added only when at least one favourite survives the filter. Otherwise
		// the grammar has the command rules alone.
		if(favStrings != null && favStrings.length > 0){
			JsgfItem vrFav = new JsgfItem(new JsgfSubItem("vrFav",getFav(context)));
			// Both branches pass the command items in the same order, and vrFav is appended last
			// when present.
			jsgfCreator = new JsgfCreator("naviking", vrHome,
					vrClose, vrNaviHome, vrHelp, vrBackToNavi, vrConfirm,
					vrDeny, vrJoke, vrList1, vrList2, vrList3, vrGoNext,
					vrReInput, vrNaviOffice, vrNaviExtend, vrNaviReplace,
					vrNaviReplaceOnly, vrNaviMidPoint, vrCommon,vrFav);
		}else{
			jsgfCreator = new JsgfCreator("naviking", vrHome,
					vrClose, vrNaviHome, vrHelp, vrBackToNavi, vrConfirm,
					vrDeny, vrJoke, vrList1, vrList2, vrList3, vrGoNext,
					vrReInput, vrNaviOffice, vrNaviExtend, vrNaviReplace,
					vrNaviReplaceOnly, vrNaviMidPoint, vrCommon);
		}

		DebugHelper.debugLog(TAG, "JsgfText:" + jsgfCreator.toString());
		// The text is logged and then stored, so the logged text and getJsgfText give the same
		// output.
		mJsgfText = jsgfCreator.toString();
	}

	public String getJsgfText() {
		return mJsgfText;
	}
}
