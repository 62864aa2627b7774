package com.tortafen.api.exception;

/** The call needs a logged-in member. */
public class LoginRequiredException extends Exception {
}
