/*
 * Saves a delegation settlement sent from the settlement form and, when asked, calculates it, then
 * answers with the resulting amounts as JSON. doPost validates the delegation type and loads the
 * module configuration if none is loaded. It parses the grid stores sent in the request and passes
 * them, with a new DB_roz_del, to Rozliczenie.zapiszDaneiObliczDelegacje, which fills that object.
 * The finally block saves the object through Tools.saveDelegation whenever it was created, even if
 * filling it threw. The response is written last.
 */
package com.talrarex.servlet.extension.Delegacje;

import com.google.gson.Gson;
import com.talrarex.DelegacjeModule.conf.Configuration;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del;
import com.talrarex.DelegacjeModule.util.Rozliczenie;
import com.talrarex.DelegacjeModule.util.Tools;
import com.talrarex.DelegacjeModule.util.exception.DMException;
import com.talrarex.util.json.extjs.gson.GsonCustomUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet służący do zapisu (i opcjonalnie obliczenia) danych rozliczenia delegacji
 * przesłanych z formularza rozliczenia.
 * 
 */
public class RozliczDelegacje extends HttpServlet {

	/** Logger*/
    public static Logger log = Logger.getLogger(RozliczDelegacje.class);
	/** Wymagane przez HttpServlet */
	private static final long serialVersionUID = 1L;

	/**
	 * @see javax.servlet.GenericServlet#destroy()
	 */
	public void destroy() {
		super.destroy();
	}
	
