/* Stand-in for org.enhydra.shark.api.client.wfservice.DeadlineAdministration of the workflow engine (outside code that no registry serves), written from the program's callers: the deadlines of activities (the stand-in engine sets none). */
package org.enhydra.shark.api.client.wfservice;

import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.common.DeadlineInfo;

public class DeadlineAdministration {

	/** The stand-in engine evaluates no deadline conditions, so an activity has none. */
	public DeadlineInfo[] getDeadlineInfo(String processId, String activityId) throws BaseException {
		SharkEngineManager.getInstance().getActivity(processId, activityId);
		return new DeadlineInfo[0];
	}

	/** Raises the deadlines that have passed: the stand-in engine has none to raise. */
	public void checkDeadlines() throws BaseException {
	}
}
