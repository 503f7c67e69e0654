/*
 * Loads build version properties from the classpath and exposes them through static getters. init
 * reads workflow-version.properties through the servlet context's class loader into one shared
 * Properties object. A missing file or a read error is only logged, so the getters then return
 * null, or an empty identifier.
 */
package com.valdador.pwfl;

import javax.servlet.ServletContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * <p>
 * Extracts version properties.
 * </p>
 */
public class SystemVersion {

    private static final Logger logger = LoggerFactory.getLogger(SystemVersion.class);
    private static final String VERSION_PROPERTIES = "workflow-version.properties";
    private static final Properties versionProperties = new Properties();

    public static void init(ServletContext servletContext) {
        InputStream inputStream = null;
        try {
            inputStream = servletContext.getClassLoader().getResourceAsStream(VERSION_PROPERTIES);
            if (inputStream == null) {
                logger.error("Could not find PlusWorkflow version properties file [{}]", VERSION_PROPERTIES);
                return;
            }
            versionProperties.load(inputStream);
        } catch (IOException e) {
            logger.error("Could not read PlusWorkflow version properties file [{}]", VERSION_PROPERTIES, e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    public static String getVersion() {
        return versionProperties.getProperty("version");
    }

    public static String getDate() {
        String buildDate = versionProperties.getProperty("buildDate");
        // substring(6) drops the first six characters of buildDate and throws
        // StringIndexOutOfBoundsException if the stored value is shorter than six.
        return buildDate != null ? buildDate.substring(6) : null;
    }

    public static String getRevision() {
        return versionProperties.getProperty("revision");
    }

    public static String getVersionIdentifier() {
        String rev = getRevision();
        String ver = getVersion();
        if (StringUtils.hasText(ver)) {
            // For example, version 1.2 and revision 345 give "1.2 (#345)"; with no revision text
            // the result is just "1.2".
            return ver + (StringUtils.hasText(rev) ? " (#" + rev + ")" : "");
        } else {
            return "";
        }
    }
}
