package com.tortafen.ui.navi;

/** Thrown when a target handed to the map screen has no valid position. */
public class TargetException extends Exception {

    public TargetException(String message) {
        super(message);
    }
}
