/*
 * Edits the archive's WEB-INF/classes/valdador-plugins.xml and creates missing elements directly
 * under the document root as needed. setHomeDirectory writes the text of the first home-directory
 * element. setBootDelegation appends one package element per name under osgi/bootdelegation.
 */
package com.valdador.pwfl.it.impl.deployment;

import com.valdador.pwfl.it.PlusWorkflowArchive;
import com.valdador.pwfl.it.deployment.ValdadorPluginsConfiguration;

import org.w3c.dom.Element;

public class ValdadorPluginsConfigurationImpl extends AbstractXmlBasedDeploymentConfiguration implements ValdadorPluginsConfiguration {

    public ValdadorPluginsConfigurationImpl(PlusWorkflowArchive archive) {
        super(archive);
    }

    @Override
    public String getArchivePath() {
        return "/WEB-INF/classes/valdador-plugins.xml";
    }

    @Override
    public void setHomeDirectory(String homeDirectory) {
        // Takes the first home-directory anywhere in the document, not only under the root;
        // item(0) is null when none exists.
        Element node = (Element) getDocument().getElementsByTagName("home-directory").item(0);
        if (node == null) {
            node = getDocument().createElement("home-directory");
            getDocument().getDocumentElement().appendChild(node);
        }
        // Replaces any previous text content of the element.
        node.setTextContent(homeDirectory);
    }

    @Override
    public void setBootDelegation(String... packages) {
        Element osgi = (Element) getDocument().getElementsByTagName("osgi").item(0);
        if (osgi == null) {
            osgi = getDocument().createElement("osgi");
            getDocument().getDocumentElement().appendChild(osgi);
        }

        // Looks only inside the chosen osgi element, so a bootdelegation elsewhere is not reused.
        Element bootDelegation = (Element) osgi.getElementsByTagName("bootdelegation").item(0);
        if (bootDelegation == null) {
            bootDelegation = getDocument().createElement("bootdelegation");
            osgi.appendChild(bootDelegation);
        }
        // Packages are appended, not replaced: calling twice with a leaves two package elements
        // with text a, and an empty argument list adds none but still creates the containers.
        for (String pkg : packages) {
            Element packageTag = getDocument().createElement("package");
            packageTag.setTextContent(pkg);
            bootDelegation.appendChild(packageTag);
        }
    }

}
