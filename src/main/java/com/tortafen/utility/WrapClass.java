/*
 * Forwards each contact query unchanged to a NewClass built from the given Activity. The static
 * block loads NewClass by name and rethrows any failure, so the first use of WrapClass fails with
 * ExceptionInInitializerError when NewClass cannot be loaded.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.database.Cursor;

class WrapClass{
    
    private NewClass mInstance;
    
    static{
            try{
            	Class.forName("com.tortafen.utility.NewClass");
            } catch (Exception e) {
            	throw new RuntimeException(e);
            }
    }
    
    /**
     * Calling it forces class initialisation, and with it the static check, without creating an
     * instance.
     */
    public static void checkCompatibility(){
    }

    public WrapClass(Activity act){
    	mInstance = new NewClass(act);
    }
    
    public Cursor getAllContacts() {
    	return mInstance.getAllContacts();
    }
    
	public Cursor getAllPhoneNo() {
		return mInstance.getAllPhoneNo();
	}
	
	public Cursor getAllAddress() {
		return mInstance.getAllAddress();
	}
	
	public String getPhoneNumber(String id) {
		return mInstance.getPhoneNumber(id);
	}
	
	public String getAddress(String id) {
		return mInstance.getAddress(id);
	}
	
	public String getName(String phone) {
		return mInstance.getName(phone);
	}


    
}
