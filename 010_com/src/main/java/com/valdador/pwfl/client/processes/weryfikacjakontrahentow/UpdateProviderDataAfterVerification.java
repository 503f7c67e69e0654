/*
 * Writes the result of a finished supplier verification to pm_cust_contractor_verification_data.
 * The akcja value gives status Aktywny for pozytywna_weryfikacja and Nieaktywny for anything else.
 * The Movex contractor number, verifier login and completion date come from the process context. A
 * lookup by contractor number chooses between inserting a new row, with verification frequency 12
 * and an empty jednorazowy, and updating the existing one. The affected row count is only logged.
 */
package com.valdador.pwfl.client.processes.weryfikacjakontrahentow;

import com.valdador.cuf.sql.query.DMLQuery;
import com.valdador.cuf.sql.query.QueryExecutor;
import com.valdador.cuf.util.CufComponentFactory;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class UpdateProviderDataAfterVerification {
	
	private static Logger log=Logger.getLogger(UpdateProviderDataAfterVerification.class);
	
	public static void execute(AppParameter processId, AppParameter activityId)
	{
		String sProcessId = (String)processId.the_value;
		String sActivityId = (String)activityId.the_value;
		
		log.info("Uaktualnienie danych dostawcy po weryfikacji - processid: " + sProcessId + ", activityid: " + sActivityId );
		
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);

		String sAction=(String)processContextMap.get("akcja");
		String sStatus="";
		if(sAction.compareTo("pozytywna_weryfikacja") == 0)
		{
			//pozytywna
			sStatus="Aktywny";
		}
		else
		{
			sStatus="Nieaktywny";
		}
		
		String sContractorNr=(String)processContextMap.get("nr_kontrahenta_movex");
		String sResponsibleLogin=(String)processContextMap.get("weryfikujacy_login");
		String sVerificationDate=(String)processContextMap.get("data_zakonczenia_weryfikacji");
		
		if(sContractorNr.isEmpty() == true)
		{
			// An empty contractor number stops the activity with an exception before any SQL runs.
			throw new NullPointerException("Numer kontrahenta Movex jest pusty!");
		}
		
		String sQuery=String.format("SELECT * FROM pm_cust_contractor_verification_data WHERE nr_kontrahenta='%s'", escapeSql(sContractorNr));
		SQLFinder sf = FinderFactory.getSQLFinder();
		SQLBuilder sqlBuilder = new SQLBuilder(sQuery);
		List<Map<String, Object>> data = sf.find(sqlBuilder);
		
		if(data.isEmpty() == true)
		{
			// The @name@ placeholders are filled by plain text replacement below. The INSERT uses
			// all five, while the UPDATE leaves frequency and jednorazowy unchanged.
			sQuery=" INSERT INTO pm_cust_contractor_verification_data ( nr_kontrahenta, odpowiedzialny, czestotliwosc_weryfikacji, jednorazowy, status, data_ostatniej_weryfikacji) VALUES ('@nr_kontrahenta@', '@odpowiedzialny@', '@czestotliwosc_weryfikacji@', '', '@status@', '@data_weryfikacji@')";
			
		}
		else
		{
			sQuery="UPDATE pm_cust_contractor_verification_data SET odpowiedzialny='@odpowiedzialny@', status='@status@', data_ostatniej_weryfikacji='@data_weryfikacji@' WHERE nr_kontrahenta='@nr_kontrahenta@'";
		}
		// Context values are quote-escaped before substitution. Status and frequency come from
		// constants, so they are inserted as they are.
		sQuery=sQuery.replace("@nr_kontrahenta@", escapeSql(sContractorNr));
		sQuery=sQuery.replace("@odpowiedzialny@", escapeSql(sResponsibleLogin));
		sQuery=sQuery.replace("@data_weryfikacji@", escapeSql(sVerificationDate) );
		sQuery=sQuery.replace("@status@", sStatus);
		sQuery=sQuery.replace("@czestotliwosc_weryfikacji@", "12");
		
		QueryExecutor qe = CufComponentFactory.getQueryExecutor();
		DMLQuery updateQuery = new DMLQuery();
		updateQuery.setQuery( sQuery );
		
		// executeUpdate returns the number of affected rows. Zero, for example an UPDATE that
		// matched no row, is only logged as a warning, not raised.
		int res=qe.executeUpdate(updateQuery);
		
		if(res != 0)
		{
			log.info("Dane kontrahenta zostały zapisane do bazy danych");
		}
		else
		{
			log.warn("Nie zapisano danych kontrahenta");
		}
		
		log.info("Zakończono uaktualnienie danych dostawcy po weryfikacji - processid: " + sProcessId + ", activityid: " + sActivityId );	
	}
	
	//doubles single quotes so the value can be placed inside an SQL string literal
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
}
