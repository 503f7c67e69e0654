package com.talrarex.struts.action;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.process.ProcessDataService;
import com.valdador.pwfl.workflow.process.ProcessDocumentClass;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.Generated;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * Zmiana przypisanych klas dokumentów do procesu
 *
 */

@Transactional
public class ChangeProcessDocumentClassTypeAction extends Action{

	@Generated private static final Logger log = LoggerFactory.getLogger(ChangeProcessDocumentClassTypeAction.class);

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.info("******************************ChangeProcessDocumentClassTypeAction********************");
		HttpSession session = request.getSession(false);
		if(session != null && session.getAttribute("username") != null) {
			String userName = (String)session.getAttribute("username");
			int rights = Authorization.checkRight(RightTreeBuilder
					.builder().system().admin().build(), userName, false, false);
			if(rights == 0) {
				String procTypeId = request.getParameter("procTypeId");
				String processDocClassType = request.getParameter("processDocClassType");
				ProcessDataService pds = SpringContext.getBean(ProcessDataService.class);
				pds.saveProcessData(procTypeId, "", "processDocClassType", processDocClassType);
				List<ProcessDocumentClass> allProcessDocClasses = ServiceFactory.getProcessService().getProcessDefDocumentClasses(procTypeId);
				if(!"selected".equals(processDocClassType)){
					ProcessService procService = ServiceFactory.getProcessService();
					allProcessDocClasses.forEach(pdc -> procService.deleteDocClassFromProcess(pdc.getId()));
					allProcessDocClasses.clear();
				}
				request.setAttribute("auditSuccess", true);
				request.setAttribute("message", MessageHelper.getMessage("Zmiany_zostaly_zapisane_pomyslnie"));
	        	request.setAttribute("messageType", "success");
				request.setAttribute("procTypeId", procTypeId);
				request.setAttribute("processDocClassType", processDocClassType);
				request.setAttribute("alProcessDocClasses", allProcessDocClasses);
				return mapping.findForward("showNewProcessDocumentClasses");
			} else {
				log.info("Nie uda\u0142o si\u0119 zmieni\u0107 przypisanych klas dokument\u00f3w do procesu z powodu braku uprawnie\u0144");
				return mapping.findForward("welcome");
			}
		} else {
			return mapping.findForward("disconnect");
		}
	}
}
