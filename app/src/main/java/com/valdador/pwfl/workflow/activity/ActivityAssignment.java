/*
 * Maps each row of the engine's shkassignmentstable to a Lombok bean with getters and setters; the
 * table's resourceid column becomes userName and activityprocessid becomes processId.
 */
package com.valdador.pwfl.workflow.activity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * An assignment of an activity to a user, as the engine keeps it.
 */
@Getter
@Setter
@Entity
@Table(name = "shkassignmentstable")
public class ActivityAssignment {

	/**
	 * The oid column is the row's Hibernate identity.
	 */
	@Id
	@Column(name = "oid")
	private Long objectId;

	@Column(name = "activityid")
	private String activityId;

	@Column(name = "activityprocessid")
	private String processId;

	@Column(name = "resourceid")
	private String userName;

	@Column(name = "isaccepted")
	private boolean accepted;

	@Column(name = "isvalid")
	private boolean valid;
}
