/* Stand-in for the maker's object factory, which can't be had: a small working replacement. */
package com.galvonor.util.objectfactory;

import com.galvonor.util.objectfactory.impl.ConfigurationObjectSpecificationFactory;

/**
 * Creates objects by key from their specifications: a class and its constructor's arguments.
 */
public class ObjectFactory {

    /**
     * The specifications of the objects.
     */
    private final ConfigurationObjectSpecificationFactory specifications;

    /**
     * Creates the factory.
     *
     * @param specifications the specifications of the objects
     */
    public ObjectFactory(ConfigurationObjectSpecificationFactory specifications) {
        this.specifications = specifications;
    }

    /**
     * Creates a new object from its specification.
     *
     * @param key the key of the specification
     * @return the new object
     * @throws InvalidClassSpecificationException if the key or its class is unknown, or the construction fails
     */
    public Object createObject(String key) throws InvalidClassSpecificationException {
        String type = specifications.getType(key);
        if (type == null) {
            throw new InvalidClassSpecificationException("No object specification for key " + key, null);
        }
        Object[] arguments = specifications.getArguments(key);
        Class<?>[] parameterTypes = new Class<?>[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            parameterTypes[i] = arguments[i] instanceof Boolean ? boolean.class : String.class;
        }
        try {
            return Class.forName(type).getConstructor(parameterTypes).newInstance(arguments);
        } catch (ReflectiveOperationException | LinkageError e) {
            throw new InvalidClassSpecificationException("Failed to create the object of key " + key, e);
        }
    }
}
