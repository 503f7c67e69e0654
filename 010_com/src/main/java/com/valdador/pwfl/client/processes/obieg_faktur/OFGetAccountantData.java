/*
 * Workflow tool step that fills three outputs for an invoice: the accountant, the account list and
 * the superior of the responsible person. It first derives an invoice genre from the account
 * number and the activity's iar_project value. It then looks up accountants for the responsible
 * person, type and genre, and falls back to wildcard rows when none match. It builds a
 * deduplicated "account - description" list from two tables. When no superior was passed in, it
 * resolves one through a person-specific or 'default' mapping and then a user table.
 */
package com.valdador.pwfl.client.processes.obieg_faktur;

import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

/**
 * Przypisuje osobę księgującą, listę kont oraz przełożonego osoby
 * merytorycznej.
 * 
 * @input Odpowiedzialny
 * @input Nr Dziennika
 * @input Nr Konta
 * @output Ksiegowa
 * @output Lista Kont
 * @output Przelozony
 */
public class OFGetAccountantData {
	private static Logger logger = Logger.getLogger(OFGetAccountantData.class);
	/**
	 * Account-number fragments that mark an invoice as an investment in isAnInvestment; the
	 * account input only has to contain one of them.
	 */
	private static String[] INVESTMENT_ACCOUNTS = {"118100", "128100", "118800", "128800"};

