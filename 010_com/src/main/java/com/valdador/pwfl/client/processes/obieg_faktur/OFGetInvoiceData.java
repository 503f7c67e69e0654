/*
 * Workflow tool step that prepares an invoice's process context. It reads the responsible person,
 * diary number and dates, then stores newline-joined lists of accounts, departments and
 * institutions. It also sets the superior, the accountant taken from the engine properties, an
 * archive status for one diary-number range, and default register and accounting dates. All
 * changes go into the local process context map, which is saved once at the end, so an exception
 * thrown earlier leaves the stored context unchanged.
 */
package com.valdador.pwfl.client.processes.obieg_faktur;

import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

/**
 * Pobiera info dla Faktury
 * 
 * @input $process activity-assignment/process id
 * @input $process activity-assignment/activity def id
 */
public class OFGetInvoiceData {
	private static Logger logger = Logger.getLogger(OFGetInvoiceData.class);

	/**
	 * 
	 * @param processId Identyfikator procesu
	 * @param activityId Identyfikator zadania / Activity Definition Id
	 */
	public static void execute(
			AppParameter processId,
			AppParameter activityId
			)
	{
		// activity and process data
		String sProcessId = (String) processId.the_value;
		// The activity context provides nr_dziennika and both dates; the process context provides
		// the responsible person and receives every output.
		String sActivityId = (String) activityId.the_value;

		// Get services
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String,Object> processContext = processService.getProcessContext(sProcessId);
		ActivityService activityService = ServiceFactory.getActivityService();
		Map<String, Object> activityContext = activityService.getActivityContext(sProcessId, sActivityId);

		
		String sResponsible = (String) processContext.get("osoba_odpowiedzialna");
		// "grupa/jkowal" splits into two parts and gives "jkowal". A value with no "/" is kept
		// whole, and one with two or more "/" keeps its first segment. The value must be non-null.
		String[] asResponsible = sResponsible.split("/");
		if (asResponsible.length == 2) {
			sResponsible = asResponsible[1];
		} else {
			sResponsible = asResponsible[0];			
		}
		String sDiaryNr = (String) activityContext.get("nr_dziennika");
		String sRegisterDate = (String) activityContext.get("data_rejestracji");
		String sAccountingDate = (String) activityContext.get("data_ksiegowania");
			
		// get accounts with description
		List<String> accountsWithDescription = getAccountsWithDescription(sResponsible);
		// Each list is joined with newlines into one context string, one entry per line.
		processContext.put("lista_kont", StringUtils.join(accountsWithDescription, "\n"));
		
		// get departments
		List<String> departments = getDepartments();
		processContext.put("lista_dzialow", StringUtils.join(departments, "\n"));
		
		// get institutions
		List<String> institutions = getInstitutions();
		processContext.put("lista_zakladow", StringUtils.join(institutions, "\n"));
		
		// get superior
		String query;
		String sSuperior = "";
		// An empty responsible person skips the lookup and leaves przelozony unchanged in the
		// context.
		if (sResponsible.length() > 0) {
			query = String.format("SELECT osoba_przelozona FROM pm_custom_of_przelozeni WHERE osoba_merytoryczna='%s'", sResponsible.replace("'", "''"));

			// wykonanie zapytania
			SQLFinder finder = FinderFactory.getSQLFinder();
			SQLBuilder builder = new SQLBuilder(query);
			builder.addScalar("osoba_przelozona", StandardBasicTypes.STRING);
			List<Map<String,Object>> data = finder.find(builder);
			
			if (data.size() > 0) {
				sSuperior = (String) data.get(0).get("osoba_przelozona");
				// The bare name from the table is stored with a group prefix so that it has the
				// form of a login; only the first mapping row is used.
				processContext.put("przelozony", String.format("examplegroup/%s", sSuperior));
				logger.info("Superior for " + sResponsible + " is " + sSuperior);
			} else {
				logger.error("There is no superior for " + sResponsible);
			}
		} else {
			logger.error("Responsible person is unknown");
		}
		
		// get accountant name
		if (sDiaryNr.length() > 0) {
			// The accountant comes from the engine configuration, not from a table. If the key is
			// missing or empty, the exception stops the step before the context is saved.
			String sAccountant = Shark.getInstance().getProperties().getProperty("P0008.OF.ksiegowa");
			if (sAccountant == null || sAccountant.length() == 0) {
				throw new NullPointerException("W pliku konfiguracyjnym nie ustawiono parametru P0008.OF.ksiegowa");
			}
			processContext.put("ksiegowa", sAccountant);	
			
			// This is a string comparison with both bounds excluded. For digit strings of equal
			// length it orders them like numbers.
			if (sDiaryNr.compareTo("08031761") > 0 && sDiaryNr.compareTo("08039999") < 0)
			{
				processContext.put("status", "ArchiwumOld");
			}
		} else {
			logger.error("Diary nr has no value");
		}
		
		if(sRegisterDate == null || sRegisterDate.length() == 0) {
			// An empty register date defaults to today in yyyy-MM-dd form.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			sRegisterDate = sdf.format(new Date());
			processContext.put("data_rejestracji", sRegisterDate);
			logger.info("Register data: " + sRegisterDate);
		}
		
		if(sAccountingDate == null || sAccountingDate.length() == 0) {	
			// A failure is only logged at debug level, and data_ksiegowania stays empty.
			try {
				sAccountingDate = OFTools.getAccountingDate(sDiaryNr);
				processContext.put("data_ksiegowania", sAccountingDate);	
			} catch (Exception e) {
				logger.debug("Wystapil blad podczas pobierania daty ksiegowania na podstawie numeru dziennika / movex : " + sDiaryNr);
				logger.debug(e.getCause(), e);	
			}
		}
		
		// This single write-back persists everything put into processContext above.
		processService.setProcessContext(sProcessId, processContext);
	}
	
