/*
 * Drives the delegation module's servlets end to end inside a started Tomcat, calling each one
 * directly with mock requests against a live workflow process. Each test starts a fresh process
 * with a unique delegation number and posts a settlement to RozliczDelegacje. It then reads the
 * settlement back, writes it onto the process context with ZapisNaMapieProcesu, or generates
 * documents with GenerowaniePDFPodlaczeniePodProces, and checks the JSON replies, the context
 * variables and the archive entries. The country and leg helpers build the JSON rows the form
 * sends, and call adds the process and activity keys to every request. Tests that switch on
 * configuration sections or redirect the exchange-rate address restore them in finally blocks,
 * because that state outlives the test.
 */
package com.valdador.pwfl.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.talrarex.DelegacjeModule.conf.Configuration;
import com.talrarex.DelegacjeModule.conf.json.OgolnyConf;
import com.talrarex.DelegacjeModule.util.Tools;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_dokument;
import com.valdador.pwfl.archive.ArchiveFixture;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.SpringContext;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.Servlet;
import javax.sql.DataSource;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.SharkConnection;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The delegation module's settlement form through its servlets (web.xml), in the test's own
 * package (/client/delegation_settlement.xpdl): the module's configuration read, a settlement
 * computed and kept, read back, and written onto the process's tables with the before-save
 * extension of the configuration.
 */
@ExtendWith(StartedTomcat.class)
class DelegationSettlementTest {

	/**
	 * A single mapper parses every servlet reply in every test.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();

	/**
	 * Replaced before each test; call sends its key as proc_id, and the assertions read its
	 * context after the write servlets have run.
	 */
	private WfProcess process;
	/**
	 * The process's first activity, whose key call sends as act_id.
	 */
	private WfActivity activity;
	/**
	 * A new number for each test, so the rows the servlets keep under it never mix with other
	 * tests' rows.
	 */
	private String number;

	@BeforeEach
	void startProcess() throws Exception {
		// The package is opened again before each test from the test resources, and createProcess
		// below names its package and process definition.
		Shark.getInstance().getAdminInterface().getPackageAdministration()
				.openPackage(Path.of(getClass().getResource("/client/delegation_settlement.xpdl").toURI()).toString());
		SharkConnection connection = Shark.getInstance().getSharkConnection();
		// The same user name that call puts in the session, so the process and the servlet
		// requests share one user.
		connection.connect("clerk", "", "", "");
		process = connection.createProcess("delegation_settlement_test", "settlement");
		process.start();
		// Only the first activity is kept, because the tests never advance the process.
		activity = process.getActivities().get(0);
		// nanoTime keeps the number distinct between tests within one run.
		number = "D/" + System.nanoTime();
		// Seeds the header values that the settlement keeps, as the imie_nazwisko check after
		// OdczytDelegacje shows. Later set_process_context calls add table columns on top of them.
		process.set_process_context(Map.of("nr_delegacji", number, "imie_nazwisko", "Jan Nowak", "cel_delegacji", "Targi",
				"data_odjazdu", "2026-03-02", "data_powrotu", "2026-03-04"));
	}

