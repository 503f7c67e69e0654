/*
 * Runs as a workflow tool that turns a document template into a document for a process. execute
 * resolves the document class and the template by name and stops with an exception if either is
 * missing. It picks a TemplateProcessor bean from the template file's extension and has it
 * generate the document from the process and activity, passing the dynamic table numbers.
 * Afterwards, depending on two string flags, it runs the document class's archive actions for a
 * new document and then attaches the document to the process.
 */
package com.valdador.pwfl.client.pweintegration.tools;

import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.util.documents.DocumentEventTypes;
import com.talrarex.util.form.tool.StandardTool;
import com.talrarex.util.form.tool.StandardToolParameter;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassActionService;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.client.pweintegration.tools.templates.TemplateProcessor;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

@StandardTool(id = "generate_document", name = "Generowanie metryczki", category = "Dokumenty", description = "Zadanie służy do generowania metryczki z szablonu .docx lub .xml"
		, icon = "img/tool.png", type = StandardTool.Type.JAVA_APPLICATION)
public class GenerateDocumentFromTemplate {
	
	/**
	 * All parameters are read as strings from the_value; the order matters, since the document
	 * must exist before archive actions run or it is attached.
	 */
	public static void execute(@StandardToolParameter(id = "processId", description = "Identyfikator procesu", mode = StandardToolParameter.Mode.IN) AppParameter processId,
							   @StandardToolParameter(id = "activityId", description = "Identyfikator zadania", mode = StandardToolParameter.Mode.IN) AppParameter activityId,
							   @StandardToolParameter(id = "documentClass", description = "Nazwa klasy dokumentów, do ktorej ma zostac dodany dokument", mode = StandardToolParameter.Mode.IN) AppParameter docClassName,
							   @StandardToolParameter(id = "template", description = "Nazwa szablonu dla generowanej metryczki", mode = StandardToolParameter.Mode.IN) AppParameter templateName,
							   @StandardToolParameter(id = "runDocumentClassAction", description = "Określa czy uruchamiać akcje klasy dokumentów", mode = StandardToolParameter.Mode.IN) AppParameter runDocumentClassAction,
							   @StandardToolParameter(id = "addToProces", description = "Określa czy dodawać dokument do procesu", mode = StandardToolParameter.Mode.IN) AppParameter addToProcess,
							   @StandardToolParameter(id = "dynamicTables", description = "Numery tabel w szablonie, które mają być traktowane jako tabele dynamiczne (oddzielone ;)", mode = StandardToolParameter.Mode.IN) AppParameter dynamicTables,
							   @StandardToolParameter(id = "headerlessDynamicTables", description = "Numery tabel w szablonie, które maja być pozbawione nagłówkow (zmiany będą uwzględniane tylko dla tabel dynamicznych)", mode = StandardToolParameter.Mode.IN) AppParameter headerlessDynamicTables
	) throws Exception {
		
		// ID procesu i zadania
		String sProcessId = (String) processId.the_value;
		String sActivityId = (String) activityId.the_value;

		
		// pobieramy informacje o szablonie
		String sDocClassName = (String)docClassName.the_value;
		DocumentClassService dcs = ServiceFactory.getDocumentClassService();
		DocumentClass docClass = dcs.getDocumentClass(sDocClassName, new String[] {"indexes"});
		// A missing class or template ends the tool before anything is generated, with the missing
		// name in the message.
		if (docClass == null) {
			throw new NullPointerException("Document class does not exist: " + sDocClassName);
		}
		
		String sTemplateName = (String)templateName.the_value;
		DocumentTemplateService dts = ServiceFactory.getDocumentTemplateService();
		DocumentTemplateTable template = dts.getByName(sTemplateName);
		if (template == null) {
			throw new NullPointerException("Template does not exist: " + sTemplateName);
		}
		
		// Numbers are separated by semicolons, so "1;3" gives ["1", "3"]; an empty value gives a
		// one-element list holding "". Arrays.asList returns fixed-size lists.
		List<String> dynamicTablesList = Arrays.asList(((String)dynamicTables.the_value).split(";"));
		List<String> headerlessDynamicTablesList = Arrays.asList(((String)headerlessDynamicTables.the_value).split(";"));
		
		// Generowanie dokumentu		
		String sExtension = FilenameUtils.getExtension(template.getTemplatePath());

		// The extension comes without its dot, so a template path ending in "metryczka.docx"
		// selects the processor for "docx".
		TemplateProcessor generator = getTemplateProcessor(sExtension);
		WfDocument document = generator.generate(docClass, template, sProcessId, sActivityId, dynamicTablesList, headerlessDynamicTablesList);
		
		// Zależnie od ustawień wykonaj metody na klasie dokumentu (np. Przenieś)
		DocumentService docService = ServiceFactory.getDocumentService();
		
		// Boolean.valueOf is true only for "true" in any letter case; any other text, or null,
		// skips the archive actions.
		Boolean bUpdateIndexes = Boolean.valueOf((String)runDocumentClassAction.the_value);
		if (bUpdateIndexes) {
			DocumentClassActionService documentClassActionService = ServiceFactory.getDocumentClassActionService();
			documentClassActionService.executeArchiveActions(document, DocumentEventTypes.NEW_DOCUMENT_IN_ARCHIVE);
		}
		
		Boolean bAddToProces = Boolean.valueOf((String)addToProcess.the_value);
		if (bAddToProces) {
			// The document is attached as the user named by the DEFAULT_ADMINISTRATOR_USERNAME
			// Shark property, or "admin" when that property is not set.
			docService.attachDocumentToProcess(document, Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_USERNAME", "admin"), sProcessId, sActivityId);
		}
	}	
	
	/**
	 * Scans every Spring bean of type TemplateProcessor and returns the first whose supported
	 * format equals the extension exactly; the match is case-sensitive, so "DOCX" does not find a
	 * "docx" processor. If two processors share a format, the map's iteration order decides.
	 */
	public static TemplateProcessor getTemplateProcessor(String sExtension) throws RuntimeException {
		Map<String, TemplateProcessor> generators = SpringContext.getInstance().getBeansOfType(TemplateProcessor.class);

		for (Map.Entry<String, TemplateProcessor> entry : generators.entrySet()) {
			if (entry.getValue().getSupportFormat().equals(sExtension)) {
				return entry.getValue();
			}
		}
		
		// Reached only when no processor supports the extension; the message names that extension.
		throw new RuntimeException("Not found generator for extension: " + sExtension);
	}
}
