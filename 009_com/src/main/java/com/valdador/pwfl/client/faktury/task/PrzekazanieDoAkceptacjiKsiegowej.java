package com.valdador.pwfl.client.faktury.task;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.client.company.CompanyEmployersFinderByRoles;
import com.valdador.pwfl.client.tools.ClientParserTools;
import com.valdador.pwfl.client.tools.ClientSubstitution;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/**
 * Klasa zadania przekazania do akceptacji ksiegowej.
 *
 */
public class PrzekazanieDoAkceptacjiKsiegowej {

	public static Logger log = Logger.getLogger(PrzekazanieDoAkceptacjiKsiegowej.class);

	/**
	 * Metoda inicjująca transakcję .
	 *
	 * @param transaction - transakcja .
	 * @param processId - iD procesu .
	 * @param activityId - ID zadania .
	 * @throws Exception
	 *
	 */
	public static void execute(AppParameter transaction, AppParameter processId,
			AppParameter activityId) throws Exception {
		String sProcessId = (String) processId.the_value;
		String sActivityId = (String) activityId.the_value;

		ProcessService ps = ServiceFactory.getProcessService();
		Map<String, Object> context = ps.getProcessContext(sProcessId);

		String companySymbol = (String) context.get("spolka_symbol");
		List<User> accountantUsers = getAccountantUsers(context);
		setUsersInContext(sProcessId, sActivityId, context, accountantUsers, companySymbol);
		// The status is set whether or not accountants were assigned above.
		setStatusInContex(context);
		log.debug("receivers: " + context.get("ksiegowosc_login"));
		// Only the process context is saved; the activity context is left untouched.
		ps.setProcessContext(sProcessId, context);
	}

	/**
	 * Metoda zwracająca listę użytkowników księgowości
	 *
	 * @param context - zmienne procesowe procesu .
	 *
	 * @return lista użytkowników księgowości.
	 *
	 */
	public static List<User> getAccountantUsers(Map<String, Object> context) {
		String companySymbol = (String) context.get("spolka_symbol");
		CompanyEmployersFinderByRoles finder = new CompanyEmployersFinderByRoles(
				companySymbol, "ksiegowosc");
		return finder.getFindUsers();
	}

	/**
	 * Metoda ustawiająca odpowiednie uprawnienia zastępstwa zadania.
	 *
	 * @param processId - ID procesu .
	 * @param activityId - ID zadania .
	 * @param context - zmienne procesowe procesu .
	 * @param userList - lista użytkowników
	 * @param companySymbol - symbol spólki .
	 *
	 */
	private static void setUsersInContext(String processId, String activityId,
			Map<String, Object> context, List<User> userList, String companySymbol) {
		// The variable must be present, as a null value makes isEmpty throw. A non-empty value
		// keeps the existing assignment and the role lookup result is ignored.
		String currentLoginValue = (String) context.get("ksiegowosc");
		if (currentLoginValue.isEmpty()) {
			List<String> usersIds = new ArrayList<String>();
			for (User user : userList) {
				usersIds.add(user.getUserName());
			}
			// All accounting users of the company go into one list in the format produced by
			// convertToMPMList.
			String sUsersIds = ClientParserTools.convertToMPMList(usersIds);
			ClientSubstitution cs = new ClientSubstitution(processId,
					activityId, "ksiegowosc_login", "ksiegowosc",
					companySymbol);
			// setSubstitutionsInContext is given the map already holding the new receivers list.
			context.put("ksiegowosc_login", sUsersIds);
			cs.setSubstitutionsInContext(context);
		}
	}

	/**
	 * Metoda ustawiająca status procesu.
	 *
	 * @param context - zmienne procesowe .
	 *
	 */
	private static void setStatusInContex(Map<String, Object> context) {
		context.put("status_procesu", "W akceptacji księgowej");

	}

}
