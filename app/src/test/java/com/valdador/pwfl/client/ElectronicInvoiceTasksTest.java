package com.valdador.pwfl.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.talrarex.database.DBManagement;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.SharkConnection;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import stub.optima.OptimaStandIn;

/**
 * 002_com's electronic invoice tasks in the test's package (/client/einvoices.xpdl): the engine runs
 * the supplier's data found by the invoice's NIP (SetInitialDataForEInvoice over DBTools) and the
 * export into Optima's VAT register (ExportData, its web service the stand-in, the address and
 * account the client's constants); 010_com's GeneratePrnFile writes an invoice into the PRN file its
 * sequence numbers.
 */
@ExtendWith(StartedTomcat.class)
class ElectronicInvoiceTasksTest {

	private OptimaStandIn optima;
	/**
	 * nanoTime modulo 10^10 gives at most ten digits that change from run to run. For example,
	 * 123456789012345 gives 6789012345. Leading zeros are dropped, so the value can be shorter.
	 * The supplier row and the invoice number FV/ plus this value therefore do not collide with
	 * rows from earlier runs.
	 */
	private final String nip = String.valueOf(System.nanoTime() % 10_000_000_000L);

	@BeforeEach
	void setUp() throws Exception {
		optima = OptimaStandIn.start(0);
		optima.addAccount("ksiegowy", "secret", "FIRMA");
		try (Connection db = DBManagement.ConnectToDB()) {
			for (String[] constant : new String[][] { { "wsdl", "http://localhost:" + optima.getPort() + "/optima?wsdl" },
					{ "company", "FIRMA" }, { "username", "ksiegowy" }, { "password", "secret" } }) {
				// ON CONFLICT (name) DO UPDATE makes the setup repeatable: an existing constant
				// takes this test's value, which matters most for the wsdl address, whose port
				// changes on each run.
				try (PreparedStatement upsert = db.prepareStatement(
						"INSERT INTO pm_client_constants (name, value) VALUES (?, ?) ON CONFLICT (name) DO UPDATE SET value = EXCLUDED.value")) {
					upsert.setString(1, constant[0]);
					upsert.setString(2, constant[1]);
					upsert.executeUpdate();
				}
			}
			// The positional insert follows the column order of nip_efakt: NIP, supplier number
			// D042, name and address, which the first test expects back as nr_dostawcy and
			// dostawca.
			try (PreparedStatement supplier = db.prepareStatement("INSERT INTO nip_efakt VALUES (?, 'D042', 'Papier Sp. z o.o.', 'Prosta 1')")) {
				supplier.setString(1, nip);
				supplier.executeUpdate();
			}
		}
		// The package is opened after the data is in place, before any process of client_einvoices
		// is created.
		Shark.getInstance().getAdminInterface().getPackageAdministration()
				.openPackage(Path.of(getClass().getResource("/client/einvoices.xpdl").toURI()).toString());
	}

	@AfterEach
	void stop() {
		optima.stop();
	}

	/**
	 * Starts an einvoice process as clerk. All per-line fields hold two values in the same order,
	 * separated by semicolons. netAmounts fills kwota_czastkowa, the lines' net amounts, which the
	 * tests set either to match the 100.0 net total or to differ from it.
	 */
	private WfProcess start(String netAmounts) throws Exception {
		Map<String, Object> context = new HashMap<>();
		context.put("nip", nip);
		context.put("kwota_netto_pln", 100.0);
		context.put("kwota_brutto_pln", 123.0);
		context.put("numer_faktury", "FV/" + nip);
		context.put("konto", "402;403");
		// The first cost centre is padded with spaces, and the first test expects it back as "M1".
		context.put("nr_mpk", " M1 ;M2");
		context.put("opis_pozycji", "paper;toner");
		context.put("stawka_vat", "23;23");
		context.put("kwota_czastkowa", netAmounts);
		// The second line's VAT is empty after the semicolon, and the first test expects it
		// exported as 0.0.
		context.put("vat", "13.8;");
		context.put("kwota_brutto_tabdekr", "73.8;40");
		context.put("rodzaj", "Towary;Towary");
		context.put("odliczenie", "Tak;Tak");
		SharkConnection connection = Shark.getInstance().getSharkConnection();
		connection.connect("clerk", "", "", "");
		WfProcess process = connection.createProcess("client_einvoices", "einvoice");
		process.set_process_context(context);
		process.start();
		return process;
	}

