package com.talrarex.struts.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

@Slf4j
public class ProcessProtectionAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request, HttpServletResponse response) 
		{	
			log.info("******************************ProcessProtectionAction********************");
			// Copies the procTypeId request parameter into a request attribute for the
			// showProcessProtections view; a missing parameter stores null.
			request.setAttribute("procTypeId", request.getParameter("procTypeId"));
			return mapping.findForward("showProcessProtections");
	}
	
}
