package com.galvonor.security.auth.module;

import com.galvonor.configuration.ConfigurationAccessException;
import com.galvonor.configuration.ConfigurationObject;
import com.galvonor.configuration.persistence.ConfigurationFileManager;
import com.galvonor.configuration.persistence.ConfigurationParserException;
import com.galvonor.configuration.persistence.ConfigurationPersistenceException;
import com.galvonor.configuration.persistence.NamespaceConflictException;
import com.galvonor.configuration.persistence.UnrecognizedFileTypeException;
import com.galvonor.configuration.persistence.UnrecognizedNamespaceException;
import com.galvonor.security.authenticationmanager.AuthenticationManager;
import com.galvonor.security.authenticationmanager.Credentials;
import com.galvonor.security.authenticationmanager.configuration.AuthenticationManagerFactory;
import com.galvonor.security.authenticationmanager.credentials.UserPasswordCredentials;
import com.galvonor.security.facade.AuthenticationException;
import com.galvonor.security.facade.ConfigurationException;
import com.galvonor.security.facade.ExpiredPasswordException;
import com.galvonor.security.facade.LogOutException;
import com.galvonor.security.facade.SecurityFacade;
import com.galvonor.security.facade.UsersGroupsRetrievalException;
import com.galvonor.security.facade.impl.SimpleSecurityFacade;
import com.galvonor.user.manager.Attribute;
import com.galvonor.user.manager.AttributeType;
import com.galvonor.user.manager.Profile;
import com.galvonor.user.manager.User;
import com.galvonor.util.errorhandling.ExceptionUtils;
import com.galvonor.util.objectfactory.InvalidClassSpecificationException;
import com.galvonor.util.objectfactory.ObjectFactory;
import com.galvonor.util.objectfactory.ObjectFactoryException;
import com.galvonor.util.objectfactory.SpecificationFactoryException;
import com.galvonor.util.objectfactory.impl.ConfigurationObjectSpecificationFactory;

import java.io.IOException;
import java.security.Principal;
import java.security.acl.Group;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.jboss.security.SimpleGroup;
import org.jboss.security.auth.spi.AbstractServerLoginModule;

/**
 * <p>
 * Concrete implementation of the JBoss login module. This login module authenticates the user using the
 * SecurityFacade.
 * </p>
 *
 * <p>
 * <strong> Thread Safety: </strong>
 * </p> <p>
 * This class is not thread-safe as the superclass can not guarantee the thread safety. But we can make it thread
 * safety as one instance of it is only used by one thread.
 * </p>
 *
 */
public class JBossLoginModule extends AbstractServerLoginModule {

    /**
     * <p>
     * This constant defines the method name of the login.
     * </p>
     */
    private static final String LOGIN_METHOD = "login";

    /**
     * <p>
     * This constant defines the method name of the abort.
     * </p>
     */
    private static final String ABORT_METHOD = "abort";

    /**
     * <p>
     * This constant defines the method name of the logout.
     * </p>
     */
    private static final String LOGOUT_METHOD = "logout";

    /**
     * <p>
     * This constant defines the method name of the getRoleSets.
     * </p>
     */
    private static final String GET_ROLESETS_METHOD = "getRoleSets";

    /**
     * <p>
     * This constant defines the key for user profile key representing the Roles to look up.
     * </p>
     */
    private static final String USER_PROFILE_ROLES = "roles";

    /**
     * <p>
     * This constant defines the name of the group to retrieve the roles from Profile.
     * </p>
     */
    private static final String ROLES = "Roles";

    /**
     * <p>
     * This constant defines the name of the group to retrieve the identity.
     * </p>
     */
    private static final String CALLERPRINCIPAL = "CallerPrincipal";

    /**
     * <p>
     * This contains the name of the shared state object representing the user.
     * </p>
     */
    private static final String USERNAME = "javax.security.auth.login.name";

    /**
     * <p>
     * This contains the name of the shared state object representing the password.
     * </p>
     */
    private static final String PASSWORD = "javax.security.auth.login.password";

    /**
     * <p>
     * This constant defines the flag that indicates the prompt of the nameCallback.
     * </p>
     */
    private static final String USERNAME_PROMPT = "Username:";

    /**
     * <p>
     * This constant defines the flag that indicates the prompt of the passwordCallback.
     * </p>
     */
    private static final String PASSWORD_PROMPT = "Password:";

    /**
     * <p>
     * This constant defines the key for configuration manager used to load the configuration file of
     * JBossLoginModule .
     * </p>
     */
    private static final String FILENAME = "fileName";

    /**
     * <p>
     * This constant defines the key for configuration manager used to load the configuration object of
     * JBossLoginModule .
     * </p>
     */
    private static final String NAMESPACE = "configNamespace";

    /**
     * <p>
     * This constant defines the default namespace for getting the configuration form the ConfigManager.
     * </p>
     */
    private static final String DEFAULT_NAMESPACE = "com.galvonor.security.auth.module";

