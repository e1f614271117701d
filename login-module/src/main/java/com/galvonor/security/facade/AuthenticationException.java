package com.galvonor.security.facade;

/**
 * <p>
 * Thrown when the SecurityFacade can't authenticate a user, for example a locked one.
 * </p>
 */
public class AuthenticationException extends Exception {

    /**
     * Creates the exception.
     *
     * @param message
     *            what went wrong
     * @param cause
     *            the underlying failure, may be null
     */
    public AuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
