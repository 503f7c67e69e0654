/*
 * Blocks registration of an invoice that matches an existing invoice process on issue date, nip,
 * document number and net amount in currency. validate stores the error collector and the form
 * variables in fields, and runs the duplicate check only when no error has been recorded yet. The
 * check queries "proces_fak" processes by those four indexes and drops processes in five excluded
 * statuses. It then joins one message per remaining process into a single global error.
 */
package com.valdador.pwfl.client.faktury.validators;

import com.valdador.pwfl.client.tools.ClientParserTools;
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

@CustomValidator(description = "Walidacja rejestracji")
public class SprawdzenieDuplikatu implements CustomValdadorFormValidator {

    private static final String DUPLIKAT_ERROR_MSG = "W systemie znaleziono fakturę z tymi samymi wartościami pola <b>Nr dokumentu</b>, <b>Nr dostawcy</b>, <b>Data wystawienia</b> i <b>Kwota netto w walucie</b> dla Identyfikatora %s.";
    private static Logger log = Logger.getLogger(SprawdzenieDuplikatu.class);
    private Map<String, String> mFormValues;
    private ValidationErrors validationErrorsGlob;

    @Override
    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {
        log.debug("Walidacja rejestracji");
        validationErrorsGlob = validationErrors;
        mFormValues = customActivityForm.getVariables();
        // The lookup runs only on an otherwise error-free form; if any error already exists,
        // duplicates are not reported in this pass.
        boolean isError = validationErrorsGlob.hasErrors();
        //walidacja duplikatów
        if (!isError) {
            String errorAboutDuplicat = getErrorIsInvoiceDuplicat();
            ifIsDuplicatAddErrorMessage(errorAboutDuplicat);
        }
    }

    /**
     * Concatenates the messages: two matching processes give two formatted messages, each followed
     * by the text from ClientParserTools.getLineSeparator. No matches give an empty string.
     */
    private String getErrorIsInvoiceDuplicat() {
        List<Process> processWithTheSameDataInSystem = getInviocesDuplicateInSystem(); //znajdz procesy z tymi samymi danymi w systemie
        List<Process> filtrProcessByStatus = filtrProcessByStatus(processWithTheSameDataInSystem); //odfiltruj statusy które są niedostępne
        StringBuilder result = new StringBuilder("");
        for (Process process : filtrProcessByStatus) {
            String sInfoAboutFindInvoice = String.format(DUPLIKAT_ERROR_MSG, getInvoicProcessIdentity(process)) + ClientParserTools.getLineSeparator();
            result.append(sInfoAboutFindInvoice);
        }
        return result.toString();
    }

    private List<Process> getInviocesDuplicateInSystem() {
        ProcessFinder processFinder = FinderFactory.getProcessFinder();
        Map<String, Object> indexes = new HashMap<>();

        String sDataWystawieniaFaktury = mFormValues.get("data_wystawienia_dokumentu");
        // The amount goes to the index lookup as a Double rather than as form text; a missing
        // value throws NullPointerException and a non-numeric one throws NumberFormatException out
        // of validate.
        Double dKwotaNettoWWalucie = Double.valueOf(mFormValues.get("kwota_netto_waluta"));
        indexes.put("data_wystawienia_dokumentu", sDataWystawieniaFaktury);
        indexes.put("nip", mFormValues.get("nip"));
        indexes.put("nr_dokumentu", mFormValues.get("nr_dokumentu"));
        indexes.put("kwota_netto_waluta", dKwotaNettoWWalucie);

        return processFinder.findByIndexes("proces_fak", indexes);
    }

    private List<Process> filtrProcessByStatus(List<Process> processWithTheSameDataInSystem) {
        List<Process> filtrProcesses = new ArrayList<>();
        for (Process process : processWithTheSameDataInSystem) {
            String sStatus = getInvoicProcessStatus(process);
            // A process is kept when its status is null or matches none of the five listed texts,
            // case-insensitively; && groups before ||, so null never reaches equalsIgnoreCase.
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
     * Reads the whole process context for each call and casts the requested entry to String; a
     * non-String value throws ClassCastException.
     */
    private String getVarFormProcessByVarId(Process process, String varId) {
        ProcessService processService = ServiceFactory.getProcessService();
        Map<String, Object> mProcessMap = processService.getProcessContext(process.getProcessId());
        return (String) mProcessMap.get(varId);
    }

    /**
     * An empty string means no duplicate survived the filter, so nothing is added; otherwise the
     * whole combined text becomes one global error.
     */
    private void ifIsDuplicatAddErrorMessage(String errorAboutDuplicat) {
        if (!errorAboutDuplicat.isEmpty()) {
            log.debug("Zwaracam następujące błędy do użytkownika: " + errorAboutDuplicat);
            validationErrorsGlob.addGlobalError(errorAboutDuplicat);
        }
    }
}
