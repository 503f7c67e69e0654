package com.valdador.pwfl.client.faktury.task;

import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.OrganizationalUnitFinder;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.client.company.CompanyEmployersFinderByRoles;
import com.valdador.pwfl.client.company.UserCompanyService;
import com.valdador.pwfl.client.tools.ClientSubstitution;
import com.valdador.pwfl.client.tools.ClientTools;
import com.valdador.pwfl.client.userfinder.ClientMPMFormatUserFinder;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

/**
 * Klasa zadania startu procesu.
 * 
 */
public class StartProcess {

	public static Logger log = Logger.getLogger(StartProcess.class);

	/**
	 * Both conditions compare for equality, so "%" or "_" inside a directory name or company symbol
	 * are matched literally.
	 */
	private static String QUERY_USER_MAPPING = "select username from pm_client_directory_mapping where "
			+ "directory_name = :directory and "
			+ "company_symbol = :company";

	/**
	 * Metoda inicjująca transakcję startu procesu.
	 * 
	 * @param transaction
	 *            - transakcja .
	 * @param processId
	 *            - iD procesu .
	 * @param activityId
	 *            - ID zadania .
	 * @throws Exception
	 * 
	 */
	public static void execute(AppParameter transaction, AppParameter processId,
			AppParameter activityId) throws Exception {
		String sProcessId = (String) processId.the_value;
		String sActivityId = (String) activityId.the_value;

		ProcessService ps = ServiceFactory.getProcessService();
		Map<String, Object> context = ps.getProcessContext(sProcessId);
		// A non-empty nr_barcode marks a scanned invoice; the variable must not be null.
		boolean scanBefore = checkDocumentScanBefore(context);
		if (scanBefore) {
			OrganizationalUnit companyUnit = getCompanyUnitFromBarcode(context);
			// An unknown company symbol marks the process as "Błędny BARCODE" and deletes all its
			// documents; company and registering users stay unset.
			if(companyUnit == null){
				context.put("status_procesu", "Błędny BARCODE");
				removeDocumentByProcessId(sProcessId);
			}else{
				setCompanyUnitProcessValues(context, companyUnit);
				setRegisterUsers(sProcessId, sActivityId, context, companyUnit);
			}
		} else {
			// Without a barcode the company data come from the registering user.
			String initiatorId = (String) context.get("rejestrujacy_login");
			UserCompanyService ucs = new UserCompanyService(initiatorId);
			ucs.setCompanyDataInContext(context, "recepcja");
		}
		// Saved in every branch, including the bad barcode case.
		ps.setProcessContext(sProcessId, context);
	}

	/**
	 * Metoda sprawdzająca czy wcześniej zeskanowano fakturę.
	 * 
	 * @param context
	 *            - zmienne procesowe .
	 * @return true - gdy podano numer barcode; false - gdy numer jest pusty.
	 * 
	 */
	private static boolean checkDocumentScanBefore(Map<String, Object> context) {
		boolean scanBefore = false;
		String barcode = (String) context.get("nr_barcode");
		// Also records faktura_skanowana = "TAK"; nothing is written when the barcode is empty.
		if (!barcode.isEmpty()) {
			scanBefore = true;
			context.put("faktura_skanowana", "TAK");
		}
		return scanBefore;
	}

	/**
	 * Metoda usuwająca powiązane dokumenty z procesem.
	 * 
	 * @param sProcessId
	 *            - ID procesu.
	 * 
	 */
	private static void removeDocumentByProcessId(String sProcessId) {
		DocumentFinder finder = FinderFactory.getDocumentFinder();
		List<WfDocument> documentsInProcess = finder.getDocumentsFromProcess(sProcessId);
		DocumentService ds = ServiceFactory.getDocumentService();
		for(WfDocument document: documentsInProcess){
			ds.deleteDocument(document);
		}
	}

	/**
	 * Metoda pobierająca jednostkę spółki na podstawie symbolu z numeru barcode.
	 * 
	 * @param context
	 *            - zmienne procesowe .
	 * @return jednostka organizacyjna spółki lub null.
	 * 
	 */
	private static OrganizationalUnit getCompanyUnitFromBarcode(Map<String, Object> context) {
		String barcodeNo = (String) context.get("nr_barcode");
		log.debug("barcodeNo: " + barcodeNo);
		// The company symbol is the text before the first underscore, e.g. "ABC_0042" gives "ABC";
		// a barcode without one is used whole.
		String[] aBarcodeNo = barcodeNo.split("_");
		String companySymbol = aBarcodeNo[0];

		OrganizationalUnitFinder finder = FinderFactory
				.getOrganizationalUnitFinder();
		return finder.findBySymbol(companySymbol);
	}

