/*
 * Holds one point-of-interest record as plain strings: a source label, a kind from Type, and text
 * fields for category, name, time, contact person, phone, address, coordinates and memo. Each
 * field has a matching setter and getter that stores or returns the value as given, with no checks
 * or conversion. POIDataHandler fills these objects while it parses XML.
 */
package tw.com.valnevel.el817tmc1.ewhere;

public class POIData {
	/**
	 * Null until SetSource is called; POIDataHandler sets it from the enclosing E-Where or
	 * Facebook element.
	 */
	private String		Source;
	/**
	 * Starts as NoType, so a record read without a group element keeps this value.
	 */
	private Type		POIType		= Type.NoType;
	private String		Category = null;
	private String		Name = null;
	private String		Time = null;
	private String		Person = null;
	private String		Phone = null;
	private String		Address = null;
	/**
	 * Latitude and longitude stay as text, exactly as they appeared in the XML, and are never
	 * parsed into numbers here.
	 */
	private String		Latitude = null;
	private String		Longitude = null;
	private String		Memo = null;

	public void SetSource(String szSource) {
		Source = szSource;
	}
	public String GetSource() {
		return Source;
	}	
	
	public void SetPOIType(Type etType) {
		POIType = etType;
	}
	public Type GetPOIType() {
		return POIType;
	}	
	
	public void SetCategory(String szCategory) {
		Category = szCategory;
	}
	public String GetCategory() {
		return Category;
	}
	
	public void SetName(String szName) {
		Name = szName;
	}
	public String GetName() {
		return Name;
	}
	
	public void SetTime(String szTime) {
		Time = szTime;
	}
	public String GetTime() {
		return Time;
	}
	
	public void SetPerson(String szPerson) {
		Person = szPerson;
	}
	public String GetPerson() {
		return Person;
	}
	
	public void SetPhone(String szPhone) {
		Phone = szPhone;
	}
	public String GetPhone() {
		return Phone;
	}
	
	public void SetAddress(String szAddress) {
		Address = szAddress;
	}
	public String GetAddress() {
		return Address;
	}
	
	public void SetLatitude(String szLatitude) {
		Latitude = szLatitude;
	}
	public String GetLatitude() {
		return Latitude;
	}
	
	public void SetLongitude(String szLongitude) {
		Longitude = szLongitude;
	}
	public String GetLongitude() {
		return Longitude;
	}

	public void SetMemo(String szMemo) {
		Memo = szMemo;
	}
	public String GetMemo() {
		return Memo;
	}
}
