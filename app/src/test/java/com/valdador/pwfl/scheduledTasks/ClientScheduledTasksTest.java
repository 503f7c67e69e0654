package com.valdador.pwfl.scheduledTasks;

import static com.valdador.pwfl.scheduledTasks.ScheduledTasksTest.awaitRun;
import static com.valdador.pwfl.scheduledTasks.ScheduledTasksTest.task;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.user.GreenMailUser;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.talrarex.database.DBManagement;
import com.talrarex.database.scheduledTasks.ScheduledTaskHistory;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.valdador.pwfl.administration.scheduledtask.info.PlanMode;
import com.valdador.pwfl.administration.scheduledtask.info.ScheduledTaskInfoService;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskService;
import com.valdador.pwfl.archive.ArchiveFixture;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.IndexType;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.client.processes.faktury_elektroniczne.MailModule;
import com.valdador.pwfl.client.util.extension.plannedtasks.obieg_faktur.AutomaticMSSQLPzImporting;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.activation.DataHandler;
import javax.mail.Flags;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.enhydra.shark.Shark;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The client's scheduled tasks (010_com, 002_com) run by the scheduler as the administration plans
 * them, against servers on this machine: a mailbox on GreenMail, the ERP's database (the
 * MovexResource the start binds: the program's own database here).
 */
@ExtendWith(StartedTomcat.class)
class ClientScheduledTasksTest {

	private static GreenMail greenMail;
	private static GreenMailUser mailbox;
	private static DocumentClass invoices;
	private final String suffix = Long.toString(System.nanoTime(), 36).toUpperCase();

	/**
	 * The electronic invoices' mailbox (the mail module's configuration: the server, the mailbox's
	 * class, extension and process), the archive's class, the invoice's fields in its XML file and
	 * the suppliers of the ERP by their NIP.
	 */
	@BeforeAll
	static void invoiceMailbox() throws Exception {
		greenMail = new GreenMail(ServerSetupTest.IMAP.dynamicPort());
		greenMail.start();
		mailbox = greenMail.setUser("faktury@localhost", "faktury@localhost", "secret");
		Path config = Files.createTempFile("mail", ".ini");
		Files.writeString(config, String.join("\n", "[SerwerParams]", "Emails=faktury@localhost", "EmailsPasswords=secret",
				"EmailsNames=faktury", "Host=localhost", "Port=" + greenMail.getImap().getPort(), "[faktury]",
				"DocumentClass=Faktury elektroniczne", "ProcessDefId=fakt_elektr", "User=admin",
				"Extension=com.valdador.pwfl.client.processes.faktury_elektroniczne.ProcessDefaulIndexValues"));
		Properties properties = Shark.getInstance().getProperties();
		properties.setProperty("ConfigIniPath", config.toString());
		properties.setProperty("FakturyElektroniczne.iniFile",
				Path.of(ClientScheduledTasksTest.class.getResource("/client/einvoice_fields.ini").toURI()).toString());
		properties.setProperty("P0008.ProcessElectronicInvoice", "SELECT idsuno FROM movex_suppliers WHERE nip = '@nip@'");
		invoices = ServiceFactory.getDocumentClassService().getDocumentClass("Faktury elektroniczne", new String[] { "indexes" });
		if (invoices == null) {
			invoices = ArchiveFixture.documentClass("Faktury elektroniczne");
			for (String index : new String[] { "Nr faktury", "Typ pliku" }) {
				ServiceFactory.getDocumentClassService().createDocumentClassIndex(invoices.getId(), new DocumentClassIndex(index, IndexType.STRING));
			}
			invoices = ServiceFactory.getDocumentClassService().getDocumentClass("Faktury elektroniczne", new String[] { "indexes" });
		}
		try (Connection db = DBManagement.ConnectToDB(); Statement statement = db.createStatement()) {
			statement.execute("CREATE TABLE IF NOT EXISTS movex_suppliers (nip varchar(20) PRIMARY KEY, idsuno varchar(10))");
			statement.execute("INSERT INTO movex_suppliers VALUES ('5250001009', 'D042') ON CONFLICT (nip) DO NOTHING");
			// the engine stand-in numbers processes anew after a start: attachments of this package's processes of earlier runs go
			statement.execute("DELETE FROM pm_activity_document WHERE process IN "
					+ "(SELECT oid FROM pm_processes WHERE processid LIKE '%client_einvoice_mail_fakt_elektr')");
			// the invoices' process index, with the invoice number that the engine's columns lack: what the duplicate check reads
			statement.execute("CREATE TABLE IF NOT EXISTS pm_idx_fakt_elektr (processid varchar(100), nr_dostawcy varchar(10), "
					+ "nr_faktury varchar(50), data_wystawienia_faktury varchar(10))");
		}
		Shark.getInstance().getAdminInterface().getPackageAdministration()
				.openPackage(Path.of(ClientScheduledTasksTest.class.getResource("/client/einvoice_mail.xpdl").toURI()).toString());
	}

