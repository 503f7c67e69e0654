/*
 * Saves edits to an existing report definition and reports the outcome on a message page. The
 * form's reportId loads the stored report; if that report exists and belongs to another user, the
 * request goes to welcome. Otherwise ReportSaver writes the form, and success or error text with
 * its type is set before forwarding to showMessage.
 */
package com.talrarex.struts.action.reports;

import com.talrarex.database.DBManagement;
import com.talrarex.database.ReportsTable;
import com.talrarex.i18n.I18N;
import com.talrarex.util.reports.ReportSaver;
import com.valdador.pwfl.i18n.MessageHelper;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ChangeReportAction extends Action
{
    public static Logger log = Logger.getLogger(ChangeReportAction.class);
    
	public ActionForward execute(ActionMapping mapping,
								 ActionForm form,
								 HttpServletRequest request,
								 HttpServletResponse response)
	{
		I18N oMessage = new I18N(request);
		try
		{
			DynaActionForm reportDefinitionForm = (DynaActionForm) form;
			ReportsTable report = new DBManagement().getReport((String) reportDefinitionForm.get("reportId"));
			// The owner check applies only when a report was found. getSession() creates a session
			// if needed, and a missing username then fails the equals test and also leads to
			// welcome.
			if (report != null && !report.getUserName().equals(request.getSession().getAttribute("username")))
				return mapping.findForward("welcome");
			ReportSaver saver = new ReportSaver(reportDefinitionForm);
			saver.save();
			request.setAttribute("messageType", "success");
			request.setAttribute("message", oMessage.getString("Zmieniono_raport") + ".");
			request.setAttribute("reportId", reportDefinitionForm.get("reportId"));

		}
		catch (Throwable e)
		{
			// When the caught error wraps an SQLException, the database error itself is logged and
			// its message is shown instead of the wrapper's.
			if (e.getCause() instanceof SQLException) {
				e = e.getCause();
			}
			log.error("Exception:" + e.getLocalizedMessage(), e);			
			request.setAttribute("messageType", "error");
			request.setAttribute("message", MessageHelper.getMessage("Blad_zmiany_raportu") + ": " + MessageHelper.getOptionalMessage(e.getLocalizedMessage()));
		}
		
		return mapping.findForward("showMessage");		
	}
}
