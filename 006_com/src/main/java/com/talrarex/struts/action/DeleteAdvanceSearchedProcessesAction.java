/*
 * Deletes, in one batch call, every process row returned by an advanced search cached in the
 * session, then shows the search page again. It rebuilds the criteria from the Base64 JSON form
 * cached under searchId, re-runs the search and its count query, and acts only when the count
 * matches the "amount" the page showed. All process ids are gathered, each with one delete-audit
 * entry, and passed together to ProcessService.deleteProcesses. The audits are logged only if that
 * call returns normally. The message and its type are held in locals and written to the session
 * once, just before control passes to AdvanceProcessSearchAction.
 */
package com.talrarex.struts.action;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.AdvanceSearchResult;
import com.talrarex.util.AdvanceVariableListComp;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.audit.AuditWrapper;
import com.valdador.pwfl.audit.builder.ManualAuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SharkUtils;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.dto.variable.search.AdvanceVariableFormBuilder;
import com.valdador.pwfl.web.dto.variable.search.SearchFormModelDto;
import com.valdador.pwfl.workflow.activity.sequential.cache.SearchFormCache;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.NotConnected;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteAdvanceSearchedProcessesAction extends Action {
	private static final Logger log = LoggerFactory.getLogger(DeleteAdvanceSearchedProcessesAction.class);
	/**
	 * The cache is read per session by the searchId request parameter; both beans are fetched from
	 * Spring when the action object is built.
	 */
	private final SearchFormCache searchFormCache = SpringContext.getBean(SearchFormCache.class);
	private final AdvanceVariableFormBuilder advanceVariableFormBuilder = SpringContext.getBean(AdvanceVariableFormBuilder.class);
	
	@Override
	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {		

	    AdvanceVariableForm[] searchVariable;
		log.debug("******************************DeleteAdvanceSearchedProcessesAction********************");

		HttpSession session = request.getSession(false);
		// message and messageType start as an empty error, so a blank searchId still stores
		// processaction=error with an empty message.
		String message = "";
		String messageType = "error";
		
		try {
			if (session == null || session.getAttribute("username") == null) {
				return mapping.findForward("welcome");
			}
			
			String userName = (String) session.getAttribute("username");
			String amount = request.getParameter("amount");
			String searchId = request.getParameter("searchId");
			if (StringUtils.isNotBlank(searchId)) {
				Optional<String> searchForm = searchFormCache.getValueFromCache(session, searchId);
				if (!searchForm.isPresent()) {
					// The outer catch turns this into the generic delete error; the same path
					// handles bad Base64, bad JSON and a non-numeric amount.
					throw new IllegalArgumentException("Search form is not cached");
				}
				byte[] decodedBytes = Base64.getDecoder().decode(searchForm.get().getBytes());
				String searchModelForm = new String(decodedBytes);
				SearchFormModelDto searchFormModelDto = new ObjectMapper().readValue(searchModelForm, SearchFormModelDto.class);
	
				searchVariable = advanceVariableFormBuilder.buildAdvanceFormVariables(searchFormModelDto);
				
				ArrayList alVariableList = new ArrayList();
				
				for (int i = 0; i<searchVariable.length; i++) {
					if(searchVariable[i]==null) break;
					
					alVariableList.add(searchVariable[i]);
					log.debug("" + searchVariable[i].getName() + ", " + searchVariable[i].getActive() + ", " + searchVariable[i].getValue() + ", " +
							searchVariable[i].getValue2() + ", " + searchVariable[i].getSortType() + ", " + searchVariable[i].getPosition());
				}
				
				// Sortowanie pozycji na liscie
				AdvanceVariableListComp avc = new AdvanceVariableListComp();
				Collections.sort(alVariableList, avc);
				

				int iMaxPageSize = 0;
				DBManagement dbm = new DBManagement();
				Vector vCountQuery = new Vector();	 
				
				int iCnt = 0;		
				// The search is expected to put the count query into the first slot of
				// vCountQuery. That slot is read only when rows came back, and a null result
				// counts as zero.
				ArrayList<AdvanceSearchResult> alResult = dbm.AdavanceProcessSearch(searchVariable, userName, 0, 0, 0, "", vCountQuery, true, request, null);
				if(alResult!=null) {
					String sCountQuery = (String)vCountQuery.get(0);		
					iMaxPageSize = dbm.getSizeAdavanceProcessSearch(searchVariable, userName, sCountQuery); 
				} else iMaxPageSize = 0;
	
				
				if(iMaxPageSize==0) {
					message = MessageHelper.getMessage("Zaden_proces_nie_zostal_usuniety");			
				} else if(iMaxPageSize != Integer.parseInt(amount)) {
					message = MessageHelper.getMessage("Wykryto_tryb_wielooknowy") + " " + MessageHelper.getMessage("Zaden_proces_nie_zostal_usuniety");
				} else {
					List<String> pIds = new ArrayList<>();

					List<AuditWrapper> audits = new ArrayList<>();
					String ip = StringUtils.defaultIfEmpty(request.getRemoteAddr(), ManualAuditBuilder.UNKNOWN);

					String viewId = request.getParameter("viewId");
					String operationSource = "";
					if (StringUtils.isNotBlank(viewId)) {
						UserSearchViewTable userSearchViewTable = new DBManagement().getUserSearchView(viewId);
						if (userSearchViewTable != null) {
							operationSource = userSearchViewTable.getViewName();
						}
					}

					// Rows are not deduplicated here: a process id that appears in two rows is
					// added to pIds twice, counted twice in iCnt and audited twice.
					for(int i = 0; i< alResult.size(); i++) {
						AdvanceSearchResult result = alResult.get(i);
						String sProcessId = result.getProcessId();
						pIds.add(sProcessId);

						iCnt++;

						// Audit parameters are gathered for every row before the batch delete is
						// called.
						Map<String, Object> params = buildDeleteProcessAuditParams(sProcessId, result.getProcessDefinitionId(), request, operationSource);
						buildDeleteProcessAudit(audits, params, ip, userName);
					}
					// From this action's side the batch succeeds or fails as a whole. Any
					// exception leaves the success message unset, logs no audits and sets
					// auditDeleteSuccess to false.
					try {
						ServiceFactory.getProcessService().deleteProcesses(pIds);
						messageType = "success";
						message = MessageHelper.getMessage("Liczba_usunietych_procesow") + ": " + iCnt;
						request.setAttribute("auditSuccess", true);
						audits.forEach(audit -> audit.log());
					} catch (Exception e1) {
						log.error("Can't delete process." + e1.getLocalizedMessage(), e1);
						message = MessageHelper.getMessage("Wystapil_blad_podczas_usuwania_procesow");
						request.setAttribute("auditDeleteSuccess", false);
					}
				} 					
			}

		} catch (Exception e) {
			log.error("Exception:" + e.getLocalizedMessage());
			message = MessageHelper.getMessage("Wystapil_blad_podczas_usuwania_procesow");
			request.setAttribute("auditDeleteSuccess", false);
		}
		
		// Reached on every path except the missing-session return, so the session always receives
		// the final status, such as a success count of 6.
		session.setAttribute("processaction", messageType);
		session.setAttribute("message", message);

		AdvanceProcessSearchAction advanceProcessSearchAction = new AdvanceProcessSearchAction();		
		return advanceProcessSearchAction.execute(mapping, form, request, response);
	}

	/**
	 * Returns the audit fields for one process; the name comes from the Shark execution
	 * administration and the package id from XpdlPackageManager. If a BaseException or
	 * NotConnected is thrown, every put is skipped and an empty map is returned, so the audit
	 * entry is still built but has no parameters.
	 */
	private Map<String, Object> buildDeleteProcessAuditParams(String processId, String processDefinitionId, HttpServletRequest request, String operationSource) {
		Map<String, Object> params = new HashMap<>();
		
    	try {
			WfProcess wfProcess = SharkUtils.getExecutionAdministration().getProcess(processId);
			String processName = wfProcess.name();
			String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(processDefinitionId);
			
			params.put("processId", processId);
			params.put("package_name", packageId);
			params.put("process_name", processName);
			params.put("processDefId", processDefinitionId);
			params.put("operation_source", operationSource);
			params.put("is_group_operation", "Tak");
		} catch (BaseException e) {
			log.error("Błąd podczas pobierania informacji o procesie: " + processId + "  " + e.getLocalizedMessage());
		} catch (NotConnected e) {
			log.error("Brak połączenia " + e.getMessage());
		}
    	
    	return params;
	}
	
	/**
	 * Creates one successful delete-process audit stamped with the current time and adds it to the
	 * caller's list; execute logs the list only after the batch delete succeeds.
	 */
	private void buildDeleteProcessAudit(List<AuditWrapper> audits, Map<String, Object> params, String ip, String userName) {
		AuditWrapper auditWrapper = ManualAuditBuilder.getInstance()
				.type(AuditTypes.AUDIT_DELETE_PROCESS)
				.success(true)
				.started(new Date())
				.username(userName)
				.ipAddress(ip)
				.params(params)
				.build();

		audits.add(auditWrapper);
	}
}
