/* Stand-in for the maker's configuration API, which can't be had: a small working replacement. */
package com.galvonor.configuration;

/**
 * The base of the configuration API's failures.
 */
public class ConfigurationException extends Exception {

    /**
     * Creates the exception.
     *
     * @param message what went wrong
     * @param cause the underlying failure, may be null
     */
    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
