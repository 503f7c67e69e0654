/*
 * At process start, enriches the context with the initiator's company data and substitution data,
 * then writes it back. Both helpers work on the same map in place and are keyed by the initiator
 * login field.
 */
package com.valdador.pwfl.client.zapotrzebowania.task;

import com.valdador.pwfl.client.company.UserCompanyService;
import com.valdador.pwfl.client.tools.ClientSubstitution;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class StartProcess {
	
	public static Logger log = Logger.getLogger(StartProcess.class);

	public static void execute(AppParameter transaction, AppParameter processId, AppParameter activityId) {
		String sProcessId = (String) processId.the_value;
		String sActivityId = (String) activityId.the_value;
		
		//pobieranie kontekstu procesu
		ProcessService ps = ServiceFactory.getProcessService();
		Map<String, Object> context = ps.getProcessContext(sProcessId);

		//Zapis danych 
		String initiatorId = (String) context.get("skladajacy_zap_log");
		// Read before setCompanyDataInContext runs, so the substitution below uses the company
		// symbol as it stood at process start.
		String companySymbol = (String) context.get("spolka_symbol");
		
		UserCompanyService ucs = new UserCompanyService(initiatorId);
		ucs.setCompanyDataInContext(context, "skladajacy_zap_log");
		
		// Gets the process and activity ids, the login and name context keys for the initiator,
		// and the company symbol.
		ClientSubstitution cs = new ClientSubstitution(sProcessId, sActivityId, 
				"skladajacy_zap_log", "skladajacy_zap", companySymbol);
		cs.setSubstitutionsInContext(context);
		
		//zapisanie kontekstu procesu
		ps.setProcessContext(sProcessId, context);

	}

}
