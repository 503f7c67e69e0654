/*
 * Checks that a process holds at least one archived document of a given class and adds a global
 * validation error when it does not. An optional ClientCompareObject gates the check: it reads one
 * field from the process map, and the document check runs only when compareWith accepts that
 * value. When no compare object is set, the check always runs.
 */
package com.valdador.pwfl.client.tools;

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
	private ClientCompareObject compareObject;

	public ClientDocumentValidator(String sClassName, String sProcessId, Map<String, String> mProcess) {
		super();
		this.sClassName = sClassName;
		this.sProcessId = sProcessId;
		this.mProcess = mProcess;
		this.compareObject = null;

	}

	public void setClientCompareObject(ClientCompareObject compareObject) {
		this.compareObject = compareObject;
	}

	/**
	 * Adds noValidationMessage exactly once, and only when the gate passes and no document of the
	 * class is found.
	 */
	public void validate(ValidationErrors validationErrors, String noValidationMessage) {

		boolean validateDokument = checkValidate();

		if (validateDokument) {
			boolean isDocumentAdd = checkAddingDocument();
			if (!isDocumentAdd) {
				validationErrors.addGlobalError(noValidationMessage);
			}
		}
	}

	public void validate(ValidationErrors validationErrors) {

		// The default message names the class.
		String standardNoValidationMessage = "Do klasy " + sClassName + " nale\u017cy doda\u0107 dokument ";

		validate(validationErrors, standardNoValidationMessage);

	}

	private boolean checkValidate() {
		if (compareObject == null) {
			return true;
		}
		// A field missing from mProcess gives null, which is passed to compareWith unchanged.
		String sValueToCompare = mProcess.get(compareObject.getCompareFieldId());
		return compareObject.compareWith(sValueToCompare);
	}

	public boolean checkAddingDocument() {
		List<WfDocument> documentFromProcess = getAllDocumentForProcess();
		return checkAreDocumentInSearchClass(documentFromProcess);
	}

	private List<WfDocument> getAllDocumentForProcess() {

		DocumentFinder documentFinder = FinderFactory.getDocumentFinder();
		List<WfDocument> documentList = new ArrayList<WfDocument>();

		
		documentList = documentFinder.getDocumentsFromProcess(this.sProcessId, new String[] {});

		return documentList;
	}

	/**
	 * Resolves the class id by name on every call and returns true at the first document whose
	 * class id equals it. A null or empty list gives false. Long.equals compares values, not
	 * references.
	 */
	private boolean checkAreDocumentInSearchClass(List<WfDocument> documentFromProcess) {

		DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();

		Long classId =  documentClassService.getDocumentClass(sClassName, new String[] {}).getId();

		if (documentFromProcess != null) {

			for (WfDocument inLoop : documentFromProcess) {

				if (inLoop.getDocumentClassId().equals(classId)) {
					return true;
				}
			}
		}
		return false;
	}

}
