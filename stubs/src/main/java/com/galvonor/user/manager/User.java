/* Stand-in for the maker's user manager, which can't be had: a small working replacement. */
package com.galvonor.user.manager;

import com.galvonor.configuration.ConfigurationAccessException;
import com.galvonor.configuration.ConfigurationObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A user read from its record in a configuration: the record's name is the user's name, its properties
 * "id", "password" and "passwordDate" (yyyy-MM-dd, when the password was set), and each child a profile.
 */
public class User {

    /**
     * The user's id.
     */
    private final long id;

    /**
     * The user's name.
     */
    private final String name;

    /**
     * The user's password.
     */
    private final String password;

    /**
     * When the password was set.
     */
    private final Date passwordDate;

    /**
     * The user's profiles.
     */
    private final List<Profile> profiles = new ArrayList<>();

    /**
     * Reads a user from its record.
     *
     * @param record the user's record
     * @throws ConfigurationAccessException if a property can't be read
     * @throws RuntimeException if the id or the date is missing or malformed
     */
    public User(ConfigurationObject record) throws ConfigurationAccessException {
        this.name = record.getName();
        this.id = Long.parseLong((String) record.getPropertyValue("id"));
        this.password = (String) record.getPropertyValue("password");
        this.passwordDate = Date.from(LocalDate.parse((String) record.getPropertyValue("passwordDate"))
            .atStartOfDay(ZoneId.systemDefault()).toInstant());
        for (ConfigurationObject profile : record.getAllChildren()) {
            profiles.add(new Profile(profile));
        }
    }

    /**
     * Gets the user's id.
     *
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * Gets the user's name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the user's password.
     *
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * Gets when the password was set.
     *
     * @return the date
     */
    public Date getPasswordDate() {
        return passwordDate;
    }

    /**
     * Gets the user's profiles.
     *
     * @return the profiles
     */
    public List<Profile> getProfiles() {
        return profiles;
    }
}
