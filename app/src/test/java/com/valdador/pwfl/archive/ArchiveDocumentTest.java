/*
 * Runs the archive's document services inside the Spring context from applicationContext.xml. Each
 * test makes its own document class through ArchiveFixture, uploads in-memory text and reads it
 * back through the services and finders. The definition helper always uses the file name
 * "note.txt". So a later upload to the same class with the version flag on becomes the next
 * version of the earlier document, while a different file name makes a separate document.
 */
package com.valdador.pwfl.archive;

import static com.valdador.pwfl.archive.ArchiveFixture.documentClass;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.pwfl.archive.exception.LinkAlreadyExistsException;
import com.valdador.pwfl.archive.search.SimpleIndexFilter;
import com.valdador.pwfl.archive.util.AddDocumentResultMeta;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * Documents stored in the archive's directories on disk and their rows on PostgreSQL, versions,
 * and links between document classes, through the program's services.
 */
@SpringJUnitConfig(locations = "classpath:applicationContext.xml")
class ArchiveDocumentTest {

	/**
	 * A fresh base-36 form of System.nanoTime() for each test instance. JUnit builds one instance
	 * per test method, so every test's class and link names carry their own suffix.
	 */
	private final String suffix = Long.toString(System.nanoTime(), 36);

	/**
	 * Builds an upload of the given text, encoded as UTF-8, by user "admin" under the fixed name
	 * "note.txt". newVersion sets the flag that, in the tests below, turns an upload of the same
	 * name into the next version of the existing document.
	 */
	private static DocumentDefinition definition(Long documentClassId, String content, boolean newVersion) {
		DocumentDefinition definition = new DocumentDefinition();
		definition.setDocumentClassId(documentClassId);
		definition.setFileName("note.txt");
		definition.setUserName("admin");
		definition.setInputStream(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
		definition.setSaveAsNewVersion(newVersion);
		return definition;
	}

	/**
	 * Reads the stored file whole through the file service and decodes it as UTF-8;
	 * try-with-resources closes the stream even when reading fails.
	 */
	private static String content(Long fileId) throws Exception {
		try (InputStream in = ServiceFactory.getFileService().getFileInputStream(fileId)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void aDocumentIsReadBackAndGetsNewVersions() throws Exception {
		Long classId = documentClass("docs-" + suffix).getId();
		DocumentService documents = ServiceFactory.getDocumentService();
		// The first upload has the version flag off, so it is a plain document whose content reads
		// back as "first".
		WfDocument first = documents.addDocument(definition(classId, "first", false));
		assertEquals("first", content(first.getId()));

		// Same class and same file name with the flag on: the result reports a new version.
		// getDocument on the first document's id then returns this one, numbered 2.
		AddDocumentResultMeta second = documents.addDocumentWithMetaResult(definition(classId, "second", true));
		assertTrue(second.getSavedAsNewVersion());
		WfDocument newest = documents.getDocument(first.getId());
		assertEquals(second.getDocument().getId(), newest.getId());
		assertEquals(2, newest.getVersion().getVersion());
		assertEquals("second", content(newest.getId()));

		// Once the newest version is deleted, getDocument on the original id returns the first
		// document again.
		documents.deleteDocument(newest);
		assertEquals(first.getId(), documents.getDocument(first.getId()).getId());
	}

	@Test
	void aDocumentIsFoundByItsIndexValuesWhichItsNewVersionKeeps() throws Exception {
		Long classId = documentClass("indexed-" + suffix).getId();
		DocumentClassService classes = ServiceFactory.getDocumentClassService();
		// One index of each type, so the string values in the definitions are converted per type
		// when stored: "120" to the Long 120 and the day text to a java.sql.Date.
		Long number = classes.createDocumentClassIndex(classId, new DocumentClassIndex("number", IndexType.STRING)).getId();
		Long amount = classes.createDocumentClassIndex(classId, new DocumentClassIndex("amount", IndexType.LONG)).getId();
		Long day = classes.createDocumentClassIndex(classId, new DocumentClassIndex("day", IndexType.DATE)).getId();
		DocumentService documents = ServiceFactory.getDocumentService();
		DocumentDefinition invoice = definition(classId, "invoice", false);
		invoice.setIndexes(Map.of(number, "FV/1", amount, "120", day, "2024-03-05"));
		documents.addDocument(invoice);
		// A different file name keeps "other" a separate document rather than a version; its
		// amount of 7 does not match the filter below.
		DocumentDefinition other = definition(classId, "other", false);
		other.setFileName("other.txt");
		other.setIndexes(Map.of(number, "FV/2", amount, "7"));
		documents.addDocument(other);
		// This version gives no index values, yet the assertions find the first upload's values on
		// it, so a new version keeps its predecessor's indexes.
		WfDocument newest = documents.addDocument(definition(classId, "invoice v2", true));

		// Filters on amount equal to 120L; the one match is the newest version of the invoice.
		WfDocument found = FinderFactory.getDocumentFinder().findOneByIndexes(classId, List.of(new SimpleIndexFilter(amount, 120L)));
		assertEquals(newest.getId(), found.getId());
		assertEquals("FV/1", found.getIndexValue("number"));
		assertEquals(120L, found.getIndexValue("amount"));
		assertEquals(Date.valueOf("2024-03-05"), found.getIndexValue("day"));
	}

	@Test
	void aLinkConnectsTheIndexesOfTwoDocumentClasses() throws Exception {
		// documentSet("-" + suffix) names its link "set-" + suffix and already connects the link's
		// "number" index to one document class index.
		ArchiveFixture.DocumentSet set = ArchiveFixture.documentSet("-" + suffix);
		LinkService links = ServiceFactory.getLinkService();
		DocumentClass invoices = documentClass("invoices-" + suffix);
		DocumentClassIndex index = ServiceFactory.getDocumentClassService().createDocumentClassIndex(invoices.getId(),
				new DocumentClassIndex("nr", IndexType.STRING));
		// Connecting the invoices class's "nr" index as well gives the link two connections.
		links.addLinkConnection(set.linkId(), set.numberId(), invoices.getId(), index.getId());
		assertEquals(2, links.getLinkConnectionsForLink(set.linkId()).size());

		// A second link under the name the fixture already used is refused with
		// LinkAlreadyExistsException.
		Link twin = new Link();
		twin.setName("set-" + suffix);
		assertThrows(LinkAlreadyExistsException.class, () -> links.addLink(twin));
	}
}
