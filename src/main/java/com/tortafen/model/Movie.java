/*
 * Movie record parsed from an array in the order id, name, English name, rating, source; the
 * numeric fields use Integer.parseInt.
 */
package com.tortafen.model;

public class Movie {
	public Movie(String[] strRep) {
		id = Integer.parseInt(strRep[0]);
		name = strRep[1];
		engName = strRep[2];
		rating = Integer.parseInt(strRep[3]);
		source = Integer.parseInt(strRep[4]);
	}
	
	public int id;
	public String name;
	public String engName;
	public int rating;
	public int source;
}
