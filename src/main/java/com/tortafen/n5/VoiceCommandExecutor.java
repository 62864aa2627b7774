/*
 * Turns the n-best phrase list from speech recognition into at most three candidate results per
 * kind of query: addresses, contacts, favorites, POIs and cross roads. Each result set is kept in
 * a static list. Each execute method scans its phrases in order, asks the search engine, a native
 * recognition engine or a local database for matches, and stores the capped list. The address and
 * cross-road methods throw a not-found exception when nothing matches. POI work is handed to
 * VoicePoiExecutor, which writes back through setPoiQueryResults. The nested Converter reads the
 * stored lists and builds ListItem rows, so an execute call must come before the matching
 * Converter call.
 */
package com.tortafen.n5;

import android.content.Context;

import com.tortafen.R;
import com.tortafen.db.FavoriteDBAdapter;
import com.tortafen.jni.VRMTOInfo;
import com.tortafen.jni.VRMTONtvEngine;
import com.tortafen.jni.VRRoadInfo;
import com.tortafen.jni.VRRoadInfoN5;
import com.tortafen.jni.VRRoadNtvEngine;
import com.tortafen.model.ContactItem;
import com.tortafen.model.FavItemN3;
import com.tortafen.model.KwPosition;
import com.tortafen.model.ListItem;
import com.tortafen.n5.exception.AddressNotCompletion;
import com.tortafen.n5.exception.PoiNotFoundException;
import com.tortafen.navi.SearchEngine;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.search.ListDbConverter;
import com.tortafen.utility.ContactHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.FormalString;
import com.tortafen.utility.MyLocationManager;

import java.util.ArrayList;
import java.util.Arrays;

import kr.co.citus.engine.struct.NDB_RESULT;

public class VoiceCommandExecutor {

	static final String TAG = "VoiceCommandExecutor";
	private static final boolean DEBUG = DebugLog.VR;
	
	/**
	 * Static result lists shared by every caller. Each execute method fills one of them, and
	 * Converter reads them later, so a second query of the same kind replaces the earlier results.
	 */
	static ArrayList<NDB_RESULT> mPoiQueryResults;
	static ArrayList<ContactItem> mContactResults;
	static ArrayList<FavItemN3> mFavoriteResults;
	static ArrayList<String> mRoadResults;
	static ArrayList<String> mAddressResults;
	static ArrayList<VRRoadInfoN5> mCrossRoadResults;
	static ArrayList<NDB_RESULT> m3DCrossRoadResults;
	
	final static String DEFAULT_EMPTY_POI_CLASS = "";
	
	/**
	 * Returns the stored list itself, so changes made by the caller are seen by Converter.
	 */
	public static ArrayList<NDB_RESULT> getPoiQueryResults() {
		return mPoiQueryResults;
	}
	
	public static void setPoiQueryResults(ArrayList<NDB_RESULT> results) {
		mPoiQueryResults = results;
	}
	
	public static ArrayList<ContactItem> getContactQueryResults() {
		return mContactResults;
	}
	
	public static ArrayList<FavItemN3> getFavoriteQueryResults() {
		return mFavoriteResults;
	}
	
	public static ArrayList<String> getAddressQueryResults() {
		return mAddressResults;
	}
	
	public static ArrayList<VRRoadInfoN5> getCrossRoadQueryResults() {
		return mCrossRoadResults;
	}
	
	public static ArrayList<NDB_RESULT> get3DCrossRoadQueryResults() {
		return m3DCrossRoadResults;
	}
	
	/**
	 * Empties and nulls the road, address, POI, contact and favorite lists. Both cross-road lists
	 * keep their last values.
	 */
	public static void reset() {
		if (mRoadResults != null) {
			mRoadResults.clear();
			mRoadResults = null;
		}
		if (mAddressResults != null) {
			mAddressResults.clear();
			mAddressResults = null;
		}
		if (mPoiQueryResults != null) {
			mPoiQueryResults.clear();
			mPoiQueryResults = null;
		}
		if (mContactResults != null) {
	    mContactResults.clear();
	    mContactResults = null;
    }
		if (mFavoriteResults != null) {
			mFavoriteResults.clear();
			mFavoriteResults = null;
		}
	}
	
