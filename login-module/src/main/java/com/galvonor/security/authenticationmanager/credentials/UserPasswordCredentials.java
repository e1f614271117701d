package com.galvonor.security.authenticationmanager.credentials;

import com.galvonor.security.authenticationmanager.Credentials;

/**
 * <p>
 * Credentials made of a user name and a password.
 * </p>
 */
public class UserPasswordCredentials implements Credentials {

    /**
     * The user name.
     */
    private final String userName;

    /**
     * The password.
     */
    private final String password;

    /**
     * Creates the credentials.
     *
     * @param userName
     *            the user name
     * @param password
     *            the password
     */
    public UserPasswordCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /**
     * Gets the user name.
     *
     * @return the user name
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Gets the password.
     *
     * @return the password
     */
    public String getPassword() {
        return password;
    }
}
