/*
 * Writes property elements inside the session-factory element of the archive's
 * WEB-INF/classes/hibernate.cfg.xml. Both public setters go through setProperty. It finds the
 * first session-factory element, reuses the first property whose name attribute matches or appends
 * a new one, and replaces that element's text with the value.
 */
package com.valdador.pwfl.it.impl.deployment;

import com.valdador.pwfl.it.PlusWorkflowArchive;
import com.valdador.pwfl.it.deployment.HibernateConfiguration;

import org.hibernate.dialect.Dialect;
import org.springframework.util.Assert;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HibernateConfigurationImpl extends AbstractXmlBasedDeploymentConfiguration implements HibernateConfiguration {

    public HibernateConfigurationImpl(PlusWorkflowArchive archive) {
        super(archive);
    }

    @Override
    public String getArchivePath() {
        return "/WEB-INF/classes/hibernate.cfg.xml";
    }

    @Override
    public void setDialect(Class<? extends Dialect> dialect) {
        // Stores the fully qualified class name, for example org.hibernate.dialect.H2Dialect.
        setProperty("dialect", dialect.getName());
    }

    @Override
    public void setShowSql(boolean showSql) {
        // Written as the text true or false.
        setProperty("show_sql", String.valueOf(showSql));
    }

    private void setProperty(String name, String value) {
        Assert.notNull(value);
        Document document = getDocument();

        // Only the first session-factory found at any depth is edited; item(0) returns null when
        // there is none, which becomes an IllegalStateException.
        Element sessionFactory = (Element) document.getDocumentElement().getElementsByTagName("session-factory").item(0);
        if (sessionFactory == null) {
            throw new IllegalStateException("No session-factory element in " + this.getArchivePath());
        }


        Element propertyElement = null;
        // Searches all descendants of session-factory, so a nested property element with a
        // matching name would also be picked.
        NodeList properties = sessionFactory.getElementsByTagName("property");
        for (int i = 0; i < properties.getLength(); i++) {
            Element property = (Element) properties.item(i);
            if (name.equals(property.getAttribute("name"))) {
                propertyElement = property;
                break;
            }
        }

        if (propertyElement == null) {
            propertyElement = document.createElement("property");
            propertyElement.setAttribute("name", name);
            sessionFactory.appendChild(propertyElement);
        }
        // setTextContent replaces every existing child of the element with a single text node.
        propertyElement.setTextContent(value);
    }

}
