/*
 * Deletes one parameter of the user's first operation panel, then reloads that panel's remaining
 * parameters, translates their labels and forwards to "showOperationPanelTable" with the list and
 * the user's page size. The deletion is refused by forwarding to "welcome" when the parameter
 * belongs to another panel, and requests without a username also go to "welcome".
 */
package com.talrarex.struts.action.operationPanel;

import com.talrarex.database.operationPanel.OperationPanelMethods;
import com.talrarex.database.operationPanel.OperationPanelParametersTable;
import com.talrarex.database.operationPanel.OperationPanelTable;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.util.UsersManagement;
import com.talrarex.util.menuitem.MenuTabCache;
import com.talrarex.util.operationPanel.OperationPanelView;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteOperationPanelParameterAction extends Action {

	public DeleteOperationPanelParameterAction() {
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
		HttpSession session = request.getSession(false);
		if (session != null && session.getAttribute("username") != null) {
			I18NCustom customi18n = new I18NCustom(request);
			ArrayList<OperationPanelView> alOperationPanelParams = null;
			String sUserName = (String) session.getAttribute("username");		
			String sParameterId = request.getParameter("parameterId");
			
			// Stays empty when the user has no panel, so any parameter that is found then fails
			// the ownership check below.
			String sPanelId= "";
			OperationPanelTable operationPanelTable = OperationPanelMethods.getFirstOperationPanelForUser(sUserName);
			if ( operationPanelTable != null ) {
				sPanelId = operationPanelTable.getId().toString();
			}
			
			OperationPanelParametersTable operationPanelParameters = OperationPanelMethods.getOperationPanelParameters(Long.valueOf(sParameterId));
			// A parameter id that is not found passes this check, and the delete below still runs
			// with it.
			if (operationPanelParameters != null && !operationPanelParameters.getOperation_panel().getId().toString().equals(sPanelId)) {
				return mapping.findForward("welcome");
			}
			OperationPanelMethods.deleteOperationPanelParameters(Long.valueOf(sParameterId));
			alOperationPanelParams = OperationPanelView.GetAllOperationPanelView(request, sPanelId);
			
			// When the panel has no parameters left, the user's cached menu tabs are cleared; the
			// save action clears them when the count reaches one.
			if (alOperationPanelParams.isEmpty()) {
				MenuTabCache.clear(sUserName);
			}
			
			// Stored element view names and names are used as message keys and replaced in place
			// with their translations.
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
