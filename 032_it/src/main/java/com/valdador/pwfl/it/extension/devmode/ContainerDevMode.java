/*
 * Reads the dev-mode switch once, when the class is initialised, from a properties file on the
 * classpath, and exposes it with the class loader that loaded this class. The static block leaves
 * the properties null when the file is missing or cannot be read, and isActive treats null as
 * inactive.
 */
package com.valdador.pwfl.it.extension.devmode;

import com.valdador.pwfl.it.extension.general.DeploymentResource;

import java.util.Properties;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * Utility class reading devmode configuration from arquillian-devmode.properties
 */
@DeploymentResource
public abstract class ContainerDevMode {

    public static final String DEVMODE_PROPERTIES = "arquillian-devmode.properties";

    public static final String DEVMODE_ACTIVE = "devmode.active";
    /**
     * Null when the properties file is absent or failed to load; assigned once and never changed
     * afterwards.
     */
    private static final Properties properties;

    static {
        Properties props = null;
        try {
            Resource resource = new ClassPathResource(DEVMODE_PROPERTIES);
            if (resource.exists()) {
                props = PropertiesLoaderUtils.loadProperties(new ClassPathResource(DEVMODE_PROPERTIES));
            }
        } catch (Exception e) {
            // ignore
        }
        properties = props;
    }

    public static boolean isActive() {
        // True only for the value true in any letter case; a missing key or a value such as yes
        // gives false.
        return properties != null && Boolean.valueOf(properties.getProperty(DEVMODE_ACTIVE));
    }

    public static ClassLoader getTestClassLoader() {
        return ContainerDevMode.class.getClassLoader();
    }

}
