/*
 * Three tests each load /client/documents.xpdl and start a process whose run builds a document
 * from a template and files it in a document class, then read the stored file back. The first
 * writes an XML report template and checks the PDF page text: placeholders filled, an absent
 * variable left blank, and semicolon lists spread over table rows. The second builds an XLSX
 * template, points pm_tab_file_paths at it and at the temporary folder, and checks the filled
 * cells and the attachment lists appended in the process context. The third registers Word
 * templates for WZ and PM and checks the PDF attached to the process. Per-run names come from a
 * nanoTime suffix; document classes with fixed names are created only when missing.
 */
package com.valdador.pwfl.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.talrarex.database.DocumentTemplateTable;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.archive.ArchiveFixture;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.database.DataSourceFactory;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.SharkConnection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * The contractor data form filled from the process's values (010_com's QualificationGenerateFile,
 * its template and temporary folder in pm_tab_file_paths) and attached as a document of the class
 * "Kartoteka dostawców", run by the engine in the same package; and a PDF made from an XML report template with the process's values (010_com's
 * GenerateDocumentFromTemplate over XmlTemplateProcessor and the report generator), run by the
 * engine in the test's package (/client/documents.xpdl) and added to the document class; a transport
 * order's WZ document made from its Word template (010_com's ZTGenerateWzPm) and attached.
 */
@SpringJUnitConfig(locations = "classpath:applicationContext.xml")
class PdfFromTemplateTest {

	/**
	 * Each run gets its own document class and template, so the single file found below can only
	 * come from this run's process.
	 */
	@Test
	void pdfFromXmlTemplateHasTheProcessValuesWithARowPerListedValue(@TempDir Path directory) throws Exception {
		String suffix = Long.toString(System.nanoTime(), 36);
		String user = "clerk-" + suffix;
		ServiceFactory.getUserService().createGroup(new UserGroup("group-" + suffix));
		ServiceFactory.getUserService().createUser(new User(user, "secret"), "group-" + suffix);
		ArchiveFixture.documentClass("tickets-" + suffix);
		Path template = directory.resolve("ticket.xml");
		// The header paragraph and the remark line use processContext placeholders. The table has
		// a header row and one data row of activityContext placeholders. "uwagi" is never put in
		// the context, which lets the test check how a missing variable is filled.
		Files.writeString(template, "<report>\n<paragraph size=\"14\" style=\"bold\">Zgłoszenie ${processContext.numer}</paragraph>\n"
				+ "<paragraph>Uwagi: ${processContext.uwagi}</paragraph>\n"
				+ "<table widths=\"3;1\" header=\"1\"><row><cell>Pozycja</cell><cell>Koszt</cell></row>\n"
				+ "<row><cell>${activityContext.pozycje}</cell><cell>${activityContext.koszty}</cell></row></table>\n</report>");
		SpringContext.getBean(DocumentTemplateService.class)
				.addDocumentTemplate(new DocumentTemplateTable("ticket-" + suffix, template.toString(), "ticket"));
		Shark.getInstance().getAdminInterface().getPackageAdministration()
				.openPackage(Path.of(getClass().getResource("/client/documents.xpdl").toURI()).toString());

		// "klasa" and "szablon" carry this run's class and template names; the remaining keys are
		// set to "false" or empty.
		Map<String, Object> context = new HashMap<>();
		context.put("Initiator", user);
		context.put("numer", "HD/7");
		// Two items and two costs, each separated by a semicolon; the assertion below expects one
		// table row per item.
		context.put("pozycje", "monitor;kabel");
		context.put("koszty", "500;20");
		context.put("klasa", "tickets-" + suffix);
		context.put("szablon", "ticket-" + suffix);
		context.put("akcje", "false");
		context.put("dodaj", "false");
		context.put("tabele", "");
		context.put("tabele_bez_naglowkow", "");
		SharkConnection connection = Shark.getInstance().getSharkConnection();
		connection.connect(user, "", "", "");
		WfProcess process = connection.createProcess("client_documents", "ticket");
		process.set_process_context(context);
		process.start();

		// Exactly one file in the fresh class shows that one document was made; its name is the
		// template name plus ".pdf".
		List<WfFile> files = FinderFactory.getFileFinder().getAllDocumentsFromDocumentClass("tickets-" + suffix);
		assertEquals(1, files.size());
		assertEquals("ticket-" + suffix + ".pdf", files.get(0).getFileName());
		PdfReader pdf = new PdfReader(files.get(0).getFullPath());
		String text = new PdfTextExtractor(pdf).getTextFromPage(1);
		assertTrue(text.contains("Zgłoszenie HD/7"), text);
		// the empty value for a variable the process lacks
		assertTrue(text.contains("Uwagi:") && !text.contains("${"), text);
		// Row order check: "monitor" must follow the header "Pozycja", and "kabel" must follow
		// "500", so the rows read monitor 500, then kabel 20.
		assertTrue(text.indexOf("monitor") > text.indexOf("Pozycja") && text.indexOf("kabel") > text.indexOf("500"), text);
	}

