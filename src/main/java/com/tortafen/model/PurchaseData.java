/*
 * Describes one purchasable product by index, price, names, description, drawable resource id and
 * an integer-keyed string map, with setters only for price and description.
 */
package com.tortafen.model;

import java.util.HashMap;

public class PurchaseData {
	private int index;
	public String name;
	public String subName;
	public String desc;
	public int drawableResID;
	public int price;
	public HashMap<Integer, String> productMap = new HashMap<Integer, String>();
	
	public PurchaseData(int productIndex, int product_price ,String product_name, String product_subname, String product_Desc, HashMap<Integer, String> product_map, int product_resID) {
		index = productIndex;
		this.price = product_price;
		this.name = product_name;
		this.subName = product_subname;
		this.drawableResID = product_resID;
		// Stores the caller's map reference, replacing the empty map from the field initializer,
		// so later changes through either side are shared; a null argument leaves productMap null.
		this.productMap = product_map;
		this.desc = product_Desc;
	}
	
	public void setPrice(int p){
		this.price = p;
	}
	
	public void setDesc(String d){
		this.desc = d;
	}

	public int getIndex() {
		return this.index;
	}
	

}
