package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.workflow.assignment.WfParticipant;

import java.util.List;

/**
 * Dedicated for deactivate user engines 
 */
public class DeactivationParticipant {

	private String id;
	private String name;
	private List<DeactivationActivity> activities;
	
	protected DeactivationParticipant(WfParticipant wfParticipant) {
		this.id = wfParticipant.getId();
		this.name = wfParticipant.getName();
	}
	
	public DeactivationParticipant(String id, String name, List<DeactivationActivity> activities) {
		this.id = id;
		this.name = name;
		this.activities = activities;
	}

	/**
	 * Return participant id
	 */
	public String getId() {
		return this.id;
	}
	
	/**
	 * Return participant name
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Return list of activities with user with current
	 * participant role
	 */
	public List<DeactivationActivity> getActivities() {
		return this.activities;
	}
	
	protected void setActivities(List<DeactivationActivity> activities) {
		this.activities = activities;
	}
	
	/**
	 * Set users to current participant activities
	 */
	public void setUsers(List<User> users) {
		for(DeactivationActivity activity : activities) {
			activity.setUsers(users);
		}
	}
	
	/**
	 * Set groups to current participant activities
	 */
	public void setGroups(List<UserGroup> groups) {
		for(DeactivationActivity activity : activities) {
			activity.setGroups(groups);
		}
	}
	
	/**
	 * Static method returning first matching participant from list or null 
	 */
	public static DeactivationParticipant find(DeactivationParticipant participantToFind, List<DeactivationParticipant> participantsList) {
		for(DeactivationParticipant participant : participantsList) {
			if(participant.equals(participantToFind)) return participant;
		}
		return null;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj == null) return false;
		if(!(obj instanceof DeactivationParticipant)) return false;
		DeactivationParticipant part2 = (DeactivationParticipant) obj;
		return getId().equals(part2.getId());
	}

}
