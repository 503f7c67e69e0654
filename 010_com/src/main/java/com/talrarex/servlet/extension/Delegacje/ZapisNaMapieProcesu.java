/*
 * Rebuilds the settlement tables of one business-trip record (summary, costs and, optionally,
 * expenses) inside a workflow process context and saves that context back. doPost loads the record
 * from the database and reads the activity context map. For each table it removes the rows
 * carrying this trip number, normalises the remaining columns and appends fresh rows built from
 * the record. The ordered helper calls share one column map per table, in which each column id
 * holds a String of ';'-separated cells. An optional configured static method may then rewrite the
 * map before it is written to both the process and the activity, and every outcome is answered as
 * a JSON success/message object.
 */
package com.talrarex.servlet.extension.Delegacje;

import com.google.gson.Gson;
import com.talrarex.CUF.util.extension.DynamicTableFunctions;
import com.talrarex.DelegacjeModule.conf.Configuration;
import com.talrarex.DelegacjeModule.conf.json.OgolnyConf;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_ilosci;
import com.talrarex.DelegacjeModule.util.Tools;
import com.talrarex.DelegacjeModule.util.exception.DMException;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Serwlet zapisujący rozliczenie delegacji (tabele podsumowań, kosztów i
 * wydatków) na mapie procesu.
 */
public class ZapisNaMapieProcesu extends HttpServlet {
	/**
	 * Shared by all instances; at trace level the whole context map is logged after each table is
	 * merged, so large contexts produce large log entries.
	 */
	public static Logger log = Logger.getLogger(ZapisNaMapieProcesu.class);
	private static final long serialVersionUID = 1L;
	

	@Override
	public void destroy() {
		super.destroy();
	}

	/**
	 * Otrzymuje requesta get i przetwarza go metodą doPost()
	 * 
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// GET and POST run the same code, so the save can be triggered by either method with the
		// same query parameters.
		doPost(request, response);
	}

	/**
	 * Przetwarza dane zawarte w żądaniu
	 * 
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		log.trace("************************* ZapisNaMapieProcesu Servlet ****************************");

		String jsonResponse = "";
		Map<String, Object> response_object = new HashMap<String, Object>();

		// proc_id and act_id address the context to load and save, and nr_delegacji selects both
		// the database record and the rows to delete. typ_del only chooses between the two expense
		// builders.
		String proc_id = request.getParameter("proc_id");
		String act_id = request.getParameter("act_id");
		String typ_delegacji = request.getParameter("typ_del");
		String nr_delegacji = request.getParameter("nr_delegacji");
		log.debug("Odczytanie danych rozliczenia delegacji dla process_id" + proc_id + " activity_id " + act_id
				+ " typ delegacji " + typ_delegacji + " nr_delegacji " + nr_delegacji);

		try {
			// Configuration is loaded lazily on the first request that finds it missing; every
			// later read goes through Configuration.getOgolnyConf().
			if (Configuration.getOgolnyConf() == null) {
				OdczytKonfiguracji.odczytajConfig();
			}

			OgolnyConf conf = Configuration.getOgolnyConf();
			String waluta_pl = Configuration.getOgolnyConf().getNazwaPolskiejWaluty();
			// When true, foreign lump sums are written per country in that country's currency and
			// exchange rate. When false, they are written as aggregated amounts in the Polish
			// currency with rate 1.0.
			boolean bSplitCountries = Configuration.getOgolnyConf().getZagranica().isRozdziel_ryczalty();

			// A missing record is raised as a plain Exception, which the catch below turns into a
			// success=false response without touching either context.
			DB_roz_del delegacja = Tools.readDelegation(nr_delegacji);
			if (delegacja == null) {
				throw new Exception("Nie udało się odczytać delegacji z bazy danych.");
			}
			ProcessService processService = ServiceFactory.getProcessService();
			ActivityService activityService = ServiceFactory.getActivityService();

			// mapa is the working copy of the context: each table is merged into it with putAll
			// and the final map is saved to the process and the activity, so nothing is persisted
			// until every section succeeds.
			Map<String, Object> mapa = activityService.getActivityContext(proc_id, act_id);
			Tools.logTraceContextMap(mapa);
			/*
			 * ****************************************************************************************************************
			 * ******************************* TABELA PODSUMOWAŃ
			 * ************************************************************************
			 * ************************
			 */
			String[] ids_tabeli_podsumowan = conf.getIdTabeliPodsumowan();
			// Maps logical field names (nr_delegacji, opis_linii, waluta, ...) to the column ids
			// used in the context. A field with no or an empty mapping is simply not filled by the
			// appenders.
			Map<String, String> mapping_podsumowan = conf.getMappingPodsumowan();
			Map<String, String> warunek = new HashMap<String, String>();

			String map_podsumowan_nr_delegacji = mapping_podsumowan.get("nr_delegacji");
			// The trip-number column is mandatory because it is both the delete condition and the
			// cell the appenders inspect to decide whether a ';' row separator is needed.
			if (map_podsumowan_nr_delegacji == null || map_podsumowan_nr_delegacji.equals("")) {
				throw new DMException("Brak kolumny nr_delegacji w tabeli podsumowań.");
			}
			// The column must already exist as a variable in the context; otherwise the request
			// fails before any table is changed.
			if (!mapa.containsKey(map_podsumowan_nr_delegacji)) {
				throw new DMException("Brak " + map_podsumowan_nr_delegacji + " zmiennej w mapie procesu.");
			}

			warunek.put(map_podsumowan_nr_delegacji, nr_delegacji);

			log.debug("Usuwa podsumowanie rozliczenia dla nr delegacji " + nr_delegacji);
			// Returns the columns listed in ids_tabeli_podsumowan with every row whose trip-number
			// cell equals nr_delegacji removed, so re-saving the same trip replaces its rows
			// instead of duplicating them.
			Map<String, Object> wyczyszczona_tabela_podsumowan = DynamicTableFunctions
					.deleteRecordsAllConditions(mapa,
							ids_tabeli_podsumowan,
							warunek);
			// Must run before appending: the appenders cast each column to String and concatenate,
			// so empty or invalid results are reset to empty strings first.
			sprawdzWyczyszczonaTabele(
					wyczyszczona_tabela_podsumowan,
					ids_tabeli_podsumowan,
					mapping_podsumowan);
			
			// Appends exactly one summary row for this trip to the cleaned columns.
			dodajPodsumowanie(wyczyszczona_tabela_podsumowan,
					ids_tabeli_podsumowan,
					mapping_podsumowan,
					delegacja);
			// putAll overwrites only the summary column ids, leaving the other context variables
			// as they were.
			mapa.putAll(wyczyszczona_tabela_podsumowan);
			Tools.logTraceContextMap(mapa);

