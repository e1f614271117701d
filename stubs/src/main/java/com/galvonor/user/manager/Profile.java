/* Stand-in for the maker's user manager, which can't be had: a small working replacement. */
package com.galvonor.user.manager;

import com.galvonor.configuration.ConfigurationAccessException;
import com.galvonor.configuration.ConfigurationObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A user's profile of one type, holding named attributes.
 */
public class Profile {

    /**
     * The profile's type.
     */
    private final String type;

    /**
     * The attributes by name.
     */
    private final Map<String, Attribute> attributes = new HashMap<>();

    /**
     * Reads a profile from its record: the record's name is the type, its properties are string
     * attributes, and each child is a Map attribute holding the child's properties.
     *
     * @param record the profile's record
     * @throws ConfigurationAccessException if a property can't be read
     */
    public Profile(ConfigurationObject record) throws ConfigurationAccessException {
        this.type = record.getName();
        for (String name : record.getAllPropertyNames()) {
            attributes.put(name, new Attribute(record.getPropertyValue(name)));
        }
        for (ConfigurationObject child : record.getAllChildren()) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (String name : child.getAllPropertyNames()) {
                values.put(name, child.getPropertyValue(name));
            }
            attributes.put(child.getName(), new Attribute(values));
        }
    }

    /**
     * Gets the profile's type.
     *
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * Gets an attribute.
     *
     * @param name the attribute's name
     * @return the attribute, or null if there is none of that name
     */
    public Attribute getAttribute(String name) {
        return attributes.get(name);
    }
}
