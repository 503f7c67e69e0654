/*
 * Builds a simplified chart element in the target document from a source chart subtree. transform
 * is the entry point. Each private helper reads one part of the source and writes attributes or
 * new child elements onto the output: the chart header, the first dataset found, or the first plot
 * wrapper. Source elements are only read, and every output node is created in or imported into
 * doc. Attributes are set in a fixed order, so a later set of the same name replaces an earlier
 * one. Children are appended in the order the helpers run.
 */
package com.valdador.pwfl.changes.reports.xml;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Przetwarza wykres w {@code element kind="chart"} uproszczonego XML.
 * Kolory tytułu, podtytułu, legendy i osi są spłaszczane do atrybutów
 * bezpośrednio na elemencie, a fonty trafiają do osobnych elementów potomnych.
 */
public final class ChartTransformer {

    private ChartTransformer() {}

    /**
     * Output children appear in this order: titleFont and titleExpression, subtitleFont,
     * legendFont, dataset, then plot. Each is added only when its source part exists, so a
     * chartRoot with none of them yields a bare element. chartTypeName must not be null, because
     * toChartTypeAttr calls endsWith on it.
     */
    public static Element transform(Document doc, Element chartRoot, String chartTypeName) {
        Element out = doc.createElement("element");
        out.setAttribute("kind", "chart");
        out.setAttribute("chartType", toChartTypeAttr(chartTypeName));

        Element reportElement = findReportElement(chartRoot);
        if (reportElement != null) {
            // These are copied after kind and chartType are set, so a reportElement attribute with
            // either name replaces them. The chart flags below are set afterwards and likewise win
            // on a name clash.
            XmlDomHelper.attributesToMap(reportElement).forEach(out::setAttribute);
        }

        Element chart = XmlDomHelper.firstChildElement(chartRoot, "chart");
        if (chart != null) {
            if (chart.hasAttribute("isShowLegend")) out.setAttribute("showLegend", chart.getAttribute("isShowLegend"));
            if (chart.hasAttribute("theme")) out.setAttribute("theme", chart.getAttribute("theme"));
            if (chart.hasAttribute("renderType")) out.setAttribute("renderType", chart.getAttribute("renderType"));
            // mergeChartTitle runs before the subtitle and legend fonts are appended, which is why
            // titleFont and titleExpression come first among the children.
            mergeChartTitle(doc, chart, out);
            Element sub = XmlDomHelper.firstChildElement(chart, "chartSubtitle");
            if (sub != null) {
                Element font = XmlDomHelper.firstChildElement(sub, "font");
                if (font != null) {
                    Element sf = doc.createElement("subtitleFont");
                    copyFontAttrs(font, sf);
                    out.appendChild(sf);
                }
            }
            Element legend = XmlDomHelper.firstChildElement(chart, "chartLegend");
            if (legend != null) {
                Element font = XmlDomHelper.firstChildElement(legend, "font");
                if (font != null) {
                    Element lf = doc.createElement("legendFont");
                    copyFontAttrs(font, lf);
                    out.appendChild(lf);
                }
            }
        }

        // Only the first dataset in findDataset's priority order is converted; any other dataset
        // element under chartRoot is ignored.
        Element dataset = findDataset(chartRoot);
        if (dataset != null) {
            Element ds = doc.createElement("dataset");
            ds.setAttribute("kind", datasetKind(dataset));
            // The kind is read back from ds rather than recomputed. A pie dataset is flattened
            // into a single series, while every other kind gets one series per source series
            // element.
            if ("pie".equals(ds.getAttribute("kind"))) {
                copyPieDataset(doc, dataset, ds);
            } else {
                copyCategorySeries(doc, dataset, ds);
            }
            out.appendChild(ds);
        }

        Element plot = findPlot(chartRoot);
        if (plot != null) {
            Element plotEl = doc.createElement("plot");
            // Wrapper attributes, inner plot and axis attributes, and series colors are handled
            // first, then the item label and axis fonts. Since the last two steps append children,
            // seriesColor elements precede itemLabel in the output.
            mergePlotWrapperAttrs(plot, plotEl);
            mergePlot(plot, plotEl);
            copyAllSeriesColors(doc, plot, plotEl);
            copyPlotChildren(doc, plot, plotEl);
            out.appendChild(plotEl);
        }

        ElementKindHelper.reorderKindFirst(out);
        return out;
    }

