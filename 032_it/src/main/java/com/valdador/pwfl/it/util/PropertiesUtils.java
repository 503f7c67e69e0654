package com.valdador.pwfl.it.util;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.util.Assert;

/**
 * Utility class for property operations.
 */
public abstract class PropertiesUtils {

    private static final Logger logger = LoggerFactory.getLogger(PropertiesUtils.class);

    /**
     * A null value matches only an unset property; for a non-null value, an unset property never
     * matches.
     */
    public static boolean systemPropertyEquals(String propertyName, String value) {
        String propertyValue = System.getProperty(propertyName);
        if (value == null) {
            return propertyValue == null;
        } else {
            return value.equals(propertyValue);
        }
    }

    /**
     * Return property from system properties or from given properties (when system property does not exist).
     */
    public static String getSystemProperty(String name, java.util.Properties properties) {
        Assert.hasText(name);
        Assert.notNull(properties);
        java.util.Properties systemProperties = System.getProperties();
        // containsKey, not a null check, so a system property set to an empty string still wins
        // over properties.
        if (systemProperties.containsKey(name)) {
            return systemProperties.getProperty(name);
        } else {
            return properties.getProperty(name);
        }
    }

    public static String propertiesAsString(java.util.Properties properties) {
        StringWriter content = new StringWriter();
        try {
            // store always writes a timestamp comment line, so two calls on the same properties
            // can differ. A null argument adds no header comment.
            properties.store(content, null);
        } catch (IOException e) {
            // Should not fail for string writer
        }
        return content.toString();
    }

    /**
     * Load properties resource and set them in System.properties depending on
     * specified action.
     *
     * @param resource
     *            properties resource to load
     * @param override
     *            should already existing system properties be overwritten by
     *            loaded properties
     * @throws IOException
     */
    public static void loadSystemProperties(Resource resource, boolean override) throws IOException {
        Properties properties = PropertiesLoaderUtils.loadProperties(resource);
        java.util.Properties system = System.getProperties();

        // Only entries with String keys and values are copied.
        for (String property : properties.stringPropertyNames()) {
            String value = properties.getProperty(property);
            // Without override, an existing system property keeps its value and the loaded one is
            // skipped.
            boolean exists = system.containsKey(property);
            if (!exists) {
                logger.info("Setting system property [{}] to value: {}", property, value);
                system.setProperty(property, value);
            } else if (exists && override) {
                logger.info("Overriding system property [{}] to value: {}", property, value);
                system.setProperty(property, value);
            }
        }
    }

}
