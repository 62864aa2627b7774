/*
 * Holds one branch's details, including integer coordinates and a distance. Branches are ordered
 * by distance, ascending, both through compareTo and through the static comperator. getFullName
 * joins the name and label for display. getFullCategory turns the integer category into the string
 * form used with the server.
 */
package com.tortafen.jni;

import java.util.Comparator;

public class KwnBranch implements Comparable<Object> {
	public String	name;
	public String	label;
	public String	address;
	public String	phone;
	public String	fax;
	public int longitude;
	public int latitude;
	public String	ubcode;
	public int citycode;
	public double	distance;
	public int category;
	public int croad;
	
	public KwnBranch(String _name,String _label,String _address,String _phone,String _fax,int _longitude,int _latitude,
						String _ubcode,int _citycode,double _distance,int _category, int _croad) {
		name = _name;
		label = _label;
		address = _address;
		phone = _phone;
		fax = _fax;
		longitude = _longitude;
		latitude = _latitude;
		ubcode = _ubcode;
		citycode = _citycode;
		distance = _distance;
		category = _category;
		croad = _croad;
	}
	
	public KwnBranch() {
		
	}
	
	public String getFullName(){
		//For displaying, we need to concatenate label and name.
		//If label and name are both made of latin characters, put a space between them when concatenating.
		String return_name = null;
		// A null label gives the name alone. A non-null label must be non-empty, and name must be
		// non-empty, or substring throws StringIndexOutOfBoundsException.
		if(label == null) return_name = name;
		else{
			String label_char_first = label.substring(0, 1);
			String name_char_last = name.substring(name.length() - 1, name.length());
			
			// Only the label's first char and the name's last char are tested. For example, name
			// "Cafe" with label "B1" gives "Cafe B1", while a character of 128 or above on either
			// side joins them with no space.
			if(label_char_first.charAt(0) < 128 &&
			   name_char_last.charAt(0) < 128){
				return_name = name + " " + label;
			}else{
				return_name = name + label;
			}
		}
		
		return return_name; 
	}
	
	public String getFullCategory(){
		String return_category = Integer.toString(category);
		
		// Integer.toString never returns null; a one-digit category such as 7 comes back as "7".
		if(return_category == null || return_category.length() < 2) return return_category;
		
		//如果是惦子，轉出來還是五碼數字，這裡要補成大家上 Server 用的六碼字串格式
		if(return_category.length() == 5 && !return_category.substring(0, 1).equals("n")){
			return_category = "0" + return_category;
		}
		
		//如果是飯店，轉出來的數字會多出開頭的 B，而我們上 Server 是沒有寫 B 的，所以要去掉
		if(return_category.length() == 7 && return_category.substring(0, 1).equals("B")){
			return_category = return_category.substring(1, 7);
		}
		
		return return_category;
	}

	public static Comparator<KwnBranch> comperator = new Comparator<KwnBranch>() {
		

		@Override
		public int compare(KwnBranch object1, KwnBranch object2) {
			
			// Exact equality gives 0 and a larger distance sorts later, so the nearest branch
			// comes first. This differs from compareTo only for NaN and signed zero, which
			// Double.compare orders.
			if (object1.distance == object2.distance) {
				return 0;
			} else {
				return object1.distance > object2.distance ? 1 : -1;
			}
			
		    
		}
	};

	@Override
	public int compareTo(Object object) {
		
		// The argument is cast to KwnBranch, so comparing with any other type throws
		// ClassCastException.
		return Double.compare(this.distance, ((KwnBranch)object).distance);
		
	}
}