	/**
	 * Returns the accounts assigned to the person or to 'wszyscy', sorted by konto. Null accounts
	 * are skipped and the first description per account is kept. Account numbers are used whole,
	 * without cutting at a dot.
	 */
	private static List<String> getAccountsWithDescription(String sResponsible) {
		List<String> accounts = new ArrayList<String>();
		List<String> accountsWithDescription = new ArrayList<String>();
		
		// zapytanie do bazy
		String query =  String.format("SELECT konto, opis FROM pm_custom_konta WHERE (odpowiedzialny='%s') OR (odpowiedzialny='wszyscy') ORDER BY konto", sResponsible.replace("'", "''"));
		logger.info("Query - accounts for responsible person: " + query);

		// wykonanie zapytania
		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder(query);
		builder.addScalar("konto", StandardBasicTypes.STRING);
		builder.addScalar("opis", StandardBasicTypes.STRING);
		List<Map<String,Object>> data = finder.find(builder);
		for(Map<String, Object>  daneZapisu: data)
		{
			String sAccount = (String) daneZapisu.get("konto");
			String sDescription = (String) daneZapisu.get("opis");
			if (sAccount == null)
			{
				continue;
			}
			if (!accounts.contains(sAccount)) {
				accounts.add(sAccount);
				accountsWithDescription.add(String.format("%s - %s", sAccount, sDescription));
			}
		}
		return accountsWithDescription;
	}
	
	/**
	 * Returns distinct, non-null departments in the order the query sorts them.
	 */
	private static List<String>  getDepartments() {
		List<String> departments = new ArrayList<String>();
		
		// zapytanie do bazy
		String query = "SELECT wydzial FROM pm_custom_wydzial ORDER BY wydzial";

		// wykonanie zapytania
		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder(query);
		builder.addScalar("wydzial", StandardBasicTypes.STRING);
		List<Map<String,Object>> data = finder.find(builder);
		for(Map<String, Object>  daneZapisu: data)
		{
			String sDepartment = (String) daneZapisu.get("wydzial");
			if (sDepartment == null || departments.contains(sDepartment))
			{
				continue;
			}
			departments.add(sDepartment);
		}
		return departments;
	}
	
	/**
	 * Returns distinct, non-null institutions in sorted order, following the same pattern as
	 * getDepartments.
	 */
	private static List<String>  getInstitutions() {
		List<String> institutions = new ArrayList<String>();
		
		// zapytanie do bazy
		String query = "SELECT zaklad FROM pm_custom_zaklad ORDER BY zaklad";

		// wykonanie zapytania
		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder(query);
		builder.addScalar("zaklad", StandardBasicTypes.STRING);
		List<Map<String,Object>> data = finder.find(builder);
		for(Map<String, Object>  daneZapisu: data)
		{
			String sInstitution = (String) daneZapisu.get("zaklad");
			if (sInstitution == null || institutions.contains(sInstitution))
			{
				continue;
			}
			institutions.add(sInstitution);
		}
		return institutions;
	}
}
