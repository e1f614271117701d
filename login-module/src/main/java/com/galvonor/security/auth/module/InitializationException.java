package com.galvonor.security.auth.module;

import javax.security.auth.login.LoginException;

/**
 * <p>
 * Thrown by the login module's operations when its initialization failed. It is created in initialize()
 * and thrown by the next login, logout, abort or getRoleSets.
 * </p>
 */
public class InitializationException extends LoginException {

    /**
     * Creates the exception without a cause.
     *
     * @param message
     *            what went wrong
     */
    public InitializationException(String message) {
        super(message);
    }

    /**
     * Creates the exception with a cause.
     *
     * @param message
     *            what went wrong
     * @param cause
     *            the failure of the initialization
     */
    public InitializationException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }
}
