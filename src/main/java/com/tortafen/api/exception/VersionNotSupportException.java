package com.tortafen.api.exception;

/** The installed app is too old for the call. */
public class VersionNotSupportException extends Exception {
    public VersionNotSupportException(String packageName) {
        super(packageName);
    }
}
