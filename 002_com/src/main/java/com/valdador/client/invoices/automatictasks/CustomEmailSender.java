/*
 * Sends workflow task notification mails as scheduled tasks: one pass for newly assigned tasks and
 * one for tasks past a deadline. Each annotated entry point delegates to a ten-argument overload.
 * The overload reads the mail settings from the Shark properties into static fields and stops
 * early when checkHoliday reports a holiday. It then loads assignment rows with an SQL query,
 * groups the rows by recipient user name, and builds mail bodies from a template file for each
 * recipient that has an e-mail address. Bodies go to SendEmail, which sends each one later on a
 * Timer thread of its own. The static settings are shared by every instance and run, so
 * readInitialEmailClientSettings must run before PrepareEmailContent and the timer tasks read
 * them.
 */
package com.valdador.client.invoices.automatictasks;

import com.talrarex.CUF.util.extension.CUFTools;
import com.talrarex.CUF.util.extension.HolidaysFunctions;
import com.talrarex.database.DBManagement;
import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.email.MailClient;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.UsersManagement;
import com.talrarex.util.scheduledTasks.AbstractAdvancedTask;
import com.talrarex.util.scheduledTasks.annotation.AdvancedTask;
import com.talrarex.util.scheduledTasks.annotation.TaskParam;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.mail.MessagingException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

/**
 * The catch blocks write to taskLog, which is not declared in this class and so comes from
 * AbstractAdvancedTask.
 */
public class CustomEmailSender extends AbstractAdvancedTask {

    /**
     * Public and static so the static helpers and the anonymous TimerTask in SendEmail log through
     * the same logger.
     */
    public static Logger log = Logger.getLogger(CustomEmailSender.class);

    /**
     * Base URL put in front of the task link in PrepareEmailContent. If the HTTPLink property is
     * missing it stays null, and string concatenation then writes the text "null" at the start of
     * the link.
     */
    private static String sHttpSystemLink;
    /**
     * These settings are passed to the MailClient constructor inside the timer task. They are read
     * when the timer fires, not when the mail is scheduled, so a later run that reloads them
     * changes what pending sends use.
     */
    private static String sMailServer;
    private static String sSMTPMailServer;
    private static String sSMTPPortNo;
    private static String sSMTPUser;
    private static String sUser;
    private static String sUserPassword;
    private static String sSMTPAuth;
    private static String sEmail;
    private static String sUseSSL;
    private static String sUseSTARTTLS;

    /**
     * Scheduler-facing entry for new-task notices. The Polish parameter descriptions are shown to
     * whoever configures the task and document the accepted values, with '*' meaning every process
     * or task.
     */
    @AdvancedTask(name = "sendNewTaskEmail", description = "sendNewTaskEmail_desc", cancelable = false, translator = AdvancedTask.Translator.I18N)
    public void sendNewTaskEmail(
            @TaskParam(name = "ProcessDefId", description = "Id procesu dla ktorego wysylane beda powiadomienia, jesli * tzn ze wszystkie procesy") String sProcessDefId,
            @TaskParam(name = "TaskDefName", description = "Nazwa zadania dla ktorego wysylane beda powiadomienia, jesli * tzn ze wszystkie zadania") String sTaskDefName,
            @TaskParam(name = "RecipentType", description = "Typ odbiorcy (mozliwe typy to: GROUP, ROLE, POSITION, USER, PERFORMER, PROCESSVARIABLE)") String sRecipentType,
            @TaskParam(name = "IsSuperior", description = "Okresla czy powiadomienie wysylane jest do uzytkownika czy jego przelozonego, jesli do uzytkownika to wartosc rozna do TRUE") String sIsSuperior,
            @TaskParam(name = "Recipent", description = "Odbiorca powiadomienia zgodnie z wartoscia w zmiennej sRecipentType, jest PERFORMER to pusty") String sRecipentValue,
            @TaskParam(name = "OnlyOwnTask", description = "TRUE/FALSE okresla czy wysylac maile tylko dla wykonawcy zadania, nie mozna korzystac z typem odbiorcy PERFORMER bo zawsze wtedy idzie do wykonawcy") String sOnlyOwnTask,
            @TaskParam(name = "GroupSending", description = "Okresla czy wysylac pojedyncze maile czy zbiorcze") String sGroupSending,
            @TaskParam(name = "Subject", description = "Temat maila") String sSubject,
            @TaskParam(name = "EmailTemplate", description = "Sciezka na serwerze do szablonu powiadomienia") String sEmailTemplate) {
        log.info("sendNewTaskEmail(" + "sProcessDefId=" + sProcessDefId + ", sTaskDefName=" + sTaskDefName
                + ", sRecipentType=" + sRecipentType + ", sIsSuperior=" + sIsSuperior + ", sRecipentValue="
                + sRecipentValue + ", sOnlyOwnTask=" + sOnlyOwnTask + ", sGroupSending=" + sGroupSending
                + ", sSubject=" + sSubject + ", sEmailTemplate=" + sEmailTemplate + ")");
        // The fixed "FALSE" for sSkipHolidays means the holiday check never runs when the task is
        // started through this entry.
        sendNewTaskEmail(sProcessDefId, sTaskDefName, sRecipentType, sIsSuperior, sRecipentValue, sOnlyOwnTask,
                sGroupSending, sSubject, sEmailTemplate, "FALSE");
    }

