/*
 * Scheduled task that finds finished processes of one definition in which a document field, as
 * read from Navision through a SOAP status call, differs from the value stored in the latest run
 * of a given activity. It then reopens each such process and starts that activity again. The input
 * names are first checked against the XPDL package, the process, the activity and the activity's
 * visible fields, and a bad name aborts the run with IllegalArgumentException. All candidates are
 * filtered before any process is reopened. Each reopen runs in its own Shark transaction, and the
 * field is blanked in the new activity's context.
 */
package com.valdador.pwfl.client.faktury.planedtask;

import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;
import com.talrarex.util.scheduledTasks.AbstractAdvancedTask;
import com.talrarex.util.scheduledTasks.annotation.AdvancedTask;
import com.talrarex.util.scheduledTasks.annotation.TaskParam;
import com.valdador.pwfl.client.exceptions.OpenTaskException;
import com.valdador.pwfl.client.navision.book.InvoiceStatus;
import com.valdador.pwfl.client.navision.book.SOAPEndpointAdress;
import com.valdador.pwfl.client.navision.book.SOAPEndpointAdressImpl;
import com.valdador.pwfl.client.soap.NAVAuthenticator;
import com.valdador.pwfl.client.soap.NAVAuthenticatorImpl;
import com.valdador.pwfl.client.soap.SOAPAuthData;
import com.valdador.pwfl.client.soap.SOAPAuthDataFromSharkConf;
import com.valdador.pwfl.client.tools.ClientTools;
import com.valdador.pwfl.transaction.SharkTransactionManager;
import com.valdador.pwfl.transaction.TransactionManagerFactory;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessFinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

public class OtwieranieZamknietychZadan extends AbstractAdvancedTask {

	/**
	 * Writes to the application log. taskLog, which is inherited rather than declared here,
	 * carries the per-run messages.
	 */
	private static Logger log = LoggerFactory.getLogger(OtwieranieZamknietychZadan.class);
	/**
	 * Extended-attribute name under which an activity lists a field shown in its view.
	 * isFieldInView looks for this name with the field id as its value.
	 */
	private static final String XPDL_EXT_ATTR_NAME = "VariableToProcess_VIEW";
	private static final String ACTIVITY_ID_KEY = "activityId";
	private static final String PROCESS_ID_KEY = "processId";

	
	/**
	 * Entry point that the scheduler runs with the four named parameters. Only validation errors
	 * are caught: they are written to both logs and rethrown. Any other exception, from lookup,
	 * SOAP or reopening, propagates, stops the loop and leaves later processes untouched.
	 */
	@AdvancedTask(name = "Otwarcie zadania procesu w przypadku zmiany wartości pola pobranego z WSDL na podstawie ID dokumentu")
	public static void otworzZadaniaZamkniete(
			@TaskParam(name = "Id pola", description = "Id pola procesu") String fieldId,
			@TaskParam(name = "ID definicji zadania", description = "Identyfikator definicji zadania, na którym ma zostać odświeżone pole") String activityDefId,
			@TaskParam(name = "ID definicji procesu", description = "Identyfikator definicji procesu, na którym ma zostać odświeżone pole") String processDefId,
			@TaskParam(name = "ID definicji pakietu", description = "Identyfikator definicji pakietu, na którym ma zostać odświeżone pole") String packDefId)
			throws Exception {
		try {
			validateInputData(packDefId, processDefId, activityDefId, fieldId);

			// Candidates are selected by the status_procesu index value "Zakończony" within this
			// process definition, not by the engine's own process state.
			List<String> processIds = getProcessesByState("Zakończony", processDefId);
			taskLog.debug("Ilość znalezionych procesów zakończonych: " + processIds.size());

			// Each returned map holds the process id and the activity id of the latest run of
			// activityDefId in that process.
			List<Map<String, String>> filteredProcessDataIds = filterProcessesByFieldChange(processIds, fieldId, activityDefId);
			taskLog.debug("Ilość znalezionych procesów, ktore zmieniły wartość pola: " + filteredProcessDataIds.size()); 

			for (Map<String, String> pData : filteredProcessDataIds) {
				String activityId = pData.get(ACTIVITY_ID_KEY);
				String processId = pData.get(PROCESS_ID_KEY);
				openClosedTask(processId, activityId, activityDefId, fieldId);
			}
		}
		catch (IllegalArgumentException iae) {
			taskLog.error("Błędne parametry wejściowe: " + iae.getMessage());
			log.error(iae.getMessage(), iae);
			throw iae;
		}
	}

