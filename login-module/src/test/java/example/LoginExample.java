package example;

import com.galvonor.security.auth.module.JBossLoginModule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.Principal;
import java.security.acl.Group;
import java.util.Collections;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Does JBoss's part for the login module: a security domain of this module with its JBoss options on the
 * shipped config.xml, a login through the JDK's JAAS with the name and password read from the standard
 * input, one line each, then logout. An empty name and password log in as the unauthenticated identity.
 */
public final class LoginExample {

    /**
     * No instances.
     */
    private LoginExample() {
    }

    /**
     * Logs in, prints the identity and the roles, and logs out.
     *
     * @param args not used
     * @throws LoginException if the login or the logout fails
     */
    public static void main(String[] args) throws LoginException {
        Map<String, String> options = Map.of("fileName", "config.xml", "password-stacking", "useFirstPass",
            "unauthenticatedIdentity", "guest");
        Configuration domain = new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return new AppConfigurationEntry[] {new AppConfigurationEntry(JBossLoginModule.class.getName(),
                    LoginModuleControlFlag.REQUIRED, options)};
            }
        };
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        CallbackHandler handler = callbacks -> {
            for (Callback callback : callbacks) {
                if (callback instanceof NameCallback) {
                    System.out.print(((NameCallback) callback).getPrompt());
                    ((NameCallback) callback).setName(readLine(in));
                } else if (callback instanceof PasswordCallback) {
                    System.out.print(((PasswordCallback) callback).getPrompt());
                    String password = readLine(in);
                    ((PasswordCallback) callback).setPassword(password == null ? null : password.toCharArray());
                } else {
                    throw new UnsupportedCallbackException(callback);
                }
            }
        };
        LoginContext context = new LoginContext("security", null, handler, domain);
        try {
            context.login();
        } catch (LoginException e) {
            System.out.println("Login failed: " + e + (e.getCause() == null ? "" : ", caused by " + e.getCause()));
            return;
        }
        for (Principal principal : context.getSubject().getPrincipals()) {
            if (principal instanceof Group) {
                System.out.println(principal.getName() + ": " + Collections.list(((Group) principal).members()));
            } else {
                System.out.println("Identity: " + principal.getName());
            }
        }
        context.logout();
        System.out.println("Logged out");
    }

    /**
     * Reads a line.
     *
     * @param in the input
     * @return the line, or null if it is empty or the input has ended
     * @throws IOException if the input can't be read
     */
    private static String readLine(BufferedReader in) throws IOException {
        String line = in.readLine();
        return line == null || line.isEmpty() ? null : line;
    }
}
