package com.galvonor.security.facade;

import com.galvonor.security.authenticationmanager.Credentials;
import com.galvonor.user.manager.User;

/**
 * <p>
 * The single entry point through which the login module authenticates, looks up and logs out users.
 * </p>
 */
public interface SecurityFacade {

    /**
     * Authenticates a user.
     *
     * @param userName
     *            the user's name
     * @param credentials
     *            the credentials the user gave
     * @return 1 if the user is authenticated, 0 if the user or the credentials are wrong
     * @throws ExpiredPasswordException
     *             if the credentials are right but the password has expired
     * @throws AuthenticationException
     *             if the account is locked or the authentication fails
     */
    int authenticate(String userName, Credentials[] credentials) throws AuthenticationException;

    /**
     * Gets a user.
     *
     * @param userName
     *            the user's name
     * @return the user, or null if there is none of that name
     * @throws UsersGroupsRetrievalException
     *             if the user can't be retrieved
     */
    User getUser(String userName) throws UsersGroupsRetrievalException;

    /**
     * Logs a user out.
     *
     * @param userName
     *            the user's name
     * @return true if the user had logged in through this facade, false otherwise
     * @throws LogOutException
     *             if the log out fails
     */
    boolean logOut(String userName) throws LogOutException;
}
