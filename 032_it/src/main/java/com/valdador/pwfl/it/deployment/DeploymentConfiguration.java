/*
 * Common view of one configuration file inside a deployment archive: its path, content and owning
 * archive.
 */
package com.valdador.pwfl.it.deployment;

import com.valdador.pwfl.it.PlusWorkflowArchive;

public interface DeploymentConfiguration {

    String getArchivePath();

    String getContent();

    PlusWorkflowArchive getArchive();
}
