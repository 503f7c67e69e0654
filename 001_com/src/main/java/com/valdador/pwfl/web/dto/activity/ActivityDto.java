/*
 * Flattens an Activity and its owning process into one transfer object for the web layer, and
 * converts a counted result of activities the same way. Activity fields and process fields are
 * copied side by side. A finish date appears only for activities that are no longer open.
 */
package com.valdador.pwfl.web.dto.activity;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityState;
import com.valdador.pwfl.workflow.process.ProcessEntity;
import com.valdador.pwfl.workflow.process.ProcessState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class ActivityDto {

	@Getter
	@Setter
	private String activityId;
	@Getter
	@Setter
	private String activityDefId;
	@Getter
	@Setter
	private String activityName;
	@Getter
	@Setter
	private String activityDescription;
	@Getter
	@Setter
	private ActivityState activityState;

	@Getter
	@Setter
	private String processName;
	@Getter
	@Setter
	private String processId;
	@Getter
	@Setter
	private String processDefId;
	@Getter
	@Setter
	private String processDescription;
	@Getter
	@Setter
	private ProcessState processState;

	@Getter
	@Setter
	private Date comingDate;
	@Getter
	@Setter
	private Date finishDate;

	/**
	 * Converts each activity in order and copies the source total instead of counting the
	 * converted list, so the total and the list size can differ.
	 */
	public static CountedResult<ActivityDto> build(CountedResult<Activity> activities) {
		CountedResult<ActivityDto> result = new CountedResult<>();
		List<ActivityDto> list = new ArrayList<>();
		for (Activity activity : activities.getData()) {
			list.add(ActivityDto.build(activity));
		}
		result.setData(list);
		result.setTotal(activities.getTotal());
		return result;
	}

	/**
	 * The activity must have a process, and the process a process definition, as both are
	 * dereferenced without null checks.
	 */
	public static ActivityDto build(Activity activity) {
		ActivityDto dto = new ActivityDto();
		ProcessEntity process = activity.getProcess();
		String processDefId = process.getProcessDefinition().getProcessDefinitionId();
		dto.setActivityId(activity.getActivityId());
		dto.setActivityDefId(activity.getActivityDefinitionId());
		dto.setActivityName(activity.getName());
		dto.setActivityDescription(activity.getDescription());

		dto.setProcessDefId(processDefId);
		dto.setProcessName(process.getName());
		dto.setProcessId(process.getProcessId());
		dto.setProcessDescription(process.getDescription());

		dto.setActivityState(activity.getState());

		dto.setComingDate(activity.getCreatedTime());
		// For open activities finishDate stays null; otherwise the time of the last state change
		// is reported as the finish date.
		if (!ActivityState.isOpen(dto.getActivityState())) {
			dto.setFinishDate(activity.getLastStateTime());
		}
		dto.setProcessState(process.getState());
		return dto;
	}

}
