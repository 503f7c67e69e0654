/*
 * Logs the call and shows the process list view by forwarding to "showProcesses"; it reads nothing
 * from the request or form.
 */
package com.talrarex.struts.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.api.client.wfbase.BaseException;

/**
 * Widok procesow
 */
@Slf4j
public class ProcessesAction extends Action
{
	@Override
	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws BaseException 
		{	
			log.info("******************************ProcessesAction********************");
			
			// The view has no request attributes to rely on from this action.
			return mapping.findForward("showProcesses");
	}
	
}
