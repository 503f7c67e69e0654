package com.valdador.pwfl.changes.reports.xml;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * DOM helpers of the JRXML transformers. Documents are read without namespace processing, so a
 * prefixed element such as {@code jr:table} keeps its prefix in the tag name.
 */
public final class XmlDomHelper {

    private XmlDomHelper() {}

    public static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    public static String serialize(Document doc) throws Exception {
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }

    /** Tag name without its prefix: {@code jr:table} gives {@code table}. */
    public static String localName(Element el) {
        String name = el.getLocalName() != null ? el.getLocalName() : el.getTagName();
        return name.substring(name.indexOf(':') + 1);
    }

    public static boolean isJrComponent(Element el) {
        return "jr".equals(el.getPrefix()) || el.getTagName().startsWith("jr:");
    }

    public static List<Element> childElements(Element el) {
        List<Element> children = new ArrayList<>();
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                children.add((Element) n);
            }
        }
        return children;
    }

    /** @return the first child element with the given local name, or null */
    public static Element firstChildElement(Element el, String localName) {
        for (Element child : childElements(el)) {
            if (localName.equals(localName(child))) {
                return child;
            }
        }
        return null;
    }

    public static Map<String, String> attributesToMap(Element el) {
        Map<String, String> attributes = new LinkedHashMap<>();
        NamedNodeMap map = el.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            Attr attr = (Attr) map.item(i);
            attributes.put(attr.getName(), attr.getValue());
        }
        return attributes;
    }

    /** Copies every attribute of {@code from} to {@code to}, except the names given. */
    public static void copyAttributes(Element from, Element to, String... except) {
        List<String> skipped = Arrays.asList(except);
        attributesToMap(from).forEach((name, value) -> {
            if (!skipped.contains(name)) {
                to.setAttribute(name, value);
            }
        });
    }

    /** Appends copies of all child nodes of {@code from} (elements, text, CDATA) to {@code to}. */
    public static void appendChildren(Element from, Element to, Document doc) {
        NodeList nodes = from.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            to.appendChild(doc.importNode(nodes.item(i), true));
        }
    }

    /** A copy of an expression element under the given name, with its attributes and content. */
    public static Element cloneExpressionChild(Document doc, Element expression, String name) {
        Element copy = doc.createElement(name);
        copyAttributes(expression, copy);
        appendChildren(expression, copy, doc);
        return copy;
    }

    /** Puts {@code replacement} in the place of {@code el}. */
    public static void replaceElement(Element el, Element replacement) {
        if (el.getParentNode() != null && el != replacement) {
            el.getParentNode().replaceChild(replacement, el);
        }
    }

    public static String textContent(Element el) {
        return el.getTextContent();
    }
}