    /**
     * Runs one notification pass: load mail settings, optionally stop on a holiday, query assigned
     * tasks, group them by recipient, and send one mail per recipient that has an address (outside
     * group mode one per task). Any exception is logged and swallowed.
     */
    public void sendNewTaskEmail(String sProcessDefId, String sTaskDefName, String sRecipentType,
            String sIsSuperior, String sRecipentValue, String sOnlyOwnTask, String sGroupSending, String sSubject,
            String sEmailTemplate, String sSkipHolidays) {
        log.info("sendNewTaskEmail( " + "sProcessDefId=" + sProcessDefId + ", sTaskDefName=" + sTaskDefName
                + ", sRecipentType=" + sRecipentType + ", sIsSuperior=" + sIsSuperior + ", sRecipentValue="
                + sRecipentValue + ", sOnlyOwnTask=" + sOnlyOwnTask + ", sGroupSending=" + sGroupSending
                + ", sSubject=" + sSubject + ", sEmailTemplate=" + sEmailTemplate + ", sSkipHolidays="
                + sSkipHolidays + ")");

        // The start time is taken before the try, so the duration is logged even when the pass
        // ends in the catch below.
        long startTime = new Date().getTime();
        // -1 means "not a holiday or not checked". Any other value returned by checkHoliday sends
        // control to the branch that logs a holiday and sends nothing.
        int iHolidaysCheck = -1;

        // One try covers the whole pass, so an exception for one recipient also skips every
        // recipient not yet handled.
        try {
            // Odczytanie ustawien dotyczacych wysylania maili
            readInitialEmailClientSettings();

            // The flag test is null-safe and ignores case: "true" and "TRUE" both enable the
            // check, while null or any other text skips it.
            if (sSkipHolidays != null && sSkipHolidays.equalsIgnoreCase("TRUE")) {
                // Sprawdzenie czy dzis nie jest swieto
                Calendar cal = Calendar.getInstance();
                // The check uses the current date and time of the server's default time zone.
                iHolidaysCheck = HolidaysFunctions.checkHoliday(cal, null);
            }
            if (iHolidaysCheck == -1) {
                boolean bSuperior = false;
                boolean bOnlyOwnTask = false;
                // Unlike sSkipHolidays, this flag is compared case-sensitively and is not
                // null-checked. "true" counts as false, and a null value throws a
                // NullPointerException that the outer catch logs, so nothing is sent.
                if (sIsSuperior.compareTo("TRUE") == 0) {
                    bSuperior = true;
                }
                // OnlyOwnTask must be exactly "TRUE", but the PERFORMER type is matched ignoring
                // case. For example, OnlyOwnTask "true" with type "performer" still sets the flag
                // through the second test.
                if (sOnlyOwnTask.compareTo("TRUE") == 0
                        || (StringUtils.isNotBlank(sRecipentType) && sRecipentType.compareToIgnoreCase("PERFORMER") == 0)) {
                    bOnlyOwnTask = true;
                }

                // Pobranie wszystkich rekordów wlaczajac informacje o zadaniu
                // (datea aktywacji, nazwa zadania, nazwa procesu, id procesu)
                List<Map<String, Object>> alResults = getProcessAndTaskInformations(sProcessDefId, sTaskDefName);
                // Przerobienie i odroznienie ktore rekordy do ktorego odbiorcy
                // maja byc powiadomione
                HashMap<String, Vector<Map<String, Object>>> alRecipentsNotification = getAllRecipentsForEmailSending(
                        sRecipentType, sRecipentValue, bSuperior, bOnlyOwnTask, alResults);

                // Wysłanie maila dla kazdego uzytkownika
                if (alRecipentsNotification.size() > 0) {
                    alRecipentsNotification.keySet();
                    // HashMap keys come back in no defined order, so the order in which recipients
                    // are mailed can change between runs.
                    Iterator<String> iterator = alRecipentsNotification.keySet().iterator();
                    while (iterator.hasNext()) {
                        String sRecipent = iterator.next();
                        Vector<Map<String, Object>> vRecipentNotification = alRecipentsNotification.get(sRecipent);
                        // Sprawdzenie czy istnieje email dla odbiorcy
                        String sUserEmail = Shark.getInstance().getAdminInterface().getUserGroupAdministration()
                                .getUserEMailAddress(sRecipent);
                        if (StringUtils.isNotBlank(sUserEmail)) {
                            // In group mode a recipient gets one mail listing all their tasks.
                            // Otherwise each task goes in a mail of its own.
                            SendTaskEmails(sRecipent, sUserEmail, sSubject, vRecipentNotification, sGroupSending,
                                    sEmailTemplate);
                        } else {
                            // A recipient without an address loses its rows; they are not
                            // redirected to anyone else.
                            log.warn("Nie mozna wyslać maila do uzytkownika < " + sRecipent
                                    + "> gdyż nie ma on ustawionego adresu email");
                        }
                    }
                }
            } else {
                log.info("Dzis jest swieto, zgodnie z ustawionym parametrem powiadomienia o nowym zadaniu nie beda wysylane");
            }

        } catch (Exception e) {
            // Only the message goes to the task log; the stack trace goes to the class logger on
            // the next line.
            taskLog.debug(e.getMessage());
            log.error(e.getMessage(), e);
        }

        // Measured after the catch, so the time also covers passes that failed part way.
        long stopTime = new Date().getTime();
        log.debug("Czas wykonywania zadania zaplanowanego sendNewTaskEmail: "
                + CUFTools.plannedTaskDuration(stopTime - startTime));
    }

    /**
     * Deadline counterpart of the new-task entry, with the same parameters and the same fixed
     * "FALSE" for holiday skipping.
     */
    @AdvancedTask(name = "sendDeadlineTaskEmail", description = "sendDeadlineTaskEmail", cancelable = false, translator = AdvancedTask.Translator.I18N)
    public void sendDeadlineTaskEmail(
            @TaskParam(name = "ProcessDefId", description = "Id procesu dla ktorego wysylane beda powiadomienia, jesli * tzn ze wszystkie procesy") String sProcessDefId,
            @TaskParam(name = "TaskDefName", description = "Nazwa zadania dla ktorego wysylane beda powiadomienia, jesli * tzn ze wszystkie zadania") String sTaskDefName,
            @TaskParam(name = "RecipentType", description = "Typ odbiorcy (mozliwe typy to: GROUP, ROLE, POSITION, USER, PERFORMER, PROCESSVARIABLE)") String sRecipentType,
            @TaskParam(name = "IsSuperior", description = "Okresla czy powiadomienie wysylane jest do uzytkownika czy jego przelozonego, jesli do uzytkownika to wartosc rozna do TRUE") String sIsSuperior,
            @TaskParam(name = "Recipent", description = "Odbiorca powiadomienia zgodnie z wartoscia w zmiennej sRecipentType, jest PERFORMER to pusty") String sRecipentValue,
            @TaskParam(name = "OnlyOwnTask", description = "TRUE/FALSE okresla czy wysylac maile tylko dla wykonawcy zadania, nie mozna korzystac z typem odbiorcy PERFORMER bo zawsze wtedy idzie do wykonawcy") String sOnlyOwnTask,
            @TaskParam(name = "GroupSending", description = "Okresla czy wysylac pojedyncze maile czy zbiorcze") String sGroupSending,
            @TaskParam(name = "Subject", description = "Temat maila") String sSubject,
            @TaskParam(name = "EmailTemplate", description = "Sciezka na serwerze do szablonu powiadomienia") String sEmailTemplate) {
        log.info("sendDeadlineTaskEmail(" + "sProcessDefId=" + sProcessDefId + ", sTaskDefName=" + sTaskDefName
                + ", sRecipentType=" + sRecipentType + ", sIsSuperior=" + sIsSuperior + ", sRecipentValue="
                + sRecipentValue + ", sOnlyOwnTask=" + sOnlyOwnTask + ", sGroupSending=" + sGroupSending
                + ", sSubject=" + sSubject + ", sEmailTemplate=" + sEmailTemplate + ")");
        sendDeadlineTaskEmail(sProcessDefId, sTaskDefName, sRecipentType, sIsSuperior, sRecipentValue, sOnlyOwnTask,
                sGroupSending, sSubject, sEmailTemplate, "FALSE");
    }

