/*
 * Builds a read-only view of one activity. The factory reads the activity by process and activity
 * id and takes its containing process. The constructor then copies both names, the process's
 * requester, and the activity's start and finish times as text.
 */
package com.talrarex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.Getter;

import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;

/**
 * An activity as the task views show it: process and activity names, who created the process,
 * and when the activity began and ended.
 */
@Getter
public class StrutsWfAssignment {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private final String localizedProcessName;
	private final String localizedActivityName;
	private final String processCreator;
	private final String activityStartTime;
	private final String activityFinishTime;

	private StrutsWfAssignment(WfProcess process, WfActivity activity) {
		this.localizedProcessName = process.name();
		this.localizedActivityName = activity.name();
		this.processCreator = process.getRequester();
		this.activityStartTime = format(activity.getCreatedTime());
		this.activityFinishTime = format(activity.getFinishTime());
	}

	/**
	 * A time of zero or less, such as a finish time of 0, gives an empty string. A new formatter
	 * is made on each call because SimpleDateFormat is not thread-safe.
	 */
	private static String format(long time) {
		return time > 0 ? new SimpleDateFormat(DATE_FORMAT).format(new Date(time)) : "";
	}

	public static StrutsWfAssignment getWfAssignmentByQuerr(String processId, String activityId) {
		WfActivity activity = SharkFunctions.getWfActivity(null, processId, activityId);
		return new StrutsWfAssignment(activity.container(), activity);
	}

}