	@AfterAll
	static void stopMailServer() {
		greenMail.stop();
	}

	/** Runs the task by hand, as the administration does, and waits for its run. */
	private static ScheduledTaskHistory run(ScheduledTasksTable task) throws Exception {
		task.setIs_active(false);
		SpringContext.getBean(ScheduledTaskService.class).addScheduledTask(task);
		try {
			assertTrue(SpringContext.getBean(ScheduledTaskInfoService.class).executeTaskManually(task.getId())
					.awaitTaskCompleted(Duration.ofSeconds(60)));
			return awaitRun(task.getId());
		} finally {
			SpringContext.getBean(ScheduledTaskService.class).deleteScheduledTask(task.getId());
		}
	}

	private void mail(String... files) throws Exception {
		MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
		message.setSubject("Faktura " + suffix);
		MimeMultipart content = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText("W załączeniu faktura.");
		content.addBodyPart(text);
		for (String file : files) {
			MimeBodyPart attachment = new MimeBodyPart();
			String body = file.endsWith(".xml") ? invoiceXml() : "%PDF-1.4 faktura";
			attachment.setDataHandler(new DataHandler(new ByteArrayDataSource(body.getBytes(StandardCharsets.UTF_8),
					file.endsWith(".xml") ? "text/xml" : "application/pdf")));
			attachment.setFileName(file);
			content.addBodyPart(attachment);
		}
		message.setContent(content);
		mailbox.deliver(message);
	}

	private static String invoiceXml() {
		return "<Faktura><DataWystawienia>20260115</DataWystawienia><TerminPlatnosci>20260214</TerminPlatnosci>"
				+ "<Waluta>PLN</Waluta><Kurs>1.0</Kurs><Sprzedawca><NIP>5250001009</NIP></Sprzedawca>"
				+ "<Pozycja><StawkaVAT>23.00</StawkaVAT></Pozycja>"
				+ "<Podsumowanie><Netto>100.00</Netto><Brutto>123.00</Brutto><VAT>23.00</VAT></Podsumowanie></Faktura>";
	}

	/** The documents of the invoice's number in the archive. */
	private List<WfDocument> documents(String invoiceNumber) {
		Long number = invoices.getIndexes().stream().filter(i -> i.getName().equals("Nr faktury")).findFirst().orElseThrow().getId();
		return FinderFactory.getDocumentFinder().findByIndexes(invoices.getId(), Map.of(number, invoiceNumber), List.of(), 0, 100).getData();
	}

	/** The context of the process the document's message started (its only process). */
	private static Map<String, Object> processOf(WfDocument document) {
		var processes = FinderFactory.getProcessFinder().findProcessesByFileId(document.getFile().getId());
		assertEquals(1, processes.size());
		return ServiceFactory.getProcessService().getProcessContext(processes.iterator().next().getProcessId());
	}

