/* Stand-in for the maker's configuration API, which can't be had: a small working replacement. */
package com.galvonor.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named configuration node holding named properties and named child nodes, both kept in the order
 * they were added.
 */
public class ConfigurationObject {

    /**
     * The name of this node.
     */
    private final String name;

    /**
     * The property values by property name.
     */
    private final Map<String, Object> properties = new LinkedHashMap<>();

    /**
     * The child nodes by name.
     */
    private final Map<String, ConfigurationObject> children = new LinkedHashMap<>();

    /**
     * Creates a node without properties or children.
     *
     * @param name the name of the node
     */
    public ConfigurationObject(String name) {
        this.name = name;
    }

    /**
     * Gets the name of this node.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets a child node.
     *
     * @param childName the child's name
     * @return the child, or null if there is none of that name
     */
    public ConfigurationObject getChild(String childName) {
        return children.get(childName);
    }

    /**
     * Tells whether a child node exists.
     *
     * @param childName the child's name
     * @return true if there is a child of that name
     */
    public boolean containsChild(String childName) {
        return children.containsKey(childName);
    }

    /**
     * Gets all child nodes.
     *
     * @return the children, in the order they were added
     */
    public ConfigurationObject[] getAllChildren() {
        return children.values().toArray(new ConfigurationObject[0]);
    }

    /**
     * Adds a child node, replacing any child of the same name.
     *
     * @param child the child to add
     */
    public void addChild(ConfigurationObject child) {
        children.put(child.getName(), child);
    }

    /**
     * Tells whether a property exists.
     *
     * @param key the property's name
     * @return true if the property is set
     * @throws ConfigurationAccessException if the name is null or empty
     */
    public boolean containsProperty(String key) throws ConfigurationAccessException {
        return properties.containsKey(checkKey(key));
    }

    /**
     * Gets a property value.
     *
     * @param key the property's name
     * @return the value, or null if the property is not set
     * @throws ConfigurationAccessException if the name is null or empty
     */
    public Object getPropertyValue(String key) throws ConfigurationAccessException {
        return properties.get(checkKey(key));
    }

    /**
     * Sets a property value, replacing any earlier value.
     *
     * @param key the property's name
     * @param value the value, of any type
     * @throws ConfigurationAccessException if the name is null or empty
     */
    public void setPropertyValue(String key, Object value) throws ConfigurationAccessException {
        properties.put(checkKey(key), value);
    }

    /**
     * Gets the names of all properties.
     *
     * @return the names, in the order the properties were first set
     */
    public String[] getAllPropertyNames() {
        return properties.keySet().toArray(new String[0]);
    }

    /**
     * Rejects a null or empty property name.
     *
     * @param key the property's name
     * @return the name
     * @throws ConfigurationAccessException if the name is null or empty
     */
    private static String checkKey(String key) throws ConfigurationAccessException {
        if (key == null || key.isEmpty()) {
            throw new ConfigurationAccessException("A property name can't be null or empty.");
        }
        return key;
    }
}
