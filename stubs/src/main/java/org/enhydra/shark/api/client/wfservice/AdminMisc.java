/* Stand-in for org.enhydra.shark.api.client.wfservice.AdminMisc of the workflow engine (outside code that no registry serves), written from the program's callers: definition ids, extended attributes and times of running processes and activities. */
package org.enhydra.shark.api.client.wfservice;

import java.util.List;

import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;

public class AdminMisc {

	private static WfActivity activity(String processId, String activityId) throws BaseException {
		return SharkEngineManager.getInstance().getActivity(processId, activityId);
	}

	public String getProcessDefinitionId(String processId) throws BaseException {
		return SharkEngineManager.getInstance().getExistingProcess(processId).getDefinition().getId();
	}

	/**
	 * Every overload in this stub that takes a SharkTransaction ignores it and looks the process
	 * or activity up in the in-memory engine.
	 */
	public String getProcessDefinitionId(SharkTransaction t, String processId) throws BaseException {
		return getProcessDefinitionId(processId);
	}

	public String getActivityDefinitionId(SharkTransaction t, String processId, String activityId) throws BaseException {
		return activity(processId, activityId).getDefinition().getId();
	}

	private static String[][] pairs(ExtendedAttributes attributes) {
		List<ExtendedAttribute> list = attributes.toElements();
		String[][] pairs = new String[list.size()][];
		for (int i = 0; i < pairs.length; i++) {
			pairs[i] = new String[] { list.get(i).getName(), list.get(i).getVValue() };
		}
		return pairs;
	}

	public String[][] getProcessExtendedAttributeNameValuePairs(SharkTransaction t, String processId) throws BaseException {
		return pairs(SharkEngineManager.getInstance().getExistingProcess(processId).getDefinition().getExtendedAttributes());
	}

	public String[][] getActivitiesExtendedAttributeNameValuePairs(SharkTransaction t, String processId, String activityId)
			throws BaseException {
		return pairs(activity(processId, activityId).getDefinition().getExtendedAttributes());
	}

	public long getActivityCreatedTime(SharkTransaction t, String processId, String activityId) throws BaseException {
		return activity(processId, activityId).getCreatedTime();
	}

	public long getActivityFinishTime(SharkTransaction t, String processId, String activityId) throws BaseException {
		return activity(processId, activityId).getFinishTime();
	}

	public String getActivityResourceUsername(SharkTransaction t, String processId, String activityId) throws BaseException {
		return activity(processId, activityId).getResourceUsername();
	}
}