	/**
	 * The mail module reads the mailbox: the message's PDF and XML go to the archive with the number
	 * their names begin with, and start an invoice's process with both, whose automatic task takes
	 * the invoice's data from the XML and its supplier from the ERP by the NIP.
	 */
	@Test
	void invoiceMailedAsPdfAndXmlStartsItsProcessWithTheInvoicesData() throws Exception {
		mail("FV" + suffix + "_skan.pdf", "FV" + suffix + "_dane.xml");

		assertTrue(run(task("faktury", MailModule.class, "checkEmails", PlanMode.RUN_ONCE)).isSuccess());

		List<WfDocument> archived = documents("FV" + suffix);
		assertEquals(List.of("pdf", "xml"), archived.stream().map(d -> (String) d.getIndexValue("Typ pliku")).sorted().collect(Collectors.toList()));
		Map<String, Object> invoice = processOf(archived.get(0));
		assertEquals("brak_odpowiedzialnego", invoice.get("akcja"));
		assertEquals(100.0, invoice.get("kwota_netto"));
		assertEquals(123.0, invoice.get("kwota_brutto"));
		assertEquals("2026-01-15", invoice.get("data_wystawienia_faktury"));
		assertEquals("2026-02-14", invoice.get("termin_platnosci"));
		assertEquals("23", invoice.get("stawka_vat"));
		assertEquals("D042", invoice.get("nr_dostawcy"));
		assertTrue(greenMail.getManagers().getImapHostManager().getInbox(mailbox).getMessages().stream()
				.allMatch(m -> m.getFlags().contains(Flags.Flag.SEEN)), "the message is read once stored");
	}

	/**
	 * An XML file alone has no pair yet: its process is left without files; the PDF that comes later
	 * finds the XML in the archive by the invoice's number, takes it into its process and reads it.
	 */
	@Test
	void fileMailedAloneWaitsForItsPairInTheArchive() throws Exception {
		mail("FV" + suffix + ".xml");
		assertTrue(run(task("faktury", MailModule.class, "checkEmails", PlanMode.RUN_ONCE)).isSuccess());
		WfDocument xml = documents("FV" + suffix).get(0);
		assertEquals("brak_plikow", processOf(xml).get("akcja"));

		mail("FV" + suffix + ".pdf");
		assertTrue(run(task("faktury", MailModule.class, "checkEmails", PlanMode.RUN_ONCE)).isSuccess());
		WfDocument pdf = documents("FV" + suffix).stream().filter(d -> "pdf".equals(d.getIndexValue("Typ pliku"))).findFirst().orElseThrow();
		Map<String, Object> invoice = processOf(pdf);
		assertEquals("brak_odpowiedzialnego", invoice.get("akcja"));
		assertEquals(100.0, invoice.get("kwota_netto"));
		assertEquals(2, FinderFactory.getProcessFinder().findProcessesByFileId(xml.getFile().getId()).size(),
				"the XML is in both processes");
	}

	/** An invoice the process index already holds for the same supplier, number and date is a duplicate. */
	@Test
	void invoiceAlreadyRegisteredIsADuplicate() throws Exception {
		try (Connection db = DBManagement.ConnectToDB();
				PreparedStatement earlier = db.prepareStatement("INSERT INTO pm_idx_fakt_elektr VALUES ('earlier', 'D042', ?, '20260115')")) {
			earlier.setString(1, "FV" + suffix);
			earlier.executeUpdate();
		}
		mail("FV" + suffix + ".pdf", "FV" + suffix + ".xml");

		assertTrue(run(task("faktury", MailModule.class, "checkEmails", PlanMode.RUN_ONCE)).isSuccess());
		assertEquals("duplikat", processOf(documents("FV" + suffix).get(0)).get("akcja"));
	}

