package com.valdador.pwfl.client.util.extension.documents;

import com.lowagie.text.PageSize;
import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.util.PlusReportGenerator.ReportGenerator;
import com.talrarex.util.PlusReportGenerator.ReportParsedData;
import com.talrarex.util.PlusReportGenerator.ReportParser;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Klasa odpowiedzialna za generowanie plików pdf z XML
 */
public class GeneratePdfFromXml {
	
	private static Logger logger = Logger.getLogger(GeneratePdfFromXml.class);

	
	public static InputStream generate(
					// Obiekt klasy dokumentów
					DocumentClass docClass,
					// Obiekt model dokumentów
					DocumentTemplateTable template,
					// Mapa zmiennych z aktywnosci
					Map<String, Object> activityContextMap,
					// Mapa zmiennych z procesu
					Map<String, Object> processContextMap,
					// Mapa z dodatkowymi zmiennymi
					Map<String, Object> additionalMap,
					// czy zmienne mają być podzielone
					boolean additionalMapSplit) throws Exception {
		
		DocumentClassService dcs = ServiceFactory.getDocumentClassService();
		
		String pdfSchema = "";
		
		// tworze strumień dla pliku XML z definicją modelu
        FileInputStream fis = new FileInputStream(template.getTemplatePath());
        BufferedInputStream bis = new BufferedInputStream(fis);
        BufferedReader br = new BufferedReader(new InputStreamReader(bis, "UTF8"));

        String sLine = null;
        while ((sLine = br.readLine()) != null)
        {  
               // Each template line is trimmed and re-terminated with "\n", so leading indentation
               // in the XML is not kept.
               sLine = sLine.trim();
               pdfSchema += sLine + "\n";
        } 
        br.close();
		
		// tworze mapę do naszych mapek
		Map<String, Map<String, Object>> dataSourcesMap = new HashMap<String, Map<String, Object>>();
		dataSourcesMap.put("activityContext", activityContextMap);
		dataSourcesMap.put("processContext", processContextMap);
		
		// wrzucam dodatkowe mapy do naszej mapy
		if(additionalMapSplit){
			for(String key : additionalMap.keySet()){
				dataSourcesMap.put(key, (Map<String, Object>) additionalMap.get(key));
			}
		}else{
			dataSourcesMap.put("add", additionalMap);
		}

		// szukamy pól do wypełnienia w modelu
		ReportParser reportParser = new ReportParser();
		// Template fields that resolve to nothing render as an empty string.
		reportParser.setEmptyValue("");
		ReportParsedData reportParsedData = reportParser.parsePdfSchema(dataSourcesMap, pdfSchema);
		
		// pobieramy ścieżkę klasy dokumentów
		String docClassDirPath = dcs.getFullPathForDocClass(docClass.getId());
		File fDocClassDir = new File(docClassDirPath);
		
		// tworzymy plik
		File tmpReport = File.createTempFile("IMG", ".pdf", fDocClassDir);
		logger.info("Ścieżka do tymczasowego pliku pdf: " + tmpReport.getAbsolutePath());
		
		ReportGenerator reportGenerator = new ReportGenerator();
		// Pages are A4 landscape.
		reportGenerator.setPageSize(PageSize.A4.rotate());
		
		// tworzymy plik PDF
		if (reportParsedData != null && reportParsedData.getElementList().size() > 0)
			reportGenerator.createRaport(reportParsedData, new FileOutputStream(tmpReport.getAbsolutePath()));
		else {
			tmpReport.delete();
			throw new Exception("Szablon nie zawiera elementów: " + template.getTemplatePath());
		}
		
		// The stream is opened before the file is deleted. The caller owns it and must close it.
		InputStream is = new FileInputStream(tmpReport.getAbsolutePath());
		
		tmpReport.delete();
		logger.info("Usuwam plik tymczasowy: " + tmpReport.getAbsolutePath());
		
		return is;
	}
	
	/**
	 * Non-split variant: additionalMap is exposed as the single source "add".
	 */
	public static InputStream generate(
			//Obiekt klasy dokumentów
			DocumentClass docClass,
			// Obiekt modelu dokumentów
			DocumentTemplateTable template,
			// Mapa zmiennych z aktywnosci
			Map<String, Object> activityContextMap,
			// Mapa zmiennych z procesu
			Map<String, Object> processContextMap,
			// Mapa z dodatkowymi zmiennymi
			Map<String, Object> additionalMap) throws Exception {
		//wywolujemy glowna funkcje
		return GeneratePdfFromXml.generate(docClass, template, activityContextMap, processContextMap, additionalMap, false);
	}
}
