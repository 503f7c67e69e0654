package com.valdador.pwfl.workflow.process;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A process state row of the engine, by its name (e.g. "open.running").
 */
@Getter
@Setter
@Entity
@Table(name = "shkprocessstates")
public class ProcessStateEntity {

	@Id
	@Column(name = "oid")
	private Long objectId;

	@Column(name = "name")
	private String name;

	@Column(name = "keyvalue")
	private String keyValue;
}
