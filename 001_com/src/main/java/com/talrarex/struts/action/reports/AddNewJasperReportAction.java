/*
 * Prepares the form for defining a new Jasper report. It first checks that the session holds a
 * user name, then loads that user's search views from the database. The views and blank-report
 * defaults go into request attributes before the adding page is shown.
 */
package com.talrarex.struts.action.reports;

import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddNewJasperReportAction extends Action
{
    public static Logger log = Logger.getLogger(AddNewJasperReportAction.class);
    
	public ActionForward execute(ActionMapping mapping,
								 ActionForm form,
								 HttpServletRequest request,
								 HttpServletResponse response)
	{
		log.info("*****************************AddNewJasperReportAction*********************");
		String sUserName = "";
		
		try
		{
			HttpSession session;
			// gdy sesja wygasla lub nie ma uzytkownika
			if ((session = request.getSession(false)) == null || (sUserName = (String)session.getAttribute("username")) == null)
				return mapping.findForward("disconnect");
			
			DBManagement dbm = new DBManagement();
			// Only the views returned for this user name are offered; no public views are merged
			// in.
			ArrayList<UserSearchViewTable> alUserSearchViews = dbm.GetAllUserSearchViewsForUser(sUserName);
			request.setAttribute("alUserViews", alUserSearchViews);
			// reportName holds the literal string "null", not a null reference, and VariableCount
			// is an Integer 0.
			request.setAttribute("reportName", "null");
			request.setAttribute("VariableCount",0);
		}
		catch(Exception e)
		{
			// Failures are only logged, and the adding page is still shown; it lacks the
			// alUserViews attribute when the failure came before that attribute was set.
			log.error("Exception:" + e.getLocalizedMessage(), e);
		}

	    return mapping.findForward("showAddingNewJasperReport");
	}
}
