/*
 * Reads the process context for the process id supplied by the workflow engine and writes it back
 * with no change in between; the transaction and activity parameters are not read.
 */
package com.valdador.pwfl.client.zapotrzebowania.task;

import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class ExportDoGraffiti {

	public static Logger log = Logger.getLogger(ExportDoGraffiti.class);

	public static void execute(AppParameter transaction, AppParameter processId, AppParameter activityId) {
		String sProcessId = (String) processId.the_value;
		
		//pobieranie kontekstu procesu
		ProcessService ps = ServiceFactory.getProcessService();
		Map<String, Object> context = ps.getProcessContext(sProcessId);
		
		ps.setProcessContext(sProcessId, context);

	}
	
}
