/*
 * Static helpers for workflow process code. They rewrite and convert process-context maps, look up
 * users, positions and roles, send template e-mails, attach generated documents to a process and
 * delegate DOCX generation. The methods hold no state beyond the shared logger, so they can be
 * called in any order. Several map helpers change the caller's map in place and return that same
 * map. Only getUserByLogin catches exceptions: it logs them and returns null.
 */
package com.valdador.pwfl.client.processes.obslugawypadkow.tools;

import com.talrarex.CUF.util.extension.SendTemplateEmail;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.PositionFinder;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.structure.RoleService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

public class MBTools {
	/**
	 * Writes the new flow name into the given map: 'Założenia projektu umowy' becomes 'Tworzenie
	 * umowy'. A missing key reads as the text 'null', which matches neither name, so the map stays
	 * unchanged.
	 */
	public static Map<String, Object> replaceOldTypeOfFlow(Map<String, Object> map) {
		String sposob_obiegu = String.valueOf(map.get("sposob_obiegu"));
		
		if(sposob_obiegu.equals("Założenia projektu umowy")) {
		
			map.put("sposob_obiegu", "Tworzenie umowy");
		}
		if(sposob_obiegu.equals("Założenia projektu aneksu")) {
			map.put("sposob_obiegu", "Tworzenie aneksu");
		}
		return map;
	}
	
	/**
	 * Copies each entry into a new HashMap by calling toString on its value, so every value must
	 * be non-null.
	 */
	public static Map<String,String> convertMapFromStringObjectToStringString(Map<String, Object> oldMap){
		Map <String, String> ret = new HashMap<String, String>();

		  for (String key : oldMap.keySet()) {

		        ret.put(key, oldMap.get(key).toString());

		    }

		    return ret;
	}

	public static Logger log = Logger.getLogger(MBTools.class);

	/**
	 * Callers must check for null, because a failed lookup is only logged at debug level.
	 */
	public static User getUserByLogin(String sLogin) {
		// I. pobranie intendencji na podstawie określonego loginu :
		User user = null;
		try {

			UserFinder userFinder = FinderFactory.getUserFinder();
			user = userFinder.findByUserName(sLogin);
		} catch (Exception e) {
			log.debug("Wystapil blad podczas wykonywania funkcji getUserByLogin");
			log.debug(e.getCause(), e);

		}
		return user;
	}
	/**
	 * Scans every user and keeps the last one whose full name equals the text exactly. When none
	 * match, it returns a new, empty User rather than null.
	 */
	public static User getUserByRealName(String userRealName) {
		log.debug("Wywołuje funkcję getUserByRealName na podstawie imienia i nazwiska : " + userRealName);
		User properUser = new User();
		UserFinder userFinder = FinderFactory.getUserFinder();
		List <User> users = userFinder.getAll();
		for (User currentUser : users) {
			String currentUserRealName = currentUser.getFullName();
			if (currentUserRealName.equals(userRealName)) {
				properUser = currentUser;
				log.debug("Funkcja zwróciła obiekt odpowiedniego użytkownika");
				}
		}
		return properUser;
	}
	/**
	 * Resolves the role from the package, process definition and role ids, then collects the user
	 * names of all holders of that role's numeric id. An empty list means the role has no holders.
	 */
	public static ArrayList<String> getPersonsWithRole(String sPackageId, String sProcessDefId, String sRoleId) {
		log.debug(" ****** Przystepuje do wykonania funkcji pobierajacej osoby po roli ****** ");
		ArrayList <String> personsLogins = new ArrayList<String>();
		RoleService roleService = ServiceFactory.getRoleService();
		UserFinder userFinder = FinderFactory.getUserFinder();
		log.debug(" ****** Pobieram osoby o roli : " + sRoleId + " dla id pakietu : " + sPackageId + " oraz process definition id " + sProcessDefId + "  ****** ");
		Role role = roleService.getRole(sPackageId, sProcessDefId, sRoleId);
		Long lRoleId = role.getId();
		List <User> usersWithRole = userFinder.findByRoleId(lRoleId);
		for (User currentUser : usersWithRole) {
			personsLogins.add(currentUser.getUserName());
		}
		log.debug(" ****** Pobralem loginy : " + personsLogins.size() + " osob ****** ");
		return personsLogins;
	}
	/**
	 * Uses the JVM default time zone. A new formatter is built on each call, so none is shared
	 * between threads.
	 */
	public static String returnCurrentDate() {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		return dateFormat.format(date);
	}
	/**
	 * Joins the symbols of all positions held by the login and drops the trailing separator. For
	 * example, positions A and B give 'A;B;' and then 'A;B'. A login with no positions yields an
	 * empty string.
	 */
	public static String getUserPositionSymbol(String sUserName) {
		log.debug("****** Przystepuje do wykonania funkcji pobierajacej stanowiska dla osoby o zadanym loginie : " + sUserName  +" ****** ");
		String sUserPositionSymbol = "";
		PositionFinder positionFinder = FinderFactory.getPositionFinder();
		List <Position> positionList = positionFinder.findByUserName(sUserName);
		for (Position currentPosition : positionList) {
			sUserPositionSymbol = sUserPositionSymbol + currentPosition.getSymbol() + ";";
			
		}
		if (sUserPositionSymbol.endsWith(";")) {
			sUserPositionSymbol = sUserPositionSymbol.substring(0,  sUserPositionSymbol.length()-1);
		}
		log.debug("***** Osoba o loginie : " + sUserName  + " ma stanowisko : " + sUserPositionSymbol + "  ****** ");
		return sUserPositionSymbol;
}
	public static User getUsersByPosition(String sPositionId) {
		PositionFinder positionFinder = FinderFactory.getPositionFinder();
		Position position = positionFinder.findBySymbol(sPositionId, "user");
		return position.getUser();
	}
	