			/*
			 * ****************************************************************************************************************
			 * ******************************* TABELA KOSZTÓW
			 * ****************************************************************************
			 * ****************************
			 */
			String[] ids_tabeli_kosztow = conf.getIdTabeliKosztow();
			Map<String, String> mapping_kosztow = conf.getMappingKosztow();
			HashMap<String, String> warunek1 = new HashMap<String, String>();
			
			// Same guards as for the summary table, applied to the cost table's own mapping and
			// column ids.
			String map_kosztow_nr_delegacji = mapping_kosztow.get("nr_delegacji");
			if (map_kosztow_nr_delegacji == null || map_kosztow_nr_delegacji.equals("")) {
				throw new DMException("Brak kolumny nr_delegacji w tabeli kosztów.");
			}
			if (!mapa.containsKey(map_kosztow_nr_delegacji)) {
				throw new DMException("Brak " + map_kosztow_nr_delegacji + " zmiennej w mapie procesu.");
			}
			warunek1.put(map_kosztow_nr_delegacji, nr_delegacji);

			log.debug("Usuwa kosztow rozliczenia dla nr delegacji " + nr_delegacji);
			// Rows of other trips stay in the cost table; only rows with this trip number are
			// rebuilt below, one dodajWierszKosztow call per cost item.
			Map<String, Object> wyczyszczona_tabela_kosztow = DynamicTableFunctions
					.deleteRecordsAllConditions(mapa,
							ids_tabeli_kosztow,
							warunek1);
			sprawdzWyczyszczonaTabele(
					wyczyszczona_tabela_kosztow, 
					ids_tabeli_kosztow, 
					mapping_kosztow);

			//Dieta krajowa
			if (delegacja.getDieta_kraj() != null && delegacja.getDieta_kraj() >= 0) {
				// The test is >= 0, so a domestic per diem of 0 still produces a row, whereas
				// every lump sum below needs a value > 0.
				log.trace("Dodawanie diety krajowej do tabeli kosztów " + delegacja.getDieta_kraj());
				dodajWierszKosztow(wyczyszczona_tabela_kosztow, ids_tabeli_kosztow,
						mapping_kosztow, delegacja,
						"dieta krajowa",
						delegacja.getDieta_kraj(),
						waluta_pl,
						1.0);
			}
			
			//Dieta zagraniczna
			if (delegacja.getDieta_zagranica() != null && delegacja.getDieta_zagranica() >= 0) {				
				DB_roz_del_ilosci kraj;
				// One row per non-Polish entry of getIlosci, whatever that entry's per-diem
				// amount, in the entry's own currency and exchange rate. "polska" is matched
				// case-insensitively, and getKraj must be non-null for every entry.
				for (int i = 0; i < delegacja.getIlosci().size(); i++) {
					kraj = delegacja.getIlosci().get(i);
					if (!kraj.getKraj().equalsIgnoreCase("polska")) {
						log.trace("Dodawanie diety zagranicznej do tabeli kosztów dla kraju " + kraj.getKraj() 
								+ " dieta " + kraj.getDieta_w_walucie_kraju() + " w walucie" + kraj.getWaluta());
						dodajWierszKosztow(
								wyczyszczona_tabela_kosztow,
								ids_tabeli_kosztow, 
								mapping_kosztow, 
								delegacja,
								"dieta zagraniczna - " + kraj.getKraj(),
								kraj.getDieta_w_walucie_kraju(),
								kraj.getWaluta(),
								kraj.getKurs_walutowy());
					}
				}
			}
			
			//Ryczalty za srodki komunikacji miejskiej dla kraju
			if (delegacja.getRyczalt_srodki_miejskie_kraj()!= null && delegacja.getRyczalt_srodki_miejskie_kraj() > 0) {
				// Domestic amounts are always written in the Polish currency with exchange rate
				// 1.0.
				log.trace("Dodawanie ryczaltu za srodki miejskie (kraj) do tabeli kosztów " + delegacja.getRyczalt_srodki_miejskie_kraj());
				dodajWierszKosztow(wyczyszczona_tabela_kosztow, ids_tabeli_kosztow,
						mapping_kosztow, 
						delegacja,
						"ryczałt za środki miejskie - kraj",
						delegacja.getRyczalt_srodki_miejskie_kraj(),
						waluta_pl,
						1.0);
			}

			//Ryczalty za srodki komunikacji miejskiej dla zagranicy
			if (!bSplitCountries) {
				// Aggregated foreign city-transport lump sum, only in non-split mode; in split
				// mode the per-country loop below writes it instead.
				if (delegacja.getRyczalt_srodki_miejskie_zagranica()!= null && delegacja.getRyczalt_srodki_miejskie_zagranica() > 0) {
					log.trace("Dodawanie ryczaltu za srodki miejskie (zagranica) do tabeli kosztów " + delegacja.getRyczalt_srodki_miejskie_zagranica());
					dodajWierszKosztow(wyczyszczona_tabela_kosztow, ids_tabeli_kosztow,
							mapping_kosztow, 
							delegacja,
							"ryczałt za środki miejskie - zagranica", 
							delegacja.getRyczalt_srodki_miejskie_zagranica(), 
							waluta_pl,
							1.0);
				}
			}			

			//Ryczalty za noclegi dla kraju
			if (delegacja.getRyczalt_noclegi_kraj()!= null && delegacja.getRyczalt_noclegi_kraj() > 0) {
				log.trace("Dodawanie ryczaltu za noclegi (kraj) do tabeli kosztów " + delegacja.getRyczalt_noclegi_kraj());
				dodajWierszKosztow(wyczyszczona_tabela_kosztow, ids_tabeli_kosztow,
						mapping_kosztow, 
						delegacja,
						"ryczałt za noclegi - kraj",
						delegacja.getRyczalt_noclegi_kraj(),
						waluta_pl,
						1.0);
			}
			
			//Ryczalty za noclegi dla zagranicy
			if (!bSplitCountries) {
				// Aggregated foreign accommodation lump sum, again only when countries are not
				// split.
				if (delegacja.getRyczalt_noclegi_zagranica()!= null && delegacja.getRyczalt_noclegi_zagranica() > 0) {
					log.trace("Dodawanie ryczaltu za noclegi (zagranica) do tabeli kosztów " + delegacja.getRyczalt_noclegi_zagranica());
					dodajWierszKosztow(wyczyszczona_tabela_kosztow, ids_tabeli_kosztow,
							mapping_kosztow, 
							delegacja,
							"ryczałt za noclegi - zagranica", 
							delegacja.getRyczalt_noclegi_zagranica(), 
							waluta_pl,
							1.0);
				}
			}	
	
