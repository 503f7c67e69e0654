/*
 * Keeps supplier verification data in step with contractor master data and drives the matching
 * workflow processes. The entry method first calls the contractor download and creates the
 * verification table if it is missing. It then gives every contractor without a verification row a
 * default one, and settles pending supplier-check activities by comparing their process data with
 * the master-data table. Finally it starts a new verification process for each active contractor
 * whose next verification date has passed. Each stage opens its own database connection, and the
 * Shark stages use their own transactions, so a failure in one stage is logged and the later
 * stages still run.
 */
package com.valdador.pwfl.client.processes.weryfikacjakontrahentow;

import com.talrarex.CUF.util.extension.InternalDataBase;
import com.talrarex.CUF.util.extension.SharkClientFunctions;
import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.client.util.extension.form.FormUtil;
import com.valdador.pwfl.client.util.extension.plannedtasks.DownloadContractorsFromMovex;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

import java.math.BigDecimal;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfAssignmentIterator;
import org.enhydra.shark.api.client.wfservice.SharkConnection;

public class ProcessProvidersCardIndexes {
	/**
	 * Shared by all static methods; every caught exception is logged here rather than rethrown, so
	 * callers never see failures.
	 */
	private static Logger log= Logger.getLogger(ProcessProvidersCardIndexes.class);
	
	/**
	 * The order of the later steps matters: the table must exist before default rows are inserted,
	 * and default rows must exist before the process-creation query, whose join needs a
	 * verification row per contractor.
	 */
	public static void ProceedContractors(){		
		log.info("PrzetworzenieKartotekiDostawcow");
		
		//ściągnij nowe i zaaktualizowane kartoteki dostawców z Movex
		DownloadContractorsFromMovex.downloadContractors();
		
		Connection conn= null;
		
		try{
			conn= InternalDataBase.connect();
			// A failed existence check returns false, so the CREATE TABLE is attempted and any
			// error from it is logged in the catch below.
			Boolean tabelaIstnieje= checkTableExistance("pm_cust_contractor_verification_data", conn);
			if(tabelaIstnieje==false){
				InternalDataBase.executeNoResultQuery(conn, createContractorDataTableQuery);
			}
		}
		catch(Exception e){
			log.error(e.getMessage(),e);
		}
		finally{
			if(conn!=null){
				try{
					InternalDataBase.distconnect(conn);
				}
				catch(Exception ee){
					log.error(ee.getMessage(),ee);
				}
			}
		}
		
		//ustaw domyślne dane weryfikacji dla kontrahentów którzy nie mają żadnych wpisów
		setDefaultVerificationDataForAllNewContractors();
		
		//zamknij zadania sprawdzenia założenia dostawcy w Movex
		CloseContractorsBufor();
		
		//sprawdz czy są kontrahenci którzy wymagają weryfikacji i utwórz dla nich proces
		CreateContractorVerificationProcesses();
		
		log.info("PrzetworzenieKartotekiDostawcow finished");
	}
	
	//metoda zamykająca zadania sprawdzenia założenia dostawcy w Movex
	//szuka kontrahenta po numerze kontrahenta lub nipie i porównuje jego dane z danymi z procesu
	//jeśli dane są zgodne zadanie jest zamykane z akcją "ok", w przeciwnym razie zadanie jest cofane z komentarzem
	
