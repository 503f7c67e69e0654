/*
 * Builds the list of search fields shown for one saved search view, each paired with a display
 * label. It first maps fixed process and task field ids to localized labels. It then walks the
 * view's stored search variables, loading the process definition's variable names when it meets
 * the procDefId entry. Each active entry becomes a VariableDistinguishTable row in the
 * viewVariableList request attribute. Any failure forwards to disconnect instead.
 */
package com.talrarex.struts.action;

import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.database.DBManagement;
import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.Tools;
import com.talrarex.util.workflowData.ProcessData;
import com.valdador.pwfl.distinction.VariableDistinguishTable;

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

@Deprecated(since = "4.2", forRemoval = true)
public class GetViewVariableListAction extends Action {

	public static Logger log = Logger.getLogger(GetViewVariableListAction.class);

	public GetViewVariableListAction() {
	}

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

		I18N oMessage = new I18N(request);
		log.info("******************************GetViewVariableListAction********************");

		try {

			// The id is passed unchanged to the database lookups and stored in every row; a
			// missing parameter is passed on as null.
			String sViewId = request.getParameter("viewId");

			/* Pobieranie list nazwa-zmienna */
			HashMap<String, String> hmNameProcVar = new HashMap<String, String>();
			// The keys of this map decide below whether an active entry counts as a fixed field or
			// as a process variable.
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
			hmNameProcVar.put("resultsInOneRow", oMessage.getString("Wyswietl_wyniki_zmiennych__tabelarycznych_w_jednym_wierszu"));

			ArrayList<VariableDistinguishTable> alViewVariableList = new ArrayList<VariableDistinguishTable>();

			/*
			 * Tu listowane sa wszystkie widoki, gdzie w widoku o danym id oprocz pol o id
			 * odpowiadajacym zmiennej na hmNameProcVar szukamy zmiennych procesowych dla
			 * procDefID
			 */
			Map<String, Object> mapProcessVariable = null;
			DBManagement dbm = new DBManagement();
			dbm.getUserSearchView(sViewId);

			AdvanceVariableForm[] searchVariable = null;
			// Entries are handled in list order, and that matters: the process variable map is
			// only loaded when the procDefId entry is reached. A process variable listed before it
			// still sees mapProcessVariable as null and takes the fixed-field branch.
			ArrayList<AdvanceSearchVariableTable> alAdvVariables = dbm.GetAllAdvanceSearchVariableInView(sViewId);
			String sProcessDefId = "";

			for (int i = 0; i < alAdvVariables.size(); i++) {
				AdvanceSearchVariableTable advSearchVariable = alAdvVariables.get(i);

				// Extra entries are skipped entirely, so they add no row and never load the map.
				if (!advSearchVariable.isExtra()) {
					String sVariableId = advSearchVariable.getName();

					// The name is matched ignoring case, so "PROCDEFID" also loads the map. A
					// later procDefId entry with an empty value leaves the earlier map in place.
					if (advSearchVariable.getName().compareToIgnoreCase("procDefId") == 0) {
						ProcessData processData = new ProcessData();
						sProcessDefId = advSearchVariable.getValue();
						if (!Tools.isNullOrEmpty(sProcessDefId))
							mapProcessVariable = processData.getProcessVariableIdNameMap(sProcessDefId);
					}

					// Only entries whose active value equals "on", in any case, become rows; a
					// null active value is skipped.
					if (advSearchVariable.getActive() != null && advSearchVariable.getActive().compareToIgnoreCase("on") == 0) {

						// Example: "taskUser" is a fixed key, so its label comes from
						// hmNameProcVar. An id found in neither map gets a null label, read from
						// mapProcessVariable once it is loaded and from hmNameProcVar before that.
						if (!hmNameProcVar.containsKey(sVariableId) && mapProcessVariable != null) {
							String sVariableName = (String) mapProcessVariable.get(sVariableId);
							VariableDistinguishTable variable = new VariableDistinguishTable(sViewId, sVariableId, sVariableName, null, null, null, null);
							alViewVariableList.add(variable);
						} else {
							String value = hmNameProcVar.get(sVariableId);
							VariableDistinguishTable variable = new VariableDistinguishTable(sViewId, sVariableId, value, null, null, null, null);
							alViewVariableList.add(variable);
						}
					}

				}
			}

			// The showViewVariableList target reads the rows from this attribute.
			request.setAttribute("viewVariableList", alViewVariableList);
			return mapping.findForward("showViewVariableList");

		} catch (Exception e) {
			// Any exception, including a database failure, is logged and leads to disconnect
			// without the attribute being set.
			log.error(e.getMessage(), e);
			return mapping.findForward("disconnect");
		}
	}
}
