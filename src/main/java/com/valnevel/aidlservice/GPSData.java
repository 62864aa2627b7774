/*
 * Carries one GPS reading across process boundaries as a Parcelable: seven string fields plus two
 * int arrays that start with twelve slots each. writeToParcel and readFromParcel handle the fields
 * positionally in the same order, and CREATOR rebuilds instances through the Parcel constructor.
 */
package com.valnevel.aidlservice;

import android.os.Parcel;
import android.os.Parcelable;

public class GPSData implements Parcelable{
	public static final Parcelable.Creator<GPSData> CREATOR = new Creator<GPSData>() {
		
		@Override
		public GPSData createFromParcel(Parcel source) {
			return new GPSData(source);
		}
		
		@Override
		public GPSData[] newArray(int size) {
			return new GPSData[size];
		}
	};
	
	
	private String Lon;
	private String Lat;
	private String Date;
	private String Time;
	private String Speed;
	private String Mode;
	private String Alt;
	/**
	 * readFromParcel fills these existing arrays in place, so the receiving object's array lengths
	 * must equal the sent lengths or Parcel.readIntArray throws.
	 */
	private int SatelliteNumber[] = new int[12];
	private int SatelliteForce[] = new int[12];
	
	public GPSData() {
		
	}
	
	public GPSData(Parcel parcel) {
		this();
		readFromParcel(parcel);
	}
	
	@Override
	public int describeContents() {
		// Zero declares that no file descriptors are written into the parcel.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Lon);
		dest.writeString(Lat);
		dest.writeString(Date);
		dest.writeString(Time);
		dest.writeString(Speed);
		dest.writeString(Mode);
		dest.writeString(Alt);
		dest.writeIntArray(SatelliteNumber);
		dest.writeIntArray(SatelliteForce);
	}

	/**
	 * The read order must match writeToParcel exactly, since a Parcel carries no field names.
	 */
	public void readFromParcel(Parcel source){
		Lon = source.readString();
		Lat = source.readString();
		Date = source.readString();
		Time = source.readString();
		Speed = source.readString();
		Mode = source.readString();
		Alt = source.readString();
		// Unlike the strings, these arrays are not replaced; their contents are overwritten,
		// keeping the current lengths.
		source.readIntArray(SatelliteNumber);
		source.readIntArray(SatelliteForce);
	}
		
	public void SetLon(String szLon){
		this.Lon = szLon;
	}
	
	public String GetLon(){
		return this.Lon;
	}
	
	public void SetLat(String szLat){
		this.Lat = szLat;
	}
	
	public String GetLat(){
		return this.Lat;
	}
	
	public void SetDate(String szDate){
		this.Date = szDate;
	}
	
	public String GetDate(){
		return this.Date;
	}
	
	public void SetTime(String szTime){
		this.Time = szTime;
	}
	
	public String GetTime(){
		return this.Time;
	}
	
	public void SetSpeed(String szSpeed){
		this.Speed = szSpeed;
	}
	
	public String GetSpeed(){
		return this.Speed;
	}
	
	public void SetMode(String szMode){
		this.Mode = szMode;
	}
	
	public String GetMode(){
		return this.Mode;
	}
	
	public void SetAlt(String szAlt){
		this.Alt = szAlt;
	}
	
	public String GetAlt(){
		return this.Alt;
	}
	
	/**
	 * The caller's array reference is stored directly, so a length other than twelve changes what
	 * a receiver must expect.
	 */
	public void SetSatelliteNumber(int[] SNumberData){
		this.SatelliteNumber = SNumberData;
	}
	
	public int[] GetSatelliteNumber(){
		return this.SatelliteNumber;
	}
	
	public void SetSatelliteForce(int[] SForceData){
		this.SatelliteForce = SForceData;
	}
	
	public int[] GetSatelliteForce(){
		return this.SatelliteForce;
	}
	
}
