/*
 * Spring controller that looks up a currency rate before a given date and generates a document
 * from a company-specific template, attaching it to the process. It also returns decree rows taken
 * from the process context, maps a login to its as_user_number, and computes a payment due date
 * from a stored payment condition. Database reads go through SQLFinder with SQLBuilder named
 * parameters, process data comes from ProcessService contexts, and each endpoint wraps its answer
 * in a map or list for the response body.
 */
package com.valdador.pwfl.client.servlet;

import com.valdador.pwfl.client.tools.ClientDocumentGenerator;
import com.valdador.pwfl.client.tools.ClientParserTools;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.type.StandardBasicTypes;
import org.joda.time.DateTime;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/faktury")
public class Faktury {


	private static Logger log = Logger.getLogger(Faktury.class);

	@ResponseBody
	@RequestMapping(value = "getCurrency", method = RequestMethod.GET)
	public Map<String,String> getCurrencyExchane(String currency, String date) {

		Map<String,String> result = new HashMap<String,String>();

		String cureencyExchange = getCurrencyExchange(currency,date);
		
		result.put("currencyExchange", cureencyExchange);
		return result;
	}


	/**
	 * Picks the single most recent rate dated strictly before exchangeDate, matching the code
	 * case-insensitively through ilike; exchangeDate must be in YYYY-MM-DD form.
	 */
	private static final String EXCHANGE_QUERY="select rate,date,code from pm_cuf_currencyexchangerate where code ilike :currencyCode and date < to_date(:exchangeDate,'YYYY-MM-DD') order by date desc limit 1";

	public String getCurrencyExchange(String currencyCode, String exchangeDate)
	{
		Session session=null;
		// Stays "1" when no rate row exists, and becomes an empty string if the lookup throws.
		String result = "1";
		try
		{			
			String sWaluta = "";
			if(!sWaluta.equalsIgnoreCase("pln"))
			{	
				//pobierania kursu waluty z ostatniego dnia przed podana data
				SQLFinder sqlFinder = FinderFactory.getSQLFinder();
				SQLBuilder builder = new SQLBuilder();
				builder.setQuery(EXCHANGE_QUERY);
				builder.setParameter("currencyCode", currencyCode);
				builder.setParameter("exchangeDate", exchangeDate);
				
				builder.addScalar("rate", StandardBasicTypes.FLOAT);
				List<Map<String,Object>> queryResult = sqlFinder.find(builder);
				
				if (queryResult!=null && queryResult.size()>0) {
					// The rate is read as a FLOAT scalar, so this string is the Float's toString
					// form.
					result = String.valueOf(queryResult.get(0).get("rate"));
				}				
			}
		}
		catch (Exception ex)
		{
			log.error("Nie powiodło się przypisanie kursów ");
			log.error(ex.getMessage());
			result = "";
		}
		finally
		{
			if(session!=null && session.isOpen())
				session.close();
		}
		
		return result;
	}


	@ResponseBody
	@RequestMapping(value = "generateDocument", method = RequestMethod.GET)
	public Map<String,String> generateDocument(String processId, String activityId) {

		Map<String,String> result = new HashMap<String,String>();
		// Stays "generate" on success; on any failure it is replaced by the exception message,
		// which can be null.
		String resultMsg = "generate";

		try {

			try
			{
				ProcessService ps = ServiceFactory.getProcessService();
				Map<String,Object> context = ps.getProcessContext(processId);
				String companySymbol = (String) context.get("spolka_symbol");

				// For a company symbol ABC the template is ABC_SZABLON_FAKTURY; a missing symbol
				// gives null_SZABLON_FAKTURY.
				String templateName = companySymbol+"_SZABLON_FAKTURY";

				ClientDocumentGenerator cdg= new ClientDocumentGenerator(processId, activityId, templateName, "Metryczki faktury");
				cdg.addWichHeaders(false);
				cdg.addWichHeaders(true);
				cdg.addWichHeaders(true);
				cdg.addWichHeaders(false);

				cdg.addWichTables(false);
				cdg.addWichTables(true);
				cdg.addWichTables(true);
				cdg.addWichTables(false);

				cdg.generateDocumentAndAttachToProcess().toString();

			}
			catch(Exception ex)
			{
				log.error(ex.getMessage(), ex);
				resultMsg = ex.getMessage();
			}
		} catch (Exception ex) {
			resultMsg = ex.getMessage();
		}

		result.put("result", resultMsg);
		return result;
	}




	@ResponseBody
	@RequestMapping(value = "getDecree", method = RequestMethod.GET)
	public List<Map<String,String>> generateDocument(String processid) {

		List<Map<String,String>> result = new ArrayList<Map<String,String>>();

		try {

			try
			{
				ProcessService ps = ServiceFactory.getProcessService();
				Map<String,Object> context = ps.getProcessContext(processid);
				result = ClientParserTools.convertFromMapToListOfMaps
						(context, "rodzaj_kosztu_tab", "kod_departamentu", "konto",
										"mpk","act_segment", "kontrakt",
										"a_kwota_netto", "procent","opis_pozycja");
			}
			catch(Exception ex)
			{
				log.error(ex.getMessage(), ex);
			}
		} catch (Exception ex) {
			
		}

		return result;
	}


	@ResponseBody
	@RequestMapping(value = "getASUserId", method = RequestMethod.GET)
	public Map<String,String> getASUserIdByUserName(String username) {

		Map<String,String> result = new HashMap<String,String>();

		String asUserId = getASUserCode(username);

		result.put("asUserId", asUserId);
		return result;
	}