	@Test
	void foreignSettlementComputesItsAllowancesAndWritesTheProcessTables(Tomcat tomcat) throws Exception {
		// The configuration servlet must answer with success true, and its ogolny section names
		// the home currency checked below.
		JsonNode conf = JSON.readTree(call(tomcat, "OdczytKonfiguracji").getContentAsString());
		assertTrue(conf.get("success").asBoolean(), conf.toString());
		assertEquals("PLN", conf.get("ogolny").get("nawa_polskiej_waluty").asText());

		// a row of another delegation and an older one of this delegation in the costs' table
		process.set_process_context(Map.of("id_delegacji_tko", "D/OLD;" + number, "opis_linii", "bilet;stary",
				"kwota_brutto_w_walucie", "10,00;1,00", "waluta_kosztu", "PLN;PLN", "kurs_waluty_kosztu", "1,0000;1,0000"));
		// by train to Berlin: 5 h and 4.5 h at home, 56 h in Germany with a breakfast provided
		JsonNode settled = JSON.readTree(call(tomcat, "RozliczDelegacje", "typ_del", "zagranica", "oblicz", "TAK",
				"podstawowe", "{\"miasto_docelowe\":\"Berlin\",\"data_wydania_zaliczki\":\"2026-02-27\"}",
				"ilosciowe", "[" + country("Polska", 0, 0, 0, 0) + "," + country("Niemcy", 2, 2, 0, 2) + "]",
				"grid_store", "[" + leg("Polska", "Warszawa", "2026-03-02", "06:00", "Niemcy", "Berlin", "2026-03-02", "14:00", "11:00")
						+ "," + leg("Niemcy", "Berlin", "2026-03-04", "16:00", "Polska", "Warszawa", "2026-03-04", "23:30", "19:00") + "]",
				"grid_store_wydatki", "[{\"nazwa_wydatku\":\"Bilet\",\"koszt\":\"250\",\"waluta\":\"PLN\",\"data\":\"2026-03-01\"}]")
				.getContentAsString());
		// The whole reply is passed as the message, so a failure shows the servlet's errormsg.
		assertEquals("OK", settled.get("responsetext").asText(), settled.toString());
		assertEquals("22.5", settled.get("dieta_kraj").asText());
		// (2 1/3 - 0.15) diets of 49 EUR at 4.30
		assertEquals("460.01", settled.get("dieta_zagranica").asText());
		assertEquals("322.5", settled.get("ryczalt_noclegi_zagranica").asText());
		assertEquals("42.14", settled.get("ryczalt_srodki_miejskie_zagranica").asText());
		assertEquals("421.4", settled.get("niezapewnione_przejazdy_do_z_dworca").asText());
		assertEquals("250.0", settled.get("suma_wydatki").asText());
		assertEquals("true", settled.get("daty_zgodne_z_wnioskiem").asText());

		JsonNode kept = JSON.readTree(call(tomcat, "OdczytDelegacje", "nr_delegacji", number).getContentAsString());
		assertEquals("Jan Nowak", kept.get("imie_nazwisko").asText());
		// The second quantity row is the foreign country. From the outbound border time of 11:00
		// to the return's 19:00 two days later is 56 hours, which is 3360 minutes.
		assertEquals(3360, kept.get("ilosci").get(1).get("minuty_w_delegacji").asLong());
		// An unknown number gets the bare JSON string NO_EXIST instead of an object.
		assertEquals("\"NO_EXIST\"", call(tomcat, "OdczytDelegacje", "nr_delegacji", "D/none").getContentAsString());

		JsonNode written = JSON.readTree(call(tomcat, "ZapisNaMapieProcesu", "typ_del", "zagranica", "nr_delegacji", number)
				.getContentAsString());
		assertTrue(written.get("success").asBoolean(), written.toString());
		Map<String, Object> context = process.process_context();
		// The D/OLD row stays in front, while this delegation's older row is gone and five fresh
		// rows carry the number. A write therefore replaces this delegation's rows instead of
		// adding to them.
		assertEquals("D/OLD;" + number + ";" + number + ";" + number + ";" + number + ";" + number, context.get("id_delegacji_tko"));
		assertEquals("bilet;dieta krajowa;dieta zagraniczna - Niemcy;ryczałt za środki miejskie - zagranica;"
				+ "ryczałt za noclegi - zagranica;ryczałt za przejazdy do/z dworca", context.get("opis_linii"));
		// Amounts use comma decimals with two places. The foreign diet stays in euro (460.01 /
		// 4.30 = 106.98), while the flat rates are in złoty.
		assertEquals("10,00;22,50;106,98;42,14;322,50;421,40", context.get("kwota_brutto_w_walucie"));
		assertEquals("PLN;PLN;EUR;PLN;PLN;PLN", context.get("waluta_kosztu"));
		assertEquals(number, context.get("pods_nr_delegacji"));
		assertEquals("Warszawa", context.get("pods_wyjazd"));
		// Days run from 06:00 on the first day to 23:30 on the third, which is 65.5 hours; 65.5 /
		// 24 = 2.729, shown as 2,73.
		assertEquals("2,73", context.get("pods_dni"));
		assertEquals(number, context.get("wyd_nr_delegacji"));
		assertEquals("Bilet", context.get("wyd_nazwa"));
	}

