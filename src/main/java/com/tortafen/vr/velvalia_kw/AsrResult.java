/*
 * Carries one cloud ASR response. The result code, message and payload are fixed at construction,
 * and the kkbox string is set afterwards through setKkboxInfo.
 */
package com.tortafen.vr.velvalia_kw;

public class AsrResult {
	
	int rescode;
	
	String resMessage;
	
	String responseInfo;

	String kkboxInfo;
	
	public AsrResult(int nCode, String sMessage, String sInfo){
		this.rescode = nCode;
		this.resMessage = sMessage;
		this.responseInfo = sInfo;
	}
	
	public int getResCode(){
		return this.rescode;
	}
	
	public String getResMessage(){
		return resMessage;
	}
	
	public String getResponseInfo(){
		return responseInfo;
	}

	public void setKkboxInfo(String sInfo) {
		kkboxInfo = sInfo;
	}
	public String getKkboxInfo(){
		return kkboxInfo;
	}
}
