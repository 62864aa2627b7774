package com.tortafen.jni;

/**
 * Result of VRMTONtvEngine.GetVRMTOResult for a spoken place: Type 1 a place name, 2 a category;
 * POI_NO is its category code.
 */
public class VRMTOInfo {
	public String Name;
	public String POI_NO;
	public int Type;
}
