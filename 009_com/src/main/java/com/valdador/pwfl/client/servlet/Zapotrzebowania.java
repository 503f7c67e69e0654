/*
 * Spring controller whose four GET endpoints return their results as response bodies, each working
 * from the data of one workflow process. getCurrencyExchane looks up a contractor through a DCNip
 * data chooser query and getFormData copies fixed header fields from the process context.
 * getOrderLines reads order line fields from the context of the latest matching activity, falling
 * back to the whole process context. generateDocument builds a document from a company-specific
 * template and attaches it to the process. The endpoints share no mutable state, and the two
 * context readers and generateDocument catch their own exceptions.
 */
package com.valdador.pwfl.client.servlet;

import com.valdador.pwfl.client.tools.ClientActivityFinder;
import com.valdador.pwfl.client.tools.ClientDocumentGenerator;
import com.valdador.pwfl.client.tools.ClientParserTools;
import com.valdador.pwfl.client.zapotrzebowania.dc.DCNip;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/zapotrzebowania")
public class Zapotrzebowania {

	/**
	 * Sent to the data chooser under the NameForQuery custom key.
	 */
	private final static String NIP_NAME_FOR_QUERY = "pm_client_dostawca_view";

	private static final Logger log = Logger.getLogger(Zapotrzebowania.class);

	@ResponseBody
	@RequestMapping(value = "getContractor", method = RequestMethod.GET)
	public Map<String, String> getCurrencyExchane(String companySymblol, String fieldValue) {
		Map<String, String> result = new HashMap<String, String>();
		List<Map<String, String>> dcResult = getDataFromDc(companySymblol, fieldValue);
		// A row is returned only on a single match; zero or several rows give an empty map, so two
		// matching rows yield {}.
		if(dcResult.size()==1) {
			result = dcResult.get(0); 
		}
		return result;
	}
	
	/**
	 * The nip is passed as the chooser's query parameter and spolka_symbol as a separate
	 * criterion, with the fixed numbers 0 and 20 and two empty strings as the other arguments.
	 */
	private List<Map<String,String>> getDataFromDc(String spolka_symbol, String nip) {
		DCNip dc = new DCNip();
		Map<String,String> mCriteria = new HashMap<String, String>();
		mCriteria.put("GetDataChooserContentServlet_parameter_query", nip);
		mCriteria.put("spolka_symbol", spolka_symbol);
		
		Map<String,String> mCustomKeys = new HashMap<String, String>();
		mCustomKeys.put("NameForQuery", NIP_NAME_FOR_QUERY );
		
		return dc.getDataChooserResult(0, 20, "", "", mCriteria, mCustomKeys);		
	}
	
	@ResponseBody
	@RequestMapping(value = "generateDocument", method = RequestMethod.GET)
	public Map<String, String> generateDocument(String processId, String activityId) {
				
		Map<String, String> result = new HashMap<String, String>();
		// Stays "generate" on success; any exception replaces it with the exception's message, so
		// callers read success or failure from the single "result" entry.
		String resultMsg = "generate";
		try {
		    ProcessService ps = ServiceFactory.getProcessService();
		    Map<String, Object> context = ps.getProcessContext(processId);		
		    		    	    
		    String companySymbol = (String) context.get("spolka_symbol");
		    // For spolka_symbol "ABC" the template name is "ABC_SZABLON_ZAPOTRZEBOWANIA".
		    String templateName = companySymbol+"_SZABLON_ZAPOTRZEBOWANIA";		    
	        ClientDocumentGenerator cdg = new ClientDocumentGenerator(processId, activityId, templateName, "Pliki zamówienia");
	        
	        // These six calls run in this fixed order before generation, three header calls then
	        // three table calls, with only the last table call given true.
	        cdg.addWichHeaders(false);	       
	        cdg.addWichHeaders(false);	        
	        cdg.addWichHeaders(false);
	        cdg.addWichTables(false);
	        cdg.addWichTables(false);	        	        
	        cdg.addWichTables(true);
	        	        
	        // Must come after all the add calls above, since it produces the document and attaches
	        // it to the process.
	        cdg.generateDocumentAndAttachToProcess();	        
		} catch (Exception ex) {
		    resultMsg = ex.getMessage();
		}
		result.put("result",resultMsg);
		return result;
	}
	
	@ResponseBody
	@RequestMapping(value = "getOrderLines", method = RequestMethod.GET)
	public List<Map<String, String>> getOrderLines(String processid) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		try {			
			ClientActivityFinder activityFinder = new ClientActivityFinder();
			// The context is taken from the last realizacja_zamowienia activity, then from the
			// last akceptacja_przelozonego activity, and only when neither exists from the whole
			// process context.
			Map<String, Object> context = activityFinder.getLastActivityContextByActivityDefId(processid, "realizacja_zamowienia");
			if(context==null) {
				context = activityFinder.getLastActivityContextByActivityDefId(processid, "akceptacja_przelozonego");
				if(context==null){
					ProcessService ps = ServiceFactory.getProcessService();
			    	context = ps.getProcessContext(processid);
				}
			}
			log.debug(" context.getOrderLines: "+context);
			result  = ClientParserTools.convertFromMapToListOfMaps( context, "nazwa", "rodzaj_kosztu_tab", "nr_lini","kod_departamentu","konto", "mpk", "act_segment", "kontrakt","ilosc",
					"jednostka_miary", "jednostka_miary", "cena_jednostkowa", "wartosc_netto", "wartosc_brutto", "opis");	
		} catch (Exception ex) {
			// On failure the error is logged and the empty list created above, or the one already
			// assigned, is returned.
			log.error(ex.getMessage(), ex);
		}
		return result;
	}
	
	@ResponseBody
	@RequestMapping(value = "getFormData", method = RequestMethod.GET)
	public Map<String, String> getFormData(String processid) {
		Map<String, String> result = new HashMap<String, String>();
		try {
			ProcessService ps = ServiceFactory.getProcessService();
	    	Map<String, Object> context = ps.getProcessContext(processid);
	    	result = copyValuesFromContext(context, "data_wniosku", "zapotrzebowanie_cuw", "rodzaj_zapotrzebowania",
	    			"kod_waluty", "uzasadnienie_zakupu", "oczekiwana_data_dostawy", "nip", "dostawca", "nr_dostawcy", "adres", "warunki_platnosci");	
		} catch (Exception ex) {
			// As in getOrderLines, a failure is logged and an empty map is returned.
			log.error(ex.getMessage(), ex);
		}
		return result;
	}
	
	/**
	 * Every requested id becomes a key, even when it is absent: a missing or null value maps to
	 * null, any other value to its toString().
	 */
	private Map<String, String> copyValuesFromContext(  Map<String, Object> context, String...ids  ) {
		Map<String, String> result = new HashMap<String, String> ();		
		for( String id : ids ) {
			result.put(id, context.get(id) == null ? null : context.get(id).toString());
		}
		return result;
	}
	
	
}
