/*
 * Prepares the form for a new view-based report. Once a logged-in user is confirmed, it gathers
 * the user's own search views and then the public ones. Each view's name and description is
 * replaced by its I18NCustom translation, and the list and blank-report defaults are stored as
 * request attributes for showAddingNewReport.
 */
package com.talrarex.struts.action.reports;

import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.i18n.I18NCustom;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddNewReportAction extends Action
{
    public static Logger log = Logger.getLogger(AddNewReportAction.class);
    
	public ActionForward execute(ActionMapping mapping,
								 ActionForm form,
								 HttpServletRequest request,
								 HttpServletResponse response)
	{
		log.info("******************************AddNewReportAction********************");
		String sUserName = "";
		
		try
		{
			HttpSession session;
			if ((session = request.getSession(false)) == null || (sUserName = (String) session.getAttribute("username")) == null)
				return mapping.findForward("disconnect");
			I18NCustom customi18n =new I18NCustom(request);
			DBManagement dbm = new DBManagement();
			ArrayList<UserSearchViewTable> alUserSearchViews = dbm.GetAllUserSearchViewsForUser(sUserName);
			// Public views are appended after the user's own; a view returned by both queries
			// appears twice, since nothing removes duplicates.
			alUserSearchViews.addAll(dbm.GetAllUserSearchViewsForUserWithType(sUserName, "public"));
			for(UserSearchViewTable userView : alUserSearchViews){
				// Name and description are used as message keys, and the loaded objects are
				// overwritten in place, so the page receives the translated text.
				userView.setViewDescr(customi18n.getString(userView.getViewDescr()));
				userView.setViewName(customi18n.getString(userView.getViewName()));
			}
			request.setAttribute("alUserViews", alUserSearchViews);
			request.setAttribute("reportName", "null");			
			request.setAttribute("VariableCount",0);
		}
		catch(Exception e)
		{
			// Errors are only logged, and the adding page is still forwarded to, possibly without
			// the view list.
			log.error(e.getLocalizedMessage(), e);
		}

	    return mapping.findForward("showAddingNewReport");
	}
}
