/*
 * Plain class whose only member is an empty no-argument constructor.
 */
package com.tortafen.n5.exception;

public class VoiceException 
{
	public VoiceException()
	{
	}
}
