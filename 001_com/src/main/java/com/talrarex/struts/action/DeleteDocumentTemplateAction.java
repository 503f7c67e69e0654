/*
 * Lets an administrator delete a document template and then shows the refreshed template list for
 * the process named in the request, with a success message. Requests with no session, with no
 * "username" or from a non-admin user all go to "welcome" with nothing deleted.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteDocumentTemplateAction extends Action {
	public static Logger log = Logger.getLogger(DeleteDocumentTemplateAction.class);

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		log.info("******************************DeleteDocumentTemplateAction********************");
	    HttpSession session = request.getSession(false);
	    // Reads the username once with a null check, so the test below also covers a request that
	    // has no session.
	    String username = session != null ? (String) session.getAttribute("username") : null;
	    
	    if(session != null && username != null){
	    	if(!Authorization.checkIsUserAdmin(username)){
	    		return mapping.findForward("welcome");
	    	}
	    	
	    	String docTemplateId = request.getParameter("docTemplateId");
	    	String processId = request.getParameter("processId");
	    	
	    	DBManagement dbm = new DBManagement();
	    	// Deletes before the list is reloaded, so "alDocumentTemplates" no longer holds the
	    	// removed template.
	    	dbm.deleteDocumentTemplate(docTemplateId);
	    	
	    	DocumentTemplatesAction documentTemplatesAction = new DocumentTemplatesAction();
	    	ArrayList alDocumentTemplates = documentTemplatesAction.GetDocumentTemplates(request, processId);
	    	request.setAttribute("alDocumentTemplates", alDocumentTemplates);
	    	
	    	// The view reads these three attributes to show a success notice. They are set on this
	    	// path only, because the rejected paths return earlier.
	    	request.setAttribute("auditSuccess", true);
        	request.setAttribute("message", MessageHelper.getMessage("Szablon_zostal_usuniety"));
        	request.setAttribute("messageType", "success");
	    	return mapping.findForward("showNewDocumentTemplates");
	    }
	    else {
	    	return mapping.findForward("welcome");
	    }
	}
}
