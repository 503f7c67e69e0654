/*
 * Saves the name and description of the logged-in user's operation panel, updating the user's
 * first panel or adding a new one when none exists. It then reloads all of that user's search
 * views and runs each view's name, description and source through translation. Finally it forwards
 * to the view list page with a success message and the user's page size.
 */
package com.talrarex.struts.action.operationPanel;

import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.database.operationPanel.OperationPanelMethods;
import com.talrarex.database.operationPanel.OperationPanelTable;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.struts.form.operationPanel.OperationPanelForm;
import com.talrarex.util.UsersManagement;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveOperationPanelAction extends Action {
  public ActionForward execute(ActionMapping mapping,
          ActionForm form,
          HttpServletRequest request,
          HttpServletResponse response)
  {
	  HttpSession session = request.getSession(false);
		// A missing session or username redirects to welcome before any write happens.
		if(session == null||session.getAttribute("username")==null)
		{
			return mapping.findForward("welcome");
		}
	
	  String sUserName = (String) session.getAttribute("username");
	  
	  OperationPanelForm operationPanelForm = (OperationPanelForm) form;
	  String sPanelName = operationPanelForm.getPanelName();
	  String sPanelDescription = operationPanelForm.getPanelDescription();
	  
	  OperationPanelTable operationPanelTable = OperationPanelMethods.
			  		getFirstOperationPanelForUser(sUserName); 
			  		
	  // Only the first panel is edited, and any other panels of the same user stay unchanged.
	  if (operationPanelTable == null)
	  {
		  OperationPanelMethods.addOperationPanel(sPanelName, sPanelDescription, 
				  					sUserName);
	  }
	  else
	  {
		  operationPanelTable.setName(sPanelName);
		  operationPanelTable.setDescription(sPanelDescription);
		  OperationPanelMethods.changeOperationPanel(operationPanelTable);
	  }
	  
	  DBManagement dbm = new DBManagement();
		ArrayList<UserSearchViewTable> alUserViews = 
				dbm.GetAllUserSearchViewsForUserWithType(sUserName, "all");
		
		I18NCustom customi18n = new I18NCustom(request);
		
		// Translation happens on the loaded objects in place, replacing each stored name,
		// description and source with its translated text before the list is handed to the page.
		for (UserSearchViewTable userView : alUserViews)
		{
			userView.setViewName(customi18n.getString(userView.getViewName()));                      
			userView.setViewDescr(customi18n.getString(userView.getViewDescr()));            
			userView.setSource(MessageHelper.getMessage(userView.getSource()));
		}
		
		// The message is resolved from its key here, and messageType is set to success alongside
		// it.
		request.setAttribute("message", MessageHelper.getMessage("Zmiany_zostaly_zapisane_pomyslnie"));
		request.setAttribute("messageType", "success");
		request.setAttribute("alUserViews",alUserViews);
		request.setAttribute("pageSize", UsersManagement.getUserDefinedPageSize(sUserName));
	  
	  return mapping.findForward("showUserViewList");
  }
}
