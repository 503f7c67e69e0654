/*
 * Edits the Resource elements of the archive's META-INF/context.xml through the DOM document
 * returned by the inherited getDocument. Each resource is identified by its name attribute.
 * addResource refuses a name that is already present and appends a new element to the root.
 * setResourceProperties requires the name to exist and overwrites or adds attributes. Both use
 * getResourceNode, a linear search by name, and setElementAttributes, which copies map entries
 * onto attributes.
 */
package com.valdador.pwfl.it.impl.deployment;

import com.valdador.pwfl.it.PlusWorkflowArchive;
import com.valdador.pwfl.it.deployment.ContextXmlConfiguration;

import java.util.Map;

import org.springframework.util.Assert;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ContextXmlConfigurationImpl extends AbstractXmlBasedDeploymentConfiguration implements ContextXmlConfiguration {

    private static final String RESOURCE_TAG = "Resource";

    public ContextXmlConfigurationImpl(PlusWorkflowArchive archive) {
        super(archive);
    }

    @Override
    public String getArchivePath() {
        return "/META-INF/context.xml";
    }

    @Override
    public void addResource(String name, Map<String, String> properties) {
        // hasText rejects null, empty and whitespace-only names with IllegalArgumentException.
        Assert.hasText(name, "Resource name must not be empty");
        Assert.notNull(properties, "Resource properties must not be null");

        Element resourceNode = getResourceNode(name);
        // Assert.isNull throws IllegalArgumentException when a Resource with this name exists, so
        // each add introduces a name not yet present.
        Assert.isNull(resourceNode, "There is already resource with given name: " + name);

        Document document = getDocument();
        Element newElement = document.createElement(RESOURCE_TAG);
        // The name attribute is set from the given name after the map is applied, so getResourceNode
        // can find the element later.
        setElementAttributes(newElement, properties);
        newElement.setAttribute("name", name);
        // The new element goes directly under the document root, after any existing children.
        document.getDocumentElement().appendChild(newElement);
    }

    @Override
    public void setResourceProperties(String name, Map<String, String> properties) {
        Assert.hasText(name, "Resource name must not be empty");
        Assert.notNull(properties, "Resource properties must not be null");

        Element resourceNode = getResourceNode(name);
        // Unlike addResource, this never creates an element; an unknown name throws
        // IllegalArgumentException.
        Assert.notNull(resourceNode, "There is not resource with given name: " + name);

        // Attributes with matching keys are overwritten and the others are kept; a name key in the
        // map would rename the resource.
        setElementAttributes(resourceNode, properties);
    }

    private Element getResourceNode(String name) {
        Element root = getDocument().getDocumentElement();
        // getElementsByTagName matches Resource elements at any depth below the root, in document
        // order, so the first match wins when names repeat.
        NodeList nodes = root.getElementsByTagName(RESOURCE_TAG);
        for (int i = 0; i < nodes.getLength(); i++) {
            Element resource = (Element) nodes.item(i);
            if (name.equals(resource.getAttribute("name"))) {
                return resource;
            }
        }

        return null;
    }

    private void setElementAttributes(Element element, Map<String, String> properties) {
        for (Map.Entry<String, String> property : properties.entrySet()) {
            element.setAttribute(property.getKey(), property.getValue());
        }
    }
}
