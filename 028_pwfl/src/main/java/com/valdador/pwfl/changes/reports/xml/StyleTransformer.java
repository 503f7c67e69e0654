package com.valdador.pwfl.changes.reports.xml;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Transformates style definitions: OLD attribute names -> NEW.
 *
 * OLD attributes on <style>:
 *   - hAlign, vAlign
 *   - fontSize="10"
 *   - isBold, isItalic, isUnderline, isStrikeThrough
 *
 * NEW attributes:
 *   - hTextAlign, vTextAlign
 *   - fontSize="10.0"
 *   - bold, italic, underline, strikeThrough
 *
 * Also moves attributes from nested <style> inside <conditionalStyle> to the conditionalStyle itself.
 */
public final class StyleTransformer {

    private StyleTransformer() {}

    /**
     * Modifies the style in place and returns the same instance; only direct conditionalStyle
     * children are processed.
     */
    public static Element transformStyle(Document doc, Element style) {
        // Rename attributes of style itself
        remapAlignAttrs(style);

        // Process conditionalStyle children
        for (Element cs : XmlDomHelper.childElements(style)) {
            if ("conditionalStyle".equals(XmlDomHelper.localName(cs))) {
                transformConditionalStyle(doc, cs);
            }
        }
        return style;
    }

    /**
     * Transformates <conditionalStyle> with nested <style>:
     * OLD:
     *   <conditionalStyle>
     *     <conditionExpression><![CDATA[...]]></conditionExpression>
     *     <style isBold="true" backcolor="#..." forecolor="#..."/>
     *   </conditionalStyle>
     *
     * NEW:
     *   <conditionalStyle bold="true" backcolor="#..." forecolor="#...">
     *     <conditionExpression><![CDATA[...]]></conditionExpression>
     *   </conditionalStyle>
     */
    public static Element transformConditionalStyle(Document doc, Element cs) {
        // Find nested <style>
        Element nestedStyle = XmlDomHelper.firstChildElement(cs, "style");

        // With no nested style, only the renames below apply to the conditionalStyle's own
        // attributes.
        if (nestedStyle != null) {
            // Move nested style attrs to conditionalStyle
            Map<String, String> attrs = XmlDomHelper.attributesToMap(nestedStyle);
            // Nested style values overwrite same-named attributes on the conditionalStyle.
            // Renaming comes after, so the moved old names are converted too.
            attrs.forEach(cs::setAttribute);
            // Remap align attrs
            remapAlignAttrs(cs);
            // <conditionExpression> stays in place as a child
            XmlDomHelper.firstChildElement(cs, "conditionExpression");
            // Remove the nested <style>
            cs.removeChild(nestedStyle);
        }

        // Also remap align attrs on cs itself
        remapAlignAttrs(cs);
        return cs;
    }

    /**
     * setAttribute replaces values: if both the old and new name exist, the old value wins and the
     * old name is removed.
     */
    private static void remapAlignAttrs(Element el) {
        if (el.hasAttribute("hAlign")) {
            el.setAttribute("hTextAlign", el.getAttribute("hAlign"));
            el.removeAttribute("hAlign");
        }
        if (el.hasAttribute("vAlign")) {
            el.setAttribute("vTextAlign", el.getAttribute("vAlign"));
            el.removeAttribute("vAlign");
        }
        // Only sizes without a dot get ".0": "10" becomes "10.0", "10.5" stays. The dot check also
        // keeps a second pass from giving "10.0.0".
        if (el.hasAttribute("fontSize") && !el.getAttribute("fontSize").contains(".")) {
            el.setAttribute("fontSize", el.getAttribute("fontSize") + ".0");
        }
        if (el.hasAttribute("isBold")) {
            el.setAttribute("bold", el.getAttribute("isBold"));
            el.removeAttribute("isBold");
        }
        if (el.hasAttribute("isItalic")) {
            el.setAttribute("italic", el.getAttribute("isItalic"));
            el.removeAttribute("isItalic");
        }
        if (el.hasAttribute("isUnderline")) {
            el.setAttribute("underline", el.getAttribute("isUnderline"));
            el.removeAttribute("isUnderline");
        }
        if (el.hasAttribute("isStrikeThrough")) {
            el.setAttribute("strikeThrough", el.getAttribute("isStrikeThrough"));
            el.removeAttribute("isStrikeThrough");
        }
    }
}