    /**
     * Follows the same steps as the new-task overload; only the row source differs. A change to
     * either loop usually has to be made in both.
     */
    public void sendDeadlineTaskEmail(String sProcessDefId, String sTaskDefName, String sRecipentType,
            String sIsSuperior, String sRecipentValue, String sOnlyOwnTask, String sGroupSending, String sSubject,
            String sEmailTemplate, String sSkipHolidays) {
        log.info("sendDeadlineTaskEmail(" + "sProcessDefId=" + sProcessDefId + ", sTaskDefName=" + sTaskDefName
                + ", sRecipentType=" + sRecipentType + ", sIsSuperior=" + sIsSuperior + ", sRecipentValue="
                + sRecipentValue + ", sOnlyOwnTask=" + sOnlyOwnTask + ", sGroupSending=" + sGroupSending
                + ", sSubject=" + sSubject + ", sEmailTemplate=" + sEmailTemplate + ", sSkipHolidays="
                + sSkipHolidays + ")");
        long startTime = new Date().getTime();
        int iHolidaysCheck = -1;

        try {
            // Odczytanie ustawien dotyczacych wysylania maili
            readInitialEmailClientSettings();

            if (sSkipHolidays != null && sSkipHolidays.equalsIgnoreCase("TRUE")) {
                // Sprawdzenie czy dzis nie jest swieto
                Calendar cal = Calendar.getInstance();
                iHolidaysCheck = HolidaysFunctions.checkHoliday(cal, null);
            }
            if (iHolidaysCheck == -1) {

                boolean bSuperior = false;
                boolean bOnlyOwnTask = false;
                // Same rules as in sendNewTaskEmail: exact "TRUE", and a null value throws into
                // the outer catch.
                if (sIsSuperior.compareTo("TRUE") == 0) {
                    bSuperior = true;
                }
                // Jak ustawiono typ odbiorcy na PERFORMER to ustawiam flage
                // OnlyOwnTask na true
                if (sOnlyOwnTask.compareTo("TRUE") == 0
                        || (StringUtils.isNotBlank(sRecipentType) && sRecipentType.compareToIgnoreCase("PERFORMER") == 0)) {
                    bOnlyOwnTask = true;
                }

                // Pobranie wszystkich rekordów wlaczajac informacje o zadaniu
                // (data aktywacji, nazwa zadania, nazwa procesu, id procesu)
                List<Map<String, Object>> alResults = getDeadlineTasksInformations(sProcessDefId, sTaskDefName);

                // Przerobienie i odroznienie ktore rekordy do ktorego odbiorcy
                // maja byc powiadomione
                HashMap<String, Vector<Map<String, Object>>> alRecipentsNotification = getAllRecipentsForEmailSending(
                        sRecipentType, sRecipentValue, bSuperior, bOnlyOwnTask, alResults);

                // Wysłanie maila dla kazdego uzytkownika
                if (alRecipentsNotification.size() > 0) {
                    alRecipentsNotification.keySet();
                    Iterator<String> iterator = alRecipentsNotification.keySet().iterator();
                    while (iterator.hasNext()) {
                        String sRecipent = iterator.next();
                        Vector<Map<String, Object>> vRecipentNotification = alRecipentsNotification.get(sRecipent);
                        // Sprawdzenie czy istnieje email dla odbiorcy
                        String sUserEmail = Shark.getInstance().getAdminInterface().getUserGroupAdministration()
                                .getUserEMailAddress(sRecipent);
                        if (StringUtils.isNotBlank(sUserEmail)) {
                            // The same SendTaskEmails path as new-task notices, so deadline
                            // templates can use the same placeholders plus @deadlinetime@.
                            SendTaskEmails(sRecipent, sUserEmail, sSubject, vRecipentNotification, sGroupSending,
                                    sEmailTemplate);
                        } else {
                            log.warn("Nie mozna wyslać maila do uzytkownika < " + sRecipent
                                    + "> gdyż nie ma on ustawionego adresu email");
                        }
                    }
                }
            } else {
                // Printed only when sSkipHolidays was "TRUE" in some letter case and the holiday
                // check returned something other than -1.
                log.info("Dzis jest swieto, zgodnie z ustawionym parametrem powiadomienia o przekroczeniu deadline'u nie beda wysylane");
            }
        } catch (Exception e) {
            taskLog.debug(e.getMessage());
            log.error(e.getMessage(), e);
        }
        long stopTime = new Date().getTime();
        log.debug("Czas wykonywania zadania zaplanowanego sendDeadlineTaskEmail: "
                + CUFTools.plannedTaskDuration(stopTime - startTime));
    }

    /**
     * Reloaded on every pass, so property changes take effect on the next run. Keys missing from
     * the Shark properties leave their fields null, as Properties.getProperty returns null for
     * unknown keys.
     */
    private static void readInitialEmailClientSettings() {
        log.trace("************ readInitialEmailClientSettings() ************");
        sHttpSystemLink = Shark.getInstance().getProperties().getProperty("HTTPLink");
        sMailServer = Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.MailServer");
        sSMTPMailServer = Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.SMTPMailServer");
        sSMTPPortNo = Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.SMTPPortNo");
        sSMTPUser = Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.SMTPUser");
        sUser = Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.User");
        sUserPassword = Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.UserPassword");
        sSMTPAuth = Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.SMTPAuth");
        sEmail = Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.Email");
        sUseSSL = Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.UseSSL");
        sUseSTARTTLS = Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.UseSTARTTLS");
    }