	@Test
	void beforeSaveComputesTheCompanysAllowancesIntoTheProcess(Tomcat tomcat) throws Exception {
		// The rate tables are rewritten through the application's own dataSource bean, so the
		// before-save step reads exactly the rows set here.
		JdbcTemplate jdbc = new JdbcTemplate(SpringContext.getBean("dataSource", DataSource.class));
		// Emptying the table leaves only the single row inserted next: 0.8 per km and 60 per
		// night.
		jdbc.update("DELETE FROM pm_custom_delegacje_ikea");
		jdbc.update("INSERT INTO pm_custom_delegacje_ikea (stawka_za_1_km, nocleg) VALUES (?, ?)", 0.8, 60.0);
		// Only the Polska diet row is replaced, and other countries' rows stay as they are.
		jdbc.update("DELETE FROM pm_custom_delegacje_diety_ikea WHERE kraj = ?", "Polska");
		jdbc.update("INSERT INTO pm_custom_delegacje_diety_ikea (kraj, dieta) VALUES (?, ?)", "Polska", 45.0);
		process.set_process_context(Map.of("kwota_brutto_w_pln", "", "data_rozliczenia", "2026-03-10", "kwota_zaliczki", 100.0,
				"potwierdzam_pobranie_za", "TAK", "medycyna_pracy", "nie", "integracja", "nie"));
		// to Kraków and back by private car, 40 hours with a lunch provided and a night not provided
		JsonNode settled = JSON.readTree(call(tomcat, "RozliczDelegacje", "typ_del", "kraj", "oblicz", "TAK",
				"podstawowe", "{\"data_wydania_zaliczki\":\"2026-02-27\"}", "ilosciowe", "[" + country("Polska", 1, 0, 1, 0) + "]",
				"ewidencja_pojazdu", "{\"sr_lokomocji\":\"Pojazd prywatny\",\"nr_rejestracyjny\":\"WA 12345\",\"koszty_paliwa\":"
						+ "\"Nie przedstawiono\",\"rodzaj_pojazdu\":\"samochód osobowy o pojemności skokowej silnika powyżej 900 cm3\"}",
				"grid_store", "[" + leg("Polska", "Warszawa", "2026-03-02", "07:00", "Polska", "Kraków", "2026-03-02", "12:00", "")
						.replace("Pociąg", "Pojazd prywatny") + "," + leg("Polska", "Kraków", "2026-03-03", "18:00", "Polska", "Warszawa",
								"2026-03-03", "23:00", "").replace("Pociąg", "Pojazd prywatny") + "]",
				"grid_store_wydatki", "[{\"nazwa_wydatku\":\"Parking\",\"koszt\":\"10\",\"waluta\":\"EUR\",\"data\":\"2026-03-02\"}]")
				.getContentAsString());
		assertEquals("OK", settled.get("responsetext").asText(), settled.toString());
		assertEquals("67.5", settled.get("dieta_kraj").asText());
		assertEquals("67.5", settled.get("ryczalt_noclegi_kraj").asText());
		// Two legs of 300 km each, since leg always sends 300, make 600 km for the mileage.
		assertEquals("690.0", settled.get("kilometrowka").asText());

		// the central bank's tables on this machine: the euro's on the two last days before the settlement's
		HttpServer bank = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only this exact path gets an answer. It spans from the advance's issue date to the day
		// before the settlement date seeded above.
		bank.createContext("/api/exchangerates/rates/a/eur/2026-02-27/2026-03-09/", exchange -> {
			byte[] rates = "{\"code\":\"EUR\",\"rates\":[{\"effectiveDate\":\"2026-03-06\",\"mid\":4.25},{\"effectiveDate\":\"2026-03-09\",\"mid\":4.2}]}"
					.getBytes(StandardCharsets.UTF_8);
			// The body length is sent with the headers before the bytes are written, and close
			// ends the exchange.
			exchange.sendResponseHeaders(200, rates.length);
			exchange.getResponseBody().write(rates);
			exchange.close();
		});
		bank.start();
		// The previous address is saved so that finally can put it back even when the write fails.
		String bankAddress = Shark.getInstance().getProperties().getProperty("NBP_API_URL");
		Shark.getInstance().getProperties().setProperty("NBP_API_URL", "http://127.0.0.1:" + bank.getAddress().getPort() + "/api");
		Map<String, String> beforeSave = Configuration.getOgolnyConf().getBeforeSaveOnMap();
		// Switches on the before-save extension through the map the configuration hands out, and
		// finally switches it off again.
		beforeSave.put("run", "true");
		JsonNode written;
		try {
			written = JSON.readTree(call(tomcat, "ZapisNaMapieProcesu", "typ_del", "kraj", "nr_delegacji", number).getContentAsString());
		} finally {
			beforeSave.put("run", "false");
			Shark.getInstance().getProperties().setProperty("NBP_API_URL", bankAddress);
			bank.stop(0);
		}
		assertTrue(written.get("success").asBoolean(), written.toString());
		Map<String, Object> context = process.process_context();
		// The expense comes after the computed costs as a line of its own.
		assertEquals("dieta krajowa;ryczałt za noclegi - kraj;ryczałt za dojazdy;Parking", context.get("opis_linii"));
		assertEquals("67.5", context.get("dieta_krajowa_ikea"));
		// 600 km at the inserted 0.8 per km gives 480.0.
		assertEquals("480.0", context.get("ryczalt_za_dojazdy_ikea"));
		// One night not provided, at the inserted rate of 60, gives 60.0.
		assertEquals("60.0", context.get("ryczalt_za_nocleg_ikea"));
		assertEquals("650.5", context.get("podsum_kosztow_ikea"));
		assertEquals("868.0", context.get("podsumowanie_kosztow"));
		// the costs in złoty at 1, the expense in euro at the last table's rate
		assertEquals("1.0000;1.0000;1.0000;4.2", context.get("kurs_ksiegowy"));
		// 10 EUR at 4.2 gives 42.0, while the złoty amounts pass through at rate 1.
		assertEquals("67.5;67.5;690.0;42.0", context.get("kwota_wg_kursu"));
		// The rate date equals the advance's issue date sent in podstawowe, not a date from the
		// stub's tables.
		assertEquals("2026-02-27", context.get("data_kursu"));
	}

