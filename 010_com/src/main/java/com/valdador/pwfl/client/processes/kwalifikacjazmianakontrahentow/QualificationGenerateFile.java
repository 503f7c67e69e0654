/*
 * Fills the contractor data form spreadsheet with the process's variables and files it as an
 * archive document attached to the process. execute reads the process context and adds the two
 * acceptors' full names to it. It then replaces #variable# markers on the first sheet of the
 * template found through getFilePath and writes the result to a temporary .xlsx file. That file is
 * uploaded and then deleted. Its file id, a type label and today's date are appended through
 * addValueToVariableInContext, and the context is saved back.
 */
package com.valdador.pwfl.client.processes.kwalifikacjazmianakontrahentow;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.client.util.extension.ClientUtil;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

public class QualificationGenerateFile {
	private static Logger log = Logger.getLogger(QualificationGenerateFile.class);

	public static void execute(AppParameter processId, AppParameter activityId) throws Exception {
		String sProcessId = (String) processId.the_value;
		String sActivityId = (String) activityId.the_value;

		log.info("Generowanie pliku prn w procesie kwalifikacji/zmiany danych kontrahentów: (processid: "
				+ sProcessId + ", activityid: " + sActivityId + ")");

		// POBIERANIE ZMIENIONYCH DANYCH Z PROCESU
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);

		// The names go under new *_dane keys so that markers such as #akceptujacy_md_fm_dane# can
		// be filled. When the helper returns null, that key stays unset and its marker remains in
		// the sheet.
		String sAcceptedMdFmUser = ClientUtil.getUserFullNameFromVariable(processContextMap, "akceptujacy_md_fm");
		String sAcceptedPmMdtUser = ClientUtil.getUserFullNameFromVariable(processContextMap, "akceptujacy_pm_mdt");

		if (sAcceptedMdFmUser != null) {
			processContextMap.put("akceptujacy_md_fm_dane", sAcceptedMdFmUser);
		}
		if (sAcceptedPmMdtUser != null) {
			processContextMap.put("akceptujacy_pm_mdt_dane", sAcceptedPmMdtUser);
		}
		
		String templatePath = getFilePath("Contractor data form");

		String timestamp = String.valueOf((new Date().getTime()));
		// The stored folder path is joined directly to the millisecond timestamp, so it must end
		// with its separator: a stored /tmp/ gives /tmp/<millis>.xlsx.
		String temporaryFilePath = getFilePath("Temporary files") + timestamp + ".xlsx";

		try (FileInputStream f = new FileInputStream(templatePath);
				XSSFWorkbook wbk_template = new XSSFWorkbook(f)) {
			XSSFSheet sheet_template;
			Row row;
			Cell cell;

			sheet_template = wbk_template.getSheetAt(0);
			Iterator<Row> rowIter = sheet_template.rowIterator();
			while (rowIter.hasNext()) {
				row = rowIter.next();
				Iterator<Cell> cellIterator = row.cellIterator();
				while (cellIterator.hasNext()) {
					cell = cellIterator.next();
					String cellValue = null;
					CellType cellType = cell.getCellType();
					// Only text cells can hold markers; cells of any other type are left
					// untouched.
					if (cellType == CellType.STRING) {
						cellValue = cell.getStringCellValue();
					}

					if (cellValue != null) {
						if (cellValue.compareTo("") != 0) {
							if (cellValue.indexOf("#") >= 0) {
								Iterator<String> mapIter = processContextMap.keySet().iterator();
								log.debug("OLD VALUE: " + cellValue);
								while (mapIter.hasNext()) {
									String field_name = mapIter.next();
									String stringToReplace = "#".concat(field_name).concat("#");
									// The cast requires every context value to be a String or
									// null. A value of another type stops the run with a
									// ClassCastException, and a null value leaves its marker in
									// place.
									String valueToReplace = (String) processContextMap.get(field_name);

									if (valueToReplace != null) {
										// cellValue is updated after each hit, so several markers
										// in one cell are all filled. For example, "#a# / #b#"
										// with a="X" and b="Y" becomes "X / Y" over two passes of
										// the key loop.
										String newCellValue = cellValue.replace(stringToReplace, valueToReplace);
										if (newCellValue.compareTo(cellValue) != 0) {
											cell.setCellValue(newCellValue);
											cellValue = newCellValue;
											log.debug("NEW VALUE: " + newCellValue);
											log.debug("");
										}
									}
								}
							}
						}
					}
				}
			}

			try (FileOutputStream fos = new FileOutputStream(temporaryFilePath)) {
				wbk_template.write(fos);
				fos.flush();
			}
			log.debug("Finished");
		} catch (Exception e) {
			log.error("Error while processing file");
			log.error(e.getMessage(), e);
			throw e;
		}
		