    /**
	 * Funkcja do okreslenia wszystkich recipentow (bez dubli) dla ktorych maja
	 * isc powiadomienia, w zaleznosci od tego czy wysylac do performera czy do
	 * kierownika danej osoby
	 *
	 * @param sRecipentType
	 *            - typ recipents dla ktorego maja byc wysylane powiadomienia
	 *            [USER, GROUP, ROLE, POSITION]
	 * @param sRecipentValue
	 *            - rzeczywista wartosc recipentów - jak sRecipentType = GROUP,
	 *            to sRecipentValue = COLLABORATION_TEAM
	 * @param bSuperior
	 *            - czy wysylac do przelozonych czy do osób wykonujacych zadanie
	 * @param bOnlyOwnTask
	 *            - czy wysylac powiadomienia tylko do wczesniej okreslonych
	 *            performerow czy powiadomienia maja byc wysylane do wszystkich,
	 *            obiektow
	 * @param alTaskResults
	 *            - rekordy zawierajace z bazy swojego rodzaju zadania do
	 *            wykonania - mapy (nazwa_kolumny->wartosc)
	 * @return - zwraca liste recipentow (bez dubli), którzy maja otrzymac
	 *         powiadomienie
	 */

    private static HashMap<String, Vector<Map<String, Object>>> getAllRecipentsForEmailSending(String sRecipentType,
            String sRecipentValue, boolean bSuperior, boolean bOnlyOwnTask, List<Map<String, Object>> alTaskResults) {
        // The returned map has a user name as each key and, as each value, the rows for that user
        // in query order. One row can appear under several keys, for example when two superiors
        // share a performer.
        log.trace("************ getAllRecipentsForEmailSending(sRecipentType=" + sRecipentType + ", sRecipentValue="
                + sRecipentValue + ", bSuperior=" + String.valueOf(bSuperior) + ", bOnlyOwnTask="
                + String.valueOf(bOnlyOwnTask) + ", List<Map<String, String>>) ************");

        // Vector w mapie ze wzgledu na to ze jeden odbiorca moze miec wiecej
        // niz 1 zadanie
        HashMap<String, Vector<Map<String, Object>>> alRecipentsNotification = new HashMap<String, Vector<Map<String, Object>>>();

        // Each task row is added to the vector of every recipient it maps to. With bSuperior set,
        // rows go to the assignee's superiors in either mode. With neither flag set, every row goes
        // to the user, or to each user of the group, that the recipient type and value name.
        List<String> alRecipents = new ArrayList<String>();
        // The named-recipient list is built once, before the row loop, and is filled only for
        // types USER and GROUP. With ROLE, POSITION, PROCESSVARIABLE or a blank value the list
        // stays empty, so the final else branch adds nothing and the result is empty. For example,
        // type GROUP with value X gives every member of X every row.
        if (!bOnlyOwnTask && !bSuperior && StringUtils.isNotBlank(sRecipentValue)) {
            if ("USER".equalsIgnoreCase(sRecipentType)) {
                alRecipents.add(sRecipentValue);
            } else if ("GROUP".equalsIgnoreCase(sRecipentType)) {
                // The group is fetched with the "users" argument, and each member is added by user
                // name, the same key the mail lookup uses later.
                for (User user : ServiceFactory.getUserService().getGroup(sRecipentValue, "users").getUsers()) {
                    alRecipents.add(user.getUserName());
                }
            }
        }
        // Rows are visited in query order, and that order is kept inside each recipient's vector
        // and in the mail body.
        for (Map<String, Object> mapResult : alTaskResults) {

            // Jesli maja byc wysyane tylko do osob wykonujacych zadania, to
            // pobieram od razu performera
            if (bOnlyOwnTask && !bSuperior) {
                // resourceid is the assignee taken from assignmentstable, so each performer
                // receives only the tasks assigned to them.
                String sPerformer = (String) mapResult.get("resourceid");
                // Jezeli wysylamy do wykonawcy zadania to tylko wtedy gdy
                // PERFORMER spelnia warunki
                if (!bSuperior) {
                    // checkPerformerAsRecipent returns true for everyone, so in this mode the
                    // recipient type and value do not narrow the result. With type USER and value
                    // "x" plus OnlyOwnTask TRUE, every performer still gets their own tasks.
                    if (checkPerformerAsRecipent(sPerformer, sRecipentType, sRecipentValue)) {
                        // Get-or-create: the first row for a user creates the vector. Putting the
                        // same vector back on later rows only replaces the entry with itself.
                        Vector<Map<String, Object>> vRecipentNotification = alRecipentsNotification.get(sPerformer);
                        if (vRecipentNotification == null) {
                            vRecipentNotification = new Vector<Map<String, Object>>();
                        }
                        vRecipentNotification.add(mapResult);
                        alRecipentsNotification.put(sPerformer, vRecipentNotification);
                    }
                }

            } else {
                if (bSuperior) {
                    // Wysylam do wszystkich przelozonych performerow
                    String sPerformer = (String) mapResult.get("resourceid");
                    // Every superior returned for the performer gets the row, so a superior over
                    // two performers collects the rows of both in one vector.
                    ArrayList<String> alSuperiors = UsersManagement.getUserSuperior(sPerformer);
                    Iterator<String> iterator = alSuperiors.iterator();
                    while (iterator.hasNext()) {
                        String sSuperior = iterator.next();
                        if (checkPerformerAsRecipent(sSuperior, sRecipentType, sRecipentValue)) {
                            Vector<Map<String, Object>> vRecipentNotification = alRecipentsNotification.get(sSuperior);
                            if (vRecipentNotification == null) {
                                vRecipentNotification = new Vector<Map<String, Object>>();
                            }
                            vRecipentNotification.add(mapResult);
                            alRecipentsNotification.put(sSuperior, vRecipentNotification);
                        }
                    }
                } else {
                    // Wysylam do wszystkich odbiorcow wskazanych typem i wartoscia odbiorcy
                    for (String sRecipent : alRecipents) {
                        if (checkPerformerAsRecipent(sRecipent, sRecipentType, sRecipentValue)) {
                            Vector<Map<String, Object>> vRecipentNotification = alRecipentsNotification.get(sRecipent);
                            if (vRecipentNotification == null) {
                                vRecipentNotification = new Vector<Map<String, Object>>();
                            }
                            vRecipentNotification.add(mapResult);
                            alRecipentsNotification.put(sRecipent, vRecipentNotification);
                        }
                    }
                }
            }
        }
        return alRecipentsNotification;
    }

    /**
     * All three parameters are only logged; the result is true for every input, including null
     * user ids.
     */
    private static boolean checkPerformerAsRecipent(String sUserId, String sRecipentType, String sRecipentValue) {
        log.trace("************ checkPerformerAsRecipent(sUserId=" + sUserId + ", sRecipentType=" + sRecipentType
                + ", sRecipentValue=" + sRecipentValue + ") ************");
        // Obecnie kazdy uzytkownik jest akceptowany jako odbiorca

        return true;
    }

