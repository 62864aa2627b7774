/*
 * Value holder for one POI cover entry. The six-argument constructor sets every field at once,
 * while the empty constructor leaves the strings null and both numbers 0.
 */
package com.tortafen.jni;

public class CoverInfo {
	public String	Name;				//POI名字
	public String	Type;				//POI類型
	public String	Editors;			//主編者
	public String	Intro;				//POI 介紹
	public int		Grade;				//POI 等級
	public int		POI_Count;			//POI 數量
	
	public CoverInfo(String _Name, String _Type, String _Editors, String _Intro, int _Grade, int _POI_Count) {
		Name = _Name;
		Type = _Type;
		Editors = _Editors;
		Intro = _Intro;
		Grade = _Grade;
		POI_Count = _POI_Count;
	}
	
	public CoverInfo() {
		
	}
}
