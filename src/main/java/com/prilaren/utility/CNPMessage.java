package com.prilaren.utility;

/**
 * Codes sent to the handler as message "what". OK through FAIL (1 to 5) are only statuses carried
 * in arg1 of MSG_RECOGNITION_END. MSG_RECORD_FAIL (6) is sent as a message of its own, before any
 * START.
 */
public class CNPMessage
{
	/** Recognition OK. */
	public final static int MSG_RECOGNITION_OK				= 1;
	/** the recognition is stopped by mean. */
	public final static int MSG_RECOGNITION_ABORT 			= MSG_RECOGNITION_OK + 1;
	/** recognition is timeout. */
	public final static int MSG_RECOGNITION_TIMEOUT 		= MSG_RECOGNITION_OK + 2;
	/** Fail to open PCM file. */
	public final static int MSG_RECOGNITION_OPEN_WAVE_FAIL 	= MSG_RECOGNITION_OK + 3;
	/** Recognition fail. */
	public final static int MSG_RECOGNITION_FAIL 			= MSG_RECOGNITION_OK + 4;
	
	/** Recognition start, more flexiable way. */
	public final static int MSG_RECOGNITION_START 			= 33;
	/**
	 * more flexiable way for recognition.
	 * The tag 
	 * {@link CNPMessage#MSG_RECOGNITION_OK}, 
	 * {@link CNPMessage#MSG_RECOGNITION_ABORT},
	 * {@link CNPMessage#MSG_RECOGNITION_TIMEOUT}, 
	 * {@link CNPMessage#MSG_RECOGNITION_FAIL}, 
	 * indicates the recoginiton finished event, and it's status.  
	 */
	public final static int MSG_RECOGNITION_END 			= 34;
	
	/** Start to record the speech */
	public final static int MSG_RECORD_START 				= 35;
	/** Recording end. */
	public final static int MSG_RECORD_END					= 36;
	/** Recording Fail. */
	public final static int MSG_RECORD_FAIL					= 6;
	
}/*--- End of class CNPMessage ---*/
