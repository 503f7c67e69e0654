/*
 * Sends the rejection notice of the supplier/customer registration process to the applicant and to
 * the finance manager. execute unwraps the process id, the activity id and the transaction from
 * the engine's tool-agent parameters and reads the process context map. It then asks getEmails for
 * the addresses behind the two stored logins and sends the rejection template to each one within
 * the caller's transaction. Template name, subject and logger are statics shared by all calls.
 */
package com.valdador.pwfl.client.processes.rejestracjadostawcyklienta.automatictasks;

import com.talrarex.CUF.util.extension.SendTemplateEmail;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.springframework.util.StringUtils;

public class SendEmailAboutRejection {
    /**
     * Looked up once from the engine properties when the class initializes. If the property is
     * absent, this stays null for the life of the class.
     */
    public static String EMAIL_ABOUT_REJECTION_TEMPLATE = Shark.getInstance().getProperties().getProperty("POWIADOMIENIE_O_ODRZUCENIU");
    public static String EMAIL_SUBJECT = "Powiadomienie meilowe o odrzuceniu w procesie 'Wniosek o rejestrację dostawcy/klienta'";
    public static Logger log = Logger.getLogger(SendEmailAboutRejection.class);

    public static void execute(AppParameter processId, AppParameter activityId, AppParameter transaction) throws Exception {
        // These casts run before the try, so a ClassCastException reaches the engine. Failures
        // inside the try, from context loading, user lookup or sending, are logged and swallowed.
        String sProcessId = (String) processId.the_value;
        String sActivityId = (String) activityId.the_value;
        SharkTransaction st = (SharkTransaction) transaction.the_value;
        try{
            log.debug("********************************** Rozpoczynam działanie zadania automatycznego 'SendEmailAboutRejection' ********************************** ");
            ProcessService processService = ServiceFactory.getProcessService();
            log.debug("********************************** Pobieram mape kontekstowa procesu ********************************** ");
            Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);
            log.debug("********************************** Mapa kontekstowa pobrana poprawnie ********************************** ");
            List<String> emails = getEmails(processContextMap);

            // An exception on one address ends the loop, so later addresses in the list get no
            // mail. Duplicates are not removed.
            for( String currentEmail : emails ) {
                log.debug("Wysyłam email o temacie : " + EMAIL_SUBJECT + " na adres : " + currentEmail);
                SendTemplateEmail.Send(currentEmail,
                        EMAIL_ABOUT_REJECTION_TEMPLATE,
                        EMAIL_SUBJECT,
                        sActivityId,
                        sProcessId,
                        st
                );
            }
        } catch (Exception e ){
            log.error(e.getMessage(),e);
        }
    }

    private static List<String> getEmails(Map<String, Object> processContextMap) {
        // A missing key yields null, not "null", because of the explicit default. That lets the
        // emptiness checks below drop it.
        String applicantLogin = Objects.toString(processContextMap.get("wnioskujacy_login"), null);
        String financeManagerLogin = Objects.toString(processContextMap.get("akceptacja_wniosku_fm_l"), null);
        List<String> emails = new ArrayList<String>();
        UserFinder userFinder = FinderFactory.getUserFinder();

        // The applicant is always added before the finance manager. Example: both logins present
        // gives a two-element list in that order; both absent gives an empty list and nothing is
        // sent.
        if (!StringUtils.isEmpty(applicantLogin)){
            User uapplicant = userFinder.findByUserName(applicantLogin);
            String applicantEmail = uapplicant.getEmail();
            log.debug("Pobrałem adres email wnioskującego w procesie : " + applicantEmail);
            emails.add(applicantEmail);
        }

        if (!StringUtils.isEmpty(financeManagerLogin)){
            User ufinanceManager = userFinder.findByUserName(financeManagerLogin);
            String financeManagerEmail = ufinanceManager.getEmail();
            log.debug("Pobrałem adres email menadzera finansowego w procesie : " + financeManagerLogin);
            emails.add(financeManagerEmail);
        }

        return  emails;
    }
}
