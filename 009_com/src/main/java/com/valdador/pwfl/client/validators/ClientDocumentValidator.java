/*
 * Checks whether a process already holds at least one document of a named document class, and adds
 * a global error when it does not. The process documents come from the document finder. The class
 * name is resolved to its id through the document class service. The two are then matched by class
 * id. Callers can give their own message or use the default one, which names the class.
 */
package com.valdador.pwfl.client.validators;

import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ClientDocumentValidator {
	public static Logger log = Logger.getLogger(ClientDocumentValidator.class);
	private Map<String, String> mProcess;
	private String sClassName;
	private String sProcessId;

	public ClientDocumentValidator(String sClassName, String sProcessId, Map<String, String> mProcess) {
		this.sClassName = sClassName;
		this.sProcessId = sProcessId;
		this.mProcess = mProcess;
	}

	public void validate(ValidationErrors validationErrors, String noValidationMessage) {
		boolean isDocumentAdd = checkAddingDocument();

		// The message is either the caller's own or, through the one-argument overload, a default
		// that names the class.
		if (isDocumentAdd == false)
			validationErrors.addGlobalError(noValidationMessage);
	}

	public void validate(ValidationErrors validationErrors) {
		String standardNoValidationMessage = "Do klasy " + sClassName + " należy dodać dokument.";
		validate(validationErrors, standardNoValidationMessage);
	}

	public boolean checkAddingDocument() {
		List<WfDocument> documentFromProcess = getAllDocumentForProcess();
		return checkAreDocumentInSearchClass(documentFromProcess);
	}

	private List<WfDocument> getAllDocumentForProcess() {
		DocumentFinder documentFinder = FinderFactory.getDocumentFinder();
		List<WfDocument> documentList = new ArrayList<WfDocument>();
		// The empty list created above is replaced by the finder's result.
		// checkAreDocumentInSearchClass treats a null result as no documents.
		documentList = documentFinder.getDocumentsFromProcess(sProcessId, new String[0]);
		return documentList;
	}

	private boolean checkAreDocumentInSearchClass(List<WfDocument> documentFromProcess) {
		DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
		// The class is resolved on every check. It must exist, because getId is called on the
		// lookup result directly.
		Long classId = documentClassService.getDocumentClass(sClassName, new String[0]).getId();

		if (documentFromProcess != null) {
			for (WfDocument inLoop : documentFromProcess) {
				// The Long ids are compared with equals, so they match by value. The first match
				// ends the search.
				if (inLoop.getDocumentClassId().equals(classId))
					return true;
			}
		}

		return false;
	}
}
