/*
 * Keeps video ads on the device and chooses which one to play. Web tasks fetch the ad list and
 * daily schedules, which are cached as JSON strings through SettingsManager.AdCache. Listed ads
 * are downloaded to <adPath><adId>.mp4 and tracked in a VideoAdStatus map keyed by ad id. Playback
 * reads today's schedule for the current hour, picks a playable ad from its shuffled queue or free
 * list and starts UiSurfaceViewVideoActivity. Impressions are cached and uploaded in batches,
 * while skips and clicks are sent at once. All members are static and share state through storage,
 * plus a status map and download manager kept between downloadVideo calls.
 */
package com.tortafen.ads.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortafen.ads.Macro;
import com.tortafen.ads.activity.UiSurfaceViewVideoActivity;
import com.tortafen.ads.model.AdImpression;
import com.tortafen.ads.model.GetVideoAdRealTimeResult;
import com.tortafen.ads.model.QueueData;
import com.tortafen.ads.model.UploadAdImpressionResult;
import com.tortafen.ads.model.VideoAd;
import com.tortafen.ads.model.VideoAdResult;
import com.tortafen.ads.model.VideoAdStatus;
import com.tortafen.ads.model.VideoSchedule;
import com.tortafen.ads.model.VideoScheduleHour;
import com.tortafen.ads.model.VideoScheduleResult;
import com.tortafen.ads.utils.AdDebugHelper;
import com.tortafen.ads.utils.DataDirectoryHelper;
import com.tortafen.ads.utils.DownloadManager.DefaultRetryPolicy;
import com.tortafen.ads.utils.DownloadManager.DownloadRequest;
import com.tortafen.ads.utils.DownloadManager.DownloadStatusListener;
import com.tortafen.ads.utils.DownloadManager.ThinDownloadManager;
import com.tortafen.ads.utils.MemberHelper;
import com.tortafen.ads.utils.SettingsManager;
import com.tortafen.ads.utils.UtilityApi;
import com.tortafen.ads.web.api.GetVideoAdRealTimeTask;
import com.tortafen.ads.web.api.GetVideoAdTask;
import com.tortafen.ads.web.api.GetVideoScheduleTask;
import com.tortafen.ads.web.api.UploadAdClickTask;
import com.tortafen.ads.web.api.UploadAdImpressionTask;
import com.tortafen.ads.web.api.UploadAdSkipTask;
import com.tortafen.ads.web.api.WebApiInterface;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class AdsManager {
	private static final String TAG = "AdsManager";
	public static final int TYPE_URL = 1;
	public static final int TYPE_COUPON_ID = 2;
	public static final int TYPE_PACKAGE_NAME = 3;
	public static String HLS_V4 ="(format=m3u8-aapl)";
    public static String HLS_V3 ="(format=m3u8-aapl-v3).m3u8";
	/**
	 * Status map used by downloadVideo. It is reloaded from storage at the start of each call and
	 * then gets an entry for every download that call queues. The other methods read the stored
	 * map instead of this field.
	 */
	static HashMap<String, VideoAdStatus> mVideoAdStatusMap;
	/**
	 * Created on the first downloadVideo call that has work to do and reused afterwards, so every
	 * later queued download goes through the same manager.
	 */
	static ThinDownloadManager mDownloadManager;

	/**
	 * Returns true when the ad still needs downloading. It returns false only when the status for
	 * adId reports a completed download and <adPath><adId>.mp4 exists. With no stored entry, a
	 * newly created VideoAdStatus is checked in its place.
	 */
	public static boolean checksNotFindLocalVideoAd(Context context , String adId){
		HashMap<String, VideoAdStatus> videoAdStatusMap = getVideoAdStatusMap(context);
		VideoAdStatus videoAdStatus = new VideoAdStatus();
		if(videoAdStatusMap!=null 
				&& videoAdStatusMap.containsKey(adId) 
				&& videoAdStatusMap.get(adId)!=null){
			videoAdStatus = videoAdStatusMap.get(adId);
		}
//		判斷完成與檔案存在
		if(videoAdStatus != null 
				&& videoAdStatus.getDownloadComplete()){
			File file = new File(DataDirectoryHelper.getADPath(context)+adId+".mp4");
			if(file.exists()){
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Deletes each file in the ad directory whose name, minus .mp4, is not an ad in the cached
	 * list with a completed stored status. Example: files a.mp4 and b.mp4, with only a listed and
	 * complete, delete b.mp4. Nothing is deleted unless the cached list, the status map and the
	 * directory listing are all non-empty.
	 */
	public static void checkAndDeleteLocalVideoAd(Context context){
		//	比對廣告資料
		ArrayList<VideoAd> videoAdList = getVideoAdList(context);
		if(videoAdList!=null && videoAdList.size()>0){
					HashMap<String, VideoAdStatus> videoAdStatusMap = getVideoAdStatusMap(context);
					if(videoAdStatusMap!=null && videoAdStatusMap.size()>0){
						ArrayList<String> localVideoAdList = getLocalVideoAdList(context);
						if(localVideoAdList!=null && localVideoAdList.size()>0){
							for (int i = 0; i < localVideoAdList.size(); i++) {
								boolean savelocalVideoAd = false;
								String adId = localVideoAdList.get(i);
								AdDebugHelper.debugLog(TAG, "=="+adId+"==");
								for (int j = 0; j < videoAdList.size(); j++) {
									if(videoAdList.get(j).getAdId().equals(adId)){
										if(videoAdStatusMap.get(adId) != null
												&& videoAdStatusMap.get(adId).getDownloadComplete()){
											savelocalVideoAd = true;
										}
									}
								}
								try {
									if(!savelocalVideoAd){
										deleteLocalVideoAd(DataDirectoryHelper.getADPath(context)+adId+".mp4");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
			
		}
	}
	
	/**
	 * Does nothing when no file exists at the path.
	 */
	public static void deleteLocalVideoAd(String FilePath) throws IOException{
		File file = new File(FilePath);
		if(file.exists()){
			file.delete();
		}
	}
	
	/**
	 * Lists names in the ad directory with every .mp4 substring removed, so a.mp4 becomes a. If
	 * listing fails, for example when File.list returns null for a missing directory, the
	 * exception is caught and null is returned rather than an empty list.
	 */
	public static ArrayList<String> getLocalVideoAdList(Context context){
		File folder;
		ArrayList<String> list = null;
		String folderPath = DataDirectoryHelper.getADPath(context);
		String[] fileNames = null;
		try {
			folder = new File(folderPath);
			fileNames = folder.list();
			list = new ArrayList<String>();
			for (int i = 0; i < fileNames.length; i++) {
				list.add(fileNames[i].replace(".mp4", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}

		return list;
	}
	
	/**
	 * Parses the cached ad response on each call. Returns null when nothing is cached or the
	 * output code is not 1.
	 */
	public static ArrayList<VideoAd> getVideoAdList(Context context){
		String result = SettingsManager.AdCache.getVideoAdCache(context);
		if(UtilityApi.checkStringNotEmpty(result)){
			VideoAdResult videoAdResult = new VideoAdResult(result);
			if(videoAdResult.getOutputCode() == 1){
				return videoAdResult.getVideoAdList();
			}
		}
		return null;
	}
	
	/**
	 * Same check as getVideoAdList, but returns the raw cached JSON instead of the parsed list.
	 */
	public static String getVideoAdListStr(Context context){
		String result = SettingsManager.AdCache.getVideoAdCache(context);
		if(UtilityApi.checkStringNotEmpty(result)){
			VideoAdResult videoAdResult = new VideoAdResult(result);
			if(videoAdResult.getOutputCode() == 1){
				return result;
			}else{
				result = null;
			}
		}else{
			result = null;
		}
		return result;
	}
	
	/**
	 * Storing the response also stamps its last-updated time, which getVideoAdTask compares
	 * against its one-hour window.
	 */
	public static void setVideoAdCache(Context context, String result){
		SettingsManager.AdCache.setVideoAdCache(context, result);
		SettingsManager.AdCache.setVideoAdCacheLastUpdated(context);
	}

	/**
	 * Replaces the whole stored map with its Gson JSON form. Callers pass the full map, not a
	 * single change.
	 */
	public static void setVideoAdStatusMap(Context context, HashMap<String, VideoAdStatus> videoAdStatusMap){
		String result = new Gson().toJson(videoAdStatusMap);
		SettingsManager.AdCache.setVideoAdStatusData(context, result);
	}

	/**
	 * Read-modify-write on the stored map: only the entry for this ad id is added or replaced, so
	 * entries written by other downloads are kept.
	 */
	private static void saveVideoAdStatus(Context context, VideoAdStatus videoAdStatus){
		HashMap<String, VideoAdStatus> videoAdStatusMap = getVideoAdStatusMap(context);
		if(videoAdStatusMap==null){
			videoAdStatusMap = new HashMap<String, VideoAdStatus>();
		}
		videoAdStatusMap.put(videoAdStatus.getAdId(), videoAdStatus);
		setVideoAdStatusMap(context, videoAdStatusMap);
	}
	
	/**
	 * Returns null, not an empty map, when nothing is stored, so callers must check for null.
	 */
	public static HashMap<String, VideoAdStatus> getVideoAdStatusMap(Context context){
		String result = SettingsManager.AdCache.getVideoAdStatusData(context);
		HashMap<String, VideoAdStatus> videoAdStatusMap = null;
		if(UtilityApi.checkStringNotEmpty(result)){
			Gson gson = new Gson();
			java.lang.reflect.Type type = new TypeToken<HashMap<String, VideoAdStatus>>(){}.getType();
			videoAdStatusMap = gson.fromJson(result, type);
		}
		return videoAdStatusMap;
	}

	/**
	 * Stamps the schedule update time only for a non-empty list. Each day is stored with override
	 * on, replacing any day already cached.
	 */
	public static void saveVideoScheduleToLocal(Context context, ArrayList<VideoSchedule> videoScheduleList) {
		if(videoScheduleList!=null && videoScheduleList.size()>0){
			SettingsManager.AdCache.setVideoScheduleCacheLastUpdated(context);
			for(VideoSchedule videoSchedule : videoScheduleList){
				saveVideoScheduleToLocal(context, videoSchedule, true);
			}
		}
	}

	/**
	 * Keeps the raw schedule response as one string, separate from the per-day entries.
	 */
	public static void saveVideoSchedule (Context context, String rowData ){
		SettingsManager.AdCache.setVideoScheduleCache(context, rowData);
	}

	public static String getVideoSchedule(Context context){
		return SettingsManager.AdCache.getVideoScheduleCache(context);
	}
	/**
	 * Stores the day only if no entry exists for its key yet.
	 */
	public static void saveVideoScheduleToLocal(Context context, VideoSchedule videoSchedule) {
		saveVideoScheduleToLocal(context, videoSchedule, false);
	}

	/**
	 * A null schedule, or one missing its year, month or day, is ignored.
	 */
	public static void saveVideoScheduleToLocal(Context context, VideoSchedule videoSchedule, boolean bOverride) {
		if(videoSchedule !=null
				&& UtilityApi.checkStringNotEmpty(videoSchedule.getYear())
				&& UtilityApi.checkStringNotEmpty(videoSchedule.getMonth())
				&& UtilityApi.checkStringNotEmpty(videoSchedule.getDay())){
			// getQueue looks days up with getDate's unpadded year-month-day. A schedule is
			// therefore found only if its own parts use that same form.
			String dateKey = videoSchedule.getYear()+"-"+videoSchedule.getMonth()+"-"+videoSchedule.getDay();
			if(bOverride){
				String result = new Gson().toJson(videoSchedule);
				SettingsManager.AdCache.setVideoScheduleCache(context, dateKey, result);
			}else{
				if(!UtilityApi.checkStringNotEmpty(SettingsManager.AdCache.getVideoScheduleCache(context, dateKey))){
					String result = new Gson().toJson(videoSchedule);
					SettingsManager.AdCache.setVideoScheduleCache(context, dateKey, result);
				}
			}
		}
	}

	/**
	 * getAdId may lower the chosen ad's play count before the path is looked up. When either the
	 * id or the path is empty, the activity is still started, with an empty id and STARTUP in
	 * place of the path. FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an
	 * activity.
	 */
	public static void playAdVideo(Context context){
		String adId = getAdId(context);
		String adIdPath = getVideoPath(context, adId);
		
		if(UtilityApi.checkStringNotEmpty(adId)
				&& UtilityApi.checkStringNotEmpty(adIdPath)){
			Intent videoIntent = UiSurfaceViewVideoActivity.Intent(context, adId, adIdPath);
			videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(videoIntent);
		}else{
			Intent videoIntent = UiSurfaceViewVideoActivity.Intent(context, "", "STARTUP");
			videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(videoIntent);
		}
	}
	
	/**
	 * Returns an empty string rather than null when there is no schedule for the current hour or
	 * no ad can play.
	 */
	public static String getAdId(Context context){
		QueueData queueData = getQueue(context);
		if(queueData!=null && UtilityApi.checkStringNotEmpty(queueData.getQueue())){
			String adId = getAndCheckQueueId(context ,queueData);
			if(UtilityApi.checkStringNotEmpty(adId)){
				return adId;
			}
			else{
				return "";
			}
		}else{
			return "";
		}
		
	}

	/**
	 * Tries the shuffled queue first and then the shuffled free list, returning the first ad that
	 * has a stored status and passes checkCanPlay. Example: if every queued id fails checkCanPlay,
	 * the pick comes from the free list. Only a pick from the queue lowers that ad's count and
	 * saves the map; a free pick leaves storage unchanged. Returns an empty string when the map is
	 * missing or nothing passes.
	 */
	public static String getAndCheckQueueId(Context context ,QueueData queue){
		HashMap<String, VideoAdStatus> videoAdStatusMap = getVideoAdStatusMap(context);
		String adId = "";
		if( UtilityApi.checkStringNotEmpty(queue.getQueue()) && videoAdStatusMap!=null) {
			Iterator queueIte = queue.getQueueShuffle();
			if(queueIte != null){
				while(queueIte.hasNext()){
					adId = queueIte.next().toString();
					if(videoAdStatusMap.containsKey(adId) && videoAdStatusMap.get(adId)!=null){
						VideoAdStatus videoAdStatus = videoAdStatusMap.get(adId);
						if(videoAdStatus != null) {
							if (videoAdStatus.checkCanPlay(context)) {
								// The count is lowered on the map's own object before the whole
								// map is written back, so the change is persisted.
								videoAdStatusMap.get(adId).reduceCount();
								setVideoAdStatusMap(context,videoAdStatusMap);
								return adId;
							}
						}
					}
				}
			}

			Iterator freeIte = queue.getFreeShuffle();
			if(freeIte != null){
				while(freeIte.hasNext()){
					adId = freeIte.next().toString();
					if(videoAdStatusMap.containsKey(adId) && videoAdStatusMap.get(adId)!=null){
						VideoAdStatus videoAdStatus = videoAdStatusMap.get(adId);
						if(videoAdStatus != null) {
							if (videoAdStatus.checkCanPlay(context)) {
								return adId;
							}
						}
					}
				}
			}
		}
		return "";
	}

	/**
	 * Loads today's schedule from the per-day cache and fills a QueueData with the queue and free
	 * lists of the first hour entry matching the current hour. Returns null when the day is not
	 * cached, has no hours or no hour matches, even though the date was already set on the
	 * QueueData.
	 */
	public static QueueData getQueue(Context context) {
		String dateKey = getDate();
		String hourKey = getHour();
		QueueData queueData = new QueueData();
		if(UtilityApi.checkStringNotEmpty(dateKey)){
			queueData.setDate(dateKey);
			String result = SettingsManager.AdCache.getVideoScheduleCache(context, dateKey);
			if(UtilityApi.checkStringNotEmpty(result)){
				Gson gson = new Gson();
				java.lang.reflect.Type type = new TypeToken<VideoSchedule>(){}.getType();
				VideoSchedule videoSchedule = gson.fromJson(result, type);
				if(videoSchedule != null && videoSchedule.getHourList() !=null && videoSchedule.getHourList().size()>0){
					queueData.setVideoSchedule(videoSchedule);
		        	for(VideoScheduleHour videoScheduleHour : videoSchedule.getHourList()){
		        		// The hour key is not zero-padded, e.g. "3" at three o'clock. The first
		        		// entry in list order whose hour ends with that text, with no digit
		        		// other than a padding zero before it, is used.
		        		if(matchesHour(videoScheduleHour.getHour(), hourKey)){
		        			queueData.setHour(hourKey);
		        			queueData.setQueue(videoScheduleHour.getQueue());
		        			queueData.setFree(videoScheduleHour.getFree());
		        			queueData.setVideoScheduleHour(videoScheduleHour);
		        			return queueData;
		        		}
		        	}
				}
			}
		}
		return null;
	}
	
	/**
	 * Formats today in the default time zone as year-month-day with no zero padding, the same form
	 * saveVideoScheduleToLocal uses to build its dateKey.
	 */
	public static String getDate(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d" );
        //取得現在時間
		Date curDateTime = new Date(System.currentTimeMillis());
        return sdf.format(curDateTime);
	}
	
	/**
	 * Worked cases for key 3: "3" matches with start 0, and "03" matches because the preceding
	 * char is '0'. "13" and "23" fail on the preceding digit. "h3" matches because the preceding
	 * char is not a digit.
	 */
	private static boolean matchesHour(String scheduleHour, String hourKey){
		if(!scheduleHour.endsWith(hourKey)){
			return false;
		}
		int start = scheduleHour.length() - hourKey.length();
		// A digit other than a padding zero before the match makes a different hour, such as 13 for 3.
		return start == 0 || !Character.isDigit(scheduleHour.charAt(start - 1)) || scheduleHour.charAt(start - 1) == '0';
	}
	
	/**
	 * Hour of day from 0 to 23 in the default time zone, unpadded, so nine in the morning gives 9,
	 * not 09.
	 */
	public static String getHour(){
		SimpleDateFormat sdf = new SimpleDateFormat("H" );
        //取得現在時間
		Date curDateTime = new Date(System.currentTimeMillis());
        return sdf.format(curDateTime);
	}
	
	/**
	 * Returns the file path recorded when the download was queued, or an empty string when no
	 * stored status exists. The path is returned whether or not the stored status marks the
	 * download complete.
	 */
	public static String getVideoPath(Context context, String adId){
		HashMap<String, VideoAdStatus> videoAdStatusMap = getVideoAdStatusMap(context);
		if(videoAdStatusMap!=null 
				&& videoAdStatusMap.containsKey(adId) 
				&& videoAdStatusMap.get(adId)!=null){
			return videoAdStatusMap.get(adId).getFilePath();
		}
		return "";
	}

	/**
	 * Appends a new impression for adid to the cached JSON list, creating the list when the cache
	 * is empty. A null context or empty id stores nothing.
	 */
	public static void saveAdImpressionCache(Context context, String adid) {
		if(context != null && UtilityApi.checkStringNotEmpty(adid)){
			AdImpression adImpression = new AdImpression();
			adImpression.setAdImpression(context, adid);
			String result = SettingsManager.AdCache.getAdImpressionCache(context);
			if(UtilityApi.checkStringNotEmpty(result)){
				Gson gson = new Gson();
				java.lang.reflect.Type type = new TypeToken<ArrayList<AdImpression>>(){}.getType();
				ArrayList<AdImpression> adImpressionList = gson.fromJson(result, type);
				adImpressionList.add(adImpression);
				String jsonStr = new Gson().toJson(adImpressionList);
				SettingsManager.AdCache.setAdImpressionCache(context, jsonStr);
			}else{
				ArrayList<AdImpression> adImpressionList = new  ArrayList<AdImpression>();
				adImpressionList.add(adImpression);
				String jsonStr = new Gson().toJson(adImpressionList);
				SettingsManager.AdCache.setAdImpressionCache(context, jsonStr);
			}
		}
		
	}

	/**
	 * Returns null when the context is null or no impressions are cached.
	 */
	public static ArrayList<AdImpression> getAdImpressionCache(Context context){
		if(context != null ){
			String result = SettingsManager.AdCache.getAdImpressionCache(context);
			if(UtilityApi.checkStringNotEmpty(result)){
				Gson gson = new Gson();
				java.lang.reflect.Type type = new TypeToken<ArrayList<AdImpression>>(){}.getType();
				return gson.fromJson(result, type);
				 
			}
		}
		return null;
	}
	
	/**
	 * Stores an empty string, which getAdImpressionCache treats as no impressions.
	 */
	public static void clearAdImpressionCache(Context context){
		if(context != null ) {
			SettingsManager.AdCache.setAdImpressionCache(context, "");
		}
	}
	
	public static void getVideoAdRealTimeTaskTask(final Context context, final boolean bDownload){
		GetVideoAdRealTimeTask getVideoAdRealTimeTask = new GetVideoAdRealTimeTask(context, false,  new WebApiInterface() {
			@Override
			public void onResultDone(String result) {
				if(UtilityApi.checkStringNotEmpty(result)){
					GetVideoAdRealTimeResult videoAdRealTimeResult = new GetVideoAdRealTimeResult(result);
					switch (videoAdRealTimeResult.getOutputCode()) {
					default:
						break;
					}
				}
			}
		});
		getVideoAdRealTimeTask.execute("");
	}
	
	/**
	 * Fetches the ad list only when Macro.checkUpdatedTime returns false for the last cache time
	 * and a window of 3600000 ms, one hour. On output code 1 the response is cached and, when
	 * bDownload is set, the listed ads are handed to downloadVideo. Other codes leave the cache as
	 * it was.
	 */
	public static void getVideoAdTask(final Context context, final boolean bDownload){
		// 檢查廣告是否存在週期內已包含最新資料，否則取得廣告
		if(!Macro.checkUpdatedTime(SettingsManager.AdCache.getVideoAdCacheLastUpdated(context), 3600000L)){
			GetVideoAdTask getVideoAdTask = new GetVideoAdTask(context, false, new WebApiInterface() {
				@Override
				public void onResultDone(String result) {
					if(UtilityApi.checkStringNotEmpty(result)){
						VideoAdResult videoDataResult = new VideoAdResult(result);
						switch (videoDataResult.getOutputCode()) {
						case 1:
							// 設定廣告cache後，開始下載廣告檔，儲存廣告狀況
							setVideoAdCache(context, result);
							if(bDownload){
								downloadVideo(context, videoDataResult.getVideoAdList());
							}
							break;
						default:
							break;
						}
					}
				}
			});
			getVideoAdTask.execute("");
			
		}
	}
	
	/**
	 * Uses the same one-hour gate as getVideoAdTask, checked against the schedule's own timestamp.
	 * Output code 1 writes the per-day entries, replacing existing days, and then the raw
	 * response.
	 */
	public static void getVideoScheduleTask(final Context context){
		// 檢查廣告刊播是否存在週期內已包含最新資料，否則取得廣告
		if(!Macro.checkUpdatedTime(SettingsManager.AdCache.getVideoScheduleCacheLastUpdated(context), 3600000L)){
			GetVideoScheduleTask getVideoScheduleTask = new GetVideoScheduleTask(context, false, new WebApiInterface() {
				@Override
				public void onResultDone(String result) {
					if(UtilityApi.checkStringNotEmpty(result)){
						VideoScheduleResult videoScheduleResult = new VideoScheduleResult(result);
						switch (videoScheduleResult.getOutputCode()) {
						case 1:
							// 設定刊播cache
							saveVideoScheduleToLocal(context, videoScheduleResult.getVideoScheduleList());
							saveVideoSchedule(context, result);
							break;
						default:
							break;
						}
					}
				}
			});
			getVideoScheduleTask.execute("");
			
		}
	}
	
	/**
	 * Caches the impression first, so it is kept even without a network. The whole cached list is
	 * then uploaded when the network works.
	 */
	public static void checkAndUploadAdImpressionTask(Context context, String adid){
		if(UtilityApi.checkStringNotEmpty(adid)){
			
			saveAdImpressionCache(context, adid);
			
			if(UtilityApi.isNetworkWorking(context)){
				
				ArrayList<AdImpression> adImpressionList = getAdImpressionCache(context);
				if(adImpressionList!=null && adImpressionList.size()>0){
					UploadAdImpressionTask(context);
				}
			
			}
		}
	}
	
	/**
	 * Uploads without adding a new impression, for flushing impressions cached while offline.
	 */
	public static void checkAndUploadAdImpressionTask(Context context){
		if(UtilityApi.isNetworkWorking(context)){
			ArrayList<AdImpression> adImpressionList = getAdImpressionCache(context);
			if(adImpressionList!=null && adImpressionList.size()>0){
				AdDebugHelper.debugLog(TAG, "Goto UploadAdImpressionTask");
				UploadAdImpressionTask(context);
			}
		
		}
	}
	
	/**
	 * 跳略影片上傳暫時不存cache
	 */
	public static void uploadAdSkipTask(final Context context, String adid){
		
		// With no network or an empty id nothing is sent. The parsed response changes no state for
		// any output code.
		if(UtilityApi.isNetworkWorking(context)){
			if(UtilityApi.checkStringNotEmpty(adid)){
				UploadAdSkipTask uploadAdSkipTask = new UploadAdSkipTask(context, false, adid, new WebApiInterface() {
					@Override
					public void onResultDone(String result) {
						if(UtilityApi.checkStringNotEmpty(result)){
							UploadAdImpressionResult uploadAdImpressionResult = new UploadAdImpressionResult(result);
							switch (uploadAdImpressionResult.getOutputCode()) {
							case 1:
								break;
							default:
								break;
							}
						}
					}
				});
				uploadAdSkipTask.execute("");
			}
		
		}
	}
	
	/**
	 * Drops the first uploadedCount entries of the current cache, keeping any appended after the
	 * upload started. Example: 3 entries were uploaded and 2 more were cached meanwhile, so the
	 * list holds 5 and the last 2 are kept. When the list is null or no longer than uploadedCount,
	 * the cache is cleared.
	 */
	private static void removeUploadedAdImpressions(Context context, int uploadedCount){
		ArrayList<AdImpression> adImpressionList = getAdImpressionCache(context);
		if(adImpressionList != null && adImpressionList.size() > uploadedCount){
			SettingsManager.AdCache.setAdImpressionCache(context, new Gson().toJson(new ArrayList<AdImpression>(adImpressionList.subList(uploadedCount, adImpressionList.size()))));
		}else{
			clearAdImpressionCache(context);
		}
	}
	
	/**
	 * The cache is read before the task starts. Its size at that moment is the count removed from
	 * the front of the cache on success.
	 */
	public static void UploadAdImpressionTask(final Context context){
		final ArrayList<AdImpression> uploadingList = getAdImpressionCache(context);
		UploadAdImpressionTask uploadAdImpressionTask = new UploadAdImpressionTask(context, false, new WebApiInterface() {
			@Override
			public void onResultDone(String result) {
				// 刊播影片上傳
				if(UtilityApi.checkStringNotEmpty(result)){
					UploadAdImpressionResult uploadAdImpressionResult = new UploadAdImpressionResult(result);
					switch (uploadAdImpressionResult.getOutputCode()) {
					case 1:
						AdDebugHelper.debugLog(TAG, "上傳觀看影音廣告紀錄 Success");
						// Only output code 1 removes the uploaded impressions from the cache, so
						// impressions from a failed upload stay for the next attempt.
						removeUploadedAdImpressions(context, uploadingList == null ? 0 : uploadingList.size());
						break;
					default:
						break;
					}
				}
			}
		});
		uploadAdImpressionTask.execute("");
	}
	
	/**
	 * Sends one click. The parsed response changes no state for any output code.
	 */
	public static void UploadAdClickTask(final Context context, AdImpression mAdImpression){
		UploadAdClickTask uploadAdClickTask = new UploadAdClickTask(context, false, mAdImpression , new WebApiInterface() {
			@Override
			public void onResultDone(String result) {
				if(UtilityApi.checkStringNotEmpty(result)){
					UploadAdImpressionResult uploadAdImpressionResult = new UploadAdImpressionResult(result);
					switch (uploadAdImpressionResult.getOutputCode()) {
					default:
						break;
					}
				}
			}
		});
		uploadAdClickTask.execute("");
	}
	
	/**
	 * Queues a download for each ad that checksNotFindLocalVideoAd says still needs a file. Each
	 * download goes from the ad's URL to <adPath><adId>.mp4 with high priority and the default
	 * retry policy. Nothing is queued when the ad path is empty or the list is null or empty.
	 */
	public static void downloadVideo(final Context context, final ArrayList<VideoAd> videoAdList) {
		String adPath = DataDirectoryHelper.getADPath(context);
		// The persisted map is reloaded into the static field on every call. The listeners
		// update the status object created for their own request.
		mVideoAdStatusMap = getVideoAdStatusMap(context);
		if(mVideoAdStatusMap==null){
			mVideoAdStatusMap = new HashMap<String, VideoAdStatus>();
		}
		
		if(UtilityApi.checkStringNotEmpty(adPath) && videoAdList!=null && videoAdList.size()>0){
			if(mDownloadManager ==null){
				mDownloadManager = new ThinDownloadManager(1);
			}
			for(int i = 0 ; i < videoAdList.size(); i++){
				if(checksNotFindLocalVideoAd(context , videoAdList.get(i).getAdId())){
					final VideoAdStatus videoAdStatus = new VideoAdStatus();
					final Uri downloadUri = Uri.parse(videoAdList.get(i).getUrl());
					Uri destinationUri = Uri.parse(adPath+videoAdList.get(i).getAdId()+".mp4");
					DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
							.setRetryPolicy(new DefaultRetryPolicy())
							.setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH).setDownloadListener(new DownloadStatusListener() {
							    @Override
							    public void onDownloadComplete(int id) {

							      // Listeners find their ad by comparing download ids, which are
							      // set on the list entries after add returns. A match marks this
							      // request's status complete and merges it into the stored map.
							      for(int j =0 ; j<videoAdList.size(); j++){
							        if(videoAdList.get(j).getDownloadId()==id){
							          videoAdStatus.setDownloadComplete(true);
							          saveVideoAdStatus(context, videoAdStatus);
							        }
							      }
							    }

							    @Override
							    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
							      // A failure changes only the in-memory status. Nothing is saved,
							      // so the stored map keeps whatever it held for this ad.
							      for(int j =0 ; j<videoAdList.size(); j++){
							        if(videoAdList.get(j).getDownloadId()==id){
							          videoAdStatus.setDownloadComplete(false);
							        }
							      }
							    }

							    @Override
							    public void onProgress(int id, long totalBytes, long downlaodedBytes, int progress) {
							      // Progress values update only the in-memory status object.
							      for(int j =0 ; j<videoAdList.size(); j++){
							        if(videoAdList.get(j).getDownloadId()==id){
							          videoAdStatus.setDownlaodedBytes(downlaodedBytes);
							          videoAdStatus.setTotalBytes(totalBytes);
							          videoAdStatus.setProgress(progress);
							        }
							      }
							    }
							  });
				
					// The id returned by the manager links callbacks back to this ad, through
					// setDownloadId on the list entry and on the status.
					int downloadId = mDownloadManager.add(downloadRequest);
					
					videoAdList.get(i).setDownloadId(downloadId);
					videoAdStatus.setAdId(videoAdList.get(i).getAdId());
					// The play count from the ad list becomes the status count that
					// getAndCheckQueueId lowers on each queue pick.
					videoAdStatus.setCount(videoAdList.get(i).getCount());
					videoAdStatus.setDownloadId(downloadId);
					videoAdStatus.setFilePath(destinationUri.toString());
					videoAdStatus.setDownloadComplete(false);
					// The new status goes into the in-memory map only. It reaches storage when
					// its own download completes and it is merged into the stored map. Progress
					// and failure updates stay in memory.
					mVideoAdStatusMap.put(videoAdList.get(i).getAdId(), videoAdStatus);
				}
			}
		}
	}
	
	/**
	 * Picks the login by which arguments are present: opid and appid win over phone number and
	 * password. When neither pair is complete, the user is logged out. A null context does
	 * nothing.
	 */
	public static void logIn( Context context ,String phonenumber, String password, String opid, String appid){
		if(context != null){
			if(UtilityApi.checkStringNotEmpty(opid) && UtilityApi.checkStringNotEmpty(appid)){
				logInFaceBook(context,opid,appid);
			}else if(UtilityApi.checkStringNotEmpty(phonenumber) && UtilityApi.checkStringNotEmpty(password)){
				logInPhone(context,phonenumber,password);
			}else{
				logOut(context);
			}
		}
		
	}
	
	/**
	 * Stores the phone number and password as temporary user data, with the opid and appid fields
	 * empty and a last argument of 2.
	 */
	public static void logInPhone(Context context , String phonenumber,  String password) {
	    if(context != null ){
	    	SettingsManager.setTempUserData(context,phonenumber,password,"","",2);
	   }
	}
		
	/**
	 * Stores opid and appid as temporary user data with a last argument of 1, then passes them to
	 * setFbUserData with the other fields empty.
	 */
	public static void logInFaceBook(Context context ,  String opid,String appid) {
		if(context != null ) {
			SettingsManager.setTempUserData(context,"","",opid,appid,1);
			SettingsManager.setFbUserData(context,opid,"","","",appid);
	    }
	}
	
	public static void  logOut(Context context){
		if(context != null ){
			  MemberHelper.setLogOut(context);
		  }

	}
	/**
	 * Returns url with the HLS_V3 suffix appended when url is non-empty and the device runs API
	 * level 14 (ICE_CREAM_SANDWICH) or later. Otherwise it returns an empty string, never the
	 * plain url.
	 */
	public static String getMultiRateUrl(String url){
		String returnString ="";
		if(UtilityApi.checkStringNotEmpty(url)
		   && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			returnString = url+ HLS_V3;
		}
		return returnString;
	}
}
