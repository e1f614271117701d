package com.galvonor.security.authenticationmanager.impl;

import com.galvonor.security.authenticationmanager.AuthenticationManager;
import com.galvonor.security.authenticationmanager.Credentials;
import com.galvonor.security.authenticationmanager.credentials.UserPasswordCredentials;
import com.galvonor.user.manager.User;

/**
 * <p>
 * AuthenticationManager that accepts UserPasswordCredentials holding the user's name and stored password.
 * </p>
 */
public class UserPasswordAuthenticationManager implements AuthenticationManager {

    /**
     * Checks the credentials against the user's name and stored password.
     *
     * @param user
     *            the stored user
     * @param credentials
     *            the credentials given
     * @return true if any of them is a UserPasswordCredentials with the user's name and password
     */
    public boolean authenticate(User user, Credentials[] credentials) {
        for (Credentials credential : credentials) {
            if (credential instanceof UserPasswordCredentials) {
                UserPasswordCredentials given = (UserPasswordCredentials) credential;
                if (user.getName().equals(given.getUserName()) && user.getPassword().equals(given.getPassword())) {
                    return true;
                }
            }
        }
        return false;
    }
}
