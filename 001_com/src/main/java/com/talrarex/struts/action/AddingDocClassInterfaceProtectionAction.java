/*
 * Prepares the page for adding protections to a document class interface. For a logged-in session
 * it loads all document class protectors and the current right list for the docclassId and
 * protectionSource parameters. It also echoes both parameters back as request attributes for the
 * view. A request without a session or username goes to disconnect.
 */
package com.talrarex.struts.action;

import com.talrarex.util.DocClassProtection;
import com.talrarex.util.DocClassProtector;
import com.talrarex.util.DocClassProtectorUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddingDocClassInterfaceProtectionAction extends Action {
	public static Logger log = Logger.getLogger(AddingDocClassInterfaceProtectionAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		log.info("******************************AddingDocClassInterfaceProtectionAction********************");
		HttpSession session = request.getSession(false);
		if ((session == null) || (session.getAttribute("username") == null)) {
			return mapping.findForward("disconnect");
		} else {
			String docclassId = request.getParameter("docclassId");
			String protectionSource = request.getParameter("protectionSource");
			List<DocClassProtector> dcpList = DocClassProtectorUtils.getAllDocClassProtectors();
			// Both parameters are passed as read from the request, so either may be null when
			// absent.
			ArrayList<DocClassProtection> alDocClassProtection = DocClassProtectorUtils.getUserRightList(request, docclassId, protectionSource);
			request.setAttribute("docclassId", docclassId);
			request.setAttribute("protectionSource", protectionSource);
			request.setAttribute("alDocClassProtection", alDocClassProtection);
			request.setAttribute("docClassProtectors", dcpList);
			return mapping.findForward("showAddingDocClassInterfaceProtection");
		}
	}
}
