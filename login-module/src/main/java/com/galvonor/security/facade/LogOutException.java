package com.galvonor.security.facade;

/**
 * <p>
 * Thrown when the SecurityFacade fails to log a user out.
 * </p>
 */
public class LogOutException extends Exception {

    /**
     * Creates the exception.
     *
     * @param message
     *            what went wrong
     */
    public LogOutException(String message) {
        super(message);
    }
}
