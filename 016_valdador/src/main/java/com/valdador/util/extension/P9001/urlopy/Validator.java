/*
 * Checks a leave-request form by reading its dates, leave type, circumstance, requester login and
 * working-days flag from the form variables. It first rejects an end date earlier than the start,
 * then compares the requested day count with the balance from UserHolidayService. Only if neither
 * check set a message does it search the existing processes of the same requester for an
 * overlapping date range. Any message is reported as a single global error, and the end-date
 * problem is also attached as a field error.
 */
package com.valdador.util.extension.P9001.urlopy;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.pwfl.search.LogicOperator;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.search.GroupIndexFilter;
import com.valdador.pwfl.workflow.process.search.IndexFilter;
import com.valdador.pwfl.workflow.process.search.SimpleIndexFilter;
import com.valdador.util.extension.P9001.tools.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja formularza rejestracji umowy")
public class Validator implements CustomValdadorFormValidator {

	private static Logger log = Logger.getLogger(Validator.class);

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {
		log.debug("Uruchamiam walidację dla procesu wniosków urlopowych");

		// An empty string means no problem found; each later check overwrites it, so only the last
		// message set is reported.
		String result = "";

		/**
		 * Pobranie zmiennych procesowych
		 */
		Map<String, String> formData = customActivityForm.getVariables();
		
		Calendar cDataRozpoczeciaUrlopu = Calendar.getInstance();
		Calendar cDataZakonczeniaUrlopu = Calendar.getInstance();
		
		try {
			
			// Any exception in this block, including parse failures and a non-numeric balance,
			// lands in the catch below and replaces the result with a generic message.
			cDataRozpoczeciaUrlopu.setTime(Tools.convertDateFromStringToDate(formData.get("data_rozpoczecia_urlopu")));
			cDataZakonczeniaUrlopu.setTime(Tools.convertDateFromStringToDate(formData.get("data_zakonczenia_urlopu")));
			
			// before is strict, so a one-day leave with equal start and end dates passes.
			if (cDataZakonczeniaUrlopu.before(cDataRozpoczeciaUrlopu)) {
				// The field error is kept even if the balance check below replaces result with its
				// own message.
				validationErrors.addFormFieldError("data_zakonczenia_urlopu","Data zakończenia urlopu nie może być wcześniejsza od daty rozpoczęcia urlopu");
				result = "Sprawdź formularz";
			}
			
			String sRodzajUrlopu = formData.get("rodzaj_urlopu");
			String sOkolicznosc = formData.get("okolicznosc");
			String sWnioskujacyLogin = formData.get("osoba_wnioskujaca_login");
			String sLiczoneWDniachRoboczych = formData.get("liczone_w_dniach_robocz");
			
			UserHolidayService userHolidayService = new UserHolidayService(sWnioskujacyLogin);
			
			String sDostepneDniUrlopu = userHolidayService.getDayNoByUserNameAndHolidayType(sRodzajUrlopu, sOkolicznosc, cDataRozpoczeciaUrlopu.getTime(), cDataZakonczeniaUrlopu.getTime());
			double dIloscDniUrlopu = UserHolidayService.daysBeetween(sLiczoneWDniachRoboczych,cDataRozpoczeciaUrlopu,cDataZakonczeniaUrlopu);
			// The comma is swapped for a dot so a balance such as "4,5" parses as 4.5.
			Double dDostepneDniUrlopu = Double.parseDouble(sDostepneDniUrlopu.replace(",","."));
			
			// A positive compare means more days are requested than available, e.g. 5 requested
			// against 4.5 gives an error, while 4.5 against 4.5 passes.
			if(Double.compare(dIloscDniUrlopu,dDostepneDniUrlopu) > 0) {
				result = "Nie ma wystarczającej ilości dni urlopowych";
			}		
			
			cDataRozpoczeciaUrlopu.setTime(Tools.convertDateFromStringToDate(formData.get("data_rozpoczecia_urlopu")));
			
			// The overlap search runs only when no earlier check produced a message.
			if(result.isEmpty()) {
				result = getRegistredApplicationInTheSameDays(cDataRozpoczeciaUrlopu, cDataZakonczeniaUrlopu, sWnioskujacyLogin);
			}
				
		} catch (Exception ex) {
			// Logowanie
			log.error("Nie powiodła się walidacja wolnych dni " + ex.getMessage(), ex);
			result = "Nie powiodła się walidacja wolnych dni. Sprawdź formularz";
		}
		
		// At most one global error is added per validation.
		if(!result.isEmpty()) {
			validationErrors.addGlobalError(result);
		}
	}
	