	/**
	 * The goods receipts (PZ) of the ERP's database come into the archive: each row after the last one
	 * imported becomes a PDF of the receipt (its receiver by name) with the receipt's indexes; the next
	 * run imports nothing again.
	 */
	@Test
	void goodsReceiptsOfTheErpAreImportedOnce() throws Exception {
		DocumentClass receipts = ArchiveFixture.documentClass("pz-" + suffix);
		for (String index : new String[] { "Nr PZ", "Osoba odpowiedzialna", "Ilość" }) {
			ServiceFactory.getDocumentClassService().createDocumentClassIndex(receipts.getId(), new DocumentClassIndex(index, IndexType.STRING));
		}
		ServiceFactory.getDocumentClassService().createDocumentClassIndex(receipts.getId(), new DocumentClassIndex("Kwota", IndexType.DOUBLE));
		User receiver = new User("mag" + suffix.toLowerCase(), "secret");
		receiver.setFirstName("Jan");
		receiver.setLastName("Magazynier");
		TransactionWrapper.get().doInHibernateTransaction(session -> {
			session.save(receiver);
		});
		Properties properties = Shark.getInstance().getProperties();
		properties.setProperty("P0008.ZapytaniePz", "\"SELECT * FROM movex_pz WHERE fulltime > '$(FULLTIME)' ORDER BY fulltime\"");
		properties.setProperty("WorkingDirectory", Files.createTempDirectory("pz").toString());
		try (Connection db = DBManagement.ConnectToDB(); Statement statement = db.createStatement()) {
			statement.execute("CREATE TABLE IF NOT EXISTS movex_pz (numerDokumentuPZ varchar(20), numerZamowienia varchar(20), "
					+ "numerLinii bigint, dokumentTransportowy varchar(20), liczbaSztuk float, jednostkaMiary varchar(5), "
					+ "osobaOdpowiedzialna varchar(40), dataUtworzenia varchar(8), godzinaUtworzenia varchar(6), dataTransakcji varchar(8), "
					+ "numerPrzedmiotu varchar(20), nazwaPrzedmiotu varchar(40), numerDostawcy varchar(10), nazwaDostawcy varchar(40), "
					+ "cenaJednostkowa float, wartoscPrzyjecia float, wagaPrzyjecia float, FSCinfo varchar(20), FullTime varchar(14))");
			try (PreparedStatement receipt = db.prepareStatement("INSERT INTO movex_pz VALUES (?, 'ZAM/7', 2, 'WZ;9', 12, 'SZT', ?, "
					+ "'20260110', '93015', '20260111', 'P-1', 'Papier A4', 'D042', 'Papier Sp. z o.o.', 2.5, 30, 6, '', ?)")) {
				receipt.setString(1, "PZ/" + suffix);
				receipt.setString(2, receiver.getUserName() + " ");
				receipt.setString(3, new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()));
				receipt.executeUpdate();
			}
		}
		ScheduledTasksTable task = task("pz", AutomaticMSSQLPzImporting.class, "automaticProcess", PlanMode.RUN_ONCE, receipts.getName());

		assertTrue(run(task).isSuccess());
		assertTrue(run(task("pz", AutomaticMSSQLPzImporting.class, "automaticProcess", PlanMode.RUN_ONCE, receipts.getName())).isSuccess());

		receipts = ServiceFactory.getDocumentClassService().getDocumentClass(receipts.getName(), new String[] { "indexes" });
		Long number = receipts.getIndexes().stream().filter(i -> i.getName().equals("Nr PZ")).findFirst().orElseThrow().getId();
		List<WfDocument> imported = FinderFactory.getDocumentFinder().findByIndexes(receipts.getId(), Map.of(number, "PZ/" + suffix), List.of(), 0, 10).getData();
		assertEquals(1, imported.size(), "imported once");
		assertEquals(receiver.getUserName(), imported.get(0).getIndexValue("Osoba odpowiedzialna"));
		assertEquals("12.0", imported.get(0).getIndexValue("Ilość"));
		assertEquals(30.0, ((Number) imported.get(0).getIndexValue("Kwota")).doubleValue(), "the receipt's value, not the unit price");
		String text = new PdfTextExtractor(new PdfReader(imported.get(0).getFile().getFullPath())).getTextFromPage(1);
		assertTrue(text.contains("Dokument PZ numer PZ/" + suffix) && text.contains("Jan Magazynier") && text.contains("2026-01-10 9:30:15"), text);
	}
}