		String docClassName = "Kartoteka dostawców";
		DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
		DocumentClass docClass = documentClassService.getDocumentClass(docClassName, new String[] { "indexes" });
		InputStream is = new FileInputStream(temporaryFilePath);
		WfDocument addedDocument;
		try {
			DocumentDefinition newDoc = new DocumentDefinition();
			newDoc.setDocumentClassId(docClass.getId());
			newDoc.setFileName(docClassName + ".xlsx");
			newDoc.setDescription(docClassName + " - plik wygenerowany automatycznie.");
			newDoc.setUserName(
					Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_USERNAME", "admin"));
			newDoc.setInputStream(is);
			newDoc.setProcessId(sProcessId);
			newDoc.setActivityId(sActivityId);

			DocumentService documentService = ServiceFactory.getDocumentService();
			addedDocument = documentService.addDocument(newDoc);
		} finally {
			is.close();
			new File(temporaryFilePath).delete();
		}
		log.debug("Dokument zostal dodany do archiwum, id dokumentu: " + addedDocument.getFile().getId());
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Each run appends one entry to each of these three variables. Their semicolon-separated
		// lists therefore stay aligned by position: the n-th type, date and file id describe the
		// same attachment.
		addValueToVariableInContext(processContextMap, "typ_zalacznika", "FORMULARZ WNIOSKU");
		addValueToVariableInContext(processContextMap, "data_podlaczenia_zalacznika", sdf.format(new Date()));
		addValueToVariableInContext(processContextMap,  "zalacznik_file_id", String.valueOf(addedDocument.getFile().getId()));

		// ZAPISYWANIE KONTEKSTU
		processService.setProcessContext(sProcessId, processContextMap);

		log.info("Zakończono generowanie pliku prn w procesie kwalifikacji/zmiany danych kontrahentów (processid: "
				+ sProcessId + ", activityid: " + sActivityId + ")");

	}

	/**
	 * Appends to a semicolon-separated list: an empty variable plus "12" becomes "12", and "12"
	 * plus "15" becomes "12;15". The variable must already exist as a String, because a missing
	 * one yields null and isEmpty then throws.
	 */
	private static void addValueToVariableInContext(Map<String, Object> processContextMap, String variableId, String newValue) {
		String sVariableValue = (String)processContextMap.get(variableId);
		if(sVariableValue.isEmpty()) {
			processContextMap.put(variableId, newValue);
		} else {
			processContextMap.put(variableId, String.format("%s;%s", sVariableValue, newValue));
		}
	}
	
	private static String getFilePath(String id) {
		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder(
				String.format("SELECT path FROM pm_tab_file_paths WHERE file_id = '%s'", id));
		builder.addScalar("path", StandardBasicTypes.STRING);
		List<Map<String, Object>> data = finder.find(builder);

		// No matching row is reported as a NullPointerException that names the id. When several
		// rows match, only the first row's path is used.
		if (data.isEmpty()) {
			throw new NullPointerException(
					String.format("Not found file paths with id '%s' in table 'tab_file_paths'", id));
		}
		return (String) data.get(0).get("path");
	}
}
