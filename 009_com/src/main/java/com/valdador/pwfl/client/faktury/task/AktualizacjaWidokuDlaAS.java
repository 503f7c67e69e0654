/*
 * Builds one invoice header row from a workflow process context and saves it to a view through
 * ASViewService, unless a row with the same purchase document id and NO_REG status already exists.
 * execute looks up the registering user's AS code with an SQL query and joins the process
 * comments. It then converts the context's text, dates, amounts, flags and VAT rows with the
 * helpers below into an ASViewModel. The outcome is logged as an admin comment and stored as
 * status_procesu. The context is then written back to both the process and the activity.
 * Exceptions from building or saving the row are caught, so the write-back still happens.
 */
package com.valdador.pwfl.client.faktury.task;

import com.talrarex.CUF.util.extension.DynamicTableFunctions;
import com.valdador.pwfl.administration.user.exception.UserNotFoundException;
import com.valdador.pwfl.client.faktury.IdFaktury;
import com.valdador.pwfl.client.faktury.view.model.ASViewModel;
import com.valdador.pwfl.client.faktury.view.services.ASViewService;
import com.valdador.pwfl.client.tools.ClientTools;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.process.CommentService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;
import org.joda.time.DateTime;

/**
 * Aktualizuje widok przekazujacy dane dla AS
 */
public class AktualizacjaWidokuDlaAS {

	/**
	 * Every new row gets this status, and the duplicate check below matches on it as well.
	 */
	private static final String NOT_REG_STATUS = "NO_REG";
	private static final String STATUS_DODAWANIA_NAGLOWKA = "Status dodania danych nagłówka do widoku: ";
	private static final String STATUS_DODAWANIA_NAGLOWKA_DODANO = "Faktura %s została dodana do widoku.";
	private static final String STATUS_DODAWANIA_NAGLOWKA_NIE_DODANO = "Faktura %s już jest zarejestrowana w widoku. ";
	private static final String BLAD_ZAPISU_DANYCH_DO_WIDOKU = "Błąd zapisu danych nagłówka do widoku. Komunikat: ";
	private static final String CORRECTION_VALUE = "Dokument korygujący";
	public static Logger log = Logger.getLogger(AktualizacjaWidokuDlaAS.class);