    /**
     * <p>
     * Represents the key for the configuration of the used ObjectFactory instance.
     * </p>
     */
    private static final String OF_CHILD_KEY = "objectFactoryChild";

    /**
     * <p>
     * Represents the key for the configuration of the used SecurityFacade instance.
     * </p>
     */
    private static final String SECURITY_FACADE_CHILD_KEY = "securityFacadeChild";

    /**
     * <p>
     * Represents the key for the configuration of the used AuthenticationManager instance.
     * </p>
     */
    private static final String AUTHENTICATION_MANAGER_CHILD_KEY = "authenticationManagerChild";

    /**
     * <p>
     * Represents the optional attribute for the key for Callback created by the object factory which prompts
     * for the user name.
     * </p>
     */
    private static final String NAME_CALLBACK_KEY = "nameCallbackKey";

    /**
     * <p>
     * Represents the optional attribute for the key for Callback created by the object factory which prompts
     * for the password.
     * </p>
     */
    private static final String PASSWORD_CALLBACK_KEY = "passwordCallbackKey";

    /**
     * <p>
     * The created object factory for the key-Callback mapping. It is possible that each application has its
     * own UI interface which will come with different Callback. So here use ObjectFactory to create the
     * Callback thus the application can change the Callback implementation without having to change this
     * module.
     * </p> <p>
     * The ObjectFactory can be initialized at initialize(...) method, used at the requestUsernameAndPassword()
     * method. It is null when no callback key is configured or the initialization failed.
     * </p>
     */
    private ObjectFactory callBackObjectFactory;

    /**
     * <p>
     * The initialization exception instance used to store the exception that occurred during the
     * initialization.
     * </p> <p>
     * This variable is reset and set in the initialize() method. Other methods can only query the instance.
     * It is null when no exception occurs.
     * </p>
     */
    private InitializationException initializationException;

    /**
     * This field stores the primary identity which is a UserProfilePrincipal instance.
     */
    private UserProfilePrincipal identity;

    /**
     * <p>
     * Represents the SecurityFacade instance which is used to fulfill this login module functionality.
     * </p><p>
     * This variable is initialized at the initialize() method. It is null if the initialization failed.
     * </p>
     */
    private SecurityFacade securityFacade;

    /**
     * <p>
     * The used callback key to prompt for the user name.
     * </p> <p>
     * This variable is optional and can be present in the configuration. It is initialized at the setCallBacks()
     * method called in the initialize() method. It can be null, but not empty.
     * </p><p>
     * If provided, it and the password callback key represented by the PASSWORD_CALLBACK_KEY variable should
     * be able to create a Callback instance with the ObjectFactory instance represented by the
     * objectFactoryChild configuration parameter.
     * </p>
     */
    private String nameCallbackKey;

    /**
     * <p>
     * The used callback key to prompt for the password.
     * </p> <p>
     * This variable is optional and can be present in the configuration. It is initialized at the setCallBacks()
     * method called in the initialize() method. It can be null, but not empty.
     * </p><p>
     * If provided, it and the user name callback key represented by the NAME_CALLBACK_KEY variable should
     * be able to create a Callback instance with the ObjectFactory instance represented by the
     * objectFactoryChild configuration parameter.
     * </p>
     */
    private String passwordCallbackKey;

    /**
     * Flag for indicate whether the last login() method call is through SecurityFacade .
     *
     * <p>
     * It is set to true in the login() method whenever it uses the SecurityFacade to login. It is used in
     * the handleLogoutOrAbort(...) method to decide whether to log out through the SecurityFacade. It is
     * reset to false at the start of login() and after logout() or abort().
     * </p>
     */
    private boolean useSecurityFacade = false;

