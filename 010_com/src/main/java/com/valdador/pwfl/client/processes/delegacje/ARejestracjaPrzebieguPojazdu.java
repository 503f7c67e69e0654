/*
 * Starts a new workflow process of definition "pr_ewi_poj" from the data of a calling process and
 * pushes its first steps through automatically. The caller's context supplies the dates, places,
 * distance and rate. A SQL query on pm_idx_pr_zm_poj adds vehicle details for the registration
 * number, and the merged values become the new process's variables. The process is created and
 * auto-started by the Shark administrator, then two passes accept each NOT_STARTED activity with
 * the decision "zatwierdz". The static services are obtained once when the class loads and are
 * shared by all calls.
 */
package com.valdador.pwfl.client.processes.delegacje;

import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.activity.ActivityState;
import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;
import com.valdador.pwfl.workflow.process.ProcessDefinition;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

public class ARejestracjaPrzebieguPojazdu {

	public static Logger log = Logger.getLogger( ARejestracjaPrzebieguPojazdu.class );
	/**
	 * Service and finder handles come from the factories at class load and are reused by every
	 * execute call.
	 */
	public static ProcessService processService = ServiceFactory.getProcessService();
	public static SQLFinder finder = FinderFactory.getSQLFinder();
	public static ActivityService ActivityService = ServiceFactory.getActivityService();
	public static ActivityFinder ActivityFinder = FinderFactory.getActivityFinder();

