package com.valdador.pwfl.workflow.activity.internal;

import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.workflow.activity.ActivityServiceImpl;
import com.valdador.pwfl.workflow.activity.internal.dto.ActivityAssignmentDto;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.springframework.stereotype.Service;

/**
 * Who the activities of a process are assigned to, as the engine keeps it.
 */
@Service
public class ActivityAssignmentsService {

	/** Each activity of the process (only the open ones when asked) with its assignees' logins. */
	public List<ActivityAssignmentDto> getActivityAssignments(String processId, boolean onlyOpen) {
		List<ActivityAssignmentDto> assignments = new ArrayList<>();
		for (WfActivity activity : SharkFunctions.getWfProcess(null, processId).getActivities()) {
			if (!onlyOpen || ActivityServiceImpl.isOpen(activity)) {
				assignments.add(new ActivityAssignmentDto(activity.key(), activity.name(), activity.getAssignments().stream()
						.map(assignment -> assignment.assignee().resource_key()).collect(Collectors.toList())));
			}
		}
		return assignments;
	}
}
