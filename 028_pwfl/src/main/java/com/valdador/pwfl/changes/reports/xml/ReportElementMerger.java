/*
 * Converts one legacy report element, such as a static text, text field, image or frame, into a
 * generic element with a kind attribute. toElement first gathers attributes into one
 * insertion-ordered map: reportElement, then alignment and font from textElement and box, then
 * hyperlink and field attributes on the source itself. A later source replaces an earlier value of
 * the same name. After the map is written, a caller-supplied ElementCustomizer adds type-specific
 * parts, and content children are converted or copied. Finally an expression is guaranteed for
 * textField and image, and kind is moved first.
 */
package com.valdador.pwfl.changes.reports.xml;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Merges a report element (textField/staticText/image/frame/ellipse/etc) from OLD to NEW format.
 *
 * OLD structure:
 *   <staticText>
 *     <reportElement x=".." y=".." width=".." height=".." key=".." style="..." mode=".." positionType=".."/>
 *     <textElement textAlignment=".."><font fontName="SansSerif" size="10" isBold="true" isUnderline="false" isItalic="false"/></textElement>
 *     <box .../>
 *     <text><![CDATA[xxx]]></text>
 *   </staticText>
 *
 * NEW structure:
 *   <element kind="staticText" x=".." y=".." width=".." height=".." key=".." style="..." mode=".."
 *            positionType=".." hTextAlign=".." fontName="SansSerif" fontSize="10.0"
 *            bold="true" italic="false" underline="false">
 *     <box .../>
 *     <text><![CDATA[xxx]]></text>
 *   </element>
 */
public final class ReportElementMerger {

    /** Hook for type-specific customization. */
    public interface ElementCustomizer {
        /**
         * toElement calls this once, after the merged attributes are written and before any
         * content child is appended. Whatever it appends therefore comes before the content
         * children, and attributes it sets replace merged ones of the same name. The public apply
         * methods match this signature and can be passed as method references.
         */
        void customize(Document doc, Element target, Element source);
    }

    private ReportElementMerger() {}

    /**
     * customizer is called without a null check, so it must not be null. kind is written as given
     * and selects two branches: frame defers child copying, and textField or image get a
     * guaranteed expression.
     */
    public static Element toElement(Document doc, Element source, String kind,
                                    ElementCustomizer customizer) {
        Element result = doc.createElement("element");
        result.setAttribute("kind", kind);

        // 1) Collect reportElement attrs
        Map<String, String> attrs = new LinkedHashMap<>();
        Element reportElement = XmlDomHelper.firstChildElement(source, "reportElement");
        if (reportElement != null) {
            attrs.putAll(XmlDomHelper.attributesToMap(reportElement));
        }

        // 2) Collect textElement / font attrs
        for (Element child : XmlDomHelper.childElements(source)) {
            String ln = XmlDomHelper.localName(child);
            if ("reportElement".equals(ln)) {
                continue;
            }
            // box goes through the same merge as textElement, so alignment, rotation, markup and a
            // nested font on a box are also read. The box itself is still copied as a child later.
            if ("textElement".equals(ln) || "box".equals(ln)) {
                mergeTextElement(child, attrs);
                continue;
            }
            if ("font".equals(ln) && child.getParentNode() instanceof Element) {
                Element p = (Element) child.getParentNode();
                if ("textElement".equals(XmlDomHelper.localName(p))) {
                    mergeFont(child, attrs);
                }
            }
        }

        // 3) Collect attributes from the source element itself (hyperlinkType, hyperlinkTarget,
        //    mode, positionType, stretchType, printWhenGroupChanges)
        mergeHyperlink(source, attrs);
        // These run after the child merges, so values on the source element itself win over
        // reportElement values of the same name.
        mergeFieldAttrs(source, attrs);

        // 4) Write collected attrs onto result
        attrs.forEach((k, v) -> {
            // kind is skipped so that a kind entry taken from reportElement cannot replace the
            // kind argument set above.
            if (!"kind".equals(k)) {
                result.setAttribute(k, v);
            }
        });

        // 5) Type-specific attribute customization
        customizer.customize(doc, result, source);

        // 6) Copy content children from source: text, textFieldExpression, imageExpression,
        //    anchorNameExpression, hyperlinkReferenceExpression, etc.
        boolean deferChildren = "frame".equals(kind);
        for (Element child : XmlDomHelper.childElements(source)) {
            if (deferChildren) {
                continue;  // children handled via deferred merge below
            }
            String ln = XmlDomHelper.localName(child);
            switch (ln) {
                case "reportElement":
                case "font":
                    // already handled above
                    break;
                case "textElement":
                    // Of a textElement, only its first paragraph child is kept as an element; its
                    // alignment and font already became attributes.
                    Element para = XmlDomHelper.firstChildElement(child, "paragraph");
                    if (para != null) {
                        result.appendChild(doc.importNode(para, true));
                    }
                    break;
                case "textFieldExpression":
                    // The legacy expression wrapper is rebuilt as expression, with its children,
                    // such as a CDATA section, moved over.
                    Element expr = doc.createElement("expression");
                    XmlDomHelper.appendChildren(child, expr, doc);
                    result.appendChild(expr);
                    break;
                case "imageExpression":
                    Element ie = doc.createElement("expression");
                    XmlDomHelper.appendChildren(child, ie, doc);
                    result.appendChild(ie);
                    break;
                case "text":
                    Element txt = doc.createElement("text");
                    XmlDomHelper.appendChildren(child, txt, doc);
                    result.appendChild(txt);
                    break;
                case "anchorNameExpression":
                case "hyperlinkReferenceExpression":
                case "hyperlinkAnchorExpression":
                case "hyperlinkPageExpression":
                case "hyperlinkTooltipExpression":
                case "bookmarkLevelExpression":
                    // Hyperlink, anchor and bookmark expressions keep their own names;
                    // cloneExpressionChild builds the copy.
                    Element copy = XmlDomHelper.cloneExpressionChild(doc, child, ln);
                    result.appendChild(copy);
                    break;
                case "paragraph":
                case "box":
                    result.appendChild(doc.importNode(child, true));
                    break;
                default:
                    // Unknown children are deep-copied, except graphicElement, whose pen reaches
                    // the result only through applyGraphicElement.
                    if (!"font".equals(ln) && !"graphicElement".equals(ln)) {
                        result.appendChild(doc.importNode(child, true));
                    }
                    break;
            }
        }

        // Frame: children are merged as nested elements AFTER frame's own attrs
        if (deferChildren) {
            // Frame children, including nested report elements, are deep-copied unchanged in
            // source order, skipping only reportElement; nothing inside them is converted here.
            for (Element child : XmlDomHelper.childElements(source)) {
                if ("reportElement".equals(XmlDomHelper.localName(child))) continue;
                result.appendChild(doc.importNode(child, true));
            }
        }

        // Ensure <expression> is present for textField/image
        ensureExpression(doc, result, source, kind);

        // This runs last, so attributes added by the customizer are also placed after kind.
        ElementKindHelper.reorderKindFirst(result);
        return result;
    }

