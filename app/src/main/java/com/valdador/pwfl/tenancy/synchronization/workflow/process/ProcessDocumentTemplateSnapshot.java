/*
 * Holds a process document template's name and path from a synchronization snapshot and builds a
 * new DocumentTemplateTable row from those two values, setting nothing else.
 */
package com.valdador.pwfl.tenancy.synchronization.workflow.process;

import com.talrarex.database.DocumentTemplateTable;

import lombok.Getter;
import lombok.Setter;

/**
 * A document template of a process.
 */
@Getter
@Setter
public class ProcessDocumentTemplateSnapshot {

	private String templateName;

	private String templatePath;

	public DocumentTemplateTable newEntity() {
		DocumentTemplateTable entity = new DocumentTemplateTable();
		entity.setTemplateName(templateName);
		entity.setTemplatePath(templatePath);
		return entity;
	}
}
