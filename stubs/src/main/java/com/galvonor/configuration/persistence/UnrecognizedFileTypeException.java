/* Stand-in for the maker's configuration persistence, which can't be had: a small working replacement. */
package com.galvonor.configuration.persistence;

/**
 * Thrown when the type of a configuration file, told by its extension, is not known.
 */
public class UnrecognizedFileTypeException extends ConfigurationPersistenceException {

    /**
     * Creates the exception.
     *
     * @param message what went wrong
     */
    public UnrecognizedFileTypeException(String message) {
        super(message, null);
    }
}
