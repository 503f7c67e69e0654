/*
 * Drives the client's process extensions through the engine, the form service, servlets of the
 * started Tomcat and the API dispatcher. Before each test a "delegation" process of the
 * client_test package is started as "clerk", with a mock request bound to the thread so that code
 * reading the current request sees that session user. After each test the binding is removed.
 * Tests that need other processes start them on the engine connection themselves, and tests that
 * change system properties clear them in finally. The accept helper submits the current activity's
 * form with an action and field values and returns the form service's result.
 */
package com.valdador.pwfl.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.DummySSLSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.talrarex.database.DocumentTemplateTable;
import com.valdador.cuf.template.WordTemplateService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.archive.ArchiveFixture;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.IndexType;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.client.util.extension.datachoosers.GetDataToRemoveOrUpdate;
import com.valdador.pwfl.client.util.extension.datachoosers.GetDemandCategories;
import com.valdador.pwfl.client.util.extension.demands.DemandCategory;
import com.valdador.pwfl.client.util.extension.plannedtasks.emailarchiver.main.EmailArchiver;
import com.valdador.pwfl.database.DataSourceFactory;
import com.valdador.pwfl.database.sequence.SequenceService;
import com.valdador.pwfl.form.service.FormService;
import com.valdador.pwfl.form.util.object.ActivityAcceptance;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.sequential.SequentialMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.mail.internet.MimeMessage;
import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;
import org.docx4j.XmlUtils;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.relationships.Namespaces;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.SharkConnection;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The client process extensions of 010_com run through the program's own joins, in the test's
 * delegation package (/client/delegation.xpdl): a button's validator and variables setter on the
 * form's acceptance, the automatic task that the engine runs next (an order stored in the M3 ERP
 * stand-in), and a data chooser asked through its servlet.
 */
@ExtendWith(StartedTomcat.class)
class ClientProcessExtensionsTest {

	/**
	 * The request bound in startProcess lives on the test thread; resetting it keeps the next test
	 * from seeing this one's session.
	 */
	@AfterEach
	void leaveRequest() {
		RequestContextHolder.resetRequestAttributes();
	}

	/**
	 * The engine user the processes here are created under, and the session user of the bound
	 * request.
	 */
	private static final String USER = "clerk";

	/**
	 * Set by startProcess before each test; helpDeskResolutionIsSentOnToAnotherUser replaces both
	 * with a process of its own before calling accept.
	 */
	private WfProcess process;
	private WfActivity activity;