	/**
	 * @see
	 * javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest
	 * , javax.servlet.http.HttpServletResponse)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * Wysłanie żądania przez metodę POST oraz GET.
	 * Metoda czyta parametry główne takie jak: id procesu, id aktywności w procesie, typ delegacji oraz czy obliczamy delegację.
	 * Następnie odczytuje dane poszczególnych gridów, wypełnia nimi strukturę {@link DB_roz_del}, wywołuje obliczanie
	 * delegacji (gdy parametr <b>oblicz</b> ma wartość TAK) i zapisuje wynik.<br>
	 * 
	 * Zwraca rezultat operacji w postaci składowych rozliczenia delegacji krajowej lub zagranicznej
	 * oraz pola <b>responsetext</b> (OK lub ERROR).
	 * 
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		log.trace("************************* RozliczDelegacje Servlet ****************************");
		Map<String, String> resp = new HashMap<String, String>();
	   	String jsonResponse = "";
	   	
	   	DB_roz_del delegacja = null;
		
		try {
			GsonCustomUtils gsonCustomUtils = new GsonCustomUtils();
			
            String proc_id = request.getParameter("proc_id");
            String act_id = request.getParameter("act_id");
            String typ_delegacji = request.getParameter("typ_del");
            // Only "TAK", in any letter case, turns calculation on; any other value only saves. A
            // missing parameter makes equalsIgnoreCase throw, which ends in an ERROR response.
            String obliczanie = request.getParameter("oblicz");
			//true jest obliczana delegacja
            boolean oblicz = obliczanie.equalsIgnoreCase("TAK") ? true : false;
            
            //sprawdzenie czy podano poprawny typ delegacji
            if (!typ_delegacji.equalsIgnoreCase("kraj") && !typ_delegacji.equalsIgnoreCase("zagranica")) {
                // Reached for any type other than kraj or zagranica. A missing typ_del throws
                // earlier, at equalsIgnoreCase. In both cases no DB_roz_del exists yet, so nothing
                // is saved.
                throw new DMException("Błędny typ delegacji "+typ_delegacji);
            }
            
            log.debug("Zapisywanie danych rozliczenia delegacji dla process_id" + proc_id
					+ " activity_id " + act_id + " typ delegacji " + typ_delegacji);
            
            // The file is read only when no configuration is loaded. A configuration already
            // loaded by either servlet is reused as is.
            if(Configuration.getOgolnyConf() == null) { OdczytKonfiguracji.odczytajConfig();}
			
            //odczyt danych do pózniejszego zapisu
            Map<String, String> podstawowe = gsonCustomUtils.getMapDataForExtJsonStore(request.getParameter("podstawowe")).get(0);
            List<Map<String, String>> ilosciowe_store = gsonCustomUtils.getMapDataForExtJsonStore(request.getParameter("ilosciowe")); 
            // The podstawowe, ewidencja_pojazdu and uwagi stores are single-record, so only their
            // first record is used. An empty store throws here, before delegacja exists, so
            // nothing is saved.
            Map<String, String> ewidencja_pojazdu = gsonCustomUtils.getMapDataForExtJsonStore(request.getParameter("ewidencja_pojazdu")).get(0);
            Map<String, String> uwagi = gsonCustomUtils.getMapDataForExtJsonStore(request.getParameter("uwagi")).get(0);
            // The route and expense stores are passed whole, one map per grid row.
            List<Map<String, String>> trasa_store = gsonCustomUtils.getMapDataForExtJsonStore(request.getParameter("grid_store"));
            List<Map<String, String>> wydatki_store = gsonCustomUtils.getMapDataForExtJsonStore(request.getParameter("grid_store_wydatki"));
            
            				
			// Created only after every parameter has parsed. From here on, the finally block will
			// try to save this object.
			delegacja = new DB_roz_del();
			
			//rozliczenie lub zapis delegacji
			Rozliczenie.zapiszDaneiObliczDelegacje(proc_id, act_id, delegacja, oblicz, typ_delegacji, podstawowe, uwagi, ilosciowe_store, ewidencja_pojazdu, trasa_store, wydatki_store);
			
			// A domestic settlement reports only the domestic amounts. String.valueOf turns each
			// value into text, so a null object value shows as "null".
			if(typ_delegacji.equalsIgnoreCase("kraj")) {
				resp.put("responsetext", "OK");
				resp.put("dieta_kraj", String.valueOf(delegacja.getDieta_kraj()));
				resp.put("ryczalt_srodki_miejskie_kraj", String.valueOf(delegacja.getRyczalt_srodki_miejskie_kraj()));
				resp.put("ryczalt_noclegi_kraj", String.valueOf(delegacja.getRyczalt_noclegi_kraj()));
				resp.put("kilometrowka", String.valueOf(delegacja.getKilometrowka()));			
				resp.put("daty_zgodne_z_wnioskiem", String.valueOf(delegacja.getDaty_zgodne_z_wnioskiem()));
				resp.put("suma_wydatki", String.valueOf(delegacja.getSuma_wydatki()));
			} else {
				// A foreign settlement reports the domestic amounts plus the foreign ones. The
				// niezapewnione_przejazdy_do_z_dworca key takes the value of the
				// getRyczalt_za_przejazdy_do_z_dworca getter.
				resp.put("responsetext", "OK");
				resp.put("dieta_kraj", String.valueOf(delegacja.getDieta_kraj()));
				resp.put("ryczalt_srodki_miejskie_kraj", String.valueOf(delegacja.getRyczalt_srodki_miejskie_kraj()));
				resp.put("ryczalt_noclegi_kraj", String.valueOf(delegacja.getRyczalt_noclegi_kraj()));
				resp.put("kilometrowka", String.valueOf(delegacja.getKilometrowka()));					
				resp.put("dieta_zagranica", String.valueOf(delegacja.getDieta_zagranica()));
				resp.put("ryczalt_srodki_miejskie_zagranica", String.valueOf(delegacja.getRyczalt_srodki_miejskie_zagranica()));
				resp.put("ryczalt_noclegi_zagranica", String.valueOf(delegacja.getRyczalt_noclegi_zagranica()));			
				resp.put("niezapewnione_przejazdy_do_z_dworca", String.valueOf(delegacja.getRyczalt_za_przejazdy_do_z_dworca()));
				resp.put("daty_zgodne_z_wnioskiem", String.valueOf(delegacja.getDaty_zgodne_z_wnioskiem()));
				resp.put("suma_wydatki", String.valueOf(delegacja.getSuma_wydatki()));
			}
			
			jsonResponse = new Gson().toJson(resp);	

		} catch (Exception e) {
		  // The keys already put into resp stay in the error response alongside responsetext ERROR
		  // and errormsg.
		  log.error(e.getMessage(),e);
		  resp.put("responsetext", "ERROR");
		  resp.put("errormsg", e.getMessage());
		  jsonResponse = new Gson().toJson(resp);
		} finally {
			// The object is saved even when the calculation threw after it was created, so partly
			// filled data can be stored.
			if(delegacja!=null) {
				try {
					Tools.saveDelegation(delegacja);
				} catch( Exception e) {
					// A failed save overwrites an earlier OK. The computed amounts then go out
					// with responsetext ERROR and the save's message.
					log.error(e.getMessage(),e);
					resp.put("responsetext", "ERROR");
					resp.put("errormsg", e.getMessage());
					jsonResponse = new Gson().toJson(resp);
				}
			}
	    	// Set before getWriter, because a character encoding set after the writer is obtained
	    	// has no effect.
	    	response.setContentType("application/json");
            response.setCharacterEncoding("UTF-8");
            PrintWriter printWriter = response.getWriter();
            log.debug("Response: " + jsonResponse);
            printWriter.print(jsonResponse);
            printWriter.flush();
            printWriter.close();				
		}
	}
}
