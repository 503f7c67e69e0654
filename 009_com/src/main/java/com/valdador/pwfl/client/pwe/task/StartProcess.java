/*
 * Workflow tool step that loads a process context, lets UserCompanyService fill in company data
 * for the initiator when a role variable is set, and stores the context back.
 */
package com.valdador.pwfl.client.pwe.task;

import com.valdador.pwfl.client.company.UserCompanyService;
import com.valdador.pwfl.client.pwe.IdPwe;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class StartProcess {
	public static Logger log = Logger.getLogger(StartProcess.class);

	/**
	 * Uzupełnia w kontekście procesu dane spółki na podstawie inicjatora i
	 * roli, jeśli rola jest ustawiona
	 * 
	 * @param processId
	 */
	public static void execute(AppParameter processId) {

		// the_value must hold the process id as a String; any other type fails on this cast.
		String sProcessId = (String)processId.the_value;
		
		ProcessService ps = ServiceFactory.getProcessService();

		Map<String, Object> context = ps.getProcessContext(sProcessId);
		String initiatorId = (String) context.get(IdPwe.PROCESS_INITIATOR_ID);
		UserCompanyService ucs = new UserCompanyService(initiatorId);

		Object role = context.get(IdPwe.ROLE_CREATOR_ID);
		
		if(role != null){
			ucs.setCompanyDataInContext(context,(String)role);
		}

		// Runs even without a role, writing the context back as it was read.
		ps.setProcessContext(sProcessId, context);

	}

}
