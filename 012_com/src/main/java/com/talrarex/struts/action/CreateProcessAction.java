/*
 * Starts a new workflow process for the logged-in user and sends the browser to a task of that
 * user in it. execute takes the user and password from the session, the process definition id from
 * the request and the package id from the form or the XPDL map. It creates the process, sets its
 * default variables, starts it, saves its variables and creates its locale, all in one internal
 * Shark transaction that is committed at the end or rolled back together with rollbackPmIdxData.
 * It then looks for an assigned activity and redirects to it, or to the work list. Any failure
 * forwards to "failure".
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.struts.form.CreateProcessForm;
import com.talrarex.util.CoreTools;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.Tools;
import com.talrarex.util.XpdlPackageManager;
import com.talrarex.util.locale.ProcessLocale;
import com.valdador.pwfl.transaction.InternalSharkTransactionManager;
import com.valdador.pwfl.transaction.support.SharkTransactionInternalUtils;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfActivityIterator;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfAssignmentIterator;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.SharkConnection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Obiekt obs³ugi akcji umo¿liwiajaca utworzenie procesu
 * 
 * 
 */
public class CreateProcessAction extends Action
{
	private static final Logger log = LoggerFactory.getLogger(CreateProcessAction.class);
	/**
	 * Metoda tworzaca proces i przekierowujaca uzytkownika do przypisanego mu zadania
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception
	{
	  
	    // Every exception below, including the one rethrown by the transaction block, ends in the
	    // catch at the bottom, which logs it and returns the "failure" forward, so the caller
	    // normally gets a forward and not an exception.
	    try {
            log.debug("**********CreateProcessAction1*****************");
            
            /*Pobieramy co trzeba z formularza Strutsa*/
            Date dt=new Date();
            CreateProcessForm createProc = (CreateProcessForm)form;

            // getSession(false) does not create a session, so an anonymous request or one without
            // "username" goes back to "welcome" before anything is created.
            HttpSession session = request.getSession(false);
            if(session == null || session.getAttribute("username")== null)
            {
                return mapping.findForward("welcome");
            }
            String sUserName=(String)session.getAttribute("username");
            // The password stays empty unless the domain is absent or equals the literal compared
            // below; for other domains connect is called with an empty password.
            String sPassword="";
            String domain =(String)session.getAttribute("domain");
            
            if(domain==null || domain.compareTo("plusworkflow")==0 )
            	sPassword=(String)session.getAttribute("password");

            // The process definition id comes from the request parameter, not from the form, and
            // is trimmed before use; a missing parameter throws and ends in the "failure" forward.
            String processId = (String) request.getParameter("processId");
            String processDescr= createProc.getProcessDescr();
            log.debug("processId description1: "+processDescr);
            if (processId != null)
                processId = processId.trim();
            log.debug("processId in request is: " + processId);
            if (processId == null) {
                throw new Exception("Need a valid process Id");
            }
            
            String packageId = createProc.getProcessPackageId();
            if (packageId != null)
            	packageId = packageId.trim();
            log.debug("package id in request is: " + packageId);
            // When the form gives no package, the id is resolved from the process definition id
            // through the XPDL package map; if that also fails, nothing is created.
            if (packageId == null) {
                // try to get packageId from process id - search package id in local map from xpdl file.
                packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(processId);
                if (packageId == null) {
                    throw new Exception("Need a valid package Id");
                }
            }
            log.debug(sUserName);
            // The engine name passed to connect is read from a servlet context init parameter, so
            // it is the same for every request.
            String engineName=session.getServletContext().getInitParameter("Shark_Survey_client_enginename");
            log.debug("Engine name:" + engineName);

            SharkTransaction sharkTransaction = null;
            WfProcess proc = null;

            InternalSharkTransactionManager mgr = SharkTransactionInternalUtils
                    .getInternalSharkTransactionManager();

