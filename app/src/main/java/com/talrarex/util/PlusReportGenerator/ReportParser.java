package com.talrarex.util.PlusReportGenerator;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads a PDF report's schema (XML) and fills in its data. The root element holds, in order,
 * {@code <paragraph size="" style="" align="">} and {@code <table widths="1;2" header="1" size="">}
 * with {@code <row>}s of {@code <cell>}s. A text's {@code ${source.name}} is the value of name in the
 * data source of that name (activityContext, processContext, ...); one that is not there is the
 * empty value when one is set, else stays as written. A table row is repeated once per ";"-separated
 * value of its fields: the n-th row gets each field's n-th value (nothing where a field has fewer).
 */
public class ReportParser {

	private static final Pattern FIELD = Pattern.compile("\\$\\{([^.}]+)\\.([^}]+)\\}");

	private String emptyValue;

	public void setEmptyValue(String emptyValue) {
		this.emptyValue = emptyValue;
	}

	public ReportParsedData parsePdfSchema(Map<String, Map<String, Object>> dataSources, String pdfSchema) throws Exception {
		Document schema = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(pdfSchema)));
		ReportParsedData data = new ReportParsedData();
		for (Element element : children(schema.getDocumentElement(), null)) {
			float size = Float.parseFloat(attribute(element, "size", "10"));
			if ("paragraph".equals(element.getTagName())) {
				data.getElementList().add(new ReportParsedData.Paragraph(fill(element.getTextContent(), dataSources, -1), size,
						attribute(element, "style", "normal"), attribute(element, "align", "left")));
			} else if ("table".equals(element.getTagName())) {
				List<Element> rows = children(element, "row");
				String widths = attribute(element, "widths", "");
				float[] columnWidths = new float[widths.isEmpty() ? (rows.isEmpty() ? 1 : children(rows.get(0), "cell").size())
						: widths.split(";").length];
				for (int i = 0; i < columnWidths.length; i++) {
					columnWidths[i] = widths.isEmpty() ? 1 : Float.parseFloat(widths.split(";")[i]);
				}
				ReportParsedData.Table table = new ReportParsedData.Table(columnWidths,
						Integer.parseInt(attribute(element, "header", "0")), size);
				for (Element row : rows) {
					List<Element> cells = children(row, "cell");
					int repeats = 1;
					for (Element cell : cells) {
						Matcher field = FIELD.matcher(cell.getTextContent());
						while (field.find()) {
							repeats = Math.max(repeats, String.valueOf(value(dataSources, field)).split(";", -1).length);
						}
					}
					for (int n = 0; n < repeats; n++) {
						List<String> filled = new ArrayList<String>();
						for (Element cell : cells) {
							filled.add(fill(cell.getTextContent(), dataSources, repeats > 1 ? n : -1));
						}
						table.rows.add(filled);
					}
				}
				data.getElementList().add(table);
			}
		}
		return data;
	}

	/** The text with its fields' values; with an index, each field's value of that index among its ";"-separated ones. */
	private String fill(String text, Map<String, Map<String, Object>> dataSources, int index) {
		Matcher field = FIELD.matcher(text.trim());
		StringBuffer filled = new StringBuffer();
		while (field.find()) {
			Object value = value(dataSources, field);
			String replacement;
			if (value == null) {
				replacement = emptyValue != null ? emptyValue : field.group();
			} else if (index < 0) {
				replacement = value.toString();
			} else {
				String[] values = value.toString().split(";", -1);
				replacement = index < values.length ? values[index] : "";
			}
			field.appendReplacement(filled, Matcher.quoteReplacement(replacement));
		}
		field.appendTail(filled);
		return filled.toString();
	}

	private static Object value(Map<String, Map<String, Object>> dataSources, Matcher field) {
		Map<String, Object> source = dataSources.get(field.group(1));
		return source != null ? source.get(field.group(2)) : null;
	}

	private static String attribute(Element element, String name, String defaultValue) {
		return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
	}

	private static List<Element> children(Element parent, String tagName) {
		List<Element> children = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && (tagName == null || tagName.equals(((Element) node).getTagName()))) {
				children.add((Element) node);
			}
		}
		return children;
	}
}
