/* Stand-in for the maker's configuration persistence, which can't be had: a small working replacement. */
package com.galvonor.configuration.persistence;

/**
 * Thrown when a configuration file can't be parsed.
 */
public class ConfigurationParserException extends ConfigurationPersistenceException {

    /**
     * Creates the exception.
     *
     * @param message what went wrong
     * @param cause the underlying failure
     */
    public ConfigurationParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