	@Test
	void settlementRefusesAWrongTypeAndARouteAbroadWithoutItsBorderCrossing(Tomcat tomcat) throws Exception {
		// With no form data at all, the refusal names the unknown type and repeats the value that
		// was sent.
		JsonNode wrongType = JSON.readTree(call(tomcat, "RozliczDelegacje", "typ_del", "abroad", "oblicz", "TAK").getContentAsString());
		assertEquals("ERROR", wrongType.get("responsetext").asText());
		assertEquals("Błędny typ delegacji abroad", wrongType.get("errormsg").asText());

		// The foreign leg has an empty border time, so leg leaves both border fields empty.
		JsonNode noBorder = JSON.readTree(call(tomcat, "RozliczDelegacje", "typ_del", "zagranica", "oblicz", "TAK", "podstawowe", "{}",
				"ilosciowe", "[" + country("Niemcy", 0, 0, 0, 0) + "]", "grid_store",
				"[" + leg("Polska", "Warszawa", "2026-03-02", "06:00", "Niemcy", "Berlin", "2026-03-02", "14:00", "") + "]",
				"grid_store_wydatki", "[]").getContentAsString());
		assertEquals("ERROR", noBorder.get("responsetext").asText());
		// Legs are counted from 1 in the message.
		assertEquals("Brak daty przekroczenia granicy na odcinku 1.", noBorder.get("errormsg").asText());
	}

