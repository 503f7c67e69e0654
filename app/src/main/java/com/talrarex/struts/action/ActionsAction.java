/*
 * Lists the actions of the document class given in the request, for a logged-in user only. Each
 * action's type and source are translated into the request's language before the showActions page
 * renders them.
 */
package com.talrarex.struts.action;

import com.talrarex.database.ActionTable;
import com.talrarex.database.DBManagement;
import com.talrarex.i18n.I18N;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The actions of a document class ("docclassId"), as its screens list them, with their types and
 * sources in the user's language.
 */
public class ActionsAction extends Action {

	public ArrayList<ActionTable> GetActions(HttpServletRequest request, String docclassId) {
		return DBManagement.GetAllActions(docclassId);
	}

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession(false);
		// Without a session, or without a logged-in user name in it, the request goes to the
		// welcome page.
		if (session == null || session.getAttribute("username") == null) {
			return mapping.findForward("welcome");
		}
		I18N i18n = new I18N(request);
		ArrayList<ActionTable> alActions = GetActions(request, request.getParameter("docclassId"));
		for (ActionTable action : alActions) {
			// The stored type and source are used as message keys and overwritten in place with
			// their translations, so the list holds display text from here on.
			action.setActionType(i18n.getString(action.getActionType()));
			action.setActionSource(i18n.getString(action.getActionSource()));
		}
		request.setAttribute("alActions", alActions);
		return mapping.findForward("showActions");
	}
}
