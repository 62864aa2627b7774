/*
 * Describes one purchasable item: its index key, price, display texts, icon resource and
 * productMap, which maps a platform type to the store product id.
 */
package com.tortafen.n5.vr;

import java.util.HashMap;

public class PurchaseData{
	private int index;
	public int price;
	public String name;
	public String subName;
	public String desc;
	public HashMap<Integer,String>productMap = new HashMap<Integer,String>();
	public int drawableResID;
	
	public PurchaseData(int index,int product_price,String product_name,String product_subname,String product_Desc,HashMap<Integer,String> product_map,int product_resID)
	{
		this.index = index;
		price = product_price;
		name = product_name;
		subName = product_subname;
		drawableResID = product_resID;
		// The passed map replaces the empty default, so a null argument leaves productMap null.
		productMap = product_map;
		desc = product_Desc;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public int getIndex(){return index;}
}