	/**
	 * WfMOpen.Transaction tran,
	 * WfMOpen.String sProcessId - identyfikator procesu,
	 * WfMOpen.String sActivityId - identyfikator aktywnosci
	 */
	public static void execute(AppParameter transaction, AppParameter processId, AppParameter activityId) throws Exception {
		// These casts run before the try, so a non-String value ends execute without any
		// write-back to the context.
		String sProcessId = ((String) processId.the_value);
		String sActivityId = ((String) activityId.the_value);

		ProcessService ps = ServiceFactory.getProcessService();
		Map<String, Object> context = ps.getProcessContext(sProcessId);

		String userId = (String) context.get("rejestrujacy_login");

		// This is the success status, replaced below when a row already exists or any step throws.
		String processStatus = "Dane nagłówka zapisane w widoku";

		try {
			// Throws UserNotFoundException unless exactly one AS number matches the login, which
			// skips the save through the catch block.
			String asUserCode = getASUserCode(userId);
			String comments = getCommentsFromProcess(sProcessId);

			ASViewService asViewService = (ASViewService) SpringContext.getBean("asViewService");
			ASViewModel asViewModel = new ASViewModel();
			asViewModel.setKodUzytkownikaAS(asUserCode);
			asViewModel.setIdDokumentuZakupu((String) context.get("id_dokumentu"));
			asViewModel.setNrFaktury((String) context.get("nr_dokumentu"));
			// The registration time is the current moment; the existing-row lookup below leaves it out.
			asViewModel.setDataICzasRejestracji(getTimeStamp(Calendar.getInstance().getTime()));
			// A missing value makes removeWhiteSpaces fail, because StringUtils.split returns
			// null, and the catch block records the error.
			asViewModel.setNazwaDostawcy(removeWhiteSpaces((String) context.get("dostawca")));
			asViewModel.setNrDostawcy(removeWhiteSpaces((String) context.get("nr_dostawcy")));
			asViewModel.setAdresDostawcy(removeWhiteSpaces((String) context.get("adres")));
			asViewModel.setNipDostawcy(removeWhiteSpaces((String) context.get("nip")));
			asViewModel.setKodKontrahentaAS((String)context.get("kod_kontrahenta_as"));
			asViewModel.setKodKraju((String)context.get("kod_kraju"));
			asViewModel.setDataWystawienia(getDate(context.get("data_wystawienia_dokumentu")));
			asViewModel.setDataWplywu(getDate(context.get("termin_wplywu_dokumentu")));
			asViewModel.setDataSprzedazy(getDate(context.get("data_sprzedazy")));
			asViewModel.setWarunekPlatnosci((String) context.get("warunki_platnosci"));
			asViewModel.setTerminPlatnosci(getDate(context.get("Termin_platnosci")));
			// A missing amount becomes the text "null" and throws NumberFormatException, which the
			// catch block reports.
			asViewModel.setKwotaNetto(getCost(context.get("kwota_netto_waluta")));
			asViewModel.setKwotaBrutto(getCost(context.get("kwota_brutto_waluta")));
			asViewModel.setKwotaDoZaplaty(getCost(context.get("kwota_do_zaplaty")));
			asViewModel.setKodWaluty((String) context.get("kod_waluty"));
			asViewModel.setPozycjeVAT(getVATPositions(context));
			// Only the text before the first pipe is stored, so for example "PL01 | Main account"
			// gives "PL01".
			asViewModel.setKodKontaBankowego(getFirstPart((String) context.get("konto_bankowe")));
			asViewModel.setRodzajDokumentu((String) context.get("Rodzaj_dokumentu"));
			// A missing or non-"true" flag becomes false, because String.valueOf(null) is "null".
			asViewModel.setMalyPodatnik(getLogicValue(context.get("maly_podatnik")));
			asViewModel.setVatWPLN(getLogicValue(context.get("vat_w_pln")));
			asViewModel.setOdwrotneObciazenie(getLogicValue(context.get("odwrotne_obciazenie")));
			asViewModel.setKodDzialu(getFirstPart((String) context.get("dzial")));

			/* Set additional fields in case of corrected document */
			if (isCorrection((String) context.get("Rodzaj_dokumentu"))) {
				asViewModel.setNrFakturyPierwotnej((String) context.get("numer_faktury_korygowanej"));
				asViewModel.setDataFakturyPierwotnej(getDate(context.get("data_faktury_korygowane")));
			}

			asViewModel.setKomentarze(comments);
			asViewModel.setStatus(NOT_REG_STATUS);


			// An existing row matches on purchase document id and status NO_REG. Only when none
			// matches is a new row saved.
			if(asViewService.get(asViewModel.getIdDokumentuZakupu(), null, asViewModel.getStatus()) == null){
				log.debug("saving: " + asViewModel.toString());
				asViewService.save(asViewModel);

				//dodajemy kod uzytkownika AS do kontekstu
				context.put("kod_uzytkownika_as", asUserCode);

				ClientTools.addCommentAsAdmin(
						STATUS_DODAWANIA_NAGLOWKA + 
						String.format(STATUS_DODAWANIA_NAGLOWKA_DODANO, asViewModel.getIdDokumentuZakupu()),
						sActivityId, sProcessId);
			}else{
				processStatus = "Dane nagłówka nie zapisane w widoku";
				ClientTools.addCommentAsAdmin(
						STATUS_DODAWANIA_NAGLOWKA + 
						String.format(STATUS_DODAWANIA_NAGLOWKA_NIE_DODANO, asViewModel.getIdDokumentuZakupu()),
						sActivityId, sProcessId);
			}

		} catch (Exception ex) {
			processStatus = "Dane nagłówka nie zapisane w widoku";
			ClientTools.addCommentAsAdmin(BLAD_ZAPISU_DANYCH_DO_WIDOKU + ex.getMessage(), sActivityId, sProcessId);
			log.debug(ex.getMessage(), ex);
		}

		// This runs on every path that reaches it, so the status is saved even when the header was
		// not stored.
		context.put("status_procesu", processStatus);
		ps.setProcessContext(sProcessId, context);

		ActivityService as = ServiceFactory.getActivityService();
		as.setActivityContext(sProcessId, sActivityId, context);
	}

	/**
	 * Zwraca komentarze z procesu w postaci stringa wypelnionego odpowiednimi komentarzami rozdzielonymi 
	 * ; (srednik)
	 */
	private static String getCommentsFromProcess(String processId){

		// Joins the trimmed comments with semicolons, so for example [" a ", "b "] gives "a;b". An
		// empty list gives an empty string.
		StringBuffer comments = new StringBuffer("");

		CommentService cs = ServiceFactory.getCommentService();
		List<Comment> commentsList = cs.getCommentsForProcess(processId);

		for(int i=0;i<commentsList.size();i++){
			if(i == 0){
				comments.append(commentsList.get(i).getComment().trim());
			}else{
				comments.append(";" + commentsList.get(i).getComment().trim());
			}
		}

		return comments.toString();
	}

	private static String removeWhiteSpaces(String text){

		StringBuffer sb = new StringBuffer();

		// Splitting on a space drops empty pieces, so runs of spaces collapse and leading or
		// trailing spaces vanish. For example "  ABC   Sp. z o.o. " gives "ABC Sp. z o.o.".
		String splitedText[] = StringUtils.split(text," ");

		for(int i=0;i< splitedText.length;i++){
			if(i == 0){
				sb.append(splitedText[i].trim());
			}else{
				sb.append(" " + splitedText[i].trim());
			}
		}

		return sb.toString();
	}

