/*
 * Converts a JRXML document by parsing it to DOM and editing the tree, then rewriting the
 * serialized text. The namespace and schema-location attributes are stripped from every element,
 * and each element is then replaced depth-first by a result chosen from its name. Helper classes
 * in the xml package produce most of these results. A second strip pass and a DOM-level reordering
 * of kind attributes follow. The serialized string then goes through regex rewrites for attribute
 * renames, dropped empty font elements and element-level attribute order, and that string is the
 * result.
 */
package com.valdador.pwfl.changes.reports.transformer;

import com.valdador.pwfl.changes.reports.xml.ChartTransformer;
import com.valdador.pwfl.changes.reports.xml.ComponentTransformer;
import com.valdador.pwfl.changes.reports.xml.CrosstabTransformer;
import com.valdador.pwfl.changes.reports.xml.ElementKindHelper;
import com.valdador.pwfl.changes.reports.xml.ReportElementMerger;
import com.valdador.pwfl.changes.reports.xml.SectionTransformer;
import com.valdador.pwfl.changes.reports.xml.StyleTransformer;
import com.valdador.pwfl.changes.reports.xml.XmlDomHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Converts JRXML 6 report definitions to the JRXML 7 format.
 */
public class JrxmlV6ToV7Transformer {

    /**
     * Elements with these names are unwrapped by SectionTransformer.unwrapBand, and
     * parentIsSection tests a parent against the same set.
     */
    private static final Set<String> SECTION_NAMES = Set.of(
            "background", "title", "pageHeader", "columnHeader", "detail",
            "columnFooter", "pageFooter", "lastPageFooter", "summary", "noData");

    /**
     * The order matters: namespaces are stripped before the tree walk, and again on the
     * transformed tree. Kind attributes are reordered on the final tree before serialization, and
     * the text rewrites run last.
     */
    public String transform(String xml) throws Exception {
        final var doc = XmlDomHelper.parse(xml);
        final var root = doc.getDocumentElement();
        stripNamespacesRecursive(root);
        transformTree(doc, root);
        stripNamespacesRecursive(root);
        reorderAllKindElements(root);
        return postProcess(XmlDomHelper.serialize(doc));
    }

    /**
     * Walks depth-first, parent before children, calling reorderKindFirst on every element that
     * carries a kind attribute.
     */
    private void reorderAllKindElements(Element el) {
        if (el.hasAttribute("kind")) {
            ElementKindHelper.reorderKindFirst(el);
        }
        for (var child : XmlDomHelper.childElements(el)) {
            reorderAllKindElements(child);
        }
    }

    // =================================================================
    // Post-processing: attribute name changes
    // =================================================================

    private String postProcess(String out) {
        // Kind is moved first on the text before the regex rewrites. The xmlns regex removes both
        // default and prefixed declarations. The font rule turns <font size="10" into <font
        // fontSize="10.0". Boolean renames only match a leading space and a literal true or false.
        // A field is reordered only in the exact self-closing form class-then-name, and both old
        // stretchType values map to ContainerHeight.
        out = moveKindAttributeFirst(out);
        return out
                .replace(" standalone=\"no\"", "")
                .replaceAll("\\s+xmlns(?::\\w+)?=\"[^\"]*\"", "")
                .replaceAll("<font([^>]*?)size=\"(\\d+)\"", "<font$1fontSize=\"$2.0\"")
                .replaceAll(" isBold=\"true\"", " bold=\"true\"")
                .replaceAll(" isBold=\"false\"", " bold=\"false\"")
                .replaceAll(" isItalic=\"true\"", " italic=\"true\"")
                .replaceAll(" isItalic=\"false\"", " italic=\"false\"")
                .replaceAll(" isUnderline=\"true\"", " underline=\"true\"")
                .replaceAll(" isUnderline=\"false\"", " underline=\"false\"")
                .replaceAll(" isStrikeThrough=\"true\"", " strikeThrough=\"true\"")
                .replaceAll(" isStrikeThrough=\"false\"", " strikeThrough=\"false\"")
                .replaceAll("<categoryAxisTickLabelFont/>", "")
                .replaceAll("<categoryAxisLabelFont/>", "")
                .replaceAll("<valueAxisTickLabelFont/>", "")
                .replaceAll("<valueAxisLabelFont/>", "")
                .replaceAll("<field class=\"([^\"]+)\" name=\"([^\"]+)\"/>", "<field name=\"$2\" class=\"$1\"/>")
                .replace("stretchType=\"RelativeToBandHeight\"", "stretchType=\"ContainerHeight\"")
                .replace("stretchType=\"RelativeToTallestObject\"", "stretchType=\"ContainerHeight\"");
    }