    /**
	 * Funkcja pobierajaca wszystkie rekordy z bazy danych o wszystkich
	 * procesach wykonywanych w systemie.
	 *
	 * @param sProcessDefId
	 *            - id procesu, którego zadania interesuja, jesli '*' -> to
	 *            wszystkie procesy
	 * @param sTaskDefName
	 *            - nazwa zadania, którego poszukujemy, moze zawierac znak '*'
	 *            na poczatku lub na koncu
	 * @return List<Map <String, Object>> - zwraca map'e zawierajaca nazwy
	 *         pól i ich odpowiednie wartosci
	 * @throws Exception
	 */
    public static List<Map<String, Object>> getProcessAndTaskInformations(String sProcessDefId, String sTaskDefName)
            throws Exception {

        // Runs at trace level, so the arguments can be seen without turning on debug query
        // logging.
        log.trace("************ getProcessAndTaskInformations(sProcessDefId=" + sProcessDefId + ", sTaskDefName="
                        + sTaskDefName + ") ************");

        // The column aliases are the map keys that PrepareEmailContent and
        // getAllRecipentsForEmailSending read, such as resourceid, processid and
        // activitystarttime. Renaming one here breaks those lookups. The trailing space keeps an
        // appended WHERE from running into the last join.
        String sQuery = "SELECT processes.name processname, processes.started processstarttime, assignmentstable.activityid activityid,"
                + "assignmentstable.activityprocessid processid, activities.activated activitystarttime, assignmentstable.resourceid resourceid,"
                + "activities.name activityname, processdefinitions.processdefinitionid processdefid  " + "FROM assignmentstable "
                + "JOIN  activities ON assignmentstable.activityid = activities.id "
                + "JOIN  processes ON assignmentstable.activityprocessid = processes.id "
                + "JOIN  processdefinitions ON assignmentstable.activityprocessdefname = processdefinitions.name ";

        // The scalar types decide the Java types in the result maps. The two start times are LONG
        // because PrepareEmailContent casts them to Long; registering another type there would
        // throw a ClassCastException.
        LinkedHashMap<String, Type> hmQueryIds = new LinkedHashMap<String, Type>();
        // Filter values are bound as named parameters, not spliced into the SQL text; the keys
        // match the :processDefId and :activityname markers.
        HashMap<String, Object> hmWhereCondition = new HashMap<String, Object>();
        hmQueryIds.put("processname", StandardBasicTypes.STRING);
        hmQueryIds.put("processstarttime", StandardBasicTypes.LONG);
        hmQueryIds.put("activityid", StandardBasicTypes.STRING);
        hmQueryIds.put("activitystarttime", StandardBasicTypes.LONG);
        hmQueryIds.put("processid", StandardBasicTypes.STRING);
        hmQueryIds.put("resourceid", StandardBasicTypes.STRING);
        hmQueryIds.put("activityname", StandardBasicTypes.STRING);
        hmQueryIds.put("processdefid", StandardBasicTypes.STRING);

        StringBuilder sbQuery = new StringBuilder(sQuery);

        boolean isWhereAdd = false;

        // A blank value or a lone "*" means every process, so no WHERE clause is added for it.
        if (StringUtils.isNotBlank(sProcessDefId) && sProcessDefId.compareTo("*") != 0) {
            isWhereAdd = true;
            sbQuery.append("WHERE ");
            // The trailing space lets the "AND " appended below follow directly.
            sbQuery.append("processdefinitions.processdefinitionid=(:processDefId) ");
            hmWhereCondition.put("processDefId", sProcessDefId);
        }
        // A blank task name adds no condition, so every assigned task of the selected processes is
        // returned.
        if (StringUtils.isNotBlank(sTaskDefName)) {
            if (!isWhereAdd) {
                sbQuery.append("WHERE ");
            } else {
                sbQuery.append("AND ");
            }
            if (sTaskDefName.indexOf("*") != -1) {
                // Like
                sbQuery.append("activities.name LIKE(:activityname)");
                // String.replace changes every '*', so "*Accept*" becomes "%Accept%". Other LIKE
                // wildcards such as '_' pass through unchanged and act as wildcards too.
                sTaskDefName = sTaskDefName.replace("*", "%");
                
            } else {
                sbQuery.append("activities.name=(:activityname)");
            }
            hmWhereCondition.put("activityname", sTaskDefName);
        }
        sQuery = sbQuery.toString();

        // Parameter values are not in this text, only the :name markers.
        log.debug("Query:" + sQuery);

        // The builder gets the query, one scalar for each alias in registration order, and the
        // parameter map; find returns the rows as the maps that the callers read by alias.
        SQLFinder finder = FinderFactory.getSQLFinder();
        SQLBuilder builder = new SQLBuilder();
        builder.setQuery(sQuery);
        for (String key : hmQueryIds.keySet()) {
            builder.addScalar(key, hmQueryIds.get(key));
        }
        builder.setParameters(hmWhereCondition);
        return finder.find(builder);
    }

