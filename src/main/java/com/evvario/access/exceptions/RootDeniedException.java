package com.evvario.access.exceptions;

/**
 * su refused to open a root shell.
 */
public class RootDeniedException extends Exception {
    public RootDeniedException(String message) {
        super(message);
    }
}
