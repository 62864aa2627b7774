/*
 * Creates, once per process, a remote binder stub whose methods pass a bound client's calls to the
 * native navigation engine through the static citus_api and ApiProxy entry points, to
 * EngineTimer's static timer state, and to the EngineService given on the first call. Most methods
 * are one-line forwards that return the engine's result as it comes. A few do more work: they
 * allocate a Bitmap in this process, have the engine draw into it, and send the pixels back as a
 * byte array. The shared state is the static singleton, EngineTimer's static fields, and two
 * per-stub size fields used for junction images. Incoming binder calls are served on the binder
 * thread pool, so these methods can run at the same time as one another.
 */
package com.tortafen.service;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.RemoteException;
import android.view.Surface;

import com.tortafen.utility.Utility;

import java.nio.ByteBuffer;

import kr.co.citus.engine.ApiProxy;
import kr.co.citus.engine.citus_api;
import kr.co.citus.engine.struct.ICON_INFO;
import kr.co.citus.engine.struct.IPOINT;
import kr.co.citus.engine.struct.MAP_MATCH_RESULT_INFO;
import kr.co.citus.engine.struct.MAP_PICK_INFO;
import kr.co.citus.engine.struct.MM_IPC_CAND_INFO;
import kr.co.citus.engine.struct.NDB_ADMIN_INFO;
import kr.co.citus.engine.struct.NDB_KIND_INFO;
import kr.co.citus.engine.struct.NDB_POI_BODY_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;
import kr.co.citus.engine.struct.POI_INFO;
import kr.co.citus.engine.struct.RG_GUIDE_INFO;
import kr.co.citus.engine.struct.RG_REMAIN_INFO;
import kr.co.citus.engine.struct.SIGNPOST_GUIDEINFO;
import kr.co.citus.engine.struct.TMC_ROUTE_INFO;
import kr.co.citus.engine.wrap.WrapInt;
import kr.co.citus.engine.wrap.WrapString;

/**
 * Holds a single lazily built binder for the process. The class keeps no instance state, and all
 * behaviour lives in the anonymous stub that getInstance creates.
 */
public class MainEngineBinder {
	/**
	 * Cached stub, null until the first getInstance call. Every later call returns this same
	 * object, so all clients share one stub and its per-instance size fields.
	 */
	static EngineAidl.Stub mMainBinderSingleton;
	
