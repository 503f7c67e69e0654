/*
 * Shark tool-agent step that reads every printer assignment, ordered by login. It returns the
 * logins and the printers as two ';'-joined strings in matching order, so entry i of one string
 * belongs to entry i of the other. These are the same two parameters that SaveData takes.
 */
package com.valdador.pwfl.client.processes.przypisanie_drukarki_do_ksiegowej;

import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

public class GetData {

	public static Logger logger = Logger.getLogger(GetData.class);
	
	public static void execute(AppParameter userLogins, AppParameter printers) {
		
		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder();
		builder.setQuery("SELECT userlogin, printer FROM pm_cust_printerassignment ORDER BY userlogin");
		builder.addScalar("userlogin", StandardBasicTypes.STRING);
		builder.addScalar("printer", StandardBasicTypes.STRING);
		
		List<String> listUserLogins = new ArrayList<String>();
		List<String> listPrinters = new ArrayList<>();

		List<Map<String, Object>> data = finder.find(builder);
		logger.debug("Pobrano " + data.size() + " rekordów.");
		for(Map<String, Object> map : data) {
			listUserLogins.add(map.get("userlogin").toString());
			listPrinters.add(map.get("printer").toString());
		}
		
		// An empty table gives two empty strings. Rows u1->P1 and u2->P2 give 'u1;u2' and 'P1;P2'.
		userLogins.the_value = StringUtils.join(listUserLogins, ";");
		printers.the_value = StringUtils.join(listPrinters, ";");
		
	}
}
