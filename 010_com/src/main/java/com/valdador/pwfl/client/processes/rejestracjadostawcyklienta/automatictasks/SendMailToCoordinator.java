/*
 * Notifies the coordinator of the registration process and attaches every document stored on the
 * process. execute unwraps the engine parameters, loads the process context and resolves one
 * coordinator address through getCoordinatorEmail. It collects file paths through
 * getPathsToAttachmentFiles and then sends a single templated email within the caller's
 * transaction. An empty address skips the send. Any exception after the parameter casts is logged
 * and swallowed, so the workflow step still completes.
 */
package com.valdador.pwfl.client.processes.rejestracjadostawcyklienta.automatictasks;

import com.talrarex.CUF.util.extension.SendTemplateEmail;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class SendMailToCoordinator {
    /**
     * Read from the engine properties once, at class initialization. A missing property leaves it
     * null.
     */
    public static String EMAIL_TO_COORDINATOR_TEMPLATE = Shark.getInstance().getProperties().getProperty("POWIADOMIENIE_DLA_KOORDYNATORA");
    public static String EMAIL_SUBJECT = "Powiadomienie meilowe dla koordynatora w procesie 'Wniosek o rejestrację dostawcy/klienta'";
    public static Logger log = Logger.getLogger(SendMailToCoordinator.class);


    public static void execute(AppParameter processId, AppParameter activityId, AppParameter transaction) throws Exception {
        String sProcessId = (String) processId.the_value;
        String sActivityId = (String) activityId.the_value;
        // The casts are outside the try, so a wrongly typed parameter propagates to the engine
        // instead of being logged.
        SharkTransaction st = (SharkTransaction) transaction.the_value;
        try{
            log.debug("********************************** Rozpoczynam działanie zadania automatycznego 'SendEmailToCoordinators' ********************************** ");
            ProcessService processService = ServiceFactory.getProcessService();
            log.debug("********************************** Pobieram mape kontekstowa procesu ********************************** ");
            Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);
            log.debug("********************************** Mapa kontekstowa pobrana poprawnie ********************************** ");
            String email = getCoordinatorEmail(processContextMap);
            // Paths are collected before the address check, so the document query runs even when
            // no mail goes out.
            List<String> pathsToAttachmentFiles = getPathsToAttachmentFiles(sProcessId);

            // WYSYŁANIE EMAILA
            if (email.equals("")){
                log.debug("Pobrano pusty email koordynatora. Powiadomienie nie zostanie wysłane");
            } else {
                SendTemplateEmail.Send(email,
                        EMAIL_TO_COORDINATOR_TEMPLATE,
                        EMAIL_SUBJECT,
                        sActivityId,
                        sProcessId,
                        st,
                        pathsToAttachmentFiles);
            }
        } catch (Exception e ){
            log.error(e.getMessage(),e);
        }
    }

    /**
     * Takes every document linked to the process, not only those of the current activity, and
     * returns their full file paths in the order the finder gives. A process with no documents
     * yields an empty list.
     */
    private static List<String> getPathsToAttachmentFiles(String sProcessId) {
        DocumentFinder documentFinder = FinderFactory.getDocumentFinder();
        List<String> pathsToAttachmentsFiles = new ArrayList<String>();

        List<WfDocument> documentsFromProcess = documentFinder.getDocumentsFromProcess(sProcessId);
        for (WfDocument currentDocument : documentsFromProcess ){
               WfFile file = currentDocument.getFile();
               String fullPath = file.getFullPath();
               pathsToAttachmentsFiles.add(fullPath);
        }
        return  pathsToAttachmentsFiles;
    }

    /**
     * The supplier-verification login wins. The customer-verification login is used only when the
     * supplier one is unset or exactly empty. The chosen login is passed to the lookup without further
     * checks.
     */
    private static String getCoordinatorEmail(Map<String, Object> processContextMap) {
        // String.valueOf turns a missing key into the text "null", which is why the test below
        // checks the raw map value for null as well as the string for emptiness. Example: supplier
        // key absent and customer login "k1" gives valueOf "null", the null check fails, and "k1"
        // is chosen.
        String w_w_w_dostawcy_login = String.valueOf(processContextMap.get("w_w_w_dostawcy_login"));
        log.debug("Pobrany login użytkownika wykonującego etap wstępnej weryfikacji dostawcy : " + w_w_w_dostawcy_login);
        String w_w_w_klienta_login = String.valueOf(processContextMap.get("w_w_w_klienta_login"));
        log.debug("Pobrany login użytkownika wykonującego etap wstępnej weryfikacji klienta : " + w_w_w_klienta_login);

        String coordinatorLogin = "";
        if( processContextMap.get("w_w_w_dostawcy_login") != null && !w_w_w_dostawcy_login.equals("") ){
            coordinatorLogin = w_w_w_dostawcy_login;
        } else {
            coordinatorLogin = w_w_w_klienta_login;
        }

        UserFinder userFinder = FinderFactory.getUserFinder();
        // Any exception from the lookup or from reading the email propagates to execute, where it
        // is logged and no mail is sent.
        User user = userFinder.findByUserName(coordinatorLogin);
        return user.getEmail();
    }
}
