/*
 * Static helpers shared by the mail tasks. One turns a process context into a duplicate-free list
 * of user logins stored under a fixed set of role keys. The other turns the context into a
 * String-to-String map that the tasks use as template variables.
 */
package com.valdador.pwfl.client.processes.testy_technologiczne;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class EmailNotificationTools
{

	public static Logger log = Logger.getLogger(EmailNotificationTools.class);

	/*
	 * Funckja pobierajaca liste osob z procesu, ktore maja zostac zawiadomione
	 * (bez duplikatow)
	 */
	public static ArrayList<String> getPersonsFromProcess(Map<String, Object> processContextMap)
	{
		ArrayList<String> UsersIds = new ArrayList<String>();
		
		// Context keys whose values hold the login of the person in each role; a role that is
		// missing from the context is skipped.
		ArrayList<String> taskPerformers = new ArrayList<String>();
		taskPerformers.add("wnioskujacy");
		taskPerformers.add("kierownik_dzialu_technologicznego");
		taskPerformers.add("ehs");
		taskPerformers.add("osoba_nadzorujaca");
		taskPerformers.add("zs");
		taskPerformers.add("dyrektor_zakladu");
		taskPerformers.add("dyrektor_zakladu_dedykowany");
		taskPerformers.add("osoba_odpowiedzialna_ppt");
		taskPerformers.add("kierownik_produkcji");
		taskPerformers.add("laboratorium");
		
		for (String user : taskPerformers) {
			// A non-String value under one of these keys would make this cast throw
			// ClassCastException.
			String sCurrentUserFromMap = (String) processContextMap.get(String.valueOf(user));
			if (StringUtils.isNotEmpty(sCurrentUserFromMap)) {
				log.debug("Do listy osob ktore zostana powiadomione o odrzuceniu testu technologicznego dodaje uzytkownika : "
						+ sCurrentUserFromMap);
				UsersIds.add(sCurrentUserFromMap);
			}
		}

		// Usuwam duplikaty :)
		HashSet<String> hs = new HashSet<String>();
		// Passing the list through a HashSet drops repeats, so two roles both holding u1 give one
		// u1. The resulting order follows the set, not the key order above.
		hs.addAll(UsersIds);
		UsersIds.clear();
		UsersIds.addAll(hs);

		return UsersIds;
	}

	/*
	 * Funkcja przeksztalcajaca Mape z stringami, integerami i innymi
	 * obiektami na mape Stringow
	 */
	public static Map<String, String> convertHashMap(Map<String, Object> map)
	{
		Map<String, String> newMap = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			try {
				// Null values become empty strings, so every key of the input appears in the
				// result.
				if (entry.getValue() != null)
					newMap.put(entry.getKey(), entry.getValue().toString());
				else
					newMap.put(entry.getKey(), "");
			} catch (ClassCastException cce) {
				log.error(cce.getMessage(), cce);
			}
		}

		return newMap;
	}
}
