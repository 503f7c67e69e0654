/*
 * Starts an order process as clerk before each test, in the Spring context of
 * applicationContext.xml, and takes its first activity as the task to pass on. The first test
 * moves the enter task from clerk to two users through the assignment service. It then reads one
 * user's assignments as DTOs and tries a group that does not exist. The second test points a
 * default e-mail configuration at a GreenMail SMTP server, saves a user with an address and
 * transfers the task to check that only that user gets mail.
 */
package com.valdador.pwfl.workflow.assignment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.email.LocalMailConfiguration;
import com.valdador.pwfl.administration.email.configuration.EmailConfiguration;
import com.valdador.pwfl.administration.email.configuration.EmailConfigurationService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.exception.GroupNotFoundException;
import com.valdador.pwfl.database.NativeSqlUtils;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.List;
import java.util.stream.Collectors;

import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * A clerk's task of a running process passes to other users through the assignment service (as
 * the deactivation of a user does).
 */
@SpringJUnitConfig(locations = "classpath:applicationContext.xml")
class AssignmentServiceTest {

	private WfProcess process;
	private WfActivity activity;

	@BeforeEach
	void startProcess() throws Exception {
		process = OrderProcess.start("clerk");
		// The tests treat the first activity as the enter task that the transfers name.
		activity = process.getActivities().get(0);
	}

	private List<String> assignees() {
		// Sorted by resource key, so the comparison does not depend on the order in which the
		// engine returns the assignments.
		return activity.getAssignments().stream().map(a -> a.assignee().resource_key()).sorted().collect(Collectors.toList());
	}

	@Test
	void assignmentsMoveFromTheUser() {
		AssignmentService service = ServiceFactory.getAssignmentService();
		// Before the transfer, clerk holds exactly one assignment of enter.
		assertEquals(1, service.getAssignmentsCount(process.key(), "enter", "clerk"));

		service.transferToUsers(process.key(), "enter", "clerk", List.of("anna", "boss"));
		// After the transfer only anna and boss are assigned; clerk is no longer in the list.
		assertEquals(List.of("anna", "boss"), assignees());
		List<UserAssignmentDto> annas = UserAssignmentDto.convertToDto(service.getAssignments(process.key(), null, "anna"));
		// The DTO carries the process's key and its definition id, order.
		assertEquals(process.key(), annas.get(0).getProcessId());
		assertEquals("order", annas.get(0).getProcessDefId());
		// Transferring all of anna's tasks to an unknown group throws GroupNotFoundException.
		assertThrows(GroupNotFoundException.class, () -> service.transferAllToGroup("anna", "no such group"));
	}

	/** The users a task passes to are told by e-mail (011_com's AssignmentTransferEmailNotification, a hook of the transfer). */
	@Test
	void usersTheTaskPassesToAreToldByEmail(@Autowired EmailConfigurationService configurations) throws Exception {
		NativeSqlUtils.setDialect(HibernateUtil.getDialect()); // as the program's start sets it, for the mail's audit
		// GreenMail listens on the SMTP port of ServerSetupTest, and the configuration below sends
		// to that same port.
		GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP);
		greenMail.start();
		// The nanoTime suffix makes the configuration's name new on each run.
		EmailConfiguration configuration = LocalMailConfiguration.builder().name("transfer-" + System.nanoTime())
				.smtpPortNumber(ServerSetupTest.SMTP.getPort()).bufferedSender(false).maxAttempts(1).period(60000).tryAfter(1000).sendCopy(false).build();
		configurations.save(configuration);
		// Made the default so the transfer's notification is sent through it.
		configurations.setAsDefault(configuration.getId());
		String userName = "mail" + System.nanoTime();
		// The user is saved in a transaction of its own with the address userName@localhost,
		// before the transfer looks the user up.
		TransactionWrapper.get().doInHibernateTransaction(session -> {
			User user = new User(userName, "secret");
			user.setEmail(userName + "@localhost");
			session.save(user);
		});
		try {
			ServiceFactory.getAssignmentService().transferToUsers(process.key(), "enter", "clerk", List.of(userName, "anna"));
			// Only the new user has an address, so exactly one message arrives, sent to that user.
			assertEquals(1, greenMail.getReceivedMessages().length, "anna has no address");
			assertEquals(userName + "@localhost", greenMail.getReceivedMessages()[0].getAllRecipients()[0].toString());
		} finally {
			// Runs even when an assertion fails: the configuration is deleted and the server
			// stopped.
			configurations.delete(configuration);
			greenMail.stop();
		}
	}
}
