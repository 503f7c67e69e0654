/*
 * Reads and writes context parameters, looked up by name, of a web deployment descriptor.
 */
package com.valdador.pwfl.it.deployment;

public interface WebXmlConfiguration extends DeploymentConfiguration {
    String getContextParam(String name);

    void setContextParam(String param, String value);

}
