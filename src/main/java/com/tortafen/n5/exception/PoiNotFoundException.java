/*
 * Checked exception type that adds nothing to Exception.
 */
package com.tortafen.n5.exception;

public class PoiNotFoundException extends Exception {
}
