/*
 * Automated workflow step that enriches a process context. It resolves the initiator's full name
 * from the stored login, assigns a new identification number built from the current year, the
 * month and a database sequence, and stores a comma-joined list of all user group names. execute
 * runs these helpers in that order on one map and saves it back only if all of them succeed.
 */
package com.valdador.pwfl.client.processes.testy_technologiczne;

import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.structure.RoleService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.database.sequence.SequenceUtils;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/*
 * Zadanie automatyczne ktore ustawi nr identyfikacyjny procesu
 * w formacie TT-rr-mm-numerkolejny
 */

public class GenerateIdentificationNumber
{
	public static Logger log = Logger.getLogger(GenerateIdentificationNumber.class);

	public static void execute(AppParameter processId, AppParameter activityId, AppParameter transaction)
			throws Exception
	{
		/* Ustalanie ID procesu*/
		String sProcessId = (String) processId.the_value;

		// Fetching the context sits outside the try, so a failure here is thrown to the caller
		// instead of being logged.
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);

		try {
			log.debug("************** **************  Rozpoczynam dzialanie zadania automatycznego " +
					"generującego numer identyfikacyjny ************* ************** ");

			// Logika generowania numeru identyfikacyjnego
			String sInitiatorLogin = String.valueOf(processContextMap.get("inicjator_login"));
			// String.valueOf turns a missing login into the text null, which is then looked up as
			// a login.
			String sInitiatorRealName = GetUserRealName(sInitiatorLogin);
			processContextMap.put("inicjator",sInitiatorRealName);
			// generuje i ustawia numer
			String sIdentyficationNumber = GenerateNumber();
			processContextMap.put("nr_identyfikacyjny", sIdentyficationNumber);

			FillVariableFromMapWithAllGroups(processContextMap);

			// Przypisuje gotowa mape do kontekstu procesu
			processService.setProcessContext(sProcessId, processContextMap);

		}
		catch (Exception e) {
			// Any failure in the steps above is only logged. The context is then not saved, so
			// none of the new values reach the process.
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Builds TT-YY-MM-NNNN: the two-digit year and month from today's date, then the next sequence
	 * value left-padded with zeros to four characters.
	 */
	public static String GenerateNumber()
	{
		String IdentyficationNumber = "";

		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		Calendar cal = Calendar.getInstance();
		String sYYYYMMDD = dateFormat.format(cal.getTime()).toString();

		String[] sDateArray = sYYYYMMDD.split("/");
		// Characters 2 and 3 of the four-digit year give its last two digits.
		String sFinalYear = sDateArray[0].substring(2, 4);
		String sFinalMonth = sDateArray[1];

		/* Ustalanie nazwy nowego numeratora*/
		String sequenceName = "pm_idx_proces_przeprowadzania_testow_sequencer";

		// Jesli nie istnieje dokonuje inicjalizacji numeratora
		// The sequence is created on first use, then reused by every later call.
		long lNextNumber = SequenceUtils.nextValue(sequenceName);
		String sNextNumber = String.valueOf(lNextNumber);
		// %4s pads but never truncates, so 7 becomes 0007 while 12345 stays 12345.
		sNextNumber = String.format("%4s", sNextNumber).replace(' ', '0');

		// Numer identifykacyjny testu
		IdentyficationNumber = "TT-"+ sFinalYear + "-" + sFinalMonth + "-" + sNextNumber;

		return IdentyficationNumber;
	}

	
	/*
	 * Funkcja ustawiajaca zmienne w balonie z wszystkimi grupami uzytkownikow.
	 */
	public static void FillVariableFromMapWithAllGroups(Map<String, Object> processContextMap)
	{
		// Every group is loaded; an empty list leaves the stored value as an empty string.
		List<UserGroup> groupList = FinderFactory.getUserGroupFinder().getAll(new String[] {});

		StringBuilder sAllGroups = new StringBuilder();
		for (UserGroup gi : groupList) {
			// A comma is added only before the second and later names, so there is no leading or
			// trailing separator.
			if (sAllGroups.length() > 0)
				sAllGroups.append(",");

			String sCurrentGroup = gi.getName();
			sAllGroups.append(sCurrentGroup);
		}

		String sAllGroupsString = sAllGroups.toString();
		processContextMap.put("wszystkie_grupy", sAllGroupsString);
	}
	
	/*
	 * Funkcja ustawiajaca zmienna z loginami dyrektorow
	 */
	public static void FillVariableFromMapWithDirectors(Map<String, Object> processContextMap)
	{
		StringBuilder sbUsersWithDirectorRole = new StringBuilder();
		try {
			log.debug("Podemuje probe pobrania uzytkownikow o roli " + " : " + "ppt__dyrektor_zakladu ");
			String roleId = "ppt__dyrektor_zakladu";
			RoleService roleService = ServiceFactory.getRoleService();
			Role role = roleService.getRole("Swedwood", "proces_przeprowadzania_testow", roleId);

			List<User> users = FinderFactory.getUserFinder().findByRoleId(role.getId());

			log.debug("Pobrano : " + users.size() + " uzytkownikow o roli : " + "ppt__dyrektor_zakladu ");

			for (User director : users)
			{
				if (sbUsersWithDirectorRole.length() > 0)
					sbUsersWithDirectorRole.append(";");

				sbUsersWithDirectorRole.append(director.getUserName());
			}
			String sUsersWithDirectorRole = sbUsersWithDirectorRole.toString();
			processContextMap.put("dyrektorzy_dokonujacy_akceptacji", sUsersWithDirectorRole);
		}
		catch (Exception e) {
			log.error(e.getMessage());
		}
	}
	
	/*
	 * Funckja pobierajaca prawdziwe imie i nazwisko uzytkownika
	 */
	public static String GetUserRealName(String sUserLogin)
	{
		String sUserRealName = "";

		// No exception is caught here. In execute, a failed lookup falls to its catch and the
		// context is not saved.
		sUserRealName = ServiceFactory.getUserService().getUser(sUserLogin).getFullName();
		log.debug("Uzytkownik inicjujacy 'Procest testow technologicznych' o loginie :" + sUserLogin + " to : " + sUserRealName);

		return sUserRealName;
	}

}
