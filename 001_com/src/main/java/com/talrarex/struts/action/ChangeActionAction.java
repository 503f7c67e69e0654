/*
 * Saves edits to a document-class action. The form is validated with ActionVerifier before
 * anything is written. On failure the edit page is refilled, depending on the stored action's
 * type, with either the script URL or the process with its indices and variables. On success the
 * form's fields are copied onto the stored action and saved. The class's action list is then
 * reloaded with translated labels and shown. Without a session the request goes to "welcome".
 */
package com.talrarex.struts.action;

import com.talrarex.database.ActionTable;
import com.talrarex.database.DBManagement;
import com.talrarex.database.IndexTable;
import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.AddActionForm;
import com.talrarex.util.ActionVerifier;
import com.talrarex.util.ActivityVariable;
import com.talrarex.util.IdxVarConnection;
import com.talrarex.util.ProcesType;
import com.talrarex.util.SearchProcessVariable;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ChangeActionAction extends Action 
{
	public ActionForward execute (ActionMapping mapping, ActionForm form,
			  HttpServletRequest request, HttpServletResponse response)
	{
		AddActionForm addActionForm = (AddActionForm) form;

		String docclassId = request.getParameter("docclassId");
		String actionId = request.getParameter("actionId");
		
		String sValue = "";
		
		String actionName =addActionForm.getActionName();


		HttpSession session = request.getSession(false);
    	if(session != null && session.getAttribute("username") != null)
    	{
    		I18N i18n = new I18N(request);
			
			DBManagement dbm = new DBManagement();
			
			ActionTable action = dbm.getAction(actionId);
			
			// Validation runs before any write, so a failed check leaves the stored action
			// untouched.
			ActionVerifier av = new ActionVerifier(addActionForm, i18n, action.getActionName(), false);
			
			if(!av.isSuccess())
			{
				request.setAttribute("actionId", actionId);
				request.setAttribute("addActionForm", addActionForm);
				
				// The stored type, not the form's, picks the branch: "runScript" in any case means
				// a script URL, and any other type is treated as a process.
				if(action.getActionType().compareToIgnoreCase("runScript") == 0)
				{
					addActionForm.setActionURL(action.getActionValue());
					request.setAttribute("actionURL", action.getActionValue());
				}
				else
				{
					addActionForm.setActionProcess(action.getActionValue());
					List<ProcesType> alProcTypes = SearchProcessVariable.SearchProcessesTypes(request);
					IdxVarConnection idxVarCon = new IdxVarConnection(docclassId, action.getActionValue());
					ArrayList<IndexTable> alIndecies = idxVarCon.getAlIndecies();
					ArrayList<ActivityVariable> alVariables = idxVarCon.getAlVariables();
					
					// actionValue2 holds "indexId=value" pairs joined by "&". For "12=abc&15=x"
					// the map is {12:"abc", 15:"x"}. A pair such as "12=" or "7" gives one part
					// and is skipped, and for "a=b=c" only "b" is kept.
					String sValues = action.getActionValue2();
					if( sValues == null || sValues.isEmpty() )
					{
						//do nothing
					}
					else
					{
						String sSets[] = sValues.split("&");
						HashMap hmMapping = new HashMap();
						for(int j = 0; j < sSets.length; j++)
						{
							String sSet[] = sSets[j].split("=");
							if(sSet.length > 1)
								hmMapping.put(sSet[0], sSet[1]);
						}
						// Each index takes its default from the map by its id as a string. An
						// index missing from the map gets null.
						for(int z = 0; z < alIndecies.size(); z++)
						{
							IndexTable index = alIndecies.get(z);
							String sDefValue = (String)hmMapping.get(index.getId().toString());
							index.setIndexDefaultValue(sDefValue);
						}
					}
					
					request.setAttribute("alIndecies",alIndecies);
					request.setAttribute("alVariables",alVariables);
					
					request.setAttribute("procTypes",alProcTypes);
				}
	
				request.setAttribute("message", av.getErrorMessage());
				request.setAttribute("messageType", "error");
				
				return mapping.findForward("showChangeAction");
			}
			
			// The stored value is taken from the form's process field.
			sValue = addActionForm.getActionProcess();
			
			ActionTable actionTable = dbm.getAction(actionId);
			// The id is replaced with the form's actionId. A non-numeric value makes new Long
			// throw NumberFormatException.
			actionTable.setId(new Long(addActionForm.getActionId()));
			actionTable.setActionName(actionName);
			
			
			actionTable.setActionSource(addActionForm.getActionSource());
			actionTable.setActionType(addActionForm.getActionType());
			actionTable.setActionValue(sValue);
			actionTable.setActionValue2(addActionForm.getValues());
			// Boolean.valueOf yields true only for "true" in any case; null or any other text
			// gives false.
			actionTable.setInvokeForNewVersion(Boolean.valueOf(addActionForm.getInvokeForNewVersion()));
			
			dbm.changeAction(actionTable);
			
			//pobieranie danych do wyswietlenia
			ActionsAction actionsAction = new ActionsAction();
			// The list is fetched after changeAction, so it includes the edit just saved.
			ArrayList<ActionTable> alActions = actionsAction.GetActions(request, docclassId);
			
			// Type and source codes are replaced by translated text on the listed objects shown to
			// the page.
			for (ActionTable oneAction : alActions) {
				oneAction.setActionType(i18n.getString(oneAction.getActionType()));
				oneAction.setActionSource(i18n.getString(oneAction.getActionSource()));
	
			}
			request.setAttribute("alActions", alActions);
			//ustawienie success w audit loggerze w action forwardzie
			request.setAttribute("auditSuccess", true);
			request.setAttribute("message", MessageHelper.getMessage("Akcja_zostala_zmieniona"));
			request.setAttribute("messageType", "success");
			
			return mapping.findForward("showNewAction");
    	}
    	else
    	{
    		// A missing session or username goes to "welcome", and no database access is made.
    		return mapping.findForward("welcome");
    	}
	}
}