			if (bSplitCountries) {
				DB_roz_del_ilosci kraj;
				// Split mode: each non-Polish entry may add an accommodation row and a
				// city-transport row, each only when its value is non-null and > 0.
				for (int i = 0; i < delegacja.getIlosci().size(); i++) {
					kraj = delegacja.getIlosci().get(i);
					if (!kraj.getKraj().equalsIgnoreCase("polska")) {
						if (kraj.getRyczalt_noclegi() != null && kraj.getRyczalt_noclegi() > 0) {
							dodajWierszKosztow(
									wyczyszczona_tabela_kosztow,
									ids_tabeli_kosztow, 
									mapping_kosztow, 
									delegacja,
									"ryczałt za noclegi - " + kraj.getKraj(),
									kraj.getRyczalt_noclegi(),
									kraj.getWaluta(),
									kraj.getKurs_walutowy());						
						}
						if (kraj.getRyczalt_doby_kom_miejskiej() != null && kraj.getRyczalt_doby_kom_miejskiej() > 0) {
							dodajWierszKosztow(
									wyczyszczona_tabela_kosztow,
									ids_tabeli_kosztow, 
									mapping_kosztow, 
									delegacja,
									"ryczałt za środki miejskie - " + kraj.getKraj(),
									kraj.getRyczalt_doby_kom_miejskiej(),
									kraj.getWaluta(),
									kraj.getKurs_walutowy());
						}
					}
					// This check sits outside the non-Polish test, so in split mode a
					// station-transfer row is added for every entry with a positive value, Poland
					// included, using that entry's currency and rate.
					if (kraj.getRyczalt_przejazdy_do_z_dworca() != null && kraj.getRyczalt_przejazdy_do_z_dworca() > 0) {
						dodajWierszKosztow(
								wyczyszczona_tabela_kosztow,
								ids_tabeli_kosztow, 
								mapping_kosztow, 
								delegacja,
								"ryczałt za przejazdy do/z dworca - " + kraj.getKraj(),
								kraj.getRyczalt_przejazdy_do_z_dworca(),
								kraj.getWaluta(),
								kraj.getKurs_walutowy());
					}
				}
			}
			
			//Ryczalty za przejazdy do/z dworca
			if (!bSplitCountries) {
				// Without splitting, a single station-transfer row is written from the record's
				// total in the Polish currency.
				if (delegacja.getRyczalt_za_przejazdy_do_z_dworca() != null && delegacja.getRyczalt_za_przejazdy_do_z_dworca() > 0) {
					log.trace("Dodawanie ryczaltu za dojazdy z do dworca " + delegacja.getRyczalt_za_przejazdy_do_z_dworca());
					dodajWierszKosztow(wyczyszczona_tabela_kosztow, ids_tabeli_kosztow,
							mapping_kosztow, delegacja,
							"ryczałt za przejazdy do/z dworca",
							delegacja.getRyczalt_za_przejazdy_do_z_dworca(),
							waluta_pl,
							1.0);
				}	
			}
			
			//Kilometrówka
			if (delegacja.getKilometrowka() != null && delegacja.getKilometrowka() > 0) {
				// The mileage amount is labelled "ryczałt za dojazdy" and written in the Polish
				// currency at rate 1.0.
				log.trace("Dodawanie kilometrowki do tabeli kosztów " + delegacja.getKilometrowka());
				dodajWierszKosztow(wyczyszczona_tabela_kosztow, ids_tabeli_kosztow,
						mapping_kosztow, delegacja,
						"ryczałt za dojazdy", delegacja.getKilometrowka(),
						waluta_pl,
						1.0);
			}
			
			// Only the cost column ids are overwritten in the context here.
			mapa.putAll(wyczyszczona_tabela_kosztow);
			Tools.logTraceContextMap(mapa);

			
			
			//************************************************************************************
			//TABELA WYDATKOW
			Map<String, String> mapping_wydatkow = conf.getMappingWydatkow();
			// The expense table is rebuilt only when it is configured as visible and its mapping
			// names a trip-number column; otherwise its context variables are left untouched, old
			// rows included.
			if(Configuration.getOgolnyConf().isTabela_wydatkow_widoczna() && 
					mapping_wydatkow.get("nr_delegacji") != null && !mapping_wydatkow.get("nr_delegacji").equals("")){
			// Wydatki krajowe
			if (typ_delegacji.equalsIgnoreCase("kraj")) {
				log.trace("Mapowanie wydatków krajowych");

				String[] ids_tabeli_wydatkow = conf.getIdTabeliWydatkow();
				Map<String, String> warunek2 = new HashMap<String, String>();

				String map_wydatkow_nr_delegacji = mapping_wydatkow.get("nr_delegacji");
				if (map_wydatkow_nr_delegacji == null || map_wydatkow_nr_delegacji.equals("")) {
					throw new DMException("Brak kolumny nr_delegacji w tabeli wydatków krajowych.");
				}
				if (!mapa.containsKey(map_wydatkow_nr_delegacji)) {
					throw new DMException("Brak " + map_wydatkow_nr_delegacji + " zmiennej w mapie procesu.");
				}

				warunek2.put(map_wydatkow_nr_delegacji, nr_delegacji);

				log.debug("Usuwanie wydatków krajowych dla nr delegacji " + nr_delegacji);
				// Both branches use the same column ids and mapping, so they differ only in which
				// appender fills the rows.
				Map<String, Object> wyczyszczona_tabela_wydatkow = 
						DynamicTableFunctions.deleteRecordsAllConditions(mapa, ids_tabeli_wydatkow,
						warunek2);
				sprawdzWyczyszczonaTabele(wyczyszczona_tabela_wydatkow, ids_tabeli_wydatkow, mapping_wydatkow);

				// Appends one row per expense of the record after the surviving rows of other
				// trips.
				dodajWydatkiKrajowe(wyczyszczona_tabela_wydatkow, ids_tabeli_wydatkow,
						mapping_wydatkow, delegacja);
				mapa.putAll(wyczyszczona_tabela_wydatkow);
				
			// Wydatki zagraniczne	
			} else {
				log.trace("Mapowanie wydatków zagranicznych");

				String[] ids_tabeli_wydatkow = conf.getIdTabeliWydatkow();
				Map<String, String> warunek2 = new HashMap<String, String>();

				String map_wydatkow_nr_delegacji = mapping_wydatkow.get("nr_delegacji");
				if (map_wydatkow_nr_delegacji == null || map_wydatkow_nr_delegacji.equals("")) {
					throw new DMException("Brak kolumny nr_delegacji w tabeli wydatków zagranicznych.");
				}
				if (!mapa.containsKey(map_wydatkow_nr_delegacji)) {
					throw new DMException("Brak " + map_wydatkow_nr_delegacji + " zmiennej w mapie procesu.");
				}
				warunek2.put(map_wydatkow_nr_delegacji, nr_delegacji);

				log.debug("Usuwanie wydatków zagranicznych dla nr delegacji " + nr_delegacji);
				Map<String, Object> wyczyszczona_tabela_wydatkow = DynamicTableFunctions
						.deleteRecordsAllConditions(mapa,
								ids_tabeli_wydatkow,
								warunek2);
				sprawdzWyczyszczonaTabele(wyczyszczona_tabela_wydatkow, ids_tabeli_wydatkow, mapping_wydatkow);
				// Appends the same fields as the domestic branch, one row per expense of the
				// record.
				dodajWydatkiZagraniczne(wyczyszczona_tabela_wydatkow, ids_tabeli_wydatkow,
						mapping_wydatkow, delegacja);

				mapa.putAll(wyczyszczona_tabela_wydatkow);

			}
			}

