/*
 * Checked exception that carries only a message string.
 */
package com.tortafen.exception;

public class NoSuchIdException extends Exception {

	public NoSuchIdException(String message) {
		super(message);
	}
}