	/**
	 * Checks, in this order, the package, the process within that package, the activity within
	 * that process, and the field's visibility in that activity. The first check that fails
	 * throws, so the message names the first missing item.
	 */
	private static void validateInputData(String packDefId, String processDefId, String activityDefId, String fieldId) {
		XpdlPackageManager xpdl = XpdlPackageManager.getInstance();
		org.enhydra.shark.xpdl.elements.Package pack = xpdl.getPackage(packDefId);
		if (pack == null) {
			throw new IllegalArgumentException("Nie znaleziono definicji pakietu o nazwie: " + packDefId);
		}
		List<WorkflowProcess> wProcesses = xpdl.getAllWorkflowProcessesForPackage(pack);
		WorkflowProcess processData = getProcessDataByDefId(wProcesses, processDefId);
		if (processData == null) {
			throw new IllegalArgumentException("Nie znaleziono definicji procesu o nazwie: " + processDefId);
		}
		Activity activity =  processData.getActivity(activityDefId);
		if (activity == null) {
			throw new IllegalArgumentException("Nie znaleziono definicji zadania o nazwie: " + activityDefId);
		}
		ExtendedAttributes ea = activity.getExtendedAttributes();
		if (!isFieldInView(ea, fieldId)) {
			throw new IllegalArgumentException("Nie znaleziono widocznego pola o identyfikatorze: " + fieldId);
		}
	}
	
	@SuppressWarnings("unchecked")
	private static boolean isFieldInView(ExtendedAttributes ea, String fieldId) {
		ArrayList<ExtendedAttribute> elements = ea.toElements();
		for (ExtendedAttribute elem : elements) {
			String name  = elem.getName();
			String value = elem.getVValue();
			if (StringUtils.equals(XPDL_EXT_ATTR_NAME, name) && StringUtils.equals(fieldId, value)) {
				return true;
			}
		}
		return false;
	}
	
	@SuppressWarnings("unchecked")
	private static WorkflowProcess getProcessDataByDefId(List<WorkflowProcess> wProcesses, String processDefId) {
		WorkflowProcess foundProcessData = null;
		for (WorkflowProcess wProcess : wProcesses) {
			String id = wProcess.getId();
			if (StringUtils.equals(processDefId, id)) {
				foundProcessData = wProcess;
				break;
			}
		}
		return foundProcessData;
	}
	
	/**
	 * For each process, takes the latest run of the activity and reads its context. The process is
	 * kept only if its company books in Navision and the Navision value for the field differs from
	 * the stored one. Processes with no run of that activity are skipped. An exception from any
	 * SOAP call ends the whole filter.
	 */
	private static List<Map<String, String>> filterProcessesByFieldChange(List<String> processIds, String fieldId, String activityDefId) throws Exception {
		List<Map<String, String>> filteredProcessesIds = new ArrayList<Map<String, String>>();
		ActivityService as = ServiceFactory.getActivityService();
		for (String processId : processIds) {
			com.valdador.pwfl.workflow.activity.Activity activity = getLastActivityIdByDef(processId, activityDefId);
			if (activity != null) {
				Map<String, Object> context = as.getActivityContext(processId, activity.getActivityId());
				// The company symbol decides both the Navision check here and the SOAP endpoint
				// used in the comparison.
				String companySymbol = (String)context.get("spolka_symbol");
				if(ClientTools.companyBookInNav(companySymbol)) {
					if (isFieldChangedInWSDL(context, fieldId, companySymbol)) {
							Map<String, String> pData = new HashMap<String, String>();
							pData.put(ACTIVITY_ID_KEY, activity.getActivityId());
							pData.put(PROCESS_ID_KEY, processId);
							filteredProcessesIds.add(pData);
					}
				}
			}
		}
		return filteredProcessesIds;
	}
	

