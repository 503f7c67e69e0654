package com.valdador.pwfl.changes.reports.xml;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Helper for the kind="..." attribute of generic report elements.
 */
public final class ElementKindHelper {

    private ElementKindHelper() {}

    /**
     * Moves kind="..." to be the first attribute of an element.
     * Rewrites the element's attribute map.
     */
    public static void reorderKindFirst(Element el) {
        // No-op when kind is missing, so such elements keep their attributes as they are.
        if (!el.hasAttribute("kind")) {
            return;
        }
        String kind = el.getAttribute("kind");

        // Snapshot all attrs, then clear
        Map<String, String> attrs = new LinkedHashMap<>(XmlDomHelper.attributesToMap(el));
        // Remove all attributes
        NamedNodeMap map = el.getAttributes();
        while (map.getLength() > 0) {
            // Always item 0: the live map shifts down after each removal.
            Node attr = map.item(0);
            el.removeAttributeNode((Attr) attr);
        }
        // Re-add kind first
        el.setAttribute("kind", kind);
        // Re-add other attributes
        attrs.forEach((k, v) -> { if (!"kind".equals(k)) el.setAttribute(k, v); });
    }
}
