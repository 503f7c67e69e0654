/*
 * Exercises the client extensions inside a running Tomcat, through the ways the program reaches
 * them. These are form acceptance through FormService, the automatic tasks a process runs on start
 * or after an acceptance, data choosers through GetDataChooserContentServlet, the API dispatcher
 * and the ShowDoc servlet. Before each test, a mock request whose session holds username clerk is
 * bound to the thread, the invoices package is opened and a connection as clerk is made. After
 * each test, the request binding is cleared. Keys built from nanoTime keep rows from earlier runs
 * from matching, and tests that create tables in the navision or graffiti databases drop them in
 * finally blocks.
 */
package com.valdador.pwfl.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.DBManagement;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.StructureService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.client.faktury.dc.DCDzial;
import com.valdador.pwfl.client.faktury.dc.DCKonsultant;
import com.valdador.pwfl.client.faktury.window.Decree;
import com.valdador.pwfl.client.graffiti.dc.DCGraffitiNip;
import com.valdador.pwfl.client.graffiti.dc.DCGraffitiOpis;
import com.valdador.pwfl.client.navision.dc.CompanySymbolNavisionName;
import com.valdador.pwfl.client.navision.dc.DCNavisionProject;
import com.valdador.pwfl.database.DataSourceFactory;
import com.valdador.pwfl.form.service.FormService;
import com.valdador.pwfl.form.util.object.ActivityAcceptance;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SimpleFilter;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.sequential.SequentialMode;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.naming.InitialContext;
import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.sql.DataSource;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.SharkConnection;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import stub.navision.WorkFlowMgtStandIn;

/**
 * The client extensions of 009_com in the test's package of an invoice and a requisition
 * (/client/invoices.xpdl), through the program's joins: the invoice form's validator and variables
 * setter on acceptance, the booking task the engine runs next (its call of Navision's WorkFlowMgt
 * service goes to the stand-in), the task that puts an invoice into the AS view, the requisition's setter and task, and a data chooser through its
 * servlet, the invoices' payment date through the API's dispatcher, the document link servlet and
 * the contract's date validator.
 */
@ExtendWith(StartedTomcat.class)
class InvoiceExtensionsTest {

	/**
	 * Clearing the thread-bound request keeps the mock clerk session from carrying over into later
	 * tests that run on the same thread.
	 */
	@AfterEach
	void leaveRequest() {
		RequestContextHolder.resetRequestAttributes();
	}

	/**
	 * One login serves for the engine connection, the mock session and every acceptance.
	 */
	private static final String USER = "clerk";

	/**
	 * Connected anew in openPackage before each test; start creates every process through it.
	 */
	private SharkConnection connection;