	@BeforeEach
	void startProcess() throws Exception {
		// A session with username "clerk", bound to the thread through RequestContextHolder for
		// code that reads the current request.
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.getSession().setAttribute("username", USER);
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new HttpServletRequestWrapper(request)));
		// The resource's URL is turned into a file path string for openPackage.
		Shark.getInstance().getAdminInterface().getPackageAdministration()
				.openPackage(Path.of(getClass().getResource("/client/delegation.xpdl").toURI()).toString());
		SharkConnection connection = Shark.getInstance().getSharkConnection();
		// Connects as the clerk, with empty strings for the other three arguments.
		connection.connect(USER, "", "", "");
		process = connection.createProcess("client_test", "delegation");
		process.start();
		// The started process's first activity is the form that accept submits.
		activity = process.getActivities().get(0);
	}

	/**
	 * The positional arguments fix the user, the English locale, the "session" value and
	 * SequentialMode.DEFAULT; only the action and the field values vary between tests.
	 */
	private ActivityAcceptance accept(String action, Map<String, String[]> values) {
		return SpringContext.getBean(FormService.class).accept(new ActivityAcceptance(), process.key(), activity.key(),
				action, USER, "", values, false, Locale.ENGLISH, null, Set.of(), "session", SequentialMode.DEFAULT, null,
				null, false);
	}

	@Test
	void delegationWithdrawalNeedsAReason() {
		// Withdrawing with an empty reason is refused, with the error keyed by the reason field,
		// and the activity stays open.
		ActivityAcceptance refused = accept("cofnij",
				Map.of("uzasadnienie_cofniecia", new String[] { "" }, "numer", new String[] { "" }));
		assertFalse(refused.isSuccess());
		assertTrue(refused.getErrors().containsKey("uzasadnienie_cofniecia"), String.valueOf(refused.getErrors()));
		assertTrue(activity.state().startsWith("open"));

		// The same action with a reason goes through.
		ActivityAcceptance accepted = accept("cofnij", Map.of("uzasadnienie_cofniecia", new String[] { "trip cancelled" },
				"numer", new String[] { "" }));
		assertTrue(accepted.isSuccess(), String.valueOf(accepted.getErrors()));
	}

	@Test
	void acceptanceSumsTheCostsAndTheOrderGoesToM3() throws Exception {
		// Engine properties for the order call: its user, password and program name, and the path
		// of the mappings file in the test resources.
		Shark.getInstance().getProperties().setProperty("MVXAPI_USER", "pwfl");
		Shark.getInstance().getProperties().setProperty("MVXAPI_PASSWORD", "pwfl");
		Shark.getInstance().getProperties().setProperty("MVXAPI_PROGRAM_NAME", "PPS370MI");
		Shark.getInstance().getProperties().setProperty("SAVING_ORDERS_IN_M3_MAPPINGS",
				Path.of(getClass().getResource("/client/m3mappings.xml").toURI()).toString());

		// the costs, a column of a table the form does not show
		process.set_process_context(Map.of("koszty", "1,5;2;;3,25"));
		// Costs are separated by semicolons and use a decimal comma; the empty entry adds nothing,
		// so 1,5 + 2 + 3,25 gives suma 6,75. The "numer" field's ZAM/7 comes back in
		// nr_zamowienia_otrzymany_z_m3.
		ActivityAcceptance accepted = accept("akceptuj",
				Map.of("uzasadnienie_cofniecia", new String[] { "" }, "numer", new String[] { "ZAM/7" }));
		assertTrue(accepted.isSuccess(), String.valueOf(accepted.getErrors()));
		Map<String, Object> context = process.process_context();
		assertEquals("6,75", context.get("suma"));
		assertEquals("Zapis do M3 powiódł się", context.get("status"));
		assertEquals("ZAM/7", context.get("nr_zamowienia_otrzymany_z_m3"));
	}

	@Test
	void demandCategoriesComeThroughTheDataChooserServlet(Tomcat tomcat) throws Exception {
		// A prefix unique to this run keeps its two categories apart from those of earlier runs.
		String prefix = "cat" + System.nanoTime();
		// Both categories are saved in one Hibernate transaction; only the laptop requires
		// equipment.
		TransactionWrapper.get().doInHibernateTransaction(session -> {
			for (String name : new String[] { prefix + "-laptop", prefix + "-desk" }) {
				DemandCategory category = new DemandCategory();
				category.setCategory(name);
				category.setRequiredEquipment(name.endsWith("laptop"));
				category.setGroupName("it");
				session.save(category);
			}
		});

		Context context = (Context) tomcat.getHost().findChildren()[0];
		MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext(), "GET", "/GetDataChooserContentServlet");
		// The chooser is named by its full class name. The "kategoria" filter is the upper-cased
		// prefix, yet both lowercase names match, so the match ignores case.
		request.setParameter("className", GetDemandCategories.class.getName());
		request.setParameter("kategoria", prefix.toUpperCase());
		request.setParameter("limit", "10");
		request.getSession().setAttribute("username", "admin");
		// The servlet is taken from the context by its registered name and called directly.
		Wrapper wrapper = (Wrapper) context.findChild("GetDataChooserContentServlet");
		Servlet servlet = wrapper.allocate();
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		wrapper.deallocate(servlet);

		assertEquals(200, response.getStatus());
		JsonNode result = new ObjectMapper().readTree(response.getContentAsString());
		// Two rows, the desk before the laptop; the equipment flag shows as NIE for false and TAK
		// for true.
		assertEquals(2, result.get("total").asInt());
		assertEquals(prefix + "-desk", result.get("data").get(0).get("kategoria").asText());
		assertEquals("NIE", result.get("data").get(0).get("wymagane_pole_wyposazenie").asText());
		assertEquals("TAK", result.get("data").get(1).get("wymagane_pole_wyposazenie").asText());
	}

	@Test
	void wordDocumentFromTemplateHasTheProcessValues(@TempDir Path directory) throws Exception {
		// These variables fill the template's @numer@ and @koszty@ placeholders.
		process.set_process_context(Map.of("numer", "ZAM/9", "koszty", "10,50;20"));
		WordprocessingMLPackage template = WordprocessingMLPackage.createPackage();
		template.getMainDocumentPart().addParagraphOfText("Zamowienie @numer@");
		// A one-column table whose second row holds @koszty@. With costs "10,50;20" that row
		// repeats, giving "10,50" and then "20", both after the header "Koszt".
		template.getMainDocumentPart().addObject(XmlUtils.unmarshalString("<w:tbl xmlns:w=\"" + Namespaces.NS_WORD12
				+ "\"><w:tr><w:tc><w:p><w:r><w:t>Koszt</w:t></w:r></w:p></w:tc></w:tr>"
				+ "<w:tr><w:tc><w:p><w:r><w:t>@koszty@</w:t></w:r></w:p></w:tc></w:tr></w:tbl>"));
		File templateFile = directory.resolve("order.docx").toFile();
		template.save(templateFile);
		String name = "order" + System.nanoTime();
		// The template is registered under a unique name for the delegation process.
		SpringContext.getBean(DocumentTemplateService.class)
				.addDocumentTemplate(new DocumentTemplateTable(name, templateFile.getPath(), "delegation"));

		File output = directory.resolve("out.docx").toFile();
		// Generates the document for this process into out.docx, then reads its main part back as
		// XML.
		SpringContext.getBean(WordTemplateService.class).generateForProcess(output, name, process.key(),
				WordTemplateService.OutputFormat.DOCX);
		String xml = XmlUtils.marshaltoString(WordprocessingMLPackage.load(output).getMainDocumentPart().getJaxbElement(), true);
		assertTrue(xml.contains(">Zamowienie ZAM/9<"), xml);
		// the costs' row comes once per cost
		assertTrue(xml.indexOf(">10,50<") > xml.indexOf(">Koszt<") && xml.indexOf(">20<") > xml.indexOf(">10,50<"), xml);
		// No "@" left in the XML means every placeholder was replaced.
		assertFalse(xml.contains("@"), xml);
	}

	@Test
	void emailArchiverStoresAnOldMailAsADocument(@TempDir Path emlFolder) throws Exception {
		// A class of its own, which the archived mail is stored into.
		String className = "mails" + System.nanoTime();
		ArchiveFixture.documentClass(className);
		// Port 0 lets GreenMail pick a free port for IMAPS on the loopback address.
		GreenMail mailServer = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAPS));
		mailServer.start();
		try {
			GreenMailUser user = mailServer.setUser("archive@localhost", "archive", "secret");
			MimeMessage mail = GreenMailUtil.createTextEmail("archive@localhost", "clerk@localhost", "Invoice 17/2026",
					"The invoice is attached.", mailServer.getImaps().getServerSetup());
			// Dated three days back: 3 * 24 * 60 * 60 * 1000 ms is 259,200,000 ms.
			mail.setSentDate(new Date(System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000));
			user.deliver(mail);
			// the archiver reads its IMAPS settings from the system properties: the port of this
			// machine's mail server, whose certificate the tests trust
			System.setProperty("mail.imaps.port", String.valueOf(mailServer.getImaps().getPort()));
			System.setProperty("mail.imaps.socketFactory.class", DummySSLSocketFactory.class.getName());
			System.setProperty("mail.imaps.socketFactory.fallback", "false");

			// The folder is passed with a trailing separator, and the class made above is where
			// the mail is archived.
			EmailArchiver.archiveEmails(1, emlFolder + File.separator, "INBOX", "archive", "secret", "127.0.0.1", className);
		} finally {
			// Stops the server and clears the three system properties even when archiving throws,
			// so later tests do not inherit them.
			mailServer.stop();
			System.clearProperty("mail.imaps.port");
			System.clearProperty("mail.imaps.socketFactory.class");
			System.clearProperty("mail.imaps.socketFactory.fallback");
		}
		// Exactly one document, stored as an .eml file whose text holds the mail's subject.
		List<WfFile> files = FinderFactory.getFileFinder().getAllDocumentsFromDocumentClass(className);
		assertEquals(1, files.size());
		assertTrue(files.get(0).getFileName().endsWith(".eml"), files.get(0).getFileName());
		assertTrue(Files.readString(Path.of(files.get(0).getFullPath())).contains("Invoice 17/2026"));
	}

	/** A mailbox that cannot be reached fails the task to its caller, and the program goes on. */
	@Test
	void emailArchiverFailsWhenItsMailboxCannotBeReached(@TempDir Path emlFolder) throws Exception {
		int closedPort;
		// Binding port 0 and then closing the socket leaves a port number that nothing listens on.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		System.setProperty("mail.imaps.port", String.valueOf(closedPort));
		try {
			// Archiving from that port throws a RuntimeException to the caller; finally clears the
			// port property either way.
			assertThrows(RuntimeException.class, () -> EmailArchiver.archiveEmails(1, emlFolder + File.separator, "INBOX",
					"archive", "secret", "127.0.0.1", "mails"));
		} finally {
			System.clearProperty("mail.imaps.port");
		}
	}

	@Test
	void delegationNumberComesFromItsOwnSequence() throws Exception {
		String className = "delegations" + System.nanoTime();
		ArchiveFixture.documentClass(className);
		// "Z/" + nanoTime is the request number after the slash; the sequence name uses it with
		// "/" turned into "_".
		String suffix = "Z/" + System.nanoTime();
		// the counter of this prefix and suffix, as an administrator sets it up
		SpringContext.getBean(SequenceService.class).createSequence("seq_Delegacja_zagraniczna" + suffix.replace("/", "_"), 1, 1);
		SharkConnection connection = Shark.getInstance().getSharkConnection();
		connection.connect(USER, "", "", "");
		String[] numbers = new String[2];
		// Two numbering processes run one after the other on the same sequence; each reads its
		// number from "numer" after start.
		for (int i = 0; i < numbers.length; i++) {
			WfProcess numbering = connection.createProcess("client_test", "numbering");
			// przed is the text before the counter, liczba_zer the width of the zero-padded
			// counter, and nr_wniosku the text after the slash: counter 1 at width 4 gives "0001".
			numbering.set_process_context(Map.of("przed", "Delegacja zagraniczna", "nr_wniosku", suffix, "liczba_zer", "4",
					"klasa", className, "user", USER));
			numbering.start();
			numbers[i] = (String) numbering.process_context().get("numer");
		}
		assertEquals("Delegacja zagraniczna0001/" + suffix, numbers[0]);
		assertEquals("Delegacja zagraniczna0002/" + suffix, numbers[1]);
	}

	@Test
	void sapSyncsTheIndexesOfItsDocumentThroughTheContentServerService(Tomcat tomcat) throws Exception {
		// The class name doubles as the repository named in the SOAP call.
		String repository = "sap" + System.nanoTime();
		Long classId = ArchiveFixture.documentClass(repository).getId();
		DocumentClassService classes = ServiceFactory.getDocumentClassService();
		Long docId = classes.createDocumentClassIndex(classId, new DocumentClassIndex("docId", IndexType.STRING)).getId();
		Long status = classes.createDocumentClassIndex(classId, new DocumentClassIndex("Status", IndexType.STRING)).getId();
		// "Nr faktury" gets no value on upload; the call fills it from invoiceNo.
		classes.createDocumentClassIndex(classId, new DocumentClassIndex("Nr faktury", IndexType.STRING));
		DocumentDefinition invoice = new DocumentDefinition();
		invoice.setDocumentClassId(classId);
		invoice.setFileName("invoice.pdf");
		invoice.setUserName("admin");
		// docId 4711 is the key the SOAP request names; Status starts as "nowy".
		invoice.setIndexes(Map.of(docId, "4711", status, "nowy"));
		invoice.setInputStream(new ByteArrayInputStream("%PDF".getBytes()));
		Long documentId = ServiceFactory.getDocumentService().addDocument(invoice).getId();
		// the engine user SAP calls as (the engine's users are the program's)
		String sapUser = "sap" + System.nanoTime();
		// The user is saved as a program user, then given its password through the engine's user
		// administration.
		TransactionWrapper.get().doInHibernateTransaction(session -> {
			session.save(new User(sapUser, ""));
		});
		Shark.getInstance().getAdminInterface().getUserGroupAdministration().setPassword(sapUser, "secret");

		// A wrong password answers 500; the right one answers 200 with a true result.
		assertEquals(500, callContentServer(tomcat, repository, sapUser, "wrong").getStatus());
		MockHttpServletResponse response = callContentServer(tomcat, repository, sapUser, "secret");
		assertEquals(200, response.getStatus(), response.getContentAsString());
		assertTrue(response.getContentAsString().contains(">true<"), response.getContentAsString());

		// the service synchronizes in the background
		WfDocument document = null;
		// Polls up to 50 times, 200 ms apart (about ten seconds), until Status reads
		// "zaksiegowany".
		for (int i = 0; i < 50 && (document == null || !"zaksiegowany".equals(document.getIndexValue("Status"))); i++) {
			Thread.sleep(200);
			document = ServiceFactory.getDocumentService().getDocument(documentId);
		}
		assertEquals("zaksiegowany", document.getIndexValue("Status"));
		assertEquals("FV/1", document.getIndexValue("Nr faktury"));
	}

	/** SAP's call of syncIndexes for its document 4711, through the servlet as web.xml registers it. */
	private static MockHttpServletResponse callContentServer(Tomcat tomcat, String repository, String user, String password)
			throws Exception {
		// in0 carries the credentials, in1 the repository and in2 the index values for docId 4711.
		String ns = "http://sap.integration.client.valdador.com";
		String envelope = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<ns:syncIndexes xmlns:ns=\"" + ns + "\"><ns:in0><ns:password>" + password + "</ns:password>"
				+ "<ns:username>" + user + "</ns:username></ns:in0><ns:in1>" + repository + "</ns:in1><ns:in2><ns:SyncIndexesRequest>"
				+ "<ns:docId>4711</ns:docId><ns:invoiceNo>FV/1</ns:invoiceNo><ns:status>zaksiegowany</ns:status>"
				+ "</ns:SyncIndexesRequest></ns:in2></ns:syncIndexes></soap:Body></soap:Envelope>";
		Context context = (Context) tomcat.getHost().findChildren()[0];
		MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext(), "POST",
				"/services/SAPContentServerService");
		// Servlet path and path info are set by hand, because the mock request does not split them
		// out of the URI.
		request.setServletPath("/services");
		request.setPathInfo("/SAPContentServerService");
		request.setContentType("text/xml; charset=UTF-8");
		// An empty quoted SOAPAction header, as SOAP 1.1 requests carry.
		request.addHeader("SOAPAction", "\"\"");
		request.setContent(envelope.getBytes(StandardCharsets.UTF_8));
		// The servlet is taken by its registered name and called directly.
		Wrapper wrapper = (Wrapper) context.findChild("SAPContentServerServlet");
		Servlet servlet = wrapper.allocate();
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		wrapper.deallocate(servlet);
		return response;
	}

	@Test
	void vehicleLumpSumOfATripComesFromTheController(Tomcat tomcat) throws Exception {
		// Built for the dispatcher's /api mapping; the same request is sent again below with only
		// param3 changed.
		MockHttpServletRequest request = DispatcherCall.request(tomcat, "POST", "/api", "/vehicles/getlumpsum");
		request.addHeader("Accept", "application/json");
		// 100 km at 0.8358 a km, 2 of 22 working days away: the lump sum is cut by 2/22
		request.setParameter("param", "100");
		request.setParameter("param1", "0.8358");
		request.setParameter("param2", "2");
		request.setParameter("param3", "Ryczałt");
		JsonNode lumpSum = new ObjectMapper().readTree(DispatcherCall.call(tomcat, "api-servlet", request, "admin").getContentAsString());
		// The full amount is 100 * 0.8358 = 83.58, and 83.58 * 20 / 22 rounds to 75.98.
		assertEquals(75.98, lumpSum.get("ryczalt").asDouble());
		assertEquals("true", lumpSum.get("success").asText());

		// With "Szkolenie" the lump sum is 0.0, and wartosc holds the full 83.58.
		request.setParameter("param3", "Szkolenie");
		JsonNode mileage = new ObjectMapper().readTree(DispatcherCall.call(tomcat, "api-servlet", request, "admin").getContentAsString());
		assertEquals(0.0, mileage.get("ryczalt").asDouble());
		assertEquals(83.58, mileage.get("wartosc").asDouble());
	}

	/** The help desk's number task run by the engine on a month's first ticket: the month's sequence is made then. */
	@Test
	void aMonthsFirstHelpDeskNumberStartsItsSequence() throws Exception {
		Date now = new Date();
		// The month's sequence is "seq_" plus month and two-digit year; deleting it, if present,
		// makes the ticket below the month's first.
		String sequence = "seq_" + new java.text.SimpleDateFormat("MMyy").format(now);
		SequenceService sequences = SpringContext.getBean(SequenceService.class);
		if (sequences.sequenceExist(sequence)) {
			sequences.deleteSequence(sequence);
		}
		Shark.getInstance().getAdminInterface().getPackageAdministration()
				.openPackage(Path.of(getClass().getResource("/client/helpdesk.xpdl").toURI()).toString());
		SharkConnection connection = Shark.getInstance().getSharkConnection();
		connection.connect(USER, "", "", "");
		WfProcess ticket = connection.createProcess("client_helpdesk", "ticket");
		ticket.start();
		// The first number is month-year followed by a four-digit counter: "MM-yy-0001" for the
		// current month.
		assertEquals(new java.text.SimpleDateFormat("MM-yy").format(now) + "-0001", ticket.process_context().get("nr"));
	}

	/** The help desk's resolution sent on to another user passes its validator. */
	@Test
	void helpDeskResolutionIsSentOnToAnotherUser() throws Exception {
		// Replaces the process and activity that startProcess set, so accept works on the
		// resolution's first activity.
		Shark.getInstance().getAdminInterface().getPackageAdministration()
				.openPackage(Path.of(getClass().getResource("/client/helpdesk.xpdl").toURI()).toString());
		SharkConnection connection = Shark.getInstance().getSharkConnection();
		connection.connect(USER, "", "", "");
		process = connection.createProcess("client_helpdesk", "resolution");
		process.start();
		activity = process.getActivities().get(0);

		// Sends the resolution on to "admin"; a failure reports both the errors and the messages.
		ActivityAcceptance sent = accept("przeslij", Map.of("realizator", new String[] { "admin" }));
		assertTrue(sent.isSuccess(), sent.getErrors() + " " + sent.getMessages());
	}

	/** A process's stored row whose second column is empty comes through the data chooser's servlet. */
	@Test
	void storedRowWithAnEmptyColumnComesThroughTheDataChooserServlet(Tomcat tomcat) throws Exception {
		String name = "row" + System.nanoTime();
		JdbcTemplate jdbc = new JdbcTemplate(DataSourceFactory.getDataSource());
		// The table is created only if it does not exist, since it may remain from earlier runs;
		// the new row's opis is NULL.
		jdbc.execute("CREATE TABLE IF NOT EXISTS pm_cust_delegation (nazwa varchar(50), opis varchar(50))");
		jdbc.update("INSERT INTO pm_cust_delegation (nazwa, opis) VALUES (?, NULL)", name);

		Context context = (Context) tomcat.getHost().findChildren()[0];
		MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext(), "GET", "/GetDataChooserContentServlet");
		request.setParameter("className", GetDataToRemoveOrUpdate.class.getName());
		request.setParameter("nazwa", name);
		// processId is the delegation process from startProcess; custom_customKey names the key
		// column, and custom_order lists the columns in order.
		request.setParameter("processId", process.key());
		request.setParameter("custom_customKey", "nazwa");
		request.setParameter("custom_order", "nazwa;opis");
		request.setParameter("limit", "10");
		request.getSession().setAttribute("username", "admin");
		Wrapper wrapper = (Wrapper) context.findChild("GetDataChooserContentServlet");
		Servlet servlet = wrapper.allocate();
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		wrapper.deallocate(servlet);

		assertEquals(200, response.getStatus());
		JsonNode result = new ObjectMapper().readTree(response.getContentAsString());
		assertEquals(1, result.get("total").asInt());
		assertEquals(name, result.get("data").get(0).get("nazwa").asText());
		// The NULL column comes through as a JSON null, not as text.
		assertTrue(result.get("data").get(0).get("opis").isNull());
	}
}
