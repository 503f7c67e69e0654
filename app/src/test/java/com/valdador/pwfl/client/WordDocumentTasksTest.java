package com.valdador.pwfl.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.archive.ArchiveFixture;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.docx4j.XmlUtils;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.relationships.Namespaces;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.SharkConnection;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * 010_com's automatic tasks that make Word documents from the templates the engine properties
 * name, run by the engine in the test's package (/client/word_documents.xpdl): the accident
 * handling's protocol (GenerateProtocol over MBTools and PrepareDocCustom) and the technological
 * test's document (GenerateDocTemplate). A table of the template is filled from the process
 * variables its header names, headed by their names in the process definition (011_com's
 * ProcessData); the document is archived in the class the properties name and attached to the
 * process as the first administrator that the program's start makes. The technological test's mail
 * to the persons informed (SendMailToInformedPersons) fails where it cannot keep the directors' list.
 */
@ExtendWith(StartedTomcat.class)
class WordDocumentTasksTest {

	private static final String SUFFIX = Long.toString(System.nanoTime(), 36);
	private static final String USER = "clerk-" + SUFFIX;
	private static final String CLASS_NAME = "word-documents-" + SUFFIX;
	private static Path protocolTemplate;
	private static Path testTemplate;
	private static boolean prepared;

	@BeforeAll
	static void templatesAndClass() throws Exception {
		Path directory = Files.createTempDirectory("templates");
		protocolTemplate = directory.resolve("protocol.docx");
		testTemplate = directory.resolve("test.docx");
		// the tasks read these when they are loaded; the protocol's class under the key it names
		Shark.getInstance().getProperties().setProperty("DOCXTemplatePATHForAgreementForm", protocolTemplate.toString());
		Shark.getInstance().getProperties().setProperty("\t", CLASS_NAME);
		Shark.getInstance().getProperties().setProperty("DOCXTemplatePATH", testTemplate.toString());
		Shark.getInstance().getProperties().setProperty("DOCUMENT_CLASS_NAME", CLASS_NAME);
	}

	/** Writes the template (a paragraph, then the tables, the filled one the header and a row of format) and runs the process. */
	private WfProcess run(String processDefId, Path template, String paragraph, int filledTable, int tables, String header,
			Map<String, Object> context) throws Exception {
		if (!prepared) {
			ServiceFactory.getUserService().createGroup(new UserGroup("group-" + SUFFIX));
			ServiceFactory.getUserService().createUser(new User(USER, "secret"), "group-" + SUFFIX);
			ArchiveFixture.documentClass(CLASS_NAME);
			prepared = true;
		}
		WordprocessingMLPackage docx = WordprocessingMLPackage.createPackage();
		docx.getMainDocumentPart().addParagraphOfText(paragraph);
		for (int i = 1; i <= tables; i++) {
			String rows = i == filledTable ? "<w:tr>" + header + "</w:tr><w:tr>" + cell("") + cell("") + "</w:tr>"
					: "<w:tr>" + cell("Tabela " + i) + "</w:tr>";
			docx.getMainDocumentPart().addObject(XmlUtils.unmarshalString("<w:tbl xmlns:w=\"" + Namespaces.NS_WORD12
					+ "\"><w:tblGrid><w:gridCol w:w=\"4000\"/><w:gridCol w:w=\"3000\"/></w:tblGrid>" + rows + "</w:tbl>"));
		}
		docx.save(template.toFile());
		Shark.getInstance().getAdminInterface().getPackageAdministration()
				.openPackage(Path.of(getClass().getResource("/client/word_documents.xpdl").toURI()).toString());
		SharkConnection connection = Shark.getInstance().getSharkConnection();
		connection.connect(USER, "", "", "");
		WfProcess process = connection.createProcess("client_word_documents", processDefId);
		process.set_process_context(context);
		process.start();
		return process;
	}

	private static String cell(String text) {
		return "<w:tc><w:p><w:r><w:t>" + text + "</w:t></w:r></w:p></w:tc>";
	}

	/** The text of the one document of the class attached to the process. */
	private static String attachedDocument(WfProcess process) throws Exception {
		List<WfDocument> attached = FinderFactory.getDocumentFinder().getDocumentsFromProcessAndClass(process.key(), CLASS_NAME);
		assertEquals(1, attached.size());
		File archived = new File(attached.get(0).getFile().getFullPath());
		String xml = XmlUtils.marshaltoString(WordprocessingMLPackage.load(archived).getMainDocumentPart().getJaxbElement(), true);
		assertFalse(xml.contains("@"), xml);
		return xml;
	}

