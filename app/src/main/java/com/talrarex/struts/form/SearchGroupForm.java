package com.talrarex.struts.form;

import javax.servlet.http.HttpServletRequest;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * The criteria of the groups' list: parts of the name and the description ('*' a wildcard).
 */
@Getter
@Setter
public class SearchGroupForm extends ActionForm {

	private String searchGroupName;
	private String searchGroupDesc;

	@Override
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		return null;
	}
}