	/**
	 * Returns the cached stub if there is one, otherwise builds it. The service passed on the
	 * first call is captured by the anonymous class and used by every delegating method while the
	 * singleton lives. A service passed on any later call is ignored.
	 */
	protected static EngineAidl.Stub getInstance(final EngineService engineService) {
		if (mMainBinderSingleton != null) {
			return mMainBinderSingleton;
		}
		
		// Each override runs when a bound client calls the matching interface method. Calls arrive
		// on binder threads, so two methods, or two calls of one method, can overlap.
		mMainBinderSingleton = new EngineAidl.Stub() {
			// Answers from SoftMobileEngineBinder's static state, with no native engine call.
			@Override
			public boolean hasSoftMobileEngine() {
				return SoftMobileEngineBinder.hasInstance();
			}
			
			// Sends one satellite record per call. isReset and _isView are ints passed through as
			// given, so their meaning is fixed on the native side.
			@Override
			public void GPS_Android_setSatellite(int isReset, int _isView,
					int _id, int _elev, int _azimuth, int _snr)
					throws RemoteException {
				citus_api.GPS_Android_setSatellite(isReset, _isView, _id,
						_elev, _azimuth, _snr);
			}

			// The fix does not go to the engine here. It is handed to the service captured at
			// creation, and what happens next depends on EngineService.setGpsAndroidInfo.
			@Override
			public void GPS_Android_SetInfo(Location _locGPS) {
				engineService.setGpsAndroidInfo(_locGPS);
			}

			// Returns the pid of the process that hosts this stub, which is the service process,
			// so a client can compare it with its own pid.
			@Override
			public int getPid() throws RemoteException {
				return android.os.Process.myPid();
			}

			// Reads ApiProxy integer key 18 with default 0. This is the same read as
			// ApiProxy_getInteger(18, 0), exposed under its own name.
			@Override
			public int getViewMode() throws RemoteException {
				return ApiProxy.getInteger(18, 0);
			}
			
			 // The road name comes from RoadNameProvider, not from a direct citus_api query.
			 @Override
			 public String getCurrentRoadName() throws RemoteException {
				 return RoadNameProvider.getCurrentRoadName();
			 }
			 
				// Surface is Parcelable, so the client's drawing surface can cross the process
				// boundary and go straight to the native renderer.
				@Override
				public void MV3D_OnSurfaceCreated(Surface surface)
						throws RemoteException {
					citus_api.MV3D_OnSurfaceCreated(surface);
				}

				// Passes the new width and height along with the surface. The stub keeps no copy
				// of either.
				@Override
				public void MV3D_OnSurfaceChanged(Surface surface, int width, int height)
						throws RemoteException {
					citus_api.MV3D_OnSurfaceChanged(surface, width, height);	
				}

				@Override
				public void MV3D_OnSurfaceDestroyed(Surface surface) throws RemoteException {
					citus_api.MV3D_OnSurfaceDestroyed(surface);					
				}

				// Pointer coordinates are forwarded unchanged. Move, down and the later
				// MV3D_OnMouseUp all feed the same native map view.
				@Override
				public void MV3D_OnMouseMove(int ptrX, int ptrY) throws RemoteException {
					citus_api.MV3D_OnMouseMove(ptrX, ptrY);					
				}

				@Override
				public void MV3D_OnMouseDown(int ptrX, int ptrY) throws RemoteException {
					citus_api.MV3D_OnMouseDown(ptrX, ptrY);
				}

				// mod and dbTempTime are passed through untouched. Touch events are not filtered,
				// merged or throttled here.
				@Override
				public void UI_OnTouch(int mod, int ptrX, int ptrY, int dbTempTime)
						throws RemoteException {
					citus_api.UI_OnTouch(mod, ptrX, ptrY, dbTempTime);
				}

				// Both pinch values are floats handed over as computed by the client.
				@Override
				public void MV_OnScale(float mCurrentRadius, float mCurrentScale)
						throws RemoteException {
					citus_api.MV_OnScale(mCurrentRadius, mCurrentScale);
				 }

				 @Override
				public void MV3D_SetPanning(boolean pan) throws RemoteException {
					citus_api.MV3D_SetPanning(pan);
				}

				// Reports the static EngineService.bInit flag rather than asking the engine.
				// UI_IsInitOK further down is the native-side check.
				@Override
				public boolean hasInit() throws RemoteException {
					return EngineService.bInit;
				}
				
				// The three UI_GetDisplayCPF getters are separate native reads in separate round
				// trips, so nothing here ties them to one snapshot of engine state.
				@Override
				public int UI_GetDisplayCPF_Dist() throws RemoteException {
					return citus_api.UI_GetDisplayCPF_Dist();
				}
				
				@Override
				public int UI_GetDisplayCPF_Type() throws RemoteException {
					return citus_api.UI_GetDisplayCPF_Type();
				}
				
				@Override
				public int UI_GetDisplayCPF_Limit() throws RemoteException {
					return citus_api.UI_GetDisplayCPF_Limit();
				}
				
				@Override
				public boolean RG_IsAble() throws RemoteException {
					return citus_api.RG_IsAble();
				}
				
				@Override
				public int SND_TTS_IsError(int messageDisplayed) throws RemoteException {
					return citus_api.SND_TTS_IsError(messageDisplayed);
				}
				
				@Override
				public void UI_ZoomIn() throws RemoteException {
					citus_api.UI_ZoomIn();
				}
				
				@Override
				public void UI_ZoomOut() throws RemoteException {
					citus_api.UI_ZoomOut();
				}
				
				@Override
				public boolean MV3D_IsCanZoomIn() throws RemoteException {
					return citus_api.MV3D_IsCanZoomIn();
				}
				
				@Override
				public boolean MV3D_IsCanZoomOut() throws RemoteException {
					return citus_api.MV3D_IsCanZoomOut();
				}
				
				@Override
				public boolean SYS_IsCarToCenter() throws RemoteException {
					return citus_api.SYS_IsCarToCenter();
				}
				
				// These route-guidance reads pass indexes such as seq_idx and part_idx with no
				// range check. Bounds are left to the native side.
				@Override
				public int RG_GetSequenceNo() throws RemoteException {
					return citus_api.RG_GetSequenceNo();
				}
				
				@Override
				public int RG_GetCurrentPart() throws RemoteException {
					return citus_api.RG_GetCurrentPart();
				}
				
				@Override
				public int RG_GetPartNum(int seq_idx) throws RemoteException {
					return citus_api.RG_GetPartNum(seq_idx);
				}
				
				@Override
				public double RG_GetPartLength(int part_idx)
						throws RemoteException {
					return citus_api.RG_GetPartLength(part_idx);
				}
				
				// info is handed to the native call as its target. The boolean result comes back
				// unchanged, and the caller must check it before trusting info.
				@Override
				public boolean RG_GetGuideInfo(int _idx, RG_GUIDE_INFO info,
						boolean junct, boolean roadName) throws RemoteException {
					return citus_api.RG_GetGuideInfo(_idx, info, junct, roadName);
				}
				
				@Override
				public int RG_GetPastDist() throws RemoteException {
					return citus_api.RG_GetPastDist();
				}
				
				// Generic key/value access. Each of the five ApiProxy methods forwards its key and
				// default unchanged, so the client can reach any key the proxy accepts.
				@Override
				public int ApiProxy_getInteger(int key, int defVal)
						throws RemoteException {
					return ApiProxy.getInteger(key, defVal);
				}
				
				@Override
				public void ApiProxy_execute(int key) throws RemoteException {
					ApiProxy.execute(key);
				}
				
				@Override
				public String ApiProxy_getString(int key, String defVal)
						throws RemoteException {
					return ApiProxy.getString(key, defVal);
				}
				
				@Override
				public void ApiProxy_setFloat(int key, float value)
						throws RemoteException {
					ApiProxy.setFloat(key, value);
				}
				
				@Override
				public float ApiProxy_getFloat(int key, float defVal)
						throws RemoteException {
					return ApiProxy.getFloat(key, defVal);
				}
				
				// Each view-switch method below forwards one command. The ForZoom and plain
				// variants are distinct native entry points, and the stub keeps no view state
				// between them.
				@Override
				public void MV3D_SetStandardViewForZoom() throws RemoteException {
					citus_api.MV3D_SetStandardViewForZoom();
				}
				
				@Override
				public void MV3D_SetMixViewForZoom() throws RemoteException {
					citus_api.MV3D_SetMixViewForZoom();
				}
				
				@Override
				public void MV3D_SetStandardView() throws RemoteException {
					citus_api.MV3D_SetStandardView();
				}
				
				@Override
				public void MV3D_SetMixView() throws RemoteException {
					citus_api.MV3D_SetMixView();
				}
				
				@Override
				public void MV3D_SetNorthup() throws RemoteException {
					citus_api.MV3D_SetNorthup();
				}
				
				@Override
				public void MV3D_SetHeadingup() throws RemoteException {
					citus_api.MV3D_SetHeadingup();
				}

				@Override
				public void MV3D_SetDriveViewForZoom() throws RemoteException {
					citus_api.MV3D_SetDriveViewForZoom();
				}
				
				@Override
				public void MV3D_SetDriveView() throws RemoteException {
					citus_api.MV3D_SetDriveView();
				}
				
				@Override
				public boolean SYS_IsUseVoiceGuide() throws RemoteException {
					return citus_api.SYS_IsUseVoiceGuide();
				}
				
				// Screen-center coordinates are floats and go through as given.
				@Override
				public void MV3D_SetScreenCenter(float x, float y)
						throws RemoteException {
					citus_api.MV3D_SetScreenCenter(x, y);
				}
				
				// outAdminName is the holder the engine writes the name into. The int result is
				// returned as the native call gives it.
				@Override
				public int ADMIN_GetName(int adminLevel, int adminIndex,
						WrapString outAdminName) throws RemoteException {
					return citus_api.ADMIN_GetName(adminLevel, adminIndex, outAdminName);
				}
				
				@Override
				public void MV3D_SetPixelPerCentimeter(float value)
						throws RemoteException {
					citus_api.MV3D_SetPixelPerCentimeter(value);
				}
				
				@Override
				public void SYS_SetResolution(int value) throws RemoteException {
					citus_api.SYS_SetResolution(value);
				}
				
				// Rotation is bracketed by MV3D_BeginRotate and MV3D_EndRotate. This stub keeps no
				// rotation state and does not check that the calls are paired.
				@Override
				public void MV3D_BeginRotate(int x, int y) throws RemoteException {
					citus_api.MV3D_BeginRotate(x, y);
				}
				
				@Override
				public void MV3D_EndRotate() throws RemoteException {
					citus_api.MV3D_EndRotate();
				}
				
				@Override
				public void MV3D_ClearSearchMark() throws RemoteException {
					citus_api.MV3D_ClearSearchMark();
				}
				
				// Integer rotation delta. UI_OnRotateDouble is the double form.
				@Override
				public void UI_OnRotate(int mouseEvent, int deltaRad)
						throws RemoteException {
					citus_api.UI_OnRotate(mouseEvent, deltaRad);
				}
				
				// AIDL does not allow overloaded method names, so the double form has its own name
				// here. Java overload resolution then picks the double UI_OnRotate on citus_api.
				@Override
				public void UI_OnRotateDouble(int mouseEvent, double deltaRad)
						throws RemoteException {
					citus_api.UI_OnRotate(mouseEvent, deltaRad);
				}
				
				@Override
				public void MV3D_SetTrans(double value) throws RemoteException {
					citus_api.MV3D_SetTrans(value);
				}
				
				@Override
				public int MM_GetCurrentRoadSpeed() throws RemoteException {
					return citus_api.MM_GetCurrentRoadSpeed();
				}
				
				@Override
				public boolean SYS_GetExtInfo(int code, int kind)
						throws RemoteException {
					return citus_api.SYS_GetExtInfo(code, kind);
				}
				
				// mode is a byte, and both flags pass through as given.
				@Override
				public void UI_SetMapMoveMode(byte mode, boolean isRouteChange,
						boolean isBat) throws RemoteException {
					citus_api.UI_SetMapMoveMode(mode, isRouteChange, isBat);
				}
				
				// Delegates to EngineTimer.clearHandlerTimer. setTimerHandler is the matching call
				// that installs a handler and builds a task and a timer.
				@Override
				public void clearHandler() throws RemoteException {
					EngineTimer.clearHandlerTimer();
				}

				// Each call stores the handler first, then creates a task and then a timer, in
				// that order. Calling it again runs all three steps again.
				@Override
				public void setTimerHandler(
						final EngineUpdateTimerCallback handler) throws RemoteException {
					EngineTimer.setTimerHandler(handler);
					EngineTimer.createTimerTask();
					EngineTimer.createTimer();
				}

				// The time-proc and timer-lock flags live in EngineTimer. These four methods only
				// read or write them and add no locking of their own.
				@Override
				public boolean getIsNowTimeProc() throws RemoteException {
					return EngineTimer.getIsNowTimeProc();
				}

				@Override
				public void setIsNowTimeProc(boolean vaule) throws RemoteException {
					EngineTimer.setIsNowTimeProc(vaule);
				}
				
				@Override
				public boolean getIsTimerLock() throws RemoteException {
					return EngineTimer.getIsTimerLock();
				}

				@Override
				public void setTimerLock(boolean vaule) throws RemoteException {
					EngineTimer.setTimerLock(vaule);
				}
				
				// Converts a screen width value to a map width through the engine.
				@Override
				public double MV_Scr2MapWidth(int value) throws RemoteException {
					return citus_api.MV_Scr2MapWidth(value);
				}
				
				@Override
				public void SYS_SetUseVoiceGuide(boolean bEnable)
						throws RemoteException {
					citus_api.SYS_SetUseVoiceGuide(bEnable);
				}
				
				@Override
				public void MV3D_SetDisplayCarMode(boolean bForced)
						throws RemoteException {
					citus_api.MV3D_SetDisplayCarMode(bForced);
				}
				
				// width and height are holders the engine writes into. getEntryBitmap makes the
				// same call to size its bitmap.
				@Override
				public void MV_GetExtViewSize(WrapInt width, WrapInt height)
						throws RemoteException {
					citus_api.MV_GetExtViewSize(width, height);
				}
				
				@Override
				public int GUIDE_Underpass_IsOkay() throws RemoteException {
					return citus_api.GUIDE_Underpass_IsOkay();
				}
				
				@Override
				public void RG_DemoScroll(int cur_dist, int total_dist)
						throws RemoteException {
					citus_api.RG_DemoScroll(cur_dist, total_dist);
				}
				
				@Override
				public void LANE_Reset() throws RemoteException {
					citus_api.LANE_Reset();
				}
				
				@Override
				public void CPF_Reset() throws RemoteException {
					citus_api.CPF_Reset();
				}
				
				@Override
				public int SYS_SetExtMode(int value) throws RemoteException {
					return citus_api.SYS_SetExtMode(value);
				}
				
				@Override
				public boolean UI_GoCurrent() throws RemoteException {
					return citus_api.UI_GoCurrent();
				}
				
				@Override
				public void SYS_PauseAutoLevel(int value) throws RemoteException {
					citus_api.SYS_PauseAutoLevel(value);
				}
				
				// The IPC methods, including IPC_GetCandidates further down, forward to the engine
				// with no local state. mmIpcCandIdx is not checked against any candidate count.
				@Override
				public boolean IPC_HasNearRoad() throws RemoteException {
					return citus_api.IPC_HasNearRoad();
				}
				
				@Override
				public int IPC_FindNearRoad() throws RemoteException {
					return citus_api.IPC_FindNearRoad();
				}
				
				@Override
				public void IPC_ChangeRoad(int mmIpcCandIdx)
						throws RemoteException {
					citus_api.IPC_ChangeRoad(mmIpcCandIdx);
				}
				
				@Override
				public float SYS_SearchRoadMileageNumber_CurrentPos()
						throws RemoteException {
					return citus_api.SYS_SearchRoadMileageNumber_CurrentPos();
				}
				
				@Override
				public void IPC_Clear() throws RemoteException {
					citus_api.IPC_Clear();
				}
				
				@Override
				public int UI_GetJunctionViewDistance() throws RemoteException {
					return citus_api.UI_GetJunctionViewDistance();
				}
				
				@Override
				public int UI_GetJunctionDrawDistance() throws RemoteException {
					return citus_api.UI_GetJunctionDrawDistance();
				}
				
				@Override
				public int GUIDE_GetEntryRemainDist() throws RemoteException {
					return citus_api.GUIDE_GetEntryRemainDist();
				}
				
				// mm_result is passed as the target struct. There is no return value, so this
				// layer reports no failure.
				@Override
				public void MM_GetResult(MAP_MATCH_RESULT_INFO mm_result)
						throws RemoteException {
					citus_api.MM_GetResult(mm_result);
				}
				
				@Override
				public void MV_GetZoomInfo(WrapInt _x, WrapInt _y, WrapInt _z)
						throws RemoteException {
					citus_api.MV_GetZoomInfo(_x, _y, _z);
				}
				
				@Override
				public int MV3D_GetZf() throws RemoteException {
					return citus_api.MV3D_GetZf();
				}
				
				@Override
				public boolean RG_IsEndTouchDown() throws RemoteException {
					return citus_api.RG_IsEndTouchDown();
				}
				
				// The count and the per-index getter work together: the client asks for a count
				// with a minimum distance, then reads indexes one at a time. Indexes are not
				// checked against the count here.
				@Override
				public int GUIDE_GetCurrSignpostInfoCount(
						int signPostInfoDisplayMinDistance)
						throws RemoteException {
					return citus_api.GUIDE_GetCurrSignpostInfoCount(signPostInfoDisplayMinDistance);
				}
				
				@Override
				public void GUIDE_GetCurrSignpostInfoAt(int signPostInfoIdx,
						SIGNPOST_GUIDEINFO sign) throws RemoteException {
					citus_api.GUIDE_GetCurrSignpostInfoAt(signPostInfoIdx, sign);
				}
				
				@Override
				public boolean SYS_GetUsingRoadSign()
						throws RemoteException {
					return citus_api.SYS_GetUsingRoadSign();
				}
				
				// old_info is the struct handed to the engine, and the boolean result comes
				// straight back.
				@Override
				public boolean RG_GetRemainInfo(RG_REMAIN_INFO old_info)
						throws RemoteException {
					return citus_api.RG_GetRemainInfo(old_info);
				}
				
				// Both distances are doubles and the result struct is a target for the native
				// call. Nothing is validated here.
				@Override
				public boolean TMC_FindInRouteByRoadId(int _first,
						double _dist_from_start, double _dist_from_end,
						TMC_ROUTE_INFO tmcRouteInfoRef) throws RemoteException {
					return citus_api.TMC_FindInRouteByRoadId(_first, _dist_from_start, 
							_dist_from_end, tmcRouteInfoRef);
				}
				
				@Override
				public boolean SYS_IsStartPos() throws RemoteException {
					return citus_api.SYS_IsStartPos();
				}
				
				@Override
				public void MV3D_WaitRendering(boolean bWaiting)
						throws RemoteException {
					citus_api.MV3D_WaitRendering(bWaiting);
				}
				
				// The name and id lookups take the same x, y and option but are independent calls,
				// so getting both for one point costs two round trips.
				@Override
				public String SYS_GetRoadName(int x, int y, int option)
						throws RemoteException {
					return citus_api.SYS_GetRoadName(x, y, option);
					
				}
				
				@Override
				public int SYS_GetRoadId(int x, int y, int option)
						throws RemoteException {
					return citus_api.SYS_GetRoadId(x, y, option);
				}
				
				// The IPOINT goes back to the client as the engine produced it.
				// SYS_GetCarPos_ForSearch is the separate search variant.
				@Override
				public IPOINT SYS_GetCarPos() throws RemoteException {
					return citus_api.SYS_GetCarPos();
				}
				
				// The lane array is returned as produced, with no copy or length check here.
				@Override
				public int[] GUIDE_GetCurrentLaneInfo()
						throws RemoteException {
					return citus_api.GUIDE_GetCurrentLaneInfo();
				}
				
				@Override
				public void SYS_ReloadSNDData(String bin_path)
						throws RemoteException {
					citus_api.SYS_ReloadSNDData(bin_path);
				}
				
				@Override
				public void SYS_PauseMoveCenter() throws RemoteException {
					citus_api.SYS_PauseMoveCenter();
				}
				
				// The search, parking-lot and gas-station mark groups each have an add, clear,
				// zoom-all and pick call. Each pick returns the engine's int for the given screen
				// point.
				@Override
				public int MV3D_GetSearchResultOnPick(int x, int y)
						throws RemoteException {
					return citus_api.MV3D_GetSearchResultOnPick(x, y);
				}
				
				@Override
				public void MV3D_ZoomAllSearchMark() throws RemoteException {
					citus_api.MV3D_ZoomAllSearchMark();
				}
				
				@Override
				public void MV3D_ClearFlag() throws RemoteException {
					citus_api.MV3D_ClearFlag();
				}
				
				// count, xmin and ymin go through as given. bRemoveOld is a flag for the engine.
				@Override
				public void MV3D_AddSearchMark(int count, int xmin, int ymin,
						boolean bRemoveOld) throws RemoteException {
					citus_api.MV3D_AddSearchMark(count, xmin, ymin, bRemoveOld);
				}
				
				// markIndex, symbolType and the position go through unchanged. The two flags are
				// handed to the engine as given.
				@Override
				public void MV3D_AddParkingLotMark(int markIndex, int symbolType, int posX, int posY, boolean bClearExist, boolean bPriceTag) throws RemoteException {
					citus_api.MV3D_AddParkingLotMark(markIndex, symbolType, posX, posY, bClearExist, bPriceTag);
				}
				
				@Override
				public void MV3D_ClearParkingLotMark() throws RemoteException {
					citus_api.MV3D_ClearParkingLotMark();
				}
				
				@Override
				public void MV3D_ZoomAllParkingLotMark() throws RemoteException {
					citus_api.MV3D_ZoomAllParkingLotMark();
				}
				
				@Override
				public int MV3D_GetParkingLotResultOnPick(int x, int y) throws RemoteException {
					return citus_api.MV3D_GetParkingLotResultOnPick(x, y);
				}
				
				@Override
				public void MV3D_AddGasStationMark(int markIndex, int symbolType, int posX, int posY, boolean bRemoveOld) throws RemoteException {
					citus_api.MV3D_AddGasStationMark(markIndex, symbolType, posX, posY, bRemoveOld);
				}

				@Override
				public void MV3D_ClearGasStationMark() throws RemoteException {
					citus_api.MV3D_ClearGasStationMark();
				}

				@Override
				public void MV3D_ZoomAllGasStationMark() throws RemoteException {
					citus_api.MV3D_ZoomAllGasStationMark();
				}

				@Override
				public int MV3D_GetGasStationResultOnPick(int x, int y) throws RemoteException {
					return citus_api.MV3D_GetGasStationResultOnPick(x, y);
				}
				
				// Vehicle mark type and number are plain ints for the engine.
				@Override
				public int MV3D_GetVehicleMark(int markIdx) throws RemoteException {
					return citus_api.MV3D_GetVehicleMark(markIdx);
				}
				
				@Override
				public void MV3D_SetVehicleMark(int type, int no) throws RemoteException {
					citus_api.MV3D_SetVehicleMark(type, no);
				}
				
				@Override
				public int CAMERA_IsSound(int code) throws RemoteException {
					return citus_api.CAMERA_IsSound(code);
				}
				
				@Override
				public void CAMERA_SetSound(int note, int volume) throws RemoteException {
					citus_api.CAMERA_SetSound(note, volume);
				}
				
				// Name and address strings go to the engine with the position and road id, with no
				// null or length check here.
				@Override
				public void SYS_SetSearchPos(int x, int y, int roadId, String name, String address) throws RemoteException {
					citus_api.SYS_SetSearchPos(x, y, roadId, name, address);
				}
				
				// The two distance helpers take different coordinate systems. The first uses
				// engine integer coordinates. The second uses WGS84 degrees as doubles, with
				// longitude before latitude for each point.
				@Override
				public int SYS_CalcDistance(int x1, int y1, int x2, int y2) throws RemoteException {
					return citus_api.SYS_CalcDistance(x1, y1, x2, y2);
				}
				
				@Override
				public int SYS_CalcDistanceWithWGS84(double lon1, double lat1, double lon2, double lat2) throws RemoteException {
					return citus_api.SYS_CalcDistanceWithWGS84(lon1, lat1, lon2, lat2);
				}
				
				// pickInfo is the target struct, and code is passed through. The boolean result
				// tells the caller whether to read pickInfo.
				@Override
				public boolean MV_GetPickOnMap(int x, int y, int code, MAP_PICK_INFO pickInfo) throws RemoteException {
					return citus_api.MV_GetPickOnMap(x, y, code, pickInfo);
				}
				
				@Override
				public IPOINT NET_FindLinkPosWithRoadId(int limit_dist, int road_id, int pos_x) throws RemoteException {
					return citus_api.NET_FindLinkPosWithRoadId(limit_dist, road_id, pos_x);
				}
				
				// SYS_SetCarPos and SYS_SetCarPos_ForSearch are distinct native entry points, each
				// with a matching getter.
				@Override
				public void SYS_SetCarPos(double x, double y) throws RemoteException {
					citus_api.SYS_SetCarPos(x, y);
				}
				
				@Override
				public void SYS_SetCarPos_ForSearch(double x, double y) throws RemoteException {
					citus_api.SYS_SetCarPos_ForSearch(x, y);
				}
				
				// Screen size and zoom for the MVR view. MVS_SetScreenSize and MVS_SetZoom below
				// are the counterparts for MVS.
				@Override
				public void MVR_SetScreenSize(int widthPixels,int heightPixesl) throws RemoteException {
					citus_api.MVR_SetScreenSize(widthPixels, heightPixesl);
				}
				
				@Override
				public void MVR_SetZoom(int left, int right) throws RemoteException {
					citus_api.MVR_SetZoom(left, right);
				}
				
				@Override
				public void RG_GuideRemoveAll() throws RemoteException {
					citus_api.RG_GuideRemoveAll();
				}
				
				@Override
				public boolean UI_RouteCancel(boolean code) throws RemoteException {
					return citus_api.UI_RouteCancel(code);
				}
				
				@Override
				public boolean SYS_ResetRPPos(int rpType, boolean apply) throws RemoteException {
					return citus_api.SYS_ResetRPPos(rpType, apply);
				}
				
				@Override
				public void MVS_SetZoom(int left, int top) throws RemoteException {
					citus_api.MVS_SetZoom(left, top);
				}
				
				// The NDB methods expose the engine's search step by step. This stub holds no
				// search state, so the order of parameter setup, start, result reads and close is
				// whatever the client sends.
				@Override
				public boolean NDB_Poi_GetBody(int poi_idx, NDB_POI_BODY_INFO body) throws RemoteException {
					return citus_api.NDB_Poi_GetBody(poi_idx, body);
				}
				
				@Override
				public boolean NDB_Open(int searchParam) throws RemoteException {
					return citus_api.NDB_Open(searchParam);
				}
				
				@Override
				public IPOINT SYS_GetCarPos_ForSearch() throws RemoteException {
					return citus_api.SYS_GetCarPos_ForSearch();
				}
				
				@Override
				public void NDB_Param_Reset() throws RemoteException {
					citus_api.NDB_Param_Reset();
				}
				
				// The caller supplies both the upper-case and the original name. No case
				// conversion happens here.
				@Override
				public void NDB_Param_SetName(String buf_upper, String buf_org) throws RemoteException {
					citus_api.NDB_Param_SetName(buf_upper, buf_org);
				}
				
				@Override
				public void NDB_Param_SetRadius(int x, int y, int radius) throws RemoteException {
					citus_api.NDB_Param_SetRadius(x, y, radius);
				}
				
				// The plain and fuzzy search starts take the same arguments and return the
				// engine's int unchanged.
				@Override
				public int NDB_SearchStart(int searchParam, int x, int y) throws RemoteException {
					return citus_api.NDB_SearchStart(searchParam, x, y);
				}
				
				@Override
				public int NDB_SearchStart_Fuzzy(int searchParam, int x, int y) throws RemoteException {
					return citus_api.NDB_SearchStart_Fuzzy(searchParam, x, y);
				}
				
				@Override
				public int NDB_Result_SetType(int rgbaType) throws RemoteException {
					return citus_api.NDB_Result_SetType(rgbaType);
				}
				
				// rgba is the result struct the engine writes into for item searchItem.
				@Override
				public boolean NDB_Result_GetItem(int searchItem, NDB_RESULT rgba) throws RemoteException {
					return citus_api.NDB_Result_GetItem(searchItem, rgba);
				}
				
				@Override
				public int NDB_Result_GetCount() throws RemoteException {
					return citus_api.NDB_Result_GetCount();
				}
				
				@Override
				public int NDB_Kind_GetCode(int kind_idx) throws RemoteException {
					return citus_api.NDB_Kind_GetCode(kind_idx);
				}
				
				@Override
				public boolean NDB_Kind_IsNotUsed(int ndb_kind_code) throws RemoteException {
					return citus_api.NDB_Kind_IsNotUsed(ndb_kind_code);
				}
				
				@Override
				public boolean NDB_Kind_GetInfo(int searchResult, NDB_KIND_INFO kind_info) throws RemoteException {
					return citus_api.NDB_Kind_GetInfo(searchResult, kind_info);
				}
				
				@Override
				public boolean NDB_Admin_GetInfo(int searchParam, int rgbaType, NDB_ADMIN_INFO admin_info) throws RemoteException {
					return citus_api.NDB_Admin_GetInfo(searchParam, rgbaType, admin_info);
				}
				
				// The icon bytes come back as the engine returns them, together with whatever it
				// wrote into the ICON_INFO argument.
				@Override
				public byte[] GetIconBits(String mapJunctionIcon, ICON_INFO citussapilarge) throws RemoteException {
					return citus_api.GetIconBits(mapJunctionIcon, citussapilarge);
				}
				

				// Produces the current extension view as raw ARGB_8888 bytes. It asks the engine
				// for the view size, allocates a bitmap of that size here, has the engine copy its
				// image in, and converts the pixels with the shared helper. The result is null on
				// any Exception.
				@Override
				public byte[] getEntryBitmap() throws RemoteException {
					WrapInt width = new WrapInt();
					WrapInt height = new WrapInt();
					// The size must be known before allocating. If the engine reports 0 for either
					// side, createBitmap throws IllegalArgumentException, which is caught below,
					// so the method returns null.
					citus_api.MV_GetExtViewSize(width, height);
					byte[] buffer = null;
					final int w = width.value;
					final int h = height.value;
	
					try {
						Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
						// The engine draws into a bitmap that lives in this process. The pixels
						// then leave as bytes at 4 per pixel, for example 800 x 480 x 4 =
						// 1,536,000.
						citus_api.BitmapCopy(bitmap);
						
						// copying to array of bytes
						buffer = getByteArrayFromBitmap(bitmap, w, h, 4);

					} catch (Exception e) {
						// Only Exception is caught here, so an Error thrown by createBitmap is
						// not. The copy helper catches its own OutOfMemoryError.
						e.printStackTrace();
						buffer = null;
					}
					return buffer;
				}

				// Bitmap is Parcelable. The engine copies into the instance this stub receives,
				// and that same object is returned so the pixels reach the client through the
				// return value.
				@Override
				public Bitmap getEntryBitmap2(Bitmap out) throws RemoteException {
					citus_api.BitmapCopy(out);
					return out;
				}
				
				// Fetches the next underpass image as raw RGB_565 bytes. It tries a default-sized
				// bitmap first and retries once with the size the engine reports. The engine's
				// return code goes back to the caller through mayByteSize.
				@Override
				public byte[] GUIDE_Underpass_GetNextImage(int displayTime,
						WrapInt mayByteSize, WrapInt width,
						WrapInt height) throws RemoteException {
					byte[] buffer = null;
					int returnValue = 0;
					try {
						// bitmap configuration
						Bitmap.Config config = Bitmap.Config.RGB_565;
						
						// creating bitmap
						int w = 800;
						// The first attempt uses an 800 x 480 RGB_565 bitmap.
						int h = 480;
						Bitmap bitmap = Bitmap.createBitmap(w, h, config);
						// picture size
						returnValue = citus_api.GUIDE_Underpass_GetNextImage(
								displayTime,
								bitmap, width, height);
						// if bitmap is not available, create bitmap of required size:
						if (returnValue == 0) {
							w = width.value;
							h = height.value;
							if (w != 0 && h != 0) {
								bitmap = Bitmap.createBitmap(w, h, config);
							}
							returnValue = citus_api.GUIDE_Underpass_GetNextImage(
									displayTime,
									bitmap, width, height);
						}

						// copying to array of bytes:
						if (returnValue == 1 && bitmap != null) {
							w = bitmap.getWidth();
							h = bitmap.getHeight();
							width.value = w;
							height.value = h;
							buffer = getByteArrayFromBitmap(bitmap, w, h, 2);
						}
					} catch (OutOfMemoryError e) {						
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// mayByteSize receives the engine's return code, not a byte count. It is set
					// even when an exception left buffer null, and it stays 0 if the first
					// createBitmap threw.
					mayByteSize.value = returnValue;
					return buffer;
				}

				// Copies a bitmap's pixels into a fresh byte array and recycles the bitmap. It
				// returns null if allocation or the copy fails.
				byte[] getByteArrayFromBitmap(Bitmap bitmap, int w, int h, int numberOfBytesInPixel) {
					byte[] buffer = null;
					// numberOfBytesInPixel must match the bitmap config: the callers use 4 for
					// ARGB_8888 and 2 for RGB_565. copyPixelsToBuffer throws if the buffer is
					// smaller than the pixel data, which leaves null.
					int numberOfBytes = w * h * numberOfBytesInPixel;

					try {
						ByteBuffer byteBuffer = ByteBuffer.allocate(numberOfBytes);
						bitmap.copyPixelsToBuffer(byteBuffer);
						// ByteBuffer.allocate makes a heap buffer, and its backing array is
						// returned directly without a second copy.
						if (byteBuffer.hasArray()) {
							buffer = byteBuffer.array();
						}
						// After a successful copy the bitmap is recycled, so callers must not use
						// it afterwards. If an exception fires earlier, recycle is skipped.
						bitmap.recycle(); // clearing picture
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					return buffer;
				}
				
			
				// The last junction image size reported by the engine, kept on the single stub
				// across calls. Both start at 1 so the first createBitmap has valid dimensions.
				int mExtBitmapWidth = 1;
				int mExtBitmapHeight = 1;

				// Returns the junction view as ARGB_8888 bytes. It tries a bitmap of the
				// remembered size first, updates the remembered size from the engine's report, and
				// retries once on failure. Without RemoteException in its signature, errors here
				// surface only as a null result.
				@Override
				public byte[] getJunctionViewBitmap(WrapInt width, WrapInt height, WrapString buffer)
				{
					byte[] imageMemory = null;
					try
					{
						// bitmap configuration
						Bitmap.Config config = Bitmap.Config.ARGB_8888;
						// The first attempt uses the size remembered from the previous call, or 1
						// x 1 on the very first call.
						Bitmap bitmap = Bitmap.createBitmap(mExtBitmapWidth, mExtBitmapHeight, config);

						// picture creation
						boolean result = citus_api.getJunctionViewBitmap(bitmap, width, height, buffer);

						// remembering image size
						if (width.value != 0)
						{	mExtBitmapWidth = width.value;	}
						// Only nonzero reports are kept, so a zero from the engine leaves the
						// earlier size in place.
						if (height.value != 0)
						{	mExtBitmapHeight = height.value;	}

						// if bitmap is not available, create bitmap of required size:
						if (result == false)
						{
							// The retry allocates the freshly remembered size. For example, a
							// first-ever call tries 1 x 1, the engine reports 1024 x 600, and the
							// retry allocates 1024 x 600. A later call then starts at that size.
							bitmap = Bitmap.createBitmap(mExtBitmapWidth, mExtBitmapHeight, config);
							result = citus_api.getJunctionViewBitmap(bitmap, width, height, buffer);
						}

						// copying to array of bytes:
						if (result)
						{
							final int numberOfBytesInPixel = 4;
							// The byte count uses the size of the bitmap actually drawn into.
							// For example, 1024 x 600 x 4 = 2,457,600 bytes.
							// The helper recycles the bitmap.
							imageMemory = getByteArrayFromBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), numberOfBytesInPixel);
						}
					}
					catch (OutOfMemoryError err)
					{
						err.printStackTrace();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}

					// returning the result
					return imageMemory;
				}

				@Override
				public void NDB_Param_AddKind(int ndb_kind_code)	throws RemoteException {
					citus_api.NDB_Param_AddKind(ndb_kind_code);
				}

				@Override
				public int NDB_Kind_FindByCode(int code) throws RemoteException {
					return citus_api.NDB_Kind_FindByCode(code);
				}



				@Override
				public int NDB_Kind_GetChildNum(int kind_idx)
						throws RemoteException {
					return citus_api.NDB_Kind_GetChildNum(kind_idx);
				}

				@Override
				public void NDB_Param_AddAdmin(int admin_idx)
						throws RemoteException {
					citus_api.NDB_Param_AddAdmin(admin_idx);
				}

				@Override
				public void NDB_Clear() throws RemoteException {
					citus_api.NDB_Clear();
				}

				@Override
				public int NDB_Admin_GetChildNum(int ndbResPoi, int level1_idx)
						throws RemoteException {
					return citus_api.NDB_Admin_GetChildNum(ndbResPoi, level1_idx);
				}

				@Override
				public int NDB_MakeDirectionAngle(int param, int sv_angle)
						throws RemoteException {
					return citus_api.NDB_MakeDirectionAngle(param, sv_angle);
				}

				@Override
				public boolean NDB_Result_Group_GetItem(int group_idx, int iii,
						NDB_RESULT item) throws RemoteException {
					return citus_api.NDB_Result_Group_GetItem(group_idx, iii, item);
				}

				@Override
				public int NDB_Admin_GetChildInfo(int ndbResPoi,
						int level1_idx, int iii, NDB_ADMIN_INFO item)
						throws RemoteException {
					return citus_api.NDB_Admin_GetChildInfo(ndbResPoi, level1_idx, iii, item);
				}

				@Override
				public int NDB_Kind_GetChildInfo(int _kind_idx, int _seq_idx,
						NDB_KIND_INFO info) throws RemoteException {
					return citus_api.NDB_Kind_GetChildInfo(_kind_idx, _seq_idx, info);
				}

				@Override
				public void init(int width, int height, int round_line_left, float map_level) 
						throws RemoteException {
					// Initialization is handed to the service captured at creation, not called on
					// the engine from here.
					engineService.init(width, height, round_line_left, map_level);
				}

				@Override
				public void NDB_Close() throws RemoteException {
					citus_api.NDB_Close();
				}

				@Override
				public void NDB_Param_SetExactMatch(boolean param)
						throws RemoteException {
					citus_api.NDB_Param_SetExactMatch(param);
				}

				@Override
				public int NDB_SearchNext(int param, int sv_angle)
						throws RemoteException {
					return citus_api.NDB_SearchNext(param, sv_angle);
				}

				@Override
				public int NDB_GetMethod() throws RemoteException {
					return citus_api.NDB_GetMethod();
				}




				@Override
				public int NDB_SearchNear(int x, int y, int radius, int sv_angle,
						int finded_room) {
					// The native result of the nearby search is returned unchanged. This method
					// declares no RemoteException.
					return citus_api.NDB_SearchNear(x, y, radius, sv_angle, finded_room);
				}

				@Override
				public int NDB_SearchAlongRoute(int param, int finded_room,
						int searchRoadType, int haloBuffer, int sv_angle)
						throws RemoteException {
					return citus_api.NDB_SearchAlongRoute(param, finded_room, 
							searchRoadType, haloBuffer, sv_angle);
				}

				@Override
				public int NDB_Result_GetType() throws RemoteException {
					return citus_api.NDB_Result_GetType();
				}

				@Override
				public int NDB_Result_GetMaxCount() throws RemoteException {
					return citus_api.NDB_Result_GetMaxCount();
				}

				@Override
				public boolean NDB_Result_IsSearchDone()
						throws RemoteException {
					return citus_api.NDB_Result_IsSearchDone();
				}

				@Override
				public int NDB_MakeTelSearchString(String param)
						throws RemoteException {
					return citus_api.NDB_MakeTelSearchString(param);
				}

				// wStr1 to wStr3 are output holders for the engine, and str_max is passed through
				// as the native call's bound.
				@Override
				public int NDB_Kind_GetName(int param, WrapString wStr1,
						WrapString wStr2, WrapString wStr3, int str_max)
						throws RemoteException {
					return citus_api.NDB_Kind_GetName(param, wStr1, wStr2, wStr3, str_max);
				}

				@Override
				public int NDB_Admin_FindByCode(int param, String str1)
						throws RemoteException {
					return citus_api.NDB_Admin_FindByCode(param, str1);
				}


				@Override
				public int NDB_Admin_GetName(int searchParam, int rgbaType, WrapString str1, int ii)
						throws RemoteException {
					return citus_api.NDB_Admin_GetName(searchParam, rgbaType, str1, ii);
				}


				@Override
				public boolean NDB_Admin_IsInputed(int searchParam, int x, int y)
						throws RemoteException {
					return citus_api.NDB_Admin_IsInputed(searchParam, x, y);
				}

				@Override
				public int NDB_Poi_GetSlave_count(int param) throws RemoteException {
					return citus_api.NDB_Poi_GetSlave_count(param);
				}

				@Override
				public int NDB_Poi_GetSlave(int param1, int param2, WrapInt param3)
						throws RemoteException {
					return citus_api.NDB_Poi_GetSlave(param1, param2, param3);
				}


				@Override
				public int NDB_Poi_GetMultiKindCount(int param)
						throws RemoteException {
					return citus_api.NDB_Poi_GetMultiKindCount(param);
				}

				@Override
				public int NDB_Poi_GetMultiKind(int param1, int param2)
						throws RemoteException {
					return citus_api.NDB_Poi_GetMultiKind(param1, param2);
				}

				// wStr1 and the ints go in, and wInt1 and wInt2 are holders the engine can write
				// into.
				@Override
				public void NDB_Reult_StringMark(String wStr1, int ii, int param1, WrapInt wInt1, 
						WrapInt wInt2) throws RemoteException {
					citus_api.NDB_Reult_StringMark(wStr1, ii, param1, wInt1, wInt2);
				}

				@Override
				public int NDB_MakeDistance(int param1, int param2)
						throws RemoteException {
					return citus_api.NDB_MakeDistance(param1, param2);
				}

				@Override
				public boolean SYS_GetSearchPos(POI_INFO param)
						throws RemoteException {
					return citus_api.SYS_GetSearchPos(param);
				}

				// The start, middle and end checks and setters forward their flags unchanged. The
				// stub tracks no route points itself.
				@Override
				public int UI_CheckStartPos() throws RemoteException {
					return citus_api.UI_CheckStartPos();
				}

				@Override
				public int UI_CheckMidPos() throws RemoteException {
					return citus_api.UI_CheckMidPos();
				}

				@Override
				public int UI_CheckEndPos() throws RemoteException {
					return citus_api.UI_CheckEndPos();
				}

				@Override
				public void UI_SetStartPos(boolean bool1, boolean bool2)
						throws RemoteException {
					citus_api.UI_SetStartPos(bool1, bool2);
				}

				@Override
				public void UI_SetMidPos(boolean bool1, boolean bool2, boolean bool3)
						throws RemoteException {
					citus_api.UI_SetMidPos(bool1, bool2, bool3);
				}

				@Override
				public void UI_SetEndPos(boolean bool1, boolean bool2)
						throws RemoteException {
					citus_api.UI_SetEndPos(bool1, bool2);
				}

				@Override
				public void UI_SetRpIdx(int mid_idx) throws RemoteException {
					citus_api.UI_SetRpIdx(mid_idx);
				}

				// All planning options go straight to the engine. failed_node_idx is a holder the
				// engine can write, and the boolean result is returned as is.
				@Override
				public boolean UI_RoutePlan(boolean useLastStartPoint,
						boolean useAllWVMidPos, boolean useSaveMidPos, int total_cost,
						WrapInt failed_node_idx, boolean allow_u_turn) throws RemoteException {
					return citus_api.UI_RoutePlan(useLastStartPoint, useAllWVMidPos, 
							useSaveMidPos, total_cost, failed_node_idx, allow_u_turn);
				}

				@Override
				public void UI_MapBackup() throws RemoteException {
					citus_api.UI_MapBackup();
				}

				@Override
				public boolean UI_showRouteInfo(int searchType)
						throws RemoteException {
					return citus_api.UI_showRouteInfo(searchType);
				}

				@Override
				public void UI_Invalidate(int duration) throws RemoteException {
					citus_api.UI_Invalidate(duration);
				}

				@Override
				public void UI_SetRoutePlanOption(int param0,
						int param1, int param2, boolean avoidance_tunnel,
						boolean avoidance_ferry) throws RemoteException {
					citus_api.UI_SetRoutePlanOption(param0, param1, param2, 
							avoidance_tunnel, avoidance_ferry);
				}

				@Override
				public void RG_SetIndex(int rg_idx) throws RemoteException {
					citus_api.RG_SetIndex(rg_idx);
				}

				@Override
				public void MV3D_DrawRouteAll() throws RemoteException {
					citus_api.MV3D_DrawRouteAll();
				}

				@Override
				public void MV3D_DrawRouteSelected() throws RemoteException {
					citus_api.MV3D_DrawRouteSelected();
				}

				// RG_GetTotalDist takes an index, while total time and fare do not. Each is a
				// separate native read.
				@Override
				public int RG_GetTotalDist(int rg_idx) throws RemoteException {
					return citus_api.RG_GetTotalDist(rg_idx);
				}

				@Override
				public int RG_GetTotalTime() throws RemoteException {
					return citus_api.RG_GetTotalTime();
				}

				@Override
				public int RG_GetTotalFare() throws RemoteException {
					return citus_api.RG_GetTotalFare();
				}

				@Override
				public void MV3D_OnMouseUp(int x, int y) throws RemoteException {
					citus_api.MV3D_OnMouseUp(x, y);
				}

				@Override
				public void MV3D_SetZf(int scale) throws RemoteException {
					citus_api.MV3D_SetZf(scale);
				}

				@Override
				public void MVS_SetScreenSize(int w, int h) throws RemoteException {
					citus_api.MVS_SetScreenSize(w, h);
				}

				@Override
				public void MV_SetCameraNormal() throws RemoteException {
					citus_api.MV_SetCameraNormal();
				}

				@Override
				public void MVR_SetZoomRouteAll() throws RemoteException {
					citus_api.MVR_SetZoomRouteAll();
				}

				@Override
				public int getTimerCount() throws RemoteException {
					// The timer counter lives in EngineTimer. addTimerCount returns whatever
					// EngineTimer.addTimerCount returns.
					return EngineTimer.getTimerCount();
				}

				@Override
				public void setTimerCount(int count) throws RemoteException {
					EngineTimer.setTimerCount(count);
				}

				@Override
				public int addTimerCount() throws RemoteException {
					return EngineTimer.addTimerCount();
				}

				@Override
				public boolean SYS_SetRPPos(int type, int x, int y,
						int road_id, String name, boolean apply)
						throws RemoteException {
					return citus_api.SYS_SetRPPos(type, x, y, road_id, name, apply);
				}

				@Override
				public void RG_GuideRemove(int i) throws RemoteException {
					citus_api.RG_GuideRemove(i);
				}

				@Override
				public int RG_GetIndex() throws RemoteException {
					return citus_api.RG_GetIndex();
				}

				@Override
				public boolean UI_GuideDemo() throws RemoteException {
					return citus_api.UI_GuideDemo();
				}

				@Override
				public int UI_IsInitOK() throws RemoteException {
					return citus_api.UI_IsInitOK();
				}

				// The RP_AddAvoidance methods return an int from the engine. The avoid_ methods
				// further down are separate entry points with no result.
				@Override
				public int RP_AddAvoidanceWithArea(int screenX, int screenY, 
						int width, int height) throws RemoteException {
					return citus_api.RP_AddAvoidanceWithArea(screenX, screenY, width, height);
				}

				@Override
				public int RP_AddAvoidanceWithRoadId(int roadId) throws RemoteException {
					return citus_api.RP_AddAvoidanceWithRoadId(roadId);
				}

				@Override
				public int RP_AddAvoidanceWithNodePosition(int posx, int posy) throws RemoteException {
					return citus_api.RP_AddAvoidanceWithNodePosition(posx, posy);
				}

				@Override
				public String SYS_GetEngineVersion()
						throws RemoteException {
					return citus_api.SYS_GetEngineVersion();
				}

				@Override
				public String SYS_GetEngineDate()
						throws RemoteException {
					return citus_api.SYS_GetEngineDate();
				}

				// The settings below come in get/set pairs that each forward one value. Nothing is
				// cached here, so each get asks the engine.
				@Override
				public int SYS_GetMapColorMode()
						throws RemoteException {
					return citus_api.SYS_GetMapColorMode();
				}

				@Override
				public void SYS_SetMapColorMode(int NDB_Result_GetType)
						throws RemoteException {
					citus_api.SYS_SetMapColorMode(NDB_Result_GetType);
				}

				@Override
				public int SYS_GetArriveInfoType()
						throws RemoteException {
					return citus_api.SYS_GetArriveInfoType();
				}

				@Override
				public void SYS_SetArriveInfoTpe(int arriveInfoType)
						throws RemoteException {
					citus_api.SYS_SetArriveInfoTpe(arriveInfoType);
				}

				@Override
				public boolean SYS_GetShowMiddleStationFirst()
						throws RemoteException {
					return citus_api.SYS_GetShowMiddleStationFirst();
				}

				@Override
				public void SYS_SetShowMiddleStationFirst(
						boolean showMiddleStationFirst) throws RemoteException {
					citus_api.SYS_SetShowMiddleStationFirst(showMiddleStationFirst);
				}

				// SYS_GetExtInfo2 returns an int for its two arguments, while SYS_GetExtInfo above
				// returns a boolean.
				@Override
				public int SYS_GetExtInfo2(int settingAdviceCamera, int settingTypeDisplay)
						throws RemoteException {
					return citus_api.SYS_GetExtInfo2(settingAdviceCamera, settingTypeDisplay);
				}

				@Override
				public void SYS_SetExtInfo(int code,
						int type3D_ShowAssistGuide, int settingTypeDisplay)
						throws RemoteException {
					citus_api.SYS_SetExtInfo(code, type3D_ShowAssistGuide, settingTypeDisplay);
				}

				@Override
				public int SYS_GetShowRoadLimitRuleRingType()
						throws RemoteException {
					return citus_api.SYS_GetShowRoadLimitRuleRingType();
				}

				@Override
				public void SYS_SetShowRoadLimitRuleRingType(
						int showRoadLimitRuleRingType) throws RemoteException {
					citus_api.SYS_SetShowRoadLimitRuleRingType(showRoadLimitRuleRingType);
				}

				@Override
				public boolean SYS_GetRemindWarningWithCamera()
						throws RemoteException {
					return citus_api.SYS_GetRemindWarningWithCamera();
				}

				@Override
				public void SYS_SetRemindWarningWithCamera(
						boolean remindWarningWithCamera) throws RemoteException {
					citus_api.SYS_SetRemindWarningWithCamera(remindWarningWithCamera);
				}

				@Override
				public void SYS_SetUsingRoadSign(boolean useRoadSign)
						throws RemoteException {
					citus_api.SYS_SetUsingRoadSign(useRoadSign);
				}

				@Override
				public boolean SYS_IsShowLaneInfo()
						throws RemoteException {
					return citus_api.SYS_IsShowLaneInfo();
				}

				@Override
				public void SYS_SetShowLaneInfo(boolean showLaneInfo)
						throws RemoteException {
					citus_api.SYS_SetShowLaneInfo(showLaneInfo);
				}

				@Override
				public boolean SYS_IsHighwaySplit()
						throws RemoteException {
					return citus_api.SYS_IsHighwaySplit();
				}

				@Override
				public void SYS_SetHighwayMode(boolean HighwayMode)
						throws RemoteException {
					citus_api.SYS_SetHighwayMode(HighwayMode);
				}

				@Override
				public boolean MV3D_IsShowBuilding() throws RemoteException {
					return citus_api.MV3D_IsShowBuilding();
				}

				@Override
				public void MV3D_ShowBuilding(boolean showBuilding)
						throws RemoteException {
					citus_api.MV3D_ShowBuilding(showBuilding);
				}

				@Override
				public boolean MV3D_IsShowLandmark() throws RemoteException {
					return citus_api.MV3D_IsShowLandmark();
				}

				@Override
				public void MV3D_ShowLandmark(boolean showLandmark)
						throws RemoteException {
					citus_api.MV3D_ShowLandmark(showLandmark);
				}

				// The volume setter returns the engine's int, and the getter reads the current
				// level back.
				@Override
				public int SND_TTS_SetVolumn(int volLevel)
						throws RemoteException {
					return citus_api.SND_TTS_SetVolumn(volLevel);
				}

				@Override
				public int SND_TTS_GetVolumn() throws RemoteException {
					return citus_api.SND_TTS_GetVolumn();
				}

				@Override
				public void MM_SetPlayReRoutingVoice(boolean playing)
						throws RemoteException {
					citus_api.MM_SetPlayReRoutingVoice(playing);
				}

				@Override
				public boolean MM_IsPlayReRoutingVoice()
						throws RemoteException {
					return citus_api.MM_IsPlayReRoutingVoice();
				}

				@Override
				public void SYS_SetVoiceLanguageType(int langType)
						throws RemoteException {
					citus_api.SYS_SetVoiceLanguageType(langType);
				}

				@Override
				public int SYS_GetGuideLine() throws RemoteException {
					return citus_api.SYS_GetGuideLine();
				}

				@Override
				public void SYS_SetDrawGuideLine(int _show)
						throws RemoteException {
					citus_api.SYS_SetDrawGuideLine(_show);
				}

				@Override
				public int SYS_GetVoiceLanguageType()
						throws RemoteException {
					return citus_api.SYS_GetVoiceLanguageType();
				}

				@Override
				public void SYS_SetExtInfoV2(int borad_code, int new_mode,
						boolean visible) throws RemoteException {
					// Calls the SYS_SetExtInfo overload that takes a boolean third argument. AIDL
					// cannot overload names, so this version needs its own name.
					citus_api.SYS_SetExtInfo(borad_code, new_mode, visible);
				}

				@Override
				public void MV3D_ShowPoiCategory(int nCategroy, boolean bShow)
						throws RemoteException {
					citus_api.MV3D_ShowPoiCategory(nCategroy, bShow);
				}

				@Override
				public boolean MV3D_IsShowPoiCategory(int nCategroy)
						throws RemoteException {
					return citus_api.MV3D_IsShowPoiCategory(nCategroy);
					
				}

				@Override
				public char[] NDB_Bopomofo_GetChinese(String bopomofo)
						throws RemoteException {
					// These candidate lookups return char arrays straight from the engine.
					return citus_api.NDB_Bopomofo_GetChinese(bopomofo);
				}

				@Override
				public char[] NDB_SearchPoiCandidate(String searchString,
						int searchPoiKindCode) throws RemoteException {
					return citus_api.NDB_SearchPoiCandidate(searchString, searchPoiKindCode);
				}

				@Override
				public char[] NDB_SearchAddressCandidate(String address_str,
						int plateRule) throws RemoteException {
					return citus_api.NDB_SearchAddressCandidate(address_str, plateRule);
				}

				// avoid_reset is its own call. Nothing here resets the list before the add methods
				// run.
				@Override
				public void avoid_reset() throws RemoteException {
					citus_api.avoid_reset();
				}

				@Override
				public void avoid_add_road_id(int roadId)
						throws RemoteException {
					citus_api.avoid_add_road_id(roadId);
				}

				@Override
				public void avoid_add_position(int x, int y)
						throws RemoteException {
					citus_api.avoid_add_position(x, y);
				}

				@Override
				public void avoid_add_area(int xmin, int ymin, int xmax,
						int ymax) throws RemoteException {
					citus_api.avoid_add_area(xmin, ymin, xmax, ymax);
				}

				@Override
				public int IPC_GetCandidates(MM_IPC_CAND_INFO[] cand,
						int maxCandNum) throws RemoteException {
					// The candidate array and maxCandNum are passed to the engine as given, and
					// its int result is returned.
					return citus_api.IPC_GetCandidates(cand, maxCandNum);
				}

				@Override
				public void stopEngineService() throws RemoteException {
					// Stopping goes through the service, which clears the timer and stops itself.
					engineService.clearTimerAndStopSelf();
				}

				@Override
				public void setAppProcessId(int mAppPID) {
					// The client's process id is stored by the service, not by the engine.
					engineService.setAppProcessId(mAppPID);
				}

				@Override
				public byte[] SND_GetTTSBuffer(String context)
						throws RemoteException {
					// The TTS text produces 16-bit samples on the native side, which are then
					// packed into bytes for transport.
					short[] array = citus_api.SND_GetTTSBuffer(context);
					// 16-bit samples to a byte array
					return Utility.shortsToBytes(array);
				}

				@Override
				public void setEngineHandlerCallback(EngineRoutingHandlerCallBack engineCallback)
						throws RemoteException {
					// The routing callback is kept by the service captured at creation.
					engineService.setRoutingHanlderCallback(engineCallback);
				}

				@Override
				public int getIsActive() throws RemoteException {
					// The active counter lives in EngineTimer. These getters and setters add no
					// locking.
					return EngineTimer.getIsActive();
				}

				@Override
				public void setIsActive(int num) throws RemoteException {
					EngineTimer.setIsActive(num);
				}

				@Override
				public synchronized int countDownIsActive()
						throws RemoteException {
					// synchronized locks on the stub itself, so it only stops two
					// countDownIsActive calls from interleaving. getIsActive and setIsActive do
					// not take that lock. With EngineTimer storing values as given, 3 becomes 2
					// and 2 is returned.
					int num = EngineTimer.getIsActive();
					EngineTimer.setIsActive(num-1);
					return EngineTimer.getIsActive();
				}

				@Override
				public int SYS_GetMainTimerInterval()
						throws RemoteException {
					// The main timer interval is read from the engine each time.
					return citus_api.SYS_GetMainTimerInterval();
				}
				
				@Override
				public void setToForeground()
						throws RemoteException {
					// Foreground promotion is done by EngineHelper on the captured service.
					EngineHelper.showNotificationForUpgradeAppPriority(engineService);
				}
				
				@Override
				public void stopServiceForeground()
						throws RemoteException {
					// Passing true to stopForeground also removes the foreground notification.
					engineService.stopForeground(true);
				}
				
				@Override
				public void setSoftMobileCallback(EngineCommnadCallback _commandCallback)
						throws RemoteException {
					// The command callback is kept by the service captured at creation.
					engineService.setCommandCallback(_commandCallback);
				}
				
				@Override
				public void SND_SetCapkey(String filePath) throws RemoteException {
					citus_api.SND_SetCapkey(filePath);
				}
				
				@Override
				public void GPS_LogStart(String gps_log_dir)
						throws RemoteException {
					// The log directory path goes to the engine as given. GPS_LogEnd is the
					// matching stop call.
					citus_api.GPS_LogStart(gps_log_dir);
				}
				
				@Override
				public void GPS_LogEnd()
						throws RemoteException {
					citus_api.GPS_LogEnd();
				}
				
				@Override
				public boolean SYS_GetMidPos(int stop_idx,
						WrapInt middle_mode, WrapInt route_type,
						WrapString midName) throws RemoteException {
					// middle_mode, route_type and midName are holders for the engine to fill for
					// stop_idx.
					return citus_api.SYS_GetMidPos(stop_idx, middle_mode, route_type, midName);
				}
				
				@Override
				public boolean NET_LoadExtendCamera(String netPath)
						throws RemoteException {
					// The extend-camera file is opened by the engine from netPath.
					// NET_CloseExtendCamera is the matching close.
					return citus_api.NET_LoadExtendCamera(netPath);
				}
				
				@Override
				public void NET_CloseExtendCamera()
						throws RemoteException {
					citus_api.NET_CloseExtendCamera();	
				}
				
				@Override
				public void MV3D_SetCameraAngle(int angleHeading)
						throws RemoteException {
					citus_api.MV3D_SetCameraAngle(angleHeading);
				}
				
				@Override
				public int MV3D_GetZFValue3D() throws RemoteException {
					// The zoom values and zoom counts are each separate native reads.
					return citus_api.MV3D_GetZFValue3D();
				}
				
				@Override
				public int MV3D_GetZFValueDrive() throws RemoteException {
					return citus_api.MV3D_GetZFValueDrive();
				}
				
				@Override
				public int MV3D_GetZFValue3DPinch() throws RemoteException {
					return citus_api.MV3D_GetZFValue3DPinch();
				}
				
				@Override
				public int MV3D_GetZFValueDrivePinch() throws RemoteException {
					return citus_api.MV3D_GetZFValueDrivePinch();
				}

				@Override
				public int MV3D_GetDriveZoomCount()	throws RemoteException {
					return citus_api.MV3D_GetDriveZoomCount();
				}
				
				@Override
				public int MV3D_Get3DZoomCount() 
						throws RemoteException {
					return citus_api.MV3D_Get3DZoomCount();
				}

				@Override
				public int MV3D_GetTheme() throws RemoteException {
					// The theme id is an int read from or written to the engine.
					return citus_api.MV3D_GetTheme();
				}

				@Override
				public void MV3D_SetTheme(int theme)
						throws RemoteException {
		               citus_api.MV3D_SetTheme(theme);
					
				}

				@Override
				public void MV3D_InitRendering(int _width, int _height)
						 {
					// Rendering size goes to the engine. This method declares no RemoteException.
					citus_api.MV3D_InitRendering(_width, _height);
					
				}
				
				@Override
				public void setMapViewInForeground(boolean bForeground) {
					// Sets a static flag on EngineService, shared by every stub caller.
					EngineService.setMapViewInForeground(bForeground);
				}
				
				
			};
		// Returns the stub just built. Later calls return early with the cached stub.
		return mMainBinderSingleton;
	}
	
}
