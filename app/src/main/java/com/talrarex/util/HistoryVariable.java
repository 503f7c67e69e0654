package com.talrarex.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.valdador.pwfl.workflow.activity.ActivityState;

import lombok.Getter;

import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.xpdl.elements.Activity;

/**
 * One activity of a process's history: when it began and ended, who performed it, the state it
 * is in, and the subprocess it started, if any.
 */
@Getter
public class HistoryVariable {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private final String processKey;
	private final String activityKey;
	private final String activityName;
	private final String activityCreateTime;
	private final String activityFinishTime;
	private final String activityPerformer;
	private final String viewState;
	/** The state's number (ActivityState). */
	private final String state;
	private final String subflowProcessId;

	private HistoryVariable(WfProcess process, WfActivity activity) {
		this.processKey = process.key();
		this.activityKey = activity.key();
		this.activityName = activity.name();
		this.activityCreateTime = format(activity.getCreatedTime());
		this.activityFinishTime = format(activity.getFinishTime());
		this.activityPerformer = activity.getResourceUsername();
		this.viewState = activity.state();
		this.state = String.valueOf(ActivityState.getState(activity.state()).getStateNumber());
		this.subflowProcessId = activity.getSubProcesses().isEmpty() ? null : activity.getSubProcesses().get(0).key();
	}

	public boolean isSubflow() {
		return subflowProcessId != null;
	}

	private static String format(long time) {
		return time > 0 ? new SimpleDateFormat(DATE_FORMAT).format(new Date(time)) : null;
	}

	/** One activity of the process, or null when the process has no such activity. */
	public static HistoryVariable getActivityHistory(String processId, String activityId) {
		WfProcess process = SharkFunctions.getWfProcess(null, processId);
		for (WfActivity activity : process.getActivities()) {
			if (activity.key().equals(activityId)) {
				return new HistoryVariable(process, activity);
			}
		}
		return null;
	}

	/**
	 * The activities of the process in the order they were created; without system tasks, only
	 * the activities people perform (no route or tool activities).
	 */
	public static HistoryVariable[] getProcessHistory(String processId, boolean includeSystemTasks) {
		WfProcess process = SharkFunctions.getWfProcess(null, processId);
		List<HistoryVariable> history = new ArrayList<>();
		for (WfActivity activity : process.getActivities()) {
			int type = activity.getDefinition().getActivityType();
			if (includeSystemTasks || type == Activity.NO_IMPLEMENTATION || type == Activity.SUBFLOW) {
				history.add(new HistoryVariable(process, activity));
			}
		}
		return history.toArray(new HistoryVariable[0]);
	}

}
