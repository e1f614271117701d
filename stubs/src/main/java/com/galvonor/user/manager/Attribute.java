/* Stand-in for the maker's user manager, which can't be had: a small working replacement. */
package com.galvonor.user.manager;

import java.util.Collection;

/**
 * A profile attribute: a value and its type.
 */
public class Attribute {

    /**
     * The type, a collection when the value is a Collection.
     */
    private final AttributeType type;

    /**
     * The value.
     */
    private final Object value;

    /**
     * Creates the attribute.
     *
     * @param value the value
     */
    public Attribute(Object value) {
        this.type = new AttributeType(value instanceof Collection);
        this.value = value;
    }

    /**
     * Gets the type.
     *
     * @return the type
     */
    public AttributeType getType() {
        return type;
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public Object getValue() {
        return value;
    }
}
