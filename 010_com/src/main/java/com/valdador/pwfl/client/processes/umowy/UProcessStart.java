/*
 * Fills process variables describing the responsible person when a contract process starts.
 * execute reads "osoba_odpowiedzialna_login" from the context and loads that user with positions
 * and groups. It writes the first position's symbol, the superiors' logins or the default
 * administrator, the names of the user's "Dział" groups or "Brak", and the full name. It then
 * saves the context in one call. getSuperiors supplies the superiors by following each of the
 * user's positions to its higher position and the user holding it.
 */
package com.valdador.pwfl.client.processes.umowy;

import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.client.util.extension.form.FormUtil;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.springframework.transaction.annotation.Transactional;

public class UProcessStart {
	/** Logging element  */
	@SuppressWarnings("static-access")
	private static Logger log = Logger.getLogger(UProcessStart.class);

	/**
	 * Description: Uzupelnienie danych osoby odpowiedzialnej w zmiennych procesu
	 * Input: processId, activityId
	 * Output: BPM Variables
	 */

	public static void execute(AppParameter processId, AppParameter activityId) {

		String sProcessId;
		String sActivityId;
		Map<String, Object> processContextMap;

		sProcessId = (String) processId.the_value;
		sActivityId = (String) activityId.the_value;

		ProcessService processService = ServiceFactory.getProcessService();
		processContextMap = processService.getProcessContext(sProcessId);

		String sInitiator = (String) processContextMap.get("osoba_odpowiedzialna_login");
		String positionSymbol = "";

		UserService userService = ServiceFactory.getUserService();
		// The login must name an existing user; positions and groups are requested because both
		// are read below.
		User initiatorUser = userService.getUser(sInitiator, new String[] { "positions", "groups" });

		/*Pobranie symbolu stanowiska osoby odpowiedzialnej (pierwsze stanowisko)*/
		Object[] positions = initiatorUser.getPositions().toArray();

		// Takes the first position in the collection's iteration order; a user with no positions
		// gets an empty symbol.
		if (positions.length > 0) {
			positionSymbol = ((Position)positions[0]).getSymbol();
			log.debug("Symbol stanowiska osoby odpowiedzialnej = " + positionSymbol);
		} else {
			log.debug("Brak symbolu stanowiska osoby odpowiedzialnej");
		}

		processContextMap.put("symbol_stanowiska_osoby_odpowiedzialnej", positionSymbol);

		/*Pobranie przelozonego inicjatora procesu*/
		log.debug("Pobieranie przelozonego inicjatora procesu");
		List<String> superiorList = getSuperiors(initiatorUser);

		String superiorStr = "";

		// Joins with "; ", so ["anna", "jan"] becomes "anna; jan".
		for (String superior : superiorList) {
			if (superiorStr.compareTo("") == 0) {//first element
				superiorStr = superior;
			} else {
				superiorStr += "; ".concat(superior);
			}
		}

		// When no superior is found, the administrator from the Shark property is used and a
		// comment saying so is added to the process activity.
		if (superiorStr.compareTo("") == 0) {
			superiorStr = Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_USERNAME");

			String msg = String.format("Brak zdefinowanego przelozonego dla uzytkownka: %s. Jako przelozonego ustawiono uzytkownika: %s", sInitiator, superiorStr);
			log.debug(msg);
			FormUtil.addComment(sProcessId, sActivityId, msg);
		} else {
			log.debug(String.format("Pobranie przelozonych dla uzytkownka: %s. Przelozony: %s", sInitiator, superiorStr));
		}

		processContextMap.put("przelozony_osoby_odpowiedzialnej", superiorStr);

		/* Pobranie działu inicjatora */
		log.debug("Pobranie działu inicjatora");
		List<String> departmentsList = new ArrayList<String>();
		String sDepartment = "";

		Set<UserGroup> groupSet = initiatorUser.getGroups();
		// Only groups whose name starts with "Dział" count. For example, groups "Dział IT",
		// "Admins" and "Dział HR" give "Dział IT, Dział HR", in the set's iteration order.
		if (groupSet.size() > 0) {
			// Tylko działy inicjatora
			for (UserGroup userGroup : groupSet) {
				if (userGroup.getName().startsWith("Dział")) {
					departmentsList.add(userGroup.getName());
				}
			}

			sDepartment = StringUtils.join(departmentsList, ", ");
			log.debug("Dzialy inicjatora = " + sDepartment);
		} else {// brak przypisanych grup
			sDepartment = "Brak";
			log.debug("Inicjator nie posiada przupisanych grup ");
		}

		// A user whose groups include no "Dział" group ends with an empty join, replaced here, so
		// "dzial" is always set to a non-empty value.
		if (sDepartment.equals("")) {
			sDepartment = "Brak";
		}

		processContextMap.put("dzial", sDepartment);

		/* imie i nazwisko osoby odpowiedzialnej */
		log.debug("Pobieranie imienia i nazwiska inicjatora");
		String fullname = initiatorUser.getFullName();

		processContextMap.put("osoba_odpowiedzialna", fullname);
		log.debug("Imie i nazwisko inicjatora: " + fullname);

		// The four variables set above are saved together, along with every other value read into
		// the map at the start.
		processService.setProcessContext(sProcessId, processContextMap);

		return;
	}

	@Transactional
	public static List<String> getSuperiors(User user) {

		List<String> superiors = new ArrayList<String>();
		// Positions are found by the user's login, with their user and higher position requested.
		// The result keeps one login per position whose higher position has a user, in position
		// order, and repeats a superior shared by several positions.
		List<Position> positions = FinderFactory.getPositionFinder().findByUserName(user.getUserName(), new String[] { "user", "higherPosition" });

		for (Position position : positions) {
			Position higherPosition = position.getHigherPosition();
			if (higherPosition != null) {
				log.debug("higherPosition:" + higherPosition.getSymbol());

				// The higher position is fetched again by its symbol, and the user is read from
				// that copy.
				Position high_position = FinderFactory.getPositionFinder().findBySymbol(higherPosition.getSymbol(), new String[] { "user", "higherPosition" });
				log.debug("higherPosition user:" + high_position.getUser());

				if (high_position.getUser() != null) {
					log.debug("higher_Position:" + high_position.getSymbol());
					superiors.add(high_position.getUser().getUserName());
				} else {
					String posName = higherPosition.getName();
					log.debug(String.format("supPosition==null. Najprawdopodobniej stanowisko: %s nie jest podpiete pod użytkownika.", posName));
				}
			}

			log.debug(String.format("W systemie nie ma przełożonego dla użytkownika %s", user.getUserName()));
		}
		return  superiors;
	}

}
