package com.talrarex.struts.form;

import javax.servlet.http.HttpServletRequest;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * An index of a document class or of a link as the administrator adds or changes it.
 */
@Getter
@Setter
public class IndexForm extends ActionForm {

	private String docclassId;
	private String linkId;
	private String indexId;
	private String indexName;
	private String indexDescription;
	private String indexType;
	private String indexValue;

	@Override
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		return null;
	}
}
