package com.tortafen.ui.navi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.DetourPoint;
import com.tortafen.navi.NaviManager;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.settings.UIVolumeSetting;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.NaviKingUtils;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class NaviPaint {
	
	//10. 下一個路名背景圖片-啟動
	WeakReference<Bitmap> m_weakBmNextRoadInfoOn;
	/**
	 * Composes the background at the size of m_bmNextRoadInfo, which must already be loaded; the
	 * weak reference lets the GC drop it and the next call rebuild it.
	 */
	Bitmap loadNextRoadInfoBmp()
	{
		Log.i("NaviPaint", "GetTouchBitmap");
		if(m_weakBmNextRoadInfoOn==null || (m_weakBmNextRoadInfoOn!=null && m_weakBmNextRoadInfoOn.get()==null))
		{
			Bitmap bmTopPanelInfo_Tile = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tile_on, bmOpt);
			Bitmap bmTopPanelInfo_Right = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tail_on, bmOpt);
			Bitmap bmTopPanelInfo_DetailLeft = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head_on, bmOpt);
			Bitmap result =getTileBmp(bmTopPanelInfo_DetailLeft, bmTopPanelInfo_Tile, bmTopPanelInfo_Right,  m_bmNextRoadInfo.getWidth(),  m_bmNextRoadInfo.getHeight());
			// The source pieces are recycled once composed, so only the tiled result is kept.
			recycleBitmap(bmTopPanelInfo_Tile, bmTopPanelInfo_Right, bmTopPanelInfo_DetailLeft);
			m_weakBmNextRoadInfoOn = new WeakReference<Bitmap>(result);
		}
		return m_weakBmNextRoadInfoOn.get();
	}
	
	//11.上方下個轉彎圖例背景-啟動
	WeakReference<Bitmap> m_weakTopPanelInfoBg;
	/**
	 * bShort only matters when the cache is empty; once built, the cached bitmap is returned
	 * whatever bShort is passed.
	 */
	Bitmap loadTopPanelInfoBgOn(boolean bShort)
	{
		if(m_weakTopPanelInfoBg==null || (m_weakTopPanelInfoBg!=null && m_weakTopPanelInfoBg.get()==null))
		{
			int _width, _height, _heightShort;
			Bitmap result;
			// screen mode 1: portrait
			if(m_nScreenMode == 1)
			{
				Bitmap bmLeftShort = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head1_p_on, bmOpt);
				Bitmap bmLeft = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head2_p_on, bmOpt);
				Bitmap bmTile = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tile_on, bmOpt);
				Bitmap bmRight = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tail_on, bmOpt);
				Bitmap bmLeftDetail =NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head_on, bmOpt);
				_width =ScreenWidth;
				_height = bmLeft.getHeight();
				_heightShort = bmLeftShort.getHeight();
				if(bShort)
					result =getTileBmp(bmLeftShort, bmTile, bmRight, _width,_heightShort);
				else
					result =getTileBmp(bmLeft, bmTile, bmRight, _width,_height);
				recycleBitmap(bmLeft, bmTile, bmRight, bmLeftDetail);
				m_weakTopPanelInfoBg = new WeakReference<Bitmap>(result);
			}
			else
			{
				Bitmap bmLeftShort = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head1_l_on, bmOpt);
				Bitmap bmLeft = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head2_l_on, bmOpt);
				Bitmap bmTile = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tile_on, bmOpt);
				Bitmap bmRight = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tail_on, bmOpt);
				Bitmap bmLeftDetail =NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head_on, bmOpt);
				// In landscape the speed camera icon shares the row, so m_bmSpeedCamera must
				// already be loaded.
				_width =ScreenWidth - m_bmSpeedCamera.getWidth();
				_height =bmLeft.getHeight();
				_heightShort = bmLeftShort.getHeight();
				if(bShort)
					result =getTileBmp(bmLeftShort, bmTile, bmRight, _width,_heightShort);
				else
					result =getTileBmp(bmLeft, bmTile, bmRight, _width,_height);
				recycleBitmap(bmLeft, bmTile, bmRight, bmLeftDetail);
				m_weakTopPanelInfoBg = new WeakReference<Bitmap>(result);
			}
		}
		return m_weakTopPanelInfoBg.get();
	}
	
	//20. 清除視角圖例(開/關)
	private void releaseViewModeRes()
	{
		// Each bitmap is nulled after recycle so acquireViewModeRes reloads it instead of drawing
		// a recycled bitmap.
		if(m_bmViewModeOff!=null)
		{
			m_bmViewModeOff.recycle();
			m_bmViewModeOff = null;
		}
		if(m_bmViewModeOn!=null)
		{
			m_bmViewModeOn.recycle();
			m_bmViewModeOn = null;
		}
		if(m_bmViewModeLiteOff!=null)
		{
			m_bmViewModeLiteOff.recycle();
			m_bmViewModeLiteOff = null;
		}
		if(m_bmViewModeLiteOn!=null)
		{
			m_bmViewModeLiteOn.recycle();
			m_bmViewModeLiteOn = null;
		}
	}
	private void acquireViewModeRes()
	{
		if(m_bmViewModeOff==null)
			m_bmViewModeOff = NaviKingUtils.readBitmap(context.getResources(), idMVoff, bmOpt);
		if(m_bmViewModeOn==null)
			m_bmViewModeOn = NaviKingUtils.readBitmap(context.getResources(), idMVon, bmOpt);
		if(m_bmViewModeLiteOff==null)
			m_bmViewModeLiteOff = NaviKingUtils.readBitmap(context.getResources(), idMVLoff, bmOpt);
		if(m_bmViewModeLiteOn==null)
			m_bmViewModeLiteOn = NaviKingUtils.readBitmap(context.getResources(), idMVLon, bmOpt);
		
		// Computed once, while the gap is -1, to centre the option bitmap vertically in the road
		// name tile, e.g. tile 60 px and option 40 px give 10.
		if(m_bmOptionOff!=null && m_nViewModeGap==-1)
		{
			Point pt = getBmpInfo(context, R.drawable.now_roadname_bg_l_tile_off);
			m_nViewModeGap = (pt.y - m_bmOptionOff.getHeight())/2;
		}
	}
	//21.CCTV設定
	public void SetCCTVDetour()
	{
		// 0x10000: CCTV event flag
		if((m_nLastEventFlag & 0x10000)!=0 && m_CCTV!=null)
		{
			DetourPoint[] loc;
			// A NextRoadLon of 0.0 means there is no second road, so only one detour point is
			// sent.
			if(m_CCTV.NextRoadLon != 0.0)
				loc = new DetourPoint[2];
			else
				loc = new DetourPoint[1];
			loc[0] = new DetourPoint(m_CCTV.RoadLon, m_CCTV.RoadLat, m_CCTV.RoadSID);
			if(m_CCTV.NextRoadLon != 0.0)
			{
				loc[1] = new DetourPoint(m_CCTV.NextRoadLon, m_CCTV.NextRoadLat, m_CCTV.NextRoadSID);
			}
			// The route is recalculated only when the path manager reports at least one detour
			// point added.
			if(NaviKing.pathManager.AddDetourPoint(loc)>0)
			{
				naviMgr.GoNavi();
			}
		}
	}
	public void SetCCTVIgnore()
	{
		if((m_nLastEventFlag & 0x10000)!=0 && m_CCTV!=null)
		{
			// Only a positive FirstAppearTime is changed; values of 0 or below are left as they
			// are.
			if(m_CCTV.FirstAppearTime>0)
				m_CCTV.FirstAppearTime = -1;
		}
	}
	
	
	private void PlayWarnSound()
	{
		// Non-ValneVel devices always play the sound; ValneVel devices play it only while the service
		// reports the speaker is on.
		if(!DeviceHelper.IsValneVelRawGPSVersion(NaviKing.getInstance()) || NaviKingService.m_isSpeakerOn)
		{
			if(WarnSound!=null)
			{
				Log.v("NaviPaint", "Warn_Sound=" + WarnSound);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						Log.v("NaviPaint", "Warn_Sound=" + WarnSound + ",run~");
						MediaPlayer mp = new MediaPlayer();
						if (DeviceHelper.IsValneVelRawGPSVersion(NaviKing.getInstance())) {
							mp.setAudioStreamType(AudioManager.STREAM_ALARM);
						} else if (DeviceHelper.IsNECVOXVersion(NaviKing.getInstance()) || DeviceHelper.IsFreewayVersion(NaviKing.getInstance())) {
							mp.setAudioStreamType(AudioManager.STREAM_ALARM);
							mp.setVolume(UIVolumeSetting.m_flVolume, UIVolumeSetting.m_flVolume);
						} else if (DeviceHelper.IsAutonetSTDVersion(NaviKing.getInstance())) {
							mp.setAudioStreamType(AudioManager.STREAM_ALARM);
							// Plays at a third of the user volume, e.g. a setting of 0.9 gives 0.3
							// per channel.
							mp.setVolume(UIVolumeSetting.m_flVolume / 3, UIVolumeSetting.m_flVolume / 3);
						}

						try {
							mp.setDataSource(WarnSound);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
							// Each failure path releases the player before returning, because the
							// wait-and-release code below is skipped.
							mp.release();
							return;
						} catch (IOException e) {
							e.printStackTrace();
							mp.release();
							return;
						}
						try {
							mp.prepare();
						} catch (IllegalStateException e) {
							e.printStackTrace();
							mp.release();
							return;
						} catch (IOException e) {
							e.printStackTrace();
							mp.release();
							return;
						}

						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								if (DeviceHelper.IsValneVelRawGPSVersion(NaviKing.getInstance())) {
									try {
										Thread.sleep(300);
									} catch (Exception e) {
										e.printStackTrace();
									}
									NaviKingService.setValneVelHomeSpeaker(false);
								}
								Log.d("NaviPaint", "onCompletion() synchronized (mp) begin");
								synchronized (mp) {
									mp.notify();
								}
								Log.d("NaviPaint", "onCompletion() synchronized (mp) end");
							}
						});
						mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer mp, int what, int extra) {
								Log.d("NaviPaint", "onError() synchronized (mp) begin");
								synchronized (mp) {
									mp.notify();
								}
								Log.d("NaviPaint", "onError() synchronized (mp) end");
								// Returning false makes MediaPlayer also call the completion
								// listener, so on ValneVel devices the speaker is switched off after
								// an error too.
								return false;
							}
						});
						// The ValneVel speaker is switched on just before start and switched off 300
						// ms after completion.
						if (DeviceHelper.IsValneVelRawGPSVersion(context)) {
							NaviKingService.setValneVelHomeSpeaker(true);
						}
						mp.start();

						// wait until the completion or error listener wakes this thread
						Log.d("NaviPaint", "PlayWarnSound() synchronized (mp) begin");
						// Blocks this worker thread until the completion or error listener calls
						// notify on the same player, so release below runs only after playback has
						// finished or failed.
						synchronized (mp) {
							try {
								mp.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						Log.d("NaviPaint", "PlayWarnSound() synchronized (mp) end");

						try {
							Thread.sleep(50);
						} catch (Exception e) {
						}
						mp.release();
					}
				}, "PlayWarnSound");
				thread.start();
			}// if
		}// if
	}//PlayWarnSound()
	
	private String WarnSound;
	int ScreenWidth;
	private int m_nScreenMode;
	private Bitmap m_bmNextRoadInfo;
	private Bitmap m_bmSpeedCamera;
	public Bitmap m_bmViewModeOn, m_bmViewModeOff, m_bmOptionOff;
	private Bitmap m_bmViewModeLiteOn, m_bmViewModeLiteOff;
	private CCTVTMCThread.CCTVInfo m_CCTV;
	private final NaviManager naviMgr;
	private final BitmapFactory.Options bmOpt;
	private final Context context;
	private int m_nLastEventFlag;
	private int m_nViewModeGap;
	int idMVoff, idMVon;
	int idMVLoff, idMVLon;
}