	public static void CloseContractorsBufor(){
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String current_date= sdf.format(new Date());
		
		
		// Converts the activity's activated value from epoch milliseconds to a date, shifted
		// forward by 8*60*60 seconds, and keeps only supplier-check activities in the two listed
		// states that were activated on or before today.
		String query= "SELECT * FROM (SELECT id AS activityid, processid, convert(date,dateadd(ms, activated-(activated/1000)*1000, dateadd(ss, activated/1000+8*60*60, '19700101'))) as data_zadania FROM activities WHERE activitydefinitionid='sprawdzenie_zalozenia_dostawcy_w_movex' AND state IN ('1000001','1000003') ) as tabela WHERE data_zadania<='@current_date@'";						
			query=query.replace("@current_date@",current_date);
			
		Connection conn= null;
		SharkTransaction st= null;
		
		try{
			conn= InternalDataBase.connect();
			List<HashMap<String, String>> results = InternalDataBase.executeQuery(conn, query);
			if(results != null && results.size()>0){
				// One transaction serves the whole loop and is committed after each activity; an
				// exception on any activity ends the loop, so the remaining activities wait for
				// the next run.
				st = Shark.getInstance().createTransaction();
				for(HashMap<String, String> oneResult: results){
					// Stays as the mismatch text whenever no master-data row is found, which sends
					// the activity back.
					String contractorMatch= "Brak kontrahenta w Movex";
					
					String activityId= oneResult.get("activityid");
					String processId= oneResult.get("processid");
					
					Map<String, Object> activityContext= SharkClientFunctions.getActivityContextMap(st, processId, activityId);
					Map<String, Object> processContext= SharkClientFunctions.getProcessContextMap(st, processId);
					
					String nip= (String) activityContext.get("nip");
					String contractor_no= (String) activityContext.get("nr_kontrahenta_movex");
					
					//sprawdź najpierw po numerze kontrahenta
					HashMap<String, String> contractorMasterData= null;
					// A contractor number in the activity wins; only without one is the NIP used,
					// and the number found by NIP is then adopted. For example, an empty number
					// and a NIP matching contractor K1 make contractor_no "K1".
					if(contractor_no!=null && contractor_no.compareTo("")!=0){
						contractorMasterData= getContractorMasterDataByNumber(conn, contractor_no);
					}
					else{
						contractorMasterData= getContractorMasterDataByNip(conn, nip);
						if(contractorMasterData!=null && contractorMasterData.size()>0){
							contractor_no= contractorMasterData.get("nr_kontrahenta");
						}
					}
					
					// The comparison runs only when both a number and master data are known;
					// otherwise contractorMatch keeps its default text.
					if (contractor_no != null && contractor_no.compareTo("")!=0 && contractorMasterData!=null && contractorMasterData.size()>0){
		 					List<HashMap<String, String>> contractorAccountsData= getContractorAccountsData(conn, contractor_no);
							contractorMatch= compareContractorInDbToProcess(activityContext, contractorMasterData, contractorAccountsData);
					}

					// Null from the comparison means every checked field matched, so the activity
					// is completed with "ok" and the verification table is updated.
					if(contractorMatch==null){
						activityContext.put("akcja", "ok");
						processContext.put("akcja", "ok");
						activityContext.put("nr_kontrahenta_movex", contractor_no);
						processContext.put("nr_kontrahenta_movex", contractor_no);
						activityContext.put("status_procesu", "ZAKOŃCZONY");
						processContext.put("status_procesu", "ZAKOŃCZONY");
						
						log.debug("Znaleziono kontrahenta, można zamknąć zadanie ".concat(activityId));
						updateContractorVerificationData(conn, activityContext, contractorMasterData);
					}else{
						String info="Nie znaleziono w Movex kontrahenta odpowiadającego danym z procesu. Sprawdź, czy kontrahent został założony w Movex i czy wszystkie jego dane są poprawne. Wykryta różnica:<BR>"+contractorMatch;
						FormUtil.addComment(processId,
								activityId, info);
						activityContext.put("akcja", "cofnij");
						processContext.put("akcja", "cofnij");
					}
										
					
					WfActivity wfActivity= SharkFunctions.getWfActivity(st, processId, activityId);

					// An activity that has not yet been started has its first assignment accepted,
					// so that it can be completed below.
					if(wfActivity.state(st).compareTo("open.not_running.not_started")==0){
						WfAssignmentIterator wfai= wfActivity.get_iterator_assignment(st); 	
						WfAssignment wfass= wfai.get_next_object();
						wfass.set_accepted_status(st, true);
					}
					
					// Both context maps are written back before complete, so the workflow sees the
					// new "akcja" value when it chooses the next step.
					SharkClientFunctions.setActivityContextMap(st, processId, activityId, activityContext);
					SharkClientFunctions.setProcessContextMap(st, processId, processContext);
					
					wfActivity.complete(st);
					
					st.commit();
				}
			}
		}
		catch(Exception e){
			log.error(e.getMessage(),e);
		}
		finally{
			// Runs even after a failed activity, so the shared transaction is cleared once per
			// call.
			if(st!=null) SharkFunctions.ClearSharkTransaction(st);
			if(conn!=null){
				try{
					InternalDataBase.distconnect(conn);
				}
				catch(Exception ee){
					log.error(ee.getMessage(),ee);
				}
			}
		}
	}
	
