package com.talrarex.util;

import com.valdador.pwfl.workflow.activity.ActivityServiceImpl;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfservice.AdminMisc;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;

import java.util.Optional;

/**
 * Shortcuts to the workflow engine: definition ids, processes and activities of running
 * processes, and the activity a user works on next.
 */
public final class SharkFunctions {

	private SharkFunctions() {
	}

	private static AdminMisc adminMisc() {
		return Shark.getInstance().getAdminInterface().getAdminMisc();
	}

	public static ExecutionAdministration getExecutionAdministration(SharkTransaction t) {
		return Shark.getInstance().getAdminInterface().getExecutionAdministration();
	}

	public static String getProcessDefId(String processId) {
		return getProcessDefId(null, processId);
	}

	public static String getProcessDefId(SharkTransaction t, String processId) {
		try {
			return adminMisc().getProcessDefinitionId(t, processId);
		} catch (BaseException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getActivityDefId(String processId, String activityId) {
		return getActivityDefId(null, processId, activityId);
	}

	public static String getActivityDefId(SharkTransaction t, String processId, String activityId) {
		try {
			return adminMisc().getActivityDefinitionId(t, processId, activityId);
		} catch (BaseException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The XPDL definition of a running process.
	 */
	public static org.enhydra.shark.xpdl.elements.WorkflowProcess getWorkflowProcess(SharkTransaction t, String processId) {
		return XpdlPackageManager.getInstance().getPackageByProcessId(t, processId).getWorkflowProcess(getProcessDefId(t, processId));
	}

	/**
	 * The XPDL definition of an activity of a process.
	 */
	public static org.enhydra.shark.xpdl.elements.Activity getActivityDefinition(SharkTransaction t, String processId,
			String activityId) {
		return getWorkflowProcess(t, processId).getActivity(getActivityDefId(t, processId, activityId));
	}

	public static org.enhydra.shark.api.client.wfmodel.WfProcess getWfProcess(SharkTransaction t, String processId) {
		try {
			return getExecutionAdministration(t).getProcess(t, processId);
		} catch (BaseException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A process, read without an engine transaction. */
	public static org.enhydra.shark.api.client.wfmodel.WfProcess getWfProcess(String processId) {
		return getWfProcess(null, processId);
	}

	/**
	 * A running process through an execution administration the caller has connected.
	 */
	public static org.enhydra.shark.api.client.wfmodel.WfProcess GetWfProcess(ExecutionAdministration ea, String processId)
			throws BaseException {
		return ea.getProcess(processId);
	}

	public static WfActivity getWfActivity(SharkTransaction t, String processId, String activityId) {
		try {
			return getExecutionAdministration(t).getActivity(t, processId, activityId);
		} catch (BaseException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * After an activity is accepted: the first open activity of the same process that is assigned
	 * to the user, so the form can go on to it. NONE when there is no such activity.
	 */
	public static NextActivityResult getNextWfActivityForUser(SharkTransaction t, String userId, String packageId,
			String processDefId, String activityDefId, String processId, String activityId, String actionName) {
		org.enhydra.shark.api.client.wfmodel.WfProcess process = getWfProcess(t, processId);
		for (WfActivity activity : process.getActivities()) {
			if (!activity.key().equals(activityId) && ActivityServiceImpl.isOpen(activity) && ActivityServiceImpl.isAssigned(activity, userId)) {
				return new NextActivityResult(NextActivityResult.ForwardType.ACTIVITY, Optional.of(activity));
			}
		}
		return new NextActivityResult(NextActivityResult.ForwardType.NONE, Optional.empty());
	}

	/** The id of the next activity of the process the user works on after the given one, or null. */
	public static String getNextWfActivityIdForUser(String userId, String packageId, String processDefId,
			String activityDefId, String processId, String activityId) {
		return getNextWfActivityForUser(null, userId, packageId, processDefId, activityDefId, processId, activityId, null)
				.nextActivity().map(WfActivity::key).orElse(null);
	}

	/** The user's assignment of the activity, or null when the user has none. */
	public static WfAssignment GetWfAssignment(SharkTransaction t, ExecutionAdministration administration, String processId,
			String activityId, String userId) throws BaseException {
		for (WfAssignment assignment : administration.getActivity(t, processId, activityId).getAssignments()) {
			if (assignment.assignee(t).resource_key().equals(userId)) {
				return assignment;
			}
		}
		return null;
	}

	public static XpdlPackageManager getPackageManager() {
		return XpdlPackageManager.getInstance();
	}

	/**
	 * The definition of a process, from the newest package that defines it.
	 */
	public static org.enhydra.shark.xpdl.elements.WorkflowProcess getWorkflowProcessByDefId(String processDefinitionId) {
		org.enhydra.shark.xpdl.elements.Package pkg = getPackageManager().getPackageByProcessDefinitionId(processDefinitionId);
		return pkg == null ? null : pkg.getWorkflowProcess(processDefinitionId);
	}

	/**
	 * The definition of a process in the newest version of the package; without a package, from
	 * the newest package that defines it.
	 */
	public static org.enhydra.shark.xpdl.elements.WorkflowProcess getWorkflowProcessByDefId(String processDefinitionId, String packageId) {
		if (packageId == null || packageId.isBlank()) {
			return getWorkflowProcessByDefId(processDefinitionId);
		}
		org.enhydra.shark.xpdl.elements.Package pkg = getPackageManager().getPackage(packageId);
		return pkg == null ? null : pkg.getWorkflowProcess(processDefinitionId);
	}

	/**
	 * The variables of a process by their ids.
	 */
	public static java.util.Map<String, Object> GetProcessContext(SharkTransaction t, org.enhydra.shark.api.client.wfmodel.WfProcess process)
			throws BaseException {
		return new java.util.HashMap<>(process.process_context(t));
	}

	public static java.util.Map<String, Object> GetProcessContext(org.enhydra.shark.api.client.wfmodel.WfProcess process) throws BaseException {
		return GetProcessContext(null, process);
	}

	/**
	 * Ends the use of an engine transaction: releases it (what was not committed is dropped).
	 */
	public static void ClearSharkTransaction(SharkTransaction t) {
		try {
			t.release();
		} catch (org.enhydra.shark.api.TransactionException e) {
			throw new IllegalStateException(e);
		}
	}
}
