/*
 * Fills a supplier-verification process context with contractor data before verification. It reads
 * the context and runs a Movex download when akcja is odswiez_dane. It then queries the
 * contractor's account rows joined with verification data, and copies fields from the latest
 * finished qualification process in the index table. Next it derives city, postcode and verifier,
 * sets akcja to przydzielenie or weryfikacja depending on whether a verifier login is known, gives
 * id_procesu a yearly sequence number if it is empty, and writes the context back in one call.
 */
package com.valdador.pwfl.client.processes.weryfikacjakontrahentow;

import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.client.util.extension.plannedtasks.DownloadContractorsFromMovex;
import com.valdador.pwfl.database.sequence.SequenceUtils;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class GetProviderData
{
	private static Logger log=Logger.getLogger(GetProviderData.class); 
	
	public static void execute(AppParameter processId, AppParameter activityId)
	{
		String sProcessId = (String)processId.the_value;
		String sActivityId = (String)activityId.the_value;
		
		log.info( "Pobieranie danych dostawcy - processid: " + sProcessId + ", activityid: " + sActivityId );
		
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> processContext = processService.getProcessContext(sProcessId);
		
		String sContractorNr=(String)processContext.get("nr_kontrahenta_movex");
		String sAction=(String)processContext.get("akcja");
		
		// Only odswiez_dane triggers the Movex download, and it runs before both queries below.
		if(sAction.compareTo("odswiez_dane") == 0)
		{
			DownloadContractorsFromMovex.downloadContractors();
		}
		
		// Quotes are doubled so the value can sit inside the '%s' literals of both queries, for
		// example a'b becomes a''b.
		String sContractorNrSql = escapeSql(sContractorNr);
		
		SQLFinder sf = FinderFactory.getSQLFinder();
		// LEFT JOIN keeps contractors with no verification row, whose extra columns come back
		// null. A contractor with several account numbers yields several rows.
		String sQuery = String.format("SELECT DISTINCT nr_konta, typ_kontrahenta, typ, miasto, odpowiedzialny FROM pm_custom_kontrahenci LEFT JOIN pm_cust_contractor_verification_data ON pm_custom_kontrahenci.nr_kontrahenta=pm_cust_contractor_verification_data.nr_kontrahenta WHERE pm_custom_kontrahenci.nr_kontrahenta='%s'", sContractorNrSql);
		SQLBuilder sqlBuilder = new SQLBuilder(sQuery);
		List<Map<String, Object>> results = sf.find(sqlBuilder);
		
		// The database name from the Shark properties chooses how to take only the newest finished
		// process. It defaults to postgres when the property is unset.
		String sDbType = Shark.getInstance().getProperties().getProperty("DatabaseManager.DB.sharkdb.dbName", "postgres");
		if(sDbType.equals("mssql"))
		{
			sQuery = String.format("SELECT * FROM pm_idx_proces_kwalifikowania_zmiany_danych_kontrahentow WHERE processId IN (SELECT TOP 1 processId FROM pm_idx_proces_kwalifikowania_zmiany_danych_kontrahentow WHERE nr_kontrahenta_movex='%s' AND status_procesu='ZAKOŃCZONY' ORDER BY Id DESC)", sContractorNrSql);
		}
		else if(sDbType.equals("postgres"))
		{
			// PostgreSQL uses LIMIT 1 where SQL Server uses TOP 1. For any other dbName, sQuery
			// still holds the contractor query above and that query is run again.
			sQuery = String.format("SELECT * FROM pm_idx_proces_kwalifikowania_zmiany_danych_kontrahentow WHERE processId IN (SELECT processId FROM pm_idx_proces_kwalifikowania_zmiany_danych_kontrahentow WHERE nr_kontrahenta_movex='%s' AND status_procesu='ZAKOŃCZONY' ORDER BY Id DESC LIMIT 1)", sContractorNrSql);
		}
		
		
		sqlBuilder = new SQLBuilder(sQuery);
		List<Map<String, Object>> additionalResults = sf.find(sqlBuilder);
		
		// Copies the columns of the first row, skipping nr_konta and any key the context does not
		// already hold, so this loop never adds keys.
		if(additionalResults.size() != 0)
		{
			//Move data from idx table to process context
			Iterator<String> iter = additionalResults.get(0).keySet().iterator();
			while(iter.hasNext())
			{
				String key = iter.next();
				if(key.compareTo("nr_konta") != 0)
				{
					if(processContext.containsKey(key))
					{
						processContext.put(key, additionalResults.get(0).get(key));
					}
				}
			}
		}
		
		if(results!=null && results.size()>0)
		{
			String konta="";
			for(int i=0; i<results.size(); i++)
			{
				Map<String, Object> oneResult=results.get(i);
				if(i == 0)
				{
					konta=(String)oneResult.get("nr_konta");
				}
				else
				{
					konta=konta.concat(";").concat((String)oneResult.get("nr_konta"));
				}
			}
			
			// This runs after the index-table copy, so values from the contractor row win for
			// shared keys.
			Map<String, Object> oneResult=results.get(0);
		
			Iterator<String> iter = oneResult.keySet().iterator();
			while(iter.hasNext())
			{
				String key = iter.next();
				// typ_kontrahenta is stored as typ_kontrahenta_szczegolowy and typ as
				// typ_kontrahenta. These two are put even if absent, while the other columns only
				// overwrite keys that already exist.
				if(key.compareTo("typ_kontrahenta") == 0)
				{
					processContext.put("typ_kontrahenta_szczegolowy", oneResult.get(key));
				}
				else
				{
					if(key.compareTo("typ") == 0)
					{
						processContext.put("typ_kontrahenta", oneResult.get(key));
					}
					else
					{
						if(key.compareTo("nr_konta") != 0)
						{
							if(processContext.containsKey(key))
							{
								processContext.put(key, oneResult.get(key));
							}
						}
					}
				}
			}
			
			String miejscowosc, kod, miasto;
			
			miasto=(String)oneResult.get("miasto");
			
			// City and postcode are both parsed out of the single miasto text.
			miejscowosc=ProcessProvidersCardIndexes.getContractorCityFromText(miasto);
			kod=ProcessProvidersCardIndexes.getContractorPostCodeFromText(miasto);

			processContext.put("miejscowosc", miejscowosc);
			processContext.put("kod_pocztowy", kod);
		
			String odpowiedzialny=(String)oneResult.get("odpowiedzialny");
		
			if(odpowiedzialny != null)
			{
				// A null or empty responsible login leaves the verifier fields as they were in the
				// context.
				if(odpowiedzialny.compareTo("") != 0)
				{
					//Get full user name
					UserService us = ServiceFactory.getUserService();
					processContext.put("weryfikujacy_login", odpowiedzialny);
					processContext.put("weryfikujacy", us.getUser(odpowiedzialny).getFullName());
				}
			}
		}
		
		//after getting responsible we know which action to perform
		String weryfikujacy_login=(String)processContext.get("weryfikujacy_login");
		// weryfikujacy_login must be in the context. An empty string selects assigning a verifier;
		// any login, from the context or from the row above, selects verification.
		if(weryfikujacy_login.compareTo("") == 0)
		{
			//nie ma przypisanego weryfikującego - należy go wybrać
			processContext.put("akcja", "przydzielenie");
		}
		else
		{
			//dostawca został przydzielony do weryfikującego - należy przejść do weryfikacji
			processContext.put("akcja", "weryfikacja");
		}
		
		String id_procesu = (String)processContext.get("id_procesu");
		// The number is assigned only once; a non-empty id_procesu is kept across runs.
		if(id_procesu.compareTo("") == 0)
		{
			DecimalFormat df = new DecimalFormat("00000");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
			
			String date = sdf.format(new Date());
			// A separate sequence is named for each calendar year by appending the four-digit
			// year.
			Long lSeqNr=SequenceUtils.nextValue("seq_kwalifikacja_nrwniosku_wer_"+date);
			
			// The value is zero-padded to five digits and followed by a slash and the year, so 42
			// gives 00042/ plus the year. Values above 99999 print in full.
			String id_wniosku = df.format(lSeqNr).concat("/").concat(date);
			processContext.put("id_procesu", id_wniosku);
		}
		
		processService.setProcessContext(sProcessId, processContext);
		
		log.info( "Zakończono pobieranie danych dostawcy - processid: " + sProcessId + ", activityid: " + sActivityId );
	}
	
	//doubles single quotes so the value can be placed inside an SQL string literal
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

}
