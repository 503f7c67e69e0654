/*
 * Declares edits, keyed by resource name, to resource entries of an XML deployment descriptor held
 * in an archive.
 */
package com.valdador.pwfl.it.deployment;

import java.util.Map;

public interface ContextXmlConfiguration extends DeploymentConfiguration {
    void addResource(String name, Map<String, String> properties);

    void setResourceProperties(String name, Map<String, String> properties);

}
