/*
 * Plain record of one timetable entry holding a short time, a byte date type and a text note.
 */
package com.tortafen.jni;

public class TimeTable 
{
	public short Time;
	public byte DateTypeID;
	public String Note;
	
	public TimeTable(short _Time, byte _DateTypeID, String _Note) 
	{
		Time = _Time;
		DateTypeID = _DateTypeID;
		Note = _Note;
	}
	
	public TimeTable()
	{
		
	}
}