	/**
	 * The supplier document class has a fixed name and may already hold documents, so the count is
	 * taken before the run and compared after it.
	 */
	@Test
	void qualificationFileFillsTheTemplatesPlaceholdersAndIsAttached(@TempDir Path directory) throws Exception {
		String suffix = Long.toString(System.nanoTime(), 36);
		String user = "clerk-" + suffix;
		String manager = "manager-" + suffix;
		ServiceFactory.getUserService().createGroup(new UserGroup("group-" + suffix));
		ServiceFactory.getUserService().createUser(new User(user, "secret"), "group-" + suffix);
		User managerUser = new User(manager, "secret");
		managerUser.setFirstName("Anna");
		managerUser.setLastName("Nowak");
		ServiceFactory.getUserService().createUser(managerUser, "group-" + suffix);
		// Created only when absent, since the same class name is reused across runs.
		if (ServiceFactory.getDocumentClassService().getDocumentClass("Kartoteka dostawców") == null) {
			ArchiveFixture.documentClass("Kartoteka dostawców");
		}
		Path template = directory.resolve("contractor.xlsx");
		// Row 0 has two #-delimited placeholders in one cell. Row 1 has the approver placeholder
		// and a numeric cell of 42, which must come through unchanged.
		try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(template.toFile())) {
			XSSFSheet sheet = workbook.createSheet();
			sheet.createRow(0).createCell(0).setCellValue("Kontrahent: #nazwa_kontrahenta#, #typ_zalacznika#");
			sheet.createRow(1).createCell(0).setCellValue("Akceptuje: #akceptujacy_md_fm_dane#");
			sheet.getRow(1).createCell(1).setCellValue(42);
			workbook.write(out);
		}
		JdbcTemplate jdbc = new JdbcTemplate(DataSourceFactory.getDataSource());
		// Delete then insert leaves exactly one path row per file_id. The temporary folder is
		// stored with a trailing slash.
		jdbc.update("DELETE FROM pm_tab_file_paths WHERE file_id IN ('Contractor data form', 'Temporary files')");
		jdbc.update("INSERT INTO pm_tab_file_paths (file_id, path) VALUES ('Contractor data form', ?), ('Temporary files', ?)",
				template.toString(), directory.toString() + "/");
		Shark.getInstance().getAdminInterface().getPackageAdministration()
				.openPackage(Path.of(getClass().getResource("/client/documents.xpdl").toURI()).toString());
		int before = FinderFactory.getFileFinder().getAllDocumentsFromDocumentClass("Kartoteka dostawców").size();

		Map<String, Object> context = new HashMap<>();
		context.put("Initiator", user);
		context.put("nazwa_kontrahenta", "Stal-" + suffix);
		// Login of the approver; the assertion expects "#akceptujacy_md_fm_dane#" to become that
		// user's first and last name.
		context.put("akceptujacy_md_fm", manager);
		context.put("akceptujacy_pm_mdt", "");
		context.put("typ_zalacznika", "UMOWA");
		// Existing attachment values; the process is expected to append its own entries to them
		// with ";".
		context.put("data_podlaczenia_zalacznika", "2026-01-02");
		context.put("zalacznik_file_id", "7");
		SharkConnection connection = Shark.getInstance().getSharkConnection();
		connection.connect(user, "", "", "");
		WfProcess process = connection.createProcess("client_documents", "qualification");
		process.set_process_context(context);
		process.start();

