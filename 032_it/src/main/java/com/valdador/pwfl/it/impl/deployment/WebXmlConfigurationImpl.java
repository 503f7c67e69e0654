/*
 * Reads and updates context-param entries of the archive's WEB-INF/web.xml. Both public methods
 * locate an entry with getContextParamNode. That method scans context-param elements in document
 * order and returns the first whose param-name text equals the name, wrapped together with its
 * name and value elements.
 */
package com.valdador.pwfl.it.impl.deployment;

import com.valdador.pwfl.it.PlusWorkflowArchive;
import com.valdador.pwfl.it.deployment.WebXmlConfiguration;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WebXmlConfigurationImpl extends AbstractXmlBasedDeploymentConfiguration implements WebXmlConfiguration {

    public WebXmlConfigurationImpl(PlusWorkflowArchive archive) {
        super(archive);
    }

    @Override
    public String getArchivePath() {
        return "/WEB-INF/web.xml";
    }

    @Override
    public String getContextParam(String name) {
        ContextParamNode node = getContextParamNode(name);
        if (node != null) {
            return node.value.getTextContent();
        }
        // Null means no context-param with this name exists.
        return null;
    }

    @Override
    public void setContextParam(String name, String value) {
        ContextParamNode node = getContextParamNode(name);
        if (node == null) {
            // An unknown parameter is ignored; no new context-param is created.
            return;
        }

        node.value.setTextContent(value);
    }

    private ContextParamNode getContextParamNode(String name) {
        Element root = getDocument().getDocumentElement();
        NodeList nodeList = root.getElementsByTagName("context-param");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element param = (Element) nodeList.item(i);
            // Each entry is expected to contain a param-name element, because its text is read
            // below; only the first param-name and param-value of an entry are used.
            Element paramName = (Element) param.getElementsByTagName("param-name").item(0);
            Element paramValue = (Element) param.getElementsByTagName("param-value").item(0);

            if (name.equals(paramName.getTextContent())) {
                return new ContextParamNode(param, paramName, paramValue);
            }
        }
        return null;
    }

    /**
     * Groups the elements of one context-param; the callers here read only value.
     */
    private static class ContextParamNode {
        Element node;
        Element name;
        Element value;

        public ContextParamNode(Element node, Element name, Element value) {
            this.node = node;
            this.name = name;
            this.value = value;
        }
    }
}
