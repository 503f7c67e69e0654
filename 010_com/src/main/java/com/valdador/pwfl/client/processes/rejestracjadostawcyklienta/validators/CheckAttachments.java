/*
 * Blocks completion of a form step unless the right documents are attached. validate reads the
 * process and activity ids from the form and calls checkIfDocumentsAreAddedToProperDocClasses.
 * That method looks up each attached document's class name and compares it with the two required
 * names. A false result becomes one global form error. Only documents attached to this activity
 * count, not those of the whole process.
 */
package com.valdador.pwfl.client.processes.rejestracjadostawcyklienta.validators;

import com.valdador.pwfl.archive.DocumentClass;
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

import java.util.List;

import org.apache.log4j.Logger;

/**
 * This Validator verifies if at least one document has been added to each of the two required document classes
 */

@CustomValidator(description = "Walidator sprawdza czy zostały podpięte dokumenty do klas 'Dokumenty rejestracyjne dostawcy' oraz 'Kartoteki dostawców'")
public class CheckAttachments implements CustomValdadorFormValidator {
    public static Logger log = Logger.getLogger(CheckAttachments.class);

    @Override
    public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... arg2) {
        String processId = form.getProcessId();
        String activityId = form.getActivityId();

        if (! checkIfDocumentsAreAddedToProperDocClasses(activityId, processId) ) {
            errors.addGlobalError("Na tym etapie powinny być podpięte dokumenty do klas : 'Dokumenty rejestracyjne Dostawcy' i 'Kartoteka dostawców'  ");
        }
    }

    /**
     * Takes the activity id first but passes the process id first to the finder, so keep the
     * argument order straight when calling it.
     */
    private boolean checkIfDocumentsAreAddedToProperDocClasses(String sActivityId, String sProcessId){

        log.debug("Przystepuje do wykonania funkcji sprawdzajacej czy na etapie 'Wniosek o rejestrację klienta / dostawcy' zostaly podpiete dokumenty do klas 'Dokumenty rejestracyjne Dostawcy' i 'Kartoteka dostawców'");

        // Set only inside the loop once both flags are true, so it stays false for an empty
        // document list or when either class is missing.
        boolean attachmentValidation = false;
        boolean areAddedForFirstClass = false;
        boolean areAddedForSecondClass = false;

        DocumentFinder documentFinder = FinderFactory.getDocumentFinder();
        DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();


        log.debug("Pobranie wszystkich dokumentow dla procesu o id : " + sProcessId);
        List<WfDocument> documents = documentFinder.getDocumentsFromActivity(sProcessId,
                sActivityId);

        log.debug("Znaleziono : " + documents.size() + " dokumentow podpietych w activity : " + sActivityId );
        for (WfDocument currentDocument : documents ){
            long docLassId = currentDocument.getDocumentClassId();
            // One class lookup per document. The name is trimmed and compared ignoring case, so "
            // kartoteka DOSTAWCÓW" matches the second required class.
            DocumentClass documentClass = documentClassService.get(docLassId);
            String sCurrentDocumentCurrentClassName = documentClass.getName();
            log.debug("Aktualnie analizowana nazwa klasy jednego z podpiętych dokumentów : " + sCurrentDocumentCurrentClassName);
            if (sCurrentDocumentCurrentClassName.trim().equalsIgnoreCase("Dokumenty rejestracyjne Dostawcy")){
                areAddedForFirstClass = true;
            }
            if (sCurrentDocumentCurrentClassName.trim().equalsIgnoreCase("Kartoteka dostawców")){
                areAddedForSecondClass = true;
            }

            // early break
            if ( areAddedForFirstClass == true && areAddedForSecondClass == true){
                attachmentValidation = true;
                break;
            }
        }

        return attachmentValidation;
    }
}
