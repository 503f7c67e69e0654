/*
 * Requires that at least one document of a named class was attached to the current process,
 * optionally only within the current activity. validate reads its settings from parameter ids,
 * chooses the search scope and the message, and hands the lookup to the static
 * validatorCheckAddingDocument, which ValidateDocumentByCriteria also calls.
 */
package com.valdador.client.validators;

import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

@CustomValidator(
		description = "Walidacja dodania dokumentu - prametry 1. Ustawić na FALSE  gdy dokument mógł być dodany w innym zadaniu i TRUE gdy miał być dodany w tym zadaniu  2. Nazwa klasy dokumentów",
		parameters = { "inThisActiv", "docClass", "message"})
public class ValidateDocument implements CustomValdadorFormValidator {

	private static Logger log = Logger.getLogger(ValidateDocumentByCriteria.class);

    @Override
    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {
        log.debug("+ Uruchamiam walidację dla procesu");

        String sInThisActiv = customParameters[0].getId();
        String sDocClass = customParameters[1].getId();
        String sActivtyId;
        // The literal string "null" marks that no custom message was given. It remains when fewer
        // than three parameters are passed, because the empty catch swallows the out-of-range
        // index. It also remains when the message parameter is literally "null" in any case.
        // Either way the default text naming the class is used.
        String sAlert = "null";
        try {
        	sAlert = customParameters[2].getId();
        }catch(Exception e) {}

		//dokumenty były budowane w bierzącym zadaniu procesowym lub w dowolnym
        if(sAlert.equalsIgnoreCase("null")) sAlert = "Należy dodać dokument do klasy dokumentów: "+sDocClass;
        // An empty activity id tells validatorCheckAddingDocument to search the whole process
        // instead of one activity.
        sActivtyId = sInThisActiv.equalsIgnoreCase("false") ? "" : customActivityForm.getActivityId();
        
        if (!validatorCheckAddingDocument(customActivityForm.getProcessId(), sActivtyId, sDocClass)) {
			
			validationErrors.addGlobalError(sAlert);
        }
    }

   // Resolves the class id from the class name, then returns true as soon as one document's class
   // id equals it. A null document list or no match gives false.
   public static boolean validatorCheckAddingDocument(String sProcessId, String sActivityId, String sDocClass) {

        DocumentFinder documentFinder = FinderFactory.getDocumentFinder();
        List<WfDocument> documentList = new ArrayList<>();
        DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
        Long classId = documentClassService.getDocumentClass(sDocClass).getId();

        if (sActivityId != null && !sActivityId.isEmpty()) {
            documentList = documentFinder.getDocumentsFromActivity(sProcessId, sActivityId);
        } else {
            documentList = documentFinder.getDocumentsFromProcess(sProcessId);
        }
        if (documentList != null) {
            for (WfDocument inLoop : documentList) {
                if (inLoop.getDocumentClassId().equals(classId)) {
                    return true;
                }
            }
        }
        return false;
    }
}
