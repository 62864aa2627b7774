/*
 * Holds one contact for display: a name, lists of phone numbers and addresses, a distance string,
 * an angle and two flags that control whether the list number and phone number are shown.
 */
package com.tortafen.model;

import java.util.ArrayList;

public class ContactItem {
	private String mName;
	private ArrayList<String> m_address;
	private ArrayList<String> m_phone;
	private String m_distant;
	private long mContactId;
	private short m_angle;
	/**
	 * Both flags start true. notToShowPhoneNumber clears the phone flag, and showListNumber only
	 * sets the list flag back to true.
	 */
	boolean bShowListNumber = true;
	boolean bShowPhoneNumber = true;
	
	public ContactItem() {
		mName = "";
		m_address = new ArrayList<String>();
		m_phone = new ArrayList<String>();
		m_distant = "";
		mContactId = 0;
		m_angle = 0;
	}
	
	/**
	 * Unlike the no-argument constructor, this one stores null in place of an empty phone or
	 * address list, so the list getters can return null. Both lists must be non-null because
	 * size() is called on them. The angle stays 0.
	 */
	public ContactItem(String name, ArrayList<String> phone, ArrayList<String> address, String distant, long contactId) {
		mName = ((name == null) ? "" : name);
		m_address = ((address.size() == 0) ? null : address);
		m_phone = ((phone.size() == 0) ? null : phone);
		m_distant = ((distant == null) ? "" : distant);
		mContactId = contactId;
	}
	
	/**
	 * The size check keeps the index in range. For example, with two addresses, index 2 returns an
	 * empty string.
	 */
	public String getAddress(int index) {
		if (m_address != null && m_address.size() >= index + 1)
			return m_address.get(index);
		return "";
	}
	
	public ArrayList<String> getAddresslist() {
		return m_address;
	}
	
	public short getAngle() {
		return m_angle;
	}
	
	public String getDistant() {
		return m_distant;
	}
	
	public long getId() {
		return mContactId;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getPhone(int index) {
		if (m_phone != null && m_phone.size() >= index + 1)
			return m_phone.get(index);
		return "";
	}
	
	public ArrayList<String> getPhoneList() {
		return m_phone;
	}
	
	public boolean isShowListNumber() {
		return bShowListNumber;
	}
	
	public boolean isShowPhoneNumber() {
		return bShowPhoneNumber;
	}
	
	public void notToShowPhoneNumber () {
		bShowPhoneNumber = false;
	}

	public void setAngle(short angle) {
		m_angle = angle;
	}
	
	public void setDistant(String distant) {
		m_distant = distant;
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	public void showListNumber() {
		bShowListNumber = true;
	}
}