    private static String toChartTypeAttr(String chartTypeName) {
        // Strips a trailing "Chart" (five characters): "barChart" gives "bar" and "pie3DChart"
        // gives "pie3D". A name without that suffix passes through unchanged.
        if (chartTypeName.endsWith("Chart")) return chartTypeName.substring(0, chartTypeName.length() - 5);
        return chartTypeName;
    }

    private static Element findReportElement(Element chartRoot) {
        // Returns the reportElement under the chart child, or null when either level is absent.
        Element chart = XmlDomHelper.firstChildElement(chartRoot, "chart");
        if (chart != null) {
            return XmlDomHelper.firstChildElement(chart, "reportElement");
        }
        return null;
    }

    private static Element findDataset(Element chartRoot) {
        // The array order is the priority: a chartRoot holding both categoryDataset and pieDataset
        // yields the categoryDataset.
        for (String n : new String[]{"categoryDataset", "pieDataset", "timeSeriesDataset", "xyzDataset"}) {
            Element e = XmlDomHelper.firstChildElement(chartRoot, n);
            if (e != null) return e;
        }
        return null;
    }

    private static String datasetKind(Element dataset) {
        String name = XmlDomHelper.localName(dataset);
        // Only a local name containing "pie" gives "pie". timeSeriesDataset and xyzDataset both
        // fall to "category" and go through copyCategorySeries.
        if (name.contains("pie")) return "pie";
        return "category";
    }

    private static void copyCategorySeries(Document doc, Element dataset, Element target) {
        for (Element child : XmlDomHelper.childElements(dataset)) {
            String ln = XmlDomHelper.localName(child);
                // Matches any local name ending in "Series", e.g. categorySeries, timeSeries or
                // xyzSeries. Each becomes its own series element, and dataset children with other
                // names are dropped.
                if (ln.endsWith("Series")) {
                Element series = doc.createElement("series");
                XmlDomHelper.appendChildren(child, series, doc);
                target.appendChild(series);
            }
        }
    }

    private static void copyPieDataset(Document doc, Element pieDataset, Element target) {
        // One series collects every child of the pie dataset, so the output holds at most one
        // series.
        Element series = doc.createElement("series");
        for (Element child : XmlDomHelper.childElements(pieDataset)) {
            String ln = XmlDomHelper.localName(child);
            switch (ln) {
                case "keyExpression":
                case "valueExpression":
                case "labelExpression": {
                    // The element is rebuilt under its bare local name with only its children
                    // copied, so attributes on the expression element are not carried over.
                    Element copy = doc.createElement(ln);
                    XmlDomHelper.appendChildren(child, copy, doc);
                    series.appendChild(copy);
                    break;
                }
                case "sectionHyperlink": {
                    series.appendChild(transformSectionHyperlink(doc, child));
                    break;
                }
                default: {
                    // Any other child is imported deep and unchanged, keeping its name, attributes
                    // and namespace.
                    series.appendChild(doc.importNode(child, true));
                    break;
                }
            }
        }
        // A pie dataset with no children produces no series element at all.
        if (series.hasChildNodes()) target.appendChild(series);
    }

    private static Element transformSectionHyperlink(Document doc, Element link) {
        Element out = doc.createElement("sectionHyperlink");
        // Only the type and target attributes are carried, renamed to linkType and linkTarget; any
        // other attribute on the link is dropped.
        if (link.hasAttribute("hyperlinkType")) {
            out.setAttribute("linkType", link.getAttribute("hyperlinkType"));
        }
        if (link.hasAttribute("hyperlinkTarget")) {
            out.setAttribute("linkTarget", link.getAttribute("hyperlinkTarget"));
        }
        for (Element child : XmlDomHelper.childElements(link)) {
            String ln = XmlDomHelper.localName(child);
            // Only hyperlinkReferenceExpression is rebuilt without its attributes; every other
            // child of the link is imported verbatim.
            if ("hyperlinkReferenceExpression".equals(ln)) {
                Element expr = doc.createElement(ln);
                XmlDomHelper.appendChildren(child, expr, doc);
                out.appendChild(expr);
            } else {
                out.appendChild(doc.importNode(child, true));
            }
        }
        return out;
    }

    private static Element findPlot(Element chartRoot) {
        for (Element child : XmlDomHelper.childElements(chartRoot)) {
            String ln = XmlDomHelper.localName(child);
            // Returns the first child whose local name ends in "Plot", such as barPlot or piePlot.
            // Later plot wrappers are ignored, and a null result leaves the output without a plot
            // element.
            if (ln.endsWith("Plot")) return child;
        }
        return null;
    }

