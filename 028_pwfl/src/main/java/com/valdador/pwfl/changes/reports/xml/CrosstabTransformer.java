/*
 * Converts one legacy crosstab element into a generic element of kind crosstab inside the given
 * DOM document. transform builds the result's attributes from reportElement and then dispatches
 * each child by local name to a private converter. Each converter returns a new element, which
 * transform appends in source order. The header, total and cell converters share
 * copyCellContentsAttrs and copyCellContentsChildren, which flatten a cellContents wrapper into
 * the new element. Nodes are created by doc or imported into it, so the result can be attached to
 * that document.
 */
package com.valdador.pwfl.changes.reports.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Transformates OLD crosstab -> NEW crosstab.
 *
 * OLD structure:
 *   <crosstab>
 *     <reportElement ... />
 *     <rowGroup name="..." headerPosition="..."><bucket><bucketExpression/></bucket><crosstabRowHeader><cellContents .../></crosstabRowHeader></rowGroup>
 *     <columnGroup .../> [same]
 *     <measure name="..." class="..." calculation="Sum"><measureExpression/></measure>
 *     <crosstabCell width="..." height="..." rowTotalGroup="..." columnTotalGroup="..."><cellContents .../></crosstabCell>
 *     <whenNoDataCell>...</whenNoDataCell>
 *   </crosstab>
 *
 * NEW structure:
 *   <element kind="crosstab" uuid="..." x="..." y="..." width="..." height="...">
 *     <property .../>...
 *     <dataset/>
 *     <rowGroup name="..." position="...">
 *       <bucket ...><expression>...</expression></bucket>
 *       <header>[cellContents children]</header>
 *       ...
 *     </rowGroup>
 *     ...
 *   </element>
 */
public final class CrosstabTransformer {

    /**
     * No instances are made; every member is static.
     */
    private CrosstabTransformer() {}

    /**
     * Builds a new <element kind="crosstab"> from an old <crosstab>. Child order in the result is
     * fixed: reportElement properties first, then the dataset (empty without a crosstabDataset),
     * then the other children in their source order.
     */
    public static Element transform(Document doc, Element crosstab) {
        // kind is set before the reportElement attributes are copied, and reorderKindFirst at the
        // end moves it back to the first position.
        Element result = doc.createElement("element");
        result.setAttribute("kind", "crosstab");

        // Copy x, y, width, height, uuid from reportElement
        Element reportElement = XmlDomHelper.firstChildElement(crosstab, "reportElement");
        if (reportElement != null) {
            // Each attribute that attributesToMap returns is set on the result, not only the
            // position and size ones, so a kind attribute there would replace the value set just
            // above.
            XmlDomHelper.attributesToMap(reportElement).forEach(result::setAttribute);
            for (Element prop : XmlDomHelper.childElements(reportElement)) {
                // Only property children of reportElement are kept, as deep copies; any other
                // child of reportElement is dropped.
                if ("property".equals(XmlDomHelper.localName(prop))) {
                    result.appendChild(doc.importNode(prop, true));
                }
            }
        }

        // Dataset (always emit, even if empty)
        Element dataset = doc.createElement("dataset");
        // The dataset is appended after the properties and before the loop, so it keeps that
        // position even when crosstabDataset comes later and fills it in place. Without a
        // crosstabDataset it stays an empty dataset element.
        result.appendChild(dataset);

        // Process all other children
        List<Element> toProcess = new ArrayList<>(XmlDomHelper.childElements(crosstab));
        // The loop walks a list copy of the source children, and the result receives converted
        // children in that same document order.
        for (Element child : toProcess) {
            String ln = XmlDomHelper.localName(child);
            switch (ln) {
                case "reportElement":
                    break;  // already handled
                case "crosstabDataset":
                    // isDataPreSorted and the old inner dataset's settings and run go into the emitted dataset
                    if (child.hasAttribute("isDataPreSorted")) {
                        // Example: isDataPreSorted="true" becomes dataPreSorted="true".
                        dataset.setAttribute("dataPreSorted", child.getAttribute("isDataPreSorted"));
                    }
                    Element oldDataset = XmlDomHelper.firstChildElement(child, "dataset");
                    if (oldDataset != null) {
                        // This runs after dataPreSorted is set, so an attribute of the same name
                        // copied from the inner dataset would overwrite it.
                        XmlDomHelper.copyAttributes(oldDataset, dataset);
                        XmlDomHelper.appendChildren(oldDataset, dataset, doc);
                    }
                    break;
                case "crosstabHeaderCell":
                    result.appendChild(transformHeaderCell(doc, child));
                    break;
                case "rowGroup":
                case "columnGroup":
                    result.appendChild(transformGroup(doc, child));
                    break;
                case "measure":
                    result.appendChild(transformMeasure(doc, child));
                    break;
                case "crosstabCell":
                case "cell":
                    result.appendChild(transformCell(doc, child));
                    break;
                case "whenNoDataCell":
                    result.appendChild(doc.importNode(child, true));
                    break;
                default:
                    // Any unrecognised child is carried over as a deep copy, so unknown source
                    // elements survive the conversion without needing a case here.
                    result.appendChild(doc.importNode(child, true));
                    break;
            }
        }

        // This runs after every attribute is added, so kind ends up first no matter what
        // reportElement contributed.
        ElementKindHelper.reorderKindFirst(result);
        return result;
    }

