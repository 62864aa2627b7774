package com.tortafen.model;

import kr.co.citus.engine.struct.NDB_ADMIN_INFO;
import kr.co.citus.engine.struct.NDB_KIND_INFO;
import kr.co.citus.engine.struct.NDB_POI_BODY_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;

/**
 * An engine search result together with the texts and engine records looked up for it
 * (navi.SearchEngine.getMixByNDBResult fills them by the result's db_type).
 */
public class NDB_RESULT_MIX {
	public NDB_RESULT dbResult;
	public String name = "";
	public String kindName = "";
	public String address = "";
	public String telephone = "";
	public String admin_name = "";
	public String distance = "";
	public NDB_POI_BODY_INFO mPOIBodyInfo;
	public NDB_KIND_INFO mKindInfo;
	public NDB_ADMIN_INFO mAdminInfo;

	public NDB_RESULT_MIX(NDB_RESULT result) {
		dbResult = result;
		name = result.name1 + result.name2;
	}

	/** The POI's ubcode, null when the result carries no POI body. */
	public String getUbcode() {
		return mPOIBodyInfo != null ? mPOIBodyInfo.ubcode : null;
	}
}
