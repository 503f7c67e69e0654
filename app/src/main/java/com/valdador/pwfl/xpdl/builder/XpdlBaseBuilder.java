/*
 * Holds the static helpers that the XPDL element builders use to create namespaced elements and
 * extended attributes, plus the shared date format. Each subclass produces its own element through
 * buildElement for a given DOM document.
 */
package com.valdador.pwfl.xpdl.builder;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * What the XPDL element builders share: the XPDL 1.0 namespace, the date format of the headers and
 * extended attributes.
 */
abstract class XpdlBaseBuilder {

    static final String XPDL_NAMESPACE = "http://www.wfmc.org/2002/XPDL1.0";
    /**
     * DateTimeFormatter is immutable, so one shared instance can be used everywhere; the pattern
     * uses a 24-hour clock and has no zone.
     */
    static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public abstract Element buildElement(Document document);

    static String formatDateTime(LocalDateTime dateTime) {
        return dateTime.format(DATE_TIME_FORMATTER);
    }

    static Element createElement(Document document, String name) {
        // The qualified name carries the "xpdl" prefix bound to the XPDL 1.0 namespace, so element
        // names serialize as xpdl:Activity and so on.
        return document.createElementNS(XPDL_NAMESPACE, "xpdl:" + name);
    }

    static Element createElement(Document document, String name, String text) {
        Element element = createElement(document, name);
        element.setTextContent(text);
        return element;
    }

    /**
     * Appends to the given container; the caller must create and attach the ExtendedAttributes
     * element itself.
     */
    static void addExtendedAttribute(Document document, Element extendedAttributes, String name, String value) {
        Element extendedAttribute = createElement(document, "ExtendedAttribute");
        extendedAttribute.setAttribute("Name", name);
        extendedAttribute.setAttribute("Value", value);
        extendedAttributes.appendChild(extendedAttribute);
    }
}