	/**
	 * Metoda ustawiająca zmienne procesowe.
	 * 
	 * @param context
	 *            - zmienne procesowe .
	 * @param companyUnit
	 *            - obiekt {@link OrganizationalUnit} .
	 * 
	 */
	private static void setCompanyUnitProcessValues(
			Map<String, Object> context, OrganizationalUnit companyUnit) {
		context.put("spolka", companyUnit.getName());
		context.put("spolka_symbol", companyUnit.getSymbol());

	}

	/**
	 * Metoda ustawiająca odpowiednie uprawnienia zastępstwa zadania.
	 * 
	 * @param processId
	 *            - id procesu .
	 * @param activityId
	 *            - id zadania .
	 * @param context
	 *            - zmienne procesowe .
	 * @param companyUnit
	 *            - obiekt {@link OrganizationalUnit}
	 * 
	 */
	private static void setRegisterUsers(String processId, String activityId,
			Map<String, Object> context, OrganizationalUnit companyUnit) {
		String userIds = "";
		String symbol = companyUnit.getSymbol();
		// CHG companies route registration to one user picked by directory name; other companies
		// get every "recepcja" user.
		if (ClientTools.companyUseCHG(symbol)) {
			String directoryName = (String) context.get("nazwa_katalogu");
			userIds = getUserByDirectoryMapping(directoryName, symbol);
			log.debug("directoryName: " + directoryName + ", userId: " + userIds);
		} else {
			CompanyEmployersFinderByRoles finder = new CompanyEmployersFinderByRoles(
					symbol, "recepcja");
			ClientMPMFormatUserFinder formater = new ClientMPMFormatUserFinder(
					finder);
			userIds = formater.getMPMFormat();
		}
		ClientSubstitution cs = new ClientSubstitution(processId, activityId,
				"rejestrujacy_login", "rejestrujacy", symbol);
		// setSubstitutionsInContext is given the map already holding the new login list.
		context.put("rejestrujacy_login", userIds);
		cs.setSubstitutionsInContext(context);

	}

	/**
	 * Metoda odpowiedzialna za zapytanie SQL pobierające użytkownika z bazy.
	 * 
	 * @param directoryName
	 *            - nazwa katalogu .
	 * @param company
	 *            - symbol spółki .
	 * @return Nazwa użytkownika
	 * 
	 */
	private static String getUserByDirectoryMapping(String directoryName,
			String company) {
		SQLBuilder builder = new SQLBuilder(QUERY_USER_MAPPING);
		builder.addScalar("username", StandardBasicTypes.STRING);

		Map<String, Object> condition = new HashMap<>();
		condition.put("company", company);
		condition.put("directory", directoryName);
		builder.setParameters(condition);

		SQLFinder finder = FinderFactory.getSQLFinder();
		List<Map<String, Object>> result = finder.find(builder);
		// Exactly one mapping row is required; none or several stop the task with an exception.
		if (result.size() != 1) {
			throw new IllegalStateException(
					"W tabeli "
							+ "pm_client_directory_mapping"
							+ " brakuje wpisu dla spółki: '" + company
							+ "' i katalogu: '" + directoryName + "'");
		}

		String username = (String) result.get(0).get("username");
		// The mapped name must also exist as a user; otherwise the company's DEFAULT row is tried,
		// then "admin".
		User user = FinderFactory.getUserFinder().findByUserName(username);
		if (user == null) {
			log.debug("Nie można znaleźć użytkownika " + username + " w systemie.");
			// The same builder and parameter map are reused; only the directory changes.
			condition.put("directory", "DEFAULT");
			builder.setParameters(condition);
			// Unlike the first lookup, the row count is not checked: with several DEFAULT rows the
			// first is used, with none "admin" is used.
			List<Map<String, Object>> defResult = finder.find(builder);
			String defUserName = defResult.isEmpty() ? null
					: (String) defResult.get(0).get("username");
			User defaultUser = defUserName == null ? null
					: FinderFactory.getUserFinder().findByUserName(defUserName);
			if (defaultUser == null) {
				log.debug("Zadanie zostanie przekierowane do użytkownika admin");
				return "admin";
			} else {
				log.debug("Zadanie zostanie przekierowane do użytkownika " + defUserName);
				return defaultUser.getUserName();
			}
		}
		// Returns the name held by the user found.
		return user.getUserName();
	}

}