    /**
     * Produces headerCell. With a cellContents child, only that wrapper's element children are
     * copied and its attributes are dropped. Without one, every child of the old header cell is
     * appended.
     */
    private static Element transformHeaderCell(Document doc, Element headerCell) {
        Element hc = doc.createElement("headerCell");
        Element cellContents = XmlDomHelper.firstChildElement(headerCell, "cellContents");
        if (cellContents != null) {
            copyCellContentsChildren(doc, cellContents, hc);
        } else {
            XmlDomHelper.appendChildren(headerCell, hc, doc);
        }
        return hc;
    }

    private static Element transformGroup(Document doc, Element group) {
        // The new element keeps the source's local name, so rowGroup stays rowGroup and
        // columnGroup stays columnGroup; only attributes and contents change.
        Element g = doc.createElement(XmlDomHelper.localName(group));
        // Copy group attributes, but rename headerPosition -> position
        XmlDomHelper.copyAttributes(group, g, "class");
        if (group.hasAttribute("headerPosition")) {
            // Example: headerPosition="Center" becomes position="Center". Removing headerPosition
            // from g drops any copy of it that copyAttributes made.
            g.setAttribute("position", group.getAttribute("headerPosition"));
            g.removeAttribute("headerPosition");
        }

        // Process group children
        for (Element child : XmlDomHelper.childElements(group)) {
            String ln = XmlDomHelper.localName(child);
            switch (ln) {
                case "bucket":
                    g.appendChild(transformBucket(doc, child));
                    break;
                case "bucketExpression":
                    // OLD uses 'class' attribute on bucketExpression itself; NEW uses <bucket class=...><expression>
                    Element bucket = doc.createElement("bucket");
                    // Example: a bucketExpression with class="java.lang.Integer" yields a bucket
                    // with that class. Without class, the bucket gets java.lang.String, so every
                    // bucket built in this case carries a class.
                    if (child.hasAttribute("class")) {
                        bucket.setAttribute("class", child.getAttribute("class"));
                    } else {
                        bucket.setAttribute("class", "java.lang.String");
                    }
                    Element expr = doc.createElement("expression");
                    XmlDomHelper.appendChildren(child, expr, doc);
                    bucket.appendChild(expr);
                    g.appendChild(bucket);
                    break;
                case "crosstabRowHeader":
                case "crosstabColumnHeader":
                    // Row and column headers both become a plain header; the enclosing group
                    // element tells which axis it belongs to.
                    g.appendChild(transformHeader(doc, child));
                    break;
                case "crosstabTotalRowHeader":
                    // Row and column totals both become totalHeader for the same reason.
                    g.appendChild(transformTotal(doc, child, "totalHeader"));
                    break;
                case "crosstabTotalColumnHeader":
                    g.appendChild(transformTotal(doc, child, "totalHeader"));
                    break;
                default:
                    g.appendChild(doc.importNode(child, true));
                    break;
            }
        }
        return g;
    }

