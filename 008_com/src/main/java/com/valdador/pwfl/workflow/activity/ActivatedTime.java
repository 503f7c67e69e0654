/*
 * JPA entity recording when an activity was activated, stored as epoch milliseconds in activated,
 * with activatedTime as its transient Date view.
 */
package com.valdador.pwfl.workflow.activity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import java.util.Date;

@Entity
@Table(name = "pm_activatedtimes")
@SequenceGenerator(name = "pm_activatedtimes_id_seq", sequenceName = "pm_activatedtimes_id_seq")
public class ActivatedTime {

	private Long id;
	private String activityId;
	private Long activated;
	private Date activatedTime;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_activatedtimes_id_seq")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public Long getActivated() {
		return activated;
	}

	/**
	 * Null is ignored and leaves both fields as they were; 1000L sets activatedTime to one second
	 * after the epoch.
	 */
	public void setActivated(Long activated) {
		if (activated != null) {
			this.activatedTime = new Date(activated);
			this.activated = activated;
		}
	}

	/**
	 * Not mapped; only activated reaches the table.
	 */
	@Transient
	public Date getActivatedTime() {
		return activatedTime;
	}

	public void setActivatedTime(Date activatedTime) {
		// Keeps activated in step with the Date; a null date throws NullPointerException here.
		this.activated = activatedTime.getTime();
		this.activatedTime = activatedTime;
	}

}
