/*
 * Suspends, in one batch, the open workflow activities matched by a saved advanced process search,
 * then re-renders the search results. The saved search is looked up in the session-scoped search
 * form cache by the searchId parameter and decoded from Base64 JSON into form variables.
 * DBManagement runs it to get the matching rows and their total count. Work proceeds only when
 * that count equals the amount parameter, and the outcome is reported through the processaction
 * and message session attributes.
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

public class SuspendAdvanceSearchedProcessesAction extends Action {


    private static final Logger log = LoggerFactory.getLogger(SuspendAdvanceSearchedProcessesAction.class);
    /**
     * Both collaborators are fetched from the Spring context when the action is instantiated, so
     * the context must already be running by then.
     */
    private final SearchFormCache searchFormCache = SpringContext.getBean(SearchFormCache.class);
    private final AdvanceVariableFormBuilder advanceVariableFormBuilder = SpringContext.getBean(AdvanceVariableFormBuilder.class);

	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		log.debug("******************************AbortAdvanceSearchedProcessesAction********************");
		HttpSession session = request.getSession(false);
		I18N oMessage = new I18N(request);
		try{
            // Without a session or a logged-in user name the request goes to the welcome page and
            // nothing runs; getSession(false) avoids creating a session here.
            if(session==null||session.getAttribute("username")==null){
    			return mapping.findForward("welcome");
    		}
			
			String userName=(String)session.getAttribute("username");
			String amount = request.getParameter("amount");
            String searchId = request.getParameter("searchId");
            // A blank searchId skips all work and leaves the session messages untouched, and
            // control falls through to re-running the search below.
            if(StringUtils.isNotBlank(searchId)){
                Optional<String> searchForm = searchFormCache.getValueFromCache(session, searchId);
                if (!searchForm.isPresent()){
                    // Caught by the outer catch, which turns it into the error message in the
                    // session; undecodable Base64 or JSON ends the same way.
                    throw new IllegalArgumentException("Search form is not cached");
                }
                byte[] decodedBytes = Base64.getDecoder().decode(searchForm.get().getBytes());
                String searchModelForm = new String (decodedBytes);
                SearchFormModelDto searchFormModelDto = new ObjectMapper().readValue(searchModelForm, SearchFormModelDto.class);
                AdvanceVariableForm[] searchVariable = advanceVariableFormBuilder.buildAdvanceFormVariables(searchFormModelDto);
                
                ArrayList<AdvanceVariableForm> alVariableList=new ArrayList<AdvanceVariableForm>();
                // Copying stops at the first null slot, so for an array [a, b, null, c] only a and
                // b are logged and sorted.
                for(int i=0;i < searchVariable.length;i++){
                	if(searchVariable[i]==null) break;
                	alVariableList.add(searchVariable[i]);
                	log.debug(searchVariable[i].getName()+ ", "+searchVariable[i].getActive() + ", "+
                			searchVariable[i].getValue()+", "+searchVariable[i].getValue2()+", "+
                			searchVariable[i].getSortType() +", "+searchVariable[i].getPosition());
                }
                AdvanceVariableListComp avc=new AdvanceVariableListComp();
            	Collections.sort(alVariableList, avc);
        		int iMaxPageSize=0;
            
        		DBManagement dbm=new DBManagement();
        		Vector vCountQuery=new Vector(); 
        		// The search leaves the count SQL as the first element of vCountQuery, and that
        		// query then yields the total match count; a null result counts as zero matches.
        		ArrayList alResult=dbm.AdavanceProcessSearch(searchVariable,userName, 0, 0, 0, "", vCountQuery, true,request,null);
        		if(alResult!=null){
        			String sCountQuery=(String)vCountQuery.get(0);
        			iMaxPageSize=dbm.getSizeAdavanceProcessSearch(searchVariable,userName,sCountQuery);
        		}else  iMaxPageSize=0;
        		
        		if(iMaxPageSize==0){
        			session.setAttribute("processaction","error");
			        session.setAttribute("message",oMessage.getString("Zaden_proces_nie_zostal_usuniety"));
        		}else if(iMaxPageSize != Integer.parseInt(amount)){
        			session.setAttribute("processaction","error");
			        session.setAttribute("message",
			        		oMessage.getString("Wykryto_tryb_wielooknowy")+" "+
			        		oMessage.getString("Zaden_proces_nie_zostal_usuniety")
			        		);
        		}else{
        			int iCnt=0;
        			for(int i=0;i< alResult.size();i++){
        				AdvanceSearchResult result=(AdvanceSearchResult)(alResult.get(i));
        				String sProcessId=result.getProcessId();
        				String sActivityId=result.getActivityId();
        				
        				
        				try {
                			WfActivity wfActivity=SharkUtils.getExecutionAdministration().getActivity(sProcessId,sActivityId);
                			String sProcessName=wfActivity.container().name();
                			String sActivityName=wfActivity.name();
                			log.debug("Suspending activity:"+sActivityName+" in process:"+sProcessName);
                			// Only activities whose state starts with "open" are suspended, so
                			// iCnt counts successful suspends only.
                			if(wfActivity.state().startsWith("open")){
                				log.debug("Suspending activity.");
                				wfActivity.suspend();
                    			iCnt++;
                    		}else{
                    			log.debug("Nie można zawiesic zadania który nie jest uruchommione lub się zakończył.");
                    		}

                		} catch (Exception e1) {
                			// A failure on one activity is logged and the loop goes on, so one bad
                			// row doesn't stop the batch.
                			log.warn("Can't suspend activity."+e1.getLocalizedMessage(), e1);
                		}
        				        				
        			}
        			
        			session.setAttribute("processaction","success");
			        session.setAttribute("message","" + oMessage.getString("Liczba_zawieszonych_zadan") + ": " + iCnt);
		        
        			
        		}
        	}
			
		} catch (Exception e){
			log.error("Exception:" + e.getLocalizedMessage());
			session.setAttribute("processaction","error");
	        session.setAttribute("message","" + oMessage.getString("Wystapil_blad_podczas_zawieszania_zadan") + ": " + e.getLocalizedMessage());
			
		}
		// Every path past the login check ends here, re-running the search action with the same
		// mapping and form so the refreshed list shows with the session message.
		AdvanceProcessSearchAction advanceProcessSearchAction = new AdvanceProcessSearchAction();
        return advanceProcessSearchAction.execute(mapping, form, request, response);
	}

}
