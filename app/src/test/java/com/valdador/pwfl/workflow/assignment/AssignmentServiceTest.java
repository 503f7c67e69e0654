package com.valdador.pwfl.workflow.assignment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valdador.pwfl.administration.user.exception.GroupNotFoundException;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.List;
import java.util.stream.Collectors;

import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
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
		activity = process.getActivities().get(0);
	}

	private List<String> assignees() {
		return activity.getAssignments().stream().map(a -> a.assignee().resource_key()).sorted().collect(Collectors.toList());
	}

	@Test
	void assignmentsMoveFromTheUser() {
		AssignmentService service = ServiceFactory.getAssignmentService();
		assertEquals(1, service.getAssignmentsCount(process.key(), "enter", "clerk"));

		service.transferToUsers(process.key(), "enter", "clerk", List.of("anna", "boss"));
		assertEquals(List.of("anna", "boss"), assignees());
		List<UserAssignmentDto> annas = UserAssignmentDto.convertToDto(service.getAssignments(process.key(), null, "anna"));
		assertEquals(process.key(), annas.get(0).getProcessId());
		assertEquals("order", annas.get(0).getProcessDefId());
		assertThrows(GroupNotFoundException.class, () -> service.transferAllToGroup("anna", "no such group"));
	}
}
