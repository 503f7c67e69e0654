/*
 * Prepares the operation panel edit form for the logged-in user. It looks up that user's panels by
 * example and, when one exists, copies its name and description into the form before forwarding to
 * the form page.
 */
package com.talrarex.struts.action.operationPanel;

import com.talrarex.database.operationPanel.OperationPanelMethods;
import com.talrarex.database.operationPanel.OperationPanelTable;
import com.talrarex.struts.form.operationPanel.OperationPanelForm;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetOperationPanelFormAction extends Action {
	
  public ActionForward execute(ActionMapping mapping,
          ActionForm form,
          HttpServletRequest request,
          HttpServletResponse response)
  {
	  HttpSession session = request.getSession(false);
		// A missing session or username sends the request to the welcome forward, and
		// getSession(false) keeps this check from creating a session.
		if(session == null||session.getAttribute("username")==null)
		{
			return mapping.findForward("welcome");
		}
		
		String sUserName = (String) session.getAttribute("username");
		
		OperationPanelForm operationPanelForm = (OperationPanelForm) form;

		
		// The example carries only the user name, with the first two constructor arguments null.
		OperationPanelTable operationPanelExample = new OperationPanelTable(null, null, sUserName);
		List<OperationPanelTable> alOperationPanels = 
				OperationPanelMethods.getOperationPanelByExample(operationPanelExample);
		// With no panel found the form keeps its current values; with several, only the first is
		// used.
		if (alOperationPanels.size() > 0)
		{
			OperationPanelTable operationPanelTable = alOperationPanels.get(0);
			operationPanelForm.setPanelName(operationPanelTable.getName());
			operationPanelForm.setPanelDescription(operationPanelTable.getDescription());
		}
	  
	  return mapping.findForward("showOperationPanelForm");
  }
}
