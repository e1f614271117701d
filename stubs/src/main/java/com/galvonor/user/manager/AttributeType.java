/* Stand-in for the maker's user manager, which can't be had: a small working replacement. */
package com.galvonor.user.manager;

/**
 * The type of a profile attribute.
 */
public class AttributeType {

    /**
     * Whether the attribute holds a collection of values.
     */
    private final boolean collection;

    /**
     * Creates the type.
     *
     * @param collection whether the attribute holds a collection of values
     */
    public AttributeType(boolean collection) {
        this.collection = collection;
    }

    /**
     * Tells whether the attribute holds a collection of values.
     *
     * @return true for a collection, false for a single value
     */
    public boolean isCollection() {
        return collection;
    }
}
