/*
 * Workflow tool task for the end of the process; execute receives its parameters and does no work.
 */
package com.valdador.pwfl.client.umowy.task;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class KoniecProcesu {

	public static Logger log = Logger.getLogger(KoniecProcesu.class);

	public static void execute(AppParameter transaction, AppParameter processId, AppParameter activityId) throws Exception{
	}
	
}
