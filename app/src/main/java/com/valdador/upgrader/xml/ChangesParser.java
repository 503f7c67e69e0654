package com.valdador.upgrader.xml;

import com.valdador.upgrader.change.Change;
import com.valdador.upgrader.change.ChangeResource;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a change file:
 * <pre>
 * &lt;changes&gt;
 *   &lt;change version="1.0.1" file="1.0.1/changelog.xml" mandatory="true" failOnError="true"/&gt;
 * &lt;/changes&gt;
 * </pre>
 * {@code file} is a Liquibase change log relative to the change file; {@code mandatory} and
 * {@code failOnError} default to true.
 */
public class ChangesParser {

    public List<Change> parse(ChangeResource changeResource, String project) throws Exception {
        List<Change> changes = new ArrayList<>();
        try (InputStream in = changeResource.getResource().getInputStream()) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("change");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                changes.add(new Change(project, e.getAttribute("version"), e.getAttribute("file"),
                        !"false".equals(e.getAttribute("mandatory")), !"false".equals(e.getAttribute("failOnError"))));
            }
        }
        return changes;
    }
}
