package com.tortafen.account.model;

/** An account call that failed, with the reason as its message. */
public class TortafenException extends Exception {
    public TortafenException(String message) {
        super(message);
    }
}
