/*
 * Runs a background looper thread that, on request, walks the routing path ahead of the car, picks
 * the slowest roadside camera within reach and fetches its images. CheckNow and Quit post messages
 * to the handler that run creates, and both do nothing until run has built it. Each check reads
 * the engine's current road indexes and scans path sections and their raw speed entries in three
 * phases. It tags the scanned sections' CameraPathIdx with the chosen camera's raw road index,
 * then calls the camera web service synchronously and may stream MJPEG frames into the shared
 * CCTVInfo. GetRoadsBmps hands that CCTVInfo out only for a section tagged with the index it
 * holds.
 */
package com.tortafen.ui.navi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.model.CCTVSource;
import com.tortafen.navi.CCTV_Speed;
import com.tortafen.navi.Path;
import com.tortafen.navi.PathID_Speed;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.ui.UIDebugList;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.MJPGDecoder;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.kobjects.base64.Base64;

public class CCTVTMCThread extends Thread
{
	/**
	 * Raw road index at which the last check finished. A check runs only when the engine's raw
	 * index differs from it, and a failed web call leaves it unchanged, so the next check retries
	 * the same position.
	 */
	private int LastRoadIdx;

	/**
	 * Message codes handled by the handler that run creates on this thread.
	 */
	public final int MSG_QUIT = 1;
	public final int MSG_CHECK_CCTV_CAMERA = 2;
	public final String TAG = "CCTVTMCThread";
	/**
	 * Search limit: once the distance summed over scanned sections exceeds 5000 m, a slip-marked
	 * entry ends the search even if no camera has been found.
	 */
	public final int CHECK_CAMERA_DISTANCE = 5000; // m
	/**
	 * Length of the MotionCCTV array and the number of frames asked of the MJPEG decoder.
	 */
	public final int GET_CCTV_STILL_IMAGE_COUNT = 15;

	

	/**
	 * Result of one check, shared by the looper thread and GetRoadsBmps callers; a new instance
	 * replaces it whenever a different camera is chosen.
	 */
	public static class CCTVInfo
	{
		public String CameraName; //攝影機名稱
		public Bitmap StillImage; //攝影機截圖
		public Bitmap[] MotionCCTV = null; // 動態攝影機
		/**
		 * Stays -1 until a streaming camera (type 1) is confirmed, then holds that camera's raw
		 * road index, which GetRoadsBmps compares with a section's CameraPathIdx.
		 */
		public int nBmpRoadIdx = -1; // 起始路段
		public boolean bHighWay; //是否為高速攝影機
		/**
		 * -1 is the no-reading value, and the chosen camera may still carry it when no camera in
		 * range reports a speed.
		 */
		public int Speed = -1; //目前車速
		public int SpeedLimit = 0;//道路速限
		/**
		 * A value of -1 makes the streaming callback abort the download.
		 */
		public long FirstAppearTime = 0; //第一次出現時間
		public double RoadLat = 0;
		public double RoadLon = 0;

		public int RoadSID = 0;
		/**
		 * Filled only when the camera was found on a state 1 or 2 section in the third phase, and
		 * then holds the first point of the section after it.
		 */
		public double NextRoadLat = 0;
		public double NextRoadLon = 0;
		public int NextRoadSID;

		public CCTVInfo(int RoadIdx)
		{
			nBmpRoadIdx = RoadIdx;
			Speed = -1;
			FirstAppearTime = 0;
			NextRoadLat = 0.0d;
			NextRoadLon = 0.0d;
		}
	}

	/**
	 * Latest result; null before run starts and replaced when a new camera is chosen.
	 */
	private CCTVInfo m_CCTVInfo;
	boolean bSerilize = DebugHelper.checkOpen() & false;

	public CCTVTMCThread()
	{
		super("CCTV-TMC");
	}

	/**
	 * Returns the shared info only when the section at RoadIDX carries the same camera index that
	 * the info holds. It returns null before run has created the info, for an index past the
	 * routing path, or when the indexes differ.
	 */
	public CCTVInfo GetRoadsBmps(int RoadIDX)
	{

		PathManager pathMgr = NaviKing.pathManager;
		if (m_CCTVInfo == null || RoadIDX >= pathMgr.getRoutingPathSize())
		{
			return null;
		}
		else
		{
			Path path = pathMgr.getRoutingPath().get(RoadIDX);

			if (path.CameraPathIdx == m_CCTVInfo.nBmpRoadIdx)
			{
				return m_CCTVInfo;
			}
			return null;
		}
	}

