/*
 * Opens the page for a new class association by passing the docclassId parameter through as a
 * request attribute. Unlike the other actions in this package it does no session check, so it
 * forwards even without a login.
 */
package com.talrarex.struts.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddingNewClassAssociationAction extends Action {
	private static final Logger log = LoggerFactory.getLogger(AddingNewClassAssociationAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		log.info("******************************AddingNewClassAssociationAction********************");
		String docclassId = request.getParameter("docclassId");
		request.setAttribute("docclassId", docclassId);
		return mapping.findForward("showAddingNewClassAssociation");
	}
}
