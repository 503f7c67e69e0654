/*
 * Converts a component subtree into the simplified form. transformComponentElement and
 * transformComponentChild both hand any table to transformTableContents. That method sorts the
 * table's children into dataset runs, columns and renamed copies, and transformTableColumn walks
 * nested columns recursively. Source nodes are only read, and output nodes are created in or
 * imported into doc.
 */
package com.valdador.pwfl.changes.reports.xml;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Przetwarza {@code jr:component} (przede wszystkim {@code jr:table}) z formatu
 * JR XML do uproszczonego XML. Tabele są spłaszczane i przenazywane według
 * nazw lokalnych, bez przestrzeni nazw.
 */
public final class ComponentTransformer {

    /**
     * Each entry maps a name to itself, and getOrDefault falls back to the input name. The lookup
     * in transformTableColumn therefore leaves every section name as it is.
     */
    private static final Map<String, String> JR_COLUMN_CHILDREN = Map.of(
            "column", "column",
            "columnHeader", "columnHeader",
            "detailCell", "detailCell",
            "groupHeader", "groupHeader",
            "cell", "cell"
    );

    private ComponentTransformer() {}

    /**
     * Each child that passes the test yields its own table component, so two tables give two
     * component children. reportElement attributes are copied first, and child elements that match
     * neither test are dropped.
     */
    public static Element transformComponentElement(Document doc, Element componentElement) {
        Element result = doc.createElement("element");
        result.setAttribute("kind", "component");
        Element reportElement = XmlDomHelper.firstChildElement(componentElement, "reportElement");
        if (reportElement != null) {
            XmlDomHelper.attributesToMap(reportElement).forEach(result::setAttribute);
        }
        for (Element child : XmlDomHelper.childElements(componentElement)) {
            if (XmlDomHelper.isJrComponent(child) || "table".equals(XmlDomHelper.localName(child))) {
                Element table = doc.createElement("component");
                table.setAttribute("kind", "table");
                transformTableContents(doc, child, table);
                result.appendChild(table);
            }
        }
        ElementKindHelper.reorderKindFirst(result);
        return result;
    }

    /**
     * Przekształca potomka {@code component}: tabela jest przetwarzana jak
     * {@code jr:table}, pozostałe elementy są kopiowane pod nazwą lokalną
     * wraz z atrybutami i dziećmi.
     */
    public static Element transformComponentChild(Document doc, Element el) {
        String local = XmlDomHelper.localName(el);
        if ("table".equals(local)) {
            Element table = doc.createElement("component");
            table.setAttribute("kind", "table");
            transformTableContents(doc, el, table);
            return table;
        }
        // Non-table elements are recreated under their local name, so a namespace prefix is not
        // kept; attributes and children are copied across.
        Element renamed = doc.createElement(local);
        XmlDomHelper.copyAttributes(el, renamed);
        XmlDomHelper.appendChildren(el, renamed, doc);
        return renamed;
    }

    private static void transformTableContents(Document doc, Element jrTable, Element table) {
        for (Element child : XmlDomHelper.childElements(jrTable)) {
            String ln = XmlDomHelper.localName(child);
            if ("datasetRun".equals(ln)) {
                Element run = doc.createElement("datasetRun");
                XmlDomHelper.copyAttributes(child, run);
                if (child.hasAttribute("subDataset")) run.setAttribute("subDataset", child.getAttribute("subDataset"));
                for (Element runChild : XmlDomHelper.childElements(child)) {
                    String rcn = XmlDomHelper.localName(runChild);
                    // Each datasetParameter becomes a parameter element holding its name and a
                    // nested expression. connectionExpression and parameterExpression keep their
                    // names, and any other run child is dropped.
                    if ("datasetParameter".equals(rcn)) {
                        Element dp = doc.createElement("parameter");
                        if (runChild.hasAttribute("name")) dp.setAttribute("name", runChild.getAttribute("name"));
                        Element expr = XmlDomHelper.firstChildElement(runChild, "datasetParameterExpression");
                        if (expr != null) {
                            Element e = doc.createElement("expression");
                            XmlDomHelper.appendChildren(expr, e, doc);
                            dp.appendChild(e);
                        }
                        run.appendChild(dp);
                    } else if ("connectionExpression".equals(rcn) || "parameterExpression".equals(rcn)) {
                        Element e = doc.createElement(rcn);
                        XmlDomHelper.appendChildren(runChild, e, doc);
                        run.appendChild(e);
                    }
                }
                table.appendChild(run);
            } else if ("column".equals(ln) || "columnGroup".equals(ln)) {
                table.appendChild(transformTableColumn(doc, child));
            } else {
                // Any other table child is recreated under its local name with its attributes and
                // children.
                Element copy = doc.createElement(ln);
                XmlDomHelper.copyAttributes(child, copy);
                XmlDomHelper.appendChildren(child, copy, doc);
                table.appendChild(copy);
            }
        }
    }

    private static Element transformTableColumn(Document doc, Element jrColumn) {
        Element column = doc.createElement("column");
        // Set before copyAttributes, so a kind attribute on the source column replaces the default.
        column.setAttribute("kind", "columnGroup".equals(XmlDomHelper.localName(jrColumn)) ? "group" : "single");
        XmlDomHelper.copyAttributes(jrColumn, column);
        // Nested column or columnGroup elements recurse, so column groups of any depth keep their
        // tree shape.
        for (Element part : XmlDomHelper.childElements(jrColumn)) {
            String pln = XmlDomHelper.localName(part);
            if ("column".equals(pln) || "columnGroup".equals(pln)) {
                column.appendChild(transformTableColumn(doc, part));
                continue;
            }
            String v7Name = JR_COLUMN_CHILDREN.getOrDefault(pln, pln);
            // Every other part, such as columnHeader or detailCell, becomes a section element. Its
            // cell children are rebuilt, and anything else inside it is imported as-is.
            Element section = doc.createElement(v7Name);
            XmlDomHelper.copyAttributes(part, section);
            for (Element cellPart : XmlDomHelper.childElements(part)) {
                String cpn = XmlDomHelper.localName(cellPart);
                if ("jr:cell".equals(cpn) || "cell".equals(cpn)) {
                    Element cell = doc.createElement("cell");
                    XmlDomHelper.copyAttributes(cellPart, cell);
                    for (Element inner : XmlDomHelper.childElements(cellPart)) {
                        // The cell's own children are imported deep and unchanged, so elements
                        // inside a cell keep their original names and namespaces.
                        cell.appendChild(doc.importNode(inner, true));
                    }
                    section.appendChild(cell);
                } else {
                    section.appendChild(doc.importNode(cellPart, true));
                }
            }
            column.appendChild(section);
        }
        return column;
    }
}
