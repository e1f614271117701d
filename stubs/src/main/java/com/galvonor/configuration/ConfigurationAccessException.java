/* Stand-in for the maker's configuration API, which can't be had: a small working replacement. */
package com.galvonor.configuration;

/**
 * Thrown when a configuration item can't be accessed.
 */
public class ConfigurationAccessException extends ConfigurationException {

    /**
     * Creates the exception.
     *
     * @param message what went wrong
     */
    public ConfigurationAccessException(String message) {
        super(message, null);
    }
}
