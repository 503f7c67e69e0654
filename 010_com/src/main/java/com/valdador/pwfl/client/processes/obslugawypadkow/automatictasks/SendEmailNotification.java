package com.valdador.pwfl.client.processes.obslugawypadkow.automatictasks;

import com.talrarex.CUF.util.extension.SendTemplateEmail;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/**
 * W tej klasie znajduje się kod dla zadania automatycznego w procesie obsługi
 * wypadków.
 *
 */
public class SendEmailNotification {
    
    /**
     * Read once, when the class loads. This path to the email template is passed to
     * SendTemplateEmail.Send.
     */
    public static final String HTML_TEMPLATE = Shark.getInstance().getProperties().getProperty("POW_Powiadomienie_Email_Szablon");//sciezka do szablonu wizualnego emaila
    public static final String EMAIL_SUBJECT = "Powiadomienie e-meilowe o zaistniałym wypadku";//temat e-maila
    public static Logger log = Logger.getLogger(SendEmailNotification.class);
    
    /**
     * Automatic task that sends the accident notification email. Any exception inside the try is
     * logged and swallowed, so the engine sees no failure.
     */
    public static void execute(AppParameter processId, AppParameter activityId, AppParameter transaction) throws Exception {
        String sProcessId = (String) processId.the_value;
        String sActivityId = (String) activityId.the_value;
        // The engine's transaction is passed on unchanged to SendTemplateEmail.Send.
        SharkTransaction st = (SharkTransaction) transaction.the_value;
        
        try {
            log.debug("********************************** Rozpoczynam działanie "
                + "zadania automatycznego 'SendEmailNotification' w 'Procesie obsługi wypadków' "
                + "********************************** ");
            ProcessService processService = ServiceFactory.getProcessService();
            log.debug("********************************** Pobieram mape kontekstowa procesu"
                + " ********************************** ");
            Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);
            log.debug("********************************** Mapa kontekstowa pobrana poprawnie"
                + " ********************************** ");

            //Pobieram listę osób, do których ma zostać wysłane powiadomienie
            getPersonsFromContextMap(processContextMap);
            log.debug("Powiadomienie z zadania automatycznego 'AP_PowiadomienieOAkceptacji' "
                + " zostanie wysłane na nastepujący adres email : ADRES_EMAIL_USERA");

            // wysylam wiadomosc email
            SendTemplateEmail.Send("ADRES_EMAIL_USERA", HTML_TEMPLATE,
                EMAIL_SUBJECT, sActivityId, sProcessId, st);

        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }
    
    /**
     * Metoda ma pobierać osoby, do których ma zostać wysłane powiadomienie.
     * Obecnie nie jest zaimplementowana i zawsze zwraca null.
     * @param processContextMap mapa kontekstowa procesu
     * @return null
     */
    public static ArrayList<String> getPersonsFromContextMap(Map<String, Object> processContextMap) {
        return null;
    }
}