	@Test
	void settlementPdfsAreArchivedAndAttachedToTheProcessInPlaceOfTheEarlierOnes(Tomcat tomcat, @TempDir Path templates)
			throws Exception {
		// A new document class for each test, so the counts below see only this test's documents.
		String className = "delegations" + System.nanoTime();
		ArchiveFixture.documentClass(className);
		// Both templates hold placeholders between @ signs for fields of the settlement.
		for (String name : new String[] { "podsumowanie.docx", "karta.docx" }) {
			WordprocessingMLPackage template = WordprocessingMLPackage.createPackage();
			template.getMainDocumentPart().addParagraphOfText("Delegacja @nr_delegacji@: @imie_nazwisko@, dieta @dieta_kraj@");
			template.save(templates.resolve(name).toFile());
		}
		// Keeps a settlement under this number for both generation runs to use.
		call(tomcat, "RozliczDelegacje", "typ_del", "kraj", "oblicz", "TAK", "podstawowe", "{}", "ilosciowe",
				"[" + country("Polska", 0, 0, 0, 0) + "]", "ewidencja_pojazdu", "{\"sr_lokomocji\":\"Pojazd prywatny\"}",
				"grid_store", "[" + leg("Polska", "Warszawa", "2026-03-02", "07:00", "Polska", "Kraków", "2026-03-02", "20:00", "")
						.replace("Pociąg", "Pojazd prywatny") + "]", "grid_store_wydatki", "[]");

		OgolnyConf conf = Configuration.getOgolnyConf();
		// Only the summary section gets the template directory; the vehicle record section names
		// its template but sets no directory.
		conf.getPdf_podsumowanie_rozliczenia().putAll(Map.of("run", "true", "klasa_dokumentu", className,
				"nazwa_szablonu", "podsumowanie.docx", "sciezka_do_szablonu", templates.toString()));
		conf.getPdf_karta_ewidencji_pojazdu().putAll(Map.of("run", "true", "klasa_dokumentu", className, "nazwa_szablonu", "karta.docx"));
		try {
			// Two runs, so that the second has earlier documents to replace.
			for (int i = 0; i < 2; i++) {
				JsonNode generated = JSON.readTree(call(tomcat, "GenerowaniePDFPodlaczeniePodProces", "typ_del", "kraj",
						"nr_delegacji", number).getContentAsString());
				assertTrue(generated.get("success").asBoolean(), generated.toString());
			}
		} finally {
			conf.getPdf_podsumowanie_rozliczenia().put("run", "false");
			conf.getPdf_karta_ewidencji_pojazdu().put("run", "false");
		}
		// the second run's summary and vehicle record replace the first's
		List<WfFile> attached = FinderFactory.getFileFinder().getDocumentsFromProcessAndClass(process.key(), className);
		// Two attached documents and only two in the whole class show that the first run's
		// documents left the archive, not just the process.
		assertEquals(2, attached.size());
		assertEquals(2, FinderFactory.getFileFinder().getAllDocumentsFromDocumentClass(className).size());
		// The document ids kept for this number point at exactly the attached pair.
		DB_roz_del_dokument documents = Tools.readDocument(number);
		assertEquals(Set.of(documents.getDoc_id_podsumowanie(), documents.getDoc_id_karta_ewidencji()),
				Set.of(String.valueOf(attached.get(0).getId()), String.valueOf(attached.get(1).getId())));
	}

