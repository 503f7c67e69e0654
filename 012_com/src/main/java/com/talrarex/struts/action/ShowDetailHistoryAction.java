/*
 * Shows the history of one activity in a process instance. It takes the activity and process ids
 * from request parameters, falling back to values saved in the session. It checks the user's right
 * to view that history, then reads the definition ids and the XPDL package inside a Shark
 * transaction. It puts these, the process name, the translated activity name, the history record,
 * the built history form and the public system parameters, as escaped JSON, onto the request for
 * "taskhistory". When no user is logged in, the ids are saved in the session with an externalClick
 * marker so the link can be resumed after login.
 */
package com.talrarex.struts.action;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.util.HistoryVariable;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.administration.configuration.SystemParameter;
import com.valdador.pwfl.administration.configuration.SystemParameterFinder;
import com.valdador.pwfl.i18n.xpdl.PackageTranslationHelper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.dto.administration.SystemParameterDto;
import com.valdador.pwfl.workflow.CheckActivityAccess;
import com.valdador.pwfl.workflow.form.FormBuilderService;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.SneakyThrows;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.client.wfservice.AdminMisc;

public class ShowDetailHistoryAction extends Action
{

	public static Logger log = Logger.getLogger(ShowDetailHistoryAction.class);
	/**
	 * Last-resort ids, used when neither the request nor the session supplies both ids. Nothing in
	 * this class assigns them, so they stay empty strings unless set from outside.
	 */
	public String m_histActivityId = "";
	public String m_processKey = "";
	/**
	 * Resolved from the Spring context once, when the class is loaded, and shared by every
	 * request.
	 */
	private static CheckActivityAccess checkActivityAccess = SpringContext.getBean(
			CheckActivityAccess.class);
	/**
	 * One shared mapper, reused for each serialisation in getSystemParametersJson.
	 */
	private static ObjectMapper mapper = new ObjectMapper(); 

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception
	{

		log.debug("******************************ShowDetailHistoryAction********************");
		//Pobieranie sesji
		HttpSession session = request.getSession(false);
		String histActivityId = request.getParameter("histActivityId");
		String processKey = request.getParameter("ProcessId");
		String devMode = request.getParameter("devMode");
		// Null when there is no session. This sends the request to the branch that saves the ids
		// and forwards to "welcome".
		String username = session != null ? (String)session.getAttribute("username") : null;
		request.setAttribute("activeTab", "ShowWorkListAction.do");
		
		// Both the "histActivityId"/"ProcessId" names and the "activityId"/"processId" names are
		// accepted.
		if(histActivityId == null)
		{
			histActivityId = request.getParameter("activityId");
		}
		if(processKey == null)
		{
			processKey = request.getParameter("processId");
		}
		// If either id is missing, both are replaced by the session values, even the one the
		// request did supply.
		if((histActivityId == null || processKey == null) && session != null)
		{
			histActivityId = (String) session.getAttribute("histActivityId");
			processKey = (String) session.getAttribute("ProcessId");
			log.debug("SESSION");
		}

		if(session != null && username != null)
		{
			String sExternalClick = (String)session.getAttribute("externalClick");
			
			// The marker means the ids were saved by the not-logged-in branch. They are cleared
			// once here so later requests do not pick them up again, while the local variables
			// keep this request's values.
			if(sExternalClick != null && sExternalClick.compareToIgnoreCase("ShowDetailHistory") == 0)
			{
				session.setAttribute("externalClick", null);
				session.setAttribute("histActivityId", null);
				session.setAttribute("ProcessId", null);
				
			}
			if(histActivityId == null || processKey == null)
		  	{
		  		 histActivityId = this.m_histActivityId;
		  		 processKey = this.m_processKey;
		  	}
			
			log.debug("histActivityId: "+histActivityId+" processKey: "+processKey);
			// When access is denied, the check puts an error message on the request and the error
			// page is shown instead.
			if(!checkActivityAccess.validateIfUserAllowedToViewActivityHistoryAndSetErrorMessage(
					request, username, processKey, histActivityId)) {
				return mapping.findForward("showErrorMessage");
			}
			
			HistoryVariable activityHistory = HistoryVariable.getActivityHistory(processKey, histActivityId);
			FormBuilderService formBuilderService = SpringContext.getBean(FormBuilderService.class);
			// The three lookups share one transaction, which is committed on success. On failure,
			// Shark caches are emptied, the transaction is rolled back and the exception is
			// rethrown. The finally block clears the transaction in every case.
			SharkTransaction sharkTransaction = Shark.getInstance().createTransaction();
			String processDefId = "";
			String activityDefId = "";
			org.enhydra.shark.xpdl.elements.Package pack = null;
			try {
				AdminMisc adminMisc = Shark.getInstance().getAdminInterface().getAdminMisc();
				processDefId = adminMisc.getProcessDefinitionId(sharkTransaction, processKey);
				activityDefId = adminMisc.getActivityDefinitionId(sharkTransaction, processKey, histActivityId);
				pack = XpdlPackageManager.getInstance().getPackageByProcessId(sharkTransaction, processKey);
				sharkTransaction.commit();
			} catch (Exception e) {
				if (sharkTransaction != null) {
					try {
						Shark.getInstance().emptyCaches(sharkTransaction);
						sharkTransaction.rollback();
					} catch (TransactionException te) {
						log.error(te.getMessage(), te);
					}
				}
				throw e;
			} finally {
				if (sharkTransaction != null) {
					SharkFunctions.ClearSharkTransaction(sharkTransaction);
				}
			}
			// The process is loaded through the service layer, outside the Shark transaction
			// above.
			com.valdador.pwfl.workflow.process.Process process = ServiceFactory.getProcessService().getProcess(processKey);
			
			request.setAttribute("processId", processKey);
			request.setAttribute("processDefId", processDefId);
			request.setAttribute("activityId", histActivityId);
			request.setAttribute("activityDefId", activityDefId);
			request.setAttribute("processName", process.getName());
			// The activity name is translated using the package id together with the process and
			// activity definition ids.
			request.setAttribute("activityName", PackageTranslationHelper.getActivityName(pack.getId(),
					processDefId, activityDefId));
			request.setAttribute("packageId", pack.getId());
			request.setAttribute("packageVersion", pack.getInternalVersion());
			
			request.setAttribute("activityHistory", activityHistory);
			request.setAttribute("valdadorForm", formBuilderService.buildHistory(processKey, histActivityId));
			// Boolean.valueOf gives true only for a case-insensitive "true". A missing devMode
			// parameter gives false.
			request.setAttribute("devMode", Boolean.valueOf(devMode).booleanValue());
			request.setAttribute("auditSuccess", true);
			request.setAttribute("systemParameters", getSystemParametersJson());

			return mapping.findForward("taskhistory");
		}
		else
		{
			if(session != null)
			{
				session.setAttribute("externalClick", "ShowDetailHistory");
				session.setAttribute("histActivityId", histActivityId);
				session.setAttribute("ProcessId", processKey);
			}
			//Wyrzuca na ekran strone
			return mapping.findForward("welcome");
		}
	}
	
	@SneakyThrows
	private String getSystemParametersJson() {
		SystemParameterFinder finder = SpringContext.getBean(SystemParameterFinder.class);
		List<SystemParameter> parameters = finder.getPublicSystemParameters();
		List<SystemParameterDto> parametersDto = parameters.stream().map(param -> SystemParameterDto.create(param)).sorted().collect(Collectors.toList());
		String json = mapper.writeValueAsString(parametersDto);
		return StringEscapeUtils.escapeJavaScript(json);
	}
}
