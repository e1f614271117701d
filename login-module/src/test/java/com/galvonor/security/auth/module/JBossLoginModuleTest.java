/*
 * Tests JBossLoginModule by logging in through the JDK's LoginContext against an in-memory
 * Configuration, so each module is created, initialized, and committed or aborted the way a
 * container does it. context() builds that LoginContext from one options map per stacked module.
 * Its callback handler answers with fixed credentials and records each prompt in the shared
 * prompts list. principal() and members() then read the resulting Subject.
 */
package com.galvonor.security.auth.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvonor.security.authenticationmanager.credentials.UserPasswordCredentials;
import com.galvonor.security.facade.AuthenticationException;
import com.galvonor.security.facade.ExpiredPasswordException;

import java.security.Principal;
import java.security.acl.Group;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.junit.jupiter.api.Test;

/**
 * Drives JBossLoginModule through the JDK's LoginContext, as JBoss does.
 */
class JBossLoginModuleTest {

    /**
     * The prompts of the callbacks the handler was given.
     */
    private final List<String> prompts = new ArrayList<>();

    /**
     * Makes a LoginContext whose domain stacks one module for each options map, and whose callback
     * handler answers with the given name and password.
     */
    private LoginContext context(String name, String password, Map<String, ?>... modules) throws LoginException {
        // There is one REQUIRED entry per options map, so the stacked test gets two modules that
        // run in order on the same Subject.
        AppConfigurationEntry[] entries = new AppConfigurationEntry[modules.length];
        for (int i = 0; i < modules.length; i++) {
            entries[i] = new AppConfigurationEntry(JBossLoginModule.class.getName(), LoginModuleControlFlag.REQUIRED,
                modules[i]);
        }
        // The entries are returned for any domain name, so the "test" name passed to LoginContext
        // needs no matching setup.
        Configuration domain = new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String domainName) {
                return entries;
            }
        };
        // The handler assumes the module passes the NameCallback first and the PasswordCallback
        // second; any other order fails with a ClassCastException. Each call adds two prompts, so
        // prompts.size() divided by two counts the handler calls.
        return new LoginContext("test", new Subject(), callbacks -> {
            prompts.add(((NameCallback) callbacks[0]).getPrompt());
            prompts.add(((PasswordCallback) callbacks[1]).getPrompt());
            ((NameCallback) callbacks[0]).setName(name);
            ((PasswordCallback) callbacks[1]).setPassword(password == null ? null : password.toCharArray());
        }, domain);
    }

    /**
     * The module options of the tests' configuration, with extra options.
     */
    private static Map<String, String> options(String... keysAndValues) {
        // Every call starts from test-config.xml, and extra pairs override it, so
        // options("configNamespace", "unknown") keeps the file but changes the namespace.
        Map<String, String> options = new HashMap<>(Map.of("fileName", "test-config.xml"));
        // The arguments are read as key, value pairs; an odd count fails on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            options.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return options;
    }

    /**
     * The subject's principal of a name and type.
     */
    private static <T extends Principal> T principal(Subject subject, String name, Class<T> type) {
        // orElseThrow makes a missing principal fail the test with NoSuchElementException rather
        // than returning null.
        return subject.getPrincipals(type).stream().filter(p -> p.getName().equals(name)).findFirst().orElseThrow();
    }

    /**
     * The names of a group's members.
     */
    private static List<String> members(Subject subject, String group) {
        List<String> names = new ArrayList<>();
        for (Principal member : Collections.list(principal(subject, group, Group.class).members())) {
            names.add(member.getName());
        }
        // Sorting makes the comparison independent of the group's enumeration order, so
        // List.of("admin", "user") matches however the roles were added.
        Collections.sort(names);
        return names;
    }

    @Test
    void initializesFromTheConfigurationFileOrFailsOnTheNextLogin() throws Exception {
        // A good configuration must log in first, so the failures below come only from the bad
        // options.
        context("alice", "alice-pass", options()).login();

        // The cases are a missing file, a namespace the file lacks, and a namespace with nothing
        // in it. Each must surface as InitializationException when login() runs.
        for (Map<String, String> bad : List.of(Map.of("fileName", "missing.xml"),
            options("configNamespace", "unknown"), options("configNamespace", "empty"))) {
            assertThrows(InitializationException.class, () -> context("alice", "alice-pass", bad).login());
        }
    }

    @Test
    void logsInWithNameAndPassword() throws Exception {
        // A wrong password is reported as FailedLoginException, not as a generic LoginException.
        assertThrows(FailedLoginException.class, () -> context("alice", "wrong", options()).login());

        LoginContext context = context("alice", "alice-pass", options());
        context.login();
        UserProfilePrincipal identity = principal(context.getSubject(), "alice", UserProfilePrincipal.class);
        assertEquals(1, identity.getUserId());
        assertEquals("security", identity.getProfile().getType());
        // The first credential carries the password that was typed, so the identity holds what the
        // handler supplied.
        UserPasswordCredentials credentials = (UserPasswordCredentials) identity.getCredentials()[0];
        assertEquals("alice-pass", credentials.getPassword());
    }

    @Test
    void commitAddsTheRolesAndTheCallerPrincipal() throws Exception {
        LoginContext context = context("alice", "alice-pass", options());
        context.login();
        assertEquals(List.of("admin", "user"), members(context.getSubject(), "Roles"));
        assertEquals(List.of("alice"), members(context.getSubject(), "CallerPrincipal"));
    }

    @Test
    void badRolesFailTheLogin() {
        // dave's roles hold a duplicate; erin's are a String, not a Map.
        assertThrows(LoginException.class, () -> context("dave", "dave-pass", options()).login());
        assertThrows(LoginException.class, () -> context("erin", "erin-pass", options()).login());
    }

    @Test
    void locksTheAccountAfterTheMaximumOfFailures() throws Exception {
        // Each iteration makes a fresh LoginContext, so the lock below works only if failure
        // counts outlive a single module instance.
        for (int i = 0; i < 2; i++) {
            assertThrows(FailedLoginException.class, () -> context("frank", "wrong", options()).login());
        }
        LoginException locked = assertThrows(FailedLoginException.class,
            () -> context("frank", "frank-pass", options()).login());
        // The lock raised inside the facade comes back wrapped as the cause of the
        // FailedLoginException.
        assertInstanceOf(AuthenticationException.class, locked.getCause());
    }

    @Test
    void refusesAnExpiredPassword() {
        LoginException expired = assertThrows(FailedLoginException.class,
            () -> context("carol", "carol-pass", options()).login());
        // The password is correct but too old, and that is told apart from a wrong password only
        // through the cause.
        assertInstanceOf(ExpiredPasswordException.class, expired.getCause());
    }

    @Test
    void logoutRemovesTheIdentity() throws Exception {
        LoginContext context = context("alice", "alice-pass", options());
        context.login();
        context.logout();
        // After logout(), the identity principal added at commit must be gone from the Subject.
        assertTrue(context.getSubject().getPrincipals(UserProfilePrincipal.class).isEmpty());
    }

    @Test
    void stackedModuleTakesTheSharedIdentity() throws Exception {
        // Both modules get useFirstPass, so the second must take the name and password the first
        // one stored.
        Map<String, String> stacked = options("password-stacking", "useFirstPass");
        LoginContext context = context("alice", "alice-pass", stacked, stacked);
        context.login();
        // Only the first module asked for the name and password.
        assertEquals(2, prompts.size());
        assertEquals(List.of("admin", "user"), members(context.getSubject(), "Roles"));
    }

    @Test
    void noNameAndNoPasswordLogInAsTheUnauthenticatedIdentity() throws Exception {
        // The handler sets a null name and a null password, which falls back to the guest identity
        // instead of failing.
        LoginContext context = context(null, null, options("unauthenticatedIdentity", "guest"));
        context.login();
        assertEquals(List.of("guest"), members(context.getSubject(), "Roles"));
    }

    @Test
    void callbacksComeFromTheConfiguredObjectFactory() {
        // The shipped config.xml, read by default, names the callbacks of its object factory.
        assertThrows(FailedLoginException.class, () -> context("nobody", "none", Map.of()).login());
        // With no fileName option the shipped config.xml is read, and these two prompts come from
        // its object factory's callbacks.
        assertEquals(List.of("Login name: ", "Password: "), prompts);
        assertFalse(prompts.contains("Username:"));
    }

    @Test
    void principalWithoutANameHashesAndCompares() {
        UserProfilePrincipal anonymous = new UserProfilePrincipal(null);
        // A null name must give equal hashCode and equals results for two separate principals, or
        // the HashSet lookup misses.
        assertTrue(new java.util.HashSet<>(List.of(anonymous)).contains(new UserProfilePrincipal(null)));
        assertFalse(anonymous.equals(new UserProfilePrincipal("alice")));
    }
}
