package com.galvonor.security.groups.services.dto;

/**
 * A user as the security groups services see it.
 *
 * This class is immutable and thread safe.
 */
public class UserDTO {

    /**
     * The user's id.
     */
    private final long id;

    /**
     * The user's handle.
     */
    private final String handle;

    /**
     * The user's first name.
     */
    private final String firstName;

    /**
     * The user's last name.
     */
    private final String lastName;

    /**
     * The user's e-mail address.
     */
    private final String email;

    /**
     * Creates the user.
     *
     * @param id
     *            the id
     * @param handle
     *            the handle
     * @param firstName
     *            the first name
     * @param lastName
     *            the last name
     * @param email
     *            the e-mail address
     */
    public UserDTO(long id, String handle, String firstName, String lastName, String email) {
        this.id = id;
        this.handle = handle;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @return the handle
     */
    public String getHandle() {
        return handle;
    }

    /**
     * @return the first name
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * @return the last name
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * @return the e-mail address
     */
    public String getEmail() {
        return email;
    }

    /**
     * @return the fields, for reading
     */
    @Override
    public String toString() {
        return "UserDTO[id=" + id + ", handle=" + handle + ", firstName=" + firstName + ", lastName=" + lastName
            + ", email=" + email + "]";
    }
}
