/*
 * Checks that a CREATE_NEW_PROCESS action, attached to a document class for the
 * NEW_DOCUMENT_IN_ARCHIVE event, starts one "order" process when the action service runs it for a
 * freshly uploaded document. The test uploads first, takes a snapshot of the engine's "order"
 * processes, and only then runs the actions, so the difference between the two lists is what the
 * action started. The started process must be running, hold the document's amount index in its
 * context, and be listed by the process finder under the document's id.
 */
package com.valdador.pwfl.archive;

import static com.valdador.pwfl.archive.ArchiveFixture.documentClass;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrarex.util.documents.DocumentEventTypes;
import com.talrarex.util.documents.handlers.DocumentHandlerTypes;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.archive.util.AddDocumentResultMeta;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.junit.jupiter.api.Test;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * A document class whose new documents start a process: a document added to the archive, its
 * actions run as the archive's upload runs them, starts a process of the small XPDL package with
 * the document's index in the process variable and the document attached.
 */
@SpringJUnitConfig(locations = "classpath:applicationContext.xml")
class DocumentClassActionServiceTest {

	/**
	 * Base-36 nanoTime, fresh for each test instance, so the group, user and class names of this
	 * test are its own.
	 */
	private final String suffix = Long.toString(System.nanoTime(), 36);

	@Test
	void aNewDocumentStartsTheProcessOfItsClass() throws Exception {
		// Loads the XPDL package that defines the "order" process before any action tries to start
		// it.
		OrderProcess.openPackage();
		// The document is uploaded as this clerk, created here in a group of its own.
		ServiceFactory.getUserService().createGroup(new UserGroup("group-" + suffix));
		ServiceFactory.getUserService().createUser(new User("clerk-" + suffix, "secret"), "group-" + suffix);
		DocumentClassService classes = ServiceFactory.getDocumentClassService();
		DocumentClass documentClass = documentClass("orders-" + suffix);
		Long amount = classes.createDocumentClassIndex(documentClass.getId(), new DocumentClassIndex("amount", IndexType.LONG)).getId();

		DocumentClassAction action = new DocumentClassAction();
		action.setName("start order");
		action.setSource(DocumentEventTypes.NEW_DOCUMENT_IN_ARCHIVE);
		action.setType(DocumentHandlerTypes.CREATE_NEW_PROCESS);
		// The action's value names the process definition to start, "order", the same id the
		// orders() helper filters on.
		action.setValue("order");
		// value2 pairs an index id with a process variable as "id=variable"; for an index id of 42
		// it reads "42=amount".
		action.setValue2(amount + "=amount");
		action.setInvokeForNewVersion(false);
		action.setIncludeClosed(false);
		classes.addActionToDocumentClass(documentClass.getId(), action);

		DocumentDefinition definition = new DocumentDefinition();
		definition.setDocumentClassId(documentClass.getId());
		definition.setFileName("order.txt");
		definition.setUserName("clerk-" + suffix);
		// The amount is given as the Long 7, and the assertion later finds that same value in the
		// process variable.
		definition.setIndexes(Map.<Long, Object>of(amount, 7L));
		definition.setInputStream(new ByteArrayInputStream("order".getBytes(StandardCharsets.UTF_8)));
		AddDocumentResultMeta added = ServiceFactory.getDocumentService().addDocumentWithMetaResult(definition);
		// Taken after the upload but before the actions run, so "order" processes already in the
		// engine, from earlier runs or other tests, drop out of the count.
		List<WfProcess> before = orders();
		// Runs the class's actions as an upload does, passing the event and the result's
		// new-version flag.
		ServiceFactory.getDocumentClassActionService().executeArchiveActions(added.getDocument(),
				DocumentEventTypes.NEW_DOCUMENT_IN_ARCHIVE, added.getSavedAsNewVersion());

		List<WfProcess> started = orders();
		// Leaves only the processes the actions started; exactly one is expected.
		started.removeAll(before);
		assertEquals(1, started.size());
		WfProcess process = started.get(0);
		assertEquals("open.running", process.state());
		assertEquals(7L, process.process_context().get("amount"));
		// The process finder lists processes by the document's id; one of them must be the started
		// process, matched on its key.
		assertTrue(FinderFactory.getProcessFinder().findProcessesByFileId(added.getDocument().getId()).stream()
				.anyMatch(p -> p.getProcessId().equals(process.key())));
	}

	/**
	 * All the engine's processes whose definition id is "order", whenever they were started.
	 */
	private static List<WfProcess> orders() {
		return SharkEngineManager.getInstance().getProcesses().stream().filter(p -> p.getDefinition().getId().equals("order"))
				.collect(Collectors.toList());
	}
}