	public static void execute(
			AppParameter i_odpowiedzialny, 
			AppParameter i_nrDziennika, 
			AppParameter i_nr_konta, 
			AppParameter o_ksiegowa, 
			AppParameter o_listaKont,
			AppParameter o_przelozony,
			AppParameter i_processId, 
			AppParameter i_activityId) throws Exception
	{
		logger.info("Invoke OFGetAccountantData");
		// activity and process data
		String sProcessId = (String) i_processId.the_value;
		String sActivityId = (String) i_activityId.the_value;
		// Get services
		ActivityService activityService = ServiceFactory.getActivityService();
		// The activity context supplies iar_project, which getGenre needs before the accountant
		// query can be built.
		Map<String, Object> activityContextMap = activityService.getActivityContext(sProcessId, sActivityId);

		// input data
		String sResponsible = (String) i_odpowiedzialny.the_value;
		String sDiaryNr = (String) i_nrDziennika.the_value;
		String sAccountNr = (String) i_nr_konta.the_value;
		String sIARProject = (String) activityContextMap.get("iar_project");
		// The invoice type is fixed, so only the genre changes which accountant rows match.
		String sType = "Krajowa";
		// getGenre calls methods on both the account number and the project value, so both must be
		// non-null here.
		String sGenre = getGenre(sAccountNr, sIARProject);
		// The current output value is read as an input; if it is already set, the superior lookup
		// at the end is skipped and the value is left as it is.
		String sSuperior = (String) o_przelozony.the_value;

		// local variables
		List<String> accountantsList = new ArrayList<String>();
		List<String> accountsList = new ArrayList<String>();
		List<String> accountsWithDescriptionList = new ArrayList<String>();
		logger.info(String.format("Odpowiedzialny: %s", sResponsible));
		logger.info(String.format("Nr Dziennika: %s", sDiaryNr));
		logger.info(String.format("Nr Konta: %s", sAccountNr));
		logger.info(String.format("IAR Project:|%s|", sIARProject));

		// search for accountant
		SQLFinder finder = FinderFactory.getSQLFinder();
		// Doubling single quotes keeps a name with an apostrophe inside the SQL literal; the type
		// and genre come from code, not from user input.
		String sQuery = String.format("SELECT DISTINCT ksiegowa FROM pm_custom_podzial WHERE ((osoba_merytoryczna='%s') AND (typ_faktury='%s') AND (rodzaj_faktury='%s'))", StringUtils.replace(sResponsible, "'", "''"), sType, sGenre);

		SQLBuilder builder = new SQLBuilder(sQuery);
		builder.addScalar("ksiegowa", StandardBasicTypes.STRING);
		List<Map<String, Object>> data = finder.find(builder);
		// Rows for the specific person take precedence; the '*' rows are queried only when the
		// person has none.
		if (!data.isEmpty())
		{
			for (Map<String, Object> record : data)
			{
				accountantsList.add((String) record.get("ksiegowa"));
			}
		} else {
			// Rows with osoba_merytoryczna '*' act as the default accountants for this type and
			// genre.
			sQuery = String.format("SELECT DISTINCT ksiegowa FROM pm_custom_podzial WHERE ((osoba_merytoryczna = '*') AND (typ_faktury = '%s') AND (rodzaj_faktury='%s'))", sType, sGenre);
			logger.info("query:" + sQuery);
			builder = new SQLBuilder(sQuery);
			builder.addScalar("ksiegowa", StandardBasicTypes.STRING);
			data = finder.find(builder);

			for (Map<String, Object> record : data)
			{
				accountantsList.add((String) record.get("ksiegowa"));
			}
		}
		logger.info("accountantsList:" + accountantsList);
		// Accountants are joined with semicolons, e.g. "a;b"; if no rows match at all, the output
		// is an empty string.
		o_ksiegowa.the_value = StringUtils.join(accountantsList, ";");

		// get account list
		sQuery = "SELECT konto, opis FROM pm_custom_konta UNION SELECT konto, opis FROM pm_custom_dodatkowe_konta";
		builder = new SQLBuilder(sQuery);
		builder.addScalar("konto", StandardBasicTypes.STRING);
		builder.addScalar("opis", StandardBasicTypes.STRING);
		logger.info("query:" + sQuery);
		data = finder.find(builder);

		for (Map<String, Object> record : data)
		{
			String sOneAccount = (String) record.get("konto");
			String sOneDescription = (String) record.get("opis");
			if (sOneAccount != null) {
				// Keeps only the text before the first dot, e.g. "401.01" becomes "401". The first
				// description seen for each shortened number is the one shown.
				sOneAccount=  sOneAccount.split("\\.")[0];
				if (!accountsList.contains(sOneAccount)) {
					accountsList.add(sOneAccount);
					accountsWithDescriptionList.add(String.format("%s - %s", sOneAccount, sOneDescription));
				}
			}
			
		}
		// One "konto - opis" entry per line.
		o_listaKont.the_value = StringUtils.join(accountsWithDescriptionList, "\n");
		
		if (sSuperior == null || sSuperior == "" || sSuperior.length() == 0 ) {
			
			// Takes the text after the first "/", e.g. "grupa/jkowal" gives "jkowal"; without a
			// "/", indexOf returns -1 and the whole string is kept.
			String sSubstantivePerson = sResponsible.substring(sResponsible.indexOf("/") + 1);
			sQuery = String.format("SELECT DISTINCT osoba_przelozona FROM pm_custom_of_przelozeni WHERE osoba_merytoryczna='%s'", sSubstantivePerson.replace("'", "''"));
			logger.info("query:" + sQuery);
			builder = new SQLBuilder(sQuery);
			builder.addScalar("osoba_przelozona", StandardBasicTypes.STRING);
			data = finder.find(builder);
			
			if (!data.isEmpty()) {
				// If several superiors are mapped, only the first row returned is used.
				sSuperior = (String) data.get(0).get("osoba_przelozona");
			} else {
				logger.debug("Brak przełożonego dla osoby merytorycznej: " + sSubstantivePerson + ". Pobieram domyślnego przelozonego.");
				sQuery = "SELECT DISTINCT osoba_przelozona FROM pm_custom_of_przelozeni WHERE osoba_merytoryczna = 'default'";
				builder = new SQLBuilder(sQuery);
				builder.addScalar("osoba_przelozona", StandardBasicTypes.STRING);
				data = finder.find(builder);
				
				if(!data.isEmpty()) {
					sSuperior = (String) data.get(0).get("osoba_przelozona");
					logger.info("Domyślny przełożony: " + sSuperior);
				}
				else {
					logger.error("Brak domyślnego przełożonego.");
					// With neither a personal nor a default superior, the step fails with an
					// exception and no superior is written.
					throw new NullPointerException("Brak domyślnego przełożonego.");
				}
			}
			
			// The leading % matches any userid that ends with the superior's name, such as one
			// with a group prefix. If nothing matches, the plain name from the mapping table is
			// written instead.
			sQuery = "SELECT userid FROM usertable WHERE userid LIKE '%" + StringUtils.replace(sSuperior, "'", "''") + "'";
			builder = new SQLBuilder(sQuery);
			builder.addScalar("userid", StandardBasicTypes.STRING);
			data = finder.find(builder);
		
			if(!data.isEmpty()) {
				sSuperior = (String) data.get(0).get("userid");
				logger.debug("Login osobay przełożonej: " + sSuperior);
			}
			
			o_przelozony.the_value = sSuperior;
			logger.info("OFGetAccountantData finished succesful");
		}
	}

	/**
	 * Checks run in a fixed order: the warehouse-receipt text wins, then investment, otherwise
	 * cost. Example: account "118100" with a blank project matches the investment list and gives
	 * "Inwestycje".
	 */
	private static String getGenre(String accountNr, String iarProject) {
		if(accountNr.toLowerCase().contains("pz - przyjęcie magazynowe")) {
			return "Magazynowa";
		}
		// Semicolons are removed first, so a project value made only of ";" counts as blank.
		if(isAnInvestment(iarProject.replace(";", ""), accountNr)) {
			return "Inwestycje";
		}
		return "Kosztowa";
	}

	private static boolean isAnInvestment(String sIARProject, String sNrKonta) {
		// Any non-blank project makes the invoice an investment, whatever the account number.
		if (StringUtils.isNotBlank(sIARProject)) {
			return true;
		}
		for (String investmentAccount : INVESTMENT_ACCOUNTS) {
			if(sNrKonta.contains(investmentAccount)) {
				return true;
			}
		}
		return false;
	}
}
