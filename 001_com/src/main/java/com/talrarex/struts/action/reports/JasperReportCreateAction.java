/*
 * Creates or updates a Jasper report definition from a submitted form, then lets ShowReportsAction
 * render the report list. After checking the session, the name and a template path that must exist
 * on the server, it takes one of two paths. A new report must have a name not already used among
 * the user's private reports and is inserted; an existing one is loaded, updated and stripped of
 * its old variables and cached translations. The form's semicolon-separated variable fields are
 * then stored as parameters, each with the list values that name it.
 */
package com.talrarex.struts.action.reports;

import com.talrarex.database.DBManagement;
import com.talrarex.database.ReportListVariableValueTable;
import com.talrarex.database.ReportVariableTable;
import com.talrarex.database.ReportsTable;
import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.ReportListVariableValueForm;
import com.talrarex.struts.form.ReportVariableForm;
import com.talrarex.util.Tools;
import com.valdador.pwfl.translation.ConfigElementTranslationsCache;
import com.valdador.pwfl.translation.TranslatedConfigElementType;
import com.valdador.pwfl.util.SpringContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class JasperReportCreateAction extends Action
{
    public static Logger log = Logger.getLogger(JasperReportCreateAction.class);
    
	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
        log.info("******************************JasperReportCreateAction********************");
		try
		{

			I18N oMessage = new I18N(request);
			long lReportId = 0;
			String userName;
			// A missing session or user name leads to welcome here, not to disconnect.
			HttpSession session;
			// gdy sesja wygasla lub nie ma uzytkownika
			if ((session = request.getSession(false)) == null || (userName = (String)session.getAttribute("username")) == null)
				return mapping.findForward("welcome");

			DynaActionForm reportDefinitionForm = (DynaActionForm)form;
			String reportId = (String)reportDefinitionForm.get("reportId");

			String reportName = (String)reportDefinitionForm.get("reportName");
			// A null or empty name stops with an error page; a whitespace-only name passes this
			// check, while the template path below is tested with isBlank.
			if (reportName == null || reportName.equals(""))
			{
				request.setAttribute("errorMessage", oMessage.getString("Prosze_wprowadzic_nazwe_raportu"));
				return mapping.findForward("showError");
			}

			String reportDescr = (String)reportDefinitionForm.get("reportDescr");
			String reportDefinitionPath = (String)reportDefinitionForm.get("reportDefinitionPath");
			if (StringUtils.isBlank(reportDefinitionPath)){
				request.setAttribute("errorMessage", oMessage.getString("Prosze_podac_sciezke_szablonu"));
				return mapping.findForward("showError");
			}
			
			// A relative path resolves against the JVM's working directory, and only the file's
			// existence is checked.
			File reportTemplateFile = new File(reportDefinitionPath);
			if (!reportTemplateFile.exists()){
				request.setAttribute("errorMessage", oMessage.getString("Plik_szablonu_raportu_nie_istnieje_w_podanej_lokalizacji"));
				return mapping.findForward("showError");
			}
			
			ReportVariableForm[] reportVariables = (ReportVariableForm[]) reportDefinitionForm.get("variable");
            ReportListVariableValueForm[] reportListVariablesValues = (ReportListVariableValueForm[]) reportDefinitionForm.get("listVariableValue");

			DBManagement dbm = new DBManagement();
			ReportsTable report = null;
			// An id accepted by Tools.isNullOrEmpty is treated as a new report.
			if (Tools.isNullOrEmpty(reportId))
			{
				ArrayList<?> alReports = dbm.GetAllReportsForUserWithType(userName, "private");
				Iterator<?> it = alReports.iterator();
				while (it.hasNext())
				{
					ReportsTable reportTable = ((ReportsTable)it.next());
					// Names are compared ignoring case and only among the user's private reports,
					// so "Sales" clashes with an existing "SALES".
					if (reportTable.getReportName().compareToIgnoreCase(reportName) == 0)
					{
						request.setAttribute("errorMessage", oMessage.getString("Raport_o_podanej_nazwie_juz_istnieje"));
						return mapping.findForward("showError");
					}
				}
				// A new report starts as private and owned by the current user; its id is null
				// until addReport assigns one.
				report = new ReportsTable(null, reportName, reportDescr, ReportsTable.REPORT_ACCESS_PRIVATE, userName, "false", "false");
			}
			else 
			{
				// When editing, only the name, description, path and type are replaced, and the
				// other stored fields keep their values.
				report = dbm.getReport(reportId);
                report.setReportName(reportName);
                report.setReportDescr(reportDescr);
			}

            report.setReportDefinitionPath(reportDefinitionPath);
            report.setReportType(ReportsTable.REPORT_TYPE_JASPER);

			if (Tools.isNullOrEmpty(reportId))
			{
				lReportId = dbm.addReport(report);
				// The generated id becomes reportId so that the variables below are linked to the
				// new record.
				reportId = String.valueOf(lReportId);
			}
			else {
				dbm.changeReport(report);
				// Old variables are deleted first, so the loop below rebuilds the whole set
				// instead of appending. A non-numeric id makes parseLong throw, which ends at the
				// error page.
				dbm.deleteReportVariables(reportId);
				ConfigElementTranslationsCache elementCache = SpringContext.getBean(ConfigElementTranslationsCache.class);
	            elementCache.invalidateTranslations(TranslatedConfigElementType.REPORT, Long.parseLong(reportId));
            }

			// In each variable entry, name lists parameter ids, viewname their display names and
			// value their types, all separated by semicolons and matched by position. The first
			// entry with any of the three null ends the whole loop.
			for (int i = 0; i < reportVariables.length; i++)
			   {
  		            String sParameterId = reportVariables[i].getName();
                    String sParameterName = reportVariables[i].getViewname();
                    String sParameterType = reportVariables[i].getValue();


					if (sParameterId == null || sParameterName == null  || sParameterType == null )
						break;

					// split with limit 0 drops trailing empty strings, so "a;b;;" yields [a, b];
					// an empty id in the middle, as in "a;;b", is skipped by the check below.
					String[] asParameterId      = sParameterId.split(";", 0);
					String[] asParameterName    = sParameterName.split(";", 0);
                    String[] asParameterType    = sParameterType.split(";", 0);
   				    for (int j = 0; j < asParameterId.length; j++)
   				    	 if (!asParameterId[j].isEmpty())
					     {
						  String sOneParameterId = asParameterId[j];
						  String sOneParameterName = "";
                          String sOneParameterType = "";

                          // Missing positions fall back: the name to the id, the type to "string".
                          // For example, ids "a;b", names "A" and types "int" give a/A/int and
                          // b/b/string.
                          if (asParameterName.length > j)
						     sOneParameterName = asParameterName[j];
						  else
							 sOneParameterName = asParameterId[j];

                          if (asParameterType.length > j)
						     sOneParameterType = asParameterType[j];
						  else
							 sOneParameterType = "string";

						  ReportVariableTable reportVariableTable = new ReportVariableTable(reportId,
								sOneParameterId, sOneParameterName, sOneParameterType, "", "", "", "", "", "", "", "");
							long reportVariableId = dbm.addReportVariable(reportVariableTable);


							// List values are stored only when addReportVariable returned an id
							// other than -1.
							if (reportVariableId != -1)
							{
							// Errors while storing list values are logged and swallowed, so the
							// report and its remaining variables are still saved.
							try {
						   		       // The whole list-value array is scanned for every stored
						   		       // variable, and entries whose parameter id matches this
						   		       // variable's id, ignoring case, are stored against its new
						   		       // id. A null field in an entry ends the scan.
						   		       for (int a = 0; a < reportListVariablesValues.length; a++)
									  {
                                         String sListParameterId =  reportListVariablesValues[a].getParameterId();
                                         String sListParameterValueId =  reportListVariablesValues[a].getListValueId();
                                         String sListParameterValueDisplay =  reportListVariablesValues[a].getListValueDisplay();

                                         if ( (sListParameterId == null) || (sListParameterValueId == null) || (sListParameterValueDisplay == null) )
										     break;


								         String[] asListParameterId      = sListParameterId.split(";", 0);
                                         String[] asListParameterValueId = sListParameterValueId.split(";", 0);
                                         String[] asListParameterValueDisplay = sListParameterValueDisplay.split(";", 0);


								         // Ids pair with value ids by position, the scan stops
								         // where the value ids run out, and a missing display text
								         // falls back to the value id. For example, ids "p;p;q",
								         // value ids "1;2" and displays "One" give p→(1,One) and
								         // p→(2,2), and q is dropped.
								         for (int b = 0; b < asListParameterId.length; b++){
								              String sOneListParameterId = asListParameterId[b];
								              if (asListParameterValueId.length <= b)
								            	  break;
								              String sOneListParameterValueId = asListParameterValueId[b];
								              String sOneListParameterValueDisplay = "";

								              if (asListParameterValueDisplay.length > b)
								            	  sOneListParameterValueDisplay = asListParameterValueDisplay[b];
										      else
										    	  sOneListParameterValueDisplay = sOneListParameterValueId;

										      if (sOneListParameterId == null)
										    	  continue;
										      
										      if (sOneListParameterId.equalsIgnoreCase(sOneParameterId))
										      {
											      ReportListVariableValueTable reportListVariableValueTable = new ReportListVariableValueTable(reportVariableId, sOneListParameterValueId, sOneListParameterValueDisplay);

											      dbm.addReportListVariableValue(reportListVariableValueTable);
										      }
								          }
									  }
							        } catch (Exception e) {
										log.error("Exception:" + e.getLocalizedMessage(), e);
							        }
							}
					    }
			    }
			
			// auditSuccess is set only when no uncaught exception occurred during the save.
			request.setAttribute("auditSuccess", true);
		}
		catch(Exception e)
		{
			log.error("Exception:" + e.getLocalizedMessage(), e);
			request.setAttribute("errorMessage", e.getLocalizedMessage());
			return mapping.findForward("showError");
		}

		// On success the same mapping, form, request and response are passed to ShowReportsAction,
		// and its forward is what this action returns.
		ShowReportsAction showReportsAction = new ShowReportsAction();
		return showReportsAction.execute(mapping,form,request,response);
	}
}
