/* Stand-in for the maker's object factory, which can't be had: a small working replacement. */
package com.galvonor.util.objectfactory;

/**
 * Thrown when object specifications are malformed.
 */
public class SpecificationFactoryException extends Exception {

    /**
     * Creates the exception.
     *
     * @param message what went wrong
     * @param cause the underlying failure, may be null
     */
    public SpecificationFactoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
