/*
 * Builds a debug screen: init wires the home button, and onEnter fills a vertical layout with
 * plain buttons made by getButton. Each button's handler beeps through NaviKingService and then
 * calls the native engines. The handlers log data versions or engine handles, show road indices or
 * a location name in a toast, run an address search, or step a simulated speed. Others change POI
 * icon sizes or road width, or dump the current routing paths to the log or to a serialized file.
 * The static simSpeed counter lasts across clicks and visits. setFakeGPSData is a separate static
 * entry that pushes one fixed GPS fix into the navigation library when debugging is switched on.
 */
package com.tortafen.ui;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.KwnPosition;
import com.tortafen.jni.RouteNtvEngine;
import com.tortafen.jni.SPOINtvEngine;
import com.tortafen.jni.VRMTONtvEngine;
import com.tortafen.jni.WavNtvEngine;
import com.tortafen.navi.CCTV_Speed;
import com.tortafen.navi.Path;
import com.tortafen.navi.PathID_Speed;
import com.tortafen.navi.jni.GPSDATA;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.navi.jni.NaviJniLib;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.widget.CompositeButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class UIDebugList extends UIControl{

	protected static final String TAG = "DEBUG";
	LinearLayout lLayout;
	/**
	 * One shared set of layout params for every generated button: full width, with the height
	 * fitted to the content.
	 */
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	public static int CCTV_CAMER_COUNT  = 0;
	

	
	@Override
	protected void init() {
		
		// lLayout must be found here before onEnter runs, because every debug button is added to
		// it; if the id is missing the lookup gives null and onEnter adds nothing.
		lLayout = (LinearLayout) view.findViewById(R.id.debuglist_layout);
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Beeps first, then switches the scene to the home layout.
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});			
		
	}
		

	 @Override
   protected void loadSubViews() {

   }

	 @Override
   protected void onEnter() {
		    
				// The buttons are appended on each call to onEnter; the null check covers a layout
				// that init could not find.
				if(lLayout != null)		{

					// This handler reads and logs version information for the bus, routing and map
					// data and for one LYS file. It then creates the bus, CCTV, JVP, VRMTO and WAV
					// engines and logs each returned handle.
					lLayout.addView(getButton("Clear Coupon Read States",  new View.OnClickListener() {

						public void onClick(View v) {
							NaviKingService.beepValneVelHome();
							Toast.makeText(activity, "Hi", Toast.LENGTH_LONG).show();
							byte[] getVersion = BusNtvEngine.GetDataBaseVersion(DataDirectoryHelper.GetNaviKingDataPath() + "BUS.BIN");
							// The version comes back as raw bytes and is turned into a String with
							// the platform default charset.
							String sss = new String(getVersion);
							Log.i("Debug", "BusNtvEngine.GetDataBaseVersion:" + sss);
							
							//Get Routing Version
							sss = RouteNtvEngine.GetVersionInfoInText(DataDirectoryHelper.GetNaviKingDataPath() + "routing_rule_ver.txt");
							Log.i("Debug", "BusNtvEngine.GetVersionInfoInText:" + sss);
							
							sss = RouteNtvEngine.GetMapVersion(DataDirectoryHelper.GetNaviKingDataPath());
							Log.i("Debug", "BusNtvEngine.GetMapVersion:" + sss);
							
							// These paths are fixed strings rather than values from
							// DataDirectoryHelper, so the LYS version is read from this exact
							// location.
							String dirHome = "/sdcard/NaviKingUserData";
							String lysPath = "/TravelBook/王品牛排.LYS";
							
							byte[] version = SPOINtvEngine.LYSGetDataBaseVer(dirHome + lysPath);							
							Log.i("Debug", "BusNtvEngine.LYSGetDataBaseVer:" + (new String(version)).toString());
							
							
							// Each New...Engine call returns an int handle, which this handler
							// only writes to the log.
							int g_BusHandle = BusNtvEngine.NewBusEngine(DataDirectoryHelper.GetNaviKingDataPath() + "BUS.BIN");
							Log.i("Debug", "BusNtvEngine.NewBusEngine:" + g_BusHandle);
							
							int hCCTV = BusNtvEngine.NewCCTVEngine("/sdcard/NaviKingData/CCTV.BIN");
							Log.i("Debug", "BusNtvEngine.NewCCTVEngine:" + hCCTV);
							
							int hJVP = BusNtvEngine.NewJVPEngine(DataDirectoryHelper.GetNaviKingDataPath()+"JView/JVP.Bin");
							Log.i("Debug", "BusNtvEngine.NewJVPEngine:" + hJVP);
							
							// The voice engine files sit in the directory DataDirectoryHelper.VR
							// resolves for this activity, not under the navigation data path.
							int hVRMTO = VRMTONtvEngine.NewVRMTOEngine(DataDirectoryHelper.VR.getVRDir(activity) + "/VRMTO.bin");
							Log.i("Debug", "BusNtvEngine.NewVRMTOEngine:" + hVRMTO);
							
							int hWAV = WavNtvEngine.NewWAVEngine(DataDirectoryHelper.VR.getVRDir(activity) + "/TalkWavFile.bin");
							Log.i("Debug", "BusNtvEngine.NewWAVEngine:" + hWAV);
						}
									
						
					}));					
					
			//Get Route Index
					lLayout.addView(getButton("GetNowRouting Index",  new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							NaviKingService.beepValneVelHome();
							// Both indices are read from the navigation engine at click time and
							// shown together in one short toast.
							Toast.makeText(activity, "AllRoadIndex:" + NaviEngine.GetNowAllRoadIndex() + "," +"KwRoadIndex:" + NaviEngine.GetNowKwRoadIndex(), Toast.LENGTH_SHORT).show();
							
						}
					}));
					
					lLayout.addView(getButton("GetLocationName",  new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							NaviKingService.beepValneVelHome();
							// Looks up a city/town name for a fixed pair of integer coordinates
							// and shows whatever string comes back.
							String s = KwnEngine.GetCityTownNameFromPosition(121244942, 121243016);
							Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
						}
					}));
					
					lLayout.addView(getButton("KWRoad",  new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							NaviKingService.beepValneVelHome();
							// The engine is initialised, and its stored position is cleared before
							// each search, so every click starts from a clean lookup state.
							KwnEngine.engineInit();
							
							
							String addresstring = "台北市和平東路";
							// The fixed address text is normalised by ProcessAddressString before
							// the search; both flags are passed as true.
							addresstring = KwnEngine.ProcessAddressString(addresstring, true, true);							
							KwnEngine.roadClearPosition();
							
							KwnPosition locr = KwnEngine.roadFindPositionV3(addresstring);
							
							// A second attempt runs only when the first search returns null: it
							// replaces the city/town name, clears the position again and searches
							// the normalised result.
							if(locr == null) {
								addresstring = KwnEngine.ReplacedAddressCityTownName(addresstring);
								KwnEngine.roadClearPosition();
								locr = KwnEngine.roadFindPositionV3(KwnEngine.ProcessAddressString(addresstring, true, true));								
							}
							
							
						}
					}));
					
					lLayout.addView(getButton("SetSimSpeed",  new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							NaviKingService.beepValneVelHome();
							// Sends the current simSpeed with message 2 and then increments it, so
							// successive clicks send 1, 2, 3 and so on; the value is static and
							// survives leaving the screen.
							NaviEngine.SetCallMsg2(2, simSpeed,0);
							Toast.makeText(activity, "Set Speed :" + simSpeed, Toast.LENGTH_LONG).show();
							simSpeed++;
						}
					}));
					lLayout.addView(getButton("GetRoutingPathList",  new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							NaviKingService.beepValneVelHome();
							// When pathManager does not exist yet, the click only beeps.
							if(NaviKing.pathManager != null) {
								for(Path path: NaviKing.pathManager.g_RoutingPath) {
									Log.i(TAG, "######");
									Log.i(TAG, "Path##" + path.toString());
									
									// A path without roadsInfo logs only its header lines;
									// otherwise every speed-limit entry is logged, and each of its
									// CCTV entries one level deeper.
									if(path.roadsInfo != null) {
										Log.i(TAG, "RawRoadIdx:" + path.roadsInfo.RawRoadIdx);
										Log.i(TAG, "Updatetime:" + path.roadsInfo.Updatetime);
										
										for(PathID_Speed speed : path.roadsInfo.aryID_SpeedLimit ) {
											Log.i(TAG, "-Path##" + speed.toString());
											for(CCTV_Speed cctv : speed.m_CCTV ) {
												Log.i(TAG, "-Path###" + cctv.toString());
											}
										}										
									}
								}								
								
							}
							
						}
					}));
				  lLayout.addView(getButton("Save to PathFile",  new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							NaviKingService.beepValneVelHome();
							if(NaviKing.pathManager != null) {
								// Each save writes a new file under /mnt/sdcard named from the
								// current time in milliseconds.
								File f = new File( "/mnt/sdcard/"+"path" + System.currentTimeMillis() + ".txt");
								FileOutputStream fos = null;
								ObjectOutputStream  out = null;
								try {
									fos = new FileOutputStream(f);
									// Java serialization writes the whole g_RoutingPath object
									// graph, so every object it reaches must be Serializable.
									// Otherwise writeObject throws NotSerializableException, an
									// IOException that the catch below logs.
									out = new ObjectOutputStream(fos);
									out.writeObject(NaviKing.pathManager.g_RoutingPath);
									out.flush();
									out.close();					
									Log.i(TAG, "Write Object - OK");
								}
								 catch (IOException e) {
										e.printStackTrace();
										Log.i(TAG, "Write Object - Failed");
								 }
								 finally {
									// Closing the ObjectOutputStream also closes fos; fos is
									// closed directly only when the object stream was never
									// created.
									try {
										if(out != null) {
											out.close();
										} else if(fos != null) {
											fos.close();
										}
									} catch (IOException e) {
										e.printStackTrace();
									}
								 }
							}
							
						}
					}));
					
					lLayout.addView(getButton("Set Icon Set 2",  new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							NaviKingService.beepValneVelHome();
							// Passes 8 to setpoiiconsize, then reads back icon "00" as a short
							// array and logs its first two values.
							NaviEngine.setpoiiconsize(8);
							short[] m = NaviEngine.GetPoiIcon("00");
							Log.i("DEBUG", "Size:" + m[0] + "," + m[1]);
							
						}
					}));
					
					lLayout.addView(getButton("Set Icon Set 1",  new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							NaviKingService.beepValneVelHome();
							// Same sequence as the button above, passing 1 to setpoiiconsize.
							NaviEngine.setpoiiconsize(1);
							short[] m = NaviEngine.GetPoiIcon("00");
							Log.i("DEBUG", "Size:" + m[0] + "," + m[1]);
							
						}
					}));
					
					lLayout.addView(getButton("Set Icon Set 0",  new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							NaviKingService.beepValneVelHome();
							// Same sequence again, passing 0 to setpoiiconsize.
							NaviEngine.setpoiiconsize(0);
							short[] m = NaviEngine.GetPoiIcon("00");
							Log.i("DEBUG", "Size:" + m[0] + "," + m[1]);
							
						}
					}));
					
					lLayout.addView(getButton("Set RoadWidth 1",  new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							NaviKingService.beepValneVelHome();
							// The three road-width buttons send message 1,1 and differ only in the
							// last argument: 1, 2 or 3.
							NaviJniLib.SetCallMsg2(1,1,1);
							
						}
					}));
					lLayout.addView(getButton("Set RoadWidth 2",  new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							NaviKingService.beepValneVelHome();
							NaviJniLib.SetCallMsg2(1,1,2);							
						}
					}));
					
					lLayout.addView(getButton("Set RoadWidth 3",  new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							NaviKingService.beepValneVelHome();
							NaviJniLib.SetCallMsg2(1,1,3);							
						}
					}));
					
				}
   }

	 /**
	  * Creates a plain Button in the activity with the given label and click handler; the caller
	  * adds it to the layout.
	  */
	 Button getButton(String btnName,View.OnClickListener onClickEvent) {
		 Button btn = new Button(activity);
		 btn.setLayoutParams(lp);
		 btn.setText(btnName);
		 btn.setOnClickListener(onClickEvent);
		 return btn;		 
	 }
	 
	 /**
	  * Starts at 1 and is shared by every instance because it is static; only the SetSimSpeed
	  * handler changes it.
	  */
	 static int simSpeed = 1;
	 
	 @Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		 Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		 // Back is consumed and ignored, so it does not leave this screen; all other keys go to
		 // the base class.
		 if(keyCode == KeyEvent.KEYCODE_BACK) {
			 return true;
		 }
		 
		 return super.onKeyPressed(keyCode, event);
	}
	
	public static void setFakeGPSData() {
		
		// Does nothing unless DebugHelper reports that debugging is open.
		if(DebugHelper.checkOpen()) {
			
				GPSDATA gpsData = new GPSDATA();
				
				// Longitude and latitude in degrees and a heading of 270, plus a fixed date and
				// time; both xyok fields are set to 3 before the data goes to the native library.
				gpsData.x = 121.522623;
				gpsData.y = 25.026922;
				gpsData.deg = 270;
				gpsData.year = 2013; 
				gpsData.month = 1;
				gpsData.day = 3;
				gpsData.hour = 12;
				gpsData.min = 11;
				gpsData.sec = 30;
				gpsData.xyok = 3;
				gpsData.xyok1 = 3;
				
				NaviJniLib.SetGpsData(gpsData);
		}

	}

	 @Override
   protected void onExit() {

   }

	 @Override
   protected void unloadSubViews() {

   }

}
