/*
 * Exports a process's index data to the graffiti database. It first saves the form's context to
 * the process and waits five seconds. Then, for companies where ClientTools.companyUseGraffiti
 * returns true, it deletes the process's earlier rows in btdg_faktury_kopia. It reads the
 * process's rows from pm_idx_proces_fak, turns each row into one insert statement and runs them.
 * Every statement opens and releases its own connection, and failures are only logged, so the
 * method always returns the context.
 */
package com.valdador.pwfl.client.faktury.setters;

import com.talrarex.CUF.util.extension.InternalDataBase;
import com.valdador.pwfl.client.graffiti.dc.ClientPSQLInsertQueryCreator;
import com.valdador.pwfl.client.tools.ClientTools;
import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;

@Setter(description = "Przesyła dane do Graffiti")
public class PrzeslijDaneDoGraffiti implements VariablesSetter {
	
	Map<String, Object> data;
	Map<String, Object> processContext;	
	private static Logger log = Logger.getLogger(PrzeslijDaneDoGraffiti.class);
	/**
	 * Placed after the HTTPLink engine property and before the document id. The %20 is a
	 * URL-encoded space inside the index name.
	 */
	private static final String LINK_SUFIX = "/Goto.do?search=class&name=Faktury&indices[Id%20dokumentu]=";

	@Override
	public Map<String, Object> set(AcceptanceActivityForm acceptanceActivityForm, CustomParameter... customParameters) {
		Map<String, Object> context = acceptanceActivityForm.getProcessContext();
		String processId = acceptanceActivityForm.getProcessId();
		ProcessService ps = ServiceFactory.getProcessService();
        // The context is written to the process before the five-second pause and before
        // pm_idx_proces_fak is read further down.
        ps.setProcessContext(processId, context);
    	try{
    		log.debug("sleepGrafSave");
    		// This is a fixed pause of 5000 ms. If it is interrupted, or anything else is thrown,
    		// the exception is swallowed and the export continues.
    		Thread.sleep(5000);    	
        	log.debug("processGrafSave");
    	}catch(Exception e){
    	}
    	String companySymbol = (String) context.get("spolka_symbol");
		// When the company does not use Graffiti, nothing is deleted or inserted, but the context
		// is still returned.
		boolean useGraffiti = ClientTools.companyUseGraffiti(companySymbol);
		if(useGraffiti){

			// Deleting before inserting means a repeated run replaces this process's rows instead
			// of adding a second copy. If the read below returns no rows, the table is left with
			// none for this process.
			deleteOldRecords(processId);
			List<Map<String, Object>> idxData = getCurrentIdxValues(processId);
			log.debug("idxData: " + idxData);
			List<String> insertQuerys = getInsertQuerysByCurrentIdx(idxData, processId);
			log.debug("insertQuerys: " + insertQuerys);
			// Inserts run in the same order as the index rows were returned.
			executeInsertQuerysInGraffiti(insertQuerys);		
		}
		return context;
	}
	
	/**
	 * The id is not wrapped in wildcards, so LIKE matches it exactly unless the id itself contains
	 * % or _.
	 */
	private void deleteOldRecords(String processId) {
		String query = String.format("DELETE FROM btdg_faktury_kopia where processid like '%s'", escapeSql(processId));	
		executeQuery(query);
	}

	/**
	 * Rows come back through the SQLFinder from FinderFactory as maps, which
	 * getInsertQueryByIdxRecord reads by column name.
	 */
	private List<Map<String, Object>> getCurrentIdxValues(String processId) {
		String query = String.format("SELECT * FROM pm_idx_proces_fak where processId like '%s'", escapeSql(processId));	
		SQLBuilder builder = new SQLBuilder(query);
		builder.setQuery(query);
		SQLFinder finder = FinderFactory.getSQLFinder();
		return finder.find(builder);
	}

