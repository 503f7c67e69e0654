package com.talrarex.util.PlusReportGenerator;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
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
 * A schema that begins with {@code <title>} is one of sections (parseSections).
 */
public class ReportParser {

	private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL);
	private static final Pattern COLUMNS = Pattern.compile("<columnAmount>([^<]*)</columnAmount>");
	private static final Pattern FIELD = Pattern.compile("\\$\\{([^.}]+)\\.([^}]+)\\}");

	private String emptyValue;

	public void setEmptyValue(String emptyValue) {
		this.emptyValue = emptyValue;
	}

	public ReportParsedData parsePdfSchema(Map<String, Map<String, Object>> dataSources, String pdfSchema) throws Exception {
		if (pdfSchema.trim().startsWith("<title>")) {
			return parseSections(dataSources, pdfSchema);
		}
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

	/**
	 * The schema of sections: {@code <title>} items {@code </title>} (a heading), then after
	 * {@code <newDocumentSection>} and its {@code <columnAmount>} the items separated by
	 * {@code <section>}, a row each. An item is {@code label^LABEL} or {@code {label^LABEL;source.name}}
	 * (a label and its value, a {@code ^DATE} or other format after the name kept as the value is).
	 */
	private ReportParsedData parseSections(Map<String, Map<String, Object>> dataSources, String pdfSchema) {
		ReportParsedData data = new ReportParsedData();
		Matcher title = TITLE.matcher(pdfSchema);
		if (title.find()) {
			data.getElementList().add(new ReportParsedData.Paragraph(String.join(" ", item(title.group(1), dataSources)), 14, "bold", "center"));
		}
		Matcher columns = COLUMNS.matcher(pdfSchema);
		int columnAmount = columns.find() ? Integer.parseInt(columns.group(1).trim()) : 2;
		ReportParsedData.Table table = new ReportParsedData.Table(new float[columnAmount], 0, 10);
		Arrays.fill(table.widths, 1);
		String body = pdfSchema.substring(pdfSchema.indexOf("<newDocumentSection>") < 0 ? pdfSchema.length()
				: pdfSchema.indexOf("<newDocumentSection>")).replaceAll("<newDocumentSection>|<columnAmount>[^<]*</columnAmount>", "");
		for (String section : body.split("<section>")) {
			if (!section.trim().isEmpty()) {
				List<String> row = item(section, dataSources);
				while (row.size() < columnAmount) {
					row.add("");
				}
				table.rows.add(row.subList(0, columnAmount));
			}
		}
		data.getElementList().add(table);
		return data;
	}

	/** An item's label and, when it names one, its value. */
	private List<String> item(String text, Map<String, Map<String, Object>> dataSources) {
		String item = text.trim().replaceAll("^\\{|\\}$", "");
		List<String> cells = new ArrayList<String>();
		String[] parts = item.split(";", 2);
		cells.add(parts[0].replace("^LABEL", "").trim());
		if (parts.length > 1) {
			String[] field = parts[1].split("\\^")[0].trim().split("\\.", 2);
			Map<String, Object> source = dataSources.get(field[0]);
			Object value = source == null || field.length < 2 ? null : source.get(field[1]);
			cells.add(value != null ? value.toString() : emptyValue != null ? emptyValue : "");
		}
		return cells;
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
