package com.valdador.pwfl.form.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrarex.i18n.I18Nxpdl;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.form.util.object.ActivityAcceptance;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.workflow.activity.sequential.SequentialMode;
import com.valdador.pwfl.workflow.form.FormBuilderService;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;

import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequestWrapper;

import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The form of an activity of a small XPDL package, built and accepted through the services the
 * form controllers call: the form shows the activity's variable, and DataTypeValidator refuses a
 * value that is no integer while an integer goes into the process and its index row.
 */
@SpringJUnitConfig(locations = "classpath:applicationContext.xml")
class ActivityFormTest {

	private static final String USER = "clerk";

	@Autowired
	private FormBuilderService formBuilderService;

	@Autowired
	private FormService formService;

	private WfProcess process;
	private WfActivity activity;

	@BeforeAll
	static void startup(@TempDir Path bundles) throws Exception {
		// what the startup does before forms are built: the XPDL message bundle
		I18Nxpdl.initialize(bundles.toString());
	}

	@BeforeEach
	void startProcess() throws Exception {
		// the form controllers run in the request of a logged-in user
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.getSession().setAttribute("username", USER);
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new HttpServletRequestWrapper(request)));
		// with the user's context, as ActiveSessionFilter activates it for each request (the task's document views read it)
		TransactionWrapper.get().doInHibernateTransaction(session -> {
			if (session.createQuery("from User where userName = :name").setParameter("name", USER).list().isEmpty()) {
				session.save(new User(USER, "secret"));
			}
		});
		UserContext.activate(USER);
		process = OrderProcess.start(USER);
		activity = process.getActivities().get(0);
	}

	@AfterEach
	void leaveUserContext() {
		UserContext.deactivate();
		RequestContextHolder.resetRequestAttributes();
	}

	private ActivityAcceptance accept(String amount) {
		return formService.accept(new ActivityAcceptance(), process.key(), activity.key(), null, USER, "",
				Map.of("amount", new String[] { amount }), false, Locale.ENGLISH, null, Set.of(), "session",
				SequentialMode.DEFAULT, null, null, false);
	}

	@Test
	void formShowsTheVariableAndValidationRefusesWhatIsNoInteger() {
		String form = formBuilderService.build(process.key(), activity.key(), USER, "session", ActionUIFragment.FORM,
				null, null, "");
		// the form comes as the JSON the page script reads, its quotes escaped
		assertTrue(form.replace("\\\"", "\"").contains("\"name\":\"amount\""), form);

		ActivityAcceptance refused = accept("twelve");
		assertFalse(refused.isSuccess());
		assertTrue(refused.getErrors().containsKey("amount"), String.valueOf(refused.getErrors()));
		assertTrue(activity.state().startsWith("open"));

		ActivityAcceptance accepted = accept("12");
		assertTrue(accepted.isSuccess(), String.valueOf(accepted.getErrors()));
		assertEquals(12L, process.process_context().get("amount"));
		// the engine keeps the process's row of the definition's index table at the new value
		assertTrue(FinderFactory.getProcessFinder().findProcessIdsByIndexes("order", Map.of("amount", 12L)).contains(process.key()));
	}

}
