package com.galvonor.security.groups.services;

/**
 * Thrown when an operation of the security groups services fails.
 */
public class SecurityGroupException extends Exception {

    /**
     * Creates the exception.
     *
     * @param message
     *            what went wrong
     * @param cause
     *            the underlying failure, may be null
     */
    public SecurityGroupException(String message, Throwable cause) {
        super(message, cause);
    }
}
