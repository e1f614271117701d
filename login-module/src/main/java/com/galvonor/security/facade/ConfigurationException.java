package com.galvonor.security.facade;

/**
 * <p>
 * Thrown when the configuration of the SecurityFacade or its AuthenticationManager is missing or bad.
 * </p>
 */
public class ConfigurationException extends Exception {

    /**
     * Creates the exception.
     *
     * @param message
     *            what went wrong
     * @param cause
     *            the underlying failure, may be null
     */
    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