	/**
	 * @param ProcessId - wniosek o wyjazd słuzbowy
	 */
	@SuppressWarnings("unchecked")
	public static void execute(AppParameter ProcessId) throws Exception {

		log.info("*** ARejestracjaPrzebieguPojazdu application ***");

		//dane procesu głównego - wyjazd służbowy
		String sProcessId = (String) ProcessId.the_value;
		String sDefId = "pr_ewi_poj";
		// The administrator account read from the Shark properties both creates the new process
		// and accepts its activities further down.
		String sCreator = Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_USERNAME");
		String sCreatorPassword = Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_PASSWORD");
		
		Map<String, Object> processContext 				= processService.getProcessContext(sProcessId);
		String sDelegacjaDlaLogin 						= (String) processContext.get("wnioskujacy_login");
		String sNrRejestracyjny 						= (String) processContext.get("nr_rejestracyjny_tp");
		String sData_rozpoczecia 						= (String) processContext.get("rozpoczecie_delegaci_da");
		String sData_zakonczenia 						= (String) processContext.get("zakonczenie_delegacji_d");	
		String sData_rozliczenia 						= (String) processContext.get("data_rozliczenia");
		String sMiejsce_rozpoczęcia 					= (String) processContext.get("miejsce_wyjazdu_tp");
		String sMiejsce_docelowe 						= (String) processContext.get("miejsce_delegacji");
		String sMiejsce_zakonczenia 					= (String) processContext.get("miejsce_przyjazdu");
		String sOpis_celu_delegacji						= (String) processContext.get("cel_delegacji");
		String sIl_faktycznie_przejechanych_km 			= (String) processContext.get("ilosc_km_do_rozliczenia");
		// Commas become dots so a decimal-comma value parses, e.g. "123,5" gives 123.5. A missing
		// or non-numeric value throws here and stops the call before any process is created.
		double dIl_faktycznie_przejechanych_km			= Double.parseDouble(sIl_faktycznie_przejechanych_km.replace(",", "."));
		String sStawka_za_km 							= (String) processContext.get("stawka_za_km");
		double dStawka_za_km							= Double.parseDouble(sStawka_za_km.replace(",", "."));;
		
        SQLBuilder builderNr = new SQLBuilder();
        builderNr.setQuery("SELECT adres baza_adres ,typ_pojazdu baza_typ_pojazdu ,marka baza_marka ,model baza_model ,pojemnosc baza_pojemnosc FROM pm_idx_pr_zm_poj where nr_rejestracyjny=:textcol");
        builderNr.setParameter("textcol", sNrRejestracyjny);
        builderNr.addScalar("baza_adres",  StandardBasicTypes.STRING);
        builderNr.addScalar("baza_typ_pojazdu",  StandardBasicTypes.STRING);
        builderNr.addScalar("baza_marka",  StandardBasicTypes.STRING);
        builderNr.addScalar("baza_model",  StandardBasicTypes.STRING);
        builderNr.addScalar("baza_pojemnosc",  StandardBasicTypes.INTEGER);
        // Each returned row overwrites the previous values, so with several rows for one
        // registration number the last row wins. With no row, the empty strings and 0 set below
        // are passed on unchanged.
        List<Map<String, Object>> dataPojazd = finder.find(builderNr);
        String sAdres = "";
        String sTyp_pojazdu = "";
        String sMarka = "";
        String sModel = "";
        int iPojemnosc = 0;
        for(Map<String, Object> sPojazd:dataPojazd){
        	sAdres = (String)sPojazd.get("baza_adres"); 
        	sTyp_pojazdu = (String)sPojazd.get("baza_typ_pojazdu"); 
        	sMarka = (String)sPojazd.get("baza_marka"); 
        	sModel = (String)sPojazd.get("baza_model"); 
        	iPojemnosc = (Integer)sPojazd.get("baza_pojemnosc"); 
        }
		Map<String, Object> variables = new HashMap<String, Object>();
		variables.put("nazwisko", sDelegacjaDlaLogin);
		variables.put("nr_rejestracyjny", sNrRejestracyjny);
		variables.put("adres", sAdres);
		variables.put("typ_pojazdu", sTyp_pojazdu);
		variables.put("marka", sMarka);
		variables.put("model", sModel);
		// Capacity is stored as a Long, not an Integer, in the new process's variables.
		variables.put("pojemnosc", (long)iPojemnosc);
		variables.put("data_rozpoczecia", sData_rozpoczecia);
		variables.put("data_zakonczenia", sData_zakonczenia);
		variables.put("data", sData_rozliczenia);
		variables.put("miejsce_rozpoczecia", sMiejsce_rozpoczęcia);
		variables.put("miejsce_docelowe", sMiejsce_docelowe);
		variables.put("miejsce_zakonczenia", sMiejsce_zakonczenia);
		// The purpose category is fixed to "Inne" and not copied from the caller; the caller's own
		// description goes to opis_celu instead.
		variables.put("cel_delegacji", "Inne");
		variables.put("opis_celu", sOpis_celu_delegacji);
		variables.put("ilosc_km", dIl_faktycznie_przejechanych_km);
		variables.put("stawka", dStawka_za_km);
		// The amount is the unrounded product of distance and rate, e.g. 120.0 km at 0.8358 gives
		// 100.296.
		variables.put("wartosc", dIl_faktycznie_przejechanych_km*dStawka_za_km);
		// Confirmation is always set to "TAK".
		variables.put("potwierdzenie", "TAK");
		//uruchomienie procesu "Rejestracja pojazdu"
        ProcessDefinition procDef = processService.getProcessDefinition(sDefId);
        // The definition id and package id resolved from "pr_ewi_poj" are what the builder needs
        // to instantiate the process.
        String sProcessDefId = procDef.getProcessDefinitionId();
        String sPackageId = procDef.getPackageId();
        ProcessBuilderDefinition processBuilderDef = new ProcessBuilderDefinition();
        processBuilderDef.setCreator(sCreator);
        processBuilderDef.setCreatorPassword(sCreatorPassword);
        processBuilderDef.setPackageId(sPackageId);
        processBuilderDef.setProcessDefId(sProcessDefId);
        processBuilderDef.setVariables(variables);
        // Auto-start makes the process run on creation, so its activities already exist when the
        // acceptance loop below looks for them.
        processBuilderDef.setAutoStart(true);
        String sNewProcessId = processService.createProcess(processBuilderDef);

        /***** Zatwierdzenie********************/
        for(int ii=0;ii<2; ii++){
        	List<Activity> lActivityId = ActivityFinder.findByProcessId(sNewProcessId);
        	String sNextActivityId = "";
        	ActivityState aState = null;
        	for (Iterator<Activity> iterator = lActivityId.iterator(); iterator.hasNext();) {
        		final Activity activity = iterator.next();
        		sNextActivityId = activity.getActivityId();
        		aState = activity.getState();
        		log.debug(ii + " sState: " + aState.toString());

        		// Only activities whose state text is exactly "NOT_STARTED" are accepted; all
        		// others are only logged.
        		if (aState.toString().equals("NOT_STARTED")) {
        			log.debug(ii + " : " + sNewProcessId + " " + sNextActivityId + " "  + sCreator + "zatwierdz");

        			AcceptationDefinition acceptDef = new AcceptationDefinition(sNewProcessId, sNextActivityId, sCreator, "zatwierdz");
        			// Ignoring ownership lets the administrator accept an activity that is
        			// assigned to another user.
        			acceptDef.setIgnoreOwnerShip(true);
        			ActivityService.acceptActivity(acceptDef);
        			log.debug(ii + " Zadanie zaakceptowane");
        		}	
        	}
        }

		

	}
	
}
