/*
 * Holds one document class action from a synchronization snapshot and turns it into a new
 * DocumentClassAction entity by copying its seven fields one to one.
 */
package com.valdador.pwfl.tenancy.synchronization.archive;

import com.valdador.pwfl.archive.DocumentClassAction;

import lombok.Getter;
import lombok.Setter;

/**
 * An action of a document class.
 */
@Getter
@Setter
public class DocumentClassActionSnapshot {

	private String name;

	private String source;

	private Boolean invokeForNewVersion;

	private String type;

	private String value;

	private String value2;

	private Boolean includeClosed;

	/**
	 * Nulls are passed on as they are, so the Boolean fields can reach the entity as null rather
	 * than false.
	 */
	public DocumentClassAction newDocumentClassAction() {
		DocumentClassAction action = new DocumentClassAction();
		action.setName(name);
		action.setSource(source);
		action.setInvokeForNewVersion(invokeForNewVersion);
		action.setType(type);
		action.setValue(value);
		action.setValue2(value2);
		action.setIncludeClosed(includeClosed);
		return action;
	}
}
