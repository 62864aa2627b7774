package com.tortafen.api.exception;

/** The app to call is not installed. */
public class NotInstalledException extends Exception {
    public NotInstalledException(String packageName) {
        super(packageName);
    }
}
