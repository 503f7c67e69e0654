/*
 * Builds trip-settlement PDFs from a trip record and attaches them to a workflow process instance.
 * doPost reads the process, activity and trip number from the request. It loads the activity
 * context and the general configuration, calls wygenerujPdfy, writes the context back and answers
 * with JSON. wygenerujPdfy fills one shared placeholder map with stworzMapeDoGenerowaniaPDF. It
 * adds route columns with dodajTraseDoMapy and passes each enabled template to generatePDF, which
 * swaps out any earlier archived PDF. The ids of generated PDFs are kept in the trip's document
 * record, so the next run can find and replace them.
 */
package com.talrarex.servlet.extension.Delegacje;

import com.google.gson.Gson;
import com.talrarex.CUF.util.extension.DocTemplates2Pdf.PrepeareDoc;
import com.talrarex.DelegacjeModule.conf.Configuration;
import com.talrarex.DelegacjeModule.conf.json.OgolnyConf;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_dokument;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_ilosci;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_trasa;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_wydatki;
import com.talrarex.DelegacjeModule.util.Rozliczenie;
import com.talrarex.DelegacjeModule.util.Tools;
import com.talrarex.DelegacjeModule.util.exception.DMException;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Generuje PDF-y rozliczenia delegacji i podłącza je pod proces.
 */
public class GenerowaniePDFPodlaczeniePodProces extends HttpServlet {

	/**
	 * Shared class logger. At trace level every placeholder entry is dumped before each PDF is
	 * generated; at debug level the archive ids and template paths are logged.
	 */
	public static Logger log = Logger.getLogger(GenerowaniePDFPodlaczeniePodProces.class);

	private static final long serialVersionUID = 1L;

	@Override
	public void destroy() {
		super.destroy();
	}