    private static void mergeTextElement(Element textElement, Map<String, String> attrs) {
        if (textElement.hasAttribute("textAlignment")) {
            // Example: textAlignment="Center" becomes hTextAlign="Center", and
            // verticalAlignment="Middle" below becomes vTextAlign="Middle".
            attrs.put("hTextAlign", mapAlign(textElement.getAttribute("textAlignment")));
        }
        if (textElement.hasAttribute("verticalAlignment")) {
            attrs.put("vTextAlign", mapVAlign(textElement.getAttribute("verticalAlignment")));
        }
        if (textElement.hasAttribute("rotation")) {
            attrs.put("rotation", textElement.getAttribute("rotation"));
        }
        if (textElement.hasAttribute("markup")) {
            attrs.put("markup", textElement.getAttribute("markup"));
        }
        // A nested font is merged after the alignment attributes, so its values replace earlier
        // fontName, fontSize and similar entries in the map.
        Element font = XmlDomHelper.firstChildElement(textElement, "font");
        if (font != null) {
            mergeFont(font, attrs);
        }
    }

    static String fontSize(String size) {
        // Adds .0 only when the text has no dot, so "10.5" is returned as is.
        return size.contains(".") ? size : size + ".0";
    }

    private static void mergeFont(Element font, Map<String, String> attrs) {
        if (font.hasAttribute("fontName")) {
            attrs.put("fontName", font.getAttribute("fontName"));
        }
        if (font.hasAttribute("size")) {
            // Appends ".0" to a whole size text, so size="10" gives fontSize="10.0".
            attrs.put("fontSize", fontSize(font.getAttribute("size")));
        }
        if (font.hasAttribute("isBold")) {
            // Flags lose their is prefix, so isBold becomes bold and isPdfEmbedded becomes
            // pdfEmbedded. Values are copied as text without checking.
            attrs.put("bold", font.getAttribute("isBold"));
        }
        if (font.hasAttribute("isItalic")) {
            attrs.put("italic", font.getAttribute("isItalic"));
        }
        if (font.hasAttribute("isUnderline")) {
            attrs.put("underline", font.getAttribute("isUnderline"));
        }
        if (font.hasAttribute("isStrikeThrough")) {
            attrs.put("strikeThrough", font.getAttribute("isStrikeThrough"));
        }
        if (font.hasAttribute("pdfEncoding")) {
            attrs.put("pdfEncoding", font.getAttribute("pdfEncoding"));
        }
        if (font.hasAttribute("isPdfEmbedded")) {
            attrs.put("pdfEmbedded", font.getAttribute("isPdfEmbedded"));
        }
    }

    private static void mergeHyperlink(Element source, Map<String, String> attrs) {
        // These are read from the source element itself, not from reportElement; hyperlinkType
        // becomes linkType and hyperlinkTarget becomes linkTarget.
        if (source.hasAttribute("hyperlinkType")) {
            attrs.put("linkType", source.getAttribute("hyperlinkType"));
        }
        if (source.hasAttribute("hyperlinkTarget")) {
            attrs.put("linkTarget", source.getAttribute("hyperlinkTarget"));
        }
    }

