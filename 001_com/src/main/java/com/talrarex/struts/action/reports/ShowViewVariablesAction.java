/*
 * Builds the list of columns for a saved search view and passes it to the "showViewVariables"
 * page. It reads the view's variables and gives each one a display name. Built-in search fields
 * get a label from I18N. Any other name is looked up as a data field of the workflow process whose
 * definition id is stored in the view's "procDefId" variable. Only active, non-extra variables are
 * kept, and their names are translated again through I18NCustom. Any exception is logged and the
 * forward is still returned, in which case some or all request attributes may be missing.
 */
package com.talrarex.struts.action.reports;

import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.database.DBManagement;
import com.talrarex.database.ReportVariableTable;
import com.talrarex.i18n.I18N;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.util.SharkFunctions;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

public class ShowViewVariablesAction extends Action
{
    public static Logger log = Logger.getLogger(ShowViewVariablesAction.class);

    /**
     * Uses only the "viewId" request parameter and leaves three request attributes for the view:
     * the string "null" as report name, the variable count and the list of ReportVariableTable
     * rows.
     */
    public ActionForward execute(
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        log.info("******************************ShowViewVariablesAction********************");
        I18N oMessage = new I18N(request);
        try
        {
            // Keys are built-in search field names and values are localized labels. Both procStart
            // and taskStart resolve the same message key, as do procFinish and taskFinish.
            HashMap<String, String> hmVariablesViewName = new HashMap<String, String>();

            hmVariablesViewName.put("processType", oMessage.getString("Typ_procesu"));
            hmVariablesViewName.put("procName", oMessage.getString("Nazwa_procesu"));
            hmVariablesViewName.put("procDescr", oMessage.getString("Opis_procesu"));
            hmVariablesViewName.put("procInitiator", oMessage.getString("Inicjator"));
            hmVariablesViewName.put("procStateSelect", oMessage.getString("Status_procesu"));
            hmVariablesViewName.put("realizationPercent", oMessage.getString("Procent_realizacji"));
            hmVariablesViewName.put("procStart", oMessage.getString("Data_rozpoczecia"));
            hmVariablesViewName.put("procFinish", oMessage.getString("Data_zakonczenia"));
            hmVariablesViewName.put("processDeadline", oMessage.getString("Przekroczenie_terminu_w_dn"));
            hmVariablesViewName.put("taskName", oMessage.getString("Nazwa_zadania"));
            hmVariablesViewName.put("taskStateSelect", oMessage.getString("Status_zadania"));
            hmVariablesViewName.put("taskUser", oMessage.getString("Wykonawca"));
            hmVariablesViewName.put("taskStart", oMessage.getString("Data_rozpoczecia"));
            hmVariablesViewName.put("taskFinish", oMessage.getString("Data_zakonczenia"));
            hmVariablesViewName.put("taskDeadline", oMessage.getString("Przekroczenie_terminu_zadania_w_dn"));
            hmVariablesViewName.put("onlyActiveTask", oMessage.getString("Tylko_zadania_do_wykonania"));
            hmVariablesViewName.put("onlyLoggedUserTask", oMessage.getString("Tylko_moje_zadania"));
            hmVariablesViewName.put("procDefId", oMessage.getString("n_a"));
            hmVariablesViewName.put("taskDeadlineName", oMessage.getString("Nazwa_terminu_ostatecznego"));
            hmVariablesViewName.put("resultsInOneRow", oMessage.getString("Wyswietl_wyniki_zmiennych__tabelarycznych_w_jednym_wierszu"));

            I18NCustom customi18n = new I18NCustom(request);

            // The value is used unchecked in both database calls below.
            String viewId = request.getParameter("viewId");

            DBManagement dbm = new DBManagement();
            dbm.getUserSearchView(viewId);

            ArrayList<AdvanceSearchVariableTable> alAdvSearchVariable = dbm.GetAllAdvanceSearchVariableInView(viewId);
            ArrayList<ReportVariableTable> alReportVariables = new ArrayList<ReportVariableTable>();

            // This stays null when the view has no "procDefId" variable. If the view has several,
            // the last one in list order wins.
            WorkflowProcess wp = null;
            // First read process definition variable
            for (int i = 0; i < alAdvSearchVariable.size(); i++)
            {
                AdvanceSearchVariableTable advVariable = alAdvSearchVariable.get(i);
                String sVariableName = advVariable.getName();
                // The name match ignores case, so "PROCDEFID" also selects the process definition.
                if (sVariableName.compareToIgnoreCase("procDefId") == 0)
                {
                    String sValue = advVariable.getValue();

                    wp = SharkFunctions.getWorkflowProcessByDefId(sValue);


                }
            }

            // This counts only the rows appended below, so it always equals
            // alReportVariables.size().
            int iVariableCnt = 0;
            for (int i = 0; i < alAdvSearchVariable.size(); i++)
            {
                AdvanceSearchVariableTable advVariable = alAdvSearchVariable.get(i);

                // Extra variables never become report columns, whatever their active flag.
                if (!(advVariable.isExtra()))
                {
                    String sVariableName = advVariable.getName();

                    String sVariableViewName = "";
                    // For example, "procName" takes its label from the map. A process field
                    // "amount" takes the DataField's name when wp defines it. With no process
                    // definition or no such field, the name stays "".
                    if (hmVariablesViewName.containsKey(sVariableName))
                    {
                        sVariableViewName = hmVariablesViewName.get(sVariableName);
                    } else
                    {
                        DataField dataField = (wp != null) ? wp.getDataField(sVariableName) : null;
                        if (dataField != null)
                        {
                            sVariableViewName = dataField.getName();
                        }
                    }
                    // Only an active value equal to "on", ignoring case, is kept. A null or any
                    // other value drops the variable.
                    if (advVariable.getActive() != null && advVariable.getActive().compareToIgnoreCase("on") == 0)
                    {
                        // The first argument is an empty string and the six trailing flags are all
                        // "FALSE". Only name, view name, sort type, position and active come from
                        // the view.
                        ReportVariableTable reportVariable = new ReportVariableTable("", sVariableName, sVariableViewName, advVariable.getSortType(),
                                advVariable.getPosition(), advVariable.getActive(), "FALSE", "FALSE", "FALSE", "FALSE", "FALSE", "FALSE");

                        alReportVariables.add(reportVariable);
                        iVariableCnt++;
                    }
                }

            }

            // i18n internationalization
            for(ReportVariableTable reportVariableTable : alReportVariables)
            {
                // This runs after the list is complete, so built-in labels already localized by
                // I18N are also passed through I18NCustom, along with process field names and any
                // "" names.
                reportVariableTable.setViewname(customi18n.getString(reportVariableTable.getViewname()));
            }

            // This is the literal string "null", not a null reference.
            request.setAttribute("reportName", "null");
            request.setAttribute("VariableCount", iVariableCnt);
            request.setAttribute("alReportVariables", alReportVariables);
        } catch (Exception e)
        {
            log.error("Exception:" + e.getLocalizedMessage(), e);
        }
        return mapping.findForward("showViewVariables");
    }
}