            // The Spring transaction is begun first and the Shark transaction is then taken from
            // the same manager, so every Shark and database call below joins one unit that the
            // commit or rollback at the end decides.
            TransactionStatus txStatus = mgr.getTransaction(
                            new DefaultTransactionDefinition());
            try
            {
                sharkTransaction = mgr.getSharkTransaction();

                SharkConnection sConn=null;
                // The connection is only needed to create the process; the finally block
                // disconnects it even when createProcess throws, and proc then stays null, so the
                // catch below skips the index cleanup.
                try
                {
                    sConn = Shark.getInstance().getSharkConnection();
                    sConn.connect(sharkTransaction, sUserName, sPassword, engineName, null);

                    proc = sConn.createProcess(sharkTransaction, packageId, processId);

                }
                finally
                {
                    if (sConn != null)
                        sConn.disconnect(sharkTransaction);
                }

                // The XPDL package of the new process is needed both to set default variables and
                // to save variable values.
                org.enhydra.shark.xpdl.elements.Package pack = SharkFunctions.getPackageManager()
                        .getPackageByWfProcess(sharkTransaction, proc);

                // can throw exception if defaults are not ok
                Tools.SetDefaultVariablesForCreateProcess(sharkTransaction, sUserName, proc,
                    processId, pack);

                // The order is fixed: defaults are written before start, then values are saved and
                // the locale is created after start, all before the single commit, so a failure at
                // any step undoes the whole creation.
                proc.start(sharkTransaction);

                DBManagement dbManagament=new DBManagement();
                dbManagament.SaveVariableValuesToDB(sharkTransaction, pack, proc, null);

                // create process locale before commit
                ProcessLocale.createProcessLocaleWithSubFlow(sharkTransaction,
                    proc.key(sharkTransaction),
                    proc.name(sharkTransaction),
                    processId);

                mgr.commit(txStatus);
            }
            catch (Exception ex)
            {
                // Index data is removed only if the process was created; a failure of that cleanup
                // is only logged, the finally always rolls back the transaction, and the original
                // exception is rethrown to the outer catch.
                try {
                    if (proc != null) {
                        rollbackPmIdxData(sharkTransaction, proc.key(sharkTransaction));
                    }
                }
                catch (Exception e) {
                    log.error("Cannot rollback pmIdxData: " + e.getMessage(), e);
                }
                finally {
                    mgr.rollback(txStatus);
                }
                throw ex;
            }

            Date dt2=new Date();
            log.debug("processCreated in: " + (dt2.getTime()-dt.getTime()));

            Date dtStart = new Date();
            /* Po utworzeniu procesu, nale¿y znaleŸæ aktywnoœæ przypisan¹ do u¿ytkownika i go w niej przekierowaæ*/
            boolean bCanMakeTask=false;
            String sProcessId="";
            String sActivityId="";

            //1) szukamy najpierw tego czy ma jakieœ przeterminowane albo rozpoczête zadnia
            WfActivityIterator oActivityIteratorOpen=proc.get_activities_in_state("open.running");
            WfActivity oActivityOpen=null;
            log.debug("Liczba otwartych zada\u0144 z tego procesu:"+oActivityIteratorOpen.how_many());
            int iCnt=oActivityIteratorOpen.how_many();
            for(int z=0;z<iCnt;z++)
            {
                oActivityOpen=oActivityIteratorOpen.get_next_object();
                //szukamy ,czy to zadanie nale¿y do u¿ytkownika
                WfAssignmentIterator oAssignmentIterator=oActivityOpen.get_iterator_assignment();
                WfAssignment oAssignment=null;
                int iAssCnt=oAssignmentIterator.how_many();
                //pobieramy  z nich te wiadomoœci które s¹ w stanie open.not_running.not_started
                //i sprawdzamy czy wiadomoœæ jest przypisana do u¿ytkownika
                if (iAssCnt == 0)
                {
                	// The processes returned for the activity are walked one by one; a match
                	// records the subprocess key, so the redirect opens the task inside the
                	// subprocess.
                	WfProcess[] aWfProcess = oActivityOpen.get_sequence_performer(0);
                	for (int x = 0; x < aWfProcess.length; x++)
                	{
                		WfProcess wfSubProcess = (WfProcess) aWfProcess[x];
	                    WfActivityIterator oActivityIterator=wfSubProcess.get_activities_in_state("open.not_running.not_started");
	                    WfActivity oActivity=null;
	                    int iSubProcessTaskCnt=oActivityIterator.how_many();
	                    log.debug("Liczba zadan podprocesu ktore mozna uruchomic:"+ oActivityIterator.how_many());
	                    for(int y=0;y<iSubProcessTaskCnt;y++)
	                    {
	                        oActivity=oActivityIterator.get_next_object();

	                        WfAssignmentIterator oSubProcessAssignmentIterator= oActivity.get_iterator_assignment();
	                        WfAssignment oSubProcessAssignment=null;
	                        int iSubProcessAssCnt=oSubProcessAssignmentIterator.how_many();
	                        for(int k=0;k < iSubProcessAssCnt;k++)
	                        {
	                            oSubProcessAssignment=oSubProcessAssignmentIterator.get_next_object();
	                            // Assignments without an assignee are skipped, since there is no
	                            // resource key to compare.
	                            if(oSubProcessAssignment.assignee()==null) {
	                            	continue;
	                            }
	                            String sPerformer=oSubProcessAssignment.assignee().resource_key();
	                            // The match is exact and case-sensitive: the assignee's resource
	                            // key must equal the session user name.
	                            if(sPerformer.compareTo(sUserName)!=0){
	                                continue;
	                            }
	                            sProcessId=wfSubProcess.key();
	                            sActivityId=oActivity.key();
	                            bCanMakeTask=true;
	                            break;
	                        }
	                        if(bCanMakeTask) {
	                            break;
	                        }
	                    }
                	}
                }
                else
                {
                    for(int x=0;x < iAssCnt;x++)
                    {
                        oAssignment=oAssignmentIterator.get_next_object();
                        if(oAssignment.assignee()==null) {
                        	continue;
                        }
                        String sPerformer=oAssignment.assignee().resource_key();
                        if(sPerformer.compareTo(sUserName)==0)
                        {
                            sProcessId=proc.key();
                            sActivityId=oActivityOpen.key();
                            bCanMakeTask=true;
                            break;
                        }
                    }
                }
                // Stops the running-activity loop at the first match, so the first matching
                // activity in iterator order wins.
                if(bCanMakeTask) {
                    break;
                }
            }