			Tools.logTraceContextMap(mapa);

			/*
			 * **************************Obluga dodatkowych mapowan za pomoca daynamicznie wywolywanej metody
			 * *****************************************
			 */
			Map<String, String> beforeSaveOnMap = conf.getBeforeSaveOnMap();

			// The hook runs only when the "run" entry equals the exact string "true"; the "class"
			// and "method" entries name the code to call.
			if (beforeSaveOnMap != null && beforeSaveOnMap.get("run") != null
					&& beforeSaveOnMap.get("run").equals("true")) {
				Class klasa = Class.forName(beforeSaveOnMap.get("class"));
				if (klasa != null) {
					// The target must be declared in that class with exactly the parameters (Map,
					// DB_roz_del); a different signature makes getDeclaredMethod throw and the
					// request fails.
					Method metoda = klasa.getDeclaredMethod(beforeSaveOnMap.get("method"), new Class[] { Map.class,
							DB_roz_del.class });
					if (metoda != null) {
						log.debug("Wywolywanie metody " + beforeSaveOnMap.get("method") + " z klasy "
								+ beforeSaveOnMap.get("class"));
						// Invoked with a null target, so the method must be static. Its return
						// value replaces mapa entirely, so it must return the whole context map,
						// not just the changes.
						mapa = (Map<String, Object>) metoda.invoke(null, new Object[] { mapa, delegacja });
					}
				}
			}

			Tools.logTraceContextMap(mapa);

			// The same map is written first to the process and then to the activity, so both hold
			// identical variables after a successful call.
			processService.setProcessContext(proc_id, mapa);
			activityService.setActivityContext(proc_id, act_id, mapa);

