/*
 * Data chooser listing the people who can be chosen as superior. It reads every distinct superior
 * in pm_custom_of_przelozeni except the 'default' row, prefixes each name into a login and asks
 * UserService for the full name. Entries whose lookup throws NullPointerException are skipped with
 * a warning. The result method stores the count of kept entries in size and returns the requested
 * slice; the size method only returns that stored count.
 */
package com.valdador.pwfl.client.processes.obieg_faktur;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;

public class OFGetSuperior implements DataChooser{
	
	/**
	 * Count of kept entries from the latest result call, before paging; it is 0 until that method
	 * has run.
	 */
	private int size;
	
	private static Logger log = Logger.getLogger(OFGetSuperior.class);

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		return size;
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem,
			int nLimit, String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		// slownik
		List<Map<String, String>> results = new ArrayList<Map<String, String>>();
		UserService userService = ServiceFactory.getUserService();

		// zapytanie do bazy
		String query = "SELECT DISTINCT osoba_przelozona FROM pm_custom_of_przelozeni WHERE osoba_merytoryczna <> 'default'";

		// wykonanie zapytania
		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder(query);
		builder.addScalar("osoba_przelozona", StandardBasicTypes.STRING);
		List<Map<String,Object>> data = finder.find(builder);
		for(Map<String, Object>  daneZapisu: data)
		{
			Map<String, String> oneResult = new HashMap<String, String>();			
			String login = String.format("examplegroup/%s", (String) daneZapisu.get("osoba_przelozona"));
			// A NullPointerException anywhere in this block, for example when a stored name has no
			// matching user, drops only that row and keeps the loop going.
			try {
				String nazwa = userService.getUser(login).getFullName();
				oneResult.put("login", login);
				oneResult.put("nazwa", nazwa);
				results.add(oneResult);
			} catch (NullPointerException ex) {
				log.warn(String.format("Nie znaleziono użytkownika o loginie %s. "
						+ "Dane w tabeli 'pm_custom_of_przelozeni' mogą być nieaktualne",
						login));
			}

		}

		size = results.size();
		// Clamps the page to the kept entries, e.g. 12 entries with start 10 and limit 10 return
		// entries 10 to 11.
		return results.subList(Math.min(nStartItem, size), (nStartItem + nLimit) > size ? size : (nStartItem + nLimit));
	}

}
