/*
 * Tool-agent entry point that accepts transaction, process and activity parameters but only writes
 * one debug log line.
 */
package com.valdador.pwfl.client.wstawianiedok.task;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class StartProcess {
	private static Logger log = Logger.getLogger(StartProcess.class);
	
	// argumenty: transaction, processId, activityId
	public static void execute(AppParameter transaction, AppParameter processId, AppParameter activityId) throws Exception {
		log.debug("wd startProces");
	}

}
