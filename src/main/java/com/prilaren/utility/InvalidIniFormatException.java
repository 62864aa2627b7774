package com.prilaren.utility;

import java.io.IOException;

/**
 * A command ini line that CommandIni cannot parse.
 */
public class InvalidIniFormatException extends IOException {

	public InvalidIniFormatException(String message) {
		super(message);
	}
}
