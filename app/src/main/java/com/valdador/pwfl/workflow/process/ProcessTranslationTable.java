/*
 * Maps one row of pm_process_translation_table, which holds a process id as text and one language
 * with its name and description.
 */
package com.valdador.pwfl.workflow.process;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * The name and description of a process instance in one language.
 */
@Getter
@Setter
@Entity
@Table(name = "pm_process_translation_table")
public class ProcessTranslationTable {

	/**
	 * The database assigns the id through an identity column, so a new row has no id until it is
	 * persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "process_id")
	private String processId;

	@Column
	private String language;

	@Column
	private String name;

	@Column
	private String description;
}
