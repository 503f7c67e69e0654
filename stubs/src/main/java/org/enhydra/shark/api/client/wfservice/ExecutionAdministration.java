/* Stand-in for org.enhydra.shark.api.client.wfservice.ExecutionAdministration of the workflow engine (outside code that no registry serves), written from the program's callers: finds processes, activities, assignments and resources, and starts activities. */
package org.enhydra.shark.api.client.wfservice;

import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfmodel.WfResource;

public class ExecutionAdministration {

	private final SharkConnection connection = new SharkConnection();

	private static SharkEngineManager engine() {
		return SharkEngineManager.getInstance();
	}

	public void connect(String username, String password, String engineName, String scope) throws BaseException, ConnectFailed {
		connection.connect(username, password, engineName, scope);
	}

	public void connect(SharkTransaction t, String username, String password, String engineName, String scope)
			throws BaseException, ConnectFailed {
		connection.connect(t, username, password, engineName, scope);
	}

	public void disconnect() throws BaseException, NotConnected {
		connection.disconnect();
	}

	public void disconnect(SharkTransaction t) throws BaseException, NotConnected {
		connection.disconnect(t);
	}

	public WfProcess getProcess(String processId) throws BaseException {
		return engine().getExistingProcess(processId);
	}

	/**
	 * The transaction argument is ignored in this stub, here and in getActivity, getAssignment and
	 * getResource; connect, disconnect and startActivity pass it on.
	 */
	public WfProcess getProcess(SharkTransaction t, String processId) throws BaseException {
		return getProcess(processId);
	}

	public WfActivity getActivity(String processId, String activityId) throws BaseException {
		return engine().getActivity(processId, activityId);
	}

	public WfActivity getActivity(SharkTransaction t, String processId, String activityId) throws BaseException {
		return getActivity(processId, activityId);
	}

	/**
	 * The user's assignment of the activity. The program decides who may work on an activity, so a
	 * user without one gets it while the activity is open and nobody has accepted it; else null.
	 */
	public WfAssignment getAssignment(String processId, String activityId, String username) throws BaseException {
		WfActivity activity = engine().getActivity(processId, activityId);
		synchronized (activity) {
			boolean taken = false;
			for (WfAssignment a : activity.getAssignments()) {
				if (a.assignee().resource_key().equals(username)) {
					return a;
				}
				taken |= a.get_accepted_status(null);
			}
			if (taken || !activity.state().startsWith("open")) {
				return null;
			}
			WfAssignment added = new WfAssignment(activity, new WfResource(username));
			activity.getAssignments().add(added);
			return added;
		}
	}

	public WfAssignment getAssignment(SharkTransaction t, String processId, String activityId, String username) throws BaseException {
		return getAssignment(processId, activityId, username);
	}

	public WfResource getResource(SharkTransaction t, String username) throws BaseException {
		return new WfResource(username);
	}

	public String startActivity(SharkTransaction t, String processId, String blockActivityId, String activityDefinitionId)
			throws BaseException {
		return engine().startActivity(t, processId, blockActivityId, activityDefinitionId);
	}
}
