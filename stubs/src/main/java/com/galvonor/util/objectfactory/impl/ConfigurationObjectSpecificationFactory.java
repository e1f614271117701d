/* Stand-in for the maker's object factory, which can't be had: a small working replacement. */
package com.galvonor.util.objectfactory.impl;

import com.galvonor.configuration.ConfigurationAccessException;
import com.galvonor.configuration.ConfigurationObject;
import com.galvonor.util.objectfactory.SpecificationFactoryException;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads object specifications from a configuration object: each child is the specification whose key
 * is the child's name, its "type" property the class name, and its own children, in order, the
 * constructor's arguments, each with a "type" (String or boolean) and a "value" property.
 */
public class ConfigurationObjectSpecificationFactory {

    /**
     * The class names by key.
     */
    private final Map<String, String> types = new HashMap<>();

    /**
     * The constructor arguments by key: Strings and Booleans.
     */
    private final Map<String, Object[]> arguments = new HashMap<>();

    /**
     * Reads the specifications.
     *
     * @param configuration the configuration holding one child for each specification
     * @throws SpecificationFactoryException if a specification lacks its class name, or an argument its
     *             value or a known type
     */
    public ConfigurationObjectSpecificationFactory(ConfigurationObject configuration)
        throws SpecificationFactoryException {
        for (ConfigurationObject specification : configuration.getAllChildren()) {
            ConfigurationObject[] parameters = specification.getAllChildren();
            Object[] values = new Object[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                String type = getText(parameters[i], "type");
                String value = getText(parameters[i], "value");
                if ("boolean".equals(type) && value.matches("true|false")) {
                    values[i] = Boolean.valueOf(value);
                } else if ("String".equals(type)) {
                    values[i] = value;
                } else {
                    throw new SpecificationFactoryException("Bad argument " + parameters[i].getName() + " of "
                        + specification.getName(), null);
                }
            }
            types.put(specification.getName(), getText(specification, "type"));
            arguments.put(specification.getName(), values);
        }
    }

    /**
     * Gets the class name of a specification.
     *
     * @param key the key
     * @return the class name, or null if there is no specification of that key
     */
    public String getType(String key) {
        return types.get(key);
    }

    /**
     * Gets the constructor arguments of a specification.
     *
     * @param key the key
     * @return the arguments, or null if there is no specification of that key
     */
    public Object[] getArguments(String key) {
        return arguments.get(key);
    }

    /**
     * Gets a string property that a specification needs.
     *
     * @param object the configuration object
     * @param key the property's name
     * @return the value
     * @throws SpecificationFactoryException if the property is missing or not a string
     */
    private static String getText(ConfigurationObject object, String key) throws SpecificationFactoryException {
        try {
            Object value = object.getPropertyValue(key);
            if (value instanceof String) {
                return (String) value;
            }
        } catch (ConfigurationAccessException e) {
            throw new SpecificationFactoryException("Can't read " + key + " of " + object.getName(), e);
        }
        throw new SpecificationFactoryException("No " + key + " in " + object.getName(), null);
    }
}
