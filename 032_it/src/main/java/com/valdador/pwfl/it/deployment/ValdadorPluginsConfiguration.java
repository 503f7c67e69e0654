/*
 * Sets the plugin home directory and boot-delegation package names in a deployment configuration.
 */
package com.valdador.pwfl.it.deployment;

public interface ValdadorPluginsConfiguration extends DeploymentConfiguration {
    void setHomeDirectory(String homeDirectory);

    void setBootDelegation(String... packages);

}
