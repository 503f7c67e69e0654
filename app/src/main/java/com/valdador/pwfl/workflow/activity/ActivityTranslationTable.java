/*
 * Maps one row of pm_activity_translation_table, an activity definition's name and description in
 * one language; ActivityTranslationServiceImpl builds unsaved instances of it and fills every
 * column but id and processVersion.
 */
package com.valdador.pwfl.workflow.activity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * The name and description of an activity definition in one language and process version.
 */
@Getter
@Setter
@Entity
@Table(name = "pm_activity_translation_table")
public class ActivityTranslationTable {

	/**
	 * The database's identity column assigns this on insert, so it stays null on instances that
	 * are only built in memory.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "process_definition_id")
	private String processDefinitionId;

	@Column(name = "activity_definition_id")
	private String activityDefinitionId;

	@Column(name = "process_version")
	private String processVersion;

	@Column
	private String language;

	@Column
	private String name;

	@Column
	private String description;
}
