/*
 * Exercises the leave-request form check end to end: a fresh user and group are created, a mock
 * request whose session carries that login is bound to the current thread, the leave package is
 * loaded and two processes are started. The first process holds a confirmed request, so the
 * overlap check has something to hit. The second is the one whose first activity's form is
 * submitted again and again through FormService. A five-day entitlement row is written straight to
 * the database after both processes start and before any submission.
 */
package com.valdador.pwfl.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrarex.database.DBManagement;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.form.service.FormService;
import com.valdador.pwfl.form.util.object.ActivityAcceptance;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.sequential.SequentialMode;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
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
 * 016_valdador's leave requests' validator (P9001.urlopy.Validator) on the form of the test's
 * process box_urlopy (/client/leave.xpdl): the user's entitlement of the type of leave
 * (pm_p9001_user_holiday) and the user's confirmed requests in the process index.
 */
@ExtendWith(StartedTomcat.class)
class LeaveRequestValidatorTest {

	/**
	 * Clears the thread-bound request attributes the test sets. RequestContextHolder keeps them
	 * per thread, so without this reset the mock session would carry over into later tests on the
	 * same thread.
	 */
	@AfterEach
	void leaveRequest() {
		RequestContextHolder.resetRequestAttributes();
	}

	@Test
	void leaveRequestWithinTheEntitlementAndOverlappingNoConfirmedOneIsAccepted() throws Exception {
		// A base-36 nanoTime suffix makes the login unique per run, so the group, the user and the
		// entitlement row don't clash with rows left in a shared database.
		String user = "employee-" + Long.toString(System.nanoTime(), 36);
		ServiceFactory.getUserService().createGroup(new UserGroup("group-" + user));
		ServiceFactory.getUserService().createUser(new User(user, "secret"), "group-" + user);
		MockHttpServletRequest request = new MockHttpServletRequest();
		// Code reached during form acceptance can find the submitting user here, through the
		// request bound to the thread on the next line.
		request.getSession().setAttribute("username", user);
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new HttpServletRequestWrapper(request)));
		Shark.getInstance().getAdminInterface().getPackageAdministration()
				.openPackage(Path.of(getClass().getResource("/client/leave.xpdl").toURI()).toString());
		SharkConnection connection = Shark.getInstance().getSharkConnection();
		connection.connect(user, "", "", "");
		// Leave type and empty "okolicznosc" match the second and third columns of the entitlement
		// row inserted below.
		Map<String, Object> context = Map.of("rodzaj_urlopu", "wypoczynkowy", "okolicznosc", "", "osoba_wnioskujaca_login", user);
		// a confirmed request of the user, in the leave requests' process index the engine keeps: what the overlap check reads
		start(connection, Map.of("data_rozpoczecia_urlopu", "2027-03-01", "data_zakonczenia_urlopu", "2027-03-03",
				"identyfikator_wniosku", "U/" + user, "osoba_wnioskujaca_login", user, "status_wniosku_w_proces", "potwierdzony"));
		// The process under test; every accept call below submits its first activity's form.
		WfProcess process = start(connection, context);
		// The entitlement columns are positional: login, leave type, empty value, then 5 days.
		try (Connection db = DBManagement.ConnectToDB();
				PreparedStatement entitlement = db.prepareStatement("INSERT INTO pm_p9001_user_holiday VALUES (?, 'wypoczynkowy', '', 5)")) {
			entitlement.setString(1, user);
			entitlement.executeUpdate();
		}

		// The end date comes before the start date, so the error is keyed on the end-date field.
		ActivityAcceptance backwards = accept(process, "2027-03-10", "2027-03-08", "NIE", user);
		assertFalse(backwards.isSuccess());
		assertTrue(backwards.getErrors().containsKey("data_zakonczenia_urlopu"), String.valueOf(backwards.getErrors()));
		// a week in calendar days is more than the five days of the entitlement
		ActivityAcceptance tooLong = accept(process, "2027-03-08", "2027-03-14", "NIE", user);
		assertFalse(tooLong.isSuccess());
		assertTrue(String.valueOf(tooLong.getMessages()).contains("Nie ma wystarczającej ilości dni urlopowych"),
				String.valueOf(tooLong.getMessages()));
		// The start day equals the last day of the confirmed request, so the two ranges share one
		// day; the rejection message names that request's identifier "U/" plus the login.
		ActivityAcceptance overlapping = accept(process, "2027-03-03", "2027-03-04", "NIE", user);
		assertFalse(overlapping.isSuccess());
		assertTrue(String.valueOf(overlapping.getMessages()).contains("U/" + user), String.valueOf(overlapping.getMessages()));

		// the same week in working days is five
		ActivityAcceptance accepted = accept(process, "2027-03-08", "2027-03-14", "TAK", user);
		// On failure the assertion message shows both the field errors and the general messages.
		assertTrue(accepted.isSuccess(), accepted.getErrors() + " " + accepted.getMessages());
	}

	/**
	 * Creates a process of definition "box_urlopy" in package "client_leave" and sets its context
	 * before start(), so the started activities see the values.
	 */
	private static WfProcess start(SharkConnection connection, Map<String, Object> context) throws Exception {
		WfProcess process = connection.createProcess("client_leave", "box_urlopy");
		process.set_process_context(context);
		process.start();
		return process;
	}

	/**
	 * Submits the three form fields, each as a one-element array, with action "zloz" on the first
	 * activity of the same process; the remaining arguments are fixed for every call.
	 */
	private static ActivityAcceptance accept(WfProcess process, String from, String to, String workingDays, String user)
			throws Exception {
		Map<String, String[]> form = Map.of("data_rozpoczecia_urlopu", new String[] { from }, "data_zakonczenia_urlopu",
				new String[] { to }, "liczone_w_dniach_robocz", new String[] { workingDays });
		return SpringContext.getBean(FormService.class).accept(new ActivityAcceptance(), process.key(),
				process.getActivities().get(0).key(), "zloz", user, "", form, false, Locale.ENGLISH, null, Set.of(), "session",
				SequentialMode.DEFAULT, null, null, false);
	}
}
