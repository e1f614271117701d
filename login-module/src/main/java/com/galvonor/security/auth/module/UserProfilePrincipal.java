package com.galvonor.security.auth.module;

import com.galvonor.security.authenticationmanager.Credentials;
import com.galvonor.user.manager.Profile;
import com.galvonor.util.errorhandling.ExceptionUtils;

import java.security.Principal;
import java.util.Objects;

/**
 * <p>
 * Extension of the java.security.Principal that holds the user id, user name, Profile and set of Credentials of
 * the authenticated user. The Profile and Credentials can be used in later operations.
 * </p>
 *
 * <p>
 * <strong> Thread Safety: </strong>
 * </p> <p>
 * This class is not thread safe as the user name and user id can be changed through the setters.
 * </p>
 *
 */
public class UserProfilePrincipal implements Principal {

    /**
     * <p>
     * Represents the profile to map. It would be set at the construction phase, and it can't be changed
     * once set. It is null only when created with just the user name.
     * </p>
     */
    private final Profile profile;

    /**
     * <p>
     * The user id of this principal. It would be set at the construction phase, and it can be modified by
     * the setter method. It can have any value.
     * </p>
     */
    private long userId;

    /**
     * <p>
     * The user name of the user associated with the profile. It would be set at the construction phase, and it
     * can be modified by the setter method.
     * </p>
     */
    private String userName;

    /**
     * The credential list. Which is used for the re-authentication. It would be set at the construction
     * phase, and it can't be changed once set. It can be null or empty.
     */
    private final Credentials[] credentials;

    /**
     * This is the constructor with user principal, user ID and user name. The credentials will be set
     * as null.
     *
     * @param profile
     *          the profile
     * @param userId
     *          the id of the user associated with the profile, it can have any value.
     * @param userName
     *          the username associated with the profile, it can't be null or empty.
     * @throws IllegalArgumentException
     *            if one of the parameters is null or userName is empty.
     */
    public UserProfilePrincipal(Profile profile, long userId, String userName) {
        // Delegates so that the same profile and name checks apply. Credentials stay null.
        this(profile, userId, userName, null);
    }

    /**
     * This is the constructor with just user name. The credentials is set to null, the userId is
     * set to default value.
     *
     * @param userName
     *          the username associated with the profile, can be null or empty.
     */
    public UserProfilePrincipal(String userName) {
        this.userName = userName;
        // This constructor does no validation. The profile is always null and the name may be null
        // or empty.
        this.profile = null;
        this.userId = 0;
        this.credentials = null;
    }

    /**
     * This is the constructor with user principal, user ID, user name and credentials.
     *
     * @param profile the profile
     * @param userId the id of the user associated with the profile, it can have any value.
     * @param username the username associated with the profile, it can't be null or empty.
     * @param credentials the credentials of a user.
     *
     * @throws IllegalArgumentException
     *          if profile is null or userName is null or empty.
     */
    public UserProfilePrincipal(Profile profile, long userId, String username, Credentials[] credentials) {
        // Validated before any field is assigned, so a rejected call leaves no object.
        ExceptionUtils.checkNull(profile, null, null, "profile should not be null.");
        ExceptionUtils.checkNullOrEmpty(username, null, null, "username should not be null or empty.");

        this.userId = userId;
        this.userName = username;
        this.profile = profile;
        // The array is kept as given, and getCredentials returns the same reference. Changes by a
        // caller are therefore visible here.
        this.credentials = credentials;
    }

    /**
     * <p>
     * Compares this UserProfilePrincipal object to the specified Principal .
     *
     * <p>
     * If the other object is a UserProfilePrincipal it compares the user name of the <code>User</code>,
     * otherwise returns false.
     * </p>
     *
     * @param another
     *            The other Principal to compare
     * @return true if the Principals are equal by the rule described above.
     */
    @Override
    public boolean equals(Object another) {
        if (another == this) {
            return true;
        } else if (another instanceof UserProfilePrincipal) {
            // Equality uses only the user name; profile, id and credentials are ignored. Two
            // principals with the same name but different profiles are equal, which counts for
            // isMember and subject principal sets.
            return Objects.equals(this.userName, ((UserProfilePrincipal) another).getName());
        } else {
            return false;
        }
    }

    /**
     * <p>
     * Return the name of the user for whom this Principal was created. Since UserProfilePrincipal represents
     * the user associated with the profile, the name corresponds to the name of the user associated with
     * the <code>Profile</code> this Principal was created for.
     * </p>
     *
     * @return The name of the Principal.
     */
    public String getName() {
        return this.userName;
    }

    /**
     * Set the username.
     * @param userName the userName to set.
     */
    public void setName(String userName) {
        // Renaming changes equals and hashCode. A principal already in a hash-based set or group
        // must not be renamed.
        this.userName = userName;
    }

    /**
     * <p>
     * Returns the hash code of the name.
     * </p>
     *
     * @return hash code of the name.
     */
    @Override
    public int hashCode() {
        // Consistent with equals: both use only the user name, which may be null.
        return Objects.hashCode(this.userName);
    }

    /**
     * <p>
     * Returns the string representation of this object. Simply returns the name of the associated user.
     * </p>
     *
     * @return User name.
     */
    @Override
    public String toString() {
        return this.userName;
    }

    /**
     * <p>
     * Simple getter for the <code>Profile</code> of this UserProfilePrincipal.
     * </p>
     *
     * @return The Profile associated with this UserProfilePrincipal.
     */
    public Profile getProfile() {
        return profile;
    }

    /**
     * <p>
     * Simple getter for the user id of this UserProfilePrincipal .
     * </p>
     *
     * @return The user id.
     */
    public long getUserId() {
        return userId;
    }

    /**
     * <p>
     * Simple setter for user id for this UserProfilePrincipal.
     * </p>
     *
     * @param userId
     *            The user ID.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * <p>
     * Simple getter for credentials of this UserProfilePrincipal .
     * </p>
     *
     * @return The credentials.
     */
    public Credentials[] getCredentials() {
        return credentials;
    }
}
