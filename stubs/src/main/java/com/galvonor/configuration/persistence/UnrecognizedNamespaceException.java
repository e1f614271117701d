/* Stand-in for the maker's configuration persistence, which can't be had: a small working replacement. */
package com.galvonor.configuration.persistence;

/**
 * Thrown when an unknown namespace is asked for.
 */
public class UnrecognizedNamespaceException extends ConfigurationPersistenceException {

    /**
     * Creates the exception.
     *
     * @param message what went wrong
     */
    public UnrecognizedNamespaceException(String message) {
        super(message, null);
    }
}
