/*
 * Declares an empty class with no fields or methods.
 */
package com.tortafen.navi;


public class DRManager 
{
	
	
}
