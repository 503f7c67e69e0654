/*
 * Describes one workflow process inside a deactivation plan: its name, description, package,
 * definition id and participant list. setUsers and setGroups pass one list down to every activity
 * of every participant. Two processes are equal when both their definition id and package id
 * match, and find uses that rule to locate a process in a list.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.workflow.process.ProcessType;

import java.util.List;

/**
 * Dedicated for deactivate user engines
 */
public class DeactivationProcess {

	private String name;
	private String description;
	private String packageId;
	private String processDefId;
	private List<DeactivationParticipant> participants;

	/**
	 * Leaves participants null; setParticipants must run before setUsers or setGroups, which loop
	 * over it.
	 */
	protected DeactivationProcess(ProcessType processType) {
		this.name = processType.getName();
		this.processDefId = processType.getProcessDefId();
		this.description = processType.getDescription();
		this.packageId = processType.getPackageId();
	}

	public DeactivationProcess(String name, String processDefId, String description, String packageId,
			List<DeactivationParticipant> participants) {
		this.name = name;
		this.processDefId = processDefId;
		this.description = description;
		this.packageId = packageId;
		this.participants = participants;
	}

	/**
	 * Return process name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Return process description
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * Return package Id
	 */
	public String getPackageId() {
		return this.packageId;
	}

	/**
	 * Return process defId
	 */
	public String getProcessDefId() {
		return this.processDefId;
	}

	/**
	 * Return list of participants
	 */
	public List<DeactivationParticipant> getParticipants() {
		return this.participants;
	}

	protected void setParticipants(List<DeactivationParticipant> participants) {
		this.participants = participants;
	}

	/**
	 * Set list of user to all participants in process
	 */
	public void setUsers(List<User> users) {
		// Every activity receives the same list argument.
		for (DeactivationParticipant participant : participants) {
			List<DeactivationActivity> activities = participant.getActivities();
			for (DeactivationActivity activity : activities) {
				activity.setUsers(users);
			}
		}
	}
	
	/**
	 * Set list of groups to all participants in process
	 */
	public void setGroups(List<UserGroup> groups) {
		for (DeactivationParticipant participant : participants) {
			List<DeactivationActivity> activities = participant.getActivities();
			for (DeactivationActivity activity : activities) {
				activity.setGroups(groups);
			}
		}
	}

	/**
	 * Static method returning first matching process from list or null
	 */
	public static DeactivationProcess find(DeactivationProcess processToFind, List<DeactivationProcess> processList) {
		// Returns the first element equal by definition id and package id, or null when none
		// matches or the list is empty.
		for (DeactivationProcess process : processList) {
			if (process.equals(processToFind))
				return process;
		}
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof DeactivationProcess))
			return false;
		DeactivationProcess proc2 = (DeactivationProcess) obj;
		// Calls equals on this instance's ids, so its processDefId and packageId must be non-null.
		return getProcessDefId().equals(proc2.getProcessDefId()) && getPackageId().equals(proc2.getPackageId());
	}

}
