package com.valdador.pwfl.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.talrarex.database.DBManagement;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.ServiceFactory;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.SharkConnection;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import stub.optima.OptimaStandIn;

/**
 * 002_com's electronic invoice tasks in the test's package (/client/einvoices.xpdl): the engine runs
 * the supplier's data found by the invoice's NIP (SetInitialDataForEInvoice over DBTools) and the
 * export into Optima's VAT register (ExportData, its web service the stand-in, the address and
 * account the client's constants).
 */
@ExtendWith(StartedTomcat.class)
class ElectronicInvoiceTasksTest {

	private OptimaStandIn optima;
	private final String nip = String.valueOf(System.nanoTime() % 10_000_000_000L);

	@BeforeEach
	void setUp() throws Exception {
		optima = OptimaStandIn.start(0);
		optima.addAccount("ksiegowy", "secret", "FIRMA");
		try (Connection db = DBManagement.ConnectToDB()) {
			for (String[] constant : new String[][] { { "wsdl", "http://localhost:" + optima.getPort() + "/optima?wsdl" },
					{ "company", "FIRMA" }, { "username", "ksiegowy" }, { "password", "secret" } }) {
				try (PreparedStatement upsert = db.prepareStatement(
						"INSERT INTO pm_client_constants (name, value) VALUES (?, ?) ON CONFLICT (name) DO UPDATE SET value = EXCLUDED.value")) {
					upsert.setString(1, constant[0]);
					upsert.setString(2, constant[1]);
					upsert.executeUpdate();
				}
			}
			try (PreparedStatement supplier = db.prepareStatement("INSERT INTO nip_efakt VALUES (?, 'D042', 'Papier Sp. z o.o.', 'Prosta 1')")) {
				supplier.setString(1, nip);
				supplier.executeUpdate();
			}
		}
		Shark.getInstance().getAdminInterface().getPackageAdministration()
				.openPackage(Path.of(getClass().getResource("/client/einvoices.xpdl").toURI()).toString());
	}

	@AfterEach
	void stop() {
		optima.stop();
	}

	private WfProcess start(String netAmounts) throws Exception {
		Map<String, Object> context = new HashMap<>();
		context.put("nip", nip);
		context.put("kwota_netto_pln", 100.0);
		context.put("kwota_brutto_pln", 123.0);
		context.put("numer_faktury", "FV/" + nip);
		context.put("konto", "402;403");
		context.put("nr_mpk", " M1 ;M2");
		context.put("opis_pozycji", "paper;toner");
		context.put("stawka_vat", "23;23");
		context.put("kwota_czastkowa", netAmounts);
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
	void invoiceOptimaRefusesIsLeftWithTheReasonAsAComment() throws Exception {
		WfProcess process = start("60;30");

		assertEquals("Error", process.process_context().get("Action"));
		assertTrue(ServiceFactory.getCommentService().getCommentsForProcess(process.key()).stream()
				.anyMatch(c -> c.getComment().contains("differ from the invoice's 100")));
	}
}