    private static void mergeFieldAttrs(Element source, Map<String, String> attrs) {
        // These are read from the source element and put last, so they replace reportElement
        // values with the same names.
        for (String attrName : new String[]{"mode", "positionType", "stretchType", "printWhenGroupChanges"}) {
            if (source.hasAttribute(attrName)) {
                attrs.put(attrName, source.getAttribute(attrName));
            }
        }
    }

    /**
     * Every input comes back unchanged: the four listed values map to themselves, and anything
     * else passes through default.
     */
    private static String mapAlign(String v) {
        switch (v) {
            case "Left": return "Left";
            case "Center": return "Center";
            case "Right": return "Right";
            case "Justified": return "Justified";
            default: return v;
        }
    }

    private static String mapVAlign(String v) {
        switch (v) {
            case "Top": return "Top";
            case "Middle": return "Middle";
            case "Bottom": return "Bottom";
            default: return v;
        }
    }

    private static void ensureExpression(Document doc, Element target, Element source, String kind) {
        // Only textField and image results are handled. Afterwards each such result has at least
        // one expression child.
        if (!("textField".equals(kind) || "image".equals(kind))) {
            return;
        }
        boolean hasExpr = XmlDomHelper.childElements(target).stream()
                .anyMatch(c -> "expression".equals(XmlDomHelper.localName(c)));
        if (hasExpr) {
            return;
        }
        Element expr = doc.createElement("expression");
        // The legacy content is taken from textFieldExpression first, then from imageExpression.
        // If neither exists, an empty CDATA section is used.
        Element legacy = XmlDomHelper.firstChildElement(source, "textFieldExpression");
        if (legacy == null) {
            legacy = XmlDomHelper.firstChildElement(source, "imageExpression");
        }
        if (legacy != null) {
            XmlDomHelper.appendChildren(legacy, expr, doc);
        } else {
            expr.appendChild(doc.createCDATASection(""));
        }
        target.appendChild(expr);
    }

    // ========== Type-specific customizers ==========

    public static void applyTextField(Document doc, Element target, Element source) {
        // This runs as a customizer after the merged attributes are written, so each value set
        // here replaces a merged one of the same name. Example: isBlankWhenNull="true" becomes
        // blankWhenNull="true", and hyperlinkTooltip becomes linkTooltip.
        if (source.hasAttribute("hyperlinkType")) {
            target.setAttribute("linkType", source.getAttribute("hyperlinkType"));
        }
        if (source.hasAttribute("hyperlinkTarget")) {
            target.setAttribute("linkTarget", source.getAttribute("hyperlinkTarget"));
        }
        if (source.hasAttribute("hyperlinkTooltip")) {
            target.setAttribute("linkTooltip", source.getAttribute("hyperlinkTooltip"));
        }
        if (source.hasAttribute("evaluationTime")) {
            target.setAttribute("evaluationTime", source.getAttribute("evaluationTime"));
        }
        if (source.hasAttribute("evaluationGroup")) {
            target.setAttribute("evaluationGroup", source.getAttribute("evaluationGroup"));
        }
        if (source.hasAttribute("pattern")) {
            target.setAttribute("pattern", source.getAttribute("pattern"));
        }
        if (source.hasAttribute("isBlankWhenNull")) {
            target.setAttribute("blankWhenNull", source.getAttribute("isBlankWhenNull"));
        }
        if (source.hasAttribute("bookmarkLevel")) {
            target.setAttribute("bookmarkLevel", source.getAttribute("bookmarkLevel"));
        }
    }

    /**
     * Adds nothing, so a static text can still be given a customizer; toElement calls the
     * customizer in every case.
     */
    public static void applyStaticText(Document doc, Element target, Element source) {
        // nothing extra
    }

    public static void applyImage(Document doc, Element target, Element source) {
        // scaleImage and onErrorType are copied under the same names and values.
        if (source.hasAttribute("scaleImage")) {
            target.setAttribute("scaleImage", source.getAttribute("scaleImage"));
        }
        if (source.hasAttribute("onErrorType")) {
            target.setAttribute("onErrorType", source.getAttribute("onErrorType"));
        }
    }

    public static void applyFrame(Document doc, Element target, Element source) {
        // Frame children are appended by the caller's deferred copy
        for (Element child : XmlDomHelper.childElements(source)) {
            if ("reportElement".equals(XmlDomHelper.localName(child))) continue;
        }
    }

    public static void applyGraphicElement(Document doc, Element target, Element source) {
        // <graphicElement><pen .../></graphicElement> -> <pen .../>
        Element graphic = XmlDomHelper.firstChildElement(source, "graphicElement");
        if (graphic != null) {
            Element pen = XmlDomHelper.firstChildElement(graphic, "pen");
            if (pen != null) {
                target.appendChild(doc.importNode(pen, true));
            }
        }
    }
}
