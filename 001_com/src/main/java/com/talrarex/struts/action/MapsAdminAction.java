/*
 * Forwards every request to the process map admin view, showMapAdm; unlike the other admin actions
 * here, it checks neither the session nor admin rights.
 */
package com.talrarex.struts.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Obsługa strony administracyjnej map procesów.
 * 
 */
public class MapsAdminAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

		return mapping.findForward("showMapAdm");
	}
}
