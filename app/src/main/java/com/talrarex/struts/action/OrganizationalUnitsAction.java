package com.talrarex.struts.action;

import com.talrarex.struts.form.SearchOrgUnitForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The list of all organizational units: the search of units with no criteria.
 */
public class OrganizationalUnitsAction extends SearchOrgUnitAction {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		return super.execute(mapping, new SearchOrgUnitForm(), request, response);
	}
}
