/*
 * Starts a requisition process with "nazwa" set, then POSTs to the GetProcessValue custom servlet
 * path on the embedded Tomcat, passing the process id, the first activity's id and the variable
 * name as parameters and calling as the process's user. The test passes when the XML reply carries
 * an item named "dest" whose value is the variable's text.
 */
package com.valdador.pwfl.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.ServiceFactory;

import java.nio.file.Path;
import java.util.Map;

import org.apache.catalina.startup.Tomcat;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.SharkConnection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * 010_com's GetProcessValue (web.xml, /<class>.customServlet): a variable of an activity of the
 * test's requisition (/client/invoices.xpdl) as the form's script reads it, an ajax-response item.
 */
@ExtendWith(StartedTomcat.class)
class ProcessValueServletTest {

	@Test
	void activitysVariableComesAsTheDestItem(Tomcat tomcat) throws Exception {
		Shark.getInstance().getAdminInterface().getPackageAdministration()
				.openPackage(Path.of(getClass().getResource("/client/invoices.xpdl").toURI()).toString());
		String user = "clerk-" + Long.toString(System.nanoTime(), 36);
		ServiceFactory.getUserService().createGroup(new UserGroup("group-" + user));
		ServiceFactory.getUserService().createUser(new User(user, "secret"), "group-" + user);
		SharkConnection connection = Shark.getInstance().getSharkConnection();
		connection.connect(user, "", "", "");
		WfProcess process = connection.createProcess("client_invoices", "requisition");
		// The context is set before start(), so the activity exists with the variable already in
		// place.
		process.set_process_context(Map.of("nazwa", "paper and toner"));
		process.start();

		// The request body is empty; all input travels as request parameters added below.
		MockHttpServletRequest request = DispatcherCall.request(tomcat, "POST",
				"/com.valdador.pwfl.client.util.extension.GetProcessValue.customServlet", "");
		request.addParameter("processId", process.key());
		request.addParameter("activityId", process.getActivities().get(0).key());
		request.addParameter("variableName", "nazwa");
		String xml = DispatcherCall.call(tomcat, "GetProcessValue", request, user).getContentAsString();

		// The value was set on the process context but is asked for by activity id, and it must
		// come back under the item name "dest".
		assertTrue(xml.contains("<name>dest</name>") && xml.contains("<value>paper and toner</value>"), xml);
	}
}