	/**
	 * Asks Navision for the status of the document id_dokumentu at the company's endpoint. A blank
	 * endpoint address means no call is made and the result is false. Example: status "3;ABC" with
	 * a stored value of "XYZ" splits into ["3","ABC"], the values differ, and the result is true.
	 * A bare "3", or a status whose first character is not 3, gives false.
	 */
	private static boolean isFieldChangedInWSDL(Map<String, Object> context, String fieldId, String companyId) throws Exception {
		String invoiceId = (String)context.get("id_dokumentu");
		SOAPAuthData soapAuthData = new SOAPAuthDataFromSharkConf();
		NAVAuthenticator navAuthenticator = new NAVAuthenticatorImpl(soapAuthData);
		SOAPEndpointAdress soapEndpointAdress = new SOAPEndpointAdressImpl(companyId);
		log.debug("companyId: " + companyId + ", invoiceId: " + invoiceId);
		log.debug("endpoint: " + soapEndpointAdress.getEndPointAdress());
		if(!StringUtils.isEmpty(soapEndpointAdress.getEndPointAdress())) {
			InvoiceStatus invoiceStatus = new InvoiceStatus(navAuthenticator);
			String status = invoiceStatus.getStatus(invoiceId, soapEndpointAdress);
			// status "3;<value>" carries the value from Navision after the "3" prefix
			if (status.indexOf("3") == 0) {
				String[] aStatus = status.split(";");
				if (aStatus.length > 1) {
					// The old value is read from the activity context under the field id itself,
					// so the field id must also be the context key. A null old value differs from
					// any non-null new one.
					String oldFieldValue = (String)context.get(fieldId);
					String newFieldValue = aStatus[1];
					if (!StringUtils.equals(oldFieldValue, newFieldValue)) {
						taskLog.debug("Aktualna wartość: " + oldFieldValue + ", Nowa wartość z Navision: " + newFieldValue);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Reopens only when the activity is found and is not open, so an open latest run is left
	 * alone.
	 */
	private static void openClosedTask(String processId, String activityId, String activityDefId, String fieldId) throws Exception {
		com.valdador.pwfl.workflow.activity.Activity foundActivity = getActivityById(processId, activityId);
		if (foundActivity != null && !foundActivity.isOpen()) {
			ActivityService as = ServiceFactory.getActivityService();
			// The context is read again at this point. This copy, with the field blanked, becomes
			// the new activity's context.
			Map<String, Object> activityContext = as.getActivityContext(processId, activityId);
			String invoiceId = (String)activityContext.get("id_dokumentu");
			log.debug("Otwieranie zadania o Id dokumentu=" + invoiceId + " dla procesu: " + processId);
			taskLog.debug("Otwieranie zadania o Id dokumentu=" + invoiceId + " dla procesu: " + processId);
			openProcessOnActivity(processId, activityDefId, activityContext, fieldId);
		}
	}

	private static com.valdador.pwfl.workflow.activity.Activity getActivityById(String processId, String activityId) {
		ActivityService as = ServiceFactory.getActivityService();
		return as.getActivity(processId, activityId, "process");
	}
	
	/**
	 * Returns the run of activityDef with the latest start time among the process's activities, or
	 * null when there is none. When start times are equal, the run that comes first in list order
	 * is kept. Example: runs started at 100 and 250 give the one started at 250.
	 */
	private static com.valdador.pwfl.workflow.activity.Activity getLastActivityIdByDef(String processId, String activityDef){
	    ActivityFinder activityFinder = FinderFactory.getActivityFinder();
	    List<com.valdador.pwfl.workflow.activity.Activity> activitis = activityFinder.findByProcessId(processId, "process");
	    com.valdador.pwfl.workflow.activity.Activity result = null;
	    for(com.valdador.pwfl.workflow.activity.Activity activity : activitis){
	        if(result == null && activity.getActivityDefinitionId().equals(activityDef)){
	            result = activity;
	        } else {
	            if(activity.getActivityDefinitionId().equals(activityDef)){
	                if(result.getStartedTime().getTime() < activity.getStartedTime().getTime()){
	                    result = activity;
	                }
	            }
	        }
	    }
	    return result;
	}

	/**
	 * Inside a transaction from the shared Shark manager, connects as the default administrator,
	 * reopens the process, starts a new instance of activityDefId and writes the context onto that
	 * new activity. Any failure is logged and rethrown as OpenTaskException. That exception must
	 * be unchecked, because it escapes an override with no throws clause, so the template rolls
	 * the transaction back.
	 */
	private static void openProcessOnActivity(String processId, String activityDefId, Map<String, Object> activityContext, String fieldId) {
		final SharkTransactionManager mgr = TransactionManagerFactory.getSharkTransactionManager();
        TransactionTemplate tt = new TransactionTemplate(mgr);
        tt.execute(new TransactionCallbackWithoutResult() {
			@Override
            protected void doInTransactionWithoutResult(TransactionStatus status) {
				try {
					SharkTransaction st = mgr.getSharkTransaction();
					ExecutionAdministration ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
					// Every double-quote character is removed from the configured user name and
					// password before connecting.
					String username=Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_USERNAME").replaceAll("[\"]", "");
	        		String password=Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_PASSWORD").replaceAll("[\"]", "");
					ea.connect(st, username, password, "KlientTestowy",null);
					WfProcess wfProcess = SharkFunctions.GetWfProcess(ea, processId);
	                wfProcess.reopen(st);
	                String startedActivityId = ea.startActivity(st, processId, null, activityDefId);
	                ActivityService activityService = ServiceFactory.getActivityService();
	                // The empty value replaces the old one in this context map. The map is then
	                // written to the newly started activity, not to the closed one.
	                activityContext.put(fieldId, "");
	                activityService.setActivityContext(processId, startedActivityId, activityContext);
				}
                catch (Exception e) {
					log.error("Error occurred while opening activity {} in process {}", new Object[]{activityDefId, processId, e});
					throw new OpenTaskException(e);
				}
            }
        });
	}

	/**
	 * Matches the status_procesu index against the given state, limited to one process definition,
	 * and returns the matching process ids.
	 */
	private static List<String> getProcessesByState(String state, String processDefId) {
		ProcessFinder pf = FinderFactory.getProcessFinder();
		Map<String, Object> indexes = new HashMap<String, Object>();
		indexes.put("status_procesu", state);
		return pf.findProcessIdsByIndexes(processDefId, indexes);
	}

}
