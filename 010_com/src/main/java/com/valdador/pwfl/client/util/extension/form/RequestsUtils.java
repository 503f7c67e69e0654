/*
 * Finds an earlier request filed for the same user that is still running. It queries processes of
 * the same definition as a given process by the index wniosek_dla_login, and keeps one only if it
 * is running, has a different name and started earlier. A process's start time is the earliest
 * start time among its activities. The name of the first such process in finder order is returned,
 * or null when none qualifies.
 */
package com.valdador.pwfl.client.util.extension.form;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.process.Process;
import com.valdador.pwfl.workflow.process.ProcessFinder;
import com.valdador.pwfl.workflow.process.ProcessState;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestsUtils {
	
	public static String UsersUnaccountedRequests(User user, Process exceptedProcess){
		
		ProcessFinder processFinder = FinderFactory.getProcessFinder();
		Map<String, Object> indexes = new HashMap<String, Object>();
		indexes.put("wniosek_dla_login", user.getUserName());
		
		List<Process> processes = processFinder.findByIndexes(exceptedProcess.getProcessDefinition().getProcessDefinitionId(), indexes);
		
		for(Process process : processes){
			// Processes are told apart by name, so the excepted process itself, which the same
			// index query also returns, is skipped here.
			if(process.getState().equals(ProcessState.RUNNING)	&& !process.getName().equals(exceptedProcess.getName()) 
					&& getProcessStartDate(process).before(getProcessStartDate(exceptedProcess))){
				return process.getName();
			}
			
		}
		return null;
	}
	
	/**
	 * Pobieranie daty startu procesu
	 */
	private static Date getProcessStartDate(Process process) {
		// Starting from the current time means a process with no activities counts as started at
		// the moment of the call.
		Date earliestActivityDate = new Date();

		ActivityFinder activityFinder = FinderFactory.getActivityFinder();
		Collection<Activity> activities = activityFinder.findByProcessId(process.getProcessId());
		for (Activity activity : activities) {
			if (activity.getStartedTime().before(earliestActivityDate)) {
				earliestActivityDate = activity.getStartedTime();
			}
		}
		return earliestActivityDate;
	}

}
