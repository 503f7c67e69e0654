/*
 * Callbacks through which a deployment step adjusts each kind of configuration file and then
 * handles the whole archive; processArchive may throw any checked exception.
 */
package com.valdador.pwfl.it.deployment;

import com.valdador.pwfl.it.PlusWorkflowArchive;

public interface DeploymentProcessor {

    void configureContextXml(ContextXmlConfiguration configuration);

    void configureWebXml(WebXmlConfiguration configuration);

    void configureValdadorPlugins(ValdadorPluginsConfiguration configuration);

    void configureHibernate(HibernateConfiguration configuration);

    void processArchive(PlusWorkflowArchive archive) throws Exception;
}