	/**
	 * Creates or updates the verification row of the matched contractor from the activity's form
	 * values. The frequency must be numeric text, because BigDecimal throws on anything else; for
	 * example " 12 " becomes "12" and "1.0E1" becomes "10".
	 */
	private static void updateContractorVerificationData(Connection conn, Map<String, Object> activityContext, HashMap<String, String> contractorMasterData) throws Exception{
		String nr_kontrahenta= contractorMasterData.get("nr_kontrahenta");
		String odpowiedzialny= (String) activityContext.get("wnioskujacy_login");
		String czestotliwosc_weryfikacji= (String) activityContext.get("czestotliwosc_weryfikacji_w_miesiacach");
		int jednorazowy= 0;
		String tempJednorazowy= (String) activityContext.get("dostawca_jednorazowy");
		// Only the exact text "Tak" marks a one-off supplier; any other value, null included,
		// stores 0.
		if(tempJednorazowy!=null && tempJednorazowy.compareTo("Tak")==0){
			jednorazowy= 1;
		}
		String setStatus= "";
		String status= "";
		String typ_wniosku= (String) activityContext.get("rodzaj_wniosku");
		// The status clause is filled only for the "Nowy dostawca" request type and appears only
		// in the UPDATE template; a new row is always inserted with status 'Aktywny'.
		if(typ_wniosku.compareTo("Nowy dostawca")==0){
			setStatus= ", status='Aktywny'";
		}
		
		//pobierz dane z pm_cust_contractor_verification_data
		String checkQuery= "SELECT * FROM pm_cust_contractor_verification_data WHERE nr_kontrahenta='@nr_kontrahenta@'";
		checkQuery=checkQuery.replace("@nr_kontrahenta@", escapeSql(nr_kontrahenta));
		List<HashMap<String, String>> checkResults= InternalDataBase.executeQuery(conn, checkQuery);
		
		//jeśli nie ma w pm_cust_contractor_verification_data wpisu to dodaj, w przeciwnym razie zaktualizuj
		String query=null;
		// The INSERT path sets the verification date to today. The UPDATE template has no date
		// placeholder, so an existing row keeps its last verification date.
		if(checkResults==null || checkResults.size()==0){
			query= "INSERT INTO pm_cust_contractor_verification_data (nr_kontrahenta, odpowiedzialny, czestotliwosc_weryfikacji, jednorazowy, status, data_ostatniej_weryfikacji) VALUES ('@nr_kontrahenta@', '@odpowiedzialny@', '@czestotliwosc_weryfikacji@', '@jednorazowy@', 'Aktywny','@data_ostatniej_weryfikacji@')";
		}else{
			query= "UPDATE pm_cust_contractor_verification_data SET odpowiedzialny='@odpowiedzialny@', czestotliwosc_weryfikacji=@czestotliwosc_weryfikacji@, jednorazowy=@jednorazowy@ @setStatus@ WHERE nr_kontrahenta='@nr_kontrahenta@'";
		}
		query= query.replace("@nr_kontrahenta@", escapeSql(nr_kontrahenta));
		query= query.replace("@odpowiedzialny@", escapeSql(odpowiedzialny));
		// In the INSERT the number ends up quoted and in the UPDATE unquoted; both rely on the
		// frequency column being int.
		query= query.replace("@czestotliwosc_weryfikacji@", new BigDecimal(czestotliwosc_weryfikacji.trim()).toPlainString());
		query= query.replace("@jednorazowy@", String.valueOf(jednorazowy));
		query= query.replace("@setStatus@", setStatus);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		query= query.replace("@data_ostatniej_weryfikacji@", sdf.format(new Date()));
		
		InternalDataBase.executeNoResultQuery(conn, query);
	}
	
