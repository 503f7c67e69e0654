package com.valdador.pwfl.client;

import static com.valdador.pwfl.archive.ArchiveFixture.documentClass;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.talrarex.util.documents.DocumentEventTypes;
import com.talrarex.util.documents.handlers.DocumentHandlerTypes;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassAction;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.IndexType;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.client.util.extension.pz.DocumentActions;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * 010_com's PZ handler (pz.DocumentActions) as a document class's "runScript" action: a goods
 * receipt (PZ) attached to a process marks it and every PZ of its number connected, one taken out
 * of its process is disconnected with its invoice number cleared.
 */
@SpringJUnitConfig(locations = "classpath:applicationContext.xml")
class PzDocumentActionsTest {

	private final String suffix = Long.toString(System.nanoTime(), 36);

	@Test
	void pzAttachedToAProcessIsConnectedWithItsNumbersOthersAndDisconnectedWhenTakenOut() throws Exception {
		ServiceFactory.getUserService().createGroup(new UserGroup("group-" + suffix));
		ServiceFactory.getUserService().createUser(new User("clerk-" + suffix, "secret"), "group-" + suffix);
		String processId = OrderProcess.start("clerk-" + suffix).key();
		DocumentClass pz = documentClass("pz-" + suffix);
		Long number = index(pz, "Nr PZ");
		Long status = index(pz, "Status");
		Long invoice = index(pz, "Nr faktury");
		action(pz, DocumentEventTypes.ADD_DOCUMENT_TO_PROCESS);
		action(pz, DocumentEventTypes.DELETE_DOCUMENT_FROM_PROCESS);
		WfDocument attached = add(pz, Map.of(number, "PZ/1", invoice, "FV/9"));
		WfDocument sameNumber = add(pz, Map.of(number, "PZ/1"));
		WfDocument otherNumber = add(pz, Map.of(number, "PZ/2"));

		ServiceFactory.getDocumentClassActionService().executeProcessActions(attached, DocumentEventTypes.ADD_DOCUMENT_TO_PROCESS,
				processId, null);
		assertEquals("Podłączona", value(attached, status));
		assertEquals("Podłączona", value(sameNumber, status));
		assertNull(value(otherNumber, status));

		ServiceFactory.getDocumentClassActionService().executeProcessActions(attached,
				DocumentEventTypes.DELETE_DOCUMENT_FROM_PROCESS, processId, null);
		assertEquals("Niepodłączona", value(attached, status));
		// the cleared number is stored as no value
		assertNull(value(attached, invoice));
		assertEquals("Podłączona", value(sameNumber, status));
	}

	private static Long index(DocumentClass documentClass, String name) {
		return ServiceFactory.getDocumentClassService().createDocumentClassIndex(documentClass.getId(), new DocumentClassIndex(name, IndexType.STRING)).getId();
	}

	private static void action(DocumentClass documentClass, DocumentEventTypes event) {
		DocumentClassAction action = new DocumentClassAction();
		action.setName("pz " + event);
		action.setSource(event);
		action.setType(DocumentHandlerTypes.RUN_SCRIPT);
		action.setValue(DocumentActions.class.getName());
		action.setInvokeForNewVersion(false);
		action.setIncludeClosed(false);
		ServiceFactory.getDocumentClassService().addActionToDocumentClass(documentClass.getId(), action);
	}

	private WfDocument add(DocumentClass documentClass, Map<Long, Object> indexes) throws Exception {
		DocumentDefinition definition = new DocumentDefinition();
		definition.setDocumentClassId(documentClass.getId());
		definition.setFileName("pz.txt");
		definition.setUserName("clerk-" + suffix);
		definition.setIndexes(indexes);
		definition.setInputStream(new ByteArrayInputStream("pz".getBytes(StandardCharsets.UTF_8)));
		return ServiceFactory.getDocumentService().addDocumentWithMetaResult(definition).getDocument();
	}

	private static Object value(WfDocument document, Long index) {
		return ServiceFactory.getDocumentService().getDocument(document.getId()).getIndexValue(index);
	}
}
