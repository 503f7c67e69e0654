/*
 * Carries one document view definition in a sync request and turns it into a DocumentViewsTable
 * entity. ProcessConfigSynchronization matches it by name, sets the process id and saves it.
 */
package com.valdador.pwfl.tenancy.synchronization.workflow.process;

import com.talrarex.database.documentViews.DocumentViewsTable;

public class ProcessDocumentViewSnapshot {

	private String documentViewName;

	private String documentViewDesc;

	private String taskDefId;

	private String userId;

	private Long docClassId;

	/**
	 * A primitive, so an absent value binds as false and newEntity always passes a definite flag.
	 */
	private boolean descending;

	/**
	 * Nullable, unlike descending; a null is copied to the entity as is.
	 */
	private Integer amount;

	private String regex;

	/**
	 * Copies each field one to one into the entity's setter. proc_def_id is left unset for the
	 * caller to fill.
	 */
	public DocumentViewsTable newEntity() {
		DocumentViewsTable entity = new DocumentViewsTable();
		entity.setDocument_view_name(documentViewName);
		entity.setDocument_view_desc(documentViewDesc);
		entity.setTask_def_id(taskDefId);
		entity.setUser_id(userId);
		entity.setDoc_class_id(docClassId);
		entity.setIs_descending(descending);
		entity.setAmount(amount);
		entity.setRegex(regex);
		return entity;
	}

	public String getDocumentViewName() {
		return documentViewName;
	}

	public void setDocumentViewName(String documentViewName) {
		this.documentViewName = documentViewName;
	}

	public String getDocumentViewDesc() {
		return documentViewDesc;
	}

	public void setDocumentViewDesc(String documentViewDesc) {
		this.documentViewDesc = documentViewDesc;
	}

	public String getTaskDefId() {
		return taskDefId;
	}

	public void setTaskDefId(String taskDefId) {
		this.taskDefId = taskDefId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Long getDocClassId() {
		return docClassId;
	}

	public void setDocClassId(Long docClassId) {
		this.docClassId = docClassId;
	}

	public boolean isDescending() {
		return descending;
	}

	public void setDescending(boolean descending) {
		this.descending = descending;
	}

	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public String getRegex() {
		return regex;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}
}
