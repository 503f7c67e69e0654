package com.talrarex.CUF.util.extension.DocTemplates2Pdf;

import com.talrarex.CUF.util.extension.ArchiveServices;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.docx4j.XmlUtils;
import org.docx4j.jaxb.Context;
import org.docx4j.convert.out.pdf.viaXSLFO.Conversion;
import org.docx4j.convert.out.pdf.viaXSLFO.PdfSettings;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.wml.Document;
import org.docx4j.wml.ObjectFactory;
import org.docx4j.wml.P;
import org.docx4j.wml.PPr;
import org.docx4j.wml.R;
import org.docx4j.wml.Tbl;
import org.docx4j.wml.Tc;
import org.docx4j.wml.Text;
import org.docx4j.wml.Tr;
import org.docx4j.wml.TrPr;

/**
 * Documents from Word (.docx) templates: the template's variables (the marker, the variable's
 * name, the marker: "@name@") get their values, its tables their rows, and the result is saved as
 * .docx or converted to PDF, and may be archived in a document class.
 *
 * A table's rows come from columns of values, each column's values separated by ";" (the form of
 * a process's dynamic tables).
 */
public final class PrepeareDoc {

	private static final Logger log = Logger.getLogger(PrepeareDoc.class);

	private PrepeareDoc() {
	}

	/**
	 * Fills the template with the mappings and the tables and writes the result to outputPath,
	 * as PDF when pdf is set, else as .docx. In each table to fill (whichTables; all when null),
	 * the first row that names a variable with several values (table i's map, else a mapping
	 * whose value holds ";") is repeated once per value, the k-th copy with the k-th values.
	 */
	public static void prepareDocument(String templatePath, String outputPath, Map<String, Object> mappings,
			List<Map<String, String>> tables, String variablesMarker, String processId, List<Boolean> whichTables,
			List<Boolean> whichHeaders, boolean pdf) {
		try {
			fill(templatePath, outputPath, mappings, tables, variablesMarker, whichTables, pdf);
		} catch (Exception e) {
			throw new IllegalStateException("Document from template " + templatePath + " not made: " + e.getMessage(), e);
		}
	}

	private static void fill(String templatePath, String outputPath, Map<String, Object> mappings,
			List<Map<String, String>> tables, String variablesMarker, List<Boolean> whichTables, boolean pdf)
			throws Exception {
		WordprocessingMLPackage wordMLPackage = WordprocessingMLPackage.load(new File(templatePath));
		MainDocumentPart documentPart = wordMLPackage.getMainDocumentPart();
		List<Object> tableNodes = documentPart.getJAXBNodesViaXPath("//w:tbl", false);
		for (int i = 0; i < tableNodes.size(); i++) {
			if (whichTables != null && (i >= whichTables.size() || !Boolean.TRUE.equals(whichTables.get(i)))) {
				continue;
			}
			Map<String, String[]> columns = new HashMap<String, String[]>();
			Map<String, ?> values = tables != null && i < tables.size() ? tables.get(i) : mappings;
			for (Map.Entry<String, ?> value : values.entrySet()) {
				String text = value.getValue() == null ? "" : value.getValue().toString();
				if (values != mappings || text.contains(";")) {
					columns.put(value.getKey(), text.split(";", -1));
				}
			}
			Tbl tbl = (Tbl) XmlUtils.unwrap(tableNodes.get(i));
			fillRows(tbl, columns, variablesMarker);
		}
		String xml = XmlUtils.marshaltoString(documentPart.getJaxbElement(), true);
		documentPart.setJaxbElement((Document) XmlUtils.unmarshalString(replaceVariablesInTemplate(xml, mappings, variablesMarker)));
		if (pdf) {
			try (OutputStream output = new FileOutputStream(outputPath)) {
				new Conversion(wordMLPackage).output(output, new PdfSettings());
			}
		} else {
			wordMLPackage.save(new File(outputPath));
		}
	}

	private static void fillRows(Tbl tbl, Map<String, String[]> columns, String marker) throws Exception {
		List<Object> rows = tbl.getContent();
		for (int r = 0; r < rows.size(); r++) {
			String rowXml = XmlUtils.marshaltoString(XmlUtils.unwrap(rows.get(r)), true);
			int count = 0;
			for (Map.Entry<String, String[]> column : columns.entrySet()) {
				if (rowXml.contains(marker + column.getKey() + marker)) {
					count = Math.max(count, column.getValue().length);
				}
			}
			if (count == 0) {
				continue;
			}
			rows.remove(r);
			for (int k = 0; k < count; k++) {
				String copy = rowXml;
				for (Map.Entry<String, String[]> column : columns.entrySet()) {
					String[] values = column.getValue();
					copy = copy.replace(marker + column.getKey() + marker,
							StringEscapeUtils.escapeXml(k < values.length ? values[k] : ""));
				}
				rows.add(r + k, XmlUtils.unmarshalString(copy));
			}
			return;
		}
	}