		List<WfFile> files = FinderFactory.getFileFinder().getAllDocumentsFromDocumentClass("Kartoteka dostawców");
		assertEquals(before + 1, files.size());
		// The newest document is the one with the highest id.
		WfFile file = files.stream().max((a, b) -> Long.compare(a.getId(), b.getId())).get();
		try (XSSFWorkbook filled = new XSSFWorkbook(new FileInputStream(file.getFullPath()))) {
			XSSFSheet sheet = filled.getSheetAt(0);
			assertEquals("Kontrahent: Stal-" + suffix + ", UMOWA", sheet.getRow(0).getCell(0).getStringCellValue());
			assertEquals("Akceptuje: Anna Nowak", sheet.getRow(1).getCell(0).getStringCellValue());
			assertEquals(42, sheet.getRow(1).getCell(1).getNumericCellValue());
		}
		Map<String, Object> saved = ServiceFactory.getProcessService().getProcessContext(process.key());
		// Both lists gain one entry: "UMOWA" becomes "UMOWA;FORMULARZ WNIOSKU", and "7" becomes
		// "7;" followed by the new file's id.
		assertEquals("UMOWA;FORMULARZ WNIOSKU", saved.get("typ_zalacznika"));
		assertEquals("7;" + file.getId(), saved.get("zalacznik_file_id"));
	}

	/** The WZ document a transport order asks for is made from the WZ template, with the goods' value, and attached to the process. */
	@Test
	void transportOrderWzDocumentIsMadeFromTheWzTemplate(@TempDir Path directory) throws Exception {
		String suffix = Long.toString(System.nanoTime(), 36);
		ServiceFactory.getUserService().createGroup(new UserGroup("group-" + suffix));
		// Both users get the same first and last name; only their logins differ, and the context
		// uses them as supervisor and transport specialist.
		for (String login : List.of("boss-" + suffix, "carrier-" + suffix)) {
			User user = new User(login, "secret");
			user.setFirstName("Jan");
			user.setLastName("Kowalski");
			ServiceFactory.getUserService().createUser(user, "group-" + suffix);
		}
		if (ServiceFactory.getDocumentClassService().getDocumentClass("DOKUMENTY WZ/PM") == null) {
			ArchiveFixture.documentClass("DOKUMENTY WZ/PM");
		}
		// Fixed-name templates from earlier runs are deleted, so each name has one registration
		// after the loop.
		new JdbcTemplate(DataSourceFactory.getDataSource()).update("DELETE FROM pm_documenttemplates WHERE templatename IN ('Szablon - WZ', 'Szablon - PM')");
		for (String kind : List.of("WZ", "PM")) {
			WordprocessingMLPackage docx = WordprocessingMLPackage.createPackage();
			// Each template starts with its kind and then two @-delimited placeholders, so the
			// output text shows which template was used.
			docx.getMainDocumentPart().addParagraphOfText(kind + " @liczba_paczek@ @wartosc_towaru@");
			docx.save(directory.resolve(kind + ".docx").toFile());
			SpringContext.getBean(DocumentTemplateService.class)
					.addDocumentTemplate(new DocumentTemplateTable("Szablon - " + kind, directory.resolve(kind + ".docx").toString(), "transport"));
		}
		Shark.getInstance().getAdminInterface().getPackageAdministration()
				.openPackage(Path.of(getClass().getResource("/client/documents.xpdl").toURI()).toString());

		// The map is copied into a HashMap, so the context is mutable. With "akcja" set to
		// "wygeneruj_dokument_wz", the assertion expects the WZ template's text with "3" packages
		// and a goods value of "1234".
		Map<String, Object> context = new HashMap<>(Map.of("akcja", "wygeneruj_dokument_wz", "nazwa_firmy__t1", "Stal", "adres_1__t1", "Gdansk",
				"zawartosc_przesylki", "rury", "liczba_paczek", "3", "przelozony", "boss-" + suffix, "specjalista_ds_transportu",
				"carrier-" + suffix, "firma_kurierska", "DHL", "wartosc_towaru", "1234"));
		SharkConnection connection = Shark.getInstance().getSharkConnection();
		connection.connect("boss-" + suffix, "", "", "");
		WfProcess process = connection.createProcess("client_documents", "transport");
		process.set_process_context(context);
		process.start();

		// The lookup is limited to this process and class, so one result means a single document
		// was generated and attached.
		List<WfDocument> attached = FinderFactory.getDocumentFinder().getDocumentsFromProcessAndClass(process.key(), "DOKUMENTY WZ/PM");
		assertEquals(1, attached.size());
		String text = new PdfTextExtractor(new PdfReader(attached.get(0).getFile().getFullPath())).getTextFromPage(1);
		assertTrue(text.contains("WZ 3 1234"), text);
	}
}