	@Test
	void expensesAndTheirSumFollowTheRowOfAnotherDelegationInRowsOfTheirOwn(Tomcat tomcat) throws Exception {
		// Keeps a settlement with one parking expense in PLN before the other delegation's rows
		// are added.
		call(tomcat, "RozliczDelegacje", "typ_del", "kraj", "oblicz", "TAK", "podstawowe", "{}", "ilosciowe",
				"[" + country("Polska", 0, 0, 0, 0) + "]", "ewidencja_pojazdu", "{\"sr_lokomocji\":\"Pojazd prywatny\"}",
				"grid_store", "[" + leg("Polska", "Warszawa", "2026-03-02", "07:00", "Polska", "Kraków", "2026-03-02", "20:00", "")
						.replace("Pociąg", "Pojazd prywatny") + "]",
				"grid_store_wydatki", "[{\"nazwa_wydatku\":\"Parking\",\"koszt\":\"10\",\"waluta\":\"PLN\",\"data\":\"2026-03-02\"}]");
		// a row of another delegation in the expenses' table and in the summary's
		process.set_process_context(Map.of("wyd_nr_delegacji", "D/OLD", "wyd_nazwa", "Hotel", "wyd_koszt", "100,00",
				"wyd_waluta", "PLN", "wyd_data", "2026-01-05", "pods_nr_delegacji", "D/OLD", "pods_wydatki", "100,00"));

		JsonNode written = JSON.readTree(call(tomcat, "ZapisNaMapieProcesu", "typ_del", "kraj", "nr_delegacji", number).getContentAsString());
		assertTrue(written.get("success").asBoolean(), written.toString());
		Map<String, Object> context = process.process_context();
		// The other delegation's row stays first, and this delegation's expense is appended after
		// it.
		assertEquals("D/OLD;" + number, context.get("wyd_nr_delegacji"));
		assertEquals("Hotel;Parking", context.get("wyd_nazwa"));
		assertEquals("D/OLD;" + number, context.get("pods_nr_delegacji"));
		// The expected amount is built with a default-locale DecimalFormat, so its decimal
		// separator follows the machine's locale.
		assertEquals("100,00;" + new java.text.DecimalFormat("0.00").format(10.0), context.get("pods_wydatki"));
	}

	@Test
	void settlementSummaryAloneIsGeneratedWhileTheVehicleRecordIsOff(Tomcat tomcat, @TempDir Path templates) throws Exception {
		// A new document class again, so the single attachment below belongs to this test.
		String className = "delegations" + System.nanoTime();
		ArchiveFixture.documentClass(className);
		WordprocessingMLPackage template = WordprocessingMLPackage.createPackage();
		template.getMainDocumentPart().addParagraphOfText("Delegacja @nr_delegacji@: @imie_nazwisko@");
		template.save(templates.resolve("podsumowanie.docx").toFile());
		// No vehicle data is sent here, so call's default empty record is used.
		call(tomcat, "RozliczDelegacje", "typ_del", "kraj", "oblicz", "TAK", "podstawowe", "{}", "ilosciowe",
				"[" + country("Polska", 0, 0, 0, 0) + "]", "grid_store", "[" + leg("Polska", "Warszawa", "2026-03-02", "07:00", "Polska",
						"Kraków", "2026-03-02", "20:00", "") + "]", "grid_store_wydatki", "[]");

		Map<String, String> summary = Configuration.getOgolnyConf().getPdf_podsumowanie_rozliczenia();
		summary.putAll(Map.of("run", "true", "klasa_dokumentu", className, "nazwa_szablonu", "podsumowanie.docx",
				"sciezka_do_szablonu", templates.toString()));
		JsonNode generated;
		try {
			generated = JSON.readTree(call(tomcat, "GenerowaniePDFPodlaczeniePodProces", "typ_del", "kraj", "nr_delegacji", number)
					.getContentAsString());
		} finally {
			// Only run is reset; the class, template name and directory stay in the map.
			summary.put("run", "false");
		}
		assertTrue(generated.get("success").asBoolean(), generated.toString());
		List<WfFile> attached = FinderFactory.getFileFinder().getDocumentsFromProcessAndClass(process.key(), className);
		// Exactly one document is attached, the summary, while the vehicle record section stays
		// off.
		assertEquals(1, attached.size());
		assertEquals(String.valueOf(attached.get(0).getId()), Tools.readDocument(number).getDoc_id_podsumowanie());
	}