	public static String getUserEmail(User user) {
		return user.getEmail();
	}
	/**
	 * split drops trailing empty parts, so 'a;b;' gives [a, b], while '' gives one empty element.
	 * The list from Arrays.asList has a fixed size, so add or remove on it throws
	 * UnsupportedOperationException.
	 */
	public static List <String> returnListOfValuesFromStringWhichContainsSemicolon(String sSemicolonString){
		List <String> values = new ArrayList<String>();
		String [] arrayOfStrings = sSemicolonString.split(";");
		values = Arrays.asList(arrayOfStrings);
		return values;
	}
	private static HashMap<String, String> fillEmailContentMapWithVariablesFromProcessContext (Map<String, Object> processContextMap){
		HashMap<String, String> emailContentMap = new HashMap<String, String>();
		Set <String> keys = processContextMap.keySet();
		for (String currentKey : keys) {
			emailContentMap.put("@" + currentKey + "@", String.valueOf(processContextMap.get(currentKey)));
		}
		return emailContentMap;
	}
	public static void sendEmail(String sUserEmail, String sHTMLTemplate, String sEmailSubject, Map<String, Object> processContextMap) {
		log.debug("Rozpoczynam dzialanie funkcji wysylajacej email na adres : " + sUserEmail + " o tytule : " + sEmailSubject);
		HashMap<String, String> emailContentMap = new HashMap<String, String>();
		emailContentMap = fillEmailContentMapWithVariablesFromProcessContext(processContextMap);
		SendTemplateEmail.Send(sUserEmail, sHTMLTemplate, sEmailSubject, emailContentMap);
		log.debug("Zakonczylem funkcje wysylajaca e-mail na adres : " + sUserEmail + " o tytule : " + sEmailSubject);
	}
	/**
	 * Counts null, '' and any object whose String.valueOf is 'null' as empty. So the literal text
	 * 'null' is empty, but a single space is not.
	 */
	public static boolean isNullOrEmpty (Object object) {
		boolean isNullOrEmpty = false;
		if (StringUtils.isEmpty(object)) {
			isNullOrEmpty = true;
		}
		if(String.valueOf(object).equals("null")) {
			isNullOrEmpty = true;
		}
		if (String.valueOf(object).equals("")) {
			isNullOrEmpty = true;
		}
		return isNullOrEmpty;
	}
	/**
	 * Resolves the class name to its id, then finds the archived document for the file id within
	 * that class. It attaches the document to the process and activity as the fixed user 'admin'.
	 * Both the class and the document must exist.
	 */
	public static void attachDocumentToProcess(Long archivePdfFileId, String sProcessId, String sActivityId, String docClassName) {
		log.debug("Podpinam dokument o id : " + String.valueOf(archivePdfFileId) + " dla processId " + sProcessId + " i activityId : " + sActivityId);
		DocumentService documentService = ServiceFactory.getDocumentService();
		DocumentFinder documentFinder = FinderFactory.getDocumentFinder();
		DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
		DocumentClass documentClass = documentClassService.getDocumentClass(docClassName);
		Long docClassId = documentClass.getId();
		WfDocument wfDocument = documentFinder.findByFileId(archivePdfFileId, docClassId);
		Long wfDocumentId = wfDocument.getId();
		documentService.attachDocumentToProcess(wfDocumentId, docClassId, "admin", sProcessId, sActivityId);
		log.debug("Zakonczylem funkcje podpinającą wygenerowany dokument");
	}
	/**
	 * Strips one leading 'P': 'P123' becomes '123', 'PP1' becomes 'P1', and '123' stays unchanged.
	 * A missing key is stored back as the text 'null'.
	 */
	public static Map<String, Object> removePFromProjectNumber(Map<String, Object> map){
		String sProjectNumber = String.valueOf(map.get("nr_projektu"));
		log.debug("Numer projektu to : " + sProjectNumber );
		if (sProjectNumber.startsWith("P")) {
			sProjectNumber = sProjectNumber.substring(1, sProjectNumber.length());
		}
		log.debug("Numer projektu po usunieciu litery P : " + sProjectNumber);
		map.put("nr_projektu", sProjectNumber);
		return map;
	}
	/**
	 * Returns the file id produced by PrepareDocCustom.createDocx. Note that the process id is
	 * passed last there.
	 */
	public static Long generateDocxTemplate(String sDOCXTemplate, String DOCUMENT_CLASS_NAME, Map<String, Object> processContextMap, String sProcessId, Map<String, Object> optionalParameters) {
		log.debug("Przystępuje do wykonania funkcji : generateDocxTemplate()");
		Long archivePdfFileId = PrepareDocCustom.createDocx(sDOCXTemplate, DOCUMENT_CLASS_NAME, processContextMap, optionalParameters, sProcessId);
		if (archivePdfFileId == Long.valueOf("-1")) {
			log.debug("Wystapil blad podczas generowania pliku docx");
		}
		log.debug("Funkcja zwraca fileId o wartosci : " + archivePdfFileId);
		return archivePdfFileId;
	}
	}