    /**
    * <p>
    * Initialize the LoginModule. This method is called by the login Context after this LoginModule has been
    * instantiated. The purpose of this method is to initialize this LoginModule with the relevant
    * information.
    * </p>
    * <p>
    * First it check the parameters validity. The parameters should not be null. Then call the super class's
    * initialize() method. After that, reset all the member variables to the initial state to make it possible
    * to allow the initialize(...) method can be called repeatedly. Then get the configuration by calling the
    * getConfiguration(...) method with the options Map. Then call the setCallBacks method with the
    * configuration object to initialize the callback keys. After that create the ObjectFactory instance with
    * the objectFactoryChild configuration of the configuration object (if any callback key is present). Then
    * create the SecurityFacade instance with the securityFacadeChild configuration object. And then create the
    * AuthenticationManager instance with the authenticationManagerChild configuration object and pass it to
    * the setAuthenticationManager method. Any failure during the configuration is stored as the
    * initialization exception.
    * </p>
    *
     * @param subject
     *            the subject to be authenticated, can not be <code>null</code>.
     * @param callbackHandler
     *            the callbackHandler to handle the callbacks, can not be <code>null</code>.
     * @param sharedState
     *            shared LoginModule state configuration shared between multiple LoginModule, can not be
     *            <code>null</code>.
     * @param options
     *            the options for the LoginModule configuration, can not be <code>null</code>. If no
     *            namespace is specified in map, "DEFAULT_NAMESPACE" will be the namespace to get the
     *            configuration object.
     * @throws IllegalArgumentException
     *             if any one of the parameters is null.
     */
    @Override
	public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
        // check parameters
        checkArgumentPassedForInitialization(subject, callbackHandler, sharedState, options);
        // The superclass stores the subject, callback handler, shared state and options, which
        // login() reads later. It runs before the configuration is read, so it also runs when the
        // configuration fails.
        super.initialize(subject, callbackHandler, sharedState, options);
        this.initializationException = null;
        // Clearing the stored exception and the fields lets initialize run again on the same
        // instance without a previous failure or facade surviving.
        reset();
        try {
            ConfigurationObject configurationObject = getConfiguration(options);
            ConfigurationObject securityFacadeChild = configurationObject
                .getChild(SECURITY_FACADE_CHILD_KEY);
            // On this early return securityFacade stays null and the stored exception is set.
            // Every later operation rethrows that exception.
            if (securityFacadeChild == null) {
                setInitializationException("the " + SECURITY_FACADE_CHILD_KEY + " config can't found", null);
                return;
            }
            setCallBacks(configurationObject);
            ConfigurationObject objectFactoryChild = null;
            // if set use nameCallbackKey or passwordCallbackKey,
            // then create ObjectFacoty instance to create them
            if (nameCallbackKey != null || passwordCallbackKey != null) {
                // The object factory child is required only when at least one callback key is
                // configured. Without keys the default NameCallback and PasswordCallback are used.
                objectFactoryChild = configurationObject.getChild(OF_CHILD_KEY);
                if (objectFactoryChild == null) {
                    setInitializationException("the " + OF_CHILD_KEY + " config can't found", null);
                    return;
                }
                callBackObjectFactory = new ObjectFactory(new ConfigurationObjectSpecificationFactory(
                    objectFactoryChild));
            }
            // Must run before SimpleSecurityFacade is built. It rewrites the two string properties
            // as Integer and Long inside the configuration object. A missing value reads as null,
            // which objectToString rejects with ClassCastException; a non-numeric value ends in
            // NumberFormatException. Both are caught below.
            patchForSecurityFacadeChildConfig(securityFacadeChild);
            securityFacade = new SimpleSecurityFacade(securityFacadeChild);
            // The manager is injected after construction. The cast holds because securityFacade
            // was just created as a SimpleSecurityFacade.
            AuthenticationManager am = AuthenticationManagerFactory
                .getAuthenticationManager(configurationObject.getChild(AUTHENTICATION_MANAGER_CHILD_KEY));
            ((SimpleSecurityFacade) securityFacade).setAuthenticationManager(am);
        } catch (NumberFormatException e) {
            // NumberFormatException extends IllegalArgumentException, so this handler must stay
            // above the IllegalArgumentException one, or the code does not compile. Each failure
            // is stored rather than thrown, and the next login, logout, abort or getRoleSets call
            // rethrows it.
            setInitializationException("Failed  to convert the string to int or long", e);
        } catch (IllegalArgumentException e) {
            // Also reached when objectToString finds a blank file name, namespace or callback key.
            setInitializationException("the String parameter should not be null or empty", e);
        } catch (ClassCastException e) {
            // Also reached when one of those values is not a String.
            setInitializationException("Failed to get String instance property", e);
        } catch (IOException e) {
            setInitializationException("Failed to open config file", e);
        } catch (ConfigurationException e) {
            setInitializationException("the configuration is bad", e);
        } catch (SpecificationFactoryException e) {
            setInitializationException("Failed to create specification  factory", e);
        } catch (ConfigurationPersistenceException e) {
            setInitializationException("Failed to get the configuration with the giving namespace", e);
        } catch (com.galvonor.configuration.ConfigurationException e) {
            // This is the configuration API's exception, kept apart by its full name from the
            // facade's ConfigurationException handled above.
            setInitializationException("Failed to get the configuration with the giving namespace", e);
        } catch (ObjectFactoryException e) {
            setInitializationException("Failed to create the AuthenticationManager instance", e);
        }
    }

    /**
     * <p>
     * Initialize the callback keys.
     * </p>
     *
     * @param configurationObject
     *            the configurationObject
     * @throws ConfigurationAccessException
     *             if failed to get the needed configuration item from the ConfigurationObject instance.
     */
    private void setCallBacks(ConfigurationObject configurationObject) throws ConfigurationAccessException {
        Object objectValue = null;
        // A key is set only when its property exists. objectToString rejects non-String and blank
        // values, so a configured key is never empty.
        if (configurationObject.containsProperty(NAME_CALLBACK_KEY)) {
            objectValue = configurationObject.getPropertyValue(NAME_CALLBACK_KEY);
            nameCallbackKey = objectToString(objectValue, NAME_CALLBACK_KEY);
        }
        if (configurationObject.containsProperty(PASSWORD_CALLBACK_KEY)) {
            objectValue = configurationObject.getPropertyValue(PASSWORD_CALLBACK_KEY);
            passwordCallbackKey = objectToString(objectValue, PASSWORD_CALLBACK_KEY);
        }
    }

    /**
     * <p>
     * Get the configuration from configuration manager based on the "fileName" and the name of namespace.
     * </p>
     * <p>
     * If the namespace is not specified, DEFAULT_NAMESPACE is used instead. (And we assign the topest element
     * as the configuration if the child number is 1)
     * </p>
     *
     * @param options
     *            the options for the LoginModule configuration, should not be <code>null</code>.
     * @return ConfigurationObject
     *             the configuration object
     * @throws IOException
     *             when some failure occurs during reading the configuration file.
     * @throws ConfigurationParserException
     *             If an error occurs when parsing the XML.
     * @throws ConfigurationAccessException
     *             If a configuration item cannot be accessed.
     * @throws NamespaceConflictException
     *             If two or more property files defined properties with a matching namespace.
     * @throws UnrecognizedFileTypeException
     *             If the type of the specified file (based on extension) cannot be recognized.
     * @throws UnrecognizedNamespaceException
     *             If the provided namespace is unknown.
     */
    private ConfigurationObject getConfiguration(Map options) throws IOException, ConfigurationParserException,
        NamespaceConflictException, UnrecognizedFileTypeException, UnrecognizedNamespaceException,
        ConfigurationAccessException {
        // get configuration manager
        ConfigurationFileManager cfm = null;
        // check the fileName
        Object objectValue = null;
        // Without a file name option, the default ConfigurationFileManager constructor is used.
        if (options.containsKey(FILENAME)) {
            objectValue = options.get(FILENAME);
            String fileName = objectToString(objectValue, FILENAME);
            cfm = new ConfigurationFileManager(fileName);
        } else {
            cfm = new ConfigurationFileManager();
        }

        ConfigurationObject configObj = null;
        // Without a namespace option, DEFAULT_NAMESPACE is used.
        if (options.containsKey(NAMESPACE)) {
            objectValue = options.get(NAMESPACE);
            String configNamespace = objectToString(objectValue, NAMESPACE);
            configObj = cfm.getConfiguration(configNamespace);
        } else {
            configObj = cfm.getConfiguration(DEFAULT_NAMESPACE);
        }
        // A namespace without securityFacadeChild but with exactly one child uses that child as
        // the root. This allows configuration wrapped in one enclosing element. With zero or
        // several children the object is returned unchanged, and initialize then fails on the
        // missing securityFacadeChild.
        if (!configObj.containsChild(SECURITY_FACADE_CHILD_KEY)) {
            ConfigurationObject[] children = configObj.getAllChildren();
            if (children.length == 1) {
                String rootName = children[0].getName();
                configObj = configObj.getChild(rootName);
            }
        }
        return configObj;
    }

    /**
     * This method is to apply patch for the SimpleSecurityFacade config.
     *
     * @param securityFacadeChild
     *            the SimpleSecurityFacade config
     * @throws com.galvonor.configuration.ConfigurationException
     *             If a configuration-related error occurs.
     */
    private void patchForSecurityFacadeChildConfig(ConfigurationObject securityFacadeChild)
        throws com.galvonor.configuration.ConfigurationException {
        Object numberObject = securityFacadeChild.getPropertyValue("maxFailedLoginTimesBeforeLock");
        // Example: "3" becomes Integer 3. " 3" passes objectToString, because only the blank check
        // trims, but new Integer(" 3") throws NumberFormatException.
        Integer failedLogintimes = new Integer(objectToString(numberObject, "maxFailedLoginTimesBeforeLock"));
        securityFacadeChild.setPropertyValue("maxFailedLoginTimesBeforeLock", failedLogintimes);

        numberObject = securityFacadeChild.getPropertyValue("passwordDuration");
        Long passwordDuration = new Long(objectToString(numberObject, "passwordDuration"));
        securityFacadeChild.setPropertyValue("passwordDuration", passwordDuration);
    }

    /**
     * The object is not null, and should be type of String and not empty.
     *
     * @param objectValue
     *            the object value
     * @param errorMsg
     *            the error message
     * @return String the String instance
     * @throws IllegalArgumentException
     *             if the object value is empty.
     * @throws ClassCastException
     *             if the object is not of type String
     */
    private String objectToString(Object objectValue, String errorMsg) {
        // null fails the instanceof test, so a missing value is reported as ClassCastException,
        // not IllegalArgumentException.
        if (!(objectValue instanceof String)) {
            throw new ClassCastException(errorMsg + "  is not type of String");
        }
        // "  " is rejected, but the returned value is not trimmed.
        if (((String) objectValue).trim().length() == 0) {
            throw new IllegalArgumentException(errorMsg + "  cannot be empty string if present");
        }
        return (String) objectValue;
    }

    /**
     * <p>
     * Reset the member variable to construction status.
     * </p>
     */
    private void reset() {
        // The stored exception, identity and useSecurityFacade are left as they are.
        // setInitializationException relies on the stored exception surviving this call.
        callBackObjectFactory = null;
        securityFacade = null;
        nameCallbackKey = null;
        passwordCallbackKey = null;
    }

    /**
    * <p>
    * All of the needed information is already set up in the initialize phase. In the login, first the login
    * method is invoked on the superclass; if it succeeds, the identity stored in the shared state is used.
    * Otherwise the username and password are requested through the callbacks and the SecurityFacade is used to
    * authenticate the user. If both the username and password are null, the unauthenticated identity is used.
    * </p>
    * <p>
    * The loginOk property is kept as false while the operations which can throw LoginException are performed.
    * </p>
    *
     * @return boolean denoting whether login has succeeded or not.
     * @throws LoginException If there is any initialization exception encountered, or if there is any problem
     *             during the login operation, including, call the super's login() method failed, retrieve
     *             username or password failed, retrieve failed due to unsupported callback and login through
     *             SecurityFacade failed.
     */
    @Override
	public boolean login() throws LoginException {
        // Throws the stored initialization failure, or IllegalStateException if initialize never
        // completed.
        ensureInitialized(LOGIN_METHOD);

        // reset indicating it is not create UserProfilePrincipal from the single instance
        useSecurityFacade = false;
        // Clears any principal left from an earlier login. A failed attempt then leaves no stale
        // identity, and getRoleSets reports that no one is logged in.
        identity = null;
        // invoke the login() method
        if (super.login()) { // there is an identity stored in the
            // SharedState just use it
            Object stackedIdentity = sharedState.get(JBossLoginModule.USERNAME);
            // loginOk stays false while setPrimaryIdentity can throw, so a failure leaves the
            // module marked as not logged in. The shared state is not rewritten on this path.
            super.loginOk = false;
            setPrimaryIdentity(stackedIdentity);
            super.loginOk = true;
            return true;
        }
        // login fails
        super.loginOk = false;

        // Only a null name together with a null password counts as anonymous. An empty name with a
        // null password still goes to the facade. The anonymous path needs an unauthenticated
        // identity from the superclass options, because setPrimaryIdentity rejects null.
        String[] callBackResults = requestUsernameAndPassword();
        String username = callBackResults[0];
        String password = callBackResults[1];
        // if both username and password are null, skip authentication through the SecurityFacade
        if (username == null && password == null) {
            // set the identity to the unauthenticatedIdentity
            setPrimaryIdentity(super.getUnauthenticatedIdentity());
            super.log.trace("Authenticating as unauthenticatedIdentity: " + identity);
        } else {
            // log through the security Facade
            Credentials[] credentials = handleLoginThroughSecurityFacade(username, password);
            // the attached identity instance to the subject
            identity = createUserProfilePrincipal(username, credentials);
            // Tells handleLogoutOrAbort that the facade must also log this user out.
            useSecurityFacade = true;
        }
        // if the credential information is to be shared, add the username and password
        // to the shared state map
        if (getUseFirstPass()) {
            // Stores the plain name and password so later stacked modules can reuse them. On the
            // anonymous path both values are null.
            this.sharedState.put(JBossLoginModule.USERNAME, username);
            this.sharedState.put(JBossLoginModule.PASSWORD, password);
        }
        super.loginOk = true;
        return true;
    }

    /**
     * <p>
     * The SecurityFacade is used to logout the user (if the login went through it), then the logout( ) of
     * the superclass is called. If either of these operations fails, an error occurs.
     * </p>
     *
     * @return boolean denoting whether logout has succeeded or not.
     * @throws LoginException
     *             If there is any initialization exception encountered, or if there is any problem during the
     *             logout operation, including, log out through SecurityFacade failed.
     */
    @Override
	public boolean logout() throws LoginException {
        return handleLogoutOrAbort(true);
    }

    /**
     * <p>
     * The SecurityFacade is used to logout the user (if the login went through it), then the identity is
     * removed from the subject and the abort( ) method of the superclass is called. If either of these
     * operations fails, an error occurs.
     * </p>
     *
     * @return boolean denoting whether abort has succeeded or not.
     * @throws LoginException If there is any initialization exception encountered, or if there is any problem
     *             during the abort operation. including, log out through SecurityFacade failed.
     */
    @Override
	public boolean abort() throws LoginException {
        return handleLogoutOrAbort(false);
    }

    /**
    * <p>
    * Returns the primary identity identified by this login module.
    * </p>
    *
     * @return the Principal instance identified by the login module, of type UserProfilePrincipal; null if
     *         no one is logged in.
     */
	protected Principal getIdentity() {
        return identity;
    }

    /**
     * Returns the role groups of the logged in user, which should happen after the login has succeeded.
     *
     * @return the Group instance which contains all the roles the user got, it should not be null.
     * @throws LoginException
     *             if any error occurs, include, the member variable getInitializationException() is not null,
     *             or the roles retrieved from Profile is not Map, or the retrieved Map instance contains
     *             duplicate roles, or failed to create identity for roles.
     */
    protected Group[] getRoleSets() throws LoginException {
        ensureInitialized(GET_ROLESETS_METHOD);
        // The identity always carries a non-null profile of type "security", because
        // setPrimaryIdentity and createUserProfilePrincipal only accept such profiles. So
        // getProfile() below does not return null.
        ensureLogined(GET_ROLESETS_METHOD);

        SimpleGroup roles = new SimpleGroup(ROLES);

        Object rolesProperty = null;
        Attribute att = identity.getProfile().getAttribute(USER_PROFILE_ROLES);

        // With no roles attribute, an empty Roles group is returned rather than an error.
        if (att != null) {
            AttributeType attributeType = att.getType();
            rolesProperty = att.getValue();
            // Only a single-valued attribute holding a Map is accepted. Keys are ignored, and
            // every value must be a non-blank String naming a role. Example: {a=admin, b=admin}
            // fails as a duplicate.
            if (attributeType.isCollection() || !(rolesProperty instanceof Map)) {
                throw createLoginException("Failed to retrieve roles from Profile", new ClassCastException(
                    "Roles attribute retrieved from Profile is not type of Map"));
            }
            Map rolesMap = (Map) rolesProperty;

            // Any exception in this block, including the duplicate LoginException thrown below, is
            // wrapped again under "Failed to create identity for roles" with the original as the
            // cause.
            try {
                Collection roleValues = rolesMap.values();
                for (Iterator iter = roleValues.iterator(); iter.hasNext();) {
                    Object roleValue = iter.next();
                    Principal role = super.createIdentity(objectToString(roleValue, "role"));
                    if (roles.isMember(role)) {
                        throw createLoginException("Failed to retrieve roles from Profile",
                            new IllegalArgumentException("Roles attribute retrieved from Profile "
                                    + "contains duplicate [" + roleValue + "]"));
                    }
                    roles.addMember(role);
                }
            } catch (Exception e) {
                throw createLoginException("Failed to create identity for roles", e);
            }
        }

        // JBoss takes the caller principal from a group of this name, and here it holds only the
        // identity.
        SimpleGroup callerPrincipal = new SimpleGroup(CALLERPRINCIPAL);
        callerPrincipal.addMember(identity);

        return new Group[] {roles, callerPrincipal };
    }

    /**
     * Represents the initialization exception.
     *
     * @return the initialization exception
     */
    protected InitializationException getInitializationException() {
        return initializationException;
    }

    /**
     * Create the login exception.
     *
     * @param errMsg
     *            the error message
     * @param cause
     *            the Exception caused
     * @return LoginException
     *             the LoginException
     */
    private LoginException createLoginException(String errMsg, Exception cause) {
        // The exception is logged here and only returned. Callers must throw it themselves.
        super.log.error(errMsg, cause);
        LoginException loginException = new LoginException(errMsg);
        if (cause != null) {
            loginException.initCause(cause);
        }
        return loginException;
    }

    /**
     * Set the primary identity.
     *
     * @param primaryidentity
     *            the primary identity
     * @throws LoginException
     *             if any error occurs
     */
    private void setPrimaryIdentity(Object primaryidentity) throws LoginException {
        String errMsg = "Failed to set primary identity";
        // A null identity, for example an absent unauthenticated identity, fails the login.
        if (primaryidentity == null) {
            throw createLoginException(errMsg, new NullPointerException("The primary identity retrieved is null."));
        }
        // A stacked UserProfilePrincipal is reused only if its profile type is "security". Any
        // other type fails with no cause.
        if (primaryidentity instanceof UserProfilePrincipal) {
            UserProfilePrincipal stackedPrincipal = (UserProfilePrincipal) primaryidentity;
            if ("security".equals(stackedPrincipal.getProfile().getType())) {
                identity = stackedPrincipal;
            } else {
                throw createLoginException(errMsg, null);
            }
        } else {
            // Any other object, such as a name String from the shared state, is resolved through
            // the facade to a new principal without credentials. Blank names are rejected before
            // the lookup.
            String userName = null;
            if (primaryidentity instanceof Principal) {
                userName = ((Principal) primaryidentity).getName();
            } else {
                userName = primaryidentity.toString();
            }
            if (userName == null || userName.trim().length() == 0) {
                throw createLoginException(errMsg, new IllegalArgumentException("User name is null or empty."));
            }
            identity = createUserProfilePrincipal(userName, null);
        }

    }

    /**
     * Create the UserProfilePrincipal instance.
     *
     * @param userName
     *            the username
     * @param credentials
     *            the credential
     * @return UserProfilePrincipal
     *             the UserProfilePrincipal instance
     * @throws LoginException
     *             if any error occurs.
     */
    private UserProfilePrincipal createUserProfilePrincipal(String userName, Credentials[] credentials)
        throws LoginException {
        String errMsg = "Failed to create UserProfilePrincipal";
        try {
            User user = securityFacade.getUser(userName);
            if (user == null) {
                throw createLoginException(errMsg, null);
            }
            // The first profile of type "security" wins. A user without one fails with no cause.
            for (Profile profile : user.getProfiles()) {
                if ("security".equals(profile.getType())) {
                    // Credentials are null when the identity came from the shared state or the
                    // unauthenticated identity. Such a principal has nothing for later
                    // re-authentication.
                    if (credentials == null) {
                        return new UserProfilePrincipal(profile, user.getId(), userName);
                    } else {
                        return new UserProfilePrincipal(profile, user.getId(), userName, credentials);
                    }
                }
            }
            throw createLoginException(errMsg, null);
        } catch (UsersGroupsRetrievalException e) {
            throw createLoginException(errMsg, e);
        }
    }

    /**
     * Request the username and password through the Callback objects, created with the ObjectFactory object
     * when configured.
     *
     * @return String[]
     *             the String[] array which store the username with index 0, represent the password with index 1
     * @throws LoginException
     *             if creating the callbacks or handling them fails.
     */
    private String[] requestUsernameAndPassword() throws LoginException {
        NameCallback nameCallback = null;
        PasswordCallback passwordCallback = null;
        try {
            // A key is used only when the factory exists. After a successful initialize the
            // factory always exists if either key is set. A key that is not configured falls back
            // to the default callback for that prompt.
            if (callBackObjectFactory != null && nameCallbackKey != null) {
                // If the factory returns something other than a NameCallback, the cast throws
                // ClassCastException, which is reported below.
                nameCallback = (NameCallback) callBackObjectFactory.createObject(nameCallbackKey);
            } else {
                nameCallback = new NameCallback(USERNAME_PROMPT);
            }
            if (callBackObjectFactory != null && passwordCallbackKey != null) {
                passwordCallback = (PasswordCallback) callBackObjectFactory.createObject(passwordCallbackKey);
            } else {
                // Echo is off for the password prompt.
                passwordCallback = new PasswordCallback(PASSWORD_PROMPT, true);
            }
        } catch (InvalidClassSpecificationException icse) {
            throw createLoginException("Failed to create Callback through ObjectFactory", icse);
        } catch (ClassCastException cce) {
            throw createLoginException("Failed to cast object to Callback", cce);
        }

        Callback[] callbacks = new Callback[] {nameCallback, passwordCallback };
        String username = null;
        String password = null;
        try {
            super.callbackHandler.handle(callbacks);
            username = nameCallback.getName();
            char[] tmpPassword = passwordCallback.getPassword();
            // PasswordCallback.getPassword returns a copy, so clearing the callback afterwards
            // leaves tmpPassword intact for building the String. A null password stays null.
            if (tmpPassword != null) {
                passwordCallback.clearPassword();
                password = new String(tmpPassword);
            }
        } catch (IOException ioe) {
            throw createLoginException("Failed to request username/password", ioe);
        } catch (UnsupportedCallbackException uce) {
            throw createLoginException("Callback is not supported by CallbackHandler", uce);
        }
        return new String[] {username, password };
    }

    /**
     * Perform the login through SecurityFacade .
     *
     * @param name
     *            the username
     * @param password
     *            the password
     * @return the credentials used for the authentication
     * @throws FailedLoginException
     *             if any error occurs.
     */
    private Credentials[] handleLoginThroughSecurityFacade(String name, String password) throws FailedLoginException {
        try {
            // The same array is returned and stored in the principal for later re-authentication.
            Credentials[] credentials = new Credentials[] {new UserPasswordCredentials(name, password) };
            int value = securityFacade.authenticate(name, credentials);
            // 1 denotes a successful authentication
            if (value != 1) {
                // Any result other than 1 fails without a cause.
                throw createFailedLoginException(null);
            }
            return credentials;
        } catch (IllegalStateException e) {
            throw createFailedLoginException(e);
        } catch (IllegalArgumentException e) {
            throw createFailedLoginException(e);
        } catch (ExpiredPasswordException e) {
            throw createFailedLoginException(e);
        } catch (AuthenticationException e) {
            throw createFailedLoginException(e);
        }
    }

    /**
     * Create the FailedLoginException instance.
     *
     * @param cause
     *            the cause
     * @return FailedLoginException
     *             the Exception instance.
     */
    private FailedLoginException createFailedLoginException(Exception cause) {
        super.log.error("Failed to login through SecurityFacade", cause);
        FailedLoginException fle = new FailedLoginException("Failed to login through SecurityFacade ");
        if (cause != null) {
            fle.initCause(cause);
        }
        return fle;
    }

    /**
     * <p>
     * Ensure the initialization of the login module has finished.
     * </p>
     *
     * @param operation
     *            the method which is running
     * @throws InitializationException
     *             if there is any initialization exception retrieved from getInitializationException()
     * @throws IllegalStateException
     *             if the SecurityFacade is null
     */
    private void ensureInitialized(String operation) throws InitializationException {
        // The stored exception takes precedence. The null facade check covers initialize never
        // having been called.
        if (this.initializationException != null) {
            throw this.initializationException;
        }
        if (securityFacade == null) {
            throw new IllegalStateException("The LoginModule has not been initialized"
                + " when trying to " + operation + ".");
        }
    }

    /**
     * <p>Ensure that the primary identity has been set.
     * </p>
     *
     * @param operation
     * 				the method which is running.
     * @throws IllegalStateException
     *             if the username has not been set yet.
     */
    private void ensureLogined(String operation) {
        // Identity is set only by a successful login and cleared by login, logout and abort.
        if (identity == null) {
            throw new IllegalStateException("Please login first before trying to " + operation);
        }
    }

    /**
     * Clean up when the subclient logout or abort,
     *
     * @param logOut
     *            indicate whether it is logout or abort, true means logout, false means abort
     * @return boolean
     *             true if the logout is successfully
     * @throws LoginException
     *             if any error occurs.
     */
    private boolean handleLogoutOrAbort(boolean logOut) throws LoginException {
        String operation = logOut ? LOGOUT_METHOD : ABORT_METHOD;
        ensureInitialized(operation);
        // Only logout requires an identity. Abort may follow a failed login where identity is
        // null; then neither the facade nor the superclass is called, and true is returned.
        if (logOut) {
            ensureLogined(operation);
        }
        if (identity != null) {
            String errMsg = "Failed to " + operation;
            try {
                // The facade logout runs only when this login went through the facade. A stacked
                // or unauthenticated identity skips it.
                if (useSecurityFacade && !securityFacade.logOut(identity.getName())) {
                    throw createLoginException(errMsg + "the log out not successful", null);
                }
            } catch (LogOutException e) {
                throw createLoginException(errMsg, e);
            } finally {
                // This runs in finally, so superclass cleanup and the field reset happen even when
                // the facade logout fails or throws. The failure still propagates afterwards,
                // unless super.logout() or super.abort() throws and replaces it.
                if (logOut) {
                    super.logout();
                } else {
                    // The identity is removed from the subject before the superclass abort runs.
                    super.subject.getPrincipals().remove(this.identity);
                    super.abort();
                }
                this.identity = null;
                useSecurityFacade = false;
            }
        }
        return true;
    }

    /**
    * <p>
    * Set the initialization exception according to the exception and the error message, which is used to set
    * the initializationException variable. It is used in the initialize() method. In this method, firstly it
    * would log the error message and the exception by log.error() , then to create the
    * InitializationException. It can be created with or without a root cause, which depending on whether the
    * cause is null. Finally, it would reset the module status by calling the reset() method.
    * </p>
    *
     * @param errMsg
     *            error message to log
     * @param cause
     *            the exception as the root cause of the initializationException
     */
	private void setInitializationException(String errMsg, Exception cause) {
        super.log.error(errMsg, cause);
        if (cause != null) {
            this.initializationException = new InitializationException(errMsg, cause);
        } else {
            this.initializationException = new InitializationException(errMsg);
        }
        // The partly built facade, factory and keys are discarded. ensureInitialized then throws
        // the stored exception first.
        reset();
    }

    /**
     * <p>
     * Check the parameter passed to the initialize(...) method.
     * </p>
     *
     * @param subject
     *            the subject to be authenticated
     * @param callbackHandler
     *            the callbackHandler to handle the callbacks
     * @param sharedState
     *            shared LoginModule state configuration shared between multiple LoginModule
     * @param options
     *            the options for the LoginModule configuration
     * @throws IllegalArgumentException
     *             if any one of the parameters is null.
     */
    private void checkArgumentPassedForInitialization(Subject subject, CallbackHandler callbackHandler, Map sharedState,
        Map options) {
        // Checked before super.initialize, so a null argument changes no state.
        ExceptionUtils.checkNull(subject, null, null, "subject should not be null.");
        ExceptionUtils.checkNull(callbackHandler, null, null, "callbackHandler should not be null.");
        ExceptionUtils.checkNull(sharedState, null, null, "SharedState should not be null.");
        ExceptionUtils.checkNull(options, null, null, "options should not be null.");
    }

}