	private static String getASUserCode(String userId)
	{
		// DISTINCT folds duplicate rows for the same pair, so the exact-one check below only fails
		// for no match or for one login linked to several numbers.
		String query = "SELECT DISTINCT pw_user_login as user, as_user_number as as_user"
				+ " FROM pm_client_cust_as_user"
				+ " WHERE pw_user_login=:pw_user";
		SQLBuilder builder = new SQLBuilder(query);
		builder.addScalar("user", StandardBasicTypes.STRING);
		builder.addScalar("as_user", StandardBasicTypes.STRING);
		Map<String, Object> condition = new HashMap<String, Object>();
		condition.put("pw_user", userId);
		builder.setParameters(condition);
		SQLFinder finder = FinderFactory.getSQLFinder();
		List<Map<String, Object>> result = finder.find(builder);
		if (result.size() != 1)
		{
			return "";
		}
		return (String) result.get(0).get("as_user");
	}



	@ResponseBody
	@RequestMapping(value = "getPaymentDate", method = RequestMethod.GET)
	public Map<String,String> getPaymentDate(String warunekPlatnosci, String dataWystawieniaDokumentu,
											 String dataSprzedazy, String dataWplywuDokument, String symbolSpolki) {

		String resultDate ="";
		Map<String,String> result = new HashMap<String,String>();

		// example format: DATA_SYMBOL|ILOSC_DNI
		String paymentData = getPaymentConditionData(warunekPlatnosci,symbolSpolki);
		
		log.debug("paymentData: "+paymentData);

		// paymentData has the form "symbol|days"; an empty string means no usable condition and
		// leaves paymentDate empty.
		if(!StringUtils.isEmpty(paymentData))
		{
			// The pipe is escaped because split takes a regex; "|14" splits into an empty symbol
			// and 14, and "S|14" into S and 14.
			String[] arrayOfPaymentData = paymentData.split("\\|");

			log.debug("dateSymbol: "+arrayOfPaymentData[0] +", days: "+arrayOfPaymentData[1] );

			// A non-numeric day count throws NumberFormatException out of the endpoint.
			int days = Integer.parseInt(arrayOfPaymentData[1]);

			// Pierwszy token ze splitowanej tablicy to Symbol/kod daty
			if(StringUtils.isBlank(arrayOfPaymentData[0]))
			{
				// Wyliczanie daty platnosci zgodnie z pozostawieniem
				// domyslnych ustawien - na podstawie daty wystawienia dokumentu
				resultDate = getPaymentDateByBaseDate(dataWystawieniaDokumentu,days,false);
			}
			else if(arrayOfPaymentData[0].equals("W"))
			{
				// "W" definiuje, że podstawą do wyliczenia daty płatności jest
				// data wpływu dokumentu
				resultDate = getPaymentDateByBaseDate(dataWplywuDokument,days,false);
			}
			else if (arrayOfPaymentData[0].equals("S"))
			{
				// "S" definiuje, że podstawą do wyliczenia daty płatności jest
				// data sprzedaży
				resultDate = getPaymentDateByBaseDate(dataSprzedazy,days,false);
			}		
		}
		
		// A symbol other than blank, W or S falls through all branches and returns an empty
		// paymentDate.
		result.put("paymentDate", resultDate);
		return result;
	}


	/**
	 * baseDate is parsed by Joda DateTime, so it must be ISO 8601 text; the result is formatted as
	 * yyyy-MM-dd in the JVM default time zone.
	 */
	private String getPaymentDateByBaseDate(String baseDate, int daysAmount, boolean onlyWorkingDays)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		DateTime date = new DateTime(baseDate);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date.toDate());

		// In working-day mode, each landing on a Saturday or Sunday adds another day and repeats
		// the step, so weekends are passed over and not counted; e.g. two working days from a
		// Friday end on Tuesday. Every caller here passes false, so only plain calendar days are
		// added.
		if(onlyWorkingDays){
			for (int i = 0; i < daysAmount; i++) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);

				if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					i--;
				}
			}
		} else{
			calendar.add(Calendar.DAY_OF_MONTH, daysAmount);
		}
		return format.format(calendar.getTime());
	}

	private String getPaymentConditionData(String warunekPlatnosci, String symbolSpolki)
	{

		String query = "SELECT data_symbol, ilosc_dni"
				+ " FROM pm_client_warunek_platnosci"
				+ " WHERE warunek_platnosci=:warunek_platnosci and spolka_symbol=:spolka_symbol";
		SQLBuilder builder = new SQLBuilder(query);
		Map<String, Object> condition = new HashMap<String, Object>();
		condition.put("warunek_platnosci", warunekPlatnosci);
		condition.put("spolka_symbol", symbolSpolki);
		builder.setParameters(condition);
		SQLFinder finder = FinderFactory.getSQLFinder();
		List<Map<String, Object>> result = finder.find(builder);
		// Zero rows or several rows for the condition and company both yield an empty string.
		if (result.size() != 1)
		{
			return "";
		}

		Map<String, Object> resultMap = result.get(0);

		// The raw objects are checked for null because String.valueOf turns null into the text
		// "null".
		Object oDataSymbol = resultMap.get("data_symbol");
		Object oIloscDni = resultMap.get("ilosc_dni");

		String dataSymbol = String.valueOf(resultMap.get("data_symbol"));
		String iloscDni = String.valueOf(resultMap.get("ilosc_dni"));

		// A missing day count means no usable condition; a missing date symbol becomes a blank
		// symbol, e.g. "|30", which selects the issue date.
		if(oIloscDni==null)
		{
			return "";
		}

		if(oDataSymbol==null)
		{
			return ""+"|"+iloscDni;
		}
		return dataSymbol+"|"+ iloscDni;
	}



}
