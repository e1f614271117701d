package com.galvonor.security.facade.impl;

import com.galvonor.configuration.ConfigurationAccessException;
import com.galvonor.configuration.ConfigurationObject;
import com.galvonor.security.authenticationmanager.AuthenticationManager;
import com.galvonor.security.authenticationmanager.Credentials;
import com.galvonor.security.facade.AuthenticationException;
import com.galvonor.security.facade.ConfigurationException;
import com.galvonor.security.facade.ExpiredPasswordException;
import com.galvonor.security.facade.SecurityFacade;
import com.galvonor.security.facade.UsersGroupsRetrievalException;
import com.galvonor.user.manager.User;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * SecurityFacade over the user records of its configuration. It locks a user after a configured number of
 * failed logins in a row and refuses passwords older than a configured duration.
 * </p>
 * <p>
 * Its configuration holds the properties "maxFailedLoginTimesBeforeLock" (an Integer) and
 * "passwordDuration" (a Long, in milliseconds), and the child "users", one child for each user record.
 * </p>
 * <p>
 * <strong> Thread Safety: </strong> the failed login counts are shared by all instances and kept
 * thread-safe; the rest of an instance is used by one login module at a time.
 * </p>
 */
public class SimpleSecurityFacade implements SecurityFacade {

    /**
     * The failed logins in a row by user name, shared by all instances, as each login makes its own.
     */
    private static final Map<String, Integer> FAILED_LOGINS = new ConcurrentHashMap<>();

    /**
     * The number of failed logins in a row that locks a user.
     */
    private final int maxFailedLoginTimesBeforeLock;

    /**
     * How long a password is valid after it was set, in milliseconds.
     */
    private final long passwordDuration;

    /**
     * The user records, one child for each user, named by the user's name.
     */
    private final ConfigurationObject users;

    /**
     * The names of the users who logged in through this facade and have not logged out.
     */
    private final Set<String> loggedInUsers = new HashSet<>();

    /**
     * The manager that checks the credentials. It is set by setAuthenticationManager.
     */
    private AuthenticationManager authenticationManager;

    /**
     * Creates the facade from its configuration.
     *
     * @param configuration
     *            the configuration
     * @throws ConfigurationException
     *             if a property is missing or of the wrong type, or the user records are missing
     */
    public SimpleSecurityFacade(ConfigurationObject configuration) throws ConfigurationException {
        try {
            Object maxFailures = configuration.getPropertyValue("maxFailedLoginTimesBeforeLock");
            Object duration = configuration.getPropertyValue("passwordDuration");
            if (!(maxFailures instanceof Integer) || !(duration instanceof Long)) {
                throw new ConfigurationException("maxFailedLoginTimesBeforeLock must be an Integer and "
                    + "passwordDuration a Long", null);
            }
            this.maxFailedLoginTimesBeforeLock = (Integer) maxFailures;
            this.passwordDuration = (Long) duration;
        } catch (ConfigurationAccessException e) {
            throw new ConfigurationException("Failed to read the configuration", e);
        }
        this.users = configuration.getChild("users");
        if (users == null) {
            throw new ConfigurationException("The users child is missing", null);
        }
    }

    /**
     * Sets the manager that checks the credentials.
     *
     * @param authenticationManager
     *            the manager
     */
    public void setAuthenticationManager(AuthenticationManager authenticationManager) {
        this.authenticationManager = authenticationManager;
    }

    /**
     * Authenticates a user through the AuthenticationManager. A wrong password counts as a failed login;
     * a right one clears the count.
     *
     * @param userName
     *            the user's name
     * @param credentials
     *            the credentials the user gave
     * @return 1 if the user is authenticated, 0 if the user or the credentials are wrong
     * @throws IllegalStateException
     *             if no AuthenticationManager is set
     * @throws ExpiredPasswordException
     *             if the credentials are right but the password has expired
     * @throws AuthenticationException
     *             if the user is locked or can't be read
     */
    public int authenticate(String userName, Credentials[] credentials) throws AuthenticationException {
        if (authenticationManager == null) {
            throw new IllegalStateException("No AuthenticationManager is set");
        }
        User user;
        try {
            user = getUser(userName);
        } catch (UsersGroupsRetrievalException e) {
            throw new AuthenticationException("Failed to authenticate " + userName, e);
        }
        if (user == null) {
            return 0;
        }
        if (FAILED_LOGINS.getOrDefault(userName, 0) >= maxFailedLoginTimesBeforeLock) {
            throw new AuthenticationException("The account of " + userName + " is locked", null);
        }
        if (!authenticationManager.authenticate(user, credentials)) {
            FAILED_LOGINS.merge(userName, 1, Integer::sum);
            return 0;
        }
        FAILED_LOGINS.remove(userName);
        if (System.currentTimeMillis() - user.getPasswordDate().getTime() > passwordDuration) {
            throw new ExpiredPasswordException("The password of " + userName + " has expired");
        }
        loggedInUsers.add(userName);
        return 1;
    }

    /**
     * Gets a user from the user records.
     *
     * @param userName
     *            the user's name
     * @return the user, or null if there is no record of that name
     * @throws UsersGroupsRetrievalException
     *             if the user's record is bad
     */
    public User getUser(String userName) throws UsersGroupsRetrievalException {
        ConfigurationObject record = users.getChild(userName);
        try {
            return record == null ? null : new User(record);
        } catch (ConfigurationAccessException | RuntimeException e) {
            throw new UsersGroupsRetrievalException("Bad record of user " + userName, e);
        }
    }

    /**
     * Logs a user out.
     *
     * @param userName
     *            the user's name
     * @return true if the user had logged in through this facade, false otherwise
     */
    public boolean logOut(String userName) {
        return loggedInUsers.remove(userName);
    }
}
