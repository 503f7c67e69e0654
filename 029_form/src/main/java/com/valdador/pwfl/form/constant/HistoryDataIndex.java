/*
 * String keys for one process history entry: process, activity, start and finish, performer,
 * status and details.
 */
package com.valdador.pwfl.form.constant;

public final class HistoryDataIndex {

	public static final String PROCESS_ID = "processId",
			ACTIVITY_ID = "activityId",
			ACTIVITY_NAME = "activityName",
			START_DATE = "startDate",
			FINISH_DATE = "finishDate",
			PERFORMER = "performer",
			STATUS = "status",			
			DETAILS = "details";
	
	private HistoryDataIndex() {
	}

}