	/**
	 * GET is routed to doPost, so both methods take the same request parameters and return the
	 * same JSON answer.
	 */
	@Override
	public void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		doPost(request, response);
	}

	/**
	 * typ_del is only logged. The trip type used for the PDFs comes from the database record read
	 * in wygenerujPdfy.
	 */
	@Override
	public void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		log.trace("************************* GenerowaniePDFPodlaczeniePodProces Servlet ****************************");
        
		String jsonResponse = "";
        Map<String, Object> response_object = new HashMap<String, Object>();
        
		String proc_id = request.getParameter("proc_id");
		String act_id = request.getParameter("act_id");
		String typ_delegacji = request.getParameter("typ_del");
		String nr_delegacji = request.getParameter("nr_delegacji");

		log.debug("Generowania pdf rozliczenia delegacji i podłączanie pod proces "
		+"process_id"+proc_id+" activity_id "+act_id+" typ delegacji "+typ_delegacji+" nr_delegacji "+nr_delegacji);

		try{
	    	ProcessService processService = ServiceFactory.getProcessService();
		    ActivityService activityService = ServiceFactory.getActivityService();
		    
		    // The activity context is fetched before generation and written back to both the
		    // process and the activity afterwards. Those two writes run only when wygenerujPdfy
		    // returns without throwing.
		    Map<String, Object> activity_map = activityService.getActivityContext(proc_id, act_id);
	        
	        // The configuration is loaded on first use. wygenerujPdfy and dodajTraseDoMapy both
	        // read it through Configuration, so it must be loaded before they run.
	        if(Configuration.getOgolnyConf()==null){
	        	OdczytKonfiguracji.odczytajConfig();
	        }
	        
	        OgolnyConf conf = Configuration.getOgolnyConf();
	        
		    wygenerujPdfy(proc_id, act_id, nr_delegacji, activity_map, conf);

		    processService.setProcessContext(proc_id, activity_map);

			activityService.setActivityContext(proc_id, act_id, activity_map);
			
			// On success the client gets {"success":true,"message":"OK"}.
			response_object.put("success", true);
	        response_object.put("message", "OK");
	        
	        jsonResponse = new Gson().toJson(response_object);
	        
		} catch (Exception e) {

            // Any exception ends up here, including the DMException for disabled generation, a
            // missing template or a missing setting. Its message is returned with success false.
            // The return does not skip the finally block, so this error JSON is still written.
            log.error(e.getMessage(), e);
        
            response_object.put("success", false);
            response_object.put("message", e.getMessage());

            jsonResponse  = new Gson().toJson(response_object);
            
            return;
        
        }finally{
            
            // The finally block writes whatever jsonResponse holds at that point, on success or
            // failure. Content type and encoding are set before getWriter is called, so the writer
            // encodes the Polish messages as UTF-8.
            response.setContentType("application/json");
            response.setCharacterEncoding("UTF-8");
            
            PrintWriter printWriter = response.getWriter();

            log.debug("Response: "+jsonResponse);
            printWriter.print(jsonResponse);
            printWriter.flush();
            printWriter.close();
        }
	
	}
	
	/**
	 * 
	 * @param proc_id identyfikator instancji procesu
	 * @param act_id identyfikator obecnej aktywności
	 * @param nr_delegacji numer delegacji
	 * @param mapa mapa aktualnych zmiennych procesowych
	 * @param conf konfiguracja generowania PDF
	 * @throws Exception
	 */
	public static void wygenerujPdfy(String proc_id, String act_id, String nr_delegacji, Map<String, Object> mapa, OgolnyConf conf) throws Exception {
		
		// Each setting group is a map of strings. Its run entry must equal exactly "true"
		// (case-sensitive) to enable that PDF; a missing map or a missing run key counts as
		// disabled.
		Map<String, String> pdf_podstumowanie = conf.getPdf_podsumowanie_rozliczenia();
		Map<String, String> pdf_pojazd = conf.getPdf_karta_ewidencji_pojazdu();
		
		// The call fails only when both PDFs are disabled. With either one enabled, the trip is
		// read and processing continues.
		if ((pdf_podstumowanie == null || pdf_podstumowanie.get("run") == null || !pdf_podstumowanie.get("run").equals("true"))
		&& (pdf_pojazd == null || pdf_pojazd.get("run") == null || !pdf_pojazd.get("run").equals("true"))) {
			throw new DMException("Wyłączone generowanie pdfów.");
		} else {

			DB_roz_del delegacja = Tools.readDelegation(nr_delegacji);
	
			if (delegacja == null) {
				throw new Exception("Nie udało się odczytać delegacji z bazy danych.");
			}
	
			// The document record holds the archive ids of earlier PDFs. When none exists, a new
			// one is created with the trip number, so both branches below can store ids into it.
			DB_roz_del_dokument dokument = Tools.readDocument(nr_delegacji);
	
			if (dokument == null) {
				dokument = new DB_roz_del_dokument();
				dokument.setNr_delegacji(delegacja.getNr_delegacji());
			}
	
			// The map is built once and shared by both PDFs. dodajTraseDoMapy later overwrites the
			// route keys in this same map, so the summary must be generated before the vehicle
			// card, which needs the filtered route.
			Map<String, Object> pdf_map = stworzMapeDoGenerowaniaPDF(delegacja);
	
			if (pdf_podstumowanie != null && pdf_podstumowanie.get("run") != null && pdf_podstumowanie.get("run").equals("true")) {
	
				String klasaDokumentow = pdf_podstumowanie.get("klasa_dokumentu");
				String szablonDokumentu = pdf_podstumowanie.get("nazwa_szablonu");
				String sciezka_do_szablonu = pdf_podstumowanie.get("sciezka_do_szablonu");
				
				if (klasaDokumentow == null 
				|| szablonDokumentu == null
				|| sciezka_do_szablonu == null) {
					throw new DMException("Błąd odczytu nazwy szablonu.");
				}
	
				// A stored non-empty id means an earlier summary exists. generatePDF detaches and
				// deletes that one before it archives the new one.
				String poprzedni_id = null;
				if (dokument != null && dokument.getDoc_id_podsumowanie() != null && !dokument.getDoc_id_podsumowanie().equals("")) {
					poprzedni_id = dokument.getDoc_id_podsumowanie();
				}
				
				//ustawiam markery
				Map<String, Object> optionalParameters = new HashMap<String, Object>();
				// Template placeholders are recognised by the @ marker.
				optionalParameters.put("variablesMarker","@");
				//dodaje informacje, które plansze chce wstawiac
				List<Boolean> lWhichTables=new ArrayList<Boolean>();
				//<table1 - nic nie wstawiac
				lWhichTables.add(false);
				//<table2 - nic nie wstawiac
				lWhichTables.add(false);
				//<table3
				lWhichTables.add(true);
				//<table4
				lWhichTables.add(false);
				//<table5
				lWhichTables.add(true);
				//<table6
				lWhichTables.add(false);
				//<table7
				lWhichTables.add(true);
	
				// The seven flags map by position to the template tables 1 to 7. Only tables 3, 5
				// and 7 are filled, and the header list below uses the same positions.
				optionalParameters.put("whichTables",lWhichTables);
				//dodaje informacje, czy wstawiac nagłówki
				List<Boolean> lWhichHeaders=new ArrayList<Boolean>();
				//<t1 tabela1
				lWhichHeaders.add(false);
				//t2
				lWhichHeaders.add(false);
				//t3
				lWhichHeaders.add(true);
				//t4
				lWhichHeaders.add(false);
				//t5
				lWhichHeaders.add(true);
				//t6
				lWhichHeaders.add(false);
				//t7
				lWhichHeaders.add(true);
	
				optionalParameters.put("whichHeaders",lWhichHeaders);
	
				// The summary lists the full, unfiltered route.
				dodajTraseDoMapy(pdf_map, delegacja.getTrasa(), false);
	
				if(log.isTraceEnabled()){
					for (String k : pdf_map.keySet()) {
						log.trace(k+" = "+pdf_map.get(k));
					}
				}
	
	
				// The new archive id is stored and saved at once. It therefore persists even if
				// the vehicle-card step below throws afterwards.
				long gen_doc_id = generatePDF(klasaDokumentow, sciezka_do_szablonu , szablonDokumentu, poprzedni_id, pdf_map, mapa, proc_id, act_id, optionalParameters);
				log.debug("Docid wygenerowanego podsumowania: "+gen_doc_id);
				dokument.setDoc_id_podsumowanie(String.valueOf(gen_doc_id));
				Tools.saveDocument(dokument);
			}
	
	
			if (pdf_pojazd != null && pdf_pojazd.get("run") != null && pdf_pojazd.get("run").equals("true")) {
				boolean czy_pojazd_prywatny = false;
	
				// The result of this check on the route decides between generating the card and
				// removing an earlier card.
				czy_pojazd_prywatny = Tools.sprawdzCzyPojazdKilometrowkaNaTrasie(delegacja.getTrasa());
	
				String klasaDokumentow = pdf_pojazd.get("klasa_dokumentu");
				String szablonDokumentu = pdf_pojazd.get("nazwa_szablonu");
				// When the card settings have no template directory, the summary's directory is
				// used. If neither has one, the check below throws.
				String sciezka_do_szablonu = pdf_pojazd.get("sciezka_do_szablonu") != null ? pdf_pojazd.get("sciezka_do_szablonu") : (pdf_podstumowanie != null ? pdf_podstumowanie.get("sciezka_do_szablonu") : null);
				
				if (klasaDokumentow == null 
				|| szablonDokumentu == null
				|| sciezka_do_szablonu == null) {
					throw new DMException("Błąd odczytu nazwy szablonu.");
				}
	
				String poprzedni_id = null;
				if (dokument != null && dokument.getDoc_id_karta_ewidencji() != null && !dokument.getDoc_id_karta_ewidencji().equals("")) {
					poprzedni_id = dokument.getDoc_id_karta_ewidencji();
				}
	
				if (czy_pojazd_prywatny) {
	
					//ustawiam markery
					Map<String,Object> optionalParameters=new HashMap<String,Object>();
					optionalParameters.put("variablesMarker","@");
					//dodaje informacje, które plansze chce wstawiac
					List<Boolean> lWhichTables=new ArrayList<Boolean>();
					// The card template has two tables. Only the second is filled and given a
					// header.
					lWhichTables.add(false);
					lWhichTables.add(true);
	
					optionalParameters.put("whichTables",lWhichTables);
					//dodaje informacje, czy wstawiac nagłówki
					List<Boolean> lWhichHeaders=new ArrayList<Boolean>();
					lWhichHeaders.add(false);
					lWhichHeaders.add(true);
	
					optionalParameters.put("whichHeaders",lWhichHeaders);
	
	
	
					// Replaces the route keys left by the summary with only the segments whose
					// transport is listed in kilometrowkaDla, renumbered from 1.
					dodajTraseDoMapy(pdf_map, delegacja.getTrasa(), true);
	
					if(log.isTraceEnabled()){
						for (String k : pdf_map.keySet()) {
							log.trace(k+" = "+pdf_map.get(k));
						}
					}
	
					long gen_doc_id = generatePDF(klasaDokumentow, sciezka_do_szablonu, szablonDokumentu, poprzedni_id, pdf_map, mapa, proc_id, act_id, optionalParameters);
					log.debug("Docid wygenerowanej karty ewidencji: "+gen_doc_id);
					dokument.setDoc_id_karta_ewidencji(String.valueOf(gen_doc_id));
				} else {
					// When no card is needed, no PDF is generated. An earlier card, if its id is
					// recorded, is first detached from this process and then deleted from the
					// archive under the card's document class.
					if (poprzedni_id != null && !poprzedni_id.equals("")) {
						//usuwa wczesniejszy plik
						DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
						DocumentClass documentClass = documentClassService.getDocumentClass(klasaDokumentow);
						DocumentService documentService = ServiceFactory.getDocumentService();
						documentService.detachDocumentFromProcess(documentService.getDocument(Long.parseLong(poprzedni_id)).getId(), documentClass.getId(), proc_id);
						documentService.deleteDocument(documentService.getDocument(Long.parseLong(poprzedni_id)).getId(), documentClass.getId());
					}
				}
	
				// The record is saved in both branches, whether a card was generated or an earlier
				// one was removed.
				Tools.saveDocument(dokument);
			}
		}
		
	}

	/**
	 * Turns the trip record into a flat map of placeholder values. Per-row data becomes
	 * ";"-separated strings in which the n-th segment of every tab_ column belongs to the same
	 * row.
	 */
	private static Map<String, Object> stworzMapeDoGenerowaniaPDF(DB_roz_del delegacja){

		Map<String, Object> pdf_map = new HashMap<String, Object>();

		pdf_map.put("typ_del", delegacja.getTyp_delegacji());
		pdf_map.put("nr_delegacji", delegacja.getNr_delegacji());
		pdf_map.put("imie_nazwisko", delegacja.getImie_nazwisko());
		pdf_map.put("cel_delegacji", delegacja.getCel_delegacji());

		// Values longer than 10 characters are cut to their first 10, keeping the leading date
		// part. Shorter values and null are passed through unchanged.
		if(delegacja.getData_odjazdu()!=null&&delegacja.getData_odjazdu().length()>10){
			pdf_map.put("data_odjazdu", delegacja.getData_odjazdu().substring(0, 10));
		} else {
			pdf_map.put("data_odjazdu", delegacja.getData_odjazdu());
		}

		if(delegacja.getData_powrotu()!=null&&delegacja.getData_powrotu().length()>10){
			pdf_map.put("data_powrotu", delegacja.getData_powrotu().substring(0, 10));
		} else {
			pdf_map.put("data_powrotu", delegacja.getData_powrotu());
		}

		pdf_map.put("miasto_docelowe", delegacja.getMiasto_docelowe());
		pdf_map.put("srodek_transportu", delegacja.getSrodek_transportu());
		pdf_map.put("kraj_docelowy", delegacja.getKraje_docelowe());

		// A null or empty advance date becomes an empty string, so the placeholder prints blank
		// instead of null.
		if(delegacja.getData_wydania_zaliczki()!=null&&!delegacja.getData_wydania_zaliczki().equals("")){
			if(delegacja.getData_wydania_zaliczki().length()>10){
				pdf_map.put("data_wydania_zaliczki", delegacja.getData_wydania_zaliczki().substring(0, 10));
			} else {
				pdf_map.put("data_wydania_zaliczki", delegacja.getData_wydania_zaliczki());
			}
		} else {
			pdf_map.put("data_wydania_zaliczki", "");
		}

		// Accumulates the PLN value of each row's diet and becomes del_sum after the loop.
		Double del_sum = 0.0;


		StringBuilder kraj = new StringBuilder();
		StringBuilder niezapewnione_doby_komunikacji_miejskiej = new StringBuilder();
		StringBuilder niezapewnione_noclegi = new StringBuilder();
		StringBuilder zapewnione_sniadania = new StringBuilder();
		StringBuilder zapewnione_obiady = new StringBuilder();
		StringBuilder zapewnione_kolacje = new StringBuilder();
		StringBuilder niezapewnione_przejazdy_do_z_dworca = new StringBuilder();
		StringBuilder dieta_w_walucie_kraju = new StringBuilder();
		StringBuilder tab_wartosc_del_w_pln = new StringBuilder();
		StringBuilder waluta = new StringBuilder();
		StringBuilder kurs_walutowy = new StringBuilder();
		StringBuilder data_kursu = new StringBuilder();

		StringBuilder godziny_w_delegacji = new StringBuilder();
		StringBuilder tab_ryczalt_za_niezapewnione = new StringBuilder();

		StringBuilder tab_zapewnione_cal_dz = new StringBuilder();
		StringBuilder tab_dni_w_delegacji = new StringBuilder();
		StringBuilder tab_stawka_diety = new StringBuilder();
		StringBuilder tab_ryczalt_sam_pryw = new StringBuilder();

		StringBuilder dieta_w_walucie_kraju_bez_rycz = new StringBuilder();
		StringBuilder ilosci_diet = new StringBuilder();

		List<DB_roz_del_ilosci> ilosci = delegacja.getIlosci();

		for(int i=0; i<ilosci.size(); i++) {
			DB_roz_del_ilosci row = ilosci.get(i);

			// Rows without a country are skipped entirely, so they add no cell to any column.
			if(row==null || row.getKraj()==null || row.getKraj().equals("")) {
				continue;
			}

			kraj.append(row.getKraj());
			niezapewnione_doby_komunikacji_miejskiej.append(Tools.formatIlosc(row.getNiezapewnione_doby_komunikacji_miejskiej()));
			niezapewnione_noclegi.append(Tools.formatIlosc(row.getNiezapewnione_noclegi()));
			zapewnione_sniadania.append(Tools.formatIlosc(row.getZapewnione_sniadania()));
			zapewnione_obiady.append(Tools.formatIlosc(row.getZapewnione_obiady()));
			zapewnione_kolacje.append(Tools.formatIlosc(row.getZapewnione_kolacje()));
			niezapewnione_przejazdy_do_z_dworca.append(Tools.formatIlosc(row.getNiezapewnione_przejazdy_do_z_dworca()));
			dieta_w_walucie_kraju.append(Tools.formatKwota(row.getDieta_w_walucie_kraju()));
			dieta_w_walucie_kraju_bez_rycz.append(Tools.formatKwota(row.getDieta_w_walucie_kraju_bez_rycz()));

			waluta.append(Tools.returnEmptyIfNull(row.getWaluta()));

			// Only rows whose country is not Polska (case-insensitive) get an exchange rate, a
			// rate date and a PLN conversion. Rows for Polska leave the rate and rate-date cells
			// empty but still get separators, so the columns stay aligned.
			if (!row.getKraj().equalsIgnoreCase("Polska")) {
				kurs_walutowy.append(Tools.formatKurs(row.getKurs_walutowy()));

				String formated_date = "";
				try {
					// The rate date is parsed with yy-MM-dd and printed back with yyyy-MM-dd. On a
					// ParseException the error is logged, the cell stays empty and the loop
					// continues.
					SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
					Date data_waluty = sdf.parse(row.getData_kursu());
					sdf = new SimpleDateFormat("yyyy-MM-dd");
					formated_date = sdf.format(data_waluty);
				} catch (ParseException e) {
					log.error(e.getMessage(),e);
				}

				data_kursu.append(Tools.returnEmptyIfNull(formated_date));


				// The PLN value comes from Tools.wymnozenieKwotyiKursu applied to the currency
				// diet and the rate. It is added to del_sum and also shown in the row's PLN cell.
				Double dieta_w_pln = Tools.wymnozenieKwotyiKursu(row.getDieta_w_walucie_kraju(), row.getKurs_walutowy());

				//dodajemy aby pobrac suma
				del_sum+=dieta_w_pln;

				tab_wartosc_del_w_pln.append(Tools.formatKwota(dieta_w_pln));

			} else {
				// For Polska the mileage cell takes the trip-wide kilometrowka amount, and the
				// diet is already in PLN, so it is summed and shown without conversion.
				tab_ryczalt_sam_pryw.append(Tools.formatKwota(delegacja.getKilometrowka()));

				//dodajemy aby pobrac suma
				del_sum+=row.getDieta_w_walucie_kraju();

				tab_wartosc_del_w_pln.append(Tools.formatKwota(row.getDieta_w_walucie_kraju()));
			}

			godziny_w_delegacji.append(Tools.zmienMinutyNaGodziny(row.getMinuty_w_delegacji().longValue()));

			// The three lump sums are added in whole hundredths to avoid adding up floating error.
			// For example, 12.345 rounds to 1235 and 7.1 to 710, which gives 1945, printed as
			// 19.45. A null part adds nothing.
			long ryczalt_za_niezapewnione = 0;
			if(row.getRyczalt_doby_kom_miejskiej()!=null){
				ryczalt_za_niezapewnione += Math.round(row.getRyczalt_doby_kom_miejskiej()*100);
			}

			if(row.getRyczalt_noclegi()!=null){
				ryczalt_za_niezapewnione += Math.round(row.getRyczalt_noclegi()*100);
			}

			if(row.getRyczalt_przejazdy_do_z_dworca()!=null){
				ryczalt_za_niezapewnione += Math.round(row.getRyczalt_przejazdy_do_z_dworca()*100);
			}

			tab_ryczalt_za_niezapewnione.append(Tools.formatKwota((double)ryczalt_za_niezapewnione/100));

			// The full-board cell gets X when Tools.isTak is true and nothing when it is false.
			// When the value is null nothing is appended, but the separator below is still added.
			if(row.getCalodobowe_wyzywienie()!=null){
				tab_zapewnione_cal_dz.append(Tools.isTak(row.getCalodobowe_wyzywienie())?"X":"");
			}
			tab_dni_w_delegacji.append(Tools.zmienMinutyNaDni(row.getMinuty_w_delegacji().longValue()));
			tab_stawka_diety.append(row.getStawka_diety());

			ilosci_diet.append(Tools.formatKwota(row.getIlosc_diet()));

			/**
			 * Dzielimy na kilka linii
			 */
			if(i<ilosci.size()-1) {
				// A separator follows every row index except the last, so n rows give n−1
				// semicolons in each column.
				kraj.append(";");
				niezapewnione_doby_komunikacji_miejskiej.append(";");
				niezapewnione_noclegi.append(";");
				zapewnione_sniadania.append(";");
				zapewnione_obiady.append(";");
				zapewnione_kolacje.append(";");
				niezapewnione_przejazdy_do_z_dworca.append(";");
				dieta_w_walucie_kraju.append(";");
				tab_wartosc_del_w_pln.append(";");
				waluta.append(";");
				kurs_walutowy.append(";");
				data_kursu.append(";");

				godziny_w_delegacji.append(";");
				tab_zapewnione_cal_dz.append(";");
				tab_ryczalt_za_niezapewnione.append(";");
				tab_dni_w_delegacji.append(";");
				tab_stawka_diety.append(";");
				tab_ryczalt_sam_pryw.append(";");

				dieta_w_walucie_kraju_bez_rycz.append(";");
				ilosci_diet.append(";");
			}

		}


		pdf_map.put("tab_kraj", kraj.toString());
		pdf_map.put("tab_niezapewnione_doby_komunikacji_miejskiej", niezapewnione_doby_komunikacji_miejskiej.toString());
		pdf_map.put("tab_niezapewnione_noclegi", niezapewnione_noclegi.toString());
		pdf_map.put("tab_zapewnione_sniadania", zapewnione_sniadania.toString());
		pdf_map.put("tab_zapewnione_obiady", zapewnione_obiady.toString());
		pdf_map.put("tab_zapewnione_kolacje", zapewnione_kolacje.toString());
		pdf_map.put("tab_niezapewnione_przejazdy_do_z_dworca", niezapewnione_przejazdy_do_z_dworca.toString());
		// The tab_dieta_w_walucie_kraju key receives the diet without lump sums. The full currency
		// diet goes under tab_wartosc_del_w_wal instead.
		pdf_map.put("tab_dieta_w_walucie_kraju", dieta_w_walucie_kraju_bez_rycz.toString());

		pdf_map.put("tab_wartosc_del_w_wal", dieta_w_walucie_kraju.toString());
		pdf_map.put("tab_wartosc_del_w_pln", tab_wartosc_del_w_pln.toString());

		pdf_map.put("tab_waluta", waluta.toString());
		pdf_map.put("tab_kurs_walutowy", kurs_walutowy.toString());
		pdf_map.put("tab_data_kursu", data_kursu.toString());

		pdf_map.put("tab_godziny_w_delegacji", godziny_w_delegacji.toString());
		pdf_map.put("tab_ryczalt_za_niezapewnione", tab_ryczalt_za_niezapewnione.toString());

		pdf_map.put("tab_zapewnione_cal_dz", tab_zapewnione_cal_dz.toString());
		pdf_map.put("tab_dni_w_delegacji", tab_dni_w_delegacji.toString());
		pdf_map.put("tab_stawka_diety", tab_stawka_diety.toString());
		pdf_map.put("tab_ryczalt_sam_pryw", tab_ryczalt_sam_pryw.toString());
		pdf_map.put("tab_ilosci_diet", ilosci_diet);

		// Formatted once after the loop, from the sum of converted foreign diets and unconverted
		// Polska diets.
		pdf_map.put("del_sum", Tools.formatKwota(del_sum));

		Double wydatki_sum = 0.0;

		StringBuilder nazwa_wydatku = new StringBuilder();
		StringBuilder koszt = new StringBuilder();
		StringBuilder waluta1 = new StringBuilder();
		StringBuilder data = new StringBuilder();
		StringBuilder kurs = new StringBuilder();
		StringBuilder koszt_pln = new StringBuilder();

		List<DB_roz_del_wydatki> wydatki = delegacja.getWydatki();

		for(int i=0; i<wydatki.size(); i++) {

			DB_roz_del_wydatki row = wydatki.get(i);

			nazwa_wydatku.append(row.getNazwa_wydatku());
			koszt.append(Tools.formatKwota(row.getKoszt()));
			waluta1.append(Tools.returnEmptyIfNull(row.getWaluta()));
			kurs.append(Tools.formatKwota(row.getKurs()));
			koszt_pln.append(Tools.formatKwota(row.getKoszt_pln()));

			String formated_date = "";
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
				Date data_wydatku = sdf.parse(row.getData());
				sdf = new SimpleDateFormat("yyyy-MM-dd");
				formated_date = sdf.format(data_wydatku);
			} catch (ParseException e) {
				log.error(e.getMessage(),e);
			}
			// The expense date goes through the same yy-MM-dd to yyyy-MM-dd conversion as the rate
			// date; if parsing fails, the cell is left empty.
			data.append(Tools.returnEmptyIfNull(formated_date));

			double dKoszt_pln = row.getKoszt_pln();

			// wydatki_sum adds the PLN cost of every expense row, whatever its currency.
			wydatki_sum+=Double.valueOf(dKoszt_pln);

			//dzielimy na kilka linii
			if(i<wydatki.size()-1) {
				nazwa_wydatku.append(";");
				koszt.append(";");
				waluta1.append(";");
				data.append(";");
				kurs.append(";");
				koszt_pln.append(";");
			}
		}

		pdf_map.put("tab_nazwa_wydatku", nazwa_wydatku.toString());
		pdf_map.put("tab_koszt", koszt.toString());
		pdf_map.put("tab_waluta_wydatki", waluta1.toString());
		pdf_map.put("tab_data", data.toString());
		pdf_map.put("tab_kurs", kurs.toString());
		pdf_map.put("tab_koszt_pln", koszt_pln.toString());

		pdf_map.put("wydatki_sum", Tools.formatKwota(wydatki_sum));

		pdf_map.put("koszty_paliwa",delegacja.getKoszty_paliwa());

		pdf_map.put("sr_lokomocji", delegacja.getSr_lokomocji());
		pdf_map.put("marka_pojazdu", delegacja.getMarka_pojazdu());
		pdf_map.put("nr_rejestracyjny", delegacja.getNr_rejestracyjny());
		pdf_map.put("adres_uzytkownika_pojazdu", delegacja.getAdres_uzytkownika_pojazdu());
		pdf_map.put("pojemnosc_silnika", Tools.formatKwota(delegacja.getPojemnosc_silnika()));
		pdf_map.put("stawka_za_1_km", Tools.formatKurs(delegacja.getStawka_za_1_km()));
		pdf_map.put("uwagi", delegacja.getUwagi());

		pdf_map.put("dieta_kraj", Tools.formatKwota(delegacja.getDieta_kraj()));
		pdf_map.put("ryczalt_srodki_miejskie_kraj", Tools.formatKwota(delegacja.getRyczalt_srodki_miejskie_kraj()));
		pdf_map.put("ryczalt_noclegi_kraj", Tools.formatKwota(delegacja.getRyczalt_noclegi_kraj()));

		// For trip type kraj (case-insensitive), the foreign amounts are set to empty strings so
		// the template shows blank cells instead of zeros.
		if (!delegacja.getTyp_delegacji().equalsIgnoreCase("kraj")) {

			pdf_map.put("dieta_zagranica", Tools.formatKwota(delegacja.getDieta_zagranica()));
			pdf_map.put("ryczalt_srodki_miejskie_zagranica", Tools.formatKwota(delegacja.getRyczalt_srodki_miejskie_zagranica()));
			pdf_map.put("ryczalt_noclegi_zagranica", Tools.formatKwota(delegacja.getRyczalt_noclegi_zagranica()));
			pdf_map.put("ryczalt_za_przejazdy_do_z_dworca", Tools.formatKwota(delegacja.getRyczalt_za_przejazdy_do_z_dworca()));
		} else {
			pdf_map.put("dieta_zagranica", "");
			pdf_map.put("ryczalt_srodki_miejskie_zagranica", "");
			pdf_map.put("ryczalt_noclegi_zagranica", "");
			pdf_map.put("ryczalt_za_przejazdy_do_z_dworca", "");
		}

		// The private-vehicle kilometre total from the route is rounded to two decimals before
		// formatting.
		Double suma_km_pojazd_prywatny = Rozliczenie.iloscKmPrzejechanychWlasnymPojazdem(delegacja.getTrasa());

		pdf_map.put("suma_km_pojazd_prywatny", Tools.formatKwota(Tools.round2(suma_km_pojazd_prywatny)));

		pdf_map.put("kilometrowka", Tools.formatKwota(delegacja.getKilometrowka()));

		// The boolean is turned into the phrase the template prints.
		if (delegacja.getDaty_zgodne_z_wnioskiem()) {
			pdf_map.put("daty_zgodne_z_wnioskiem", "zgodne z wnioskiem");
		} else {
			pdf_map.put("daty_zgodne_z_wnioskiem", "niezgodne z wnioskiem");
		}

		return pdf_map;
	}

	/**
	 * Dopisuje do mapy kolumny tabeli trasy; przy czyTylkoPrywatny tylko odcinki
	 * ze środkiem transportu rozliczanym kilometrówką.
	 */
	private static void dodajTraseDoMapy(Map<String, Object> pdf_map, List<DB_roz_del_trasa> trasa_org, boolean czyTylkoPrywatny) {

		// j is the 1-based row number written to tab_lp. It counts only the listed segments, so
		// numbering has no gaps after filtering: three segments where only the first and third
		// qualify give tab_lp "1;2".
		int j = 1;

		List<DB_roz_del_trasa> trasa = null;

		if(czyTylkoPrywatny){
			trasa = new ArrayList<DB_roz_del_trasa>(trasa_org.size());
			for (DB_roz_del_trasa i : trasa_org) {
				// A segment qualifies only when its srodek_transportu is contained in the
				// configured kilometrowkaDla list. This depends on the configuration already being
				// loaded.
				if(Configuration.getOgolnyConf().getKilometrowkaDla().contains(i.getSrodek_transportu())) {
					trasa.add(i);
				}
			}
		} else {
			trasa = trasa_org;
		}

		StringBuilder lp = new StringBuilder();
		StringBuilder wyjazd_miejscowosc = new StringBuilder();
		StringBuilder wyjazd_data = new StringBuilder();
		StringBuilder wyjazd_godzina = new StringBuilder();
		StringBuilder przyjazd_miejscowosc = new StringBuilder();
		StringBuilder przyjazd_data = new StringBuilder();
		StringBuilder przyjazd_godzina = new StringBuilder();
		StringBuilder srodek_transportu = new StringBuilder();
		StringBuilder km = new StringBuilder();

		// Segment values are appended as they are, and only km is formatted. An empty route still
		// puts empty strings under every key, overwriting values left from an earlier call.
		for(int i=0; i<trasa.size(); i++) {
			DB_roz_del_trasa odcinek = trasa.get(i);

			lp.append(j);
			wyjazd_miejscowosc.append(odcinek.getWyjazd_miejscowosc());
			wyjazd_data.append(odcinek.getWyjazd_data());
			wyjazd_godzina.append(odcinek.getWyjazd_godzina());
			przyjazd_miejscowosc.append(odcinek.getPrzyjazd_miejscowosc());
			przyjazd_data.append(odcinek.getPrzyjazd_data());
			przyjazd_godzina.append(odcinek.getPrzyjazd_godzina());
			srodek_transportu.append(odcinek.getSrodek_transportu());
			km.append(Tools.formatKwota(odcinek.getKm()));

			//dzielimy na kilka linii
			if(i<trasa.size()-1) {
				lp.append(";");
				wyjazd_miejscowosc.append(";");
				wyjazd_data.append(";");
				wyjazd_godzina.append(";");
				przyjazd_miejscowosc.append(";");
				przyjazd_data.append(";");
				przyjazd_godzina.append(";");
				srodek_transportu.append(";");
				km.append(";");
			}

			j++;
		}

		pdf_map.put("tab_lp", lp.toString());
		pdf_map.put("tab_wyjazd_miejscowosc", wyjazd_miejscowosc.toString());
		pdf_map.put("tab_wyjazd_data", wyjazd_data.toString());
		pdf_map.put("tab_wyjazd_godzina", wyjazd_godzina.toString());
		pdf_map.put("tab_przyjazd_miejscowosc", przyjazd_miejscowosc.toString());
		pdf_map.put("tab_przyjazd_data", przyjazd_data.toString());
		pdf_map.put("tab_przyjazd_godzina", przyjazd_godzina.toString());
		pdf_map.put("tab_srodek_transportu", srodek_transportu.toString());
		pdf_map.put("tab_km", km.toString());

	}

	/**
	 * Trzeba zamienic wczesniejszy plik lub dodac nowy
	 * @param klasa_dok
	 * @param sciezka_do_szablonu
	 * @param nazwa_szablonu
	 * @param poprzedni_id
	 * @param pdf_map
	 * @param process_map
	 * @param proc_id
	 * @param activity_id
	 * @param optionalParameters
	 * @return docId
	 * @throws DMException
	 * @throws UnsupportedEncodingException
	 */
	private static long generatePDF(String klasa_dok, String sciezka_do_szablonu, String nazwa_szablonu, String poprzedni_id, Map<String, Object> pdf_map, Map<String, Object> process_map, String proc_id, String activity_id, Map<String, Object> optionalParameters) throws DMException, UnsupportedEncodingException {

		// A missing trailing slash is added before the file name is appended, so "/szablony" and
		// "/szablony/" both resolve to "/szablony/" plus the template name.
		if(!sciezka_do_szablonu.endsWith("/"))
			sciezka_do_szablonu = sciezka_do_szablonu.concat("/");

		String szablon_path = sciezka_do_szablonu+nazwa_szablonu;
		log.debug("Sciezka do szablonu: "+szablon_path);

		File file = new File(szablon_path);

		// The template is checked before anything is deleted, so a missing template leaves the
		// earlier archived PDF in place and attached.
		if (!file.exists()) {
			throw new DMException("Brak szablonu potrzebnego do wygenerowania PDF.");
		}

		if (poprzedni_id != null && !poprzedni_id.equals("")) {
			//zamieni wczesniejszy plik
			DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
			DocumentClass documentClass = documentClassService.getDocumentClass(klasa_dok);
			DocumentService documentService = ServiceFactory.getDocumentService();
			// The earlier PDF is detached from this process first and then deleted. Both calls use
			// the class id resolved from klasa_dok.
			documentService.detachDocumentFromProcess(documentService.getDocument(Long.parseLong(poprzedni_id)).getId(), documentClass.getId(), proc_id);
			documentService.deleteDocument(documentService.getDocument(Long.parseLong(poprzedni_id)).getId(), documentClass.getId());
		}

		// Fills the template with pdf_map and optionalParameters and stores the PDF in the archive
		// under klasa_dok for proc_id. It returns the new document id.
		long gen_doc_id = PrepeareDoc.createPdfAndSaveInArchive(szablon_path, klasa_dok, pdf_map, proc_id, optionalParameters);
		log.debug("Tworzenie pliku pdf o docId = "+gen_doc_id+", podlaczanie do "+proc_id+" o klasie dokumentu = "+klasa_dok);
		DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
		DocumentClass documentClass = documentClassService.getDocumentClass(klasa_dok);
		DocumentService documentService = ServiceFactory.getDocumentService();
		// The new document is attached to the process and the given activity as user admin.
		documentService.attachDocumentToProcess(documentService.getDocument(gen_doc_id).getId(), documentClass.getId(), "admin", proc_id, activity_id);

		return gen_doc_id;
	}

}