	/**
	 * Returns an empty string when nothing overlaps, otherwise a message with the found request's
	 * identifier; exceptions propagate to the catch in validate.
	 */
	private String getRegistredApplicationInTheSameDays(Calendar cDataRozpoczeciaUrlopu, Calendar cDataZakonczeniaUrlopu, String sWnioskujacyLogin) throws Exception {
		
		String sResult = "";
		
		log.debug(Tools.convertDateFromDateToString(cDataRozpoczeciaUrlopu.getTime()));
		/**
		 * Finder umożliwiający wykonywanie wyszukiwań po zadanych filtrach
		 */
		com.valdador.pwfl.workflow.process.ProcessFinder processFinder = FinderFactory.getProcessFinder();
		/**
		 * Ustawiamy filtr wyszukujący po wartości indeksu.
		 */
		List<IndexFilter> filters = new ArrayList<>();
		// The resulting filter is login AND (status A OR status B), so only this requester's
		// processes in either of the two statuses are searched.
		GroupIndexFilter groupIndexFilterStatus = new GroupIndexFilter(LogicOperator.OR);
		groupIndexFilterStatus.addFilter(new SimpleIndexFilter("status_wniosku_w_proces", "w potwierdzeniu odbycia urlopu"));
		groupIndexFilterStatus.addFilter(new SimpleIndexFilter("status_wniosku_w_proces", "potwierdzony"));

		GroupIndexFilter groupIndexFilterAll = new GroupIndexFilter(LogicOperator.AND);
		groupIndexFilterAll.addFilter(new SimpleIndexFilter("osoba_wnioskujaca_login", sWnioskujacyLogin));
		groupIndexFilterAll.addFilter(groupIndexFilterStatus);

		filters.add(groupIndexFilterAll);
		List<com.valdador.pwfl.workflow.process.Process> processes = processFinder.findByIndexes("box_urlopy", filters,
				new String[] {});
		
		
		com.valdador.pwfl.workflow.process.ProcessService processService = ServiceFactory.getProcessService();
		// These two calendars are reused across iterations; setTime overwrites them for each
		// process.
		Calendar cZnalezionaDataRozpoczeciaUrlopu = Calendar.getInstance();
		Calendar cZnalezionaDataZakonczeniaUrlopu = Calendar.getInstance();
		log.debug(Tools.convertDateFromDateToString(cDataRozpoczeciaUrlopu.getTime()));
		for (com.valdador.pwfl.workflow.process.Process process : processes) {
			Map<String,Object> findContextMap = processService.getProcessContext(process.getProcessId());
			
			// The context values are cast to String, so a value of another type throws
			// ClassCastException, which validate turns into the generic message.
			cZnalezionaDataRozpoczeciaUrlopu.setTime(Tools.convertDateFromStringToDate((String)findContextMap.get("data_rozpoczecia_urlopu")));
			cZnalezionaDataZakonczeniaUrlopu.setTime(Tools.convertDateFromStringToDate((String)findContextMap.get("data_zakonczenia_urlopu")));
					
			// Zakresy pokrywają się, gdy każdy zaczyna się nie później niż kończy się drugi
			if(cDataRozpoczeciaUrlopu.getTimeInMillis() <= cZnalezionaDataZakonczeniaUrlopu.getTimeInMillis()
					&& cDataZakonczeniaUrlopu.getTimeInMillis() >= cZnalezionaDataRozpoczeciaUrlopu.getTimeInMillis()) {
				// Boundaries are inclusive: a request for 10–14 against a found 14–20 gives 10 ≤
				// 20 and 14 ≥ 14, so sharing a single day counts as overlap.
				sResult = "W systemie zarejestrowany jest wniosek urlopowy z pokrywającymi się daniami urlopu z obecnie składanym. Id wniosku to: " + (String)findContextMap.get("identyfikator_wniosku");
				// Only the first overlapping process is reported.
				break;
			}
		}
		return sResult;
	}
}