	/**
	 * Builds one quantity row. Breakfasts provided are 1 only for Niemcy, so callers cannot set
	 * them; lunches go to zapewnione_obiady, and suppers and full board are fixed at 0 and Nie.
	 */
	private static String country(String name, int nights, int localTransportDays, int lunches, int stationJourneys) {
		return String.format("{\"kraj\":\"%s\",\"niezapewnione_noclegi\":\"%d\",\"niezapewnione_doby_komunikacji_miejskiej\":\"%d\","
				+ "\"zapewnione_sniadania\":\"%d\",\"zapewnione_obiady\":\"%d\",\"zapewnione_kolacje\":\"0\","
				+ "\"niezapewnione_przejazdy_do_z_dworca\":\"%d\",\"calodobowe_wyzywienie\":\"Nie\"}", name, nights, localTransportDays,
				name.equals("Niemcy") ? 1 : 0, lunches, stationJourneys);
	}

	/**
	 * Builds one route leg, always by Pociąg over 300 km; callers change the transport with
	 * replace on the returned string. The border date copies the departure date only when a border
	 * time is given, so an empty time leaves both fields empty.
	 */
	private static String leg(String fromCountry, String from, String fromDate, String fromTime, String toCountry, String to,
			String toDate, String toTime, String borderTime) {
		return String.format("{\"wyjazd_kraj\":\"%s\",\"wyjazd_miejscowosc\":\"%s\",\"wyjazd_data\":\"%s\",\"wyjazd_godzina\":\"%s\","
				+ "\"przyjazd_kraj\":\"%s\",\"przyjazd_miejscowosc\":\"%s\",\"przyjazd_data\":\"%s\",\"przyjazd_godzina\":\"%s\","
				+ "\"srodek_transportu\":\"Pociąg\",\"km\":\"300\",\"data_przekroczenia_granicy\":\"%s\",\"godzina_przekroczenia_granicy\":\"%s\"}",
				fromCountry, from, fromDate, fromTime, toCountry, to, toDate, toTime, borderTime.isEmpty() ? "" : fromDate, borderTime);
	}

	/** The servlet as web.xml registers it, for this process's activity, as the settlement form calls it. */
	private MockHttpServletResponse call(Tomcat tomcat, String servletName, String... parameters) throws Exception {
		// The host's first child is used as the application's context, holding the servlets
		// web.xml registers.
		Context context = (Context) tomcat.getHost().findChildren()[0];
		MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext(), "POST", "/" + servletName);
		// Defaults that every servlet receives: the process and activity keys, an empty vehicle
		// record and an empty remark. A parameter of the same name overrides them.
		Map<String, String> values = new HashMap<String, String>(Map.of("proc_id", process.key(), "act_id", activity.key(),
				"ewidencja_pojazdu", "{}", "uwagi", "{\"uwagi\":\"\"}"));
		// Parameters come as name and value pairs; an odd count throws when the missing value is
		// read.
		for (int i = 0; i < parameters.length; i += 2) {
			values.put(parameters[i], parameters[i + 1]);
		}
		values.forEach(request::setParameter);
		// The session carries the same user name the process was connected as.
		request.getSession().setAttribute("username", "clerk");
		// Looked up by the name web.xml gives the servlet, which is also used as the request path.
		Wrapper wrapper = (Wrapper) context.findChild(servletName);
		// allocate hands out the servlet instance Tomcat manages, and deallocate gives it back
		// once service has returned.
		Servlet servlet = wrapper.allocate();
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		wrapper.deallocate(servlet);
		// Returned unread; callers either parse the body or ignore it.
		return response;
	}
}
