package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.struts.form.CreateProcessForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.CoreTools;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;
import com.talrarex.util.locale.ProcessLocale;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.dashboard.internal.gadget.favourites.TileInputVariablesSupport;
import com.valdador.pwfl.favourites.support.FavouriteInputVariablesSupport;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.language.LanguageUtils;
import com.valdador.pwfl.transaction.InternalSharkTransactionManager;
import com.valdador.pwfl.transaction.support.SharkTransactionInternalUtils;
import com.valdador.pwfl.util.SharkUtils;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.process.internal.exception.VariableNotExistsException;
import com.valdador.pwfl.workflow.variable.Variable;
import com.valdador.pwfl.workflow.variable.VariableFactory;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.Generated;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfActivityIterator;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfAssignmentIterator;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class CreateProcessAction extends Action {

	@Generated private static final Logger log = LoggerFactory.getLogger(CreateProcessAction.class);

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {		
		try {
			log.info("**********CreateProcessAction1*****************");
			Date dt = new Date();
			CreateProcessForm createProc = (CreateProcessForm)form;
			HttpSession session = request.getSession(false);
			if(session == null || session.getAttribute("username") == null) {
				return mapping.findForward("welcome");
			}
			String sUserName = (String)session.getAttribute("username");
			String processId = request.getParameter("processId");
			String processDescr = createProc.getProcessDescr();
			int rights = Authorization.checkRight(RightTreeBuilder
					.builder().system().workflow().processes().create().custom(processId).build(), sUserName, false, false);
			if(rights == 0) {
				log.info("processId description1: " + processDescr);
				if(processId != null)
					processId = processId.trim();
				log.info("processId in request is: " + processId);
				if(processId == null)
					throw new Exception("Need a valid process Id");
				String packageId = createProc.getProcessPackageId();
				if( packageId != null )
					packageId = packageId.trim();
				log.info("package id in request is: " + packageId);
				
				if( packageId == null ) {
					packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(processId);
					
					if(packageId == null)
						throw new Exception("Need a valid package Id");
				}
				log.info(sUserName);
				
				String engineName = session.getServletContext().getInitParameter("Shark_Survey_client_enginename");
				log.info("Engine name:" + engineName );
				
				SharkTransaction sharkTransaction = null;
				WfProcess proc = null;
				InternalSharkTransactionManager mgr = SharkTransactionInternalUtils.getInternalSharkTransactionManager();
				TransactionStatus txStatus = mgr.getTransaction(new DefaultTransactionDefinition());
				org.enhydra.shark.xpdl.elements.Package pack;
				String procMaskName;
				try{
					sharkTransaction = mgr.getSharkTransaction();
					proc = SharkUtils.createSharkConnection(sUserName).createProcess(sharkTransaction, packageId, processId);
					pack = SharkFunctions.getPackageManager().getPackageByWfProcess(sharkTransaction, proc);
					
					//Ustawienia wartosci zmiennych wejsciowych z requestu
					Map<String, String> inputVariables = resolveInputVariables(request, processId);
					if (!inputVariables.isEmpty()) {
						applyProcessVariables(sharkTransaction, pack, processId, inputVariables, proc);
					}
					proc.start(sharkTransaction);
					
					DBManagement dbManagament = new DBManagement();
					dbManagament.SaveVariableValuesToDB(
									   sharkTransaction
									   , pack, proc, null);
					
					procMaskName = proc.name(sharkTransaction);
					ProcessLocale.createProcessLocaleWithSubFlow(sharkTransaction, proc.key(sharkTransaction),
							procMaskName, processId);
					mgr.commit(txStatus);
				}catch(Exception ex){
					try{
						if(proc != null){
							rollbackPmIdxData(sharkTransaction, proc.key(sharkTransaction));
						}
					}catch (Exception e) {
						log.error("Cannot rollback pmIdxData: " + e.getMessage(), e);
					}finally{
						mgr.rollback(txStatus);
					}
					throw ex;
				}
				Date dt2 = new Date();
				log.info("processCreated in: " + (dt2.getTime()-dt.getTime()));
		
				Date dtStart = new Date();
				
				String sProcessId = "";
				String sActivityId = "";
				
				//zadanie ktore dal sie od razu zrobic
				boolean bCanMakeTask = false;
				//zadania otwarte
				WfActivityIterator oActivityIteratorOpen = proc.get_activities_in_state("open.running");
				WfActivity oActivityOpen = null;
				
				log.info("Liczba otwartych zada\u0144 z tego procesu:" + oActivityIteratorOpen.how_many());
				
				int iCnt = oActivityIteratorOpen.how_many();
				for(int z=0; z<iCnt; z++)
				{				
					oActivityOpen = oActivityIteratorOpen.get_next_object();
					
					WfAssignmentIterator oAssignmentIterator = oActivityOpen.get_iterator_assignment();
	
					WfAssignment oAssignment = null;
					
					int iAssCnt = oAssignmentIterator.how_many();
					if(iAssCnt == 0)
					{
						//brak przypisan - szukamy zadan w podprocesach
						WfProcess[] aWfProcess = oActivityOpen.get_sequence_performer(0);
						for(int x=0; x<aWfProcess.length; x++)
						{
							WfProcess wfSubProcess = aWfProcess[x];
							WfActivityIterator oActivityIterator = wfSubProcess.get_activities_in_state("open.not_running.not_started");
							WfActivity oActivity = null;
							int iSubProcessTaskCnt = oActivityIterator.how_many();
							log.info("Liczba zadan podprocesu ktore mozna uruchomic:" + oActivityIterator.how_many());
							for(int y=0; y<iSubProcessTaskCnt; y++)
							{
								oActivity = oActivityIterator.get_next_object();
								WfAssignmentIterator oSubProcessAssignmentIterator = oActivity.get_iterator_assignment();
								WfAssignment oSubProcessAssignment = null;
								int iSubProcessAssCnt = oSubProcessAssignmentIterator.how_many();
								for(int k=0; k<iSubProcessAssCnt; k++)
								{
									oSubProcessAssignment = oSubProcessAssignmentIterator.get_next_object();
									if(oSubProcessAssignment.assignee() == null)
										continue;
									String sPerformer = oSubProcessAssignment.assignee().resource_key();
									
									if(sPerformer.compareTo(sUserName) == 0)
									{
										sProcessId = wfSubProcess.key();
										sActivityId = oActivity.key();
										bCanMakeTask = true;
										break;
									}
								}
								if(bCanMakeTask)
									break;
							}
						}
					}
					else
					{
						for(int x=0; x<iAssCnt; x++)
						{				
							oAssignment = oAssignmentIterator.get_next_object();
							
							if(oAssignment.assignee() != null) {
								String sPerformer = oAssignment.assignee().resource_key();
								
								if(sPerformer.compareTo(sUserName) == 0)
								{
									sProcessId = proc.key();
									sActivityId = oActivityOpen.key();
									bCanMakeTask = true;
									break;
								}
							}
						}
					}
					if(bCanMakeTask)
						break;
				} 	
				
				WfActivityIterator oActivityIterator = proc.get_activities_in_state("open.not_running.not_started");
				WfActivity oActivity = null;
				
				iCnt = oActivityIterator.how_many();
				log.info("Liczba zadan ktore mozna uruchomic:" + oActivityIterator.how_many());
				for(int z=0; z<iCnt && !bCanMakeTask; z++)
				{				
					oActivity = oActivityIterator.get_next_object();
					WfAssignmentIterator oAssignmentIterator = oActivity.get_iterator_assignment();
	
					WfAssignment oAssignment = null;
					
					int iAssCnt = oAssignmentIterator.how_many();
					for(int x=0; x<iAssCnt; x++)
					{				
						oAssignment = oAssignmentIterator.get_next_object();
						if(oAssignment.assignee() == null)
							continue;
						String sPerformer = oAssignment.assignee().resource_key();
						
						if(sPerformer.compareTo(sUserName) == 0)
						{
							sProcessId = proc.key();
							sActivityId = oActivity.key();
							bCanMakeTask = true;
							break;
						}
					}
				}
				Date dtEnd = new Date();
				log.info("Check performer after create new proces in:" + (dtEnd.getTime()-dtStart.getTime()));

				Map<String, Object> params = new HashMap<String, Object>();
		        String procesName = LanguageUtils.getProcessName(procMaskName, processId);
		        params.put("processId", processId);
		        params.put("processPackageId", packageId);
		        params.put("procesName", procesName);
		        
		        request.setAttribute("audit", AuditBuilder.getInstance().type(AuditTypes.AUDIT_CREATE_PROCESS).success(true).params(params).build());
		        
		        log.info(MessageHelper.getMessage("createNewProcess") + " - processId: " + processId + ", procesName: " + procesName);
		        
				if(bCanMakeTask)
				{
					String taskPathWithParams = String.format("/ProcesActivity.do?activityId=%s&processKey=%s", sActivityId, sProcessId);
					String redirect = request.getParameter("redirect");
					if (redirect != null)
						taskPathWithParams += "&redirect=" + URLEncoder.encode(redirect, StandardCharsets.UTF_8);
					
					return new ActionForward(taskPathWithParams, true);
				}
				return new ActionForward("/ShowWorkListAction.do", true);
			} else {
				log.info(MessageHelper.getMessage("Brak_uprawnien_aby_utworzyc_proces"));
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("ERROR_MESSAGE", MessageHelper.getMessage("Brak_uprawnien_aby_utworzyc_proces"));
				request.setAttribute("audit", AuditBuilder.getInstance().type(AuditTypes.AUDIT_CREATE_PROCESS).success(false).params(params).build());
				return mapping.findForward("failure");
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			Map<String, Object> params = new HashMap<String, Object>();
			Throwable rootCause = (e.getCause() != null) ? e.getCause() : e;
			if (e instanceof VariableNotExistsException || rootCause instanceof VariableNotExistsException) {
				String variableId = (e instanceof VariableNotExistsException) ? e.getMessage() : rootCause.getMessage();
				params.put("ERROR_MESSAGE", MessageHelper.getMessage("process.create.variable.not.found", new Object[]{variableId}));
			} else {
				params.put("ERROR_MESSAGE", e.getLocalizedMessage());
			}
			request.setAttribute("audit", AuditBuilder.getInstance().type(AuditTypes.AUDIT_CREATE_PROCESS).success(false).params(params).build());
			return mapping.findForward("failure");
		}
	}

	private Map<String, String> resolveInputVariables(HttpServletRequest request, String processDefId) {
		String favouriteElementId = request.getParameter("favouriteElementId");
    	if (favouriteElementId != null && !favouriteElementId.isBlank()) {
    		FavouriteInputVariablesSupport support = SpringContext.getBean(FavouriteInputVariablesSupport.class);
        	return support.resolveVariables(Long.valueOf(favouriteElementId), processDefId);
    	} else {
    		return resolveTileInputVariables(request);
    	}
	}

	private Map<String, String> resolveTileInputVariables(HttpServletRequest request) {
    	String gadgetId = request.getParameter("gadgetId");
    	if (gadgetId != null && !gadgetId.isBlank()) {
    		boolean system = Boolean.parseBoolean(request.getParameter("system"));
        	TileInputVariablesSupport support = SpringContext.getBean(TileInputVariablesSupport.class);
        	return support.resolveVariables(gadgetId, system);
    	} else {
    		return Collections.emptyMap();
    	}
	}

	private void applyProcessVariables(SharkTransaction st, 
									   org.enhydra.shark.xpdl.elements.Package pack, 
									   String processDefId, 
									   Map<String, String> variables, 
									   WfProcess wfProcess) 
											throws Exception  
	{
		Map<String, Object> processContextMap = wfProcess.process_context(st);
		
		//Ustawienie wartosci zmiennych z requestu na mape zmiennych procesu
		VariableFactory variableFactory = SpringContext.getBean(VariableFactory.class);
		Map<String, Object> variablesAsObjects = new HashMap<>(variables);
		Map<String, Variable> workflowVariables = variableFactory.createVariables(
				pack, processDefId, null, variablesAsObjects, false);
		
		for (String variableId : variables.keySet()) {
			Variable variable = workflowVariables.get(variableId);
			if (variable == null) {
				throw new VariableNotExistsException(variableId);
			}
			processContextMap.put(variableId, variable.getValueAsBasicType());
		}
		wfProcess.set_process_context(st, processContextMap);
	}
	
	private void rollbackPmIdxData(SharkTransaction sharkTransaction, String processId){
		String procDefId = SharkFunctions.getProcessDefId(sharkTransaction, processId);
		if(procDefId != null){
			String pmIdxTable = CoreTools.GetProcessTypesTable(procDefId);
			CoreTools.rollbackPmIdxData(processId, pmIdxTable);
		}
	}
}
