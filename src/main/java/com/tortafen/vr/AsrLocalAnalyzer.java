/*
 * Takes one recognized phrase and tests it against a fixed sequence of command types through
 * LocalAsrResultParser, then reports the first match to the supplied callback. When isPreRecog is
 * true the text is used as given. Otherwise it is parsed as an AsrResult and its first entry is
 * taken. When no type matches, the callback gets onAnalysisNoResults instead. getSearchFavorite
 * stands apart: a static substring search over stored favorites that stops after three hits.
 */
package com.tortafen.vr;

import android.content.Context;

import com.tortafen.db.FavoriteDBAdapter;
import com.tortafen.model.FavItemN3;
import com.velvalia.asr.AsrResult;

import java.util.ArrayList;

public class AsrLocalAnalyzer {
	
	/**
	 * Overwritten on every executeLocalAsrAnalysis call, so all reports from that call go to the
	 * callback passed in with it.
	 */
	IAsrLocalAnalyzerCallback mIAsrLocalAnalyzerCallback;
	
	public void executeLocalAsrAnalysis(Context context, String resultOrigin, boolean isPreRecog, IAsrLocalAnalyzerCallback iAsrLocalAnalyzerCallback){
		mIAsrLocalAnalyzerCallback = iAsrLocalAnalyzerCallback;
		
		// Stays empty if building the AsrResult throws NullPointerException, and that empty string
		// is then still matched against every command type below.
		String result = "";
		if(isPreRecog){
			result = resultOrigin;
		} else {
			try {
				// 取第一筆結果
				AsrResult asrResult = new AsrResult(resultOrigin);
				String[] results = asrResult.getResult();
				// Only the first candidate is used; any further entries are ignored.
				result = results[0];
			} catch (NullPointerException e){
				e.printStackTrace();
			}
		}
		
		LocalAsrResultParser localAsrResultParser = new LocalAsrResultParser(context);
		
		// 依序比對各指令類型，比對到即回傳
		int local_asr_cmd_type = localAsrResultParser.findLocalAsrCmdByType(result, 51);
		// findLocalAsrCmdByType yields -1 when the text matches nothing of the requested type; any
		// other value is forwarded as the command type together with the text.
		if(local_asr_cmd_type != -1){
			mIAsrLocalAnalyzerCallback.onAnalysisResults(local_asr_cmd_type, result);
			return ;
		}
		
		// Types are tried in the order 51 to 63, then 80, 81, 66, 67, 70, 90, 91, and the first
		// non -1 result wins. Reordering these blocks changes which command is reported when the
		// text fits more than one type.
		local_asr_cmd_type = localAsrResultParser.findLocalAsrCmdByType(result, 52);
		if(local_asr_cmd_type != -1){
			mIAsrLocalAnalyzerCallback.onAnalysisResults(local_asr_cmd_type, result);
			return ;
		}
		
		local_asr_cmd_type = localAsrResultParser.findLocalAsrCmdByType(result, 53);
		if(local_asr_cmd_type != -1){
			mIAsrLocalAnalyzerCallback.onAnalysisResults(local_asr_cmd_type, result);
			return ;
		}
		
		local_asr_cmd_type = localAsrResultParser.findLocalAsrCmdByType(result, 54);
		if(local_asr_cmd_type != -1){
			mIAsrLocalAnalyzerCallback.onAnalysisResults(local_asr_cmd_type, result);
			return ;
		}
		
		local_asr_cmd_type = localAsrResultParser.findLocalAsrCmdByType(result, 55);
		if(local_asr_cmd_type != -1){
			mIAsrLocalAnalyzerCallback.onAnalysisResults(local_asr_cmd_type, result);
			return ;
		}
		
		local_asr_cmd_type = localAsrResultParser.findLocalAsrCmdByType(result, 56);
		if(local_asr_cmd_type != -1){
			mIAsrLocalAnalyzerCallback.onAnalysisResults(local_asr_cmd_type, result);
			return ;
		}

		local_asr_cmd_type = localAsrResultParser.findLocalAsrCmdByType(result, 57);
		if(local_asr_cmd_type != -1){
			mIAsrLocalAnalyzerCallback.onAnalysisResults(local_asr_cmd_type, result);
			return ;
		}
		
		local_asr_cmd_type = localAsrResultParser.findLocalAsrCmdByType(result, 58);
		if(local_asr_cmd_type != -1){
			mIAsrLocalAnalyzerCallback.onAnalysisResults(local_asr_cmd_type, result);
			return ;
		}
		
		local_asr_cmd_type = localAsrResultParser.findLocalAsrCmdByType(result, 59);
		if(local_asr_cmd_type != -1){
			mIAsrLocalAnalyzerCallback.onAnalysisResults(local_asr_cmd_type, result);
			return ;
		}
		
		local_asr_cmd_type = localAsrResultParser.findLocalAsrCmdByType(result, 60);
		if(local_asr_cmd_type != -1){
			mIAsrLocalAnalyzerCallback.onAnalysisResults(local_asr_cmd_type, result);
			return ;
		}
		
		local_asr_cmd_type = localAsrResultParser.findLocalAsrCmdByType(result, 61);
		if(local_asr_cmd_type != -1){
			mIAsrLocalAnalyzerCallback.onAnalysisResults(local_asr_cmd_type, result);
			return ;
		}
		
		local_asr_cmd_type = localAsrResultParser.findLocalAsrCmdByType(result, 62);
		if(local_asr_cmd_type != -1){
			mIAsrLocalAnalyzerCallback.onAnalysisResults(local_asr_cmd_type, result);
			return ;
		}
		
		local_asr_cmd_type = localAsrResultParser.findLocalAsrCmdByType(result, 63);
		if(local_asr_cmd_type != -1){
			mIAsrLocalAnalyzerCallback.onAnalysisResults(local_asr_cmd_type, result);
			return ;
		}
		
		// 80 and 81 are checked before 66, 67 and 70, so numeric order is not the priority order.
		local_asr_cmd_type = localAsrResultParser.findLocalAsrCmdByType(result, 80);
		if(local_asr_cmd_type != -1){
			mIAsrLocalAnalyzerCallback.onAnalysisResults(local_asr_cmd_type, result);
			return ;
		}
		
		local_asr_cmd_type = localAsrResultParser.findLocalAsrCmdByType(result, 81);
		if(local_asr_cmd_type != -1){
			mIAsrLocalAnalyzerCallback.onAnalysisResults(local_asr_cmd_type, result);
			return ;
		}
		
		local_asr_cmd_type = localAsrResultParser.findLocalAsrCmdByType(result, 66);
		if(local_asr_cmd_type != -1){
			mIAsrLocalAnalyzerCallback.onAnalysisResults(local_asr_cmd_type, result);
			return ;
		}
		
		local_asr_cmd_type = localAsrResultParser.findLocalAsrCmdByType(result, 67);
		if(local_asr_cmd_type != -1){
			mIAsrLocalAnalyzerCallback.onAnalysisResults(local_asr_cmd_type, result);
			return ;
		}
		
		local_asr_cmd_type = localAsrResultParser.findLocalAsrCmdByType(result, 70);
		if(local_asr_cmd_type != -1){
			mIAsrLocalAnalyzerCallback.onAnalysisResults(local_asr_cmd_type, result);
			return ;
		}
		
		local_asr_cmd_type = localAsrResultParser.findLocalAsrCmdByType(result, 90);
		if(local_asr_cmd_type != -1){
			mIAsrLocalAnalyzerCallback.onAnalysisResults(local_asr_cmd_type, result);
			return ;
		}
		
		local_asr_cmd_type = localAsrResultParser.findLocalAsrCmdByType(result, 91);
		if(local_asr_cmd_type != -1){
			mIAsrLocalAnalyzerCallback.onAnalysisResults(local_asr_cmd_type, result);
			return ;
		}
		
		// Every earlier match returned, so this condition always holds here and reaching it means
		// no type matched.
		if(local_asr_cmd_type == -1){
			mIAsrLocalAnalyzerCallback.onAnalysisNoResults();
		}
	}
	
	/**
	 * Loads every favorite through FavoriteDBAdapter.getAllFavItemN3 and keeps, in the order
	 * returned, those whose poiName contains the query as a substring. A null or empty query gives
	 * an empty list, though the full list is still loaded first. Example: query "Park" against
	 * "Central Park", "Park Lane", "Parkway", "Park Inn" returns the first three.
	 */
	public static ArrayList<FavItemN3> getSearchFavorite(Context context,
			String poiName) {
		ArrayList<FavItemN3> foundSet = new ArrayList<FavItemN3>();
		FavoriteDBAdapter ffDB = new FavoriteDBAdapter(context);
		ArrayList<FavItemN3> tmp = ffDB.getAllFavItemN3();

		int real_found_count = 0;
		int max_found = 3;
		for (FavItemN3 poi : tmp) {
			if ((poiName != null) && (!(poiName.equals(""))) && (poi.poiName.contains(poiName))) {
				foundSet.add(poi);
				real_found_count += 1;
				// The count is checked after the add, so the list never holds more than max_found
				// entries.
				if (real_found_count >= max_found) {
					break;
				}
			}
		}

	    return foundSet;
	}
}
