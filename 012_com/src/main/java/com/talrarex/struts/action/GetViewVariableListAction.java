/*
 * Builds the list of columns that a saved advanced-search view shows, each with a display label.
 * The view's stored search variables are loaded by viewId. Entries flagged as extra are skipped,
 * and each variable whose active value is "on" becomes a VariableDistinguishTable. Built-in
 * process and task fields take their labels from a fixed map of translated keys. Other variables
 * are labelled from the process definition's variable map, which is loaded when the procDefId
 * entry is reached. The list goes to showViewVariableList, and any exception sends the user to
 * disconnect.
 */
package com.talrarex.struts.action;

import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.database.DBManagement;
import com.talrarex.database.variableDistinguish.VariableDistinguishTable;
import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.Tools;
import com.talrarex.util.workflowData.ProcessData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetViewVariableListAction extends Action {
	public static Logger log = Logger.getLogger(GetViewVariableListAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		I18N oMessage = new I18N(request);
		log.debug("******************************GetViewVariableListAction********************");
		try {
			String sViewId = request.getParameter("viewId");

			// Keys are the built-in search field names. A variable whose name is one of these keys
			// gets the translated text as its label instead of a lookup in the process definition.
			HashMap<String, String> hmNameProcVar = new HashMap<String, String>();
			hmNameProcVar.put("procDefId", oMessage.getString("n_a"));
			hmNameProcVar.put("processType", oMessage.getString("Typ_procesu"));
			hmNameProcVar.put("procName", oMessage.getString("Nazwa_procesu"));
			hmNameProcVar.put("procDescr", oMessage.getString("Opis_procesu"));
			hmNameProcVar.put("procInitiator", oMessage.getString("Inicjator"));
			hmNameProcVar.put("procStateSelect", oMessage.getString("Status_procesu"));
			hmNameProcVar.put("realizationPercent", oMessage.getString("Procent_realizacji"));
			hmNameProcVar.put("procStart", oMessage.getString("Data_rozpoczecia"));
			hmNameProcVar.put("procFinish", oMessage.getString("Data_zakonczenia"));
			hmNameProcVar.put("processDeadline", oMessage.getString("Przekroczenie_terminu_w_dn"));

			hmNameProcVar.put("taskName", oMessage.getString("Nazwa_zadania"));
			hmNameProcVar.put("taskStateSelect", oMessage.getString("Status_zadania"));
			hmNameProcVar.put("taskUser", oMessage.getString("Wykonawca"));
			hmNameProcVar.put("taskStart", oMessage.getString("Data_rozpoczecia"));
			hmNameProcVar.put("taskFinish", oMessage.getString("Data_zakonczenia"));
			hmNameProcVar.put("taskDeadline", oMessage.getString("Przekroczenie_terminu_zadania_w_dn"));
			hmNameProcVar.put("onlyActiveTask", oMessage.getString("Tylko_zadania_do_wykonania"));
			hmNameProcVar.put("onlyLoggedUserTask", oMessage.getString("Tylko_moje_zadania"));
			hmNameProcVar.put("taskDeadlineName", oMessage.getString("Nazwa_terminu_ostatecznego"));

			ArrayList<VariableDistinguishTable> alViewVariableList = new ArrayList<VariableDistinguishTable>();
			DBManagement dbm = new DBManagement();
			dbm.getUserSearchView(sViewId);
			AdvanceVariableForm[] searchVariable = null;

			// Pobranie informacji o ViewVariableList
			ArrayList<AdvanceSearchVariableTable> alAdvVariables = dbm.GetAllAdvanceSearchVariableInView(sViewId);

			String sProcessDefId = "";
			Map<String, Object> mapProcessVariable = null;

			// Order matters here. A process variable reached before the procDefId entry, or when
			// that entry's value is empty, finds mapProcessVariable null and takes the else
			// branch. There hmNameProcVar.get returns null, so the column gets a null label.
			for (int i = 0; i < alAdvVariables.size(); i++) {
				AdvanceSearchVariableTable advSearchVariable = (AdvanceSearchVariableTable) alAdvVariables.get(i);

				if (advSearchVariable.isExtra()) {
					continue;
				}

				String sVariableId = advSearchVariable.getName();

				// The name comparison ignores case, so "PROCDEFID" also loads the map. An empty or
				// null value leaves the previously loaded map, or null, in place.
				if (advSearchVariable.getName().compareToIgnoreCase("procDefId") == 0) {
					new ProcessData();
					sProcessDefId = advSearchVariable.getValue();
					if (!Tools.isNullOrEmpty(sProcessDefId)) {
						mapProcessVariable = ProcessData.getProcessVariableIdNameMap(sProcessDefId);
					}
				}

				// Only "on" in any letter case counts as active. A null or any other value leaves
				// the variable out of the list.
				if (advSearchVariable.getActive() != null
						&& advSearchVariable.getActive().compareToIgnoreCase("on") == 0) {
					if (!hmNameProcVar.containsKey(sVariableId) && mapProcessVariable != null) {
						// A variable that is missing from the process map also gets a null label.
						String sVariableName = (String) mapProcessVariable.get(sVariableId);
						VariableDistinguishTable variable = new VariableDistinguishTable(sViewId, null, sVariableId,
								sVariableName, null, null, null, null, null);
						alViewVariableList.add(variable);
					} else {
						String value = hmNameProcVar.get(sVariableId);
						VariableDistinguishTable variable = new VariableDistinguishTable(sViewId, null, sVariableId,
								value, null, null, null, null, null);
						alViewVariableList.add(variable);
					}
				}
			}

			request.setAttribute("viewVariableList", alViewVariableList);
			return mapping.findForward("showViewVariableList");
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		// Reached only after an exception, because the try block returns on success.
		return mapping.findForward("disconnect");
	}

}
