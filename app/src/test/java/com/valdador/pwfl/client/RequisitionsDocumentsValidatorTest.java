/*
 * Drives the first activity of a "requisitions" process through FormService.accept twice, with the
 * same form values each time. The first call has no order document in the process and must fail
 * with a message naming the order class; the second comes after such a document is archived and
 * attached, and must succeed. Beforehand the test creates a unique user and group, binds a mock
 * request whose session holds that user, loads the package, starts the process, and removes order
 * documents already linked to the new process key.
 */
package com.valdador.pwfl.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.archive.ArchiveFixture;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.form.service.FormService;
import com.valdador.pwfl.form.util.object.ActivityAcceptance;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.sequential.SequentialMode;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequestWrapper;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.SharkConnection;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 010_com's requisitions validator (komasowanie_zapotrzebowan.Validator) on the form of the test's
 * process (/client/documents.xpdl): ending without the ERP asks for an order document of class
 * "PKZ - Zamówienia" in the process (the archive verification's DocumentVerifier).
 */
@ExtendWith(StartedTomcat.class)
class RequisitionsDocumentsValidatorTest {

	/**
	 * Clears the request attributes the test binds to the thread, so later tests running on the
	 * same thread do not inherit this session's user.
	 */
	@AfterEach
	void leaveRequest() {
		RequestContextHolder.resetRequestAttributes();
	}

	private static final String ORDERS = "PKZ - Zamówienia";

	@Test
	void endingWithoutTheErpNeedsAnOrderDocumentInTheProcess() throws Exception {
		// A base-36 nanoTime suffix gives a new user and group name on each run, so creating them
		// does not clash with names left by earlier runs.
		String user = "clerk-" + Long.toString(System.nanoTime(), 36);
		ServiceFactory.getUserService().createGroup(new UserGroup("group-" + user));
		ServiceFactory.getUserService().createUser(new User(user, "secret"), "group-" + user);
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.getSession().setAttribute("username", user);
		// Binds the request to the current thread so that code reading the current request during
		// acceptance finds the session's user name.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new HttpServletRequestWrapper(request)));
		DocumentClass orders = ServiceFactory.getDocumentClassService().getDocumentClass(ORDERS, new String[] {});
		// The class is created through the fixture only when the lookup finds none, so repeated
		// runs reuse one class.
		if (orders == null) {
			orders = ArchiveFixture.documentClass(ORDERS);
		}
		// Path.of on the resource URI works only while the XPDL is a file on disk, not an entry
		// inside a jar.
		Shark.getInstance().getAdminInterface().getPackageAdministration()
				.openPackage(Path.of(getClass().getResource("/client/documents.xpdl").toURI()).toString());
		SharkConnection connection = Shark.getInstance().getSharkConnection();
		connection.connect(user, "", "", "");
		WfProcess process = connection.createProcess("client_documents", "requisitions");
		process.start();
		// the engine stand-in reuses its ids after a restart: orders an earlier run attached to a process of this id go
		for (WfDocument stale : FinderFactory.getDocumentFinder().getDocumentsFromProcessAndClass(process.key(), ORDERS)) {
			ServiceFactory.getDocumentService().deleteDocument(stale);
		}
		// One row of item fields; both acceptances send exactly these values, so the only
		// difference between the refused and the accepted call is the attached order document.
		Map<String, String> table = Map.of("nazwa_przedmiotu", "papier", "nr_linii_zapotrzebowania", "1", "numer_przedmiotu", "P1",
				"ilosc", "2", "cena_jednostkowa", "10", "wartosc", "20", "data_dostawy", "2026-12-20");

		ActivityAcceptance refused = accept(process, table, user);
		assertFalse(refused.isSuccess());
		assertTrue(String.valueOf(refused.getMessages()).contains(ORDERS), String.valueOf(refused.getMessages()));

		DocumentDefinition definition = new DocumentDefinition();
		definition.setDocumentClassId(orders.getId());
		definition.setFileName("order.txt");
		definition.setUserName(user);
		definition.setInputStream(new ByteArrayInputStream("order".getBytes(StandardCharsets.UTF_8)));
		WfDocument order = ServiceFactory.getDocumentService().addDocumentWithMetaResult(definition).getDocument();
		// Attaches the document under the same process key and first-activity key that accept
		// passes to the form service.
		ServiceFactory.getDocumentService().attachDocumentToProcess(order, user, process.key(), process.getActivities().get(0).key());

		ActivityAcceptance accepted = accept(process, table, user);
		assertTrue(accepted.isSuccess(), accepted.getErrors() + " " + accepted.getMessages());
	}

	/**
	 * Wraps each value in a one-element array, the shape of a servlet parameter map, then accepts
	 * the process's first activity with the fixed action id, the user, English locale and fixed
	 * remaining arguments; the returned ActivityAcceptance carries the success flag, errors and
	 * messages.
	 */
	private static ActivityAcceptance accept(WfProcess process, Map<String, String> values, String user) throws Exception {
		Map<String, String[]> form = new HashMap<>();
		values.forEach((id, value) -> form.put(id, new String[] { value }));
		return SpringContext.getBean(FormService.class).accept(new ActivityAcceptance(), process.key(),
				process.getActivities().get(0).key(), "zakoncz_bez_wysylania_do_m3", user, "", form, false, Locale.ENGLISH, null,
				Set.of(), "session", SequentialMode.DEFAULT, null, null, false);
	}
}