	/**
	 * Queues a camera search on the looper thread; a call made before run has created the handler
	 * is dropped.
	 */
	public void CheckNow()
	{
		Log.i(TAG, "CheckNow()");
		if (mHandler != null)
			mHandler.sendEmptyMessage(MSG_CHECK_CCTV_CAMERA);
	}

	@Override
	public void run()
	{

		// Runs the network and decoding work one step less favorable than background priority.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND + android.os.Process.THREAD_PRIORITY_LESS_FAVORABLE);

		LastRoadIdx = -1;
		// nBmpRoadIdx -1 holds until a streaming camera is stored.
		m_CCTVInfo = new CCTVInfo(-1);

		// The handler must be created after Looper.prepare so it binds to this thread's queue;
		// Looper.loop then blocks here, handling messages one at a time until MSG_QUIT.
		Looper.prepare();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case MSG_QUIT:
					Log.i(TAG, "MSG_QUIT");
					// Quitting the looper makes Looper.loop return, which ends run and the thread.
					mHandler.getLooper().quit();
					break;
				case MSG_CHECK_CCTV_CAMERA:
					Log.i(TAG, "MSG_CHECK_CCTV_CAMERA");
					PathManager pathMgr = NaviKing.pathManager;

					if (bSerilize)
					{
						File f = new File("/mnt/sdcard/path" + System.currentTimeMillis() + ".txt");
						try
						{
							FileOutputStream fos = new FileOutputStream(f);
							ObjectOutputStream out = new ObjectOutputStream(fos);
							out.writeObject(pathMgr.g_RoutingPath);
							out.flush();
							out.close();
							Log.i(TAG, "Write Object - OK");
						}
						catch (IOException e)
						{
							e.printStackTrace();
							Log.i(TAG, "Write Object - Failed");
						}

						try
						{
							FileInputStream fis = new FileInputStream(f);
							ObjectInputStream in = new ObjectInputStream(fis);
							ArrayList<Path> list = (ArrayList<Path>)in.readObject();
							in.close();
							Log.i(TAG, "Read Object - OK");
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Log.i(TAG, "Read Object -Exception");
						}
					}

					// PathIndex indexes routing path sections; RawPathIdx indexes raw roads,
					// against which each section's speed array is offset by RawRoadIdx.
					int PathIndex = NaviEngine.GetNowKwRoadIndex();
					int RawPathIdx = NaviEngine.GetNowAllRoadIndex();
					int StartIdx = PathIndex;
					int SpeedIdx;

					int curRawIndex = 0;

					CCTV_Speed psSlowest = null;

					int CameraIdx = 0;
					int SpeedLimit = 0;
					int SID = 0;
					double Lon = 0;
					double Lat = 0;
					int startcur,endcur;

					// Skips the work when the car is still on the raw road last checked or the
					// section index is past the route.
					if ((RawPathIdx != LastRoadIdx) && (PathIndex < pathMgr.getRoutingPathSize()))
					{
						boolean bfindSlip;
						double distance = 0;
						// startcur..endcur tracks the sections walked in the first phase, all of
						// which get tagged with the chosen camera.
						startcur=PathIndex;
						endcur=PathIndex;

						Path curPath = pathMgr.getRoutingPath().get(PathIndex);
						Logi(TAG, "*CurrentRoadIdx=" + PathIndex + " RawID=" + RawPathIdx + " CameraPathIdx=" + curPath.CameraPathIdx + " roadState=" + curPath.roadState + " ConnectSlip=" + curPath.nConnectSlip);

						//check road state
						boolean bCurrentOnHighway = false;
						// States 1, 2 and 20 set bCurrentOnHighway, which later lets the search
						// keep extending over sections of state 1 or 2 and stops the next-stretch
						// sections from being tagged.
						if ((curPath.roadState == 1)|| (curPath.roadState == 20)||(curPath.roadState == 2))
						{
							bCurrentOnHighway = true;
						}

						// First phase: from the current section, skip over sections whose state is
						// not 0 or 3. It stops at a 0 or 3 section, at a slip-marked raw entry in
						// a state 1 or 2 section, at the route's end, or at a section with no road
						// info.
						while ((curPath != null) && (curPath.roadsInfo != null))
						{
							if (PathIndex == StartIdx)
							{
								// On the starting section the scan begins at the raw road after
								// the car's: RawPathIdx 42 in a section starting at raw 40 gives
								// offset 3. Later sections start at 0.
								curRawIndex = RawPathIdx + 1 - curPath.roadsInfo.RawRoadIdx;
							}
							else
							{
								curRawIndex = 0;
							}

							// Distance is not summed for states 1 and 2 in this phase.
							if ((curPath.roadState != 1) && (curPath.roadState != 2))
							{
								distance += curPath.distance;
							}

							if ((curPath.roadState != 0) && (curPath.roadState != 3))
							{
								// a section joined by a slip road: search from just past the slip road
								if (((curPath.roadState == 1) || (curPath.roadState == 2)) && ((curPath.nConnectSlip & 1) != 0))
								{
									ArrayList<PathID_Speed> mRawSet = curPath.roadsInfo.aryID_SpeedLimit;
									boolean slipfound = false;
									// Searches forward from the car for the first slip-marked
									// entry; the camera scan later starts just after it, or at it
									// when it is the last entry.
									int idx = curRawIndex;
									while ((idx >= 0) && (idx < mRawSet.size()))
									{
										if ((mRawSet.get(idx).nConnectSlip & 1) != 0)
										{
											if (idx < (mRawSet.size() - 1))
											{
												curRawIndex = idx + 1;
												Logi(TAG, "curRawIndex=" + curRawIndex);
											}
											slipfound = true;
											break;
										}
										idx++;
									}
									if (slipfound)
									{
										break;
									}
								}

								// No slip entry here, so move on to the next section, or end with
								// curPath null at the route's last section.
								curPath = null;

								curRawIndex = 0;

								if (PathIndex < pathMgr.getRoutingPathSize())
								{
									if (PathIndex < (pathMgr.getRoutingPathSize() - 1))
									{
										PathIndex++;
										endcur=PathIndex;

										curPath = pathMgr.getRoutingPath().get(PathIndex);

										// The loop adds this section itself unless it has no road info.
										if ((curPath.roadState != 1) && (curPath.roadState != 2) && (curPath.roadsInfo == null))
										{
											distance += curPath.distance;
										}
										if (curPath.roadsInfo != null)
										{
											Logi(TAG, "CurrentRoadIdx=" + PathIndex + " RawID=" + curPath.roadsInfo.RawRoadIdx + " CameraPathIdx=" + curPath.CameraPathIdx + " roadState="
												+ curPath.roadState + " ConnectSlip=" + curPath.nConnectSlip);
										}
										else
										{
											Logi(TAG, "CurrentRoadIdx=" + PathIndex + " CameraPathIdx=" + curPath.CameraPathIdx + " roadState=" + curPath.roadState + " ConnectSlip="
												+ curPath.nConnectSlip);
										}
									}
									else
									{
										curPath = null;
									}
								}
							}
							else
							{
								break;
							}
						}

						boolean bDetourTwoPoint = false;
						int DetourPathIdx = 0;

						// Second phase: scan the section where the first phase stopped, from
						// curRawIndex, for the slowest camera.
						if ((curPath != null) && (curPath.roadsInfo != null) && (curPath.roadsInfo.aryID_SpeedLimit != null))
						{
							ArrayList<PathID_Speed> ary = curPath.roadsInfo.aryID_SpeedLimit;

							bfindSlip = false;
							if ((curPath.roadState == 1) || (curPath.roadState == 2) 
								|| (curPath.roadState == 20))
							{
								bfindSlip = true;
							}

							SpeedIdx = curRawIndex;
							while ((SpeedIdx >= 0) && (SpeedIdx < ary.size()))
							{
								PathID_Speed ps = ary.get(SpeedIdx);
								ArrayList<CCTV_Speed> csary = ps.m_CCTV;
								if (csary != null)
								{
									for (int j = 0; j < csary.size(); j++)
									{
										CCTV_Speed cs = csary.get(j);
										if (cs.CCTVCameraID < 0)
											continue;

										Logi(TAG, "--CameraIdx=" + (curPath.roadsInfo.RawRoadIdx + SpeedIdx) + " Speed=" + cs.CurrentSpeed);

										// The first valid camera is taken whatever its speed. A
										// later one replaces it only with a known speed (>= 0)
										// that is lower, or when the current choice's speed is -1.
										// E.g. speeds -1, 60, 40 end with 40; speeds 50, -1 keep
										// 50.
										if ((psSlowest == null) || ((psSlowest != null) && (cs.CurrentSpeed >= 0) && ((psSlowest.CurrentSpeed == -1) || (cs.CurrentSpeed < psSlowest.CurrentSpeed))))
										{
											psSlowest = cs;
											CameraIdx = curPath.roadsInfo.RawRoadIdx + SpeedIdx;
											SpeedLimit = ps.SpeedLimit;
											Lon = ps.Lon;
											Lat = ps.Lat;

											Logi(TAG, "--,Finding Slowest Camera,CameraIdx=" + (curPath.roadsInfo.RawRoadIdx + SpeedIdx) + " Speed=" + cs.CurrentSpeed);
										}
									}
								}

								//find next slip road if possieble	
								if (bfindSlip && ((ps.nConnectSlip & 1) != 0))
								{
									if (psSlowest != null || distance > CHECK_CAMERA_DISTANCE)
									{
										break;
									}
								}
								SpeedIdx++;
							}

							// A null curPath skips the third phase: either the scan stopped at a
							// slip entry, or it reached the end with a camera or enough distance.
							// Only a scan that ran out empty-handed within range goes on to later
							// sections.
							if ((bfindSlip) && (SpeedIdx < ary.size()))
							{
								curPath = null;
							}
							else
							{
								if ((psSlowest != null || distance > CHECK_CAMERA_DISTANCE))
								{
									curPath = null;
								}
							}
						}

						// Third phase: continue into the following sections, scanning each from
						// its first entry and summing every section's distance whatever its state.
						if ((curPath != null) && ((PathIndex + 1) < pathMgr.getRoutingPathSize()))
						{
							PathIndex++;
							int startNext=PathIndex;
							int endNext=PathIndex;

							Path nextPath = pathMgr.getRoutingPath().get(PathIndex);
							distance += nextPath.distance;

							bfindSlip = false;
							if ((nextPath.roadState == 1) || (nextPath.roadState == 2) || (nextPath.roadState == 20))
							{
								bfindSlip = true;
							}

							if (nextPath.roadsInfo != null)
							{
								Logi(TAG, "-nextPathRoadIdx=" + PathIndex + " RawID=" + nextPath.roadsInfo.RawRoadIdx + " CameraPathIdx=" + nextPath.CameraPathIdx + " roadState="
									+ nextPath.roadState + " ConnectSlip=" + nextPath.nConnectSlip + " bfindSlip=" + bfindSlip);
							}
							else
							{
								Logi(TAG, "-nextPathRoadIdx=" + PathIndex + " CameraPathIdx=" + nextPath.CameraPathIdx + " roadState=" + nextPath.roadState + " ConnectSlip="
									+ nextPath.nConnectSlip);
							}

							while ((nextPath != null) && (nextPath.roadsInfo != null) && (nextPath.roadsInfo.aryID_SpeedLimit != null))
							{
								ArrayList<PathID_Speed> ary = nextPath.roadsInfo.aryID_SpeedLimit;
								for (SpeedIdx = 0; ((SpeedIdx < ary.size())); SpeedIdx++)
								{
									PathID_Speed ps = ary.get(SpeedIdx);
									ArrayList<CCTV_Speed> csary = ps.m_CCTV;
									if (csary != null)
									{
										for (int j = 0; j < csary.size(); j++)
										{
											CCTV_Speed cs = csary.get(j);
											if (cs.CCTVCameraID < 0)
												continue;

											Logi(TAG, "--CameraIdx=" + (nextPath.roadsInfo.RawRoadIdx + SpeedIdx) + " Speed=" + cs.CurrentSpeed);

											if ((psSlowest == null) || ((psSlowest != null) && (cs.CurrentSpeed >= 0) && ((psSlowest.CurrentSpeed == -1) || (cs.CurrentSpeed < psSlowest.CurrentSpeed))))
											{
												psSlowest = cs;
												CameraIdx = nextPath.roadsInfo.RawRoadIdx + SpeedIdx;
												SpeedLimit = ps.SpeedLimit;
												Lon = ps.Lon;
												Lat = ps.Lat;

												// Records whether the camera sits on a state 1 or 2
												// section, and which section, so the next section's
												// first point can be stored as the next road
												// position.
												if ((nextPath.roadState == 1) || (nextPath.roadState == 2))
												{
													bDetourTwoPoint = true;
												}
												else
												{
													bDetourTwoPoint = false;
												}
												DetourPathIdx = PathIndex;

												Logi(TAG, "--,Finding Slowest Camera,CameraIdx=" + (nextPath.roadsInfo.RawRoadIdx + SpeedIdx) + " Speed=" + cs.CurrentSpeed);
											}
										}
									}

									// The first slip entry either ends the search, when a camera
									// is found or the distance is past 5000 m, or clears bfindSlip
									// so later slip entries in the section no longer stop the
									// scan.
									if (bfindSlip && ((ps.nConnectSlip & 1) != 0))
									{
										if (psSlowest != null || distance > CHECK_CAMERA_DISTANCE)
										{
											break;
										}
										else
										{
											bfindSlip = false;
										}
									}
								}

								// A scan stopped at a slip entry ends the third phase.
								if (SpeedIdx < ary.size())
								{
									break;
								}
								else
								{
									// Otherwise move to the next section while bfindSlip is still
									// set or nothing was found within 5000 m. Here bfindSlip is
									// turned on only when the car's section had state 1, 2 or 20
									// and the new section has state 1 or 2.
									if (bfindSlip || !(psSlowest != null || distance > CHECK_CAMERA_DISTANCE))
									{
										// 判斷還有沒有下一段Path
										if ((PathIndex) < (pathMgr.getRoutingPathSize() - 1))
										{
											PathIndex++;
											endNext=PathIndex;

											nextPath = pathMgr.getRoutingPath().get(PathIndex);
											distance += nextPath.distance;

											//check road state
											//Extend previous highway section if current road state is the same
											if (bCurrentOnHighway)
											{
												if ((nextPath.roadState == 1) || (nextPath.roadState == 2))
												{
													bfindSlip = true;
												}
											}

											if (nextPath.roadsInfo != null)
											{
												Logi(TAG, "-nextPathRoadIdx=" + PathIndex + " RawID=" + nextPath.roadsInfo.RawRoadIdx + " CameraPathIdx=" + nextPath.CameraPathIdx + " roadState="
													+ nextPath.roadState + " ConnectSlip=" + nextPath.nConnectSlip + " bfindSlip=" + bfindSlip);
											}
											else
											{
												Logi(TAG, "-nextPathRoadIdx=" + PathIndex + " CameraPathIdx=" + nextPath.CameraPathIdx + "roadState=" + nextPath.roadState + " ConnectSlip="
													+ nextPath.nConnectSlip);
											}
										}
										else
										{
											nextPath = null;
										}
									}
									else
									{
										nextPath = null;
									}
								}
							}

							if (psSlowest != null)
							{
								Logi(TAG, "---psSlowest CamaraRoadIdx=" + CameraIdx + " startNext=" + startNext + " endNext=" + endNext);
								// Next-stretch sections are tagged only when the car's section had
								// none of states 1, 2 or 20.
								if (!bCurrentOnHighway)
								{
									Logi(TAG, "---endcur=" + endcur + " startNext=" + startNext + " endNext=" + endNext);
									//updated road curcamera pos.
									for (PathIndex = startNext; PathIndex <= endNext; PathIndex++)
									{
										if (PathIndex >= pathMgr.getRoutingPathSize())
										{
											break;
										}

										// Example: a section starting at raw 100 with 10 entries
										// covers 100..109. With CameraIdx 120 it is tagged; with
										// CameraIdx 105 tagging stops there, since 110 > 105.
										Path path = pathMgr.getRoutingPath().get(PathIndex);

										//stop at a section without speed data or one reaching past the camera pos.
										if ((path.roadsInfo == null) || (path.roadsInfo.aryID_SpeedLimit == null) || ((path.roadsInfo.RawRoadIdx + path.roadsInfo.aryID_SpeedLimit.size()) > CameraIdx))
										{
											break;
										}
										path.CameraPathIdx = CameraIdx;
									}
								}
							}
						}

						if (psSlowest != null)
						{
							Logi(TAG, "---psSlowest CamaraRoadIdx=" + CameraIdx + " startcur=" + startcur + " endcur=" + endcur);
							// Every section walked in the first phase is tagged, within the
							// route's size.
							for (PathIndex = startcur; PathIndex <= endcur; PathIndex++)
							{
								if (PathIndex >= pathMgr.getRoutingPathSize())
								{
									break;
								}
								Path path = pathMgr.getRoutingPath().get(PathIndex);
								path.CameraPathIdx = CameraIdx;
							}
						}

						Logi(TAG, "###Camara - psSlowest is " + ((psSlowest == null) ? "null" : "found") + "," + "nBmpRoadIdx=" + m_CCTVInfo.nBmpRoadIdx + ",CamerIdx=" + CameraIdx);
						Logi(TAG, "###Camara - find camera CCTVInfo finish! Start to save to CCTVInfo...");
						// Fetches only when a camera was found that differs from the one already
						// held; otherwise the position is just marked as checked.
						if ((psSlowest != null) && (m_CCTVInfo.nBmpRoadIdx != CameraIdx))
						{
							Logi(TAG, "###Camara - let psSlow save to CCTVInfo");

							Logi(TAG, "###CamaraRoadIdx=" + CameraIdx);

							// A fresh CCTVInfo drops the previous images and keeps nBmpRoadIdx -1
							// until a stream is confirmed.
							if (m_CCTVInfo.nBmpRoadIdx != CameraIdx)
								m_CCTVInfo = new CCTVInfo(-1);

							Logd(TAG, "Camera Name=" + psSlowest.Name);

							m_CCTVInfo.CameraName = psSlowest.Name;
							m_CCTVInfo.Speed = psSlowest.CurrentSpeed;
							// Camera IDs below 100000 are flagged as highway cameras.
							m_CCTVInfo.bHighWay = (psSlowest.CCTVCameraID < 100000);
							m_CCTVInfo.SpeedLimit = SpeedLimit;
							m_CCTVInfo.RoadLat = Lat;
							m_CCTVInfo.RoadLon = Lon;
							m_CCTVInfo.RoadSID = SID;

							if (bDetourTwoPoint)
							{
								// The next road position is the first speed entry of the section
								// after the camera's section, when that section has entries.
								if ((DetourPathIdx + 1) < pathMgr.getRoutingPathSize())
								{
									Path pathD = pathMgr.getRoutingPath().get(DetourPathIdx + 1);
									if ((pathD.roadsInfo != null) && (pathD.roadsInfo.aryID_SpeedLimit != null) && (pathD.roadsInfo.aryID_SpeedLimit.size() > 0))
									{
										PathID_Speed ps = pathD.roadsInfo.aryID_SpeedLimit.get(0);

										m_CCTVInfo.NextRoadLon = ps.Lon;
										m_CCTVInfo.NextRoadLat = ps.Lat;
									}
								}
							}

							Logi(TAG, "###Get Camera " + psSlowest.CCTVCameraID + " Info(GET_CAMERA_PLUS_JSON)");
							UIDebugList.CCTV_CAMER_COUNT += 1;
							Log.i(TAG, "Current Count:" + UIDebugList.CCTV_CAMER_COUNT);

							// Command 68 asks for this camera's details; syncStart blocks this
							// thread until the call returns.
							WebServiceCommand cmd = new WebServiceCommand(68); // GET_CAMERA_PLUS_JSON
							cmd.setCameraID(psSlowest.CCTVCameraID);

							GeoBotWSClient client = new GeoBotWSClient();

							client.setCommand(cmd);
							byte bWsResult = client.syncStart();

							// On any other result LastRoadIdx stays unchanged, so the next check
							// at this position retries.
							if (bWsResult == 1)
							{

								String data = cmd.getRespString();
								String mUrl = "";

								CCTVSource dataSrc = new CCTVSource();
								if (dataSrc.parseData(data) == true)
								{
									// The still image arrives Base64-encoded in the parsed
									// response; a decode failure, including running out of memory,
									// is caught and leaves StillImage unset.
									if (dataSrc.baseImage.equals("") == false)
									{
										try
										{
											byte[] byteDatas = Base64.decode(new String(dataSrc.baseImage));
											m_CCTVInfo.StillImage = BitmapFactory.decodeByteArray(byteDatas, 0, byteDatas.length);
										}
										catch (OutOfMemoryError e)
										{
											e.printStackTrace();
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
									}
									else
									{
										Logi(TAG, "no  Still Image Done");
									}
									// Only type 1 sources are streamed, and only they set
									// nBmpRoadIdx, which GetRoadsBmps matches against.
									if (dataSrc.type == 1)
									{
										// 找到路径
										m_CCTVInfo.nBmpRoadIdx = CameraIdx;

										mUrl = dataSrc.url;

										MJPGDecoder mjpg = new MJPGDecoder(null);

										Logd(TAG, "Camera URL=" + mUrl);

										mjpg.setUrl(mUrl);
										mjpg.setSkipFrames(1); // 跳過幾個frame
										mjpg.setImageCount(GET_CCTV_STILL_IMAGE_COUNT); // 取幾張圖
										m_CCTVInfo.MotionCCTV = new Bitmap[GET_CCTV_STILL_IMAGE_COUNT]; // 儲存取得的圖片

										// Final copies for the anonymous callback; info keeps
										// pointing at this result even if m_CCTVInfo is replaced
										// later.
										final int checkIdx = CameraIdx;
										final CCTVInfo info = m_CCTVInfo;
										// stops the streaming once the car has passed the camera
										MJPGDecoder.GetImageCallback callback = new MJPGDecoder.GetImageCallback() {
											@Override
											public boolean IsAbort()
											{
												// Downloading continues only while the car's raw
												// road index is still before the camera's and
												// FirstAppearTime is not -1. With checkIdx 120, a
												// car at raw 121 aborts.
												boolean bAbort = false;
												int _RawPathIdx = NaviEngine.GetNowAllRoadIndex();
												if (_RawPathIdx < checkIdx && info.FirstAppearTime != -1)
												{
													if (info.nBmpRoadIdx == -1)
													{
														if (info.MotionCCTV[0] != null)
														{
															// if the first image of the series is downloaded, we should store the index.
															info.nBmpRoadIdx = checkIdx;
														}
													}
												}
												else
												{
													bAbort = true;
												}

												return bAbort;
											}
										};

										if (m_CCTVInfo.StillImage != null)
										{
											Logi(TAG, "###Get Still Image Done");
										}

										mjpg.getImagesFromStreaming(m_CCTVInfo.MotionCCTV, callback);

										if (DebugHelper.checkOpen() && (m_CCTVInfo.MotionCCTV!=null && m_CCTVInfo.MotionCCTV[0] == null))
										{
										}
										Logi(TAG, "###getImagesFromStreaming Done");
									}
									// Marks the position as checked after any successfully parsed
									// response, streamed or not.
									LastRoadIdx = RawPathIdx;
								}
							}
							Logi(TAG, "###Get Camera " + psSlowest.CCTVCameraID + " Info Done");
						}
						else
						{
							LastRoadIdx = RawPathIdx;
						}
					}
					break;
				}// End Switch
			}
		};

		Looper.loop();

	}

	private boolean bLogMessage = true;

	private void Logi(String tag, String message)
	{
		if (bLogMessage)
		{
			Log.i(tag, message);
		}
	}

	private void Logd(String tag, String message)
	{
		if (bLogMessage)
		{
			Log.d(tag, message);
		}
	}

	/**
	 * Asks the looper to quit. Like CheckNow, it does nothing before run has created the handler,
	 * and a check already being handled finishes first.
	 */
	public void Quit()
	{
		if (mHandler != null)
			mHandler.sendEmptyMessage(MSG_QUIT);
	}

	/**
	 * Created on this thread inside run; CheckNow and Quit post to it from their callers.
	 */
	private Handler mHandler;

};