	/**
	 * Keeps, in n-best order, the first three phrases that SearchEngine can resolve to a result.
	 * For example, with five phrases where only the 2nd, 4th and 5th resolve, the stored list is
	 * those three. mAddressResults is replaced only on success; when no phrase resolves, it is
	 * left untouched and AddressNotCompletion is thrown.
	 */
	public static void executeAddress(String[] N_BEST_RESULT) throws AddressNotCompletion {
		ArrayList<String> addressResults = new ArrayList<String>();
		try {
			for (String address : N_BEST_RESULT) {
				NDB_RESULT ndbResult = SearchEngine.getNdbResultByAddress(address);
				if (ndbResult != null) {
					addressResults.add(address);
					if (addressResults.size() >= 3) {
						break;
					}
				}
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		
		if (addressResults.isEmpty()) {
			throw new AddressNotCompletion();
		}
		
		mAddressResults = addressResults;
	}
	
	public static void executeContacts(Context ctx, String[] nBEST) {
		DebugLog.logD(DEBUG, TAG, "executeContacts, nBEST:" + Arrays.toString(nBEST));
		// Loads every stored contact once and matches it against up to three phrases. The outer
		// loop runs to min(3, nBEST.length).
		final ArrayList<ContactItem> mContacts = ContactHelper.getAllContactsFromDB(ctx);
		boolean bFound = false;
		// Created before matching, so a query with no matches leaves an empty list rather than
		// null.
		mContactResults = new ArrayList<ContactItem>();
		for(int i=0; i<3 && i<nBEST.length; i++) {
			String mBest = nBEST[i];

			ContactItem contactItem;
			for (int j = 0; j < mContacts.size(); j++) {
				contactItem = mContacts.get(j);
				// Applied to every contact that is scanned, not only to matches.
				contactItem.notToShowPhoneNumber();
				// A match is a non-null, non-empty phrase contained in the contact name. A contact
				// that contains two phrases is added once for each.
				if (mBest != null
				    && contactItem.getName().contains(mBest)
				    && !mBest.equals("")) {
					
					NDB_RESULT ndbResult = SearchEngine.getNdbResultByAddress(contactItem.getAddress(0));
					// The distance is set only when the contact's first address resolves and the
					// engine distance is positive.
					if (ndbResult != null && ndbResult.distance > 0) {
						String dist = FormalString.convertEngineDistanceToKwDistance(ndbResult.distance);
						contactItem.setDistant(dist);
					}
					
					mContactResults.add(contactItem);
					if (mContactResults.size() >= 3) {
						bFound = true;
						break;
					}
				}
			}
			
			// The inner break only leaves the contact loop, so this flag also stops the phrase
			// loop once three contacts are collected.
			if (bFound) {
				break;
			}
		}
	}

	/**
	 * Only the first n-best phrase is used. The VRMTO engine classifies it before the matching
	 * VoicePoiExecutor path is chosen.
	 */
	public static void executePoi(Context context, ArrayList<String> nBestArray)
			throws PoiNotFoundException {

		if (nBestArray == null || nBestArray.size() == 0) {
			throw new PoiNotFoundException();
		}

		// TODO use nbest array... now only use first
		String keyword = nBestArray.get(0);

		//查這個是 附近還是次類還是? vi
		int hVRMTO = VRMTONtvEngine.NewVRMTOEngine(VrDataDirectory
				.getVrmtoPath(context));
		// The native handle is destroyed right after the single lookup, so vi must not depend on
		// the engine staying alive.
		VRMTOInfo vi = VRMTONtvEngine.GetVRMTOResult(hVRMTO,
				keyword.toCharArray());
		VRMTONtvEngine.DestroyVRMTOEngine(hVRMTO);

		logBestOfPoiResultIfDebug(context, vi, nBestArray);

        DebugHelper.debugLog(TAG,
                "executePoi()," +
                        "keyword=" + keyword
                        + "," +
                        "vi=" + ((vi != null) ? "exist" : "null")
                        + "," +
                        "vi.name=" + ((vi != null) ? vi.Name : "")
                        + "," +
                        "type=" + ((vi != null) ? vi.Type : "")
        );
        
        // Type 2 goes to the nearby-kind search. A null vi or Type 1 goes to the keyword search.
        // Any other type runs neither, so the stored POI results stay as they were.
        if (vi != null && vi.Type == 2) {
        	VoicePoiExecutor.executePoiOfNearBy(vi,keyword);
        }else {
        	if (vi == null ||(vi != null && vi.Type==1)) {
        		VoicePoiExecutor.executePoiOfOralOrOthers(vi,keyword);
        	}
        }
	}
	
	
	/**
	 * The first phrase is read as a code. A leading "B" marks a brand id; any other first
	 * character is stripped and the rest is used as a ubcode. mCityOrTownid must be numeric, or
	 * Integer.valueOf throws NumberFormatException.
	 */
	public static void executePoi(Context context, ArrayList<String> nBestArray,String mCityOrTownid)
			throws PoiNotFoundException {
		
		if (nBestArray == null || nBestArray.size() == 0) {
			throw new PoiNotFoundException();
		}
		
		if (isBrandId(nBestArray.get(0))) {
			// replace changes every "B", not just the first, so "B12" becomes "112" before the
			// numeric brand lookup.
			String brandId = nBestArray.get(0).replace("B", "1");
			VoicePoiExecutor.executePoiOfBrandId(brandId,Integer.valueOf(mCityOrTownid));
			
		}else {
			// For example, "U456" becomes "456".
			String ubcode = nBestArray.get(0).substring(1);
			VoicePoiExecutor.executePoiOfUbcode(ubcode);
		}
		
	}

	static boolean isBrandId(String result) {
		//如果ubcode 開頭是"B"這個是特有的品牌
		return result.startsWith("B");
	}

	public static void executeSurrounding(Context context, ArrayList<String> nBestArray) throws PoiNotFoundException {
		if (nBestArray == null || nBestArray.size() == 0) {
			throw new PoiNotFoundException();
		}

		// The first phrase holds comma-separated kind codes. A code that is not numeric becomes
		// -1, so "5,x,7" yields [5, -1, 7].
		String[] surroundingList = nBestArray.get(0).split(",");

		int[] kindCodes = new int[surroundingList.length];
		for(int i=0; i<surroundingList.length; i++) {
			int result = -1;
			try {
				result = Integer.valueOf(surroundingList[i]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			kindCodes[i] = result;
		}
		
		VoicePoiExecutor.execute3DPoiOfNearBy(kindCodes);
	}
	
	/**
	 * A grouped result (group_count > 0) is replaced by its group members, stopping once tempList
	 * reaches three entries. A single result is added without a size check, so callers check the
	 * size after each call.
	 */
	public static void addPoiToQueryResult(ArrayList<NDB_RESULT> tempList, NDB_RESULT ndbResult) {
		if (ndbResult.group_count > 0) {
			ArrayList<NDB_RESULT> mGroupArray = SearchEngine.getTotalGroupItemByGroupID(ndbResult.group_idx, ndbResult.group_count);
			for (NDB_RESULT subPoiNdbResult : mGroupArray) {
				tempList.add(subPoiNdbResult);
				if (tempList.size() >= 3) {
					break;
				}
			}
		}else {
			tempList.add(ndbResult);
		}
	}
	
	/**
	 * Needs at least two phrases, the two road names, or array indexing throws. Up to the first
	 * three intersections are stored. When there are none, AddressNotCompletion is thrown with an
	 * empty list left in place.
	 */
	public static void execute3DCrossRoads(Context ctx, String[] nBEST) throws AddressNotCompletion {
		m3DCrossRoadResults = new ArrayList<NDB_RESULT>();

		String mRoad1 = nBEST[0];
		String mRoad2 = nBEST[1];
		//取得路口的資料
		ArrayList<NDB_RESULT> dbResultList = SearchEngine.Intersection.getIntersectionResult(mRoad1, mRoad2);
		for (NDB_RESULT mCrossRoadResult : dbResultList) {
			m3DCrossRoadResults.add(mCrossRoadResult);
			if (m3DCrossRoadResults.size() >= 3) {
	      break;
      }
		}
		if (m3DCrossRoadResults.isEmpty()) {
			throw new AddressNotCompletion();
		}
	}
	
	public static void executeCrossRoads(Context ctx, String[] nBEST) throws AddressNotCompletion {
		// The list is reset first, so a failed query leaves it empty rather than holding older
		// results.
		mCrossRoadResults = new ArrayList<VRRoadInfoN5>();
		
		int hVRRoad = VRRoadNtvEngine.NewVRRoadEngine(VrDataDirectory.getCrossRoadBinPath(ctx));
		
		try {
			for (String addr : nBEST) {
				//會有錯誤結果發生 所以利用一個個題行嘗試進入引擎
	  		VRRoadInfo vrRoadInfo = VRRoadNtvEngine.GetVRRoadResult(hVRRoad, addr.toCharArray());
	  		if (vrRoadInfo != null) {
	  			VRRoadInfoN5 result = new VRRoadInfoN5(addr, vrRoadInfo.Lat,vrRoadInfo.Lon);
	  			KwPosition mCurLatLon = MyLocationManager.getLastKnowKwPositionLocation(ctx);
	  			
        	// Distance, angle and region are all derived from the resolved coordinates. Distance
        	// is measured from the last known device position.
        	result.dist = CitusApi.calcDistanceByWGS84(mCurLatLon, result.kwPosition);
        	result.angle = SearchEngine.getAngleByKwPosition(result.kwPosition);
        	result.region = SearchEngine.RegionFilter.getRegionNameByLonLat(result.kwPosition);
	  			
		        mCrossRoadResults.add(result);
	        	if (mCrossRoadResults.size() >= 3) {
	            break;
	          }
	      }
			}
    } catch (IndexOutOfBoundsException e) {
	    e.printStackTrace();
    } finally {
		VRRoadNtvEngine.DestroyVRRoadEngine(hVRRoad);
    }
		
		if (mCrossRoadResults.isEmpty()) {
			throw new AddressNotCompletion();
		}
	}
	
	public static void executeFavorite(Context ctx, String[] nBEST) {
		DebugLog.logD(DEBUG, TAG, "executeFavorite, nBEST:" + Arrays.toString(nBEST));
		
		//最愛清單
		FavoriteDBAdapter favDB = new FavoriteDBAdapter(ctx);
		// All favorites are read up front, then matched against up to the first three phrases. A
		// shorter nBEST ends the loop through the caught index exception.
		ArrayList<FavItemN3> allDBItemN3 = favDB.getAllFavItemN3();
		
		String mBest;
		mFavoriteResults = new ArrayList<FavItemN3>();
		for (int i=0; i<3; i++) {
			try {
	      mBest = nBEST[i];
      } catch (IndexOutOfBoundsException e) {
	      break;
      }
			
			DebugLog.logD(DEBUG, TAG, "mBest:" + mBest);
			
			for(FavItemN3 favItemN3 : allDBItemN3) {
				//開始配對
				DebugLog.logD(DEBUG, TAG, "favItemN3.poiName:" + favItemN3.poiName);
				// The same rule as contacts applies: a non-empty phrase contained in poiName. A
				// favorite that matches several phrases is added once per phrase.
				if (mBest != null 
						&& !mBest.equals("")
						&& favItemN3.poiName.contains(mBest)) {
					DebugLog.logD(DEBUG, TAG, "favItemN3.bufferString:" + favItemN3.bufferString);
					mFavoriteResults.add(favItemN3);
					
					if (mFavoriteResults.size() >= 3) {
						break;
					}
				}//end if
			}//end for
			
			// Repeats the cap check because the inner break only leaves the favorites loop.
			if (mFavoriteResults.size() >= 3) {
				break;
			}
			
		}//end for
	}
	
	public static void executeHistory(String[] nBEST) {
		
	}
	
	private static void logBestOfPoiResultIfDebug(Context context,
                                                  VRMTOInfo vi, ArrayList<String> nBestArray) {
    }

    /**
     * Builds display rows from the lists stored by the execute methods. Each getter expects its
     * list to have been filled first.
     */
    public static class Converter {
        public static ArrayList<ListItem> getListItemOfPoi() {
            ArrayList<NDB_RESULT> poiResults = VoiceCommandExecutor.getPoiQueryResults();
            return ListDbConverter.NdbResultsToListItems.convert(poiResults);
        }

        public static ArrayList<ListItem> getListItemOfAddress(int iconResId) {
            ArrayList<String> addressList = VoiceCommandExecutor.getAddressQueryResults();
            ArrayList<NDB_RESULT> addressNdbResults = new ArrayList<NDB_RESULT>();
        		//如果剩下一個 就用路段當成第一個結果
            if(addressList.size() == 1) {
              ArrayList<NDB_RESULT> addressNdbResultTemp = SearchEngine.getNdbResultListByAddress(addressList.get(0));
              //這裡最多提供3個結果
      				for (int i=0; i<addressNdbResultTemp.size(); i++) {
								addressNdbResults.add(addressNdbResultTemp.get(i));
								
								if (addressNdbResults.size() >= 3) {
      						break;
      					}
      				}//end for
            }else {
            	for (String address : addressList) {
                 NDB_RESULT ndbResult = SearchEngine.getNdbResultByAddress(address);
                 if(ndbResult != null) {
                 	addressNdbResults.add(ndbResult);
                 }
              }//end for
            }
            
            // Every row gets the same caller-supplied icon.
            ArrayList<ListItem> listItems = ListDbConverter.NdbResultsToListItems.convert(addressNdbResults);
            for (ListItem item : listItems) {
                item.setIconResouceId(iconResId);
            }

            return listItems;
        }

        public static ArrayList<ListItem> getListItemOfFavorite(Context context) {
            ArrayList<FavItemN3> favItems = VoiceCommandExecutor.getFavoriteQueryResults();
            // Favorite info is refreshed before conversion, so the rows reflect the updated items.
            FavoriteHelper.updateFavInfo(context, favItems);
            return FavoriteHelper.convertToListItmeN3(favItems);
        }

        public static ArrayList<ListItem> getListItemOfCrossRoad() {
            ArrayList<VRRoadInfoN5> crossRoadResults = VoiceCommandExecutor.getCrossRoadQueryResults();
            ArrayList<ListItem> listItems = new ArrayList<ListItem>();
            for (VRRoadInfoN5 crossRoad : crossRoadResults) {
                ListItem listItem = new ListItem(crossRoad);
                // Cross-road rows show only their first line, at two-line height.
                listItem.hideSecondeLine();
                listItem.setTwoLineHeight();
                listItems.add(listItem);
            }
            return listItems;
        }

        public static ArrayList<ListItem> getListItemOf3DCrossRoad() {
            int iconResId = R.drawable.icon_search_cross;

            ArrayList<ListItem> listItems = ListDbConverter.NdbResultsToListItems
                    .convert3DVrCrossAddress(m3DCrossRoadResults);
            for (ListItem item : listItems) {
                item.setIconResouceId(iconResId);
            }

            return listItems;
        }

    }

}