			response_object.put("success", true);
			response_object.put("message", "OK");
			// A success answer is always {"success":true,"message":"OK"} serialised by Gson.
			jsonResponse = new Gson().toJson(response_object);
		} catch (Exception e) {
			// Any failure, whether a DMException, a database error or a reflection error, becomes
			// success=false with the exception message. The HTTP status stays unchanged and
			// neither context is saved.
			log.error(e.getMessage(), e);
			response_object.put("success", false);
			response_object.put("message", e.getMessage());
			jsonResponse = new Gson().toJson(response_object);
		} finally {
			// Content type and encoding are set before getWriter, because the writer's charset is
			// fixed when it is obtained; this runs on both paths so the client always gets a JSON
			// body.
			response.setContentType("application/json");
			response.setCharacterEncoding("UTF-8");

			PrintWriter printWriter = response.getWriter();
			log.debug("Response: " + jsonResponse);
			printWriter.print(jsonResponse);
			printWriter.flush();
			printWriter.close();
		}
	}

	/**
	 * Ustawia puste wartości we wszystkich kolumnach, jeżeli wyczyszczona
	 * tabela jest pusta lub kolumna nr_delegacji nie ma poprawnej wartości.
	 * 
	 * @param tabela
	 *            wyczyszczona tabela (modyfikowana w miejscu)
	 * @param identifykatoryKosztow
	 *            identyfikatory kolumn tabeli
	 * @param mapping
	 *            mapowanie pól na identyfikatory kolumn
	 */
	private void sprawdzWyczyszczonaTabele(Map<String, Object> tabela,
			String[] identifykatoryKosztow,
			Map<String, String> mapping) {
		// No rows left at all: every column id gets an empty string so the later casts and
		// concatenations have Strings to work on.
		if (tabela.isEmpty()) {
			for (int i = 0; i < identifykatoryKosztow.length; i++) {
				tabela.put(identifykatoryKosztow[i], "");
			}
		}
		// A missing trip-number column also resets every column, which keeps all cells in step
		// rather than filling only some of them.
		if (tabela.get(mapping.get("nr_delegacji")) == null) {
			for (int i = 0; i < identifykatoryKosztow.length; i++) {
				tabela.put(identifykatoryKosztow[i], "");
			}
		}
		// Any trip-number value containing "null" in any letter case, e.g. "D1;NULL", clears every
		// column, dropping the other trips' rows as well.
		if (((String) tabela.get(mapping.get("nr_delegacji"))).toLowerCase().contains("null")) {
			for (int i = 0; i < identifykatoryKosztow.length; i++) {
				tabela.put(identifykatoryKosztow[i], "");
			}
		}

	}

	/**
	 * Dodaje wiersz do tabeli "Koszty" w procesie delegacji.
	 * 
	 * @param tabela
	 *            wyczyszczona tabela (modyfikowana w miejscu)
	 * @param identifykatoryKosztow
	 *            identyfikatory kolumn tabeli
	 * @param mapping
	 *            mapowanie pól na identyfikatory kolumn
	 */
	private void dodajWierszKosztow(Map<String, Object> tabela,
			String[] identifykatoryKosztow,
			Map<String, String> mapping,
			DB_roz_del delegacja,
			String opis,
			Double kwota,
			String waluta,
			Double kurs_waluty)
			throws Exception {
		// A non-empty trip-number column means rows already exist, so ';' is appended to every
		// column id first. For example, "D7" becomes "D7;" and then "D7;D9"; with an empty column
		// the first row gets no separator.
		if (!((String) tabela.get(mapping.get("nr_delegacji"))).equals("")) {
			for (int i = 0; i < identifykatoryKosztow.length; i++) {
				// Every column listed in the ids must already be a String;
				// sprawdzWyczyszczonaTabele guarantees this for the cleared cases.
				String wartosc = (String) tabela.get(identifykatoryKosztow[i]);
				tabela.put(identifykatoryKosztow[i], wartosc.concat(";"));
			}
		}

		String t_nr_delegacji_key = mapping
				.get("nr_delegacji");
		if (t_nr_delegacji_key != null && !t_nr_delegacji_key.equals("")) {
			String t_nr_delegacji = (String) tabela
					.get(t_nr_delegacji_key);
			// Each field below is appended only when its mapping is non-empty. Columns without a
			// value still received the separator above, so every column keeps the same number of
			// cells.
			tabela.put(t_nr_delegacji_key,
					t_nr_delegacji.concat(delegacja.getNr_delegacji()));
		}

		String t_opis_linii_key = mapping.get("opis_linii");
		if (t_opis_linii_key != null && !t_opis_linii_key.equals("")) {
			String t_opis_linii = (String) tabela.get(t_opis_linii_key);
			tabela.put(t_opis_linii_key, t_opis_linii.concat(opis));
		}

		String t_kwota_w_walucie_key = mapping
				.get("kwota_w_walucie");
		if (t_kwota_w_walucie_key != null && !t_kwota_w_walucie_key.equals("")) {
			String t_kwota_w_walucie = (String) tabela.get(t_kwota_w_walucie_key);
			// The amount passes through Tools.formatKwota, so the cell text depends on that
			// formatter rather than on Double.toString.
			tabela.put(t_kwota_w_walucie_key,
					t_kwota_w_walucie.concat(Tools.formatKwota(kwota)));
		}

		String t_waluta_key = mapping.get("waluta");
		if (t_waluta_key != null && !t_waluta_key.equals("")) {
			String t_waluta = (String) tabela.get(t_waluta_key);
			tabela.put(t_waluta_key, t_waluta.concat(waluta));
		}

		String t_kurs_waluty_key = mapping
				.get("kurs_waluty");
		if (t_kurs_waluty_key != null && !t_kurs_waluty_key.equals("")) {
			String t_kurs_waluty = (String) tabela.get(t_kurs_waluty_key);
			// The exchange rate has its own formatter, Tools.formatKurs, distinct from the one
			// used for amounts.
			tabela.put(t_kurs_waluty_key,
					t_kurs_waluty.concat(Tools.formatKurs(kurs_waluty)));
		}

		String t_wspolczynnik_waluty_key = mapping
				.get("wspolczynnik_waluty");
		if (t_wspolczynnik_waluty_key != null && !t_wspolczynnik_waluty_key.equals("")) {
			String t_wspolczynnik_waluty = (String) tabela.get(t_wspolczynnik_waluty_key);
			// The currency coefficient cell is always 1 formatted as an amount, whatever currency
			// or rate the row has.
			tabela.put(t_wspolczynnik_waluty_key,
					t_wspolczynnik_waluty.concat(Tools.formatKwota((double) 1)));
		}
	}

	/**
	 * Dodaje wiersze do tabeli "Wydatki krajowe" w procesie delegacji.
	 * 
	 * @param tabela
	 *            wyczyszczona tabela (modyfikowana w miejscu)
	 * @param idsPodsumowan
	 *            identyfikatory kolumn tabeli
	 * @param mapping
	 *            mapowanie pól na identyfikatory kolumn
	 */
	private void dodajWydatkiKrajowe(Map<String, Object> tabela,
			String[] idsPodsumowan, Map<String, String> mapping,
			DB_roz_del delegacja) throws Exception {
		String addString;
			
		for (int i = 0; i < delegacja.getWydatki().size(); i++) {
			
			// The separator is chosen per expense: ';' for every expense after the first, and also
			// for the first when rows already exist. For example, an empty table with two expenses
			// gives "D1;D1" in the trip-number column.
			addString = (i > 0 || !((String) tabela.get(mapping.get("nr_delegacji"))).equals("") ? ";" : "");
			
			// Unlike dodajWierszKosztow, the separator is added only to the mapped columns, as
			// part of each appended value.
			String t_nr_delegacji_key = mapping.get("nr_delegacji");
			if (t_nr_delegacji_key != null && !t_nr_delegacji_key.equals("")) {
				String t_nr_del = (String) tabela.get(t_nr_delegacji_key);
				tabela.put(t_nr_delegacji_key,
						t_nr_del.concat(addString.concat(delegacja.getNr_delegacji())));
			}
			
			String t_nazwa_wydatku_key = mapping.get("nazwa_wydatku");
			if (t_nazwa_wydatku_key != null && !t_nazwa_wydatku_key.equals("")) {
				String t_nazwa_wydatku = (String) tabela.get(t_nazwa_wydatku_key);
				tabela.put(t_nazwa_wydatku_key,
						t_nazwa_wydatku.concat(
										addString.concat(delegacja
										.getWydatki()
										.get(i)
										.getNazwa_wydatku())
										));
			}
			
			String t_rodzaj_wydatku_key = mapping.get("rodzaj_wydatku");
			if (t_rodzaj_wydatku_key != null && !t_rodzaj_wydatku_key.equals("")) {
				String t_rodzaj_wydatku = (String) tabela.get(t_rodzaj_wydatku_key);
				tabela.put(t_rodzaj_wydatku_key,
						t_rodzaj_wydatku.concat(
										addString.concat(Tools.returnEmptyIfNull(
										delegacja
										.getWydatki()
										.get(i)
										.getRodzaj_wydatku()) )));
			}
			
			String t_koszt_key = mapping.get("koszt");
			if (t_koszt_key != null && !t_koszt_key.equals("")) {
				String t_koszt = (String) tabela.get(t_koszt_key);
				// Costs are formatted with Tools.formatKwota, so cost cells match the amount
				// format used in the cost table.
				tabela.put(t_koszt_key,
						t_koszt.concat(
								addString.concat(Tools.formatKwota(
										delegacja.getWydatki()
										.get(i)
										.getKoszt())
								)));
			}
			
			String t_waluta_key = mapping.get("waluta");
			if (t_waluta_key != null && !t_waluta_key.equals("")) {
				String t_waluta = (String) tabela.get(t_waluta_key);
				// The expense's own currency is copied as stored, with no conversion to the Polish
				// currency.
				tabela.put(t_waluta_key,
						t_waluta.concat(
								addString.concat(
								delegacja.getWydatki()
								.get(i)
								.getWaluta())
							));
			}
			String t_data_key = mapping.get("data");
			if (t_data_key != null && !t_data_key.equals("")) {
				String t_data = (String) tabela.get(t_data_key);
				tabela.put(t_data_key,
						t_data.concat(
								addString.concat(
								delegacja.getWydatki()
								.get(i)
								.getData())
						));
			}
		}
	}

	/**
	 * Dodaje wiersze do tabeli "Wydatki zagraniczne" w procesie delegacji.
	 * 
	 * @param tabela
	 *            wyczyszczona tabela (modyfikowana w miejscu)
	 * @param idsPodsumowan
	 *            identyfikatory kolumn tabeli
	 * @param mapping
	 *            mapowanie pól na identyfikatory kolumn
	 */
	private void dodajWydatkiZagraniczne(Map<String, Object> tabela,
			String[] idsPodsumowan, Map<String, String> mapping,
			DB_roz_del delegacja) throws Exception {
		String addString;
			
		for (int i = 0; i < delegacja.getWydatki().size(); i++) {
			
			// Builds the same six columns with the same separator rule as dodajWydatkiKrajowe, one
			// row per expense of the record.
			addString = (i > 0 || !((String) tabela.get(mapping.get("nr_delegacji"))).equals("") ? ";" : "");
			
			String t_nr_delegacji_key = mapping.get("nr_delegacji");
			if (t_nr_delegacji_key != null && !t_nr_delegacji_key.equals("")) {
				String t_nr_del = (String) tabela.get(t_nr_delegacji_key);
				tabela.put(t_nr_delegacji_key,
						t_nr_del.concat(addString.concat(delegacja.getNr_delegacji())));
			}
			
			String t_nazwa_wydatku_key = mapping.get("nazwa_wydatku");
			if (t_nazwa_wydatku_key != null && !t_nazwa_wydatku_key.equals("")) {
				String t_nazwa_wydatku = (String) tabela.get(t_nazwa_wydatku_key);
				tabela.put(t_nazwa_wydatku_key,
						t_nazwa_wydatku.concat(
										addString.concat(
										delegacja.getWydatki()
										.get(i)
										.getNazwa_wydatku())
										));
			}
			
			String t_rodzaj_wydatku_key = mapping.get("rodzaj_wydatku");
			if (t_rodzaj_wydatku_key != null && !t_rodzaj_wydatku_key.equals("")) {
				String t_rodzaj_wydatku = (String) tabela.get(t_rodzaj_wydatku_key);
				// Again only the expense type is null-guarded here.
				tabela.put(t_rodzaj_wydatku_key,
						t_rodzaj_wydatku.concat(
										addString.concat(Tools.returnEmptyIfNull(
										delegacja
										.getWydatki()
										.get(i)
										.getRodzaj_wydatku()) )));
			}
			
			String t_koszt_key = mapping.get("koszt");
			if (t_koszt_key != null && !t_koszt_key.equals("")) {
				String t_koszt = (String) tabela.get(t_koszt_key);
				tabela.put(t_koszt_key,
						t_koszt.concat(
								addString.concat(Tools.formatKwota(
										delegacja.getWydatki()
										.get(i)
										.getKoszt())
								)));
			}
			
			String t_waluta_key = mapping.get("waluta");
			if (t_waluta_key != null && !t_waluta_key.equals("")) {
				String t_waluta = (String) tabela.get(t_waluta_key);
				tabela.put(t_waluta_key,
						t_waluta.concat(
								addString.concat(
								delegacja.getWydatki()
								.get(i)
								.getWaluta())
							));
			}
			String t_data_key = mapping.get("data");
			if (t_data_key != null && !t_data_key.equals("")) {
				String t_data = (String) tabela.get(t_data_key);
				tabela.put(t_data_key,
						t_data.concat(
								addString.concat(
								delegacja.getWydatki()
								.get(i)
								.getData())
						));
			}
		}
	}

	/**
	 * Dodaje informację do tabeli "Podsumowanie" w procesie delegacji.
	 * 
	 * @param tabela
	 *            tabela (modyfikowana w miejscu)
	 * @param idsPodsumowan
	 *            identyfikatory kolumn w tabeli "Podsumowanie"
	 * @param mapping
	 *            mapowanie pól na identyfikatory kolumn
	 */
	private void dodajPodsumowanie(Map<String, Object> tabela, 
			String[] idsPodsumowan,
			Map<String, String> mapping,
			DB_roz_del delegacja) throws Exception {
		int trasa_size;
		// Same separator rule as for costs: ';' is appended to every summary column when the
		// trip-number column already holds rows.
		if (!((String) tabela.get(mapping.get("nr_delegacji"))).equals("")) {
			log.debug("Dodawanie kolejnego wiersza");
			for (int i = 0; i < idsPodsumowan.length; i++) {
				String wartosc = (String) tabela.get(idsPodsumowan[i]);
				tabela.put(idsPodsumowan[i], wartosc.concat(";"));
			}
		}

		/*
		 ****************************
		 * **** Dla trasy delegacji **
		 ****************************
		 */
		if (!(delegacja.getTrasa().isEmpty())) {
			
			// The departure fields come from the first leg and the arrival fields from the last
			// leg. With three legs, departure is read from index 0 and arrival from index 2; with
			// an empty route these cells stay empty.
			trasa_size = delegacja.getTrasa().size();	
		
			String t_miejsce_wyjazdu_key = mapping.get("wyjazd_miejscowosc");
			if (t_miejsce_wyjazdu_key != null && !t_miejsce_wyjazdu_key.equals("")) {
				String t_miejsce_wyjazdu = (String) tabela.get(t_miejsce_wyjazdu_key);
				tabela.put(t_miejsce_wyjazdu_key,
						t_miejsce_wyjazdu.concat(
								delegacja.getTrasa()
								.get(0)
								.getWyjazd_miejscowosc()));
			}
			String t_wyjazd_data_key = mapping.get("wyjazd_data");
			if (t_wyjazd_data_key != null && !t_wyjazd_data_key.equals(""))  {
				String t_data_od = (String) tabela.get(t_wyjazd_data_key);
				tabela.put(t_wyjazd_data_key,
						t_data_od.concat(
								delegacja.getTrasa()
								.get(0)
								.getWyjazd_data()));
			}
			String t_wyjazd_godzina_key = mapping.get("wyjazd_godzina");
			if (t_wyjazd_godzina_key != null && !t_wyjazd_godzina_key.equals(""))  {
				String t_godz_od = (String) tabela.get(t_wyjazd_godzina_key);
				tabela.put(t_wyjazd_godzina_key,
						t_godz_od.concat(
								delegacja.getTrasa()
								.get(0)
								.getWyjazd_godzina()));
			}
			
			String t_przyjazd_miejscowosc_key = mapping.get("przyjazd_miejscowosc");
			if (t_przyjazd_miejscowosc_key != null && !t_przyjazd_miejscowosc_key.equals(""))  {
				String t_miejsce_przyjazdu = (String) tabela.get(t_przyjazd_miejscowosc_key);
				tabela.put(t_przyjazd_miejscowosc_key,
						t_miejsce_przyjazdu.concat(
								delegacja.getTrasa()
								.get(trasa_size - 1)
								.getPrzyjazd_miejscowosc()));
			}
			String t_przyjazd_data_key = mapping.get("przyjazd_data");
			if (t_przyjazd_data_key != null && !t_przyjazd_data_key.equals(""))  {
				String t_data_do = (String) tabela.get(t_przyjazd_data_key);
				tabela.put(t_przyjazd_data_key,
						t_data_do.concat(
								delegacja.getTrasa()
								.get(trasa_size - 1)
								.getPrzyjazd_data()));
			}
			String t_przyjazd_godzina_key = mapping.get("przyjazd_godzina");
			if (t_przyjazd_godzina_key != null && !t_przyjazd_godzina_key.equals(""))  {
				String t_godz_do = (String) tabela.get(t_przyjazd_godzina_key);
				tabela.put(t_przyjazd_godzina_key,
						t_godz_do.concat(
								delegacja.getTrasa()
								.get(trasa_size - 1)
								.getPrzyjazd_godzina()));
			}
		}

		/*
		 ****************************
		 * **** Ostatnie kolumny **
		 ****************************
		 */
		String t_nr_delegacji_key = mapping.get("nr_delegacji");
		if (t_nr_delegacji_key != null && !t_nr_delegacji_key.equals("")) {
			String t_nr_del = (String) tabela.get(t_nr_delegacji_key);
			// The trip number is appended after the route fields, but all of them land in the same
			// new row because each column gets exactly one value.
			tabela.put(t_nr_delegacji_key, t_nr_del
					.concat(delegacja.getNr_delegacji()));
		}
		
		String t_kraj_delegacji_key = mapping.get("kraj_delegacji");
		if (t_kraj_delegacji_key != null && !t_kraj_delegacji_key.equals("")) {
			String t_kraj = (String) tabela.get(t_kraj_delegacji_key);
			// Destination countries are copied as the single value returned by getKraje_docelowe,
			// not built from the per-country entries.
			tabela.put(t_kraj_delegacji_key, t_kraj.concat(delegacja
					.getKraje_docelowe()));
		}
		String t_srodek_transportu_key = mapping.get("srodek_transportu");
		if (t_srodek_transportu_key != null && !t_srodek_transportu_key.equals("")) {
			String t_srodek_transportu = (String) tabela.get(t_srodek_transportu_key);
			tabela.put(t_srodek_transportu_key,
					t_srodek_transportu.concat(delegacja.getSr_lokomocji()));
		}
		String t_nr_rejestracyjny_key = mapping.get("nr_rejestracyjny");
		if (t_nr_rejestracyjny_key != null && !t_nr_rejestracyjny_key.equals("")) {
			String t_nr_rejestracyjny = (String) tabela.get(t_nr_rejestracyjny_key);
			tabela.put(t_nr_rejestracyjny_key,
					t_nr_rejestracyjny.concat(delegacja.getNr_rejestracyjny()));
		}
		String t_dni_w_delegacji_key = mapping.get("suma_dni_w_delegacji");
		if (t_dni_w_delegacji_key != null && !t_dni_w_delegacji_key.equals("")) {
			String t_dni_del = (String) tabela.get(t_dni_w_delegacji_key);
			// Days are total minutes divided by 1440, for example 2160 minutes gives 1.5 before
			// formatting.
			tabela.put(t_dni_w_delegacji_key,
					t_dni_del.concat(Tools.formatKwota((double) delegacja.getMinuty_w_delegacji() / (double) (24 * 60))));
		}
		
		//Dodanie z atrybutów
		String t_cel_delegacji_key = mapping.get("cel_delegacji");
		if (t_cel_delegacji_key != null && !t_cel_delegacji_key.equals("")) {
			String t_cel_delegacji = (String) tabela.get(t_cel_delegacji_key);
			tabela.put(t_cel_delegacji_key, t_cel_delegacji.concat(delegacja.getCel_delegacji()));
		}
		
		//Dodanie z atrybutów
		String t_suma_ilosci_godzin_w_delegacji_key = mapping.get("suma_ilosci_godzin_w_delegacji");
		if (t_suma_ilosci_godzin_w_delegacji_key != null && !t_suma_ilosci_godzin_w_delegacji_key.equals("")) {
			String t_suma_ilosci_godzin_w_delegacji = (String) tabela.get(t_suma_ilosci_godzin_w_delegacji_key);
			// Hours are total minutes divided by 60, for example 2160 minutes gives 36.
			tabela.put(t_suma_ilosci_godzin_w_delegacji_key,
					t_suma_ilosci_godzin_w_delegacji.concat(Tools.formatKwota((double) delegacja.getMinuty_w_delegacji() / (double) (60))));
		}
		
		//Dodanie z atrybutów
		String t_suma_ilosci_niezapewnionych_dob_komunikacji_miejskiej_key = mapping.get("suma_ilosci_niezapewnionych_dob_komunikacji_miejskiej");
		if (t_suma_ilosci_niezapewnionych_dob_komunikacji_miejskiej_key != null && !t_suma_ilosci_niezapewnionych_dob_komunikacji_miejskiej_key.equals("")) {
			String t_suma_ilosci_niezapewnionych_dob_komunikacji_miejskiej = (String) tabela.get(t_suma_ilosci_niezapewnionych_dob_komunikacji_miejskiej_key);
			tabela.put(t_suma_ilosci_niezapewnionych_dob_komunikacji_miejskiej_key,
					t_suma_ilosci_niezapewnionych_dob_komunikacji_miejskiej.concat(sumaZTabeliKrajowDocelowych(
							delegacja.getIlosci(), "suma_ilosci_niezapewnionych_dob_komunikacji_miejskiej")));
		}
		
		//Dodanie z atrybutów
		String t_suma_ilosci_niezapewnionych_noclegow_key = mapping.get("suma_ilosci_niezapewnionych_noclegow");
		if (t_suma_ilosci_niezapewnionych_noclegow_key != null && !t_suma_ilosci_niezapewnionych_noclegow_key.equals("")) {
			String t_suma_ilosci_niezapewnionych_noclegow = (String) tabela.get(t_suma_ilosci_niezapewnionych_noclegow_key);
			tabela.put(t_suma_ilosci_niezapewnionych_noclegow_key,
					t_suma_ilosci_niezapewnionych_noclegow.concat(sumaZTabeliKrajowDocelowych(
							delegacja.getIlosci(), "suma_ilosci_niezapewnionych_noclegow")));
		}
		
		//Dodanie z atrybutów
		String t_suma_ilosci_niezapewnionych_sniadan_key = mapping.get("suma_ilosci_niezapewnionych_sniadan");
		if (t_suma_ilosci_niezapewnionych_sniadan_key != null && !t_suma_ilosci_niezapewnionych_sniadan_key.equals("")) {
			String t_suma_ilosci_niezapewnionych_sniadan = (String) tabela.get(t_suma_ilosci_niezapewnionych_sniadan_key);
			tabela.put(t_suma_ilosci_niezapewnionych_sniadan_key,
					t_suma_ilosci_niezapewnionych_sniadan.concat(sumaZTabeliKrajowDocelowych(
							delegacja.getIlosci(), "suma_ilosci_niezapewnionych_sniadan")));
		}
		
		//Dodanie z atrybutów
		String t_suma_ilosci_niezapewnionych_obiadow_key = mapping.get("suma_ilosci_niezapewnionych_obiadow");
		if (t_suma_ilosci_niezapewnionych_obiadow_key != null && !t_suma_ilosci_niezapewnionych_obiadow_key.equals("")) {
			String t_t_suma_ilosci_niezapewnionych_obiadow = (String) tabela.get(t_suma_ilosci_niezapewnionych_obiadow_key);
			tabela.put(t_suma_ilosci_niezapewnionych_obiadow_key,
					t_t_suma_ilosci_niezapewnionych_obiadow.concat(sumaZTabeliKrajowDocelowych(
							delegacja.getIlosci(), "suma_ilosci_niezapewnionych_obiadow")));
		}
		
		//Dodanie z atrybutów
		String t_suma_ilosci_niezapewnionych_kolacji_key = mapping.get("suma_ilosci_niezapewnionych_kolacji");
		if (t_suma_ilosci_niezapewnionych_kolacji_key != null && !t_suma_ilosci_niezapewnionych_kolacji_key.equals("")) {
			String t_suma_ilosci_niezapewnionych_kolacji = (String) tabela.get(t_suma_ilosci_niezapewnionych_kolacji_key);
			tabela.put(t_suma_ilosci_niezapewnionych_kolacji_key,
					t_suma_ilosci_niezapewnionych_kolacji.concat(sumaZTabeliKrajowDocelowych(
							delegacja.getIlosci(), "suma_ilosci_niezapewnionych_kolacji")));
		}
		
		//Dodanie z atrybutów
		String t_suma_ilosci_niezapewnionych_przejazdow_do_z_dworca_key = mapping.get("suma_ilosci_niezapewnionych_przejazdow_do_z_dworca");
		if (t_suma_ilosci_niezapewnionych_przejazdow_do_z_dworca_key != null && !t_suma_ilosci_niezapewnionych_przejazdow_do_z_dworca_key.equals("")) {
			String t_suma_ilosci_niezapewnionych_przejazdow_do_z_dworca = (String) tabela.get(t_suma_ilosci_niezapewnionych_przejazdow_do_z_dworca_key);
			tabela.put(t_suma_ilosci_niezapewnionych_przejazdow_do_z_dworca_key,
					t_suma_ilosci_niezapewnionych_przejazdow_do_z_dworca.concat(sumaZTabeliKrajowDocelowych(
							delegacja.getIlosci(), "suma_ilosci_niezapewnionych_przejazdow_do_z_dworca")));
		}
		
		//Suma diet pol
		String t_suma_ilosci_diet_kraj = mapping.get("suma_ilosci_diet_kraj");
		if (t_suma_ilosci_diet_kraj != null && !t_suma_ilosci_diet_kraj.equals("")) {
			// Domestic per diems come from the first entry named "polska", case-insensitive; with
			// no such entry the cell gets 0.0 formatted.
			double ilosci_diet = 0.0;
			for (DB_roz_del_ilosci k : delegacja.getIlosci()) {
				if (k.getKraj().equalsIgnoreCase("polska")) {
					ilosci_diet = k.getIlosc_diet();
					break;
				}
			}
			String t_suma_diet_kraj = (String) tabela.get(t_suma_ilosci_diet_kraj);
			tabela.put(t_suma_ilosci_diet_kraj,
					t_suma_diet_kraj.concat(Tools.formatKwota(ilosci_diet)));
		}
		
		//Suma diet zagranica
		String t_suma_ilosci_diet_zagranica = mapping.get("suma_ilosci_diet_zagranica");
		if (t_suma_ilosci_diet_zagranica != null && !t_suma_ilosci_diet_zagranica.equals("")) {
			// Foreign per diems are summed in hundredths to avoid accumulating floating-point
			// error. For example, 2.5 and 1.333 give 250 + 133 = 383, printed as "3.83" with the
			// default locale's decimal separator.
			long suma_ilosci_diet = 0; //Suma * 100
			for (DB_roz_del_ilosci k : delegacja.getIlosci()) {
				if (!k.getKraj().equalsIgnoreCase("polska")) {
					suma_ilosci_diet += Math.round(k.getIlosc_diet() * 100.0);
				}
			}
			DecimalFormat df = new DecimalFormat("0.00"); 
			
			String t_suma_diet_zagranica = (String) tabela.get(t_suma_ilosci_diet_zagranica);
			tabela.put(t_suma_ilosci_diet_zagranica,
					t_suma_diet_zagranica.concat(df.format(Math.round(suma_ilosci_diet) / 100.0)));
		}
		
		//Suma wydatkow
		if(Configuration.getOgolnyConf().isTabela_wydatkow_widoczna()){
			// The expense total is written only when the expense table is configured as visible,
			// matching the condition that rebuilds that table in doPost.
			String t_suma_wydatkow = mapping.get("suma_wydatkow");
			if (t_suma_wydatkow != null && !t_suma_wydatkow.equals("")) {
				long suma_ilosci_wydatkow = 0; //Suma * 100
				// The total is rounded to hundredths, for example 123.456 gives 12346, printed as
				// "123.46".
				suma_ilosci_wydatkow += Math.round(delegacja.getSuma_wydatki() * 100.0);
				DecimalFormat df = new DecimalFormat("0.00"); 
				
				tabela.put(t_suma_wydatkow,
						 ((String) tabela.get(t_suma_wydatkow)).concat(df.format(Math.round(suma_ilosci_wydatkow) / 100.0)));
			}
		}
			
	}
	
	/**
	 * Sums one per-country field over all entries, chosen by typ, working in tenths. An empty list
	 * skips the loop and yields "0", or "0.0" for station transfers.
	 */
	private String sumaZTabeliKrajowDocelowych(List<DB_roz_del_ilosci> kraje_docelowe, String typ) throws Exception {
		long suma = 0; //Suma * 10
		long do_dodania;
		for (DB_roz_del_ilosci kraj : kraje_docelowe) {
			do_dodania = 0;
			if (typ.equals("suma_ilosci_niezapewnionych_dob_komunikacji_miejskiej")) {				
				// Each value is rounded to tenths before adding, so 1.25 contributes 13 and 2.0
				// contributes 20.
				do_dodania = Math.round(kraj.getNiezapewnione_doby_komunikacji_miejskiej() * 10);
			} else if (typ.equals("suma_ilosci_niezapewnionych_noclegow")) {
				do_dodania = Math.round(kraj.getNiezapewnione_noclegi() * 10);
			} else if (typ.equals("suma_ilosci_niezapewnionych_przejazdow_do_z_dworca")) {
				do_dodania = Math.round(kraj.getNiezapewnione_przejazdy_do_z_dworca() * 10);
			} else if (typ.equals("suma_ilosci_niezapewnionych_sniadan")) {
				// The three meal types read the per-country meal getters, one getter per typ
				// string.
				do_dodania = Math.round(kraj.getZapewnione_sniadania() * 10);
			} else if (typ.equals("suma_ilosci_niezapewnionych_obiadow")) {
				do_dodania = Math.round(kraj.getZapewnione_obiady() * 10);
			} else if (typ.equals("suma_ilosci_niezapewnionych_kolacji")) {
				do_dodania = Math.round(kraj.getZapewnione_kolacje() * 10);
			} else {
				// A typ with no matching branch returns an empty string as soon as the first entry
				// is seen, so that cell gets no number.
				return "";
			}
			suma += do_dodania;
		}
		if (typ.equals("suma_ilosci_niezapewnionych_przejazdow_do_z_dworca")) {
			// Station transfers keep one decimal: 1.5 and 2.0 give 35 tenths, printed as "3.5".
			DecimalFormat df = new DecimalFormat("0.0");
			return df.format(suma / 10.0);
		} else {
			DecimalFormat df = new DecimalFormat("0");
			// The other types use long division before formatting, so tenths are dropped: 1.5 and
			// 2.0 give 35, then 3, printed as "3".
			return df.format(suma / 10);
		}

	}
	

}
