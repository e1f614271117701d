/* Stand-in for the maker's configuration persistence, which can't be had: a small working replacement. */
package com.galvonor.configuration.persistence;

import com.galvonor.configuration.ConfigurationException;

/**
 * The base of the failures to read configuration files.
 */
public class ConfigurationPersistenceException extends ConfigurationException {

    /**
     * Creates the exception.
     *
     * @param message what went wrong
     * @param cause the underlying failure, may be null
     */
    public ConfigurationPersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
