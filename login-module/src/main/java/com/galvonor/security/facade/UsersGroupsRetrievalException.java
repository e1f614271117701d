package com.galvonor.security.facade;

/**
 * <p>
 * Thrown when the SecurityFacade fails to retrieve a user.
 * </p>
 */
public class UsersGroupsRetrievalException extends Exception {

    /**
     * Creates the exception.
     *
     * @param message
     *            what went wrong
     * @param cause
     *            the underlying failure, may be null
     */
    public UsersGroupsRetrievalException(String message, Throwable cause) {
        super(message, cause);
    }
}
