/* Stand-in for the maker's object factory, which can't be had: a small working replacement. */
package com.galvonor.util.objectfactory;

/**
 * Thrown when an object can't be created: its key or class is unknown, or its construction fails.
 */
public class InvalidClassSpecificationException extends ObjectFactoryException {

    /**
     * Creates the exception.
     *
     * @param message what went wrong
     * @param cause the underlying failure, may be null
     */
    public InvalidClassSpecificationException(String message, Throwable cause) {
        super(message, cause);
    }
}
