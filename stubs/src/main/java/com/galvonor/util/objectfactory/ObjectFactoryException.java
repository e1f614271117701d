/* Stand-in for the maker's object factory, which can't be had: a small working replacement. */
package com.galvonor.util.objectfactory;

/**
 * The base of the object factory's failures.
 */
public class ObjectFactoryException extends Exception {

    /**
     * Creates the exception.
     *
     * @param message what went wrong
     * @param cause the underlying failure, may be null
     */
    public ObjectFactoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
