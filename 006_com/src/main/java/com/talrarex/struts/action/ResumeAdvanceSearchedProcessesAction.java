/*
 * Resumes suspended activities found by an advanced search cached in the session, then shows the
 * search page again. execute rebuilds the criteria from the Base64 JSON form cached under
 * searchId, re-runs the search and its count query, and goes on only when the count equals the
 * "amount" the page showed. Each result row names a process and an activity. The activity is
 * fetched from the Shark execution administration and resumed only when its state is a suspended
 * one. The number resumed goes into the session message, and control then passes to
 * AdvanceProcessSearchAction unless there is no logged-in session.
 */
package com.talrarex.struts.action;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.DBManagement;
import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.AdvanceSearchResult;
import com.talrarex.util.AdvanceVariableListComp;
import com.valdador.pwfl.util.SharkUtils;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.dto.variable.search.AdvanceVariableFormBuilder;
import com.valdador.pwfl.web.dto.variable.search.SearchFormModelDto;
import com.valdador.pwfl.workflow.activity.sequential.cache.SearchFormCache;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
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
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResumeAdvanceSearchedProcessesAction extends Action {
	private static final Logger log = LoggerFactory.getLogger(ResumeAdvanceSearchedProcessesAction.class);
	private final SearchFormCache searchFormCache = SpringContext.getBean(SearchFormCache.class);
	private final AdvanceVariableFormBuilder advanceVariableFormBuilder = SpringContext.getBean(AdvanceVariableFormBuilder.class);

	@Override
	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {

		log.debug("******************************ResumeAdvanceSearchedProcessesAction********************");
		AdvanceVariableForm[] searchVariable;
		
		HttpSession session = request.getSession(false);
		// All user-facing messages in this action are looked up through this request-bound I18N
		// instance.
		I18N oMessage = new I18N(request);
		
		try {
			if (session == null || session.getAttribute("username") == null) {
				return mapping.findForward("welcome");
			}
			
			String userName = (String) session.getAttribute("username");
			String amount = request.getParameter("amount");
			String searchId = request.getParameter("searchId");
			// A blank searchId does nothing and leaves the session message untouched before the
			// search page is shown.
			if (StringUtils.isNotBlank(searchId)) {
				Optional<String> searchForm1 = searchFormCache.getValueFromCache(session, searchId);
				if (!searchForm1.isPresent()) {
					throw new IllegalArgumentException("Search form is not cached");
				}
				byte[] decodedBytes = Base64.getDecoder().decode(searchForm1.get().getBytes());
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
				// The search is expected to put its count query into the first slot of
				// vCountQuery, which is read only when rows came back; a null result gives a count
				// of zero.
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
					for(int i = 0; i< alResult.size(); i++) {
						AdvanceSearchResult result = alResult.get(i);
						String sProcessId = result.getProcessId();
						String sActivityId = result.getActivityId();

						try {
							// Each row is resumed in its own try block, so a failure on one
							// activity is logged and the rest continue; the row's activity id, not
							// only its process, picks what is resumed.
							WfActivity wfActivity = SharkUtils.getExecutionAdministration().getActivity(sProcessId, sActivityId);
							String sProcessName = wfActivity.container().name();
							String sActivityName = wfActivity.name();
							
							log.debug("Resuming activity:" + sActivityName + " in process:" + sProcessName);
							
							// The prefix check accepts any state beginning with
							// open.not_running.suspended; activities in any other state are
							// skipped without being counted.
							if(wfActivity.state().startsWith("open.not_running.suspended")) { 
								log.debug("ResumeActivityActioning activity." );
								wfActivity.resume();
								iCnt++;
							} else log.debug("Nie można przywrocic zadania który nie jest zawieszone.");

						} catch (Exception e1) {
							log.warn("Can't resume activity." + e1.getLocalizedMessage(), e1);
						}
					}
					// Success is reported whenever the loop finishes, even if some activities
					// failed or none were suspended; for example, 5 rows with 2 suspended
					// activities give a count of 2.
					session.setAttribute("processaction", "success");
					session.setAttribute("message", "" + oMessage.getString("Liczba_przywroconych_zadan") + ": " + iCnt);

			
				} 					
			}
		} catch (Exception e) {
			log.error("Exception:" + e.getLocalizedMessage());
			session.setAttribute("processaction", "error");
			// Only this error message appends the exception's localized text after the translated
			// message.
			session.setAttribute("message", "" + oMessage.getString("Wystapil_blad_podczas_przywracania_zadan") +
					": " + e.getLocalizedMessage());				  			
		}

		AdvanceProcessSearchAction advanceProcessSearchAction = new AdvanceProcessSearchAction();		
		return advanceProcessSearchAction.execute(mapping, form, request, response);
	}
}
