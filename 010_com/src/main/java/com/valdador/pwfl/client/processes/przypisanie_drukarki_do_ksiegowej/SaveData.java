/*
 * Shark tool-agent step that makes pm_cust_printerassignment match two parallel ';'-separated
 * lists of logins and printers, such as those GetData produces. It loads the stored rows into two
 * aligned lists. For each input login it then inserts a new row, updates a changed printer or
 * leaves the row alone, and drops the handled pair from the lists. Pairs still left after the loop
 * are absent from the input and are deleted.
 */
package com.valdador.pwfl.client.processes.przypisanie_drukarki_do_ksiegowej;

import com.valdador.cuf.sql.query.DMLQuery;
import com.valdador.cuf.sql.query.ParamValue;
import com.valdador.cuf.sql.query.QueryExecutor;
import com.valdador.cuf.sql.query.type.SqlTypes;
import com.valdador.cuf.util.CufComponentFactory;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

public class SaveData {

	private static Logger log = Logger.getLogger(SaveData.class);
	
	public static void execute(AppParameter userLogins, AppParameter printers) {
		
		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder();
		builder.setQuery("SELECT userlogin, printer FROM pm_cust_printerassignment");
		builder.addScalar("userlogin", StandardBasicTypes.STRING);
		builder.addScalar("printer", StandardBasicTypes.STRING);
		
		List<String> dbUserLogins = new ArrayList<String>();
		List<String> dbPrinters = new ArrayList<>();

		List<Map<String, Object>> data = finder.find(builder);
		for(Map<String, Object> map : data) {
			dbUserLogins.add(map.get("userlogin").toString());
			dbPrinters.add(map.get("printer").toString());
		}

		// The emptiness check is needed because splitting '' yields one empty element, which would
		// otherwise be handled as a login ''.
		String[] updUserLogins = userLogins.the_value.toString().isEmpty()
				? new String[0] : userLogins.the_value.toString().split(";");
		// The printers list must have at least as many entries as logins, or the index below goes
		// out of bounds. An empty input string yields no logins.
		String[] updPrinters = printers.the_value.toString().split(";");
		
		for(int i=0;i<updUserLogins.length;i++) {
			String currentUser = updUserLogins[i];
			String currentPrinter = updPrinters[i];
			
			log.debug(currentUser + ", " + currentPrinter);
			
			// For example, with u1->P1 stored, input u1->P2 updates the row, u1->P1 runs no SQL,
			// and u2->P3 with no stored row is inserted.
			if(dbUserLogins.indexOf(currentUser) == -1) {
				insert(currentUser, currentPrinter);
			}
			else {
				int ind = dbUserLogins.indexOf(currentUser);
				if(!dbPrinters.get(ind).equals(currentPrinter)) {
					update(currentUser, currentPrinter);
				}
			}
			// remove the handled pair by index so both lists stay aligned
			int removeIndex = dbUserLogins.indexOf(currentUser);
			// Because the stored pair is dropped here, a login that appears twice in the input
			// finds no stored row the second time and goes to insert.
			if (removeIndex != -1) {
				dbUserLogins.remove(removeIndex);
				dbPrinters.remove(removeIndex);
			}
		}
		
		// Each leftover pair is deleted by exact login and printer. With u1 and u2 stored and only
		// u1 given as input, only the u2 row goes.
		for(int i=0; i< dbUserLogins.size(); i++)
			delete(dbUserLogins.get(i), dbPrinters.get(i));
		
	}
	
	private static void insert(String sUserLogin, String sPrinter) {
		
		QueryExecutor executor = CufComponentFactory.getQueryExecutor();
		
		DMLQuery query = new DMLQuery();
		query.setQuery("INSERT INTO pm_cust_printerassignment (userlogin, printer) VALUES (:userlogin, :printer)");
		query.addParameter(new ParamValue("userlogin", sUserLogin, SqlTypes.STRING));
		query.addParameter(new ParamValue("printer", sPrinter, SqlTypes.STRING));

		int inserted = executor.executeUpdate(query);
		
		log.info("Wstawiono rekordów: " + inserted);
	}

	private static void update(String sUserLogin, String sPrinter) {
		
		QueryExecutor executor = CufComponentFactory.getQueryExecutor();
		
		DMLQuery query = new DMLQuery();
		// Sets the printer on every row with this login.
		query.setQuery("UPDATE pm_cust_printerassignment SET printer = :printer WHERE userlogin = :userlogin");
		query.addParameter(new ParamValue("userlogin", sUserLogin, SqlTypes.STRING));
		query.addParameter(new ParamValue("printer", sPrinter, SqlTypes.STRING));

		int updated = executor.executeUpdate(query);
		
		log.info("Zauktualizowano rekordów: " + updated);
	}
	
	private static void delete(String sUserLogin, String sPrinter) {
		
		QueryExecutor executor = CufComponentFactory.getQueryExecutor();
		
		DMLQuery query = new DMLQuery();
		// Matches both columns, so only the exact stored pair is removed.
		query.setQuery("DELETE FROM pm_cust_printerassignment WHERE userlogin = :userlogin AND printer = :printer");
		query.addParameter(new ParamValue("userlogin", sUserLogin, SqlTypes.STRING));
		query.addParameter(new ParamValue("printer", sPrinter, SqlTypes.STRING));

		int deleted = executor.executeUpdate(query);
		
		log.info("Usunięto rekordów: " + deleted);
	}

}
