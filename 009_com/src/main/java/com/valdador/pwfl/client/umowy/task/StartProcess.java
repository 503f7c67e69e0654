/*
 * Workflow tool task that loads the process context and has UserCompanyService write the
 * registering user's company data into it. ClientSubstitution then adds substitution entries, and
 * the context is saved back.
 */
package com.valdador.pwfl.client.umowy.task;

import com.valdador.pwfl.client.company.UserCompanyService;
import com.valdador.pwfl.client.tools.ClientSubstitution;
import com.valdador.pwfl.client.umowy.IdUmowy;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/**
 * Klasa wykorzystywana w procesie rejestracji umowy. Dzięki niej, do klasy procesowej przypisywana jest
 * spółka, w ktorej pracuje rejestrujący dokument.
 */
public class StartProcess  {
	
	public static Logger log = Logger.getLogger(StartProcess.class);
	
	public static void execute(AppParameter transaction, AppParameter processId, AppParameter activityId) throws Exception{
				
		// The workflow engine passes the ids as AppParameter objects, whose the_value holds the
		// string.
		String sProcessId = (String) processId.the_value;
		String sActivityId = (String) activityId.the_value;
		
		ProcessService ps = ServiceFactory.getProcessService();
		
		Map<String, Object> context = ps.getProcessContext(sProcessId);
		String initiatorId = (String) context.get(IdUmowy.REJESTRUJACY_UMOWE_LOGIN);
		// The symbol is read before setCompanyDataInContext runs, so ClientSubstitution gets the
		// value the context held on entry.
		String companySymbol = (String) context.get(IdUmowy.SPOLKA_SYMBOL);
		
		UserCompanyService ucs = new UserCompanyService(initiatorId);
		ucs.setCompanyDataInContext(context, IdUmowy.REJESTRUJACY_UMOWE_ROLA);
		
		ClientSubstitution cs = new ClientSubstitution(sProcessId, sActivityId, IdUmowy.REJESTRUJACY_UMOWE_LOGIN, IdUmowy.REJESTRUJACY_UMOWE, companySymbol );
		cs.setSubstitutionsInContext(context);
		
		// Writes the map, with what both helpers put into it, back to the process in one call.
		ps.setProcessContext(sProcessId, context);
	}
	
}
