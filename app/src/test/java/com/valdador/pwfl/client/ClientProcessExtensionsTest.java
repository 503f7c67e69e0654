package com.valdador.pwfl.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.client.util.extension.demands.DemandCategory;
import com.valdador.pwfl.client.util.extension.datachoosers.GetDemandCategories;
import com.valdador.pwfl.form.service.FormService;
import com.valdador.pwfl.form.util.object.ActivityAcceptance;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.sequential.SequentialMode;

import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.SharkConnection;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The client process extensions of 010_com run through the program's own joins, in the test's
 * delegation package (/client/delegation.xpdl): a button's validator and variables setter on the
 * form's acceptance, the automatic task that the engine runs next (an order stored in the M3 ERP
 * stand-in), and a data chooser asked through its servlet.
 */
@ExtendWith(StartedTomcat.class)
class ClientProcessExtensionsTest {

	private static final String USER = "clerk";

	private WfProcess process;
	private WfActivity activity;

	@BeforeEach
	void startProcess() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.getSession().setAttribute("username", USER);
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new HttpServletRequestWrapper(request)));
		Shark.getInstance().getAdminInterface().getPackageAdministration()
				.openPackage(Path.of(getClass().getResource("/client/delegation.xpdl").toURI()).toString());
		SharkConnection connection = Shark.getInstance().getSharkConnection();
		connection.connect(USER, "", "", "");
		process = connection.createProcess("client_test", "delegation");
		process.start();
		activity = process.getActivities().get(0);
	}

	private ActivityAcceptance accept(String action, Map<String, String[]> values) {
		return SpringContext.getBean(FormService.class).accept(new ActivityAcceptance(), process.key(), activity.key(),
				action, USER, "", values, false, Locale.ENGLISH, null, Set.of(), "session", SequentialMode.DEFAULT, null,
				null, false);
	}

	@Test
	void delegationWithdrawalNeedsAReason() {
		ActivityAcceptance refused = accept("cofnij",
				Map.of("uzasadnienie_cofniecia", new String[] { "" }, "numer", new String[] { "" }));
		assertFalse(refused.isSuccess());
		assertTrue(refused.getErrors().containsKey("uzasadnienie_cofniecia"), String.valueOf(refused.getErrors()));
		assertTrue(activity.state().startsWith("open"));

		ActivityAcceptance accepted = accept("cofnij", Map.of("uzasadnienie_cofniecia", new String[] { "trip cancelled" },
				"numer", new String[] { "" }));
		assertTrue(accepted.isSuccess(), String.valueOf(accepted.getErrors()));
	}

	@Test
	void acceptanceSumsTheCostsAndTheOrderGoesToM3() throws Exception {
		Shark.getInstance().getProperties().setProperty("MVXAPI_USER", "pwfl");
		Shark.getInstance().getProperties().setProperty("MVXAPI_PASSWORD", "pwfl");
		Shark.getInstance().getProperties().setProperty("MVXAPI_PROGRAM_NAME", "PPS370MI");
		Shark.getInstance().getProperties().setProperty("SAVING_ORDERS_IN_M3_MAPPINGS",
				Path.of(getClass().getResource("/client/m3mappings.xml").toURI()).toString());

		// the costs, a column of a table the form does not show
		process.set_process_context(Map.of("koszty", "1,5;2;;3,25"));
		ActivityAcceptance accepted = accept("akceptuj",
				Map.of("uzasadnienie_cofniecia", new String[] { "" }, "numer", new String[] { "ZAM/7" }));
		assertTrue(accepted.isSuccess(), String.valueOf(accepted.getErrors()));
		Map<String, Object> context = process.process_context();
		assertEquals("6,75", context.get("suma"));
		assertEquals("Zapis do M3 powiódł się", context.get("status"));
		assertEquals("ZAM/7", context.get("nr_zamowienia_otrzymany_z_m3"));
	}

	@Test
	void demandCategoriesComeThroughTheDataChooserServlet(Tomcat tomcat) throws Exception {
		String prefix = "cat" + System.nanoTime();
		TransactionWrapper.get().doInHibernateTransaction(session -> {
			for (String name : new String[] { prefix + "-laptop", prefix + "-desk" }) {
				DemandCategory category = new DemandCategory();
				category.setCategory(name);
				category.setRequiredEquipment(name.endsWith("laptop"));
				category.setGroupName("it");
				session.save(category);
			}
		});

		Context context = (Context) tomcat.getHost().findChildren()[0];
		MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext(), "GET", "/GetDataChooserContentServlet");
		request.setParameter("className", GetDemandCategories.class.getName());
		request.setParameter("kategoria", prefix.toUpperCase());
		request.setParameter("limit", "10");
		request.getSession().setAttribute("username", "admin");
		Wrapper wrapper = (Wrapper) context.findChild("GetDataChooserContentServlet");
		Servlet servlet = wrapper.allocate();
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		wrapper.deallocate(servlet);

		assertEquals(200, response.getStatus());
		JsonNode result = new ObjectMapper().readTree(response.getContentAsString());
		assertEquals(2, result.get("total").asInt());
		assertEquals(prefix + "-desk", result.get("data").get(0).get("kategoria").asText());
		assertEquals("NIE", result.get("data").get(0).get("wymagane_pole_wyposazenie").asText());
		assertEquals("TAK", result.get("data").get(1).get("wymagane_pole_wyposazenie").asText());
	}
}
