package com.tortafen.api.exception;

/** The other app could not take the request. */
public class ApiException extends Exception {
    public ApiException(Throwable cause) {
        super(cause);
    }
}
