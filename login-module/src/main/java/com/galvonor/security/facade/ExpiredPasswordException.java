package com.galvonor.security.facade;

/**
 * <p>
 * Thrown when a user's password is older than the configured password duration.
 * </p>
 */
public class ExpiredPasswordException extends AuthenticationException {

    /**
     * Creates the exception.
     *
     * @param message
     *            what went wrong
     */
    public ExpiredPasswordException(String message) {
        super(message, null);
    }
}
