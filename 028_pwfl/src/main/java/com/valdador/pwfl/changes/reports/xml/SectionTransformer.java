package com.valdador.pwfl.changes.reports.xml;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Performs band-level structural transformations: unwrap {@code <band>} wrapper,
 * move {@code <band height=... splitType=...>} attributes onto the parent section element.
 *
 * OLD structure:
 *   <detail>
 *     <band height="15" splitType="Prevent">
 *       <element kind="..."/>
 *       <element kind="..."/>
 *     </band>
 *   </detail>
 *
 * NEW structure:
 *   <detail height="15" splitType="Prevent">
 *     <element kind="..."/>
 *     <element kind="..."/>
 *   </detail>
 *
 * The {@code <band>} wrapper is dropped; its {@code height} and {@code splitType}
 * attributes move to the section level.
 */
public final class SectionTransformer {

    private SectionTransformer() {}

    /**
     * Unwraps the first {@code <band>} wrapper inside the given section.
     *
     * @param doc document
     * @param section already renamed section element (e.g. &lt;detail&gt;)
     * @return the transformed section element (same instance modified)
     */
    public static Element unwrapBand(Document doc, Element section) {
        // Only the first band is unwrapped; any further band stays in place.
        Element band = XmlDomHelper.firstChildElement(section, "band");
        if (band == null) {
            return section;
        }
        // Copy height/splitType from band to section
        if (band.hasAttribute("height")) {
            // Band values overwrite any height or splitType already on the section; other band
            // attributes are dropped.
            section.setAttribute("height", band.getAttribute("height"));
        }
        if (band.hasAttribute("splitType")) {
            section.setAttribute("splitType", band.getAttribute("splitType"));
        }

        // Copy all band children to section (in order)
        List<Element> bandChildren = XmlDomHelper.childElements(band);
        for (Element child : bandChildren) {
            // Children land after any existing section children, in band order. Imported copies
            // are appended, and the band with its originals is removed next.
            section.appendChild(doc.importNode(child, true));
        }
        section.removeChild(band);
        return section;
    }
}
