/*
 * JPA entity for a row of pm_documenttemplates, with ids drawn from the
 * pm_documenttemplates_id_seq sequence declared on the class. Hibernate uses the no-argument
 * constructor when it loads a row. Code that makes a new template uses the three-argument
 * constructor, which leaves the id null until the row is saved.
 */
package com.talrarex.database;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document template: its name, the path of its file and the process definition it serves.
 */
@Entity
@Table(name = "pm_documenttemplates")
@SequenceGenerator(name = "pm_documenttemplates_id_seq", sequenceName = "pm_documenttemplates_id_seq")
@Getter
@Setter
@NoArgsConstructor
public class DocumentTemplateTable {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_documenttemplates_id_seq")
	private Long id;

	@Column(name = "templatename")
	private String templateName;

	/**
	 * The path column is sized for 1024 characters, wider than the JPA default of 255.
	 */
	@Column(name = "templatepath", length = 1024)
	private String templatePath;

	@Column(name = "processid")
	private String processId;

	/**
	 * Sets every column except the id, so a new template is not tied to a row until the session
	 * saves it.
	 */
	public DocumentTemplateTable(String templateName, String templatePath, String processId) {
		this.templateName = templateName;
		this.templatePath = templatePath;
		this.processId = processId;
	}
}