    private static void mergePlotWrapperAttrs(Element plotWrapper, Element plotEl) {
        if (plotWrapper.hasAttribute("depthFactor")) plotEl.setAttribute("depthFactor", plotWrapper.getAttribute("depthFactor"));
        // isCircular is renamed to circular, while depthFactor keeps its name.
        if (plotWrapper.hasAttribute("isCircular")) plotEl.setAttribute("circular", plotWrapper.getAttribute("isCircular"));
    }

    private static void mergeChartTitle(Document doc, Element chart, Element result) {
        Element title = XmlDomHelper.firstChildElement(chart, "chartTitle");
        // Colors become attributes on the chart element: chartTitle color gives titleColor,
        // chartSubtitle color gives subtitleColor, and chartLegend textColor gives legendColor.
        if (title != null && title.hasAttribute("color")) {
            result.setAttribute("titleColor", title.getAttribute("color"));
        }
        Element subtitle = XmlDomHelper.firstChildElement(chart, "chartSubtitle");
        if (subtitle != null && subtitle.hasAttribute("color")) {
            result.setAttribute("subtitleColor", subtitle.getAttribute("color"));
        }
        Element legend = XmlDomHelper.firstChildElement(chart, "chartLegend");
        if (legend != null && legend.hasAttribute("textColor")) {
            result.setAttribute("legendColor", legend.getAttribute("textColor"));
        }
        if (title != null) {
            Element font = XmlDomHelper.firstChildElement(title, "font");
            if (font != null) {
                Element tf = doc.createElement("titleFont");
                copyFontAttrs(font, tf);
                result.appendChild(tf);
            }
            Element titleExpr = XmlDomHelper.firstChildElement(title, "titleExpression");
            if (titleExpr != null) {
                Element te = doc.createElement("titleExpression");
                // The expression text is trimmed and wrapped in CDATA, so quotes and angle
                // brackets are kept literally. Attributes and nested elements of titleExpression
                // are not carried over.
                te.appendChild(doc.createCDATASection(XmlDomHelper.textContent(titleExpr).trim()));
                result.appendChild(te);
            }
        }
    }

    private static void mergePlot(Element plotWrapper, Element plotEl) {
        Element innerPlot = XmlDomHelper.firstChildElement(plotWrapper, "plot");
        if (innerPlot != null) {
            // Attributes of the inner plot element are flattened onto plotEl under the same names.
            // This labelRotation is separate from the categoryAxisTickLabelRotation that mergeAxis
            // sets.
            if (innerPlot.hasAttribute("orientation")) plotEl.setAttribute("orientation", innerPlot.getAttribute("orientation"));
            if (innerPlot.hasAttribute("backgroundAlpha")) plotEl.setAttribute("backgroundAlpha", innerPlot.getAttribute("backgroundAlpha"));
            if (innerPlot.hasAttribute("foregroundAlpha")) plotEl.setAttribute("foregroundAlpha", innerPlot.getAttribute("foregroundAlpha"));
            if (innerPlot.hasAttribute("labelRotation")) plotEl.setAttribute("labelRotation", innerPlot.getAttribute("labelRotation"));
        }
        if (plotWrapper.hasAttribute("isShowLabels")) plotEl.setAttribute("showLabels", plotWrapper.getAttribute("isShowLabels"));
        // Offsets are renamed to lowercase keys: xOffset becomes xoffset and yOffset becomes
        // yoffset.
        if (plotWrapper.hasAttribute("xOffset")) plotEl.setAttribute("xoffset", plotWrapper.getAttribute("xOffset"));
        if (plotWrapper.hasAttribute("yOffset")) plotEl.setAttribute("yoffset", plotWrapper.getAttribute("yOffset"));
        mergeAxis(plotWrapper, plotEl);
    }

    private static void mergeAxis(Element plotWrapper, Element plotEl) {
        Element cat = XmlDomHelper.firstChildElement(plotWrapper, "categoryAxisFormat");
        if (cat != null) {
            // The category axis reads labelColor, while the value axis below reads tickLabelColor.
            // Each output attribute therefore comes from a differently named source attribute.
            if (cat.hasAttribute("labelRotation")) {
                plotEl.setAttribute("categoryAxisTickLabelRotation", cat.getAttribute("labelRotation"));
            }
            Element axis = XmlDomHelper.firstChildElement(cat, "axisFormat");
            if (axis != null) {
                if (axis.hasAttribute("labelColor")) plotEl.setAttribute("categoryAxisLabelColor", axis.getAttribute("labelColor"));
                if (axis.hasAttribute("axisLineColor")) plotEl.setAttribute("categoryAxisLineColor", axis.getAttribute("axisLineColor"));
            }
        }
        Element val = XmlDomHelper.firstChildElement(plotWrapper, "valueAxisFormat");
        if (val != null) {
            Element axis = XmlDomHelper.firstChildElement(val, "axisFormat");
            if (axis != null) {
                if (axis.hasAttribute("tickLabelColor")) plotEl.setAttribute("valueAxisTickLabelColor", axis.getAttribute("tickLabelColor"));
                if (axis.hasAttribute("axisLineColor")) plotEl.setAttribute("valueAxisLineColor", axis.getAttribute("axisLineColor"));
            }
        }
    }

