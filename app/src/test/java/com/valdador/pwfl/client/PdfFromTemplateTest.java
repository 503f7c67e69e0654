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
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.SharkConnection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * A PDF made from an XML report template with the process's values (010_com's
 * GenerateDocumentFromTemplate over XmlTemplateProcessor and the report generator), run by the
 * engine in the test's package (/client/documents.xpdl) and added to the document class.
 */
@SpringJUnitConfig(locations = "classpath:applicationContext.xml")
class PdfFromTemplateTest {

	@Test
	void pdfFromXmlTemplateHasTheProcessValuesWithARowPerListedValue(@TempDir Path directory) throws Exception {
		String suffix = Long.toString(System.nanoTime(), 36);
		String user = "clerk-" + suffix;
		ServiceFactory.getUserService().createGroup(new UserGroup("group-" + suffix));
		ServiceFactory.getUserService().createUser(new User(user, "secret"), "group-" + suffix);
		ArchiveFixture.documentClass("tickets-" + suffix);
		Path template = directory.resolve("ticket.xml");
		Files.writeString(template, "<report>\n<paragraph size=\"14\" style=\"bold\">Zgłoszenie ${processContext.numer}</paragraph>\n"
				+ "<paragraph>Uwagi: ${processContext.uwagi}</paragraph>\n"
				+ "<table widths=\"3;1\" header=\"1\"><row><cell>Pozycja</cell><cell>Koszt</cell></row>\n"
				+ "<row><cell>${activityContext.pozycje}</cell><cell>${activityContext.koszty}</cell></row></table>\n</report>");
		SpringContext.getBean(DocumentTemplateService.class)
				.addDocumentTemplate(new DocumentTemplateTable("ticket-" + suffix, template.toString(), "ticket"));
		Shark.getInstance().getAdminInterface().getPackageAdministration()
				.openPackage(Path.of(getClass().getResource("/client/documents.xpdl").toURI()).toString());

		Map<String, Object> context = new HashMap<>();
		context.put("Initiator", user);
		context.put("numer", "HD/7");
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

		List<WfFile> files = FinderFactory.getFileFinder().getAllDocumentsFromDocumentClass("tickets-" + suffix);
		assertEquals(1, files.size());
		assertEquals("ticket-" + suffix + ".pdf", files.get(0).getFileName());
		PdfReader pdf = new PdfReader(files.get(0).getFullPath());
		String text = new PdfTextExtractor(pdf).getTextFromPage(1);
		assertTrue(text.contains("Zgłoszenie HD/7"), text);
		// the empty value for a variable the process lacks
		assertTrue(text.contains("Uwagi:") && !text.contains("${"), text);
		assertTrue(text.indexOf("monitor") > text.indexOf("Pozycja") && text.indexOf("kabel") > text.indexOf("500"), text);
	}
}
