/*
 * Automatic workflow activity that notifies informed persons by email and rewrites the director
 * acceptance list in the process context. execute loads the context and stores a new
 * "dyrektorzy_dokonujacy_akceptacji" value built from "dyrektor_zpt" without the dedicated test
 * recipient. It then turns the selected persons and groups into logins and sends each login that
 * has an address one templated mail. The mail variables come from the updated context, and the
 * context is saved only after the loop. The template path is read from Shark properties once, when
 * the class loads, and all callers share it.
 */
package com.valdador.pwfl.client.processes.testy_technologiczne;

import com.valdador.cuf.mail.MailConfiguration;
import com.valdador.cuf.mail.MailSender;
import com.valdador.cuf.mail.SendReport;
import com.valdador.cuf.mail.SystemMailConfiguration;
import com.valdador.cuf.mail.TemplateMailContent;
import com.valdador.cuf.util.CufComponentFactory;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class SendMailToInformedPersons {

	/**
	 * Null when the property is missing; execute then only logs this at debug and still tries to
	 * send with it.
	 */
	public static String sHTMLTemplate = Shark.getInstance().getProperties().getProperty("InformedPersonsTemplate");
	public static String sEmailSubject = "Powiadomienie mailowe osób informowanych";
	public static Logger log = Logger.getLogger(SendMailToInformedPersons.class);

	public static void execute(AppParameter processId, AppParameter activityId, AppParameter transaction)
			throws Exception {
		// Only the process id is used; the activity and transaction parameters are ignored here.
		String sProcessId = (String) processId.the_value;
		// A failure outside the sending to one recipient is logged and fails the activity, so the
		// new director list is never dropped unnoticed.
		try {
			log.debug(
					"************************************************** Rozpoczynam dzialanie zadania automatycznego SendMailToInformedPersons ************************************************** ");
			ProcessService processService = ServiceFactory.getProcessService();
			Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);
			// The map is changed in place, so the mail variables built later already include the
			// new director list.
			String listOfDirectorsLoginsForAcceptation = removeDedicatedDirectorFromAcceptationPath(processContextMap);
			processContextMap.put("dyrektorzy_dokonujacy_akceptacji", listOfDirectorsLoginsForAcceptation);

			// A missing template does not stop the run, because this branch only logs.
			if (StringUtils.isEmpty(sHTMLTemplate)) {
				log.debug("Brak zdefiniowanego pola sHTMLTemplate w pliku konfiguracyjnym shark");
			}
			log.debug(
					"************** **************  Rozpoczynam dzialanie zadania automatycznego rozsyłającego powiadomienia meilowe do osób informowanych************* ************** ");
			// Group members already in the list are not added again, so a login reached through a
			// group as well gets one mail.
			ArrayList<String> PersonsToNotice = getPersonsToInformFromContextMap(processContextMap);
			for (String currentUserToNotice : PersonsToNotice) {
				log.debug("Powiadomienie meilowe zostanie wysłane do osoby o loginie : " + currentUserToNotice);
			}
			MailSender sender = CufComponentFactory.getMailSender();
			MailConfiguration cfg = SystemMailConfiguration.getInstance();

			// Each recipient has its own try, so a failed lookup or send is logged and the loop
			// goes on to the next login.
			for (String userLogin : PersonsToNotice) {
				try {
				String sEmail = ServiceFactory.getUserService().getUser(userLogin).getEmail();
				if (StringUtils.isEmpty(sEmail)) {
					log.debug("Osoba o loginie : " + userLogin
							+ " nie posiada przypisanego adresu e-mail ! Powiadomienie nie zostanie wysłanie");
					continue;
				}
				// A fresh map is built for each recipient from the whole context.
				HashMap<String, String> emailContentMap = new HashMap<String, String>();
				emailContentMap.putAll(EmailNotificationTools.convertHashMap(processContextMap));
				log.debug(
						"************** Rozpoczynam dzialanie funkcji przesyłającej powiadomienia e-mail***************");

				TemplateMailContent content = new TemplateMailContent();
				content.setSubject(sEmailSubject);
				content.setTemplatePath(sHTMLTemplate);
				content.setVariables(emailContentMap);
				// One address per send; success means only that the report has no failed
				// addresses, and a failure is logged as a warning without a retry.
				SendReport status = sender.send(cfg, content, Arrays.asList(sEmail));
				if (status.getFailedEmails().size() == 0) {
					log.debug("************ Email zostanie wysłany na adres : " + sEmail);
				} else {
					log.warn("Wystapił problem podczas wysyłania potwierdzenia/odrzucenia zaliczki.");
				}
				
				} catch (Exception e) {
					log.error("Blad podczas wysylki powiadomienia do uzytkownika: " + userLogin, e);
				}
			}
			// Reached only if nothing outside the per-recipient block threw, so an earlier failure
			// leaves the stored context unchanged.
			processService.setProcessContext(sProcessId, processContextMap);
			log.debug(
					"************************************************** Zakonczylem dzialanie zadania automatycznego SendMailToInformedPersons ************************************************** ");
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Splits the selection in "osobagrupa_informowana_login" on ';' and compares each entry, exact
	 * and case-sensitive, with the comma-separated "wszystkie_grupy". Entries that match are
	 * groups and are expanded to their members. All other entries are kept as logins. Example:
	 * groups "KJ,DT", selection "jkow;KJ" gives [jkow] plus any KJ members not already listed.
	 */
	public static ArrayList<String> getPersonsToInformFromContextMap(Map<String, Object> processContextMap) {
		log.debug(" ************* Rozpoczynam dzialanie funkcji : getPersonsToInformFromContextMap *************");

		ArrayList<String> UsersIds = new ArrayList<String>();
		// pobieranie listy wszystkich istniejacych grup w formie Stringa
		String sAllGroupsVariableFromMap = String.valueOf(processContextMap.get("wszystkie_grupy"));
		// pobieranie osob lub grup wybranych do informowania
		String sResponseGroupPerson = (String) processContextMap.get("osobagrupa_informowana_login");
		// A null or empty selection returns an empty list before any group lookup.
		if (StringUtils.isEmpty(sResponseGroupPerson)) {
			return UsersIds;
		}

		// Empty entries between separators are dropped.
		String[] sResponsePersonArray = StringUtils.split(sResponseGroupPerson, ";");

		int iResponsePersonArraySize = sResponsePersonArray.length;

		// No trimming is done, so "KJ, DT" yields the group name " DT".
		String[] asAllGroupsArray = sAllGroupsVariableFromMap.split(",");
		// tworzenie i zaladowanie danymi nowej listy wszystkich mozliwych grup
		List<String> alAllGroups = new ArrayList<>();
		for (int z = 0; z < asAllGroupsArray.length; z++) {
			alAllGroups.add(asAllGroupsArray[z]);
		}
		List<String> alGroups = new ArrayList<>();

		for (int z = 0; z < iResponsePersonArraySize; z++) {
			if (alAllGroups.contains(sResponsePersonArray[z])) {
				alGroups.add(sResponsePersonArray[z]);
			} else {
				// Repeated direct logins are not merged: "a;a" gives [a, a].
				UsersIds.add(sResponsePersonArray[z]);
			}
		}

		List<User> lUsers = FinderFactory.getUserFinder().findByGroups(alGroups);
		for (User user : lUsers) {
			if (UsersIds.contains(user.getUserName())) {
				continue;
			}
			UsersIds.add(user.getUserName());
			log.debug("Nastepujaca osoba zostanie dodana do listy powiadomionych : " + user.getUserName());
		}

		log.debug(" ************* Zakonczylem dzialanie funkcji : getPersonsToInformFromContextMap *************");
		return UsersIds;
	}

	/**
	 * Returns true if any comma-separated entry equals the element exactly; the loop keeps
	 * scanning after a match.
	 */
	public static boolean checkIfSelectedValueIsGroup(String sCurrentElement, String sAllGroupsVariableFromMap) {
		log.debug("Wywolanie funkcji checkIfSelectedValueIsGroup");
		boolean isGroup = false;
		String[] AllGroupsArray = sAllGroupsVariableFromMap.split(",");
		for (int i = 0; i < AllGroupsArray.length; i++) {
			String sCurrentElementFromArray = AllGroupsArray[i];

			if (sCurrentElementFromArray.equals(sCurrentElement)) {
				log.debug("Wykryto iż wybrany element w tabeli Osoby/Grupy informowane jest grupa");
				isGroup = true;
			}
		}
		return isGroup;
	}

	/**
	 * Drops every ';'-separated entry of "dyrektor_zpt" that equals the dedicated recipient login
	 * and rejoins the rest with ';'. Example: "a;b;c" with dedicated "b" builds "a;c;", and the
	 * trailing ';' is cut to give "a;c".
	 */
	public static String removeDedicatedDirectorFromAcceptationPath(Map<String, Object> processContextMap) {
		log.debug(
				"Wywoluje funkcje usuwajaca z listy dyrektorow akceptujacych zadanie 'Akceptacja dyrektora zakladu' dyrektora dedykowanego");
		String sFinalAcceptationString = "";
		// A missing key becomes the text "null", which then passes through as a login unless the
		// dedicated login is also missing.
		String dyrektorzy_dokonujacy_akceptacji = String.valueOf(processContextMap.get("dyrektor_zpt"));
		log.debug("Aktualna wartosc zmiennej przechowywujacej dyrektorow zakladow  : "
				+ dyrektorzy_dokonujacy_akceptacji);
		String dedykowany_odbiorca_testu_zpt_login = String
				.valueOf(processContextMap.get("dedykowany_odbiorca_testu_zpt_login"));
		log.debug("Aktualna wartosc zmiennej przechowywujacej login dedykowanego odbiorcy testu  : "
				+ dedykowany_odbiorca_testu_zpt_login);

		String dyrektorzyArray[] = dyrektorzy_dokonujacy_akceptacji.split(";");
		StringBuilder sFinalSB = new StringBuilder();

		for (int i = 0; i < dyrektorzyArray.length; i++) {
			if (!dyrektorzyArray[i].equals(dedykowany_odbiorca_testu_zpt_login)) {

				// True only for a one-entry list; longer lists get a ';' after every kept entry,
				// which is trimmed below.
				if ((i == (dyrektorzyArray.length - 1)) && ((dyrektorzyArray.length == 1))) {
					sFinalSB.append(dyrektorzyArray[i]);
				} else {
					sFinalSB.append(dyrektorzyArray[i] + ";");
				}
			}
		}
		sFinalAcceptationString = sFinalSB.toString();

		if (sFinalAcceptationString.endsWith(";")) {
			sFinalAcceptationString = sFinalAcceptationString.substring(0, sFinalAcceptationString.length() - 1);
		}
		log.debug(
				"Aktualna zawartosc zmiennej przechowywujacej loginy dyrektorow ktorzy beda wykonywac zadanie 'Akceptacja dyrektora zakladu : "
						+ sFinalAcceptationString);
		return sFinalAcceptationString;
	}

	/**
	 * Joins the logins with commas: ["a","b"] gives "a,b", and an empty list gives "".
	 */
	public static String getUsersForGroupToString(ArrayList<String> UsersList) {
		String sUsers = "";
		StringBuilder Users = new StringBuilder();
		for (String user : UsersList) {
			Users.append(user + ",");
		}
		sUsers = Users.toString();
		if (sUsers.endsWith(",")) {
			sUsers = sUsers.substring(0, sUsers.length() - 1);
		}
		return sUsers;

	}
}