            /*Sprawdzamy, czy wiadomoœæ przypisana jest do u¿ytkownika*/


            WfActivityIterator oActivityIterator=proc.get_activities_in_state("open.not_running.not_started");
            WfActivity oActivity=null;
            iCnt=oActivityIterator.how_many();
            log.debug("Liczba zadan ktore mozna uruchomic:"+oActivityIterator.how_many());
            // Second pass: not-started activities of the new process itself; the !bCanMakeTask
            // condition skips this loop when the first pass already found a task.
            for(int z=0;z<iCnt && !bCanMakeTask;z++)
            {
                oActivity=oActivityIterator.get_next_object();

                WfAssignmentIterator oAssignmentIterator= oActivity.get_iterator_assignment();
                WfAssignment oAssignment=null;
                int iAssCnt=oAssignmentIterator.how_many();
                for(int x=0;x<iAssCnt;x++)
                {
                    oAssignment=oAssignmentIterator.get_next_object();
                    if(oAssignment.assignee()==null) {
                    	continue;
                    }
                    String sPerformer=oAssignment.assignee().resource_key();
                    if(sPerformer.compareTo(sUserName)==0)
                    {
                        sProcessId=proc.key();
                        sActivityId=oActivity.key();
                        bCanMakeTask=true;
                        break;
                    }
                }
            }
            Date dtEnd = new Date();
            log.debug("Check performer after create new proces in:" + (dtEnd.getTime()-dtStart.getTime()));

            if(bCanMakeTask)
            {
                /**Przekierowujemy u¿ytkownika do zadania */
                String taskPathWithParams = String.format("/ProcesActivity.do?activityId=%s&processKey=%s", sActivityId, sProcessId);
                request.setAttribute("auditSuccess", true);
            	return new ActionForward(taskPathWithParams, true);
                
            }
            else
            {
                // When no activity is assigned to the user, for example when the first step
                // belongs to another role, the user is redirected to the work list.
                ActionForward showWorkList = new ActionForward("/ShowWorkListAction.do", true);
                return showWorkList;
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return mapping.findForward("failure");
        }
	}

    /**
     * Finds the process definition of the process key, maps it to its process types table and
     * removes that process's index rows there; if the definition id cannot be found it does
     * nothing. It runs inside the failing transaction, before the Spring rollback.
     */
    private void rollbackPmIdxData(SharkTransaction sharkTransaction, String processId) {
        String procDefId = SharkFunctions.getProcessDefId(sharkTransaction, processId);
        if (procDefId != null) {
            String pmIdxTable = CoreTools.GetProcessTypesTable(procDefId);
            CoreTools.rollbackPmIdxData(processId, pmIdxTable);
        }
    }


}