	// Doubles single quotes so the value cannot break out of the SQL string literal
	private String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Produces one insert string per index row, in row order. An empty list gives an empty result,
	 * and then no statement runs.
	 */
	private List<String> getInsertQuerysByCurrentIdx(List<Map<String, Object>> idxData, String processId) {
		List<String> insertQuerys = new ArrayList<String>();
		for(Map<String, Object> idxRecord : idxData){
			String insertQuery = getInsertQueryByIdxRecord(idxRecord, processId);
			insertQuerys.add(insertQuery);
		}
		return insertQuerys;
	}

	/**
	 * Each call names two identifiers: a column of btdg_faktury_kopia and a key of the index
	 * record. Pairs with differing names, such as nr_mpk and mpk, link differently named fields.
	 * The four kwota amounts use addByIdAsNo, and every other field uses addByIdAsString.
	 */
	private String getInsertQueryByIdxRecord(Map<String, Object> idxRecord, String processId) {
		log.debug("idxRecord: " + idxRecord);
		ClientPSQLInsertQueryCreator creator = new ClientPSQLInsertQueryCreator("btdg_faktury_kopia", idxRecord);
		creator.addByIdAsString("id_dokumentu", "nr_barcode");
		creator.addByIdAsString("nr_dokumentu", "nr_dokumentu");
		creator.addByIdAsString("nip", "nip");
		creator.addByIdAsString("dostawca", "dostawca");
		creator.addByIdAsString("nr_dostawcy", "nr_dostawcy");	
		creator.addByIdAsString("adres", "adres");	
		
		creator.addByIdAsString("termin_wplywu_dokumentu", "termin_wplywu_dokumentu");
		creator.addByIdAsString("data_wystawienia_dokumentu", "data_wystawienia_dokumentu");		
		creator.addByIdAsString("warunki_platnosci", "warunki_platnosci");
		creator.addByIdAsString("Termin_platnosci", "Termin_platnosci");
		
		creator.addByIdAsNo("kwota_netto", "kwota_netto");
        creator.addByIdAsNo("kwota_brutto", "kwota_brutto");
        creator.addByIdAsNo("kwota_netto_waluta", "kwota_netto_waluta");
        creator.addByIdAsNo("kwota_brutto_waluta", "kwota_brutto_waluta");
        creator.addByIdAsString("kod_waluty", "kod_waluty");
        creator.addByIdAsString("kurs_waluty", "kurs_waluty");
        creator.addByIdAsString("Lokalizacja_zakladu", "Lokalizacja_zakladu");
        
        creator.addByIdAsString("Rodzaj_dokumentu", "Rodzaj_dokumentu");
        creator.addByIdAsString("numer_faktury_korygowanej", "numer_faktury_korygowanej");
        
		creator.addByIdAsString("kategoria_dokumentu", "kategoria_dokumentu");
        
		creator.addByIdAsString("opis_fi", "opis_fi"); 
		creator.addByIdAsString("status_platnosci", "status_platnosci"); 
		
        creator.addByIdAsString("konto", "konto"); 
        creator.addByIdAsString("nr_mpk", "mpk"); 
        creator.addByIdAsString("a_kwota_netto", "a_kwota_netto");
        creator.addByIdAsString("koszt_proc", "procent");
        creator.addByIdAsString("opis_pozycja", "opis_pozycja");
        
        //Tabelka
        creator.addByIdAsString("nr_zamowienia_zap_tab", "nr_zamowienia_zap_tab");
        creator.addByIdAsString("zamawiajacy_zap_tab", "zamawiajacy_zap_tab");
        creator.addByIdAsString("nazwa_tab", "nazwa_tab");
        creator.addByIdAsString("data_zapotzrebowania_tab", "data_zapotzrebowania_tab");
        creator.addByIdAsString("rodzaj_zapotzrebowania_tab", "rodzaj_zapotzrebowania_tab");
        creator.addByIdAsString("netto_lacznie_zap_tab", "netto_lacznie_zap_tab");
        creator.addByIdAsString("nr_lini_tab", "nr_lini_tab");
        creator.addByIdAsString("status_zadania", "status_procesu");
        creator.addByIdAsString("konto_zap_tab", "konto_zap_tab");
        creator.addByIdAsString("mpk_zap_tab", "mpk_zap_tab");
        creator.addByIdAsString("ilosc_zap_tab", "ilosc_zap_tab");
        creator.addByIdAsString("cena_jednostkowa_zap", "cena_jednostkowa_zap");
        creator.addByIdAsString("wartosc_netto_zap_tab", "wartosc_netto_zap_tab");
        creator.addByIdAsString("wartosc_brutto_zap_tab", "wartosc_brutto_zap_tab");
        creator.addByIdAsString("opis_zap_tab", "opis_zap_tab");
        
        creator.addByIdAsString("osoba_odpowiedzialna_nazwisko", "zatwierdzajacy");
		creator.addByIdAsString("osoba_odpowiedzialna", "zatwierdzajacy_log");
		creator.addByIdAsString("osoba_rejestrujaca", "rejestrujacy");
		creator.addByIdAsString("konsultant_login", "konsultant_login");
		creator.addByIdAsString("konsultant", "konsultant");
		creator.addByIdAsString("osoba_ksiegujaca", "ksiegowosc");
		creator.addByIdAsString("processid", "processid");	
		
		// The link column is not copied from the record. It is computed from the record's
		// id_dokumentu, and a single quote is passed as the creator's third argument.
		String docId = (String) idxRecord.get("id_dokumentu");
		String link = getLinkToDocument(docId);
        creator.addValue("link", link, "'");
        return creator.getQuery();
	}
	
