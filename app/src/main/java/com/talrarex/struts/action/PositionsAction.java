/*
 * Shows every position by running the inherited position search with a fresh, empty
 * SearchPositionForm instead of the submitted form.
 */
package com.talrarex.struts.action;

import com.talrarex.struts.form.SearchPositionForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The list of all positions: the search of positions with no criteria.
 */
public class PositionsAction extends SearchPositionAction {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// The form Struts passes in is ignored, so any posted criteria are dropped and the search
		// always runs with none.
		return super.execute(mapping, new SearchPositionForm(), request, response);
	}
}
