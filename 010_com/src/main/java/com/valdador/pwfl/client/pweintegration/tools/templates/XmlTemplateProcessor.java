/*
 * Builds a PDF from an XML report template and stores it in the archive. generate loads the
 * process and activity contexts, then getInputStream reads the template text and resolves its
 * variables against both contexts with ReportParser. ReportGenerator renders the parsed elements
 * to a temporary file in the document class directory, and getInputStream returns a stream on that
 * file. generate wraps the stream with the file name, description and user in a DocumentDefinition
 * and adds it through DocumentService.
 */
package com.valdador.pwfl.client.pweintegration.tools.templates;

import com.lowagie.text.PageSize;
import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.util.PlusReportGenerator.ReportGenerator;
import com.talrarex.util.PlusReportGenerator.ReportParsedData;
import com.talrarex.util.PlusReportGenerator.ReportParser;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class XmlTemplateProcessor implements TemplateProcessor{
	private static Logger logger = Logger.getLogger(XmlTemplateProcessor.class);

	@Override
	public String getSupportFormat() {
		return "xml";
	}

	@Override
	public WfDocument generate(DocumentClass docClass, DocumentTemplateTable template, String processId,
			String activityId, List<String> dynamicTables, List<String> headersLessDynamicTables) throws Exception {
		
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> processContextMap = processService.getProcessContext(processId);

		ActivityService activityService = ServiceFactory.getActivityService();
		Map<String, Object> activityContextMap = activityService.getActivityContext(processId, activityId);
		
		InputStream is = getInputStream(docClass, template, activityContextMap, processContextMap);
		
		DocumentDefinition newDoc = new DocumentDefinition();
		newDoc.setDocumentClassId(docClass.getId());
		newDoc.setFileName(template.getTemplateName() + ".pdf");
		newDoc.setDescription(docClass.getDescription() + " - Plik PDF utworzony automatycznie.");
		// The Initiator activity variable must be present, since calling toString on a missing
		// value throws NullPointerException.
		newDoc.setUserName(activityContextMap.get("Initiator").toString());
		newDoc.setInputStream(is);
		DocumentService documentService = ServiceFactory.getDocumentService();
		return documentService.addDocument(newDoc);
	}
	
	/**
	 * Generowanie pliku PDF.
	 * 
	 * @param docClass
	 * @param template
	 * @param activityContextMap
	 * @param processContextMap
	 * @return
	 * @throws Exception
	 */
	public static InputStream getInputStream(DocumentClass docClass, DocumentTemplateTable template, Map<String, Object> activityContextMap,
			Map<String, Object> processContextMap) throws Exception {
		DocumentClassService dcs = ServiceFactory.getDocumentClassService();

		String pdfSchema = "";
		// The template is read as UTF-8 text line by line, with each line trimmed and ended with
		// "\n", so indentation is dropped before parsing.
		FileInputStream fis = new FileInputStream(template.getTemplatePath());
		BufferedInputStream bis = new BufferedInputStream(fis);
		BufferedReader br = new BufferedReader(new InputStreamReader(bis, "UTF8"));

		String sLine = null;
		while ((sLine = br.readLine()) != null) {
			sLine = sLine.trim();
			pdfSchema += sLine + "\n";
		}
		br.close();

		// Data Sources are defined as HashMaps with key being "a preffix" for
		// paramater, e.g. k1
		// would referense parameter k1.value
		Map<String, Map<String, Object>> dataSourcesMap = new HashMap<String, Map<String, Object>>();

		// These two map names are the prefixes by which placeholders in the template select the
		// activity or the process context.
		dataSourcesMap.put("activityContext", activityContextMap);
		dataSourcesMap.put("processContext", processContextMap);
		// reportParser is used to parse pdfSchema and data sources to get
		// ReportParsedData object that can be passed to Model or Controller.
		ReportParser reportParser = new ReportParser();
		reportParser.setEmptyValue("");
		ReportParsedData reportParsedData = reportParser.parsePdfSchema(dataSourcesMap, pdfSchema);

		// sciezka katalogu klasy dokumentow
		String docClassDirPath = dcs.getFullPathForDocClass(docClass.getId());
		File fDocClassDir = new File(docClassDirPath);
		// tworzenie pliku wygenerowanego
		File tmpReport = File.createTempFile("IMG", ".pdf", fDocClassDir);
		logger.info("Path to temporary pdf file: " + tmpReport.getAbsolutePath());

		ReportGenerator reportGenerator = new ReportGenerator();
		// Pages are rendered in landscape A4.
		reportGenerator.setPageSize(PageSize.A4.rotate());
		// A null parse result, or one with no elements, removes the temporary file and fails with
		// the template path in the message.
		if (reportParsedData != null && reportParsedData.getElementList().size() > 0) {
			reportGenerator.createRaport(reportParsedData, new FileOutputStream(tmpReport.getAbsolutePath()));
		} else {
			tmpReport.delete();
			throw new Exception("Szablon nie zawiera elementow: " + template.getTemplatePath());
		}
		// The stream is opened before the file is deleted so the content can still be handed on;
		// whether the delete takes effect while the stream is open depends on the platform.
		InputStream is = new FileInputStream(tmpReport.getAbsolutePath());

		// usuniecie tymczasowego pliku
		tmpReport.delete();
		logger.info("Deleting temporary file: " + tmpReport.getAbsolutePath());
		return is;
	}

}
