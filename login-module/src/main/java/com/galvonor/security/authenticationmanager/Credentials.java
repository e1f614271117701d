package com.galvonor.security.authenticationmanager;

/**
 * <p>
 * Marks what a user gives to prove who they are, such as a name and a password.
 * </p>
 */
public interface Credentials {
}
