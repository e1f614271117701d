/* Stand-in for the maker's configuration persistence, which can't be had: a small working replacement. */
package com.galvonor.configuration.persistence;

/**
 * Thrown when a namespace is defined more than once.
 */
public class NamespaceConflictException extends ConfigurationPersistenceException {

    /**
     * Creates the exception.
     *
     * @param message what went wrong
     */
    public NamespaceConflictException(String message) {
        super(message, null);
    }
}