    /**
	 * Funkcja pobierajaca wszystkie rekordy z bazy danych o zadaniach, które
	 * maja przekroczony deadline
	 * 
	 * @param sProcessDefId
	 *            - id procesu, którego zadania interesuja, jesli '*' -> to
	 *            wszystkie procesy
	 * @param sTaskDefName
	 *            - nazwa zadania, ktorego poszukujemy, moze zawierac znak '*'
	 *            na poczatku lub na koncu
	 * @return List<Map <String, Object>> - zwraca map'e zawierajaca nazwy
	 *         pol i ich odpowiednie wartosci
	 * @throws Exception
	 */
    public static List<Map<String, Object>> getDeadlineTasksInformations(String sProcessDefId, String sTaskDefName)
            throws Exception {

        log.trace("************ getDeadlineTasksInformations(sProcessDefId=, sTaskDefName=" + sTaskDefName + ") ************");

        // The vendor enum's name selects the SQL dialect. Only the three vendor families below are
        // handled; for any other the exception ends the deadline pass in the caller's catch, and
        // no deadline mail is sent.
        String dbName = HibernateUtil.getDatabaseVendor().name();
        String sQuery = "";
        if (dbName.equalsIgnoreCase("MicrosoftSQLServer")) {
            // deadlinetime is the current time in epoch seconds minus TIMELIMIT converted from
            // milliseconds to seconds, expressed in days and rounded to 2 places. For example, now
            // at 1,000,086,400 s and TIMELIMIT at 1,000,000,000,000 ms gives 86,400 s, which is
            // 1.00 day. Deadlines still ahead come back negative and are dropped after the query.
            sQuery = sQuery + "SELECT Round(((((getdate() - TO_DATE('01-01-1970 00:00:00', 'DD-MM-YYYY HH24:MI:SS')) * 24 * 60 * 60) - (TIMELIMIT/1000))/3600/24),2) deadlinetime, ";
        } else if (dbName.equalsIgnoreCase("PostgreSQL")) {
            // Same formula as above, with this vendor's expression for the current date.
            sQuery = sQuery + "SELECT Round(((((current_date - TO_DATE('01-01-1970 00:00:00', 'DD-MM-YYYY HH24:MI:SS')) * 24 * 60 * 60) - (TIMELIMIT/1000))/3600/24),2) deadlinetime, ";
        } else if (dbName.startsWith("Oracle")) {
            // Same formula as above; startsWith covers every vendor enum name that begins with
            // this prefix.
            sQuery = sQuery + "SELECT Round(((((SYSDATE - TO_DATE('01-01-1970 00:00:00', 'DD-MM-YYYY HH24:MI:SS')) * 24 * 60 * 60) - (TIMELIMIT/1000))/3600/24),2) deadlinetime, ";
        } else {
            throw (new Exception("Database: " + dbName + " is not handled "));
        }

        // Besides the columns of the new-task query, this joins deadlines on the activity. An
        // activity with several deadlines therefore yields several rows for one assignment, and it
        // can be listed more than once in a mail.
        sQuery = sQuery + "processes.name processname, processes.started processstarttime, assignmentstable.activityid activityid,"
                + "assignmentstable.activityprocessid processid, activities.activated activitystarttime, assignmentstable.resourceid resourceid,"
                + "activities.name activityname, processdefinitions.processdefinitionid processdefid  " + "FROM assignmentstable "
                + "JOIN  activities ON assignmentstable.activityid = activities.id "
                + "JOIN processes ON assignmentstable.activityprocessid = processes.id "
                + "JOIN processdefinitions ON assignmentstable.activityprocessdefname = processdefinitions.name " + "JOIN deadlines ON assignmentstable.activity = deadlines.activity ";

        LinkedHashMap<String, Type> hmQueryIds = new LinkedHashMap<String, Type>();
        HashMap<String, Object> hmWhereCondition = new HashMap<String, Object>();
        hmQueryIds.put("processname", StandardBasicTypes.STRING);
        hmQueryIds.put("processstarttime", StandardBasicTypes.LONG);
        hmQueryIds.put("activityid", StandardBasicTypes.STRING);
        hmQueryIds.put("activitystarttime", StandardBasicTypes.LONG);
        hmQueryIds.put("processid", StandardBasicTypes.STRING);
        hmQueryIds.put("resourceid", StandardBasicTypes.STRING);
        hmQueryIds.put("activityname", StandardBasicTypes.STRING);
        hmQueryIds.put("processdefid", StandardBasicTypes.STRING);

        // DOUBLE so the overdue filter below can compare it through Number and the template can
        // print it.
        hmQueryIds.put("deadlinetime", StandardBasicTypes.DOUBLE);

        StringBuilder sbQuery = new StringBuilder(sQuery);

        boolean isWhereAdd = false;
        // Process and task-name filtering works exactly as in getProcessAndTaskInformations,
        // including the '*' to '%' rewrite.
        if (StringUtils.isNotBlank(sProcessDefId) && sProcessDefId.compareTo("*") != 0) {
            isWhereAdd = true;
            sbQuery.append("WHERE ");
            sbQuery.append("processdefinitions.processdefinitionid=(:processDefId) ");
            hmWhereCondition.put("processDefId", sProcessDefId);
        }
        if (StringUtils.isNotBlank(sTaskDefName)) {
            if (!isWhereAdd) {
                sbQuery.append("WHERE ");
            } else {
                sbQuery.append("AND ");
            }
            if (sTaskDefName.indexOf("*") != -1) {
                // Like
                sbQuery.append("activities.name LIKE(:activityname)");
                sTaskDefName = sTaskDefName.replace("*", "%");
            } else {
                sbQuery.append("activities.name=(:activityname)");
            }
            hmWhereCondition.put("activityname", sTaskDefName);
        }
        sQuery = sbQuery.toString();
        log.debug("Query:" + sQuery);
        SQLFinder finder = FinderFactory.getSQLFinder();
        SQLBuilder builder = new SQLBuilder();
        builder.setQuery(sQuery);
        for (String key : hmQueryIds.keySet()) {
            builder.addScalar(key, hmQueryIds.get(key));
        }
        builder.setParameters(hmWhereCondition);
        // Filtering happens in Java after the query, so every deadline row is fetched first.
        List<Map<String, Object>> alResults = finder.find(builder);
        List<Map<String, Object>> alOverdue = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> mapResult : alResults) {
            Object deadlineTime = mapResult.get("deadlinetime");
            // Only a Number strictly above zero is kept; null, non-numeric and non-positive values
            // are dropped. Because of the rounding to two places, a deadline passed less than
            // 0.005 day (7.2 minutes) ago gives 0.00 and is dropped. A deadline passed a day and a
            // half ago gives 1.5 and is kept.
            if (deadlineTime instanceof Number && ((Number) deadlineTime).doubleValue() > 0) {
                alOverdue.add(mapResult);
            }
        }
        return alOverdue;
    }

    /**
     * Sends a recipient its tasks: in group mode one mail listing them all, otherwise a mail for each
     * task. SendEmail only schedules the send on a timer thread and returns at once, so the callers'
     * loops finish before any mail goes out, and send failures never reach their catch; they are
     * only logged inside the timer task.
     */
    private void SendTaskEmails(String sRecipent, String sUserEmail, String sSubject,
            Vector<Map<String, Object>> vRecipentNotification, String sGroupSending, String sEmailTemplate) {
        // A null sGroupSending gives false, because equalsIgnoreCase on the constant returns false
        // for a null argument.
        boolean bGroupSending = "TRUE".equalsIgnoreCase(sGroupSending);
        // Loop count is 1 in group mode, otherwise one per row. With three rows, group FALSE sends
        // three mails and group TRUE sends one. The vectors built by
        // getAllRecipentsForEmailSending are never empty, since a vector is created only when a
        // row is added.
        for (int i = 0; i < (bGroupSending ? 1 : vRecipentNotification.size()); i++) {
            // subList(i, i + 1) is copied into a new one-element Vector, so each per-task mail is
            // built from exactly one row.
            String sEmailToSend = PrapareEmailToSend(bGroupSending ? vRecipentNotification
                    : new Vector<Map<String, Object>>(vRecipentNotification.subList(i, i + 1)),
                    sGroupSending, sEmailTemplate);
            log.info("Wysylam email do uzytkownika < " + sRecipent + "> na adres:" + sUserEmail);
            SendEmail(sUserEmail, sSubject,
                    sEmailToSend);
        }
    }

    /**
     * The template file is read again on every call, so in per-task mode it is read once per mail,
     * and an edited template takes effect without a restart.
     */
    private String PrapareEmailToSend(Vector<Map<String, Object>> vRecipentNotification, String sGroupSending,
            String sEmailTemplate) {

        log.trace("************ PrapareEmailToSend(Vector<Map<String, String>>, sGroupSending=" + sGroupSending
                + ", sEmailTemplate=" + sEmailTemplate + ") ************");

        String sNewEmailContent = null;
        boolean bGroupSending = false;

        // Recomputes the group flag from the raw string, with the same rule SendTaskEmails uses.
        if (StringUtils.isNotBlank(sGroupSending) && sGroupSending.compareToIgnoreCase("TRUE") == 0) {
            bGroupSending = true;
        }

        try {
            String sEmailContent = getEmailContentFromFile(sEmailTemplate);

            // Jesli ma byc wysylany zbiorczy email do uzytkownika
            if (bGroupSending) {
                // The template must contain @@rows@@ before @@end_rows@@. If either is missing,
                // indexOf gives -1 and substring throws a StringIndexOutOfBoundsException. It is
                // not among the caught types, so it ends the whole pass in the caller's catch.
                int iStartPos = sEmailContent.indexOf("@@rows@@");
                int iEndPos = sEmailContent.indexOf("@@end_rows@@");

                // Ten fragment bedzie zastosowany dla kazdego zadania
                String sRow = sEmailContent.substring(iStartPos + 8, iEndPos);
                StringBuilder sbNewRow = new StringBuilder();
                // Each row fragment is filled from one task and appended in vector order, so the
                // mail lists tasks in query order.
                for (Map<String, Object> mapTaskParams : vRecipentNotification) {
                    // Dla kazdego zadania dokonuje podstawienia wartosci
                    sbNewRow.append(PrepareEmailContent(sRow, mapTaskParams));
                }
                // Ten frgament dotyczy zawsze szablonu niezaleznie od uzytkownika
                String sStartPart = sEmailContent.substring(0, iStartPos);
                String sEndPart = sEmailContent.substring(iEndPos + 12);

                // Podstawienia danych dla czesci ktora jest ta sama i nie zalezy od dodatkowych parametrow taska
                sStartPart = PrepareEmailContent(sStartPart, null);
                sEndPart = PrepareEmailContent(sEndPart, null);

                sNewEmailContent = sStartPart + sbNewRow.toString() + sEndPart;
            } else {
                // Jesli ma byc wysylany pojedynczy mail

                // Podstawienie danych zadania do szablonu (zostaje tresc dla ostatniego zadania)
                for (Map<String, Object> mapTaskParams : vRecipentNotification) {
                    // Every pass starts again from the raw template, so only the last task's
                    // values remain; the callers pass one task a mail in this mode. An empty
                    // vector leaves the result null.
                    sNewEmailContent = PrepareEmailContent(sEmailContent, mapTaskParams);
                }
            }
            // A failed template read or process lookup ends in the null return below. SendEmail
            // turns that into a warning, and no mail is sent.
            return sNewEmailContent;
        } catch (FileNotFoundException e) {
            taskLog.debug(e.getMessage());
            log.error(e.getMessage(), e);
        } catch (IOException e) {
            taskLog.debug(e.getMessage());
            log.error(e.getMessage(), e);
        } catch (BaseException e) {
            taskLog.debug(e.getMessage());
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Fills the placeholders of one template fragment from one task row. String.replaceAll treats
     * placeholders as regular expressions and treats '$' and '\' in replacement values as group
     * references. Apart from process variable values, a value containing them is not inserted
     * literally and can throw.
     */
    private static String PrepareEmailContent(String sRow, Map<String, Object> mapTaskParams) throws BaseException {
        // The whole fragment is logged, so trace level can write full mail bodies to the log.
        log.trace("************ PrepareEmailContent(sRow=" + sRow + ", Map<String, String>) ************");

        // This early return lets the group branch pass the fixed template parts through untouched.
        if (mapTaskParams == null) {
            return sRow;
        }

        // New formatters are made on each call; the date and time patterns come from DBManagement
        // constants.
        SimpleDateFormat sdf = new SimpleDateFormat(DBManagement.CONST_ONLYDATEFORMAT);
        SimpleDateFormat sdftime = new SimpleDateFormat(DBManagement.CONST_SHORTTIMEFORMAT);

        // The stored value is epoch milliseconds, and the cast relies on the LONG scalar. A null
        // value fails when unboxed and throws a NullPointerException up to the caller's catch.
        Date dateActivity = new Date((Long) mapTaskParams.get("activitystarttime"));
        String sActivityDate = sdf.format(dateActivity);
        String sActivityTime = sdftime.format(dateActivity);

        Date dateProcess = new Date((Long) mapTaskParams.get("processstarttime"));
        String sProcessDate = sdf.format(dateProcess);
        String sProcessTime = sdftime.format(dateProcess);

        ProcessService processService = ServiceFactory.getProcessService();
        // The process name placed in the mail comes from ProcessService, not from the processname
        // column of the row.
        com.valdador.pwfl.workflow.process.Process process = processService.getProcess((String) mapTaskParams.get("processid"), new String[0]);

        // Podstawienie danych
        sRow = sRow.replaceAll("(@processtype@)", (String) mapTaskParams.get("processdefid"));
        sRow = sRow.replaceAll("(@processname@)", process.getName());
        sRow = sRow.replaceAll("(@activitystarttime@)", sActivityTime);
        sRow = sRow.replaceAll("(@activitystartday@)", sActivityDate);
        sRow = sRow.replaceAll("(@processstartday@)", sProcessDate);
        sRow = sRow.replaceAll("(@processstarttime@)", sProcessTime);
        sRow = sRow.replaceAll("(@activityname@)", (String) mapTaskParams.get("activityname"));
        // deadlinetime jest liczba (DOUBLE) i wystepuje tylko dla zadan po terminie
        Object deadlineTime = mapTaskParams.get("deadlinetime");
        // Holds text only for deadline rows; for new-task rows the placeholder is blanked.
        // Double.toString prints 1.5 as "1.5" and 2.0 as "2.0".
        sRow = sRow.replaceAll("(@deadlinetime@)", deadlineTime != null ? deadlineTime.toString() : "");

        // The process and activity ids are concatenated as they are; the href value is not quoted
        // or URL-encoded.
        String sLink = sHttpSystemLink + "/ProcesActivity.do?processKey=" + mapTaskParams.get("processid") + "&activityId=" + mapTaskParams.get("activityid");
        // The anchor text is the localized message for the Przejdz_do_zadania key.
        sLink = "<A Href=" + sLink + ">" + MessageHelper.getMessage("Przejdz_do_zadania") + "</A>";
        sRow = sRow.replaceAll("(@link@)", sLink);
        // Pobranie zmiennych procesowych i podstawienie ich
        WfProcess wfProcess = SharkFunctions.getWfProcess((String) mapTaskParams.get("processid"));
        Map<String, Object> processContext = SharkFunctions.GetProcessContext(wfProcess);
        Iterator<String> iterIndeces = processContext.keySet().iterator();
        while (iterIndeces.hasNext()) {
            String sVariableName = iterIndeces.next();
            Object objValue = processContext.get(sVariableName);
            if (objValue != null) {
                String sValue = objValue.toString();
                // Only process variable values are escaped with quoteReplacement, so '$' and '\'
                // in them are inserted literally.
                sRow = sRow.replaceAll("(@" + sVariableName + "@)", Matcher.quoteReplacement(sValue));
                
                // When the value is an existing user id, @realusername_name@ gets that user's real
                // name. Otherwise that placeholder stays in the mail as literal text.
                if (Shark.getInstance().getAdminInterface().getUserGroupAdministration().doesUserExist(sValue)) {
                    String sRealName = Shark.getInstance().getAdminInterface().getUserGroupAdministration().getUserRealName(sValue);
                    sRow = sRow.replaceAll("(@realusername_" + sVariableName + "@)", sRealName);
                }
            } else {
                // A null variable blanks @name@ but leaves any @realusername_name@ placeholder in
                // place.
                sRow = sRow.replaceAll("(@" + sVariableName + "@)", "");
            }

        }
        return sRow;
    }

    /**
     * Reads the template as UTF-8 text and rejoins the lines with "\n", so every line ending
     * becomes "\n" and a final newline is added even when the file has none.
     */
    private static String getEmailContentFromFile(String sEmailTemplate) throws FileNotFoundException, UnsupportedEncodingException, IOException {

        log.trace("************ getEmailContentFromFile(sEmailTemplate=" + sEmailTemplate + ") ************");

        StringBuilder sbEmailContent = new StringBuilder();

        // A relative path resolves against the server process's working directory; a missing file
        // throws FileNotFoundException to PrapareEmailToSend.
        FileInputStream fis = new FileInputStream(sEmailTemplate);
        BufferedInputStream bis = new BufferedInputStream(fis);

        BufferedReader reader = new BufferedReader(new InputStreamReader(bis, "UTF8"));

        String sLine = null;
        while ((sLine = reader.readLine()) != null) {
            sbEmailContent.append(sLine).append("\n");
        }
        // Reached only after a full read; on an IOException the exception propagates from the read
        // loop before this line.
        fis.close();
        return sbEmailContent.toString();
    }

    private void SendEmail(String recepient, String sEmailSubcject, String sEmailContent) {
        log.trace("************ SendEmail(recepient=" + recepient + ", sEmailSubcject=" + sEmailSubcject + ", sEmailContent) ************");

        // Null content comes from a failed template preparation; returning here means no Timer or
        // thread is created.
        if (sEmailContent == null) {
            log.warn("Empty email content for " + recepient + ".");
            return;
        }
        // Each mail gets its own Timer and background thread, which the finally block cancels
        // after the single run.
        final Timer timer2 = new Timer();
        // Final copies let the anonymous TimerTask capture the arguments.
        final String finalRecepient = recepient;
        final String emailSubcject = sEmailSubcject;
        final String emailContent = sEmailContent;
        // Runs 5000 ms after scheduling, and the random sleep below adds 0 to 10 s more. With
        // Math.random() at 0.42 the sleep is 4200 ms, so the mail is sent about 9.2 s after
        // SendEmail returned.
        timer2.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    log.debug("******************************SendEmail********************");
                    try {
                        // Losowe opoznienie, aby rozlozyc wysylke maili w czasie
                        double dRand = Math.random() * 10000;
                        // Built from the static settings as they are when the timer fires, so a
                        // newer pass that reloads the properties changes what this pending mail
                        // uses.
                        MailClient oMailClient = new MailClient(sUser, sSMTPUser, sUserPassword, sMailServer,
                                sSMTPMailServer, sSMTPPortNo, sSMTPAuth, false, sEmail, sUseSSL, sUseSTARTTLS);

                        log.info("Wysylanie maila z adresu " + sUser + " do uzytkownika:" + finalRecepient);

                        Thread.sleep((long) dRand);

                        // Callers skip blank addresses before this point; comparing to "" with
                        // compareToIgnoreCase is simply a non-empty check.
                        if (finalRecepient != null && finalRecepient.compareToIgnoreCase("") != 0) {
                            oMailClient.sendMessage(finalRecepient, emailSubcject, emailContent, true);
                            log.info("Wyslanie maila z adresu " + sUser + " do uzytkownika:" + finalRecepient
                                    + " powiodlo sie.");
                        } else {
                            log.warn("Empty finalRecepient.");
                        }
                    } catch (MessagingException e) {
                        taskLog.debug(e.getMessage());
                        log.error("Exception in SendEmail :" + e.getMessage(), e);
                    } catch (Exception e) {
                        taskLog.debug(e.getMessage());
                        log.error("Exception in SendEmail :" + e.getMessage(), e);
                    }

                } catch (Exception e) {
                    taskLog.debug(e.getMessage());
                    log.error("Exception in SendEmail :" + e.getMessage(), e);
                } finally {
                    // Cancelling in finally ends the timer's thread whether the send succeeded or
                    // failed.
                    timer2.cancel();
                }
            }
        }, 5000);
    }
}
