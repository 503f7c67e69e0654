/*
 * Carries one access right for a user or group, the flags it grants and an optional condition,
 * between a Struts page and its action. Lombok supplies the accessors.
 */
package com.talrarex.struts.form;

import javax.servlet.http.HttpServletRequest;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

@Getter
@Setter
public class ProtectionForm extends ActionForm {
	private String rightLevel;
	private String userName;
	private Boolean addDocumentInArchive;
	private Boolean addDocumentInProcess;
	private String isGroup;
	private Boolean conditionRight;
	private Boolean printingRight;
	private Boolean showAllDocumentsRight;

	private String indexId;
	private String varOperator;
	private String indexValues;
	private String conditionType;
	private String conditionsLogicalConnection;
	private String protector;
	private String documentDetach;

	/**
	 * Derived rather than stored: true only when both flags are Boolean.TRUE. A null in either
	 * counts as false, so null with true gives false rather than an exception.
	 */
	public Boolean getAddDocument() {
		return Boolean.TRUE.equals(addDocumentInArchive) && Boolean.TRUE.equals(addDocumentInProcess);
	}

	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		return null;
	}

	public void reset(ActionMapping mapping, HttpServletRequest request) {

	}

}