	private static Timestamp getTimeStamp(Date date) {
		return new Timestamp(date.getTime());
	}

	/**
	 * Pobiera nr AS (nr uzytkownika) na podstawie tabeli pm_client_cust_as_user (na podstawie id uzytkownika pw_user)
	 * @throws UserNotFoundException
	 */
	private static String getASUserCode(String userId) throws UserNotFoundException {
		StringBuilder query = new StringBuilder();
		// DISTINCT merges identical rows, so only a login mapped to different AS numbers yields
		// more than one row.
		query.append("SELECT DISTINCT pw_user_login as user, as_user_number as as_user FROM pm_client_cust_as_user");
		query.append(" WHERE pw_user_login=:pw_user");

		SQLBuilder builder = new SQLBuilder(query.toString());
		builder.addScalar("user", StandardBasicTypes.STRING);
		builder.addScalar("as_user", StandardBasicTypes.STRING);

		Map<String, Object> condition = new HashMap<String, Object>();
		condition.put("pw_user", userId);

		builder.setParameters(condition);
		SQLFinder finder = FinderFactory.getSQLFinder();
		List<Map<String, Object>> result = finder.find(builder);

		// Both zero rows and several rows are rejected, so the code is returned only for one
		// unambiguous match.
		if (result.size() != 1){
			throw new UserNotFoundException("Wystapił problem z pobraniem nr AS użytkownika. "
					+"Prwadopodobnie użytkownik nie jest zapisany w tabeli "
					+"pm_client_cust_as_user lub znaleziono duplikat.");						
		}

		return (String) result.get(0).get("as_user");
	}


	private static Double getCost(Object object) throws NumberFormatException {
		// A decimal comma becomes a dot, so "1234,50" gives 1234.5. A thousands separator, as in
		// "1.234,50", leaves two dots and throws NumberFormatException.
		return Double.parseDouble(String.valueOf(object).replaceAll(",", "."));
	}

	private static Date getDate(Object object) {
		// The value must be a String in a format Joda's default ISO parser accepts; any other type
		// throws ClassCastException.
		return DateTime.parse((String) object).toDate();
	}

	/**
	 * Zwraca false lub true
	 * (true tylko dla wartosci "true", bez wzgledu na wielkosc liter)
	 */
	private static boolean getLogicValue(Object value) {
		String boolValue = String.valueOf(value);
		return Boolean.parseBoolean(boolValue);
	}

	private static String getFirstPart(String text) {
		// The limit -1 keeps trailing empty pieces, and element 0 always exists, so text without a
		// pipe is returned whole, trimmed.
		String[] splitedText = text.split("\\|", -1);
		return splitedText[0].trim();
	}

	/**
	 * Wyciaga dane z listy pozycji VAT i formatuje je tak ze wszystkie poszczegolne pola sa rozdzielone znakiem "," (przecinkiem), 
	 * natomiast poszczegolne wiersze listy rozdzielone sa znakiem ";" (srednikiem)
	 */
	private static String getVATPositions(Map<String,Object> context) {
		StringBuffer buf = new StringBuffer("");

		// The first three ids in VAT_POSITIONS_DECREE_IDS are read below as the net, VAT and tax
		// columns of each row.
		List<Map<String, String>> rows = DynamicTableFunctions.convertFromMapToListOfMaps(
				context, 
				IdFaktury.VAT_POSITIONS_DECREE_IDS);

		for (int i=0;i<rows.size();i++) {   	            	
			Map<String, String> row = rows.get(i); 	                
			String netValue = row.get(IdFaktury.VAT_POSITIONS_DECREE_IDS[0]);
			String vatValue = row.get(IdFaktury.VAT_POSITIONS_DECREE_IDS[1]);
			String taxValue = row.get(IdFaktury.VAT_POSITIONS_DECREE_IDS[2]);

			// A row with any of the three fields blank is skipped. A semicolon goes only before
			// rows after the first one written. For example, rows (100,00; 23; 23,00) and (50; 8;
			// 4) as net, VAT and tax give "23,100.0,23.0;8,50.0,4.0", because the amounts print as
			// Double.
			if(!StringUtils.isBlank(vatValue) && !StringUtils.isBlank(netValue) && !StringUtils.isBlank(taxValue)){
				if(buf.length() > 0){
					buf.append(";");
				}
				buf.append(vatValue).append(",").append(getCost(netValue)).append(",").append(getCost(taxValue));
			}
		}
		return buf.toString();
	}

	/**
	 * Sprawdza czy podany rodzaj dokumentu jest dokumentem korygujacym
	 */
	private static boolean isCorrection(String correctionValue) {
		// The match is exact and case-sensitive, and a null argument throws NullPointerException.
		if(correctionValue.equals(CORRECTION_VALUE)){
			return true;
		}
		return false;
	}
}
