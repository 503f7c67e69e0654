/*
 * Fills in starting data from the login in osoba_kontaktowa_login: it loads that user (asking for
 * "positions"), stores the full name and email in the context, and sets przelozony from the user's
 * superiors. Superior logins are joined with ";", and with no superiors the value "admin" is used
 * and logged at debug level. The updated context is written back once at the end.
 */
package com.valdador.pwfl.client.processes.zleceniatransportowe;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.exception.UserNotFoundException;
import com.valdador.pwfl.client.util.extension.ClientUtil;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class ZTProcessInit {
	
	public static Logger log = Logger.getLogger(ZTProcessInit.class);
	
	public static void execute(AppParameter processId) {
		log.info("Rozpoczęcie pobierania wstepnych danych w procesie zleceń transportowych");
				
		// the_value is cast, so it must hold a String.
		String sProcessId = (String) processId.the_value;
		
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String,Object> processContext = processService.getProcessContext(sProcessId);
		
		/**
		 * Pobiera login uzytkownika ze zmiennej procesowej
		 */		
		String sUserName = processContext.get("osoba_kontaktowa_login").toString();
		
		UserService userService = ServiceFactory.getUserService();
		//Pobieranie uzytkownika wraz ze stanowiskami
		User user = userService.getUser(sUserName, "positions");
		// An unknown login throws UserNotFoundException before any context entry is set.
		if(user == null) throw new UserNotFoundException("Not found user for username: "+sUserName);
		processContext.put("osoba_kontaktowa", user.getFullName());
		processContext.put("kontakt_e_mail", user.getEmail());
		
		List<User> superiorsList = ClientUtil.getSuperiors(user);
		if (!superiorsList.isEmpty()) {
			List<String> nicknames = new ArrayList<String>();
			for (User superiorUser : superiorsList) {
				nicknames.add(superiorUser.getUserName());
			}
			// For superiors with user names a and b the value becomes "a;b".
			processContext.put("przelozony", StringUtils.join(nicknames, ";"));
		} else {
			String msg = String.format("Brak zdefinowanego przelozonego dla uzytkownka: %s. Jako przelozonego ustawiono uzytkownika: admin", sUserName);
			log.debug(msg);
			processContext.put("przelozony", "admin");
		}
		
		// Saves the map with all three entries in one call, after the superior lookup.
		processService.setProcessContext(sProcessId, processContext);		
		
		log.info("Zakończenie pobierania wstepnych danych w procesie zleceń transportowych");
	}
}
