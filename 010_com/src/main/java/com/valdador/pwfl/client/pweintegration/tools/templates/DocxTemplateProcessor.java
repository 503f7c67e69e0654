/*
 * Generates an archived document from a docx template for a workflow process. generate counts the
 * tables in the template and turns the two lists of zero-based table indices into per-table
 * boolean flags. It passes these flags, the "@" variable marker and the process context to
 * PrepeareDoc.createPdfAndSaveInArchive, which returns the id of the stored document, and that
 * document is then loaded through DocumentService. Spring creates it lazily, and it reports "docx"
 * as its format.
 */
package com.valdador.pwfl.client.pweintegration.tools.templates;

import com.talrarex.CUF.util.extension.DocTemplates2Pdf.PrepeareDoc;
import com.talrarex.database.DocumentTemplateTable;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class DocxTemplateProcessor implements TemplateProcessor{

	@Override
	public String getSupportFormat() {
		return "docx";
	}
	
	@Override
	public WfDocument generate(DocumentClass docClass, DocumentTemplateTable template, String processId,
			String activityId, List<String> dynamicTables, List<String> headersLessDynamicTables) throws Exception{
		// The table count sets the size of both flag lists, so every index in dynamicTables or
		// headersLessDynamicTables must be below it, otherwise buildBooleanList throws
		// ArrayIndexOutOfBoundsException.
		int iTablesCount = getNrOfTables(template.getTemplatePath());
		
		Map<String, Object> optionalParameters = new HashMap<String, Object>();
		optionalParameters.put("variablesMarker", "@");
		// Example with 4 tables: dynamicTables ["0","2"] gives whichTables
		// [true,false,true,false], while headersLessDynamicTables ["1"] gives whichHeaders
		// [true,false,true,true], because listed entries get false there.
		optionalParameters.put("whichTables", buildBooleanList(dynamicTables, iTablesCount, true));
		optionalParameters.put("whichHeaders", buildBooleanList(headersLessDynamicTables, iTablesCount, false));

		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> processContextMap = processService.getProcessContext(processId);

		Long docId = PrepeareDoc.createPdfAndSaveInArchive(template.getTemplatePath(), docClass.getName(),
				processContextMap, processId, optionalParameters);
		DocumentService docService = ServiceFactory.getDocumentService();
		
		return docService.getDocument(docId);
	}

	
	
	private static int getNrOfTables(String sTemplateFilePath)
			throws Docx4JException, JAXBException {
		WordprocessingMLPackage wordMLPackage = WordprocessingMLPackage.load(new File(sTemplateFilePath));
		MainDocumentPart documentPart = wordMLPackage.getMainDocumentPart();
		// The //w:tbl path matches table elements at any depth, so nested tables are counted too.
		List<Object> lNodes = documentPart.getJAXBNodesViaXPath("//w:tbl", false);	
		return lNodes.size();
	}
	
	/**
	 * 
	 * @param numberList List of numbers to select. E.g. 3,2,1.
	 * @param size - size of array (eg. how many tables are in the template).
	 * @param valueToSet - value of numbers array elements. Think about it like - should be made static (true) or dynamic (false).
	 * @return List of elements with boolean values which points to tables in document.
	 */
	private static List<Boolean> buildBooleanList(List<String> numberList, int size, boolean valueToSet) {	
		Boolean[] bArray = new Boolean[size];
		// An empty list, or one holding a single empty string, leaves every entry at the opposite
		// of valueToSet. Otherwise each listed entry is parsed as a zero-based table number and
		// set to valueToSet; a non-numeric entry throws NumberFormatException, and duplicates do
		// no harm.
		if (numberList.size() == 0 || (numberList.size() == 1 && numberList.get(0).isEmpty())) {
			Arrays.fill(bArray, !valueToSet);
		} else {
			Arrays.fill(bArray, !valueToSet);
			for (String nr : numberList) {
				bArray[Integer.parseInt(nr)] = valueToSet;
			}
		}
		
		return Arrays.asList(bArray);
	}
}
