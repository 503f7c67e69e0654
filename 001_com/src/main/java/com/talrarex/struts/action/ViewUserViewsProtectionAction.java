/*
 * Shows who a saved search view is shared with. After confirming a logged-in session, it loads the
 * sharing list for the view id in the request and forwards to the sharing page with that list and
 * the user's page size.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.struts.form.UserViewForm;
import com.talrarex.util.UsersManagement;
import com.valdador.pwfl.web.util.SessionUtils;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ViewUserViewsProtectionAction extends Action {
	public static Logger log = Logger.getLogger(ViewUserViewsProtectionAction.class); 
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
    {
		log.debug("**********ViewUserViewsProtectionAction*****************");

        UserViewForm userViewForm = (UserViewForm) form;

        HttpSession session = request.getSession(false);
	    // getSession(false) never creates a session, so a missing session or one without a
	    // username goes to the disconnect forward before any database work.
	    if(session == null||session.getAttribute("username")==null)
	    {
	    	return mapping.findForward("disconnect");
	    }
	    String viewId = request.getParameter("viewId");
        ArrayList alSharedUser = null;

        
        DBManagement dbm = new DBManagement();
        // The viewId request parameter is passed on unchanged, and the result reaches the page as
        // the alSharedUser attribute.
        alSharedUser = dbm.getUserSearchViewProtection(viewId);
        
        request.setAttribute("pageSize", UsersManagement.getUserDefinedPageSize(SessionUtils.getLoggedUserName()));

        request.setAttribute("alSharedUser", alSharedUser);
        return mapping.findForward("showNewUserViewsShare");
    }
}
