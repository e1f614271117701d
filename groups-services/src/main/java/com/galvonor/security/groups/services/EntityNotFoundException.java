package com.galvonor.security.groups.services;

/**
 * Thrown when the entity an operation needs does not exist.
 */
public class EntityNotFoundException extends SecurityGroupException {

    /**
     * Creates the exception.
     *
     * @param message
     *            what went wrong
     */
    public EntityNotFoundException(String message) {
        super(message, null);
    }
}