	/**
	 * Concatenates the engine's HTTPLink property, LINK_SUFIX and docId. For example, HTTPLink "H"
	 * with docId "123" gives "H/Goto.do?search=class&name=Faktury&indices[Id%20dokumentu]=123".
	 * Through string concatenation, a null property or id appears as the text "null".
	 */
	private String getLinkToDocument(String docId) {
		String link = 
				Shark.getInstance().getProperties().getProperty("HTTPLink");
		link += LINK_SUFIX + docId ;
		return link;
	}

	/**
	 * Statements run one by one with no transaction around them. A failed insert is logged and the
	 * remaining ones still run.
	 */
	private void executeInsertQuerysInGraffiti(List<String> insertQuerys) {
		for(String query : insertQuerys){
			executeQuery(query);
		}
	}

	/**
	 * Each call looks up java:comp/env/graffiti through JNDI, runs the statement with
	 * InternalDataBase.executeNoResultQuery, and logs any exception instead of throwing it. The
	 * finally block hands any opened connection to InternalDataBase.distconnect.
	 */
	private void executeQuery(String query) {
		Connection connection = null;
		DataSource dataSource;
		try {
			log.debug(query);
			InitialContext initialContext = new InitialContext();
			dataSource = (DataSource) initialContext.lookup("java:comp/env/graffiti");
			connection = dataSource.getConnection();
			// A null connection is turned into an exception so that it reaches the same catch
			// block as lookup and query errors.
			if (connection == null) {
				throw new Exception("Nie udało się nawiązać połączenia ");
			}
			log.debug("Udało się nawiązać połączenia, wykonuje dalej pobieranie");
			log.debug("Wykonuje zapytanie: " + query);
			com.talrarex.CUF.util.extension.InternalDataBase.executeNoResultQuery(connection, query);
		}catch (Exception ex) {
			log.error("Nie powiodło się pobieranie danych z ORACLE " + ex.getMessage(), ex);
		} finally {
			try {
				if (connection != null)
					com.talrarex.CUF.util.extension.InternalDataBase.distconnect(connection);
			} catch (SQLException e) {				
				log.error(e.getMessage(), e);				
			}
		}
	}
}