    private static void copyAllSeriesColors(Document doc, Element plotWrapper, Element plotEl) {
        Element innerPlot = XmlDomHelper.firstChildElement(plotWrapper, "plot");
        if (innerPlot == null) return;
        // Each seriesColor child becomes one output element in source order, with seriesOrder
        // renamed to order. Other inner plot children are skipped here.
        for (Element sc : XmlDomHelper.childElements(innerPlot)) {
            if ("seriesColor".equals(XmlDomHelper.localName(sc))) {
                Element color = doc.createElement("seriesColor");
                if (sc.hasAttribute("seriesOrder")) color.setAttribute("order", sc.getAttribute("seriesOrder"));
                if (sc.hasAttribute("color")) color.setAttribute("color", sc.getAttribute("color"));
                plotEl.appendChild(color);
            }
        }
    }

    private static void copyPlotChildren(Document doc, Element plotWrapper, Element plotEl) {
        Element itemLabel = XmlDomHelper.firstChildElement(plotWrapper, "itemLabel");
        if (itemLabel != null) {
            // itemLabel is imported deep and verbatim, keeping its source name and attributes.
            plotEl.appendChild(doc.importNode(itemLabel, true));
        }
        // This runs after itemLabel is appended, so the axis font elements follow it in this
        // order: category tick, category label, value tick, value label.
        copyAxisFonts(doc, plotWrapper, plotEl);
    }

    private static void copyAxisFonts(Document doc, Element plotWrapper, Element plotEl) {
        Element cat = XmlDomHelper.firstChildElement(plotWrapper, "categoryAxisFormat");
        if (cat != null) {
            Element axis = XmlDomHelper.firstChildElement(cat, "axisFormat");
            if (axis != null) {
                Element tick = XmlDomHelper.firstChildElement(axis, "tickLabelFont");
                if (tick != null) {
                    Element f = doc.createElement("categoryAxisTickLabelFont");
                    copyFontAttrs(tick, f);
                    plotEl.appendChild(f);
                }
                Element label = XmlDomHelper.firstChildElement(axis, "labelFont");
                if (label != null) {
                    Element f = doc.createElement("categoryAxisLabelFont");
                    copyFontAttrs(label, f);
                    plotEl.appendChild(f);
                }
            }
        }
        Element val = XmlDomHelper.firstChildElement(plotWrapper, "valueAxisFormat");
        if (val != null) {
            Element axis = XmlDomHelper.firstChildElement(val, "axisFormat");
            if (axis != null) {
                Element tick = XmlDomHelper.firstChildElement(axis, "tickLabelFont");
                if (tick != null) {
                    Element f = doc.createElement("valueAxisTickLabelFont");
                    copyFontAttrs(tick, f);
                    plotEl.appendChild(f);
                }
                Element label = XmlDomHelper.firstChildElement(axis, "labelFont");
                if (label != null) {
                    Element f = doc.createElement("valueAxisLabelFont");
                    copyFontAttrs(label, f);
                    plotEl.appendChild(f);
                }
            }
        }
    }

    private static void copyFontAttrs(Element font, Element target) {
        // Only fontName, size and isBold are carried. size becomes fontSize and isBold becomes
        // bold, while any other font attribute is dropped.
        if (font.hasAttribute("fontName")) target.setAttribute("fontName", font.getAttribute("fontName"));
        // ".0" is appended to a whole size text, so size="10" becomes fontSize="10.0".
        if (font.hasAttribute("size")) target.setAttribute("fontSize", ReportElementMerger.fontSize(font.getAttribute("size")));
        Map<String, String> map = new LinkedHashMap<>();
        if (font.hasAttribute("isBold")) map.put("bold", font.getAttribute("isBold"));
        map.forEach(target::setAttribute);
    }
}
