/*
 * Aborts the processes matched by an advanced search that was cached in the session, then shows
 * the search page again. execute rebuilds the search criteria from the Base64 JSON form cached
 * under the searchId parameter and re-runs the search and its count query through DBManagement. It
 * goes on only when the new count equals the "amount" the page was showing. Each distinct process
 * id is aborted through ProcessService on its own, one abort audit entry is collected per success,
 * and the collected audits are logged after the loop. The result goes into the session attributes
 * "processaction" and "message", and control then passes to AdvanceProcessSearchAction unless
 * there is no logged-in session.
 */
package com.talrarex.struts.action;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.AdvanceSearchResult;
import com.talrarex.util.AdvanceVariableListComp;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.audit.AuditWrapper;
import com.valdador.pwfl.audit.builder.ManualAuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.dto.variable.search.AdvanceVariableFormBuilder;
import com.valdador.pwfl.web.dto.variable.search.SearchFormModelDto;
import com.valdador.pwfl.workflow.activity.sequential.cache.SearchFormCache;
import com.valdador.pwfl.workflow.process.Process;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbortAdvanceSearchedProcessesAction extends Action {
	private static final Logger log = LoggerFactory.getLogger(AbortAdvanceSearchedProcessesAction.class);
	/**
	 * These beans are looked up once, when the action is created, so the Spring context must be up
	 * before this action is first used.
	 */
	private final SearchFormCache searchFormCache = SpringContext.getBean(SearchFormCache.class);
	private final AdvanceVariableFormBuilder advanceVariableFormBuilder = SpringContext.getBean(AdvanceVariableFormBuilder.class);

	@Override
	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {

		log.debug("******************************AbortAdvanceSearchedProcessesAction********************");
	    AdvanceVariableForm[] searchVariable;
		
		// getSession(false) does not create a session, so a request without one gets null here and
		// is sent to the welcome forward below instead of running the search.
		HttpSession session = request.getSession(false);
		
		I18N oMessage = new I18N(request);
		try {
			if (session == null || session.getAttribute("username") == null) {
				return mapping.findForward("welcome");
			}
			
			String userName = (String) session.getAttribute("username");
			String amount = request.getParameter("amount");
			String searchId = request.getParameter("searchId");
			// A blank searchId skips all the work and sets no message, but the request still falls
			// through to the search page at the end.
			if (StringUtils.isNotBlank(searchId)) {
				Optional<String> searchForm1 = searchFormCache.getValueFromCache(session, searchId);
				if (!searchForm1.isPresent()) {
					// This exception, like undecodable Base64 or JSON below, is caught by the
					// outer handler and reported as the generic abort error message.
					throw new IllegalArgumentException("Search form is not cached");
				}
				byte[] decodedBytes = Base64.getDecoder().decode(searchForm1.get().getBytes());
				// The decoded bytes are turned into text with the platform default charset.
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
				// Besides returning result rows, this call is expected to put the count query into
				// the first slot of vCountQuery. That slot is read back only when rows came back,
				// and a null result leaves the count at zero.
				ArrayList<AdvanceSearchResult> alResult = dbm.AdavanceProcessSearch(searchVariable, userName, 0, 0, 0, "", vCountQuery, true, request, null);
				if(alResult!=null) {
					String sCountQuery = (String)vCountQuery.get(0);		
					iMaxPageSize = dbm.getSizeAdavanceProcessSearch(searchVariable, userName, sCountQuery); 
				} else iMaxPageSize = 0;
	
				
				if(iMaxPageSize==0) {
					session.setAttribute("processaction", "error");
					session.setAttribute("message", oMessage.getString("Zaden_proces_nie_zostal_usuniety"));	
				} else if(iMaxPageSize != Integer.parseInt(amount)) {
					session.setAttribute("processaction", "error");
					session.setAttribute("message", oMessage.getString("Wykryto_tryb_wielooknowy") + " " + oMessage.getString("Zaden_proces_nie_zostal_usuniety"));
				} else {				
					int iCnt = 0;
					int iCntErr = 0;

					List<AuditWrapper> audits = new ArrayList<>();
					// An empty or null remote address is recorded in the audit as
					// ManualAuditBuilder.UNKNOWN.
					String ip = StringUtils.defaultIfEmpty(request.getRemoteAddr(), ManualAuditBuilder.UNKNOWN);

					String viewId = request.getParameter("viewId");
					String operationSource = "";
					// operationSource stays empty when no viewId is given or no saved view matches
					// it; it is only copied into each audit entry.
					if (StringUtils.isNotBlank(viewId)) {
						UserSearchViewTable userSearchViewTable = dbm.getUserSearchView(viewId);
						if (userSearchViewTable != null) {
							operationSource = userSearchViewTable.getViewName();
						}
					}

					ProcessService processService = ServiceFactory.getProcessService();
					// Result rows can repeat a process id, so the ids are collapsed into a set and
					// each process is aborted once; the set has no defined order.
					Set<String> processesIds = alResult.stream()
							.map(result -> result.getProcessId())
							.collect(Collectors.toSet());
					for (String processId : processesIds) {
							// Each process is handled in its own try block, so one failure is
							// counted and logged while the remaining processes are still tried.
							try {
								Process process = processService.getProcess(processId, new String[]{"processDefinition"});
								log.debug("Deleting process:" + processId);
								processService.abort(processId);
								iCnt++;

								// If building the audit parameters fails after the abort has
								// already gone through, the process is counted in both iCnt and
								// iCntErr and gets no audit entry.
								Map<String, Object> params = buildAbortProcessAuditParams(processId, process, request, operationSource);
								buildAbortProcessAudit(audits, params, ip, userName);
							} catch (Exception e1) {
								iCntErr++;
								log.warn("Can't abort processes." + e1.getLocalizedMessage());
							}					
					}
					// Audits are written only after the loop, one per process whose abort and
					// parameter building both succeeded.
					audits.forEach(audit -> audit.log());
					// Success is reported even when some aborts failed; the message then carries
					// both counts, so five processes with one failure show 4 aborted and 1 not
					// abortable.
					session.setAttribute("processaction", "success");
					String msg;
					if(iCntErr==0) {
						msg = MessageHelper.getMessage("Liczba_anulowanych_procesow") + ": " + iCnt;
						session.setAttribute("message", "" + msg);
					} else {
						msg = MessageHelper.getMessage("Liczba_anulowanych_procesow") + ": " + iCnt + " " +
								MessageHelper.getMessage("Nie_mozna_anulowac") + ": " + iCntErr;
						session.setAttribute("message", "" + msg);
					}
					
					request.setAttribute("auditSuccess", true);
				}
			}
		} catch (Exception e) {
			log.error("Exception:" + e.getLocalizedMessage());
			session.setAttribute("processaction", "error");
			session.setAttribute("message", "" + MessageHelper.getMessage("Wystapil_blad_podczas_anulowania_procesow"));			
		}

		// Control is handed to AdvanceProcessSearchAction with the same mapping, form and request,
		// so that action's forward decides the page shown after the status message is stored.
		AdvanceProcessSearchAction advanceProcessSearchAction = new AdvanceProcessSearchAction();		
		return advanceProcessSearchAction.execute(mapping, form, request, response);
	}

	/**
	 * Collects the audit fields for an aborted process. The definition id comes from the process
	 * loaded with its processDefinition, and the package id is looked up from that id through
	 * XpdlPackageManager.
	 */
	private Map<String, Object> buildAbortProcessAuditParams(String processId, Process process, HttpServletRequest request, String operationSource) {
		Map<String, Object> params = new HashMap<>();
		
		String processDefinitionId = process.getProcessDefinition().getProcessDefinitionId();
		String processName = process.getName();
	
		String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(processDefinitionId);
		
		params.put("ProcessId", processId);
		params.put("package_name", packageId);
		params.put("process_name", processName);
		params.put("processDefId", processDefinitionId);
		params.put("operation_source", operationSource);
		// The flag is constant because each entry comes from the bulk abort in execute.
		params.put("is_group_operation", "Tak");

		return params;
	}

	/**
	 * Builds one successful abort-process audit stamped with the current time and appends it to
	 * audits; nothing is logged until execute calls log on the list.
	 */
	private void buildAbortProcessAudit(List<AuditWrapper> audits, Map<String, Object> params, String ip, String userName) {
		AuditWrapper auditWrapper = ManualAuditBuilder.getInstance()
				.type(AuditTypes.AUDIT_ABORT_PROCESS)
				.success(true)
				.started(new Date())
				.username(userName)
				.ipAddress(ip)
				.params(params)
				.build();

		audits.add(auditWrapper);
	}
	
}
