/*
 * Handles a request to show document views by passing the process type id from the request on to
 * the view and forwarding to the "showDocumentViews" mapping.
 */
package com.talrarex.struts.action.documentViews;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

@Slf4j
public class DocumentViewsAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		
		log.info("****************************** DocumentViewsAction ********************");
		
		// The value is read from the procTypeId parameter but stored as the processTypeId
		// attribute; when the parameter is absent, null is stored.
		request.setAttribute("processTypeId", request.getParameter("procTypeId"));
		
		return (mapping.findForward("showDocumentViews"));
	}
}