	@BeforeEach
	void openPackage() throws Exception {
		// Code run during the test that looks up the current request through RequestContextHolder
		// finds a session whose username is clerk.
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.getSession().setAttribute("username", USER);
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new HttpServletRequestWrapper(request)));
		Shark.getInstance().getAdminInterface().getPackageAdministration()
				.openPackage(Path.of(getClass().getResource("/client/invoices.xpdl").toURI()).toString());
		connection = Shark.getInstance().getSharkConnection();
		connection.connect(USER, "", "", "");
	}

	/**
	 * The context is set before start, so the first activities and any automatic task see these
	 * variables.
	 */
	private WfProcess start(String definition, Map<String, Object> context) throws Exception {
		WfProcess process = connection.createProcess("client_invoices", definition);
		process.set_process_context(context);
		process.start();
		return process;
	}

	/**
	 * Submits the process's first listed activity with the "akceptuj" transition. Each value
	 * becomes a one-element String[] as a form post sends it. The result carries success, errors
	 * keyed by field id, and messages. Because it always takes get(0), it is only used on
	 * processes whose form activity is listed first.
	 */
	private static ActivityAcceptance accept(WfProcess process, Map<String, String> values) throws Exception {
		Map<String, String[]> form = new HashMap<>();
		values.forEach((id, value) -> form.put(id, new String[] { value }));
		return SpringContext.getBean(FormService.class).accept(new ActivityAcceptance(), process.key(),
				process.getActivities().get(0).key(), "akceptuj", USER, "", form, false, Locale.ENGLISH, null, Set.of(),
				"session", SequentialMode.DEFAULT, null, null, false);
	}

	@Test
	void invoiceFormRefusesAMissingOrTooHighNetAmount() throws Exception {
		// a company that books nowhere: the booking task leaves the invoice alone
		WfProcess invoice = start("invoice", Map.of("kod_waluty", "EUR", "spolka_symbol", "none"));

		// An empty net amount, and a net amount of 200 above the gross 123,00, are both refused on
		// kwota_netto; amounts use a decimal comma.
		ActivityAcceptance missing = accept(invoice, Map.of("kwota_netto", "", "kwota_brutto", "123,00"));
		assertFalse(missing.isSuccess());
		assertTrue(missing.getErrors().containsKey("kwota_netto"), String.valueOf(missing.getErrors()));
		ActivityAcceptance tooHigh = accept(invoice, Map.of("kwota_netto", "200", "kwota_brutto", "123,00"));
		assertFalse(tooHigh.isSuccess());
		assertTrue(tooHigh.getErrors().containsKey("kwota_netto"), String.valueOf(tooHigh.getErrors()));
		// A refused acceptance leaves the activity in a state of the open family, so the same
		// activity can be accepted again below.
		assertTrue(invoice.getActivities().get(0).state().startsWith("open"));

		// a correction: both amounts negative, the net one smaller in magnitude
		ActivityAcceptance accepted = accept(invoice, Map.of("kwota_netto", "-100,00", "kwota_brutto", "-123,00"));
		assertTrue(accepted.isSuccess(), String.valueOf(accepted.getErrors()));
		// the amounts in the currency stay unset for EUR
		assertEquals("", invoice.process_context().get("kwota_netto_waluta"));
	}

	@Test
	void invoiceIsBookedInNavisionAndAWrongOneIsLeftToTheAccountants() throws Exception {
		WorkFlowMgtStandIn navision = WorkFlowMgtStandIn.start(0);
		try {
			// A company symbol new on each run keeps the configuration row and the SOAP path apart
			// from earlier runs.
			String company = "NAV" + System.nanoTime();
			CompanySymbolNavisionName configuration = new CompanySymbolNavisionName();
			configuration.setCompanySymbol(company);
			configuration.setTablePrefix(company);
			configuration.setSoapAdress("http://localhost:" + navision.getPort() + "/NAV/WS/" + company + "/Codeunit/WorkFlowMgt");
			// The configuration is saved in its own Hibernate transaction before any process
			// starts, so the booking task can find it by company symbol.
			TransactionWrapper.get().doInHibernateTransaction(session -> {
				session.save(configuration);
			});
			// The Navision SOAP credentials are read from the engine's properties, so they are set
			// before the first booking.
			Shark.getInstance().getProperties().setProperty("SOAP_NAV_USERNAME", "pwfl");
			Shark.getInstance().getProperties().setProperty("SOAP_NAV_PASSWD", "secret");
			Shark.getInstance().getProperties().setProperty("SOAP_NAV_DOMAIN", "EXAMPLE");

			// a decree line whose dimensions Navision does not allow together is refused on the form
			navision.blockCombination("ACTSEGMENT", "AS9", "COSTCENTER", "M9");
			Map<String, Object> blocked = invoice(company, "FV-" + System.nanoTime(), "60,00;40,00");
			blocked.put("act_segment", "AS1 | segment;AS9 | segment");
			blocked.put("mpk", "M1;M9");
			// Only this acceptance is checked; the blocked process is not kept.
			ActivityAcceptance refused = accept(start("invoice", blocked), Map.of("kwota_netto", "100,00", "kwota_brutto", "123,00"));
			assertFalse(refused.isSuccess());
			assertTrue(String.valueOf(refused.getMessages()).contains("W lini 2 dla wymiarów ACTSEGMENT oraz COSTCENTER"),
					String.valueOf(refused.getMessages()));

			WfProcess booked = start("invoice", invoice(company, "FV-" + System.nanoTime(), "60,00;40,00"));
			ActivityAcceptance accepted = accept(booked, Map.of("kwota_netto", "100,00", "kwota_brutto", "123,00"));
			assertTrue(accepted.isSuccess(), String.valueOf(accepted.getErrors()));
			Map<String, Object> context = booked.process_context();
			// the setter copied the PLN amounts, which Navision compares with the lines
			assertEquals("100,00", context.get("kwota_netto_waluta"));
			assertEquals("Oczekiwanie na księgowanie", context.get("status_procesu"));
			assertTrue(String.valueOf(context.get("id_navision")).startsWith("REJ/"), String.valueOf(context.get("id_navision")));
			String link = navision.getLink((String) context.get("id_dokumentu"));
			assertTrue(link.startsWith("http://localhost:8080/Goto.do?") && link.endsWith("=" + context.get("id_dokumentu")), link);

			WfProcess wrong = start("invoice", invoice(company, "FV-" + System.nanoTime(), "60,00;30,00"));
			assertTrue(accept(wrong, Map.of("kwota_netto", "100,00", "kwota_brutto", "123,00")).isSuccess());
			assertEquals("W akceptacji księgowej", wrong.process_context().get("status_procesu"));
			assertEquals("", wrong.process_context().get("id_navision"));
			assertTrue(ServiceFactory.getCommentService().getCommentsForProcess(wrong.key()).stream()
					.anyMatch(c -> c.getComment().contains("differ from the net value 100.0")));
		} finally {
			// Stopped in finally, so the port is freed even when an assertion fails.
			navision.stop();
		}
	}

	/**
	 * Builds a two-line invoice context for the Navision tests. id keeps each invoice distinct,
	 * and lineAmounts must hold two semicolon-separated amounts to match the other per-line
	 * fields. Dimension values use the "code | name" form.
	 */
	private static Map<String, Object> invoice(String company, String id, String lineAmounts) {
		Map<String, Object> context = new HashMap<>();
		context.put("id_dokumentu", id);
		context.put("spolka_symbol", company);
		context.put("Rodzaj_dokumentu", "Faktura");
		context.put("nr_dostawcy", "D001");
		context.put("nr_dokumentu", "17/2026");
		// All four dates are the same day, so no date ordering comes into play.
		for (String date : new String[] { "data_wystawienia_dokumentu", "termin_wplywu_dokumentu", "Termin_platnosci", "data_sprzedazy" }) {
			context.put(date, "2026-01-15");
		}
		context.put("kod_waluty", "PLN");
		context.put("kurs_waluty", "1");
		context.put("a_kwota_netto", lineAmounts);
		context.put("act_segment", "AS1 | segment;AS2 | segment");
		context.put("mpk", "M1;M2");
		context.put("kod_departamentu", "D1;D2");
		context.put("kontrakt", "K1;K2");
		context.put("opis_pozycja", "P1;P2");
		context.put("rodzaj_kosztu_tab", "R1 | koszt;R2 | koszt");
		return context;
	}

	@Test
	void requisitionLinesAreNumberedOnAcceptance() throws Exception {
		// Three line names go in, and the acceptance is expected to fill nr_lini with 1;2;3.
		WfProcess requisition = start("requisition", Map.of("nazwa", "paper;toner;pens", "jednostka_miary", "box;pcs;pcs"));
		assertTrue(accept(requisition, Map.of("przyjmujacy_zamowienie_login", USER)).isSuccess());
		assertEquals("1;2;3", requisition.process_context().get("nr_lini"));
	}

	@Test
	void taskAfterAcceptanceSendsTheOrderToItsReceiverOrToReceipt() throws Exception {
		// With a receiver login, the task after acceptance moves the order into realisation.
		WfProcess withReceiver = start("requisition", Map.of("nazwa", "paper", "jednostka_miary", "box"));
		assertTrue(accept(withReceiver, Map.of("przyjmujacy_zamowienie_login", USER)).isSuccess());
		assertEquals("W realizacji zamówienia", withReceiver.process_context().get("status_procesu"));

		// With an empty receiver login, the order goes straight to receipt confirmation.
		WfProcess withoutReceiver = start("requisition", Map.of("nazwa", "paper", "jednostka_miary", "box"));
		assertTrue(accept(withoutReceiver, Map.of("przyjmujacy_zamowienie_login", "")).isSuccess());
		assertEquals("W potwierdzeniu odbioru", withoutReceiver.process_context().get("status_procesu"));
	}

	@Test
	void departmentsComeThroughTheDataChooserServletAsCodeAndName(Tomcat tomcat) throws Exception {
		// The third row's code lacks the "-" after the prefix, so only the first two rows match
		// the typed code and the total is 2.
		String prefix = "D" + System.nanoTime();
		try (Connection db = DBManagement.ConnectToDB();
				PreparedStatement insert = db.prepareStatement("INSERT INTO pm_client_area (kod_dzialu, nazwa) VALUES (?, ?)")) {
			for (String[] row : new String[][] { { prefix + "-2", "Sales" }, { prefix + "-1", "Finance" }, { "X" + prefix, "Other" } }) {
				insert.setString(1, row[0]);
				insert.setString(2, row[1]);
				insert.executeUpdate();
			}
		}
		// The host's first child is taken as the program's web context.
		Context context = (Context) tomcat.getHost().findChildren()[0];
		MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext(), "GET", "/GetDataChooserContentServlet");
		request.setParameter("className", DCDzial.class.getName());
		// what the user typed: a code, or a row chosen before ("code | name")
		request.setParameter("GetDataChooserContentServlet_parameter_query", prefix + "- | ");
		// Sorting by kod_dzialu puts -1 Finance before -2 Sales, although they were inserted the
		// other way round.
		request.setParameter("sort", "kod_dzialu");
		request.setParameter("limit", "10");
		request.getSession().setAttribute("username", "admin");
		// The servlet answers with total and data, each row carrying "code | name" under dzial.
		MockHttpServletResponse response = callServlet(context, "GetDataChooserContentServlet", request);

		assertEquals(200, response.getStatus());
		JsonNode result = new ObjectMapper().readTree(response.getContentAsString());
		assertEquals(2, result.get("total").asInt(), response.getContentAsString());
		assertEquals(prefix + "-1 | Finance", result.get("data").get(0).get("dzial").asText());
		assertEquals(prefix + "-2 | Sales", result.get("data").get(1).get("dzial").asText());
	}

	/**
	 * Calls a servlet registered in the context directly, with no HTTP connector: allocate takes
	 * an instance from its Wrapper, and deallocate hands it back after service.
	 */
	private static MockHttpServletResponse callServlet(Context context, String name, MockHttpServletRequest request)
			throws Exception {
		Wrapper wrapper = (Wrapper) context.findChild(name);
		Servlet servlet = wrapper.allocate();
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		wrapper.deallocate(servlet);
		return response;
	}

	@Test
	void showDocOpensTheInvoiceDocumentsOfItsId(Tomcat tomcat) throws Exception {
		Context context = (Context) tomcat.getHost().findChildren()[0];
		MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext(), "GET",
				"/com.talrarex.servlet.extension.ShowDoc.customServlet");
		// the id as a link from Navision carries it, its "=" encoded
		request.setQueryString("id%3DFV-7");
		// The decoded id=FV-7 becomes a document search link by index, with its spaces encoded as
		// %20.
		assertEquals("Goto.do?search=link&name=Dokumenty%20procesu%20faktur&indices[Id%20dokumentu]=FV-7",
				callServlet(context, "ShowDoc", request).getForwardedUrl());
	}

	@Test
	void contractDatesAreComparedWhenTheContractEndsOnTime() throws Exception {
		// The start date falls after the end date, which an on-time close must refuse on
		// data_obowiazywania_od.
		Map<String, String> reversed = Map.of("sposob_zamkniecia_umowy", "Terminowo", "data_obowiazywania_od", "2026-03-01",
				"data_obowiazywania_do", "2026-02-01");
		// An empty context is enough; the dates come from the form.
		WfProcess onTime = start("contract", Map.of());
		ActivityAcceptance refused = accept(onTime, reversed);
		assertFalse(refused.isSuccess());
		assertTrue(refused.getErrors().containsKey("data_obowiazywania_od"), String.valueOf(refused.getErrors()));
		assertTrue(accept(onTime, Map.of("sposob_zamkniecia_umowy", "Terminowo", "data_obowiazywania_od", "2026-01-01",
				"data_obowiazywania_do", "2026-02-01")).isSuccess());

		// a contract ended otherwise: its dates are not compared
		WfProcess ended = start("contract", Map.of());
		// A mutable copy, because Map.of is immutable, with only the way of closing changed.
		HashMap<String, String> terminated = new HashMap<>(reversed);
		terminated.put("sposob_zamkniecia_umowy", "Wypowiedzenie");
		assertTrue(accept(ended, terminated).isSuccess());
	}

	@Test
	void paymentDateCountsTheTermsDaysFromTheDateItNames(Tomcat tomcat) throws Exception {
		String company = "PAY" + System.nanoTime();
		try (Connection db = DBManagement.ConnectToDB(); PreparedStatement insert = db.prepareStatement(
				"INSERT INTO pm_client_warunek_platnosci (warunek_platnosci, spolka_symbol, data_symbol, ilosc_dni) VALUES (?, ?, ?, ?)")) {
			// "30W" counts 30 days from the date symbol W. "14" has no symbol, and the test
			// expects it counted from the issue date. Worked: 2026-01-20 plus 30 is 2026-02-19,
			// and 2026-01-10 plus 14 is 2026-01-24.
			for (String[] term : new String[][] { { "30W", "W", "30" }, { "14", null, "14" } }) {
				insert.setString(1, term[0]);
				insert.setString(2, company);
				insert.setString(3, term[1]);
				insert.setInt(4, Integer.parseInt(term[2]));
				insert.executeUpdate();
			}
		}
		// DispatcherCall builds a request to the api servlet's /faktury/getPaymentDate, and the
		// Accept header asks for JSON.
		MockHttpServletRequest request = DispatcherCall.request(tomcat, "GET", "/api", "/faktury/getPaymentDate");
		request.addHeader("Accept", "application/json");
		request.setParameter("dataWystawieniaDokumentu", "2026-01-10");
		request.setParameter("dataSprzedazy", "2026-01-05");
		request.setParameter("dataWplywuDokument", "2026-01-20");
		request.setParameter("symbolSpolki", company);
		request.setParameter("warunekPlatnosci", "30W");
		// 30 days from the receipt
		assertEquals("2026-02-19", new ObjectMapper().readTree(DispatcherCall.call(tomcat, "api-servlet", request, "admin")
				.getContentAsString()).get("paymentDate").asText());
		// 14 days from the issue
		request.setParameter("warunekPlatnosci", "14");
		// The same request is sent again, with only the payment term changed.
		assertEquals("2026-01-24", new ObjectMapper().readTree(DispatcherCall.call(tomcat, "api-servlet", request, "admin")
				.getContentAsString()).get("paymentDate").asText());
	}

	/**
	 * Inserts one row in its own connection; values bind positionally through setObject, so their
	 * count and order must match the placeholders.
	 */
	private static void insert(String sql, Object... values) throws Exception {
		try (Connection db = DBManagement.ConnectToDB(); PreparedStatement insert = db.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				insert.setObject(i + 1, values[i]);
			}
			insert.executeUpdate();
		}
	}

	/**
	 * params are name and value pairs; an odd count makes params[i + 1] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static JsonNode api(Tomcat tomcat, String path, String... params) throws Exception {
		MockHttpServletRequest request = DispatcherCall.request(tomcat, "GET", "/api", path);
		request.addHeader("Accept", "application/json");
		for (int i = 0; i < params.length; i += 2) {
			request.setParameter(params[i], params[i + 1]);
		}
		return new ObjectMapper().readTree(DispatcherCall.call(tomcat, "api-servlet", request, "admin").getContentAsString());
	}

	@Test
	void exchangeRateIsTheLastOneBeforeTheDate(Tomcat tomcat) throws Exception {
		// nanoTime modulo 10^8 keeps the code to "C" plus at most eight digits, different on each
		// run.
		String currency = "C" + System.nanoTime() % 100000000;
		insert("INSERT INTO pm_cuf_currencyexchangerate (code, date, rate) VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?)",
				currency, java.sql.Date.valueOf("2026-01-12"), 4.25, currency, java.sql.Date.valueOf("2026-01-14"), 4.5,
				currency, java.sql.Date.valueOf("2026-01-15"), 4.75);
		// Rates exist on the 12th, 14th and 15th; for the 15th the expected rate is the 14th's
		// 4.5, so the day itself does not count. The lowercase code still finds the rates.
		assertEquals("4.5", api(tomcat, "/faktury/getCurrency", "currency", currency.toLowerCase(), "date", "2026-01-15")
				.get("currencyExchange").asText());
		// no rate before the date: 1
		assertEquals("1", api(tomcat, "/faktury/getCurrency", "currency", currency, "date", "2026-01-12")
				.get("currencyExchange").asText());
	}

	@Test
	void contractorByNipIsTheCompanysOwn(Tomcat tomcat) throws Exception {
		String nip = "NIP" + System.nanoTime();
		// The same NIP is stored under two companies, A plus NIP and B plus NIP.
		for (String company : new String[] { "A", "B" }) {
			insert("INSERT INTO pm_client_nip (nip, spolka_symbol, dostawca, nr_dostawcy, adres) VALUES (?, ?, ?, ?, ?)",
					nip, company + nip, "Supplier " + company, "D-" + company, "Street 1");
		}
		// The company parameter narrows the two rows to company B's.
		JsonNode contractor = api(tomcat, "/zapotrzebowania/getContractor", "companySymblol", "B" + nip, "fieldValue", nip);
		assertEquals("Supplier B", contractor.get("dostawca").asText(), contractor.toString());
		assertEquals("D-B", contractor.get("nr_dostawcy").asText());
		// both companies' rows match a NIP alone: no single contractor
		assertEquals(0, api(tomcat, "/zapotrzebowania/getContractor", "companySymblol", "", "fieldValue", nip).size());
	}

	@Test
	void toleranceStatusComparesTheNetAmountWithItsLinesOnAcceptance() throws Exception {
		String company = "TOL" + System.nanoTime();
		// The company allows 5 percent and 30 of difference; both limits apply, as the two cases
		// below show.
		insert("INSERT INTO pm_company_tolerance_limit (companysymbol, procentagelimit, costlimit) VALUES (?, 5, 30)", company);
		// 1000 against 980: 20 within 5% (50) and 30
		WfProcess within = start("tolerance", Map.of("spolka_symbol", company, "a_kwota_netto", "600,00;380,00"));
		assertTrue(accept(within, Map.of("kwota_netto", "1000,00")).isSuccess());
		assertEquals("TAK", within.process_context().get("status_tolerancji"));
		// 1000 against 960: 40 within 5% but over 30; the invoice goes back to the superior's acceptance
		WfProcess over = start("tolerance", Map.of("spolka_symbol", company, "a_kwota_netto", "600,00;360,00", "przelozony_login", "boss"));
		assertTrue(accept(over, Map.of("kwota_netto", "1000,00")).isSuccess());
		assertEquals("NIE", over.process_context().get("status_tolerancji"));
		assertEquals("W akceptacji przełożonego", over.process_context().get("status_procesu"));
	}

	/** The AS view task run twice for one invoice keeps one row of it in the view; the second run says it is there already. */
	@Test
	void invoiceIsPutIntoTheASViewOnce() throws Exception {
		// ON CONFLICT DO NOTHING lets a rerun keep the mapping of clerk to AS1 from an earlier
		// run.
		insert("INSERT INTO pm_client_cust_as_user (pw_user_login, as_user_number) VALUES (?, 'AS1') ON CONFLICT DO NOTHING", USER);
		String id = "AS-" + System.nanoTime();
		// Map.of takes at most ten pairs, so the ten here fill the map and the dates and amounts
		// are added in the loops below.
		Map<String, Object> context = new HashMap<>(Map.of("rejestrujacy_login", USER, "id_dokumentu", id, "nr_dokumentu", "17/2026",
				"dostawca", "Stal", "nr_dostawcy", "D001", "adres", "Gdansk", "nip", "123", "konto_bankowe", "PL12 | Bank", "Rodzaj_dokumentu", "Faktura",
				"dzial", "D1"));
		for (String field : new String[] { "data_wystawienia_dokumentu", "termin_wplywu_dokumentu", "Termin_platnosci", "data_sprzedazy" }) {
			context.put(field, "2026-01-15");
		}
		for (String field : new String[] { "kwota_netto_waluta", "kwota_brutto_waluta", "kwota_do_zaplaty" }) {
			context.put(field, "100,00");
		}
		// The first run writes the header into the view; the second run with the same id_dokumentu
		// reports it as not written.
		assertEquals("Dane nagłówka zapisane w widoku", start("as_view", context).process_context().get("status_procesu"));
		assertEquals("Dane nagłówka nie zapisane w widoku", start("as_view", context).process_context().get("status_procesu"));
		// Exactly one row for the id shows that the second run added nothing.
		assertEquals(1, new JdbcTemplate(DataSourceFactory.getDataSource())
				.queryForObject("SELECT count(*) FROM pm_client_chg_faktura WHERE id_dokumentu_zakupu = ?", Integer.class, id));
	}

	@Test
	void decreeWindowListsTheCompanysInvoicesByItsFilters() throws Exception {
		String company = "DEC" + System.nanoTime();
		// The third row belongs to another company but has the same supplier, Alpha, so the
		// company parameter alone must exclude it.
		for (String[] row : new String[][] { { "1", company, "Alpha" }, { "2", company, "Beta" }, { "3", "OTHER" + System.nanoTime(), "Alpha" } }) {
			insert("INSERT INTO pm_client_faktury_view (processid, spolka_symbol, dostawca, nr_dokumentu) VALUES (?, ?, ?, ?)",
					company + "_" + row[0], row[1], row[2], "FV/" + row[0]);
		}
		Decree window = SpringContext.getBean(Decree.class);
		window.setParameters(Map.of("spolkaSymbol", company));
		// The filter "alp" is lowercase and partial, and it still matches Alpha; no sort, offset 0
		// and limit 10.
		CountedResult<Map<String, Object>> found = window.find(List.of(new SimpleFilter("dostawca", "alp")), List.of(), 0, 10);
		assertEquals(1, found.getTotal());
		assertEquals("FV/1", found.getData().get(0).get("nr_dokumentu"));
	}

	/**
	 * Calls the data chooser servlet for a chooser class with limit 10 and an admin session,
	 * asserts status 200 and returns the parsed JSON.
	 */
	private static JsonNode chooser(Tomcat tomcat, Class<?> chooser, Map<String, String> parameters) throws Exception {
		Context context = (Context) tomcat.getHost().findChildren()[0];
		MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext(), "GET", "/GetDataChooserContentServlet");
		request.setParameter("className", chooser.getName());
		request.setParameter("limit", "10");
		parameters.forEach(request::setParameter);
		request.getSession().setAttribute("username", "admin");
		MockHttpServletResponse response = callServlet(context, "GetDataChooserContentServlet", request);
		assertEquals(200, response.getStatus());
		return new ObjectMapper().readTree(response.getContentAsString());
	}

	/** A Navision data chooser reads the company's table of the navision database the start binds (its SQL is T-SQL). */
	@Test
	void navisionProjectsComeFromTheNavisionDatabase(Tomcat tomcat) throws Exception {
		String company = "NAV" + System.nanoTime();
		CompanySymbolNavisionName configuration = new CompanySymbolNavisionName();
		configuration.setCompanySymbol(company);
		configuration.setTablePrefix(company);
		TransactionWrapper.get().doInHibernateTransaction(session -> {
			session.save(configuration);
		});
		// A bracketed T-SQL name built from the company prefix, a "$" and the table name, the form
		// the chooser reads for this company.
		String table = "[" + company + "$Project_Dimension_Value - Valdador]";
		// The navision data source is looked up through JNDI under java:comp/env.
		DataSource navision = (DataSource) new InitialContext().lookup("java:comp/env/navision");
		try (Connection db = navision.getConnection(); Statement statement = db.createStatement()) {
			statement.execute("CREATE TABLE " + table + " ([Project Code] varchar(40), [Project Name] varchar(40))");
			// The 'X' row does not start with the company, so two of the three rows are expected
			// to match.
			statement.execute("INSERT INTO " + table + " VALUES ('" + company + "-2', 'Roads'), ('" + company + "-1', 'Bridges'), ('X', 'Other')");
		}
		try {
			JsonNode result = chooser(tomcat, DCNavisionProject.class, Map.of("spolka_symbol", company,
					"GetDataChooserContentServlet_parameter_query", company + " | "));
			assertEquals(2, result.get("total").asInt(), result.toString());
			// Compared as a set, since no sort order is given.
			Set<String> projects = Set.of(result.get("data").get(0).get("opis").asText(), result.get("data").get(1).get("opis").asText());
			assertEquals(Set.of(company + "-1 | Bridges", company + "-2 | Roads"), projects);
		} finally {
			// Dropped in finally, so a failed assertion does not leave the table behind for the
			// next run.
			try (Connection db = navision.getConnection(); Statement statement = db.createStatement()) {
				statement.execute("DROP TABLE " + table);
			}
		}
	}

	/** The Graffiti data chooser reads the suppliers of the graffiti database the start binds (here the program's own). */
	@Test
	void graffitiSuppliersComeFromTheGraffitiDatabase(Tomcat tomcat) throws Exception {
		String nip = String.valueOf(System.nanoTime());
		// The graffiti data source from JNDI; the table is created if absent and dropped
		// afterwards.
		DataSource graffiti = (DataSource) new InitialContext().lookup("java:comp/env/graffiti");
		try (Connection db = graffiti.getConnection(); Statement statement = db.createStatement()) {
			statement.execute("CREATE TABLE IF NOT EXISTS dostawcy (nazwa_kontrahenta varchar(100), nip varchar(20), id_kontrahenta varchar(20), adres varchar(100))");
			statement.execute("INSERT INTO dostawcy VALUES ('Papier SA', '" + nip + "', 'D7', 'Prosta 1')");
		}
		try {
			// The query is the NIP alone, and it must find the one supplier with its number and
			// name.
			JsonNode result = chooser(tomcat, DCGraffitiNip.class, Map.of("GetDataChooserContentServlet_parameter_query", nip));
			assertEquals(1, result.get("total").asInt(), result.toString());
			assertEquals("D7", result.get("data").get(0).get("nr_dostawcy").asText());
			assertEquals("Papier SA", result.get("data").get(0).get("dostawca").asText());
		} finally {
			try (Connection db = graffiti.getConnection(); Statement statement = db.createStatement()) {
				statement.execute("DROP TABLE dostawcy");
			}
		}
	}

	@Test
	void toleranceOfAFractionalPercentIsNotRounded() throws Exception {
		String company = "TOL" + System.nanoTime();
		insert("INSERT INTO pm_company_tolerance_limit (companysymbol, procentagelimit, costlimit) VALUES (?, 2.5, 30)", company);
		// 1000 against 976: 24 within 2.5% (25) and 30
		WfProcess within = start("tolerance", Map.of("spolka_symbol", company, "a_kwota_netto", "600,00;376,00"));
		assertTrue(accept(within, Map.of("kwota_netto", "1000,00")).isSuccess());
		assertEquals("TAK", within.process_context().get("status_tolerancji"));
	}

	/** The Graffiti description chooser lists each machine name of the account's cost centre once, and counts it once. */
	@Test
	void graffitiDescriptionsAreCountedOnceAName(Tomcat tomcat) throws Exception {
		String account = "K" + System.nanoTime();
		DataSource graffiti = (DataSource) new InitialContext().lookup("java:comp/env/graffiti");
		try (Connection db = graffiti.getConnection(); Statement statement = db.createStatement()) {
			statement.execute("CREATE TABLE IF NOT EXISTS mpk (mpk varchar(40), id varchar(40))");
			statement.execute("CREATE TABLE IF NOT EXISTS maszyny (maszyna varchar(40), mpk_indentyfikator varchar(40))");
			statement.execute("INSERT INTO mpk VALUES ('M-" + account + "', '" + account + "')");
			// Press appears under two machine ids of the account and Lathe under one, so two
			// distinct names are expected in both the rows and the total.
			statement.execute("INSERT INTO maszyny VALUES ('Press', '" + account + "-1'), ('Press', '" + account + "-2'), ('Lathe', '" + account + "-1')");
		}
		try {
			// An empty query lists every machine name for the given mpk and account.
			JsonNode result = chooser(tomcat, DCGraffitiOpis.class, Map.of("GetDataChooserContentServlet_parameter_query", "",
					"mpk", "M-" + account, "konto", account));
			assertEquals(2, result.get("data").size(), result.toString());
			assertEquals(2, result.get("total").asInt(), result.toString());
		} finally {
			try (Connection db = graffiti.getConnection(); Statement statement = db.createStatement()) {
				statement.execute("DROP TABLE mpk");
				statement.execute("DROP TABLE maszyny");
			}
		}
	}

	@Test
	void requisitionFormDataKeepsItsFieldsWhenTheDeliveryDateIsUnset(Tomcat tomcat) throws Exception {
		// Only the currency is set; the delivery date stays unset, and getFormData must still
		// return the form's fields.
		WfProcess requisition = start("requisition", Map.of("kod_waluty", "EUR"));
		JsonNode formData = api(tomcat, "/zapotrzebowania/getFormData", "processid", requisition.key());
		assertEquals("EUR", formData.path("kod_waluty").asText(), formData.toString());
	}

	/** Two employees of the company who share a name are both offered by the consultant chooser. */
	@Test
	void consultantsOfTheSameNameAreBothOffered(Tomcat tomcat) throws Exception {
		String company = "C" + System.nanoTime();
		StructureService structure = ServiceFactory.getStructureService();
		// An organisational unit named after the company, the value the consultant chooser is
		// asked for through spolka_symbol.
		OrganizationalUnit unit = new OrganizationalUnit(company, company);
		structure.createOrganizationalUnit(unit);
		for (String login : new String[] { "anna1-" + company, "anna2-" + company }) {
			// Each user is saved in its own Hibernate transaction before its position is created
			// and assigned to it.
			TransactionWrapper.get().doInHibernateTransaction(session -> {
				User user = new User(login, "secret");
				user.setFirstName("Anna");
				user.setLastName("Kowalczyk" + company);
				session.save(user);
			});
			Position position = new Position("Consultant", "P-" + login);
			position.setOrganizationalUnit(unit);
			structure.addPositionToUser(login, structure.createPosition(position));
		}
		// The query is the shared last name in lower case, so both users must match.
		JsonNode result = chooser(tomcat, DCKonsultant.class, Map.of("spolka_symbol", company,
				"GetDataChooserContentServlet_parameter_query", "kowalczyk" + company));
		assertEquals(2, result.get("total").asInt(), result.toString());
		assertEquals(Set.of("anna1-" + company, "anna2-" + company),
				Set.copyOf(List.of(result.get("data").get(0).get("userName").asText(), result.get("data").get(1).get("userName").asText())));
	}

	@Test
	void showDocWithoutAQueryForwardsToTheDocumentSearch(Tomcat tomcat) throws Exception {
		Context context = (Context) tomcat.getHost().findChildren()[0];
		MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext(), "GET",
				"/com.talrarex.servlet.extension.ShowDoc.customServlet");
		// Without a query string the servlet still forwards to the document search link.
		assertTrue(callServlet(context, "ShowDoc", request).getForwardedUrl().startsWith("Goto.do?search=link&"));
	}

	@Test
	void departmentsCountNothingWhenASearchAfterOneWithRowsFindsNone(Tomcat tomcat) throws Exception {
		String code = "E" + System.nanoTime();
		insert("INSERT INTO pm_client_area (kod_dzialu, nazwa) VALUES (?, ?)", code, "Sales");
		// A first search that finds the row counts 1.
		assertEquals(1, chooser(tomcat, DCDzial.class, Map.of("GetDataChooserContentServlet_parameter_query", code)).get("total").asInt());
		// A following search that matches nothing must count 0, not keep the count of the search
		// before it.
		JsonNode none = chooser(tomcat, DCDzial.class, Map.of("GetDataChooserContentServlet_parameter_query", "Z" + code));
		assertEquals(0, none.get("total").asInt(), none.toString());
	}
}