	/**
	 * Returns null when the process data matches the master data, or else the first difference
	 * found as text. The number check is skipped when the process has no number, while name and
	 * NIP are compared case-insensitively.
	 */
	private static String compareContractorInDbToProcess(Map<String, Object> activityContext, HashMap<String, String> contractorMasterData, List<HashMap<String, String>> contractorAccountsData){
		
		String process_nr_kontrahenta= (String) activityContext.get("nr_kontrahenta_movex");
		String process_nazwa_kontrahenta= (String) activityContext.get("nazwa_firmy");
		String process_ulica= (String) activityContext.get("ulica");
		String process_miejscowosc= (String) activityContext.get("miejscowosc");
		String process_kod_pocztowy= (String) activityContext.get("kod_pocztowy");
		String process_kraj= (String) activityContext.get("kraj");
		String process_nip= (String) activityContext.get("nip");

		// A limit of -1 keeps trailing empty entries, so "A;B;" gives three entries, "A", "B" and
		// "", which then fails the count check against two stored accounts.
		String[] process_nr_konta= ((String) activityContext.get("nr_konta")).split(";",-1);

		String db_nr_kontrahenta= contractorMasterData.get("nr_kontrahenta");
		String db_nazwa_kontrahenta= contractorMasterData.get("nazwa_firmy");
		String db_ulica= contractorMasterData.get("ulica");
		String db_temp_miasto= contractorMasterData.get("miasto");
		// The stored city text holds the post code and the town together, so it is split with the
		// same helpers that createVerificationProcess uses.
		String db_miejscowosc= ProcessProvidersCardIndexes.getContractorCityFromText(db_temp_miasto);
		String db_kod_pocztowy= ProcessProvidersCardIndexes.getContractorPostCodeFromText(db_temp_miasto);
		String db_kraj= contractorMasterData.get("kod_kraju");
		String db_nip= contractorMasterData.get("nip");
		
		ArrayList<String> db_nr_konta= new ArrayList<String>();
		for(HashMap<String, String> oneAccount: contractorAccountsData){
			db_nr_konta.add(oneAccount.get("nr_konta"));
		}
		
		if(process_nr_kontrahenta.compareTo("")!=0 && process_nr_kontrahenta.compareToIgnoreCase(db_nr_kontrahenta)!=0){
			String info="Brak zgodności numeru kontrahenta:"+process_nr_kontrahenta+";"+db_nr_kontrahenta;
			log.info(info);
			return info;
		}
		if(process_nazwa_kontrahenta.compareToIgnoreCase(db_nazwa_kontrahenta)!=0){
			String info="Brak zgodności nazwy kontrahenta:"+process_nazwa_kontrahenta+";"+db_nazwa_kontrahenta;
			log.info(info);
			return info;
		}
		if(process_nip.compareToIgnoreCase(db_nip)!=0){
			String info="Brak zgodności nipu kontrahenta:"+process_nip+";"+db_nip;
			log.info(info);
			return info;
		}
		//sprawdzam numery kont z bazy danych z tym co przyszło z procesu
		
		if(process_nr_konta.length!=db_nr_konta.size()){
			// The counts must be equal before the contents are compared.
			String info="Brak zgodności ilości kont";
			log.info(info);
			return info;
		}
		
		//jeśli ilość podana w procesie jest zgodna to sprawdzam czy są wszystkie te same konta po porównaniu
		for(int i=0;i<db_nr_konta.size();i++){
			// Only stored accounts are looked up in the process list, so duplicates can pass. For
			// example, process "A;A" against stored A and B fails on B, while process "A;B"
			// against stored A and A matches.
			boolean found= false;
			String baza_nr_konta= db_nr_konta.get(i);
			for(int j=0;j<process_nr_konta.length;j++){
				if(baza_nr_konta.compareTo(process_nr_konta[j])==0){
					found= true;
					break;
				}
			}
			if(!found){
				String info="Brak zgodności numerów kont bankowych";
				log.info(info);
				return info;
			}
		}
		
		// All checks passed; the caller treats null as a match.
		return null;
	}
	
