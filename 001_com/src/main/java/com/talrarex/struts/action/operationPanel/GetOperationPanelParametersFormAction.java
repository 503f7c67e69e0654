/*
 * Fills the form for adding or editing one element of the logged-in user's operation panel. It
 * first makes sure the user has a panel, creating an empty one if needed, and stores that panel's
 * id in the form. When source is ChangePanelParameter and a parameterId is given, the stored
 * element is loaded and its fields are copied into the form. In that case the edit markers are
 * also set as request attributes; otherwise the form is shown empty for a new element.
 */
package com.talrarex.struts.action.operationPanel;

import com.talrarex.database.operationPanel.OperationPanelMethods;
import com.talrarex.database.operationPanel.OperationPanelParametersTable;
import com.talrarex.database.operationPanel.OperationPanelTable;
import com.talrarex.struts.form.operationPanel.OperationPanelParametersForm;
import com.talrarex.util.Tools;
import com.talrarex.util.operationPanel.OperationPanelView;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetOperationPanelParametersFormAction extends Action {
  public ActionForward execute(ActionMapping mapping,
          ActionForm form,
          HttpServletRequest request,
          HttpServletResponse response)
  {
	  
	  OperationPanelParametersForm operationPanelParametersForm = 
			  (OperationPanelParametersForm) form;
	  
	  HttpSession session = request.getSession(false);
		if(session == null||session.getAttribute("username")==null)
		{
			return mapping.findForward("welcome");
		}
	  String sUserName = (String) session.getAttribute("username");
	  
	  String sSource = request.getParameter("source");
	  String sParameterId = request.getParameter("parameterId");
	  
	  OperationPanelTable operationPanelTable = getUserOperationalPanel(sUserName);
	  // The panel id travels in the form so the save step can check it against the user's first
	  // panel.
	  operationPanelParametersForm.setPanelId(operationPanelTable.getId().toString());

	  // compareToIgnoreCase(...) == 0 is a case-insensitive equality test, so any casing of
	  // ChangePanelParameter selects edit mode, and Long.valueOf throws NumberFormatException for
	  // a non-numeric id.
	  if (!Tools.isNullOrEmpty(sSource) &&  
			  (sSource.compareToIgnoreCase("ChangePanelParameter") == 0) && 
			  !Tools.isNullOrEmpty(sParameterId))
	  {
		  OperationPanelParametersTable operationPanelParameters = 
				  OperationPanelMethods.getOperationPanelParameters(
						  Long.valueOf(sParameterId));
		  
		  String sElementViewName = OperationPanelView.
		  		GetElementViewName(operationPanelParameters.getType(), 
		  		operationPanelParameters.getParams());
		  
		  operationPanelParametersForm.setTypeParameterName(sElementViewName);
		  
		  // The form holds type and params joined by a pipe, so type A with params B becomes A|B,
		  // and the save action splits this value on the pipe back into the two parts.
		  operationPanelParametersForm.
		  		setTypeParameter(operationPanelParameters.getType().
		  		concat("|").concat(operationPanelParameters.getParams()));
		  operationPanelParametersForm.setPosition(operationPanelParameters.getPosition());
		  operationPanelParametersForm.setName(operationPanelParameters.getName());
		  
		  String sType = OperationPanelView.GetElementTypeViewById(operationPanelParameters.getType());
		  operationPanelParametersForm.setType(sType);
		  operationPanelParametersForm.setIsCounted(operationPanelParameters.getIs_count());
		  
		  // These attributes pass the edit mode, count flag and element id to the view.
		  request.setAttribute("isCounted", operationPanelParameters.getIs_count());
		  request.setAttribute("source", "ChangePanelParameter");
		  request.setAttribute("parameterId", operationPanelParameters.getId().toString());
	  }
	  
	  return mapping.findForward("showOperationPanelParametersForm");
  }
  /**
   * Returns the user's first panel. When none exists it adds one with empty name and description
   * and reads it back, so the caller gets a panel carrying its stored id.
   */
  private OperationPanelTable getUserOperationalPanel(String sUserName)
  {
	  OperationPanelTable operationPanelTable = OperationPanelMethods.
	  		getFirstOperationPanelForUser(sUserName);
	  if (operationPanelTable == null)
	  {
		  OperationPanelMethods.addOperationPanel("", "", sUserName);
		  operationPanelTable = OperationPanelMethods.
		  		getFirstOperationPanelForUser(sUserName);
	  }
	  
	  return operationPanelTable;
  }
}
