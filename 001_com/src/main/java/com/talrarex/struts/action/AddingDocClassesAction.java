/*
 * Shows the form for adding a document class. For a logged-in session it loads every directory
 * from the archive storage service into alDirectories for the view to choose from. Without a
 * session or username it forwards to welcome rather than disconnect.
 */
package com.talrarex.struts.action;

import com.valdador.pwfl.archive.ArchiveStorageService;
import com.valdador.pwfl.archive.Directory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddingDocClassesAction extends Action {
	public static Logger log = Logger.getLogger(AddingDocClassesAction.class);
	
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		log.info("******************************AddingDocClassesAction********************");
		HttpSession session = request.getSession(false);
		if ((session == null) || (session.getAttribute("username") == null)) {
			return mapping.findForward("welcome");
		} else {
			ArchiveStorageService as = ServiceFactory.getArchiveStorageService();
			List<Directory> dirs = as.getAllDirectories();
			request.setAttribute("alDirectories", dirs);
			return mapping.findForward("showAddDocClass");
		}
	}
}