	//podwaja apostrofy, aby wartość mogła być bezpiecznie wstawiona do literału SQL
	private static String escapeSql(String value){
		// For example, O'Brien becomes O''Brien; null is returned unchanged.
		return value==null ? null : value.replace("'", "''");
	}
	
	/**
	 * The contractor table may hold several rows per contractor number, and each row gives one
	 * account number.
	 */
	private static List<HashMap<String, String>> getContractorAccountsData(Connection conn, String contractorNo) throws Exception{
		String query= "SELECT nr_konta FROM pm_custom_kontrahenci WHERE nr_kontrahenta='"+escapeSql(contractorNo)+"'";
		return InternalDataBase.executeQuery(conn, query);
	}
	
	/**
	 * DISTINCT folds the per-account rows into one master-data row, from which the single-result
	 * query takes one row.
	 */
	private static HashMap<String, String> getContractorMasterDataByNip(Connection conn, String nip) throws Exception{
		String query= "SELECT DISTINCT nr_kontrahenta, nazwa_kontrahenta AS nazwa_firmy, ulica, miasto, kod_kraju, nip FROM pm_custom_kontrahenci WHERE nip='"+escapeSql(nip)+"'";
		return InternalDataBase.executeOneResultQuery(conn, query);
	}
	
	/**
	 * Same lookup as by NIP, but keyed on the contractor number.
	 */
	private static HashMap<String, String> getContractorMasterDataByNumber(Connection conn, String id_number) throws Exception{
		String query= "SELECT DISTINCT nr_kontrahenta, nazwa_kontrahenta AS nazwa_firmy, ulica, miasto, kod_kraju, nip FROM pm_custom_kontrahenci WHERE nr_kontrahenta='"+escapeSql(id_number)+"'";
		return InternalDataBase.executeOneResultQuery(conn, query);
	}
	
	//metoda sprawdzająca czy istnieje tabela w bazie danych o zadanej nazwie, zwraca false lub true
	private static boolean checkTableExistance(String sTableName, Connection con){
		try{	
			String sQuery = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = '" + sTableName + "';" ;
			// The count comes back as text, and any value other than "0" means the table exists.
			if("0".compareTo(InternalDataBase.executeOneResultQuery(con, sQuery).get("").toString()) != 0)
			{
				return true;
			}
			else
			{
				return false;
			}			
		}
		catch(Exception e){
			log.error("Błąd wykonania zapytania do bazy danych.");
			log.error(e.getMessage(),e);
			return false;
		}
	}
	