    /**
     * Example: <element x="0" kind="textField" y="1"> becomes <element kind="textField" x="0"
     * y="1">. The regex needs whitespace after "element", so tags such as <elementGroup> are not
     * matched. quoteReplacement keeps any $ or \ in attribute values literal.
     */
    private static String moveKindAttributeFirst(String xml) {
        Pattern p = Pattern.compile("<element\\s+([^>]+)>");
        Matcher m = p.matcher(xml);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String original = m.group(0);
            String attrs = m.group(1).trim();
            Matcher km = Pattern.compile("kind=\"([^\"]+)\"").matcher(attrs);
            if (!km.find()) {
                m.appendReplacement(sb, Matcher.quoteReplacement(original));
                continue;
            }
            String kind = km.group(1);
            // Removing kind leaves a gap; collapsing runs of whitespace and trimming yields
            // single-spaced attributes. A self-closing tag keeps its trailing "/" inside rest.
            String rest = attrs.replaceAll("\\s*kind=\"[^\"]+\"", " ").replaceAll("\\s+", " ").trim();
            String replacement = "<element kind=\"" + kind + "\"" + (rest.isEmpty() ? "" : " " + rest) + ">";
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    // =================================================================
    // Recursive processing
    // =================================================================

    private void stripNamespacesRecursive(Element el) {
        // Removing an attribute the element lacks is a no-op in DOM, so this runs safely on every
        // element.
        el.removeAttribute("xmlns");
        el.removeAttribute("xmlns:xsi");
        el.removeAttribute("xsi:schemaLocation");
        for (var child : XmlDomHelper.childElements(el)) {
            stripNamespacesRecursive(child);
        }
    }

    private void transformTree(Document doc, Element parent) {
        // Snapshot children, since transformNode may replace or remove nodes in the DOM tree
        final List<Element> children = new ArrayList<>(XmlDomHelper.childElements(parent));
        for (var child : children) {
            final Element transformed = transformNode(doc, child);
            // Update parent-child link only if transformNode created a replacement node
            if (transformed != child) {
                XmlDomHelper.replaceElement(child, transformed);
            }
            // The recursion descends into the returned element, so the children of a replacement
            // node are transformed as well.
            transformTree(doc, transformed);
        }
    }

    /**
     * Transforms a single node: jr:* components are handled by ComponentTransformer,
     * all other elements get a transformation chosen by their local name.
     */
    private Element transformNode(Document doc, Element el) {
        final String name = XmlDomHelper.localName(el);

        // Let ComponentTransformer handle jr:* components
        if (XmlDomHelper.isJrComponent(el)) {
            // Checked before the name switch, so a jr:* element is never renamed by the cases
            // below even when its local name matches one.
            return ComponentTransformer.transformComponentChild(doc, el);
        }

        return switch (name) {
            // --- Expression renames ---
            case "queryString" -> transformQueryString(doc, el);
            case "subDataset" -> renameElement(doc, el, "dataset");
            case "groupExpression" -> renameElement(doc, el, "expression");
            case "datasetParameter" -> renameElement(doc, el, "parameter");
            case "datasetParameterExpression" -> renameElement(doc, el, "expression");
            case "bucketExpression" -> transformBucketExpression(doc, el);
            case "measureExpression" -> renameElement(doc, el, "expression");

            // --- Old expression wrapper renames ---
            case "textFieldExpression" -> renameElement(doc, el, "expression");

            // --- Report elements ---
            case "textField" -> ReportElementMerger.toElement(doc, el, "textField", ReportElementMerger::applyTextField);
            case "staticText" -> ReportElementMerger.toElement(doc, el, "staticText", ReportElementMerger::applyStaticText);
            case "image" -> ReportElementMerger.toElement(doc, el, "image", ReportElementMerger::applyImage);
            case "frame" -> ReportElementMerger.toElement(doc, el, "frame", ReportElementMerger::applyFrame);
            case "rectangle", "ellipse", "line" -> ReportElementMerger.toElement(doc, el, name, ReportElementMerger::applyGraphicElement);

            // --- Charts ---
            case "bar3DChart", "pie3DChart", "lineChart", "barChart", "pieChart",
                    "areaChart", "stackedBarChart", "stackedBar3DChart", "stackedAreaChart" ->
                    ChartTransformer.transform(doc, el, name);

            // --- Crosstab ---
            case "crosstab" -> CrosstabTransformer.transform(doc, el);

            // --- Component elements ---
            case "componentElement" -> ComponentTransformer.transformComponentElement(doc, el);

            // --- Style ---
            case "style" -> StyleTransformer.transformStyle(doc, el);
            case "conditionalStyle" -> StyleTransformer.transformConditionalStyle(doc, el);

            // --- Parameter / Variable / Group ---
            case "parameter" -> transformParameter(doc, el);
            case "variable" -> transformVariable(doc, el);
            case "group" -> transformGroup(doc, el);

            // --- Section unwrapping ---
            default -> SECTION_NAMES.contains(name)
                    ? SectionTransformer.unwrapBand(doc, el)
                    : "band".equals(name) && parentIsSection(el)
                            ? el : el;
        };
    }

    /**
     * Only the direct parent is checked; a parent that is not an Element, such as the Document,
     * gives false.
     */
    private boolean parentIsSection(Element el) {
        var parent = el.getParentNode();
        if (parent instanceof Element p) {
            return SECTION_NAMES.contains(XmlDomHelper.localName(p));
        }
        return false;
    }

    // =================================================================
    // Expression renames (simple)
    // =================================================================

    private Element transformQueryString(Document doc, Element el) {
        // Only the language attribute is set on the new query element, and the other attributes of
        // queryString are not copied. A missing language becomes "sql", and language="SQL" is
        // lower-cased to "sql".
        var query = doc.createElement("query");
        String language = el.getAttribute("language");
        if (language.isEmpty())
            language = "sql";
        query.setAttribute("language", language.toLowerCase());
        XmlDomHelper.appendChildren(el, query, doc);
        return query;
    }

    private Element transformBucketExpression(Document doc, Element el) {
        // Inside a bucket, the expression is placed as the bucket's last child and the new
        // expression is returned. Elsewhere this is a plain rename.
        var parent = (Element) el.getParentNode();
        if (parent != null && "bucket".equals(XmlDomHelper.localName(parent))) {
            var expr = doc.createElement("expression");
            XmlDomHelper.appendChildren(el, expr, doc);
            parent.appendChild(el);
            return expr;
        }
        return renameElement(doc, el, "expression");
    }

    /**
     * The element is edited in place and returned as is, so transformTree does not replace it. The
     * attribute value is kept, e.g. isForPrompting="false" becomes forPrompting="false".
     */
    private Element transformParameter(Document doc, Element el) {
        if (el.hasAttribute("isForPrompting")) {
            el.setAttribute("forPrompting", el.getAttribute("isForPrompting"));
            el.removeAttribute("isForPrompting");
        }
        return el;
    }

    /**
     * Edits the variable in place and returns the same element, so transformTree does not replace
     * it.
     */
    private Element transformVariable(Document doc, Element el) {
        renameChildExpressions(doc, el);
        return el;
    }

    /**
     * Edits the group in place and returns the same element, so transformTree does not replace it.
     */
    private Element transformGroup(Document doc, Element el) {
        renameChildExpressions(doc, el);
        return el;
    }

    /**
     * Renames variableExpression and initialValueExpression children to expression.
     */
    private void renameChildExpressions(Document doc, Element parent) {
        // The list is copied first because replaceElement changes the child list. Only direct
        // children are renamed.
        for (var child : new ArrayList<>(XmlDomHelper.childElements(parent))) {
            if ("variableExpression".equals(XmlDomHelper.localName(child))) {
                var expr = renameElement(doc, child, "expression");
                XmlDomHelper.replaceElement(child, expr);
            } else if ("initialValueExpression".equals(XmlDomHelper.localName(child))) {
                var expr = renameElement(doc, child, "expression");
                XmlDomHelper.replaceElement(child, expr);
            }
        }
    }

    /**
     * The new element is created in the same document but not attached. The caller puts it into
     * the tree, either through transformTree or through replaceElement in renameChildExpressions.
     */
    private Element renameElement(Document doc, Element el, String newName) {
        var neu = doc.createElement(newName);
        XmlDomHelper.copyAttributes(el, neu);
        XmlDomHelper.appendChildren(el, neu, doc);
        return neu;
    }
}
