/*
 * Checks a form validator run on acceptance against a document filed earlier in the same process.
 * The test makes sure the document class exists, loads the package and starts a contract process
 * as admin. It then stores a small text document of that class, attaches it to the process's first
 * activity and completes that activity. Finally it accepts the activity that follows through the
 * form service and expects success. The order matters: the document must be attached and the first
 * activity completed before the acceptance, because the validator has to find it among the earlier
 * activity's documents.
 */
package com.valdador.pwfl.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.pwfl.archive.ArchiveFixture;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.form.service.FormService;
import com.valdador.pwfl.form.util.object.ActivityAcceptance;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.sequential.SequentialMode;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.SharkConnection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * 010_com's ValidateDocumentByCriteria on the form of the test's process contract
 * (/client/documents.xpdl): with its first parameter FALSE, a document of the class that an
 * earlier activity of the process added counts.
 */
@ExtendWith(StartedTomcat.class)
class DocumentByCriteriaValidatorTest {

	/**
	 * Name of the document class the added document belongs to; the lookup below and the fixture
	 * both use it as the class's key.
	 */
	private static final String ORDERS = "PKZ - Zamówienia";

	@Test
	void aDocumentAddedInAnEarlierActivityOfTheProcessCounts() throws Exception {
		// A null result means the class is not in the archive yet, so the fixture creates it; this
		// lets the test run both on a fresh database and on one from an earlier run.
		DocumentClass orders = ServiceFactory.getDocumentClassService().getDocumentClass(ORDERS, new String[] {});
		if (orders == null) {
			orders = ArchiveFixture.documentClass(ORDERS);
		}
		// The package is opened from the test resources as a file path before any process of
		// client_documents can be created.
		Shark.getInstance().getAdminInterface().getPackageAdministration()
				.openPackage(Path.of(getClass().getResource("/client/documents.xpdl").toURI()).toString());
		SharkConnection connection = Shark.getInstance().getSharkConnection();
		connection.connect("admin", "", "", "");
		WfProcess process = connection.createProcess("client_documents", "contract");
		process.start();
		// Right after start, the first listed activity is the one under which the document is
		// filed.
		WfActivity scan = process.getActivities().get(0);
		DocumentDefinition definition = new DocumentDefinition();
		definition.setDocumentClassId(orders.getId());
		definition.setFileName("contract.txt");
		definition.setUserName("admin");
		// The content is a short in-memory text; the class id, file name and user are set before
		// the document is added.
		definition.setInputStream(new ByteArrayInputStream("contract".getBytes(StandardCharsets.UTF_8)));
		WfDocument contract = ServiceFactory.getDocumentService().addDocumentWithMetaResult(definition).getDocument();
		// Attaching by process key and activity key ties the document to the scanning activity,
		// which the validator must see as an earlier activity of the process.
		ServiceFactory.getDocumentService().attachDocumentToProcess(contract, "admin", process.key(), scan.key());
		scan.complete();
		// After the scan completes, the acceptance is the first activity whose key differs from
		// the scan's; orElseThrow fails the test if the process did not move on.
		WfActivity acceptance = process.getActivities().stream().filter(activity -> !activity.key().equals(scan.key()))
				.findFirst().orElseThrow();

		// Submits the acceptance with the "akceptuj" transition and one form value, typ_umowy set
		// to "dostawa", each value wrapped in a one-element array as a form post sends it.
		ActivityAcceptance accepted = SpringContext.getBean(FormService.class).accept(new ActivityAcceptance(), process.key(),
				acceptance.key(), "akceptuj", "admin", "", Map.of("typ_umowy", new String[] { "dostawa" }), false, Locale.ENGLISH,
				null, Set.of(), "session", SequentialMode.DEFAULT, null, null, false);
		// Errors and messages form the failure text, so a refused acceptance shows why it was
		// refused.
		assertTrue(accepted.isSuccess(), accepted.getErrors() + " " + accepted.getMessages());
	}
}