	/**
	 * Makes a PDF of the template filled with the mappings and the process's tables and adds it to
	 * the document class; answers the new document's id, -1 when it could not be made.
	 */
	public static Long createPdfAndSaveInArchive(String templatePath, String docClassName, Map<String, Object> mappings,
			String processId, Map<String, Object> optionalParameters) {
		try {
			return createPdf(templatePath, docClassName, mappings, null, processId, optionalParameters);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return -1L;
		}
	}

	/**
	 * As above, with the variables of the process as the mappings.
	 */
	public static Long createPdfAndSaveInArchive(String templatePath, String docClassName, String processId,
			Map<String, Object> optionalParameters) {
		return createPdfAndSaveInArchive(templatePath, docClassName,
				ServiceFactory.getProcessService().getProcessContext(processId), processId, optionalParameters);
	}

	/**
	 * A PDF of the template filled with the data and the given tables (no process); null when it
	 * could not be made.
	 */
	public static Long createPdfAndSaveInArchive(String templatePath, String docClassName, Map<String, String> data,
			List<Map<String, String>> tables, Map<String, Object> optionalParameters) {
		try {
			return createPdf(templatePath, docClassName, new HashMap<String, Object>(data), tables, null, optionalParameters);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private static Long createPdf(String templatePath, String docClassName, Map<String, Object> mappings,
			List<Map<String, String>> tables, String processId, Map<String, Object> optionalParameters) throws Exception {
		Map<String, Object> optional = optionalParameters == null ? new HashMap<String, Object>() : optionalParameters;
		String marker = optional.get("variablesMarker") == null ? "@" : (String) optional.get("variablesMarker");
		String name = new File(templatePath).getName().replaceAll("\\.docx$", "");
		File directory = Files.createTempDirectory("document").toFile();
		try {
			File output = new File(directory, name + ".pdf");
			prepareDocument(templatePath, output.getAbsolutePath(), mappings, tables, marker, processId,
					(List<Boolean>) optional.get("whichTables"), (List<Boolean>) optional.get("whichHeaders"), true);
			return Long.valueOf(ArchiveServices.AddFileToArchive(docClassName, new String[] {}, output, name, "FALSE", "admin"));
		} finally {
			FileUtils.deleteQuietly(directory);
		}
	}

	/**
	 * Each "marker name marker" of the document's XML becomes the mapping's value (XML escaped).
	 */
	public static String replaceVariablesInTemplate(String xml, Map<String, Object> mappings, String variablesMarker) {
		String result = xml;
		for (Map.Entry<String, Object> mapping : mappings.entrySet()) {
			String value = mapping.getValue() == null ? "" : mapping.getValue().toString();
			result = result.replace(variablesMarker + mapping.getKey() + variablesMarker, StringEscapeUtils.escapeXml(value));
		}
		return result;
	}

	/**
	 * Adds rows to the table from columns of ";"-separated values, the columns' paragraphs with
	 * the given properties ("pPr") and the rows with the row properties.
	 */
	public static void createTableWithValues(MainDocumentPart documentPart, Tbl tbl, List<String> columnValues,
			List<Map<String, Object>> paragraphsProperties, TrPr rowProperties) {
		List<String[]> columns = new ArrayList<String[]>();
		int rows = 0;
		for (String value : columnValues) {
			String[] column = value == null || value.isEmpty() ? new String[0] : value.split(";", -1);
			columns.add(column);
			rows = Math.max(rows, column.length);
		}
		ObjectFactory factory = Context.getWmlObjectFactory();
		for (int row = 0; row < rows; row++) {
			Tr tr = factory.createTr();
			tr.setTrPr(rowProperties);
			for (int j = 0; j < columns.size(); j++) {
				String[] column = columns.get(j);
				Text text = factory.createText();
				text.setValue(row < column.length ? column[row] : "");
				R run = factory.createR();
				run.getContent().add(factory.createRT(text));
				P paragraph = factory.createP();
				if (paragraphsProperties != null && j < paragraphsProperties.size()) {
					paragraph.setPPr((PPr) paragraphsProperties.get(j).get("pPr"));
				}
				paragraph.getContent().add(run);
				Tc tc = factory.createTc();
				tc.getContent().add(paragraph);
				tr.getContent().add(factory.createTrTc(tc));
			}
			tbl.getContent().add(tr);
		}
	}

	/**
	 * Adds rows to table number tableIndex (from 0) from the values of its columns:
	 * "t{tableIndex+1}c1", "t{tableIndex+1}c2", ... while the table's map holds them.
	 */
	public static void createTableWithValues(MainDocumentPart documentPart, int tableIndex, Tbl tbl,
			Map<String, String> table, List<Map<String, Object>> paragraphsProperties) {
		List<String> columnValues = new ArrayList<String>();
		for (int j = 1; table != null && table.containsKey("t" + (tableIndex + 1) + "c" + j); j++) {
			columnValues.add(table.get("t" + (tableIndex + 1) + "c" + j));
		}
		createTableWithValues(documentPart, tbl, columnValues, paragraphsProperties, null);
	}
}
