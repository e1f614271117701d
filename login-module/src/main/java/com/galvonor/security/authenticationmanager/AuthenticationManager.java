package com.galvonor.security.authenticationmanager;

import com.galvonor.user.manager.User;

/**
 * <p>
 * Checks the credentials a user gives against the user's stored ones.
 * </p>
 */
public interface AuthenticationManager {

    /**
     * Checks credentials.
     *
     * @param user
     *            the stored user
     * @param credentials
     *            the credentials given
     * @return true if the credentials prove the user's identity
     */
    boolean authenticate(User user, Credentials[] credentials);
}
