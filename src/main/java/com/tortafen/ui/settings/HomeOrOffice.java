package com.tortafen.ui.settings;

public class HomeOrOffice {
	public static final int FLAG_TYPE_NDB_RESULT=0;//表示角柱是透過搜尋 NDB 取回的
	public static final int FLAG_TYPE_GPS=1;// 角住是透過行動裝置定位取回的
	public static final int FLAG_TYPE_NONE=-1;//沒有框住

	public int addressOrGpsType = FLAG_TYPE_GPS;// 位址顯示類別
	public String name = "";// 名稱
	public String addr  = "";// 地址
	public String region="";
	public int citusX = 0;// X 座標
	public int citusY = 0;// Y 座標
	public int roadId = 0;// 路街編號

	/**
	 * Counts as empty when either coordinate is still 0, so a point lying on an axis also reads as
	 * unset.
	 */
	public boolean isEmpty() {
		return (this.citusX == 0 || this.citusY == 0);
	}
}
