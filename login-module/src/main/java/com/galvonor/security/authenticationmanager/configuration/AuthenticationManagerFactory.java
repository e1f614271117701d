package com.galvonor.security.authenticationmanager.configuration;

import com.galvonor.configuration.ConfigurationObject;
import com.galvonor.security.authenticationmanager.AuthenticationManager;
import com.galvonor.security.facade.ConfigurationException;
import com.galvonor.util.objectfactory.ObjectFactory;
import com.galvonor.util.objectfactory.ObjectFactoryException;
import com.galvonor.util.objectfactory.SpecificationFactoryException;
import com.galvonor.util.objectfactory.impl.ConfigurationObjectSpecificationFactory;

/**
 * <p>
 * Creates the AuthenticationManager that a configuration names: its object specification of key
 * "authenticationManager".
 * </p>
 */
public final class AuthenticationManagerFactory {

    /**
     * The key of the manager's object specification.
     */
    private static final String MANAGER_KEY = "authenticationManager";

    /**
     * No instances.
     */
    private AuthenticationManagerFactory() {
    }

    /**
     * Creates the AuthenticationManager that a configuration names.
     *
     * @param configuration
     *            the object specifications, one of them of key "authenticationManager"
     * @return the new manager
     * @throws ConfigurationException
     *             if the configuration is missing or the object is not an AuthenticationManager
     * @throws SpecificationFactoryException
     *             if the specifications are malformed
     * @throws ObjectFactoryException
     *             if the object can't be created
     */
    public static AuthenticationManager getAuthenticationManager(ConfigurationObject configuration)
        throws ConfigurationException, SpecificationFactoryException, ObjectFactoryException {
        if (configuration == null) {
            throw new ConfigurationException("The authentication manager configuration is missing", null);
        }
        Object manager = new ObjectFactory(new ConfigurationObjectSpecificationFactory(configuration))
            .createObject(MANAGER_KEY);
        if (!(manager instanceof AuthenticationManager)) {
            throw new ConfigurationException(manager.getClass().getName() + " is not an AuthenticationManager", null);
        }
        return (AuthenticationManager) manager;
    }
}