    private static Element transformBucket(Document doc, Element bucket) {
        Element b = doc.createElement("bucket");
        // Bucket attributes are kept. Each bucketExpression inside is rebuilt as expression with
        // its children moved over, and other children are deep-copied.
        XmlDomHelper.copyAttributes(bucket, b);
        for (Element child : XmlDomHelper.childElements(bucket)) {
            if ("bucketExpression".equals(XmlDomHelper.localName(child))) {
                Element expr = doc.createElement("expression");
                XmlDomHelper.appendChildren(child, expr, doc);
                b.appendChild(expr);
            } else {
                b.appendChild(doc.importNode(child, true));
            }
        }
        return b;
    }

    private static Element transformHeader(Document doc, Element header) {
        // OLD: <crosstabRowHeader><cellContents>...</cellContents></crosstabRowHeader>
        // NEW: <header>[cellContents children]</header>
        Element cellContents = XmlDomHelper.firstChildElement(header, "cellContents");
        Element h = doc.createElement("header");
        // When the header has no cellContents, the result is an empty header and the old header's
        // other children are dropped.
        if (cellContents != null) {
            // The header takes mode/backcolor/style from cellContents
            copyCellContentsAttrs(cellContents, h);
            copyCellContentsChildren(doc, cellContents, h);
        }
        return h;
    }

    /**
     * Flattens a total header the same way transformHeader does, but under a caller-chosen name;
     * transformGroup passes totalHeader for both axes.
     */
    private static Element transformTotal(Document doc, Element total, String elementName) {
        Element cellContents = XmlDomHelper.firstChildElement(total, "cellContents");
        Element t = doc.createElement(elementName);
        if (cellContents != null) {
            copyCellContentsAttrs(cellContents, t);
            copyCellContentsChildren(doc, cellContents, t);
        }
        return t;
    }

    private static Element transformMeasure(Document doc, Element measure) {
        Element m = doc.createElement("measure");
        // Measure attributes such as name, class and calculation are carried over unchanged; only
        // measureExpression is renamed.
        XmlDomHelper.copyAttributes(measure, m);
        // Process children: measureExpression -> expression
        for (Element child : XmlDomHelper.childElements(measure)) {
            if ("measureExpression".equals(XmlDomHelper.localName(child))) {
                Element expr = doc.createElement("expression");
                XmlDomHelper.appendChildren(child, expr, doc);
                m.appendChild(expr);
            } else {
                m.appendChild(doc.importNode(child, true));
            }
        }
        return m;
    }

    private static Element transformCell(Document doc, Element cell) {
        // OLD: <crosstabCell width height rowTotalGroup columnTotalGroup>
        // NEW: <cell width height rowTotalGroup columnTotalGroup>
        // Strategy: copy the attributes, rename if needed, and convert cellContents
        String name = "crosstabCell".equals(XmlDomHelper.localName(cell))
                ? "cell"
                : XmlDomHelper.localName(cell);
        Element c = doc.createElement(name);
        XmlDomHelper.copyAttributes(cell, c, "rowTotalGroup", "columnTotalGroup");
        // Add rowTotalGroup/columnTotalGroup when present
        if (cell.hasAttribute("rowTotalGroup")) {
            // Both total-group attributes are set again from the source, so they hold the source
            // value whenever the source has them, whatever copyAttributes did with the names
            // passed to it.
            c.setAttribute("rowTotalGroup", cell.getAttribute("rowTotalGroup"));
        }
        if (cell.hasAttribute("columnTotalGroup")) {
            c.setAttribute("columnTotalGroup", cell.getAttribute("columnTotalGroup"));
        }

        // cellContents -> <contents>
        Element cellContents = XmlDomHelper.firstChildElement(cell, "cellContents");
        if (cellContents != null) {
            Element contents = doc.createElement("contents");
            copyCellContentsAttrs(cellContents, contents);
            copyCellContentsChildren(doc, cellContents, contents);
            c.appendChild(contents);
        }
        return c;
    }

    private static void copyCellContentsAttrs(Element cellContents, Element target) {
        // Only these three attributes move to the target; any other cellContents attribute is
        // dropped.
        for (String attrName : new String[]{"mode", "backcolor", "style"}) {
            if (cellContents.hasAttribute(attrName)) {
                target.setAttribute(attrName, cellContents.getAttribute(attrName));
            }
        }
    }

    private static void copyCellContentsChildren(Document doc, Element cellContents, Element target) {
        for (Element el : XmlDomHelper.childElements(cellContents)) {
            // Element children are deep-imported in order.
            target.appendChild(doc.importNode(el, true));
        }
    }
}