	public static void CreateContractorVerificationProcesses(){
		// Selects active, non-one-off contractors whose last verification date plus the frequency
		// in months is on or before now, and that have no verification process in state '1000000'.
		// Contractors without a verification row get a NULL date and are never selected, which is
		// why the default rows are inserted first.
		String query= "SELECT DISTINCT nr_kontrahenta, nazwa_kontrahenta AS nazwa_firmy, ulica, miasto, kraj, nip FROM pm_custom_kontrahenci LEFT JOIN (SELECT DATEADD(MONTH,czestotliwosc_weryfikacji,data_ostatniej_weryfikacji) AS data_nastepnej_weryfikacji, nr_kontrahenta AS nr_kontrahenta_movex, jednorazowy, status, odpowiedzialny FROM pm_cust_contractor_verification_data) AS tabela ON pm_custom_kontrahenci.nr_kontrahenta=tabela.nr_kontrahenta_movex WHERE data_nastepnej_weryfikacji<=GETDATE() AND nr_kontrahenta NOT IN (SELECT nr_kontrahenta_movex FROM pm_idx_proces_weryfikacji_kontrahentow LEFT JOIN processes ON pm_idx_proces_weryfikacji_kontrahentow.processid = processes.id WHERE state='1000000') AND jednorazowy=0 AND status='Aktywny'";
		
		Connection conn=null;
		SharkConnection sc= null;
		SharkTransaction st=null;
		
		// The scheduler credentials from the Shark properties are used to open the Shark
		// connection for this run.
		String username = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkUsername");
		String password = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkPassword");
		
		try{
			st= Shark.getInstance().createTransaction();
			
			conn= InternalDataBase.connect();
			
			sc = Shark.getInstance().getSharkConnection();
			sc.connect(st, username, password, "KlientTestowy", null);
			
			List<HashMap<String, String>> results = InternalDataBase.executeQuery(conn, query);
			if(results != null && results.size()>0){
				for(int i=0;i<results.size();i++){
					HashMap<String, String> oneResult= results.get(i);
					
					String nr_kontrahenta= oneResult.get("nr_kontrahenta");
					
					// Same account query as getContractorAccountsData.
					String accountsQuery= "SELECT nr_konta FROM pm_custom_kontrahenci WHERE nr_kontrahenta='"+escapeSql(nr_kontrahenta)+"'";
					List<HashMap<String, String>> contractorAccounts= InternalDataBase.executeQuery(conn, accountsQuery);
					
					// An exception while creating one process skips the commit below, and the
					// error is logged in the catch.
					createVerificationProcess(st, sc, conn, oneResult, contractorAccounts);
				}
			}
			
			// A single commit after the loop covers all the processes created in this run.
			st.commit();
		}
		catch(Exception e){
			log.error(e.getMessage(),e);
		}
		finally{
			if(conn!=null){
				try{
					InternalDataBase.distconnect(conn);
				}
				catch(Exception ee){
					log.error(ee.getMessage(),ee);
				}
			}
			
			if(sc!=null){
				try{
					sc.disconnect(st);
				}
				catch(Exception ee){
					log.error(ee.getMessage(),ee);
				}
			}
			
			// Cleared last, after disconnect, because disconnect still uses the transaction.
			if(st!=null) SharkFunctions.ClearSharkTransaction(st);
		}
	}
	
