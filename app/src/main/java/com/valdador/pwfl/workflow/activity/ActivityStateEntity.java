package com.valdador.pwfl.workflow.activity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * An activity state row of the engine, by its name (e.g. "open.not_running.not_started").
 */
@Getter
@Setter
@Entity
@Table(name = "shkactivitystates")
public class ActivityStateEntity {

	@Id
	@Column(name = "oid")
	private Long objectId;

	@Column(name = "name")
	private String name;

	@Column(name = "keyvalue")
	private String keyValue;
}
