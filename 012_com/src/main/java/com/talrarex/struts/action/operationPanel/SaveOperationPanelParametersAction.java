/*
 * Adds a parameter to the user's first operation panel, or changes an existing one, from the
 * submitted form, then reloads the panel's parameters, translates their labels and forwards to
 * "showOperationPanelTable" with a success message. The form's panel id must match the user's
 * first panel and, when editing, the parameter must belong to that panel; otherwise, or without a
 * logged-in user, it forwards to "welcome". The form's type value carries the type and an optional
 * parameter joined by a pipe.
 */
package com.talrarex.struts.action.operationPanel;

import com.talrarex.database.operationPanel.OperationPanelMethods;
import com.talrarex.database.operationPanel.OperationPanelParametersTable;
import com.talrarex.database.operationPanel.OperationPanelTable;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.struts.form.operationPanel.OperationPanelParametersForm;
import com.talrarex.util.Tools;
import com.talrarex.util.UsersManagement;
import com.talrarex.util.menuitem.MenuTabCache;
import com.talrarex.util.operationPanel.OperationPanelView;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveOperationPanelParametersAction extends Action {

	public SaveOperationPanelParametersAction() {
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
		HttpSession session = request.getSession(false);
		// getSession(false) returns null instead of creating a session, so the username is read
		// only when one exists.
		String sUserName = session != null ? (String) session.getAttribute("username") : null;
		if (session != null && sUserName != null) {
			I18NCustom customi18n = new I18NCustom(request);
			OperationPanelParametersForm operationPanelParametersForm = (OperationPanelParametersForm) form;
			String sFullType = "";
			String sType = "";
			String sParam = "";
			String sPanelId= operationPanelParametersForm.getPanelId();
			OperationPanelTable operationPanelTable = OperationPanelMethods.getFirstOperationPanelForUser(sUserName);
			// Only the user's first panel can be changed; a user with no panel is sent to welcome.
			if (operationPanelTable == null || !operationPanelTable.getId().toString().equals(sPanelId)) {
				return mapping.findForward("welcome");
			}
			String sSource = request.getParameter("source");
			String sParameterId = request.getParameter("parameterId");

			sFullType = operationPanelParametersForm.getTypeParameter();
			// The pipe is escaped because split takes a regular expression: "A|B" gives type A and
			// parameter B, "A" gives type A and an empty parameter, and any part after a second
			// pipe is dropped.
			String[] asTempTypes = sFullType.split("\\|");
			sType = asTempTypes[0];
			if (asTempTypes.length > 1) {			
				sParam = asTempTypes[1];
			}
					
			// Editing happens only when source equals ChangePanelParameter ignoring case and a
			// parameter id is given; every other request adds a new element.
			if (!Tools.isNullOrEmpty(sSource) && sSource.compareToIgnoreCase("ChangePanelParameter") == 0 && !Tools.isNullOrEmpty(sParameterId)) {	
				OperationPanelParametersTable operationPanelParameters = OperationPanelMethods.getOperationPanelParameters(Long.valueOf(sParameterId));
				// Ids are compared with equals, so the edited parameter must hang off the same
				// panel that passed the check above.
				if (!operationPanelTable.getId().equals(operationPanelParameters.getOperation_panel().getId())) {
					return mapping.findForward("welcome");
				}
				// Every editable field is overwritten, so a type without a pipe clears the stored
				// parameter.
				operationPanelParameters.setIs_count(operationPanelParametersForm.getIsCounted());
				operationPanelParameters.setName(operationPanelParametersForm.getName());
				operationPanelParameters.setParams(sParam);
				operationPanelParameters.setType(sType);	
				operationPanelParameters.setPosition(operationPanelParametersForm.getPosition());
				OperationPanelMethods.changeOperationPanelParameters(operationPanelParameters);
				request.setAttribute("message", MessageHelper.getMessage("Element_zostal_zmieniony"));	
				request.setAttribute("messageType", "success");		
			} else {
				// sPanelId parses as a number here because it already matched the panel's id
				// string above.
				OperationPanelMethods.addOperationPanelParameters(new Long(sPanelId), operationPanelParametersForm.getName(), 
						sType, sParam, operationPanelParametersForm.getIsCounted(), operationPanelParametersForm.getPosition());
				request.setAttribute("message", MessageHelper.getMessage("Nowy_element_zostal_dodany"));	
				request.setAttribute("messageType", "success");		
			}
			
			ArrayList<OperationPanelView> alOperationPanelParams = OperationPanelView.GetAllOperationPanelView(request, sPanelId);

			// A count of one means the panel now holds exactly one element, as after adding the
			// first, so the user's cached menu tabs are cleared; editing a sole element also
			// clears them.
			if (alOperationPanelParams.size() == 1) {
				MenuTabCache.clear(sUserName);
			}
			
			// Labels are used as message keys and replaced in place with their translations before
			// display.
			for (OperationPanelView operationPanelView : alOperationPanelParams) {
				operationPanelView.setElementViewName(customi18n.getString(operationPanelView.getElementViewName()));
				operationPanelView.setName(customi18n.getString(operationPanelView.getName()));
			}
			
			request.setAttribute("alOperationPanelParams", alOperationPanelParams);
			request.setAttribute("pageSize", UsersManagement.getUserDefinedPageSize(sUserName));		
			return mapping.findForward("showOperationPanelTable");
		} else {
			return mapping.findForward("welcome");
		}

	}
}
