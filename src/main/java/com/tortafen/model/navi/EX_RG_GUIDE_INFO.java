package com.tortafen.model.navi;

import com.tortafen.model.tmc.DT_CityEvent;
import com.tortafen.model.tmc.GetCCTVByRoadID;

import java.util.ArrayList;

import kr.co.citus.engine.struct.RG_GUIDE_INFO;

/**
 * A guidance part of the route as the engine reports it, with its part number, whether it is
 * shown in the route list, and the TMC data (speed, cameras, city event) attached to its road.
 */
public class EX_RG_GUIDE_INFO extends RG_GUIDE_INFO {
	public int mPartNum;
	public boolean mInRouteList;

	ArrayList<GetCCTVByRoadID> mCCTVDatas;
	DT_CityEvent mCityEvent;
	int mTmcRoadSpeed = -1;

	public static EX_RG_GUIDE_INFO createBy(RG_GUIDE_INFO info) {
		EX_RG_GUIDE_INFO exInfo = new EX_RG_GUIDE_INFO();
		exInfo.kwt_kind = info.kwt_kind;
		exInfo.kwt_RoadId = info.kwt_RoadId;
		exInfo.kwt_RoadNo = info.kwt_RoadNo;
		exInfo.targDist = info.targDist;
		return exInfo;
	}

	/** The road number on highways (kind 0 to 2), 0 on other roads. */
	public int getHighwayNo() {
		return kwt_kind <= 2 ? kwt_RoadNo : 0;
	}

	public DT_CityEvent getCityEvent() {
		return mCityEvent;
	}

	public boolean hasCCTVData() {
		return mCCTVDatas != null && mCCTVDatas.size() > 0;
	}

	public ArrayList<GetCCTVByRoadID> getCCTVDatas() {
		return mCCTVDatas;
	}

	public int getTMCRoadSpeed() {
		return mTmcRoadSpeed;
	}
}