	@Test
	void invoiceGetsItsSupplierByNipAndGoesIntoOptimasVatRegister() throws Exception {
		// "60;40" sums to the net 100, so the export is expected to succeed, with Action set to OK
		// and the supplier data filled in from nip_efakt.
		Map<String, Object> context = start("60;40").process_context();

		assertEquals("D042", context.get("nr_dostawcy"));
		assertEquals("Papier Sp. z o.o.", context.get("dostawca"));
		assertEquals(100.0, context.get("kwota_netto_w_walucie"));
		assertEquals("OK", context.get("Action"));
		JsonNode invoice = optima.getRegister().stream().filter(i -> ("FV/" + nip).equals(i.path("numerFaktury").asText()))
				.findFirst().orElseThrow();
		assertEquals("ZAKUP", invoice.path("nazwaRejestru").asText());
		assertEquals(2, invoice.path("vDecreePositions").size());
		assertEquals("M1", invoice.path("vDecreePositions").get(0).path("mpk").asText());
		assertEquals(0.0, invoice.path("vDecreePositions").get(1).path("vat").asDouble());
	}

	@Test
	void firstInvoiceGoesIntoTheFirstPrnFile(@TempDir Path directory) throws Exception {
		try (Connection db = DBManagement.ConnectToDB()) {
			// Dropping the sequence before the run makes the numbering start afresh, so the file
			// is expected to be prel1.prn and its first line to begin with I1000000001.
			db.createStatement().execute("DROP SEQUENCE IF EXISTS seq_prelim_prn");
			// Adds a VAT-rate row for supplier D042 at rate 23, matching the context's nr_dostawcy
			// and stawka_vat.
			db.createStatement().execute("INSERT INTO pm_cust_faktelek_stawkivat VALUES ('D042', '23', 'P1')");
		}
		// The PRN file goes into the directory this property names; pointing it at JUnit's
		// temporary directory keeps each run's file apart. The separator is appended because the
		// value is used as a path prefix.
		Shark.getInstance().getProperties().setProperty("P0008.UserDirectory", directory + File.separator);
		// Map.of takes at most ten pairs, so the twelve values go into a mutable HashMap in two
		// steps.
		Map<String, Object> context = new HashMap<>(Map.of("data_wystawienia_faktury", "2024-05-02", "termin_platnosci", "2024-05-16",
				"waluta", "PLN", "data_wplywu_dokumentu", "2024-05-03", "nr_dostawcy", "D042", "nr_faktury", "FV/" + nip,
				"osoba_odpowiedzialna", "jan", "stawka_vat", "23", "kwota_vat", "23"));
		context.putAll(Map.of("kwota_netto", 100.0, "kwota_brutto", 123.0, "kurs_waluty", 1.0));
		SharkConnection connection = Shark.getInstance().getSharkConnection();
		connection.connect("clerk", "", "", "");
		WfProcess process = connection.createProcess("client_einvoices", "prn");
		process.set_process_context(context);
		process.start();

		// One invoice is expected to give three lines in the first PRN file.
		List<String> lines = Files.readAllLines(directory.resolve("prel1.prn"));
		assertEquals(3, lines.size());
		assertTrue(lines.get(0).startsWith("I1000000001"), lines.get(0));
	}

	@Test
	void invoiceOptimaRefusesIsLeftWithTheReasonAsAComment() throws Exception {
		// "60;30" sums to 90 against the net 100, so the export is expected to be refused: Action
		// becomes Error, and the reason is left as a process comment.
		WfProcess process = start("60;30");

		assertEquals("Error", process.process_context().get("Action"));
		assertTrue(ServiceFactory.getCommentService().getCommentsForProcess(process.key()).stream()
				.anyMatch(c -> c.getComment().contains("differ from the invoice's 100")));
	}
}
