package com.valdador.cuf.util.template;

import com.valdador.cuf.template.WordTemplateService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Archives a document made from a template.
 */
public final class WordTemplateUtil {

	private WordTemplateUtil() {
	}

	/**
	 * Adds the document to the document class as "fileName" with the format's extension, by the
	 * administrator; with attachToProcess it is attached to the process (and the activity, when
	 * given); with newVersion it becomes the new version of the class's document of that name.
	 */
	public static WfDocument archiveAndAttachToProcess(File document, String processId, String activityId,
			String documentClassName, String fileName, WordTemplateService.OutputFormat format, boolean attachToProcess,
			boolean newVersion) throws IOException {
		DocumentDefinition definition = new DocumentDefinition();
		definition.setDocumentClassId(ServiceFactory.getDocumentClassService().getDocumentClass(documentClassName).getId());
		definition.setFileName(fileName + "." + format.name().toLowerCase());
		definition.setDescription(fileName);
		definition.setUserName("admin");
		definition.setSaveAsNewVersion(newVersion);
		if (attachToProcess) {
			definition.setProcessId(processId);
			definition.setActivityId(activityId);
		}
		try (InputStream content = new FileInputStream(document)) {
			definition.setInputStream(content);
			return ServiceFactory.getDocumentService().addDocument(definition);
		}
	}
}