	@Test
	void protocolHasTheWitnessesUnderTheirVariablesNamesAndIsAttached() throws Exception {
		WfProcess process = run("protocol", protocolTemplate, "Protokol @numer@", 5, 5, cell("@swiadkowie@") + cell("@telefony@"),
				Map.of("numer", "W/12", "swiadkowie", "Jan Nowak;Anna Lis", "telefony", "600100200;"));

		String xml = attachedDocument(process);
		assertTrue(xml.contains(">Protokol W/12<"), xml);
		assertTrue(xml.contains(">Świadkowie zdarzenia<") && xml.contains(">Telefony<"), xml);
		// a row per witness, under the header, the second without a telephone
		assertTrue(xml.indexOf(">Jan Nowak") > xml.indexOf(">Telefony<") && xml.indexOf(">600100200") > xml.indexOf(">Jan Nowak")
				&& xml.indexOf(">Anna Lis") > xml.indexOf(">600100200"), xml);
		// the working copy beside the template is gone
		assertEquals(List.of("protocol.docx"), Files.list(protocolTemplate.getParent())
				.map(p -> p.getFileName().toString()).filter(name -> name.startsWith("protocol")).toList());
	}

	@Test
	void templateWithOtherThanFiveTablesGivesNoProtocolAndTheTaskFails() throws Exception {
		BaseException failed = assertThrows(BaseException.class, () -> run("protocol", protocolTemplate, "Protokol @numer@", 4, 4,
				cell("@swiadkowie@") + cell("@telefony@"), Map.of("numer", "W/13", "swiadkowie", "Jan Nowak", "telefony", "600100200")));

		assertEquals("Automatic activity protokol failed", failed.getMessage());
	}

	@Test
	void informingFailsWhenTheDirectorsListCannotBeKept() throws Exception {
		Shark.getInstance().getAdminInterface().getPackageAdministration()
				.openPackage(Path.of(getClass().getResource("/client/word_documents.xpdl").toURI()).toString());
		SharkConnection connection = Shark.getInstance().getSharkConnection();
		connection.connect(USER, "", "", "");
		WfProcess process = connection.createProcess("client_word_documents", "informed_persons");
		process.set_process_context(Map.of("dyrektor_zpt", "dyr1;dyr2", "dedykowany_odbiorca_testu_zpt_login", "dyr2"));

		BaseException failed = assertThrows(BaseException.class, process::start);
		assertEquals("Automatic activity informowanie failed", failed.getMessage());
	}

	@Test
	void technologicalTestDocumentHasItsSecondTableFilledAndTheProcessKnowsIt() throws Exception {
		WfProcess process = run("technological_test", testTemplate, "Test @numer@", 2, 3, cell("@material@") + cell("@wynik@"),
				Map.of("numer", "TT/3", "material", "stal;aluminium", "wynik", "zgodny;niezgodny"));

		String xml = attachedDocument(process);
		assertTrue(xml.contains(">Test TT/3<"), xml);
		assertTrue(xml.indexOf(">Badany materiał<") > xml.indexOf(">Tabela 1<") && xml.indexOf(">Tabela 3<") > xml.indexOf(">niezgodny"), xml);
		assertTrue(xml.indexOf(">stal") > xml.indexOf(">Wynik<") && xml.indexOf(">aluminium") > xml.indexOf(">zgodny"), xml);
		assertEquals("Tak", process.process_context().get("wygenerowano_szablon"));
	}

	@Test
	void protocolColumnOfAVariableTheProcessLacksStaysEmptyAndTheNextKeepsItsPlace() throws Exception {
		WfProcess process = run("protocol", protocolTemplate, "Protokol @numer@", 5, 5, cell("@rola@") + cell("@swiadkowie@"),
				Map.of("numer", "W/14", "swiadkowie", "Jan Nowak"));

		List<WfDocument> attached = FinderFactory.getDocumentFinder().getDocumentsFromProcessAndClass(process.key(), CLASS_NAME);
		String xml = XmlUtils.marshaltoString(WordprocessingMLPackage.load(new File(attached.get(0).getFile().getFullPath()))
				.getMainDocumentPart().getJaxbElement(), true);
		// the witness is in the row's second cell, under the witnesses' header
		String row = xml.substring(xml.lastIndexOf("<w:tr", xml.indexOf(">Jan Nowak")), xml.indexOf(">Jan Nowak"));
		assertEquals(2, row.split("<w:tc>", -1).length - 1, xml);
	}
}