	/**
	 * Creates a verification process without starting it, fills its context from the contractor
	 * row, its accounts and the latest earlier attachments, and then starts it.
	 */
	private static void createVerificationProcess(SharkTransaction st, SharkConnection sc, Connection conn, HashMap<String, String> oneResult, List<HashMap<String, String>> contractorAccounts) throws Exception{
		String processDefId= "proces_weryfikacji_kontrahentow";
		ProcessService processService= ServiceFactory.getProcessService();

		String packageId= processService.getProcessDefinition(processDefId).getPackageId();
		
		log.debug("Tworzenie procesu - packageId: "+packageId+" processDefId: "+processDefId);
		
		ProcessBuilderDefinition processBuilderDefinition = new ProcessBuilderDefinition();
		processBuilderDefinition.setCreator(Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_USERNAME"));
		processBuilderDefinition.setCreatorPassword(Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_PASSWORD"));
		processBuilderDefinition.setPackageId(packageId);
		processBuilderDefinition.setProcessDefId(processDefId);
		// Auto start is off so the context can be filled before the process runs.
		processBuilderDefinition.setAutoStart(false);

		String processId= processService.createProcess(processBuilderDefinition);		
		
		log.debug("Proces utworzony.");
		
		Map<String, Object> newProcessContext= processService.getProcessContext(processId);
		
		// Only keys that the new process context already declares are copied, so query columns
		// such as "miasto" with no matching variable are dropped.
		Iterator<String> iter= oneResult.keySet().iterator();
		while(iter.hasNext()){
			String key= iter.next();
			if(newProcessContext.containsKey(key)){
				newProcessContext.put(key, oneResult.get(key));				
			}
		}
		
		String nr_kontrahenta= oneResult.get("nr_kontrahenta");
		newProcessContext.put("nr_kontrahenta_movex", nr_kontrahenta);
		
		String db_temp_miasto= oneResult.get("miasto");
		// For example, a city text of "12-345 Nowe Miasto" gives the post code "12-345" and the
		// town "Nowe Miasto".
		String db_kod_pocztowy= getContractorPostCodeFromText(db_temp_miasto);
		String db_miejscowosc= getContractorCityFromText(db_temp_miasto);
		
		newProcessContext.put("kod_pocztowy", db_kod_pocztowy);
		newProcessContext.put("miejscowosc", db_miejscowosc);
		
		// The accounts are joined with ';' in the same format that compareContractorInDbToProcess
		// splits; with no accounts the value is empty.
		String konta="";
		for(int k=0;k<contractorAccounts.size();k++){
			HashMap<String, String> oneAccount= contractorAccounts.get(k);
			if(k==0){
				konta= oneAccount.get("nr_konta");
				
			}else{
				konta= konta.concat(";").concat(oneAccount.get("nr_konta"));
			}
		}
		newProcessContext.put("nr_konta", konta);
		
		log.debug("Przepisanie zmiennych o dostawcy z bazy danych do podprocesu zakończone.");
		
		//przepisz załączniki z najnowszego procesu dotyczącego kontrahenta
		String query= "SELECT DISTINCT * FROM (SELECT 1 as kolejnosc, processid, typ_zalacznika, data_podlaczenia_zalacznika, zalacznik_file_id FROM pm_idx_proces_weryfikacji_kontrahentow WHERE nr_kontrahenta_movex='@nr_kontrahenta@') AS t1 UNION SELECT * FROM (SELECT 1 as kolejnosc, processid, typ_zalacznika, data_podlaczenia_zalacznika, zalacznik_file_id FROM pm_idx_proces_kwalifikowania_zmiany_danych_kontrahentow WHERE nr_kontrahenta_movex='@nr_kontrahenta@') as t2 ORDER BY kolejnosc ASC, processid DESC";
		// Both sources use the same constant order value, so sorting by processid descending puts
		// the rows of one process first.
		query= query.replace("@nr_kontrahenta@", escapeSql(oneResult.get("nr_kontrahenta")));
		
		ArrayList<HashMap<String, String>> results = InternalDataBase.executeQuery(conn, query);
		if( results != null && results.size()>0){
			String typy_zalacznikow="";
			String daty_zalacznikow="";
			String id_zalacznikow="";
			
			String oldProcessId="";
			String newProcessId="";
			
			for(int i=0;i<results.size();i++){
				HashMap<String, String> oneAttachmentData= results.get(i);
				
				newProcessId= oneAttachmentData.get("processid");
				if(i==0) oldProcessId= oneAttachmentData.get("processid");
				
				// Collecting stops at the first row from another process, so only one process's
				// attachments are copied. For example, rows for p9, p9 and p7 give the two p9
				// rows.
				if (oldProcessId.compareTo(newProcessId)!=0) break;
				
				if(i==0){
					typy_zalacznikow= oneAttachmentData.get("typ_zalacznika");
					daty_zalacznikow= oneAttachmentData.get("data_podlaczenia_zalacznika");
					id_zalacznikow= oneAttachmentData.get("zalacznik_file_id");
				}else{
					typy_zalacznikow= typy_zalacznikow.concat(";").concat(oneAttachmentData.get("typ_zalacznika"));
					daty_zalacznikow= daty_zalacznikow.concat(";").concat(oneAttachmentData.get("data_podlaczenia_zalacznika"));
					id_zalacznikow= id_zalacznikow.concat(";").concat(oneAttachmentData.get("zalacznik_file_id"));
				}
			}
			
			newProcessContext.put("typ_zalacznika", typy_zalacznikow);
			newProcessContext.put("data_podlaczenia_zalacznika", daty_zalacznikow);
			newProcessContext.put("zalacznik_file_id", id_zalacznikow);
			// DocIds holds the same ids as zalacznik_file_id, but separated by commas.
			newProcessContext.put("DocIds", id_zalacznikow.replace(";", ","));
		}
		
		// The context must be stored before the start call, because the process is read with these
		// values once it runs.
		processService.setProcessContext(processId, newProcessContext);
		
		processService.startProcess(processId);
		
		log.debug("Proces uruchomiony.");
	}
	
	/**
	 * Run only when the table-existence check returns false. The last verification date is kept as
	 * 10-character text, which matches the yyyy-MM-dd format written by this class.
	 */
	private static String createContractorDataTableQuery= "CREATE TABLE pm_cust_contractor_verification_data ("+
															"id numeric(19, 0) IDENTITY(1,1) NOT NULL PRIMARY KEY CLUSTERED,"+
															"nr_kontrahenta varchar(255) NOT NULL, "+
															"odpowiedzialny varchar(255) NOT NULL,"+
															"data_ostatniej_weryfikacji varchar(10) NOT NULL, "+
															"czestotliwosc_weryfikacji int NOT NULL, "+
															"jednorazowy bit NOT NULL, "+
															"status varchar(255) NOT NULL)";

	//helper method, he get post code (first word) from contractor city text info
	public static String getContractorPostCodeFromText(String cityText){
		String kod_pocztowy="";
		if(cityText!=null){
			// Splits on single spaces, so leading whitespace gives an empty first word; " 12 X"
			// yields "" as the code.
			String[] temp= cityText.split(" ");
			kod_pocztowy= temp[0];			
		}
		return kod_pocztowy;
	}

	//helper method, he get and compose city (all words after post code) from contractor city text info
	public static String getContractorCityFromText(String cityText){
		String miejscowosc="";
		if(cityText!=null){
			String[] temp= cityText.split(" ");
			// Words from the second on are re-joined with single spaces and then trimmed; empty
			// words from double spaces keep their gap, so "12 x  y" gives "x  y".
			for(int i=1;i<temp.length;i++){
				miejscowosc = miejscowosc.concat(" ").concat(temp[i]);
			}
			miejscowosc= miejscowosc.trim();
		}
		return miejscowosc;
	}

	//helper method, which set default contractor verification data for all new contractors
	public static void setDefaultVerificationDataForAllNewContractors(){
		// Today's date becomes the last verification date of each new default row.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal= Calendar.getInstance();
		String data_ostatniej_weryfikacji= sdf.format(cal.getTime());
		
		Connection conn= null;
		
		try{
			conn= InternalDataBase.connect();
			// Selects only contractors with no verification row, so repeated runs add no
			// duplicates.
			String query= "select distinct nr_kontrahenta from pm_custom_kontrahenci "+
					"WHERE nr_kontrahenta NOT IN (SELECT nr_kontrahenta FROM pm_cust_contractor_verification_data)";
			
			List<HashMap<String, String>> results = InternalDataBase.executeQuery(conn, query);
			if(results!=null){
				for(HashMap<String, String> oneResult: results){
					String nr_kontrahenta= oneResult.get("nr_kontrahenta");					
					// The default frequency of 12 months makes a new contractor due for
					// verification a year after its row is created, with an empty responsible
					// person and status 'Aktywny'.
					String insertQuery= "INSERT INTO pm_cust_contractor_verification_data (nr_kontrahenta, odpowiedzialny, czestotliwosc_weryfikacji, jednorazowy, status, data_ostatniej_weryfikacji) VALUES ('@nr_kontrahenta@', '', '12', '', 'Aktywny','@data_ostatniej_weryfikacji@')";
					insertQuery= insertQuery.replace("@nr_kontrahenta@", escapeSql(nr_kontrahenta)).replace("@data_ostatniej_weryfikacji@", data_ostatniej_weryfikacji);					
					InternalDataBase.executeNoResultQuery(conn, insertQuery);
				}
			}
		}
		catch(Exception e){
			// An error on one insert ends the loop, and the remaining contractors are picked up on
			// the next run.
			log.error(e.getMessage(),e);
		}
		finally{
			if(conn!=null){
				try{
					InternalDataBase.distconnect(conn);
				}
				catch(Exception ee){
					log.error(ee.getMessage(),ee);
				}
			}
		}
	}
}
