/*
 * Rejects a scanned invoice form when another invoice process already carries the same barcode.
 * validate stores the error collector and the form variables in instance fields, then runs the
 * duplicate check. The check looks up "proces_fak" processes indexed by the form's nr_barcode,
 * drops those whose status_procesu is one of five excluded statuses, and adds one global error for
 * each remaining process, naming its id_dokumentu. The helpers read the fields, so they depend on
 * validate having set them first.
 */
package com.valdador.pwfl.client.faktury.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.Process;
import com.valdador.pwfl.workflow.process.ProcessFinder;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja zeskanowanej faktury (czy zeskanowana byla wczesniej)")
public class SprawdzenieBarcode implements CustomValdadorFormValidator {

    /**
     * The %s receives the matched process's id_dokumentu value, wrapped in b tags within the
     * message text.
     */
    private static final String DUPLIKAT_ERROR_MSG = "W systemie znaleziono fakturę z tym samym kodem kreskowym dla Identyfikatora <b>%s</b>.";
    private static Logger log = Logger.getLogger(SprawdzenieBarcode.class);
    private Map<String, String> mFormValues;
    private ValidationErrors validationErrorsGlob;

    @Override
    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {
        log.debug("Walidacja zeskanowanej faktury (czy zeskanowana byla wczesniej)");
        // Kept in fields so the helpers can reach the collector and the form values without
        // parameters; each call overwrites both.
        validationErrorsGlob = validationErrors;
        mFormValues = customActivityForm.getVariables();
        getErrorIsInvoiceDuplicat();
    }

    /**
     * Each surviving process produces its own global error, so two earlier invoices with this
     * barcode yield two separate messages.
     */
    private String getErrorIsInvoiceDuplicat() {
        List<Process> processWithTheSameDataInSystem = getInviocesDuplicateInSystem(); //znajdz procesy z tymi samymi danymi w systemie
        List<Process> filtrProcessByStatus = filtrProcessByStatus(processWithTheSameDataInSystem); //odfiltruj statusy które są niedostępne
        StringBuilder result = new StringBuilder("");
        for (Process process : filtrProcessByStatus) {
            validationErrorsGlob.addGlobalError(String.format(DUPLIKAT_ERROR_MSG, getInvoicProcessIdentity(process)));
        }
        return result.toString();
    }

    /**
     * Searches only the proces_fak process type and matches on the single nr_barcode index,
     * passing the form value exactly as read.
     */
    private List<Process> getInviocesDuplicateInSystem() {
        ProcessFinder processFinder = FinderFactory.getProcessFinder();
        Map<String, Object> indexes = new HashMap<>();

        indexes.put("nr_barcode", mFormValues.get("nr_barcode"));
        return processFinder.findByIndexes("proces_fak", indexes);
    }

    private List<Process> filtrProcessByStatus(List<Process> processWithTheSameDataInSystem) {
        List<Process> filtrProcesses = new ArrayList<>();
        for (Process process : processWithTheSameDataInSystem) {
            String sStatus = getInvoicProcessStatus(process);
            // Keeps a process when its status is null or matches none of the five listed texts,
            // ignoring case; && binds tighter than ||, so a null status short-circuits before any
            // equalsIgnoreCase call. For example, "ANULOWANY" is dropped and any other status text
            // is kept.
            if (sStatus == null || !sStatus.equalsIgnoreCase("W modyfikacji rejestracji")
                    && !sStatus.equalsIgnoreCase("W rejestracji")
                    && !sStatus.equalsIgnoreCase("Dane nagłówka nie zapisane w widoku")
                    && !sStatus.equalsIgnoreCase("W rejestracji dokumentu")
                    && !sStatus.equalsIgnoreCase("Anulowany")) {
                filtrProcesses.add(process);
            }
        }
        return filtrProcesses;
    }

    private String getInvoicProcessStatus(Process process) {
        return getVarFormProcessByVarId(process, "status_procesu");
    }

    private String getInvoicProcessIdentity(Process process) {
        return getVarFormProcessByVarId(process, "id_dokumentu");
    }

    /**
     * Fetches the whole process context on every call, so a kept process has its context read
     * twice, once for the status and once for the identity; a non-String value under varId throws
     * ClassCastException.
     */
    private String getVarFormProcessByVarId(Process process, String varId) {
        ProcessService processService = ServiceFactory.getProcessService();
        Map<String, Object> mProcessMap = processService.getProcessContext(process.getProcessId());
        return (String) mProcessMap.get(varId);
    }
}
